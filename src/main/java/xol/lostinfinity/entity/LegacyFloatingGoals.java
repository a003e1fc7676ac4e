package xol.lostinfinity.entity;

import java.util.EnumSet;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.Goal;

/** Generic AI goals used by the legacy floating mobs. */
public class LegacyFloatingGoals {
	/** Drifts toward random nearby positions. */
	public static class RandomFly extends Goal {
		private final LegacyFloatingEntity mob;
		private int cooldown;

		public RandomFly(LegacyFloatingEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// Never meddle with an attack target, and only try occasionally.
			this.mob.getNavigation();
			// The cooldown is decremented on every check, so after a flight the goal stays idle
			// until it counts down, then fires on roughly one check in ten.
			return this.cooldown-- <= 0 && this.mob.getTarget() == null
					&& this.mob.getRandom().nextInt(10) == 0;
		}

		@Override
		public boolean canContinueToUse() {
			// Ends once navigation finishes or gives up, letting canUse roll again.
			return !this.mob.getNavigation().isDone();
		}

		@Override
		public void start() {
			RandomSource random = this.mob.getRandom();
			// Offsets span half the range either way: up to 10 blocks horizontally and 5
			// vertically from the current position.
			double x = this.mob.getX() + (random.nextDouble() - 0.5D) * 20.0D;
			double y = this.mob.getY() + (random.nextDouble() - 0.5D) * 10.0D;
			double z = this.mob.getZ() + (random.nextDouble() - 0.5D) * 20.0D;
			this.mob.getNavigation().moveTo(x, y, z, this.mob.getSourceFlySpeed());
			// 60 to 119 checks pass before the next random flight can start.
			this.cooldown = 60 + random.nextInt(60);
		}
	}

	/** Keeps turning the body and head by random amounts. */
	public static class LookAround extends Goal {
		private final LegacyFloatingEntity mob;

		public LookAround(LegacyFloatingEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			return true;
		}

		@Override
		public void tick() {
			// Each tick turns by up to 15 degrees either way; the head is snapped to the new body
			// yaw.
			this.mob.setYRot(this.mob.getYRot() + (this.mob.getRandom().nextFloat() - 0.5F) * 30.0F);
			this.mob.yHeadRot = this.mob.getYRot();
		}
	}
}
