// Stand-in for NeoForge's server life-cycle hooks (host class): plain; the host starts a server through them and they keep it as the current server, for building and running the mod.
package net.neoforged.neoforge.server;

import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

public final class ServerLifecycleHooks {
    @Nullable
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** Keeps the server as the current one, then posts that it is about to start. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        // Never reset here; NeoForge clears it on stop.
        return currentServer;
    }
}
