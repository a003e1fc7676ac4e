// Stand-in for Minecraft's container helpers (host class): plain, for building and running the mod.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    /** Drops the stack into the level as an item entity at the position. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        // One entity at the exact point, unlike Minecraft's scattered random pieces.
        if (!stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
        }
    }
}
