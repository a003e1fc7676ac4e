/*
 * Runs a straight-flying projectile that, on the server, removes itself once it has lived past its
 * tick limit or hits something, and on the client leaves a trail of acid particles. A living
 * target it hits gets the plague effect, unless it is a player who already has the acidic effect.
 * Aiming goes through setLegacyHeading, which scales the heading's unit direction, after adding
 * Gaussian spread, by the velocity and sets the matching rotation. The test methods call the same
 * heading and hit code, with a random source the caller passes in.
 */
package xol.lostinfinity.content;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class LegacyPoisonousBubbleEntity extends ThrowableProjectile {
    /**
     * The check is tickCount > 30, so the server discards the bubble on the tick when tickCount
     * first reaches 31.
     */
    public static final int MAX_LIFETIME_TICKS = 30;
    public static final int PLAGUE_DURATION_TICKS = 100;
    public static final int PLAGUE_AMPLIFIER = 2;
    public static final double LEGACY_GAUSSIAN_SPREAD = 0.0075d;

    public LegacyPoisonousBubbleEntity(EntityType<? extends LegacyPoisonousBubbleEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // The server only enforces the lifetime and returns, so it never adds particles; particles
        // are a client-only effect.
        if (!this.level().isClientSide) {
            if (this.tickCount > MAX_LIFETIME_TICKS) {
                this.discard();
            }
            return;
        }

        // Each client tick picks one of the two particle ids with equal chance; the lookup can
        // return null, hence the check below.
        SimpleParticleType particle = LegacyWorldContent.particle(this.random.nextBoolean() ? "acid" : "acid_yellow");
        if (particle != null) {
            this.level().addParticle(particle, true, this.getX(), this.getY(), this.getZ(), 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        if (this.level().isClientSide) {
            return;
        }

        // Block hits and non-living entities skip the effect but still end in discard; non-player
        // living targets always get plague, while players are exempt only if they already have
        // acidic.
        if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living
                && (!(living instanceof Player) || !living.hasEffect(LegacyWorldContent.effectHolder("acidic")))) {
            Holder<MobEffect> plague = LegacyWorldContent.effectHolder("plague");
            if (plague != null) {
                // 100 ticks is five seconds at 20 ticks per second, and amplifier 2 shows as level
                // III.
                living.addEffect(new MobEffectInstance(plague, PLAGUE_DURATION_TICKS, PLAGUE_AMPLIFIER));
            }
        }
        this.discard();
    }

    @Override
    protected double getDefaultGravity() {
        // Zero gravity keeps the bubble on the straight line set by setLegacyHeading;
        // legacyGravityForTest reads this value.
        return 0.0d;
    }

    public void shootLegacy(double x, double y, double z, float velocity, float inaccuracy) {
        this.setLegacyHeading(x, y, z, velocity, inaccuracy, this.random);
    }

    public void shootLegacyForTest(double x, double y, double z, float velocity, float inaccuracy, net.minecraft.util.RandomSource spreadRandom) {
        this.setLegacyHeading(x, y, z, velocity, inaccuracy, spreadRandom);
    }

    public void impactForTest(HitResult hit) {
        this.onHit(hit);
    }

    public float legacyGravityForTest() {
        return (float)this.getGravity();
    }

    /**
     * The direction is divided by its length, so it must be nonzero. Example: (3, 0, 4) has length
     * 5 and becomes (0.6, 0, 0.8); with inaccuracy 1 each part moves by a Gaussian sample times
     * 0.0075; velocity 2 then gives about (1.2, 0, 1.6).
     */
    private void setLegacyHeading(double x, double y, double z, float velocity, float inaccuracy, net.minecraft.util.RandomSource spreadRandom) {
        double length = Math.sqrt(x * x + y * y + z * z);
        x /= length;
        y /= length;
        z /= length;
        x += spreadRandom.nextGaussian() * LEGACY_GAUSSIAN_SPREAD * inaccuracy;
        y += spreadRandom.nextGaussian() * LEGACY_GAUSSIAN_SPREAD * inaccuracy;
        z += spreadRandom.nextGaussian() * LEGACY_GAUSSIAN_SPREAD * inaccuracy;
        x *= velocity;
        y *= velocity;
        z *= velocity;
        this.setDeltaMovement(x, y, z);

        double horizontal = Math.sqrt(x * x + z * z);
        // Radians to degrees with the float precision of the legacy code
        this.setYRot((float)(Mth.atan2(x, z) * (180.0F / (float)Math.PI)));
        this.setXRot((float)(Mth.atan2(y, horizontal) * (180.0F / (float)Math.PI)));
        // Setting the previous rotations equal to the new ones stops the first rendered frame from
        // blending in from the entity's old facing.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }
}
