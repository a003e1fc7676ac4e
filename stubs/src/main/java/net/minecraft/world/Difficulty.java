// Stand-in for Minecraft's difficulty (host class): plain, for building and running the mod.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
