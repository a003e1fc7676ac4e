// Stand-in for Minecraft's server chunk cache (host class): every chunk is held by the level, so tickets and updates change nothing, for building and running the mod.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void blockChanged(BlockPos position) {
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos position, int distance, T value) {
        level.getChunk(position.x, position.z);
    }

    public void move(ServerPlayer player) {
    }
}
