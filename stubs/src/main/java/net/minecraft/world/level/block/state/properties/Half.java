// Stand-in for Minecraft's block halves (host class): plain, for building and running the mod.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP,
    BOTTOM
}
