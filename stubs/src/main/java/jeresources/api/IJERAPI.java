// Stand-in for the resource viewer's API access (host interface): plain.
package jeresources.api;

import net.minecraft.world.level.Level;

public interface IJERAPI {
    IMobRegistry getMobRegistry();

    IWorldGenRegistry getWorldGenRegistry();

    IPlantRegistry getPlantRegistry();

    Level getLevel();
}
