// Stand-in for NeoForge's fake player factory (host class): one plain server player per level, for building and running the mod.
package net.neoforged.neoforge.common.util;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FakePlayerFactory {
    private static final Map<ServerLevel, ServerPlayer> PLAYERS = new WeakHashMap<>();

    private FakePlayerFactory() {
    }

    /** The level's fake player; it is not added to the level. */
    public static ServerPlayer getMinecraft(ServerLevel level) {
        return PLAYERS.computeIfAbsent(level, ServerPlayer::new);
    }
}
