// Stand-in for Minecraft's move-through-village goal (host class): plain; it never starts, for building and running the mod.
package net.minecraft.world.entity.ai.goal;

import java.util.function.BooleanSupplier;
import net.minecraft.world.entity.Mob;

public class MoveThroughVillageGoal extends Goal {
    protected final Mob mob;
    protected final double speedModifier;

    public MoveThroughVillageGoal(Mob mob, double speedModifier, boolean onlyAtNight, int distanceToPoi,
            BooleanSupplier canDealWithDoors) {
        this.mob = mob;
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean canUse() {
        // Never starts; Minecraft's walks through villages.
        return false;
    }
}
