/*
 * A tentacle minion that hits each non-owner player touching its hitbox for half their max health
 * as true damage, at most once per 400 ms per player, and starts its death after 280 ticks. Size
 * and inversion are synced to clients. Size drives the hitbox through getDefaultDimensions, which
 * is recomputed whenever SIZE is set locally or arrives by sync. Subclasses can turn off the
 * lifetime limit by overriding hasFiniteLifetime.
 */
package xol.lostinfinity.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyProjectile;

public class LegacyCthulhuTentacleEntity extends LegacyCthulhuMinionEntity {
    /**
     * Synced scale factor with a default of 3. Reads and writes both keep it within [0.05, 16].
     */
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.defineId(LegacyCthulhuTentacleEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Synced flag with a default of true; this class only stores and exposes it.
     */
    private static final EntityDataAccessor<Boolean> INVERTED = SynchedEntityData.defineId(LegacyCthulhuTentacleEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Maps each player's UUID to the wall-clock millisecond of the last hit on them. It is
     * server-side, not saved, and entries are only ever added or overwritten.
     */
    private final Map<UUID, Long> attackCooldowns = new HashMap<>();
    /**
     * Set on the first server tick past the lifetime, so the death animation and life removal run
     * exactly once.
     */
    private boolean deathRequested;

    public LegacyCthulhuTentacleEntity(EntityType<? extends LegacyCthulhuTentacleEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMinionAttributes(100.0D, 10.0D, 0.5D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SIZE, 3.0F);
        builder.define(INVERTED, true);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients receive SIZE through sync rather than setSize, so the hitbox must be recomputed
        // here as well.
        if (SIZE.equals(key)) {
            this.refreshDimensions();
        }
    }

    public void setSize(float size) {
        // A non-finite value (NaN or infinity) falls back to 3, and others are clamped: 20 becomes
        // 16 and 0 becomes 0.05.
        this.entityData.set(SIZE, Float.isFinite(size) ? Mth.clamp(size, 0.05F, 16.0F) : 3.0F);
        this.refreshDimensions();
    }

    public float getSize() {
        float size = this.entityData.get(SIZE);
        // Clamping again on read keeps the dimensions valid even if a stored value never passed
        // through setSize.
        return Float.isFinite(size) ? Mth.clamp(size, 0.05F, 16.0F) : 3.0F;
    }

    public void setInverted(boolean inverted) {
        this.entityData.set(INVERTED, inverted);
    }

    public boolean isInverted() {
        return this.entityData.get(INVERTED);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        float size = this.getSize();
        // Width is 1.5 × size and height is 9.75 × size, so the default of 3 gives a hitbox 4.5
        // wide and 29.25 tall.
        return EntityDimensions.scalable(1.5F * size, 9.75F * size);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // The spawn and idle animations play only when getRecoveredId returns exactly
        // "cthulhu_tentacle".
        if ("cthulhu_tentacle".equals(this.getRecoveredId())) {
            this.triggerRecoveredAnimation("spawn", 0.5F, (byte) 108);
            this.triggerRecoveredAnimation("idle", 0.5F, (byte) 112);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide || this.isRemoved()) {
            return;
        }

        LegacyCthulhuEntity owner = this.getOwner();
        // On the first tick past 280 (14 seconds at 20 ticks per second), the death animation
        // starts and lives are taken away using the count already used plus one. The early return
        // skips the attack on that tick.
        if (this.hasFiniteLifetime() && this.tickCount > 280 && !this.deathRequested) {
            this.deathRequested = true;
            this.triggerRecoveredAnimation("death", 0.5F, (byte) 109);
            LegacyProjectile.takeAwayRecoveredLives(this, this.getRecoveredLivesUsed() + 1);
            return;
        }

        // Wall-clock milliseconds are used instead of game ticks, so the 400 ms cooldown does not
        // depend on the tick rate.
        long now = System.currentTimeMillis();
        // The box is grown by half a block, so players touching or nearly touching the hitbox
        // count. The owner is excluded by UUID, and with no owner every alive player can be hit.
        for (Player target : this.level().getEntitiesOfClass(Player.class,
                this.getBoundingBox().inflate(0.5D),
                candidate -> candidate.isAlive()
                        && (owner == null || !candidate.getUUID().equals(owner.getUUID())))) {
            Long previous = this.attackCooldowns.get(target.getUUID());
            // For example, a player hit at 1000 ms is skipped until now reaches 1400.
            if (previous != null && now - previous < 400L) {
                continue;
            }
            // Damage is half of the target's max health, so a player with 20 max health takes 10.
            LegacyEffectEvents.dealTrueDamage(this, target, target.getMaxHealth() * 0.5F);
            // The sound is looked up again for playback and is skipped entirely when the name
            // resolves to null.
            if (LegacyContent.sound("generic_whack") != null) {
                this.level().playSound(null,
                        target.blockPosition(),
                        LegacyContent.sound("generic_whack"),
                        SoundSource.HOSTILE,
                        1.0F,
                        1.0F);
            }
            this.attackCooldowns.put(target.getUUID(), now);
        }
    }

    /**
     * Hook checked by tick. Returning false, as the persistent subclass does, disables the
     * 280-tick death.
     */
    protected boolean hasFiniteLifetime() {
        return true;
    }

    /**
     * Like the rift it cannot be collided with or pushed, but it keeps the inherited pickable
     * behaviour.
     */
    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }
}
