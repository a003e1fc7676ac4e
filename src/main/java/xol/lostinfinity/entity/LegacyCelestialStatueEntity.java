/*
 * A boss minion whose only goals are floating and striking back at whoever hurt it. On the server,
 * each tick turns its body, head and yaw to face a living owner. An integer variant, kept in a
 * synced slot and in the parent's store, picks which side the beam origin sits on. The owner
 * lookup falls back to a recovered owner when the parent returns none.
 */
package xol.lostinfinity.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LegacyCelestialStatueEntity extends LegacyCthulhuMinionEntity {
	/**
	 * Synced integer variant, defaulting to 0 in defineSynchedData.
	 */
	private static final EntityDataAccessor<Integer> STATUE_TYPE =
			SynchedEntityData.defineId(LegacyCelestialStatueEntity.class, EntityDataSerializers.INT);
	private float rotation = 0.0f;

	public LegacyCelestialStatueEntity(EntityType<? extends LegacyCelestialStatueEntity> type, Level world) {
		super(type, world);
		this.noPhysics = false;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return LegacyCthulhuMinionEntity.createMinionAttributes(500.0D, 0.0D, 0.0D);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(STATUE_TYPE, 0);
	}

	/**
	 * The parent setter called next writes STATUE_TYPE again, and getStatueType reads the parent's
	 * value, so use these setters to keep both in step.
	 */
	public void setStatueType(int type) {
		this.entityData.set(STATUE_TYPE, type);
		this.setCelestialStatueType(type);
	}

	public int getStatueType() {
		return this.getCelestialStatueType();
	}

	@Override
	public void setCelestialStatueType(int type) {
		super.setCelestialStatueType(type);
		this.entityData.set(STATUE_TYPE, type);
	}

	@Nullable
	@Override
	public LegacyCthulhuEntity getOwner() {
		LegacyCthulhuEntity owner = super.getOwner();
		if (owner != null) {
			return owner;
		}
		// Only a recovered owner that is a LegacyCthulhuEntity is accepted; anything else yields
		// null, and tick then skips turning.
		Entity recoveredOwner = getRecoveredOwner();
		return recoveredOwner instanceof LegacyCthulhuEntity cthulhu ? cthulhu : null;
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide) {
			return;
		}

		LegacyCthulhuEntity owner = this.getOwner();
		if (owner != null && owner.isAlive()) {
			this.updateRotation(owner);
		}
	}

	private void updateRotation(LivingEntity owner) {
		double dx = owner.getX() - this.getX();
		double dz = owner.getZ() - this.getZ();
		// Example: owner at dx=0, dz=5 gives atan2(0, 5) = 0 degrees, facing +Z; at dx=5, dz=0 it
		// gives -90 degrees.
		this.rotation = (float) Mth.atan2(-dx, dz) * (180.0F / (float) Math.PI);
		this.setYRot(this.rotation);
		this.yBodyRot = this.rotation;
		this.yHeadRot = this.rotation;
	}

	public Vec3 getBeamOriginOffset() {
		int type = this.getStatueType();
		// Types 1 and 3 put the origin at +8 on X; all other values, including the default 0, put
		// it at -8.
		if (type == 1 || type == 3) {
			return new Vec3(8.0D, 25.5D, 0.0D);
		}
		return new Vec3(-8.0D, 25.5D, 0.0D);
	}
}
