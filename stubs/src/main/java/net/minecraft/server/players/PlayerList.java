// Stand-in for Minecraft's server player list (host class): plain; it holds the server players that are in the server's levels.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** The server players in the server's levels that have not been removed. */
    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            level.players().stream().filter(player -> !player.isRemoved()).forEach(players::add);
        }
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        return getPlayers().stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        return getPlayers().stream().filter(player -> player.getGameProfile().getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Sends nothing in this stub; Minecraft sends the message to every player.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
    }
}
