package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Factory hook for dimension activator blocks. No registered id is an activator, so every id
 * falls through to the factories after it.
 */
final class LegacyDimensionActivatorBlocks {
    private LegacyDimensionActivatorBlocks() {
    }

    @Nullable
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        return null;
    }
}
