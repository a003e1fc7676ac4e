// Stand-in for Minecraft's goal selector (host class): records the goals added, no AI runs, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Goal> goals = new ArrayList<>();
    private final List<Integer> priorities = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(goal);
        priorities.add(priority);
    }

    /** The goals added so far, in order. */
    public List<Goal> goals() {
        return goals;
    }
}
