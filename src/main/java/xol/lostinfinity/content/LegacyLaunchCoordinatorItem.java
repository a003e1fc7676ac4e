package xol.lostinfinity.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * The block item of every launch coordinator variant, so those items can be told apart from
 * plain block items.
 */
public final class LegacyLaunchCoordinatorItem extends BlockItem {
    /**
     * Only code in this package can create one.
     */
    LegacyLaunchCoordinatorItem(Block block, Properties properties) {
        super(block, properties);
    }
}
