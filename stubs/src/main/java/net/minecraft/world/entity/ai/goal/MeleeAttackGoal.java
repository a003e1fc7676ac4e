// Stand-in for Minecraft's melee attack goal (host class): while the mob has a live target it heads for it and hits it within reach, at most once a second; no path finding, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class MeleeAttackGoal extends Goal {
    private static final int ATTACK_INTERVAL = 20;
    protected final Mob mob;
    protected final double speedModifier;
    protected final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(Mob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Only a live target counts; Minecraft's also needs a path or reach.
        return mob.getTarget() != null && mob.getTarget().isAlive();
    }

    @Override
    public void start() {
        ticksUntilNextAttack = 0;
    }

    /** Heads for the target; within reach (the mob's box grown by a block meets the target's) it hits when the interval is over. */
    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }
        mob.getNavigation().moveTo(target, speedModifier);
        ticksUntilNextAttack = Math.max(0, ticksUntilNextAttack - 1);
        if (ticksUntilNextAttack == 0 && mob.getBoundingBox().inflate(1.0D).intersects(target.getBoundingBox())) {
            ticksUntilNextAttack = ATTACK_INTERVAL;
            mob.doHurtTarget(target);
        }
    }
}
