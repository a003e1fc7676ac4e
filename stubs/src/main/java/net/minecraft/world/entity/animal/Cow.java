// Stand-in for Minecraft's cow (host class): plain, for building and running the mod.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Cow extends PathfinderMob {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
