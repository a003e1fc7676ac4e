// Stand-in for Minecraft's slab types (host class): plain, for building and running the mod.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP,
    BOTTOM,
    DOUBLE
}
