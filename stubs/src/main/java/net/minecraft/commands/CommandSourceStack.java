// Stand-in for Minecraft's command source (host class): who runs a command and on which server, plain, for building and running the mod.
package net.minecraft.commands;

import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    @Nullable
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(@Nullable MinecraftServer server, @Nullable Entity entity) {
        this.server = server;
        this.entity = entity;
    }

    @Nullable
    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }
}
