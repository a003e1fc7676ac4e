// Stand-in for Minecraft's level accessor (host class): plain, for building and running the mod.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public interface LevelAccessor extends LevelReader {
    Difficulty getDifficulty();
}
