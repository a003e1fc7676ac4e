// Stand-in for the host's client game mode (host class): plain, hands menu button clicks to the open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    /** The host sends the click to the server, which passes it to the player's open menu; here it goes there directly. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player player = Minecraft.getInstance().player;
        if (player != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clickMenuButton(player, buttonId);
        }
    }
}
