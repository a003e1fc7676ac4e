/*
 * An orb that circles its owner at a radius of 36 blocks, at the owner's eye height, one degree
 * per tick. After 400 ticks plus a per-orb random delay, it asks the owner to heal from the orb's
 * position. On success it is removed; on failure its age is reset and it waits again. The orb is
 * removed as soon as the owner is missing or dead. Only the orbit angle is saved.
 */
package xol.lostinfinity.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public class LegacyCthulhuHealingOrbEntity extends LegacyCthulhuMinionEntity {

	/**
	 * The angle is in degrees and starts between 1 and 360. The first call to updatePosition wraps
	 * it into 0–359.
	 */
	private int orbitAngle;
	/**
	 * This fixed extra wait of 1–100 ticks puts the first heal attempt somewhere from tick 401 to
	 * tick 500.
	 */
	private final int healDelayOffset;

	public LegacyCthulhuHealingOrbEntity(EntityType<? extends LegacyCthulhuHealingOrbEntity> type, Level level) {
		super(type, level);
		noPhysics = false;
		setNoGravity(true);
		orbitAngle = random.nextInt(360) + 1;
		healDelayOffset = random.nextInt(100) + 1;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMinionAttributes(100.0, 0.0, 0.1);
	}

	@Override
	protected void registerGoals() {
	}

	@Override
	public void tick() {
		super.tick();
		LegacyCthulhuEntity owner = getOwner();
		// This runs on both sides, so the client removes its copy too once the owner cannot be
		// found or has died.
		if (owner == null || !owner.isAlive()) {
			discard();
			return;
		}

		updatePosition();
		// For example, an offset of 37 gives an attempt at tick 437. A refused heal resets
		// tickCount to 0, so the next try comes another 437 ticks later.
		if (!level().isClientSide && tickCount >= 400 + healDelayOffset) {
			if (owner.healFromCthulhuOrb(position())) {
				discard();
			} else {
				tickCount = 0;
			}
		}
	}

	public void updatePosition() {
		LegacyCthulhuEntity owner = getOwner();
		if (owner == null) {
			return;
		}

		// At an angle of 90, cos is 0 and sin is 1, so the orb sits 36 blocks toward +Z from the
		// owner.
		double radians = orbitAngle * Math.PI / 180.0;
		moveTo(owner.getX() + Math.cos(radians) * 36.0, owner.getY() + owner.getEyeHeight(),
			owner.getZ() + Math.sin(radians) * 36.0, 0.0F, 0.0F);
		yHeadRot = 0.0F;
		yBodyRot = 0.0F;
		// One degree per call gives a full lap every 360 ticks.
		orbitAngle = (orbitAngle + 1) % 360;
	}

	public int getOrbitAngle() {
		return orbitAngle;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putInt("orbitAngle", orbitAngle);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		if (compound.contains("orbitAngle")) {
			// floorMod keeps a loaded value in 0–359; for example, -30 becomes 330.
			orbitAngle = Math.floorMod(compound.getInt("orbitAngle"), 360);
		}
	}
}
