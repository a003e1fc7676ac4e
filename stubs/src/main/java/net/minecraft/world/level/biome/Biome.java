// Stand-in for Minecraft's biome (host class): a plain holder of its mob spawns, for building and running the mod.
package net.minecraft.world.level.biome;

/**
 * A biome that keeps only its mob spawn settings, unlike Minecraft's Biome, which also keeps
 * climate, effects and generation settings.
 */
public class Biome {
    private final MobSpawnSettings mobSettings;

    /**
     * Minecraft's Biome has no public no-argument constructor; this one gives empty spawns.
     */
    public Biome() {
        this(MobSpawnSettings.EMPTY);
    }

    private Biome(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }

    /** As the host's builder, it builds only once every part of the biome has been given. */
    public static class BiomeBuilder {
        private Boolean hasPrecipitation;
        private Float temperature;
        private Float downfall;
        private BiomeSpecialEffects specialEffects;
        private MobSpawnSettings mobSettings;
        private BiomeGenerationSettings generationSettings;

        public BiomeBuilder hasPrecipitation(boolean hasPrecipitation) {
            this.hasPrecipitation = hasPrecipitation;
            return this;
        }

        public BiomeBuilder temperature(float temperature) {
            this.temperature = temperature;
            return this;
        }

        public BiomeBuilder downfall(float downfall) {
            this.downfall = downfall;
            return this;
        }

        public BiomeBuilder specialEffects(BiomeSpecialEffects specialEffects) {
            this.specialEffects = specialEffects;
            return this;
        }

        public BiomeBuilder mobSpawnSettings(MobSpawnSettings mobSettings) {
            this.mobSettings = mobSettings;
            return this;
        }

        public BiomeBuilder generationSettings(BiomeGenerationSettings generationSettings) {
            this.generationSettings = generationSettings;
            return this;
        }

        public Biome build() {
            if (hasPrecipitation == null || temperature == null || downfall == null || specialEffects == null
                    || mobSettings == null || generationSettings == null) {
                throw new IllegalStateException("Missing some parameters for the biome");
            }
            // The other checked parts are dropped here, not stored as Minecraft does.
            return new Biome(mobSettings);
        }
    }
}
