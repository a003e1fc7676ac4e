// Stand-in for Minecraft's chunk section (host class): a 16x16x16 view onto the level's biome cells, for building and running the mod.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class LevelChunkSection {
    private final PalettedContainer<Holder<Biome>> biomes;

    LevelChunkSection(Level level, int sectionX, int sectionY, int sectionZ) {
        biomes = new PalettedContainer<>(level, sectionX, sectionY, sectionZ);
    }

    public PalettedContainerRO<Holder<Biome>> getBiomes() {
        return biomes;
    }
}
