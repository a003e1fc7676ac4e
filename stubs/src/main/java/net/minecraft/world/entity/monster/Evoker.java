// Stand-in for Minecraft's evoker (host class): plain, for building and running the mod.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Evoker extends Monster {
    public Evoker(EntityType<? extends Evoker> type, Level level) {
        super(type, level);
    }
}
