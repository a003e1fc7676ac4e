// Stand-in for Minecraft's colored particle options (host class): plain, for building and running the mod.
package net.minecraft.core.particles;

public record ColorParticleOption(ParticleType<ColorParticleOption> type, float red, float green, float blue) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float red, float green, float blue) {
        return new ColorParticleOption(type, red, green, blue);
    }
}
