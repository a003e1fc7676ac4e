// Stand-in for Minecraft's biome (host class): a plain holder of its mob spawns, for building and running the mod.
package net.minecraft.world.level.biome;

public class Biome {
    private final MobSpawnSettings mobSettings;

    public Biome() {
        this(MobSpawnSettings.EMPTY);
    }

    private Biome(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }

    public static class BiomeBuilder {
        private MobSpawnSettings mobSettings = MobSpawnSettings.EMPTY;

        public BiomeBuilder mobSpawnSettings(MobSpawnSettings mobSettings) {
            this.mobSettings = mobSettings;
            return this;
        }

        public Biome build() {
            // Minecraft's builder throws without climate, effects and generation settings.
            return new Biome(mobSettings);
        }
    }
}
