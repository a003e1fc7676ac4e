// Stand-in for Minecraft's option-less particle type (host class): the type is its own options, plain, for building and running the mod.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }
}
