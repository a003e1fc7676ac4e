// Stand-in for Minecraft's render shapes (host class): plain, for building and running the mod.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
