// Stand-in for Minecraft's mover type (host class): plain, for building and running the mod.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
