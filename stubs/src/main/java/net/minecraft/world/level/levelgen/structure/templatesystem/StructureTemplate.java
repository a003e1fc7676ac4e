// Stand-in for Minecraft's structure template (host class): a size and the blocks at positions relative to its corner, placed with rotation about the pivot, for building and running the mod.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public Vec3i getSize() {
        return size;
    }

    /** Adds a block at a position relative to the template's corner, growing the size to fit. */
    public void setBlock(BlockPos relative, BlockState state) {
        blocks.put(relative.immutable(), state);
        size = new Vec3i(Math.max(size.getX(), relative.getX() + 1), Math.max(size.getY(), relative.getY() + 1),
                Math.max(size.getZ(), relative.getZ() + 1));
    }

    public boolean placeInWorld(ServerLevel level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        blocks.forEach((relative, state) -> {
            BlockPos turned = rotate(relative, settings, pivot);
            level.setBlock(origin.offset(turned.getX(), turned.getY(), turned.getZ()), state, flags);
        });
        return true;
    }

    private static BlockPos rotate(BlockPos relative, StructurePlaceSettings settings, BlockPos pivot) {
        int x = relative.getX() - pivot.getX();
        int z = relative.getZ() - pivot.getZ();
        return switch (settings.getRotation()) {
            case CLOCKWISE_90 -> new BlockPos(pivot.getX() - z, relative.getY(), pivot.getZ() + x);
            case CLOCKWISE_180 -> new BlockPos(pivot.getX() - x, relative.getY(), pivot.getZ() - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(pivot.getX() + z, relative.getY(), pivot.getZ() - x);
            default -> relative;
        };
    }
}
