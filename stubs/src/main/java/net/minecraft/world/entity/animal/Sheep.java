// Stand-in for Minecraft's sheep (host class): plain, for building and running the mod.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Sheep extends PathfinderMob {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }
}
