// Stand-in for Minecraft's entity pose (host class): plain, for building and running the mod.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
