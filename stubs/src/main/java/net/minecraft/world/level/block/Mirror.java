// Stand-in for Minecraft's mirrors (host class): plain, for building and running the mod.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK
}
