/*
 * Contract for items whose mode a player can cycle, reporting whether a key action exists.
 */
package xol.lostinfinity.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface LegacyModeSelectable {
    void cycleMode(ItemStack stack, Player player);

    default boolean hasConfiguredKeyAction() {
        return true;
    }
}
