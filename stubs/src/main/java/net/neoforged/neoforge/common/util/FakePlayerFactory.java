// Stand-in for NeoForge's fake player factory (host class): one plain server player per level, for building and running the mod.
package net.neoforged.neoforge.common.util;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class FakePlayerFactory {
    private static final Map<ServerLevel, ServerPlayer> PLAYERS = new WeakHashMap<>();

    private FakePlayerFactory() {
    }

    /** The level's fake player; it is not added to the level. Its connection, as the host's, takes packets and sends nothing. */
    public static ServerPlayer getMinecraft(ServerLevel level) {
        return PLAYERS.computeIfAbsent(level, key -> {
            // A plain ServerPlayer here; NeoForge returns a FakePlayer subclass.
            ServerPlayer player = new ServerPlayer(key);
            new ServerGamePacketListenerImpl(key.getServer(), new Connection(PacketFlow.SERVERBOUND), player,
                    CommonListenerCookie.createInitial(player.getGameProfile(), false));
            return player;
        });
    }
}
