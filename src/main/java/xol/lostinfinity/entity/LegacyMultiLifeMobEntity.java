/*
 * Gives a hostile mob a fixed pool of extra lives. die() intercepts each death: while a life
 * remains, it raises a synced counter, restores full health and calls a hook instead of dying. The
 * counter and an optional owner UUID are kept in synced entity data and written to the save tag as
 * "LivesUsed" and "OwnerUUID". Subclasses set the life count, and a count of zero turns the
 * feature off.
 */
package xol.lostinfinity.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class LegacyMultiLifeMobEntity extends Monster {

    /**
     * Number of extra lives already spent, synced to clients; it starts at 0 in defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> LIVES_USED =
            SynchedEntityData.defineId(LegacyMultiLifeMobEntity.class, EntityDataSerializers.INT);
    /**
     * Owner kept only as a UUID, so the reference survives save and reload without the owner being
     * loaded.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(LegacyMultiLifeMobEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    private int livesUsed = 0;
    private boolean persistenceRequired = true;

    /**
     * persistenceRequired starts true, so every instance is marked persistent at construction and
     * is not despawned naturally.
     */
    public LegacyMultiLifeMobEntity(EntityType<? extends LegacyMultiLifeMobEntity> type, Level level) {
        super(type, level);
        if (persistenceRequired) {
            this.setPersistenceRequired();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LIVES_USED, 0);
        builder.define(OWNER, Optional.empty());
    }

    public int getRecoveredLivesUsed() {
        return entityData.get(LIVES_USED);
    }

    /**
     * Does nothing when the subclass reports zero lives. The value is not clamped: 12 with 10
     * lives leaves getRecoveredRemainingLives at -2.
     */
    public void setRecoveredLivesUsed(int livesUsed) {
        if (this.getRecoveredNumberOfLives() > 0) {
            entityData.set(LIVES_USED, livesUsed);
        }
    }

    /**
     * Example: 10 lives with 3 used gives 7.
     */
    public int getRecoveredRemainingLives() {
        return getRecoveredNumberOfLives() - getRecoveredLivesUsed();
    }

    public abstract int getRecoveredNumberOfLives();

    public boolean hasRecoveredMultipleLives() {
        return getRecoveredNumberOfLives() > 0;
    }

    /**
     * With 10 lives, used steps from 0 up to 10 over ten calls, and the eleventh call returns
     * false. Always false when the count is 0.
     */
    public boolean consumeRecoveredLife() {
        int maxLives = getRecoveredNumberOfLives();
        int used = getRecoveredLivesUsed();
        if (maxLives > 0 && used < maxLives) {
            entityData.set(LIVES_USED, used + 1);
            return true;
        }
        return false;
    }

    @Override
    public void die(DamageSource damageSource) {
        // Health is restored before the hook runs, so the hook sees a living mob at full health.
        // Returning early skips super.die, so no vanilla death handling happens until the lives
        // run out.
        if (hasRecoveredMultipleLives()) {
            if (consumeRecoveredLife()) {
                setHealth(getMaxHealth());
                onLifeConsumed();
                return;
            }
        }
        super.die(damageSource);
    }

    /**
     * Empty hook that subclasses override to react to a spent life.
     */
    protected void onLifeConsumed() {
    }

    public void setRecoveredOwner(@Nullable Entity owner) {
        entityData.set(OWNER, owner == null ? Optional.empty() : Optional.of(owner.getUUID()));
    }

    /**
     * The UUID is resolved on each call and only on the server. Returns null on the client, when
     * no owner is set, or when the level cannot find that entity.
     */
    @Nullable
    public Entity getRecoveredOwner() {
        Optional<UUID> owner = entityData.get(OWNER);
        if (owner.isPresent() && level() instanceof ServerLevel serverLevel) {
            return serverLevel.getEntity(owner.get());
        }
        return null;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("LivesUsed", getRecoveredLivesUsed());
        if (entityData.get(OWNER).isPresent()) {
            compound.putUUID("OwnerUUID", entityData.get(OWNER).get());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.contains("LivesUsed")) {
            // Goes through the setter, so a saved count is dropped for mobs with zero lives. A
            // missing OwnerUUID tag leaves the current owner unchanged.
            setRecoveredLivesUsed(compound.getInt("LivesUsed"));
        }
        if (compound.hasUUID("OwnerUUID")) {
            entityData.set(OWNER, Optional.of(compound.getUUID("OwnerUUID")));
        }
    }
}
