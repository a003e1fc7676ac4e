// Stand-in for Minecraft's tamable animal (host class): plain; nothing here tames it, so it has no owner.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Nullable
    @Override
    public UUID getOwnerUUID() {
        // Always null, even where Minecraft gives a tamed animal's owner.
        return null;
    }

    @Nullable
    @Override
    public LivingEntity getOwner() {
        return null;
    }
}
