// Stand-in for Minecraft's random look-around goal (host class): plain; it never starts, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    protected final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        // Never starts, unlike Minecraft's.
        return false;
    }
}
