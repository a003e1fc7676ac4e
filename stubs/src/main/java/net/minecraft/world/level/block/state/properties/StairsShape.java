// Stand-in for Minecraft's stair shapes (host class): plain, for building and running the mod.
package net.minecraft.world.level.block.state.properties;

public enum StairsShape {
    STRAIGHT,
    INNER_LEFT,
    INNER_RIGHT,
    OUTER_LEFT,
    OUTER_RIGHT
}
