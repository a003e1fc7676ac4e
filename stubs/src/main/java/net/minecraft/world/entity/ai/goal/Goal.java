// Stand-in for Minecraft's AI goal (host class): what a goal does when it starts, ticks and stops, and the flags it holds, run by the goal selector, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void tick() {
    }

    public void stop() {
    }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
