package xol.lostinfinity.item;

import net.minecraft.world.item.Item;

/**
 * Every cube_ id the other handlers leave becomes one of these; the cube is a crafting stone with
 * no use of its own.
 */
public final class RawInfinityStoneItem extends Item {
    /**
     * Package-private, so only code in this package constructs it.
     */
    RawInfinityStoneItem(Properties properties) {
        super(properties);
    }
}
