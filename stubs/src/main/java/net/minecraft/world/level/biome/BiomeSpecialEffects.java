// Stand-in for Minecraft's biome colours (host class): plain, it only checks that the four required colours are given.
package net.minecraft.world.level.biome;

/**
 * Builds effects with no colours: build() checks that the four colours are set but keeps none,
 * unlike Minecraft's, which stores them and returns them from getters.
 */
public class BiomeSpecialEffects {
    private BiomeSpecialEffects() {
    }

    public static class Builder {
        private Integer fogColor;
        private Integer waterColor;
        private Integer waterFogColor;
        private Integer skyColor;

        public Builder fogColor(int fogColor) {
            this.fogColor = fogColor;
            return this;
        }

        public Builder waterColor(int waterColor) {
            this.waterColor = waterColor;
            return this;
        }

        public Builder waterFogColor(int waterFogColor) {
            this.waterFogColor = waterFogColor;
            return this;
        }

        public Builder skyColor(int skyColor) {
            this.skyColor = skyColor;
            return this;
        }

        public BiomeSpecialEffects build() {
            if (fogColor == null || waterColor == null || waterFogColor == null || skyColor == null) {
                throw new IllegalStateException("Missing some colours for the biome's effects");
            }
            return new BiomeSpecialEffects();
        }
    }
}
