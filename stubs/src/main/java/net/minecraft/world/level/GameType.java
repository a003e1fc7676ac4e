// Stand-in for Minecraft's game modes (host class): plain, for building and running the mod.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
