// Stand-in for Minecraft's item helpers (host class): plain, for building and running the mod.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {
    }

    /**
     * Swaps one of the held empty stack for the filled one: creative players keep the empty one
     * and get the filled one only if they lack it; otherwise one is used up and the filled one
     * takes its place, or goes to the inventory while others remain.
     */
    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled) {
        if (player.getAbilities().instabuild) {
            if (!player.getInventory().contains(filled)) {
                player.getInventory().add(filled);
            }
            return empty;
        }
        empty.shrink(1);
        if (empty.isEmpty()) {
            return filled;
        }
        if (!player.getInventory().add(filled)) {
            player.drop(filled, false);
        }
        return empty;
    }
}
