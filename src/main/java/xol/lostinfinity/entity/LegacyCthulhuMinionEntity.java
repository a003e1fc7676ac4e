/*
 * The shared base for Cthulhu minions. It builds their attributes, cleans up velocities, turns
 * them smoothly toward their heading and links each one to its owner. The owner's UUID sits in
 * synced entity data so clients know it too. The owner entity itself is cached and looked up again
 * from that UUID when needed: by direct lookup on the server, and by a nearby search on the
 * client. The UUID is saved and loaded under "CthulhuOwner".
 */
package xol.lostinfinity.entity;

import java.util.Iterator;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyMob;

public abstract class LegacyCthulhuMinionEntity extends LegacyMob {

	/**
	 * It stays empty until setOwner is called or saved data is loaded.
	 */
	private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(LegacyCthulhuMinionEntity.class,
		EntityDataSerializers.OPTIONAL_UUID);

	/**
	 * This counts down by one each tick and stops at zero.
	 */
	private int despawnTimer = 0;
	/**
	 * The cache may point to a dead entity, so getOwner checks that it is alive before using it.
	 */
	protected LegacyCthulhuEntity cthulhuOwner;

	public LegacyCthulhuMinionEntity(EntityType<? extends LegacyCthulhuMinionEntity> type, Level level) {
		super(type, level);
		noPhysics = false;
	}

	/**
	 * Knockback resistance (0.5) and follow range (50) are the same for every minion.
	 */
	public static AttributeSupplier.Builder createMinionAttributes(double health, double damage, double speed) {
		return Monster.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, health)
			.add(Attributes.MOVEMENT_SPEED, speed)
			.add(Attributes.ATTACK_DAMAGE, damage)
			.add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
			.add(Attributes.FOLLOW_RANGE, 50.0);
	}

	/**
	 * A null vector becomes zero. Each non-finite part becomes 0, and the rest are clamped to ±32;
	 * for example, (NaN, 40, -3) becomes (0, 32, -3).
	 */
	protected static Vec3 sanitizeCthulhuMotion(@Nullable Vec3 motion) {
		if (motion == null) {
			return Vec3.ZERO;
		}
		return new Vec3(finiteClamped(motion.x), finiteClamped(motion.y), finiteClamped(motion.z));
	}

	/**
	 * Turns the entity smoothly toward its current direction of motion. When there is
	 * no meaningful motion, the previous orientation is kept.
	 */
	protected final void updateCthulhuRotationFromMovement() {
		Vec3 movement = sanitizeCthulhuMotion(getDeltaMovement());
		double horizontalDistance = movement.horizontalDistance();
		// Below a squared length of 1e-12 (a speed of 1e-6), the direction is meaningless, so the
		// rotation is left alone.
		if (movement.lengthSqr() < 1.0E-12) {
			return;
		}

		// The multiplier turns radians into degrees. Motion (1, 0, 0) gives a yaw of atan2(1, 0),
		// which is 90.
		float targetYaw = (float)(Mth.atan2(movement.x, movement.z) * 57.2957763671875);
		float targetPitch = (float)(Mth.atan2(movement.y, horizontalDistance) * 57.2957763671875);
		// In the first ticks the old angles snap straight to the heading, so the blend starts from
		// it.
		if (tickCount <= 1) {
			yRotO = targetYaw;
			xRotO = targetPitch;
		} else {
			// Each old angle is shifted by whole turns to lie within 180 degrees of its target, so
			// the blend takes the short way round.
			xRotO = alignPreviousAngle(targetPitch, xRotO);
			yRotO = alignPreviousAngle(targetYaw, yRotO);
		}

		// Each tick covers 20% of the remaining turn; from 0 toward 90, that is 18.
		setXRot(Mth.lerp(0.2f, xRotO, targetPitch));
		setYRot(Mth.lerp(0.2f, yRotO, targetYaw));
	}

	/**
	 * A non-finite target gives 0, and a non-finite previous gives the target. For target 170 and
	 * previous -170, delta is 340 % 360 = 340, minus 360 gives -20, so the result is 190, which is
	 * 20 degrees from 170.
	 */
	private static float alignPreviousAngle(float target, float previous) {
		if (!Float.isFinite(target)) {
			return 0.0F;
		}
		if (!Float.isFinite(previous)) {
			return target;
		}
		double delta = ((double)target - previous) % 360.0;
		if (delta < -180.0) {
			delta += 360.0;
		} else if (delta >= 180.0) {
			delta -= 360.0;
		}
		return (float)((double)target - delta);
	}

	private static double finiteClamped(double value) {
		// Non-finite values become 0, and the rest are clamped to ±32.
		return Double.isFinite(value) ? Mth.clamp(value, -32.0, 32.0) : 0.0;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(OWNER, Optional.empty());
	}

	/**
	 * This sets both the cache and the synced UUID. The owner must not be null, because its UUID
	 * is read.
	 */
	public void setOwner(LegacyCthulhuEntity owner) {
		this.cthulhuOwner = owner;
		entityData.set(OWNER, Optional.of(owner.getUUID()));
	}

	@Nullable
	public LegacyCthulhuEntity getOwner() {
		if (cthulhuOwner != null && cthulhuOwner.isAlive()) {
			return cthulhuOwner;
		}

		Optional<UUID> ownerId = entityData.get(OWNER);
		// On the server the UUID is looked up directly in this level, and the cache is refilled on
		// a match.
		if (ownerId.isPresent() && level() instanceof ServerLevel serverLevel) {
			Entity entity = serverLevel.getEntity(ownerId.get());
			if (entity instanceof LegacyCthulhuEntity cthulhu) {
				cthulhuOwner = cthulhu;
				return cthulhu;
			}
		}

		// On the client only entities within 128 blocks are searched, and the first UUID match
		// wins.
		if (ownerId.isPresent() && level().isClientSide) {
			Iterator<LegacyCthulhuEntity> iterator = level().getEntitiesOfClass(LegacyCthulhuEntity.class,
				getBoundingBox().inflate(128.0), candidate -> ownerId.get().equals(candidate.getUUID())).iterator();
			if (iterator.hasNext()) {
				LegacyCthulhuEntity cthulhu = iterator.next();
				cthulhuOwner = cthulhu;
				return cthulhu;
			}
		}

		// The result is null when there is no UUID or no match.
		return null;
	}
	@Override
	public void tick() {
		super.tick();
		if (despawnTimer > 0) {
			despawnTimer--;
		}
	}

	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		Optional<UUID> ownerId = entityData.get(OWNER);
		// Nothing is written when no owner was ever set.
		ownerId.ifPresent(uuid -> compound.putUUID("CthulhuOwner", uuid));
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		// Only the UUID is restored; the entity is found later by getOwner.
		if (compound.hasUUID("CthulhuOwner")) {
			entityData.set(OWNER, Optional.of(compound.getUUID("CthulhuOwner")));
		}
	}
}
