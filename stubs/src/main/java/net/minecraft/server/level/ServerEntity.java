// Stand-in for Minecraft's server entity tracker (host class): plain, for building and running the mod.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerEntity {
    private final Entity entity;

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
