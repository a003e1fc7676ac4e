// Stand-in for Minecraft's server level (host class): plain, for building and running the mod.
package net.minecraft.server.level;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final long seed;

    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.seed = seed;
    }

    public long getSeed() {
        return seed;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        return entities().stream().filter(entity -> entity.getUUID().equals(id)).findFirst().orElse(null);
    }
}
