// Stand-in for Minecraft's chunk position (host class): a plain 16x16 column index, for building and running the mod.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos position) {
        this(position.getX() >> 4, position.getZ() >> 4);
    }

    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos chunk && chunk.x == x && chunk.z == z;
    }

    @Override
    public int hashCode() {
        // A plain 31*x+z hash, unlike Minecraft's ChunkPos, which mixes both coordinates with
        // multiply-and-xor constants.
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
