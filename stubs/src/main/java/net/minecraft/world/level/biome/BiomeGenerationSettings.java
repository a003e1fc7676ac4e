// Stand-in for Minecraft's biome features and carvers (host class): plain, only the empty settings.
package net.minecraft.world.level.biome;

public class BiomeGenerationSettings {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings();

    private BiomeGenerationSettings() {
    }
}
