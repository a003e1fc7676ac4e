// Stand-in for the resource viewer's dimension restriction (host class): plain, the one dimension allowed; nothing here reads it back.
package jeresources.api.restrictions;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionRestriction {
    public DimensionRestriction(ResourceKey<Level> dimension) {
    }
}
