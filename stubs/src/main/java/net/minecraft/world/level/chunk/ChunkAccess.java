// Stand-in for Minecraft's chunk (host class): a 16-wide column view onto the level's blocks and biomes, for building and running the mod.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {
    private final Level level;
    private final ChunkPos position;
    private boolean unsaved;

    public ChunkAccess(Level level, ChunkPos position) {
        this.level = level;
        this.position = position;
    }

    public ChunkPos getPos() {
        return position;
    }

    public BlockState getBlockState(BlockPos position) {
        return level.getBlockState(position);
    }

    /** Writes straight into the level, without neighbour updates. */
    public BlockState setBlockState(BlockPos position, BlockState state, boolean moved) {
        // The moved flag is ignored and the old state is always returned; Minecraft's level chunk
        // returns null when nothing changed.
        BlockState previous = level.getBlockState(position);
        level.setBlock(position, state, 2);
        return previous;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /** Whether every block of the column between the two heights (inclusive) is air. */
    public boolean isYSpaceEmpty(int minY, int maxY) {
        for (int x = position.getMinBlockX(); x < position.getMinBlockX() + 16; x++) {
            for (int z = position.getMinBlockZ(); z < position.getMinBlockZ() + 16; z++) {
                for (int y = minY; y <= maxY; y++) {
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** One 16-high section per 16 blocks of build height, bottom first. */
    public LevelChunkSection[] getSections() {
        int count = (level.getMaxBuildHeight() - level.getMinBuildHeight()) >> 4;
        LevelChunkSection[] sections = new LevelChunkSection[count];
        for (int index = 0; index < count; index++) {
            sections[index] = new LevelChunkSection(level, position.x, (level.getMinBuildHeight() >> 4) + index, position.z);
        }
        return sections;
    }
}
