// Stand-in for Minecraft's voxel shape (host class): a plain box in block units (0..1), or none, for building and running the mod.
package net.minecraft.world.phys.shapes;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    @Nullable
    private final AABB box;

    VoxelShape(@Nullable AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    public AABB bounds() {
        if (box == null) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return box;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VoxelShape shape && Objects.equals(shape.box, box);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(box);
    }
}
