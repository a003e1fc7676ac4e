// Stand-in for Minecraft's rotations (host class): quarter turns about the y axis, plain, for building and running the mod.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90
}
