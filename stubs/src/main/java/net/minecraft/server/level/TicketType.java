// Stand-in for Minecraft's chunk ticket types (host class): named constants only, for building and running the mod.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public final class TicketType<T> {
    public static final TicketType<ChunkPos> PLAYER = new TicketType<>("player");
    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
