// Stand-in for Minecraft's humanoid arm (host class): plain, for building and running the mod.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
