// Stand-in for Minecraft's particle type (host class): plain, for building and running the mod.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    /**
     * The limiter flag is dropped here; Minecraft keeps it.
     */
    public ParticleType(boolean overrideLimiter) {
    }
}
