/*
 * A plasma blast particle that ignores any spawn motion. It keeps the base class tick, which
 * counts age and applies gravity (zero unless set), then recomputes size and alpha from progress.
 * At age 6 progress is 0.5, giving size 1.75 and alpha 0.5. At age 12 it reaches size 3 and alpha
 * 0, and it is removed on the following tick.
 */
package xol.lostinfinity.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/** A plasma blast: it holds its place, swells from half a block to three over 12 ticks and fades out. */
final class LegacyPlasmaExplosionParticle extends LegacyParticle {
    LegacyPlasmaExplosionParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        // The provider's velocity arguments are dropped; the blast always starts at rest.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        this.lifetime = 12;
        this.size = 0.5F;
    }

    @Override
    public void tick() {
        super.tick();
        size = 0.5F + 2.5F * progress();
        alpha = 1.0F - progress();
    }

    static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new LegacyPlasmaExplosionParticle(level, x, y, z, sprites);
        }
    }
}
