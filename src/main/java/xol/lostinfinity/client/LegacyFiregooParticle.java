/*
 * A particle that lives 40 ticks under gravity 1.0 and shrinks each tick from its starting size of
 * 0.15. A nested provider builds each instance with the shared sprite set.
 */
package xol.lostinfinity.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/** A burning glob: it falls under full gravity for two seconds and shrinks as it burns out. */
final class LegacyFiregooParticle extends LegacyParticle {
    LegacyFiregooParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd, sprites);
        this.lifetime = 40;
        this.gravity = 1.0F;
        this.size = 0.15F;
    }

    @Override
    public void tick() {
        super.tick();
        // Size is recomputed after the base tick from progress(). At a progress of 0.5 it is 0.15
        // × 0.75 = 0.1125, and at 1 it reaches half the starting size, 0.075.
        size = 0.15F * (1.0F - 0.5F * progress());
    }

    /**
     * Holds the sprite set given at registration, so every particle it creates shares the same
     * sprites.
     */
    static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new LegacyFiregooParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
