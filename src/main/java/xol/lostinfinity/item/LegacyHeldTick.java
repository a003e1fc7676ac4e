/*
 * Optional hooks for items that act while held, each doing nothing by default.
 * LegacyGameplayEvents.processHeldTick starts a new stack, stops the old one and calls heldTick
 * every player tick.
 */
package xol.lostinfinity.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface LegacyHeldTick {
    default void heldTick(Player player, InteractionHand hand, ItemStack stack) {
    }

    default void startHolding(Player player, InteractionHand hand, ItemStack stack) {
    }

    default void stopHolding(Player player, InteractionHand hand, ItemStack stack) {
    }
}
