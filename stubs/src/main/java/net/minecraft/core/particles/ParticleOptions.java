// Stand-in for Minecraft's particle options (host class): plain, for building and running the mod.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
