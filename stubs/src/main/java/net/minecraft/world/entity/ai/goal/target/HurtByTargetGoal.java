// Stand-in for Minecraft's hurt-by-target goal (host class): plain, no AI runs, for building and running the mod.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    protected final Mob mob;
    private boolean alertSameType;

    public HurtByTargetGoal(Mob mob) {
        this.mob = mob;
    }

    public HurtByTargetGoal setAlertOthers() {
        alertSameType = true;
        return this;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
