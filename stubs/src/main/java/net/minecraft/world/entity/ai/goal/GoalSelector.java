// Stand-in for Minecraft's goal selector (host class): no AI runs, so added goals are dropped, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
    public void addGoal(int priority, Goal goal) {
    }
}
