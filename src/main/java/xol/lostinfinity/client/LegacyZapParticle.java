/*
 * Spawns a short-lived, motionless spark particle that flickers by picking a new random opacity
 * every tick.
 */
package xol.lostinfinity.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/** An electric spark: it stays where it struck, lives 3 to 5 ticks and flickers each tick. */
final class LegacyZapParticle extends LegacyParticle {
    LegacyZapParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        // nextInt(3) gives 0 to 2, so the lifetime is 3, 4 or 5 ticks.
        this.lifetime = 3 + level.random.nextInt(3);
        this.size = 0.3F;
    }

    @Override
    public void tick() {
        super.tick();
        // Opacity is redrawn between 0.5 and 1.0 on each tick, which produces the flicker.
        alpha = 0.5F + 0.5F * level.random.nextFloat();
    }

    static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // The requested velocity is dropped, and the particle is built with zero motion.
            return new LegacyZapParticle(level, x, y, z, sprites);
        }
    }
}
