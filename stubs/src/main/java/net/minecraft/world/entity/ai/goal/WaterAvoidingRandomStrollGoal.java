// Stand-in for Minecraft's water-avoiding random stroll goal (host class): plain; it never starts, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final Mob mob;
    protected final double speedModifier;
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(Mob mob, double speedModifier) {
        this(mob, speedModifier, 0.001F);
    }

    public WaterAvoidingRandomStrollGoal(Mob mob, double speedModifier, float probability) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.probability = probability;
    }

    @Override
    public boolean canUse() {
        // Never starts; Minecraft's strolls to random spots.
        return false;
    }
}
