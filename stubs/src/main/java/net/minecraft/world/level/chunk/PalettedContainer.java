// Stand-in for Minecraft's paletted container (host class): the 4x4x4 biome cells of one section, read from and written to the level, for building and running the mod.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final Level level;
    private final int cellX;
    private final int cellY;
    private final int cellZ;

    PalettedContainer(Level level, int sectionX, int sectionY, int sectionZ) {
        this.level = level;
        this.cellX = sectionX << 2;
        this.cellY = sectionY << 2;
        this.cellZ = sectionZ << 2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) level.getBiome(new BlockPos((cellX + x) << 2, (cellY + y) << 2, (cellZ + z) << 2));
    }

    @SuppressWarnings("unchecked")
    public void set(int x, int y, int z, T value) {
        level.setBiome(cellX + x, cellY + y, cellZ + z, (Holder<Biome>) value);
    }
}
