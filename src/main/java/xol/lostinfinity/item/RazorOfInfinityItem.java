package xol.lostinfinity.item;

import net.minecraft.world.item.Item;

/**
 * Razor variant of the returning weapon: only its Kind and an NBT key name differ here.
 */
public final class RazorOfInfinityItem extends LegacyReturningWeaponItem {
    public static final String EMPTY_TAG = "empty_data";

    RazorOfInfinityItem(Item.Properties properties) {
        super(Kind.RAZOR, properties);
    }
}
