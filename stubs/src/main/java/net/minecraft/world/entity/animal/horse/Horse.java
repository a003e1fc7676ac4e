// Stand-in for Minecraft's horse (host class): plain, for building and running the mod.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Horse extends PathfinderMob {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }
}
