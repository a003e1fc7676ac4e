// Stand-in for Minecraft's move-towards-restriction goal (host class): plain; it never starts, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class MoveTowardsRestrictionGoal extends Goal {
    protected final Mob mob;
    protected final double speedModifier;

    public MoveTowardsRestrictionGoal(Mob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean canUse() {
        // Never starts; Minecraft's returns inside restrictions.
        return false;
    }
}
