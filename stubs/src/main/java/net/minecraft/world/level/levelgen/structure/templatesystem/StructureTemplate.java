// Stand-in for Minecraft's structure template (host class): plain; the manager here loads none, so only the calls the mod makes on one are kept.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class StructureTemplate {
    public Vec3i getSize() {
        return new Vec3i(0, 0, 0);
    }

    public boolean placeInWorld(ServerLevel level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        // Places nothing and returns false; Minecraft places the template's blocks.
        return false;
    }
}
