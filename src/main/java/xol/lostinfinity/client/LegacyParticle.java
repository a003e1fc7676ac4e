package xol.lostinfinity.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The mod's plain sprite particle, and the base of its others: it drifts with the motion it was
 * spawned with, slowed 2% a tick and pulled down by its gravity, and is removed once its lifetime
 * is over. Subclasses change the numbers and what happens each tick.
 */
class LegacyParticle extends TextureSheetParticle {
    protected final SpriteSet sprites;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime = 20;
    protected float size = 0.2F;
    protected float gravity;
    private boolean removed;

    LegacyParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.sprites = sprites;
        pickSprite(sprites);
    }

    public void tick() {
        if (age++ >= lifetime) {
            removed = true;
            return;
        }
        yd -= 0.04D * gravity;
        x += xd;
        y += yd;
        z += zd;
        xd *= 0.98D;
        yd *= 0.98D;
        zd *= 0.98D;
    }

    public boolean isAlive() {
        return !removed;
    }

    @Override
    public float getQuadSize(float partialTicks) {
        return size;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** How far through its life the particle is, from 0 when spawned to 1 when it expires. */
    protected float progress() {
        return Math.min(1.0F, age / (float) Math.max(1, lifetime));
    }

    static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new LegacyParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
