/*
 * Gives a mob a tamed flag and an optional owner UUID, both kept in synced entity data, and builds
 * ownership behaviour on that pair. The owner is looked up as a live player in the same level each
 * time it is needed, and the targeting, team and alliance checks defer to that player while it is
 * found. Saving writes the UUID as a string. Loading tries that string first, then a
 * recovered-owner UUID, then an old owner name, in that order.
 */
package xol.lostinfinity.content;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.players.OldUsersConverter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

public abstract class LegacyOwnedMob extends LegacyMob implements OwnableEntity {
    private static final String OWNER_UUID_TAG = "OwnerUUID";
    private static final String OLD_OWNER_TAG = "Owner";
    private static final String RECOVERED_OWNER_TAG = "LostInfinityOwner";
    /**
     * Synced so clients can read the tame state; defineSynchedData sets it to false by default.
     */
    private static final EntityDataAccessor<Boolean> TAMED = SynchedEntityData.defineId(LegacyOwnedMob.class,
            EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.defineId(
            LegacyOwnedMob.class, EntityDataSerializers.OPTIONAL_UUID);

    protected LegacyOwnedMob(EntityType<? extends LegacyMob> type, Level level) { super(type, level); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TAMED, false).define(OWNER_UUID, Optional.empty());
    }

    public final boolean isTamed() { return this.entityData.get(TAMED); }

    public final void setTamed(boolean tamed) { this.entityData.set(TAMED, tamed); }

    public final void setTamedBy(Player player) {
        this.setTamed(true);
        this.setOwnerId(player.getUUID());
    }

    /**
     * A null owner is stored as an empty Optional, so getOwnerUUID returns null and
     * getRecoveredOwnerId returns empty.
     */
    public final void setOwnerId(@Nullable UUID owner) { this.entityData.set(OWNER_UUID, Optional.ofNullable(owner)); }

    @Nullable @Override
    public final UUID getOwnerUUID() { return this.entityData.get(OWNER_UUID).orElse(null); }

    @Nullable @Override
    public LivingEntity getOwner() {
        final UUID owner = this.getOwnerUUID();
        // Only players in this level are found, so an owner who is offline, elsewhere or not a
        // player gives null even while the UUID is set.
        return owner == null ? null : this.level().getPlayerByUUID(owner);
    }

    public final boolean isOwner(@Nullable LivingEntity entity) {
        // Compares by identity with the resolved owner; a null entity never counts, even when no
        // owner is set.
        return entity != null && entity == this.getOwner();
    }

    @Override
    public void setRecoveredOwner(@Nullable Entity owner) {
        this.setOwnerId(owner == null ? null : owner.getUUID());
    }

    @Override
    public Optional<UUID> getRecoveredOwnerId() { return this.entityData.get(OWNER_UUID); }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !this.isOwner(target) && super.canAttack(target);
    }

    @Nullable @Override
    public PlayerTeam getTeam() {
        final LivingEntity owner = this.getOwner();
        // An untamed mob, or one whose owner is not found, keeps the team the superclass gives.
        if (this.isTamed() && owner != null) return owner.getTeam();
        return super.getTeam();
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // When the mob is tamed, the owner is an ally and so is anyone allied to the owner; if the
        // owner cannot be found, the superclass decides.
        if (this.isTamed()) {
            final LivingEntity owner = this.getOwner();
            if (other == owner) return true;
            if (owner != null) return owner.isAlliedTo(other);
        }
        return super.isAlliedTo(other);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        final UUID owner = this.getOwnerUUID();
        // No owner is written as an empty string, which readAdditionalSaveData reads back as no
        // owner.
        tag.putString(OWNER_UUID_TAG, owner == null ? "" : owner.toString());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        UUID owner = null;
        // Type 8 is the NBT string tag, so this key wins whenever it is present. An empty value
        // gives no owner, a valid UUID string gives that owner, and unparsable text clears the
        // tamed flag and returns.
        if (tag.contains(OWNER_UUID_TAG, 8)) {
            final String value = tag.getString(OWNER_UUID_TAG);
            if (!value.isEmpty()) {
                try { owner = UUID.fromString(value); }
                catch (Throwable ignored) { this.setTamed(false); return; }
            }
        } else if (tag.hasUUID(RECOVERED_OWNER_TAG)) {
            // Reached only when there is no string tag; the UUID stored under the recovered-owner
            // key comes next.
            owner = tag.getUUID(RECOVERED_OWNER_TAG);
        } else if (this.getServer() != null) {
            // This is the last fallback: an old owner name is turned into a UUID through the
            // server, and the step is skipped when no server is available.
            owner = OldUsersConverter.convertMobOwnerIfNecessary(this.getServer(), tag.getString(OLD_OWNER_TAG));
        }
        // Any owner found marks the mob tamed; when none is found, the tamed flag keeps its
        // current value.
        if (owner != null) {
            try { this.setOwnerId(owner); this.setTamed(true); }
            catch (Throwable ignored) { this.setTamed(false); }
        }
    }
}
