// Stand-in for Minecraft's item use animation (host class): plain, for building and running the mod.
package net.minecraft.world.item;

public enum UseAnim {
    NONE
}
