// Stand-in for Minecraft's height maps (host class): the kinds only; heights are computed by the level, for building and running the mod.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES,
        OCEAN_FLOOR
    }
}
