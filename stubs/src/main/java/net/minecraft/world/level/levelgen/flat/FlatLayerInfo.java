// Stand-in for Minecraft's flat world layer (host class): a block and how many layers of it, for building and running the mod.
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FlatLayerInfo {
    private final int height;
    private final Block block;

    public FlatLayerInfo(int height, Block block) {
        this.height = height;
        this.block = block;
    }

    public int getHeight() {
        return height;
    }

    public BlockState getBlockState() {
        return block.defaultBlockState();
    }
}
