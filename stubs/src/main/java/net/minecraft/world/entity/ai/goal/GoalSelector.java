// Stand-in for Minecraft's goal selector (host class): keeps a mob's goals and, on each tick, starts, ticks and stops them by priority, plain, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    /** The goals by priority, a lower number first; goals of one priority keep the order they were added in. */
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    /**
     * One tick: running goals that cannot go on stop; then, by priority, a goal starts if it can be
     * used and no running goal of the same or a higher priority shares one of its flags (running
     * goals of a lower priority that share one stop for it); then every running goal ticks.
     */
    public void tick() {
        for (Entry entry : goals) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.stop();
            }
        }
        for (Entry entry : goals) {
            // Any running goal yields here; Minecraft's also lets goals refuse interruption.
            if (entry.running || goals.stream().anyMatch(other -> other.blocks(entry) && other.priority <= entry.priority)
                    || !entry.goal.canUse()) {
                continue;
            }
            goals.stream().filter(other -> other.blocks(entry)).forEach(Entry::stop);
            entry.running = true;
            entry.goal.start();
        }
        for (Entry entry : goals) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        /** Whether this goal, running, holds a flag the other goal needs. */
        private boolean blocks(Entry other) {
            return running && other != this && !Collections.disjoint(goal.flags, other.goal.flags);
        }

        private void stop() {
            running = false;
            goal.stop();
        }
    }
}
