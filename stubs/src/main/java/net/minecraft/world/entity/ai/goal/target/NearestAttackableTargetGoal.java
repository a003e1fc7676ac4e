// Stand-in for Minecraft's nearest-attackable-target goal (host class): makes the nearest entity of the type that the mob may attack within its follow range its target, for building and running the mod.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    protected final Class<T> targetType;
    protected final boolean mustSee;
    @Nullable
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        double range = HurtByTargetGoal.followRange(mob);
        // Searches on every call, in a box grown by the follow range in all directions;
        // Minecraft's goal searches only on a random interval and grows the box by four blocks
        // vertically.
        target = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range),
                        candidate -> HurtByTargetGoal.canTarget(mob, candidate) && (!mustSee || mob.hasLineOfSight(candidate)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        return mob.getTarget() != null && HurtByTargetGoal.canTarget(mob, mob.getTarget());
    }

    @Override
    public void start() {
        mob.setTarget(target);
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        target = null;
    }
}
