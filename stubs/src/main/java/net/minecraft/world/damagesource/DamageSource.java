// Stand-in for Minecraft's damage source (host class): a damage type name and the entities behind it, plain, for building and running the mod.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    @Nullable
    private final Entity causingEntity;

    /** The type is the path of the damage type's id, e.g. "generic" or "out_of_world". */
    public DamageSource(String type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    /**
     * Only the id's path is compared, never its namespace, unlike Minecraft, which matches the
     * whole key.
     */
    public boolean is(ResourceKey<DamageType> damageType) {
        return damageType.location().getPath().equals(type);
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
