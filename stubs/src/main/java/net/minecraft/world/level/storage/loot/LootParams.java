// Stand-in for Minecraft's loot parameters (host class): plain, a builder for the level drops are rolled in; nothing here rolls them.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public class LootParams {
    public static class Builder {
        public Builder(ServerLevel level) {
        }
    }
}
