package xol.lostinfinity.content;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The mod's projectile: a plain entity with a thrower, keyed by its registry id. Unfinished: only
 * the owner, flight sanitising and the life helper are written so far.
 */
public class LegacyProjectile extends Entity {
    private static final String OWNER_TAG = "LostInfinityOwner";
    @Nullable
    private UUID ownerId;
    @Nullable
    private Entity thrower;
    @Nullable
    private String recoveredId;

    public LegacyProjectile(EntityType<? extends LegacyProjectile> type, Level level) { super(type, level); }

    /** Takes count lives from a multi-life mob, phase rules included. */
    public static void takeAwayRecoveredLives(LegacyMob mob, int count) { mob.takeawayRecoveredLives(count); }

    public String getRecoveredId() {
        if (this.recoveredId == null) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this.getType());
            this.recoveredId = key == null ? "" : key.getPath();
        }
        return this.recoveredId;
    }

    public void setThrower(@Nullable Entity thrower) {
        this.thrower = thrower;
        this.ownerId = thrower == null ? null : thrower.getUUID();
    }

    @Nullable
    public UUID getOwnerId() { return this.ownerId; }

    /** The live thrower, looked up again by UUID after a reload. */
    @Nullable
    public Entity getThrower() {
        if ((this.thrower == null || this.thrower.isRemoved()) && this.ownerId != null && this.level() instanceof ServerLevel server) {
            this.thrower = server.getEntity(this.ownerId);
        }
        return this.thrower;
    }

    @Override
    public void tick() {
        super.tick();
        // NaN or infinite motion from a bad save or a broken caller is dropped instead of moving
        // the entity somewhere unreachable.
        Vec3 motion = this.getDeltaMovement();
        if (!Double.isFinite(motion.x) || !Double.isFinite(motion.y) || !Double.isFinite(motion.z)) {
            this.setDeltaMovement(Vec3.ZERO);
        }
        Vec3 next = this.position().add(this.getDeltaMovement());
        this.setPos(next.x, next.y, next.z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) tag.putUUID(OWNER_TAG, this.ownerId);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.ownerId = tag.hasUUID(OWNER_TAG) ? tag.getUUID(OWNER_TAG) : null;
        this.thrower = null;
    }

    /** One node of a Selection weapon's target graph. Unfinished. */
    public static final class SelectorNode {
    }
}
