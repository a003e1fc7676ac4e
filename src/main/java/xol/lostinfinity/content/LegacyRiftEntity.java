/*
 * Keeps a stationary, unkillable rift mob in the world and, on the server, periodically afflicts
 * nearby players with the dimensional tear effect while the client fades it in and sprays plasma
 * particles. Every tick the server strips its effects and refills its health, and both sides zero
 * its motion. The owner is exempt from the tear; it is saved as a UUID string and resolved back to
 * a loaded player when read.
 */
package xol.lostinfinity.content;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/** Invisible, invulnerable rift that afflicts nearby players other than its owner with a dimensional tear. */
public final class LegacyRiftEntity extends LegacyMob {
    private static final String OWNER_TAG = "owner";
    /**
     * The client raises alpha by ALPHA_STEP per tick until it reaches this limit, so a rift fades
     * in over roughly 34 ticks from zero.
     */
    private static final float ALPHA_LIMIT = 0.85f;
    private static final float ALPHA_STEP = 0.025f;

    @Nullable
    private Entity owner;
    /**
     * Client-side fade value; it starts at zero for each new instance and is not written to save
     * data.
     */
    private float alpha;

    public LegacyRiftEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
        setGlowingTag(true);
        setInvisible(true);
        setNoGravity(true);
        setInvulnerable(true);
        setPersistenceRequired();
    }

    public float getAlpha() {
        return alpha;
    }

    @Nullable
    public Entity getRiftOwner() {
        return owner;
    }

    public void setRiftOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide && !isRemoved()) {
            // Clearing effects and resetting health every server tick means no effect or damage it
            // receives lasts beyond the tick.
            removeAllEffects();
            setHealth(Float.MAX_VALUE);
        }
        // Done on both sides each tick so the rift never drifts, even though it has no gravity.
        setDeltaMovement(Vec3.ZERO);
        if (level().isClientSide) {
            if (alpha < ALPHA_LIMIT) {
                alpha += ALPHA_STEP;
            }
            // Half of client ticks spawn one particle, placed within 4 blocks horizontally and 2
            // blocks above the rift.
            if (random.nextInt(2) == 0) {
                SimpleParticleType plasma = LegacyWorldContent.particle("plasma");
                if (plasma != null) {
                    level().addParticle(
                            plasma,
                            true,
                            getX() + randomOffset(8),
                            getY() + 2.0d,
                            getZ() + randomOffset(8),
                            0.0d,
                            0.0d,
                            0.0d
                    );
                }
            }
        } else if (tickCount % 10 == 0) {
            // Every 10th server tick; since each tear lasts 40 ticks, a player in range keeps the
            // effect continuously and it runs out within 30 to 40 ticks after leaving.
            applyDimensionalTear();
        }
    }

    private void applyDimensionalTear() {
        Holder<MobEffect> tear = LegacyWorldContent.effectHolder("dimensional_tear");
        // If the effect is not registered, nothing is applied.
        if (tear == null) {
            return;
        }
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(20.0d))) {
            if (!player.equals(owner) && !player.isCreative()) {
                // Duration 40 ticks, amplifier 2 (level III). The owner and creative players are
                // skipped.
                player.addEffect(new MobEffectInstance(tear, 40, 2));
            }
        }
    }

    private double randomOffset(int multiplier) {
        // Gives a value in [-multiplier/2, multiplier/2); for 8 that is [-4, 4).
        return (-0.5d + random.nextDouble()) * multiplier;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) {
            tag.putString(OWNER_TAG, owner.getUUID().toString());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains(OWNER_TAG)) {
            try {
                UUID ownerId = UUID.fromString(tag.getString(OWNER_TAG));
                // Only a player present in this level when the data is read becomes the owner;
                // otherwise owner becomes null. Without the tag, owner keeps its current value.
                owner = level().getPlayerByUUID(ownerId);
            } catch (IllegalArgumentException ignored) {
                // A malformed UUID string drops the owner.
                owner = null;
            }
        }
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }
}
