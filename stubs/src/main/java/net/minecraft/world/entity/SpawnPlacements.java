// Stand-in for Minecraft's spawn placements (host class): the spawn predicate type, plain, for building and running the mod.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

public final class SpawnPlacements {
    private SpawnPlacements() {
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, LevelAccessor level, MobSpawnType reason, BlockPos position, RandomSource random);
    }
}
