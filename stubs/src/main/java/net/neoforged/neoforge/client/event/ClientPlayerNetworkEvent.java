// Stand-in for NeoForge's client connection events (host class): plain.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        /**
         * The player is dropped in this stub; NeoForge keeps it for getPlayer().
         */
        public LoggingIn(LocalPlayer player) {
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) {
        }
    }
}
