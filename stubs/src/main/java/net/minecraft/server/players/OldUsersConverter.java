// Stand-in for Minecraft's old user name converter (host class): plain, for building and running the mod.
package net.minecraft.server.players;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class OldUsersConverter {
    private OldUsersConverter() {
    }

    /** A UUID string as it is, else the UUID of the online player with that name, else null. */
    @Nullable
    public static UUID convertMobOwnerIfNecessary(MinecraftServer server, String owner) {
        try {
            return UUID.fromString(owner);
        } catch (IllegalArgumentException notUuid) {
            // Online players only, unlike Minecraft's profile lookup.
            ServerPlayer player = server.getPlayerList().getPlayerByName(owner);
            return player == null ? null : player.getUUID();
        }
    }
}
