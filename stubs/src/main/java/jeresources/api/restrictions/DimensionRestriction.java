// Stand-in for the resource viewer's dimension restriction (host class): plain, the one dimension allowed.
package jeresources.api.restrictions;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionRestriction {
    private final ResourceKey<Level> dimension;

    public DimensionRestriction(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }
}
