// Stand-in for Minecraft's level reader (host class): plain, for building and running the mod.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    default boolean isEmptyBlock(BlockPos position) {
        return getBlockState(position).isAir();
    }
}
