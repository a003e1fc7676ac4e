/*
 * Two AI goals for a floating LegacyMob. RandomFly gives the mob's move control a random nearby
 * destination whenever it has none, or when the current one is under one block or over 60 blocks
 * away. LookAround turns the mob toward its travel direction, or toward a target within 64 blocks.
 * The MOVE and LOOK flags keep the two goals from blocking each other, so both can run at once.
 */
package xol.lostinfinity.content;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

final class LegacyFloatingGoals {

	private LegacyFloatingGoals() {
	}

	static final class RandomFly extends Goal {
		private final LegacyMob mob;

		RandomFly(LegacyMob mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			MoveControl control = this.mob.getMoveControl();
			if (!control.hasWanted()) {
				return true;
			}
			double dx = control.getWantedX() - this.mob.getX();
			double dy = control.getWantedY() - this.mob.getY();
			double dz = control.getWantedZ() - this.mob.getZ();
			double distance = dx * dx + dy * dy + dz * dz;
			// Both limits are squared: 1.0 is one block and 3600.0 is 60 blocks, so a destination
			// 30 blocks away keeps the current course.
			return distance < 1.0D || distance > 3600.0D;
		}

		@Override
		public boolean canContinueToUse() {
			// Because this returns false, the goal ends right after start(), so each run only sets
			// one destination and the move control does the travelling.
			return false;
		}

		@Override
		public void start() {
			// Each axis gets an offset in [-16, 16), so the new point lies inside a 32-block cube
			// centred on the mob.
			this.mob.getMoveControl().setWantedPosition(
					this.mob.getX() + (this.mob.getRandom().nextFloat() * 2.0F - 1.0F) * 16.0F,
					this.mob.getY() + (this.mob.getRandom().nextFloat() * 2.0F - 1.0F) * 16.0F,
					this.mob.getZ() + (this.mob.getRandom().nextFloat() * 2.0F - 1.0F) * 16.0F,
					1.0D);
		}
	}

	static final class LookAround extends Goal {
		private static final double TARGET_RANGE_SQUARED = 64.0D * 64.0D;
		private final LegacyMob mob;

		LookAround(LegacyMob mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			return true;
		}

		@Override
		public void tick() {
			Vec3 direction;
			LivingEntity target = this.mob.getTarget();
			if (target == null) {
				direction = this.mob.getDeltaMovement();
			} else if (this.mob.distanceToSqr(target) < TARGET_RANGE_SQUARED) {
				direction = target.position().subtract(this.mob.position());
			} else {
				return;
			}
			if (direction.x * direction.x + direction.z * direction.z < 1.0E-8D) {
				return;
			}
			// A direction of (1, 0, 0) gives atan2 = pi/2 and a yaw of -90 degrees, facing
			// positive X.
			float yaw = (float) (-Math.atan2(direction.x, direction.z) * (180.0D / Math.PI));
			this.mob.setYRot(yaw);
			this.mob.yBodyRot = yaw;
		}
	}
}
