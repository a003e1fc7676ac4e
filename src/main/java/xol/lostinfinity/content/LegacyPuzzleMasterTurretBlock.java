package xol.lostinfinity.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The turret block of the puzzle master's arena; it is placed by the arena structures and has no
 * behaviour of its own.
 */
final class LegacyPuzzleMasterTurretBlock extends Block {
    /**
     * Only passes the properties on; the block adds no states and no use handling.
     */
    LegacyPuzzleMasterTurretBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
