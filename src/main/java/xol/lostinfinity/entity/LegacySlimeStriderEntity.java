/*
 * A slime-like mob whose hitbox swells and shrinks over time and which speeds up in water while
 * chasing a target. Each tick it clears fall distance, recomputes sourceScale from tickCount and
 * refreshes its size. In water with a target it also lifts toward a higher target and boosts
 * horizontal speed. Its melee hit is passed to LegacyEffectEvents, and it can despawn only during
 * one band of the day cycle.
 */
package xol.lostinfinity.entity;

import java.util.Set;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;

public final class LegacySlimeStriderEntity extends LegacyMob {

    /**
     * Before the first tick this is 1.8; tick then keeps it between 1.3 and 2.3.
     */
    private float sourceScale = 1.8F;

    public LegacySlimeStriderEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Width 1.1 + scale and height 0.2 + scale, so the box ranges from 2.4 to 3.4 wide and 1.5
        // to 2.5 tall.
        return EntityDimensions.scalable(1.1F + sourceScale, 0.2F + sourceScale);
    }

    @Override
    public void tick() {
        super.tick();
        // Reset to a negative value every tick, so falls never build up damage.
        this.fallDistance = -0.5F;
        // Advances 0.05 radians per tick, so one full pulse takes about 126 ticks.
        sourceScale = 1.8F + 0.5F * (float) Math.sin(this.tickCount * 0.05F);
        // Needed because getDefaultDimensions reads sourceScale; without it the hitbox would keep
        // its old size.
        refreshDimensions();

        LivingEntity target = getTarget();
        if (isInWater() && target != null && target.getY() > getY()) {
            // Sets a fixed 0.25 upward speed only while the target is higher. hasImpulse marks the
            // velocity change so it is sent to clients.
            this.setDeltaMovement(getDeltaMovement().x, 0.25D, getDeltaMovement().z);
            this.hasImpulse = true;
        }

        if (isInWater() && target != null) {
            Vec3 movement = getDeltaMovement();
            // Each axis is multiplied by 1.3 only while under 1.6 in size, so speed compounds 1.0,
            // 1.3, 1.69 and then stops growing.
            double x = movement.x > -1.6D && movement.x < 1.6D ? movement.x * 1.3D : movement.x;
            double z = movement.z > -1.6D && movement.z < 1.6D ? movement.z * 1.3D : movement.z;
            this.setDeltaMovement(x, movement.y, z);
            this.hasImpulse = true;
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Ignores the target argument: the vanilla hit runs first, then the current getTarget() is
        // used. Returns false when that target is null or dead, whatever the vanilla hit returned.
        super.doHurtTarget(target);
        LivingEntity livingTarget = getTarget();
        if (livingTarget == null || !livingTarget.isAlive()) {
            return false;
        }
        return LegacyEffectEvents.dealMaxHealthResult(this, livingTarget, 5, 1.0F, Set.of()).didSuccessfulHit();
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // Day time taken modulo 24000. Removal is allowed only strictly between 13000 and 18000:
        // 15000 allows it, 20000 does not.
        long dayTime = this.level().getDayTime() % 24_000L;
        return dayTime > 13_000L && dayTime < 18_000L;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Kept in peaceful difficulty instead of being removed.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SLIME_SQUISH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH;
    }
}
