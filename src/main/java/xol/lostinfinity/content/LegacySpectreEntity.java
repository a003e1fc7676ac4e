/*
 * A hostile flying mob, owned through LegacyOwnedMob, with a prime flag that is synced to clients.
 * Prime raises fly damping from 0.85 to 0.95, adds three 10-second effects on each hit, heals the
 * owner, changes the health-damage argument from 4 to 2, and gives 4 lives instead of 1. On every
 * server tick it loses one health and paths toward its target, and it is discarded on peaceful.
 * The prime flag is saved under SpectreQual and also mirrored into persistent data; on load
 * SpectreQual takes priority.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.item.LegacyGalaxyWeaponItem;

public final class LegacySpectreEntity extends LegacyOwnedMob {
    private static final String PRIME_TAG = "SpectreQual";
    /**
     * Key that setPrime writes into persistent data; it is read back only when SpectreQual is
     * absent.
     */
    private static final String GENERIC_PRIME_TAG = "LostInfinityPrime";
    /**
     * Synced entity data, so clients see the prime state as well.
     */
    private static final EntityDataAccessor<Boolean> PRIME = SynchedEntityData.defineId(
            LegacySpectreEntity.class, EntityDataSerializers.BOOLEAN);

    /** Airborne movement damping; higher for prime spectres. */
    private float rawFlySpeed = 0.85F;

    public LegacySpectreEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PRIME, false);
    }

    public boolean isPrime() {
        return entityData.get(PRIME);
    }

    public void setPrime(boolean prime) {
        // The fly speed is not saved itself; readAdditionalSaveData restores it by calling
        // setPrime.
        rawFlySpeed = prime ? 0.95F : 0.85F;
        entityData.set(PRIME, prime);
        getPersistentData().putBoolean("LostInfinityPrime", prime);
    }

    public float getRecoveredFlySpeed() {
        return rawFlySpeed;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Targets any LivingEntity without needing line of sight, at a higher priority than
        // retaliation.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, false));
        targetSelector.addGoal(3, new HurtByTargetGoal(this).setAlertOthers());
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        // The result of super is ignored; the bonus effects go to getTarget(), not to the entity
        // argument.
        super.doHurtTarget(entity);
        LivingEntity target = getTarget();
        if (target == null) return false;

        if (isPrime()) {
            target.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("shattered"), 200, 0));
            target.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("blighted"), 200, 0));
            target.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("vulnerability"), 200, 0));
            LivingEntity owner = getOwner();
            // Heals 15% of the owner's maximum health, so an owner with 40 max health gains 6.
            if (owner != null) owner.heal(owner.getMaxHealth() * 0.15F);
        }
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(this, target, isPrime() ? 2 : 4, 1.0F);

        spawnSweepParticles();
        return true;
    }

    private void spawnSweepParticles() {
        if (!(level() instanceof ServerLevel server)) return;
        // Sends 2 sweep particles with random offsets: x and z within [-0.5, 0.5), y within
        // [-0.15, 0.15), and speed 0.15.
        server.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getY() + 1.0D, getZ(), 2,
                -0.5D + random.nextDouble(), 0.3D * (-0.5D + random.nextDouble()),
                -0.5D + random.nextDouble(), 0.15D);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Reset every tick so fall damage never builds up.
        fallDistance = -1.0F;

        if (level().isClientSide) return;
        if (level().getDifficulty() == Difficulty.PEACEFUL) discard();

        // Loses one health every server tick.
        setHealth(getHealth() - 1.0F);

        LivingEntity target = getTarget();
        if (target != null) {
            // Re-paths toward the target on every server tick at speed modifier 1.0.
            getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), 1.0D);
        }
    }

    /**
     * Flying movement: water and lava slow it down, otherwise the raw fly speed (or ground
     * friction when on the ground) damps the motion.
     */
    @Override
    public void travel(Vec3 movementInput) {
        // In fluids it gets a small push of 0.02, then its velocity is scaled by 0.8 in water or
        // 0.5 in lava.
        if (isInWater()) {
            moveRelative(0.02F, movementInput);
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.8D));
        } else if (isInLava()) {
            moveRelative(0.02F, movementInput);
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.5D));
        } else {
            float damping = rawFlySpeed;
            if (onGround()) {
                BlockPos below = getBlockPosBelowThatAffectsMyMovement();
                // Ground damping is block friction times 0.91; a block with friction 0.6 gives
                // 0.546.
                damping = level().getBlockState(below).getFriction(level(), below, this) * 0.91F;
            }

            // 0.546 cubed is about 0.16277136, so ordinary ground gives a scale of 1 and an
            // acceleration of 0.1, while slipperier blocks give less. In the air it always uses
            // 0.02.
            float accelerationScale = 0.16277136F / (damping * damping * damping);
            moveRelative(onGround() ? 0.1F * accelerationScale : 0.02F, movementInput);

            damping = rawFlySpeed;
            if (onGround()) {
                BlockPos below = getBlockPosBelowThatAffectsMyMovement();
                damping = level().getBlockState(below).getFriction(level(), below, this) * 0.91F;
            }
            move(MoverType.SELF, getDeltaMovement());
            // In the air the velocity keeps 85% per tick, or 95% when prime, so a prime spectre
            // loses less speed.
            setDeltaMovement(getDeltaMovement().scale(damping));
        }
        // false leaves vertical motion out of the walk animation.
        calculateEntityAnimation(false);
    }

    @Override
    public int getRecoveredNumberOfLives() {
        return isPrime() ? 4 : 1;
    }

    @Override
    public boolean isPersistenceRequired() {
        // It is never forced persistent, so normal despawning applies.
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return true;
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        // Only the difficulty is checked; no light or block conditions apply.
        return level.getDifficulty() != Difficulty.PEACEFUL;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GHAST_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GHAST_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only SpectreQual is written here; the generic key goes to persistent data through
        // setPrime.
        tag.putBoolean("SpectreQual", isPrime());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Uses SpectreQual when present, otherwise the generic key, and false if both are missing.
        // Going through setPrime also restores the fly speed.
        setPrime(tag.contains("SpectreQual") ? tag.getBoolean("SpectreQual")
                : tag.getBoolean("LostInfinityPrime"));
    }

}
