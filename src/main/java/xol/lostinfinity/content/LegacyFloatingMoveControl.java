/*
 * Moves a floating LegacyMob toward the wanted position by adding small velocity pushes. It
 * returns to WAIT when the mob arrives or a box sweep finds the path blocked. Once it leaves
 * MOVE_TO, hasWanted() is false and RandomFly picks a new point.
 */
package xol.lostinfinity.content;

import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class LegacyFloatingMoveControl extends net.minecraft.world.entity.ai.control.MoveControl {
	private final LegacyMob mob;
	private int courseChangeCooldown;

	LegacyFloatingMoveControl(LegacyMob mob) {
		super(mob);
		this.mob = mob;
	}

	@Override
	public void tick() {
		if (this.operation != Operation.MOVE_TO) {
			return;
		}

		double dx = this.wantedX - this.mob.getX();
		double dy = this.wantedY - this.mob.getY();
		double dz = this.wantedZ - this.mob.getZ();
		double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (distance < 1.0E-7D) {
			this.operation = Operation.WAIT;
			return;
		}

		// The decrement happens after the check, so a cooldown of 0 fails the check and becomes
		// -1. Adding 2 to 6 then leaves 1 to 5, so the route check and push run every 2 to 6
		// ticks.
		if (this.courseChangeCooldown-- > 0) {
			return;
		}
		this.courseChangeCooldown += this.mob.getRandom().nextInt(5) + 2;
		if (!this.isRouteClear(dx, dy, dz, distance)) {
			this.operation = Operation.WAIT;
			return;
		}

		this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(
				dx / distance * 0.1D,
				dy / distance * 0.1D,
				dz / distance * 0.1D));
		this.mob.hasImpulse = true;
	}

	// Sweeps the bounding box along the route one block at a time
	private boolean isRouteClear(double dx, double dy, double dz, double distance) {
		Vec3 step = new Vec3(dx / distance, dy / distance, dz / distance);
		AABB bounds = this.mob.getBoundingBox();
		// With distance 5.5 this tests the box shifted 1 through 5 blocks; under one block nothing
		// is tested and the route counts as clear.
		for (int index = 1; index < distance; index++) {
			bounds = bounds.move(step);
			if (!this.mob.level().noCollision(this.mob, bounds)) {
				return false;
			}
		}
		return true;
	}
}
