// Stand-in for Minecraft's float goal (host class): plain; it never starts, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    protected final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        // Never starts, unlike Minecraft's, which starts in water or lava.
        return false;
    }
}
