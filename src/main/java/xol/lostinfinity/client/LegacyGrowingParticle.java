/*
 * One particle class covers several growing, fading effects. Each Kind row supplies a start size,
 * an end size and a lifetime in ticks, and each provider is bound to one Kind. After the base
 * tick, size and alpha are rewritten from progress() by linear interpolation.
 */
package xol.lostinfinity.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/** Flames and spell wisps that rise slowly and grow from their kind's start size to its end size as they fade. */
final class LegacyGrowingParticle extends LegacyParticle {
    /**
     * Each row is start size, end size, lifetime in ticks. For example, DRAGON_FIRE grows from 0.3
     * to 1.5 over 40 ticks.
     */
    enum Kind {
        FLAME_SMALL(0.1F, 0.3F, 20),
        FLAME_MEDIUM(0.2F, 0.6F, 25),
        FLAME_LARGE(0.4F, 1.2F, 30),
        DRAGON_FIRE(0.3F, 1.5F, 40),
        ANCIENT_SPELL(0.2F, 0.8F, 30);

        private final float startSize;
        private final float endSize;
        private final int lifetime;

        Kind(float startSize, float endSize, int lifetime) {
            this.startSize = startSize;
            this.endSize = endSize;
            this.lifetime = lifetime;
        }
    }

    private final Kind kind;

    LegacyGrowingParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites, Kind kind) {
        // Each gets a small upward drift on top of the motion it was spawned with.
        super(level, x, y, z, xd, yd + 0.02D, zd, sprites);
        this.kind = kind;
        // The lifetime is copied from the kind here, so any value the base constructor set is
        // replaced.
        this.lifetime = kind.lifetime;
        this.size = kind.startSize;
    }

    @Override
    public void tick() {
        super.tick();
        // Linear interpolation: for FLAME_LARGE at a progress of 0.5 this gives 0.4 + 0.8 × 0.5 =
        // 0.8, and the line below sets alpha to 0.5.
        size = kind.startSize + (kind.endSize - kind.startSize) * progress();
        alpha = 1.0F - progress();
    }

    /**
     * Each registered particle type gets its own provider with a fixed Kind, so one class serves
     * every entry of the enum.
     */
    static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new LegacyGrowingParticle(level, x, y, z, xd, yd, zd, sprites, kind);
        }
    }
}
