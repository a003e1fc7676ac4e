// Stand-in for the host's particle render types (host interface): plain, named sheets that draw nothing.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType() {
    };
}
