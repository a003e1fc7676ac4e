// Stand-in for Minecraft's shape factory (host class): plain boxes, for building and running the mod.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units; a box with no volume is the empty shape. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Bounds given in the wrong order also give the empty shape here; Minecraft throws an
        // IllegalArgumentException instead.
        return minX < maxX && minY < maxY && minZ < maxZ ? new VoxelShape(new AABB(minX, minY, minZ, maxX, maxY, maxZ)) : EMPTY;
    }
}
