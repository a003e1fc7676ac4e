// Stand-in for Minecraft's server player list (host class): plain; no player joins the server here, so it is empty.
package net.minecraft.server.players;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
    }
}
