// Stand-in for Minecraft's item cooldowns (host class): ticks left per item, plain, for building and running the mod.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ticksLeft = new HashMap<>();

    public boolean isOnCooldown(Item item) {
        return ticksLeft.getOrDefault(item, 0) > 0;
    }

    public void addCooldown(Item item, int ticks) {
        ticksLeft.put(item, ticks);
    }

    /** Counts every cooldown down by one tick. */
    public void tick() {
        ticksLeft.replaceAll((item, ticks) -> ticks - 1);
        ticksLeft.values().removeIf(ticks -> ticks <= 0);
    }
}
