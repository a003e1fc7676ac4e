/*
 * Items implementing this interface are lifebound, and removeSoulbound strips them from a player's
 * inventory. It clears each matching slot, counts the cleared slots and warns the player on the
 * server side only.
 */
package xol.lostinfinity.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface LegacySoulbound {
    Component SOULBOUND_MESSAGE = Component.literal("This item is lifebound. It cannot be brought across dimensions and is lost on death.").withStyle(ChatFormatting.DARK_PURPLE);

    static int removeSoulbound(Player player) {
        int removed = 0;
        for(int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // The check is on the item's class, so a slot holding several lifebound items is
            // cleared and counted once.
            if(stack.getItem() instanceof LegacySoulbound) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
                removed++;
                if(!player.level().isClientSide) {
                    // One message is sent per cleared slot, not one per call.
                    player.sendSystemMessage(Component.literal("You had a lifebound item removed from your inventory.").withStyle(ChatFormatting.RED));
                }
            }
        }
        return removed;
    }
}
