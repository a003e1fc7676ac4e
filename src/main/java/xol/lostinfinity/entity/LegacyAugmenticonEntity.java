package xol.lostinfinity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import xol.lostinfinity.content.LegacyMob;

/** The Augmenticon; a floating mob whose behaviour comes from LegacyFloatingEntity by its id. */
public class LegacyAugmenticonEntity extends LegacyFloatingEntity {
    @SuppressWarnings("unchecked")
    public LegacyAugmenticonEntity(EntityType<? extends LegacyMob> type, Level level) {
        // The cast is unchecked at run time; the type must actually create this class.
        super((EntityType<? extends LegacyFloatingEntity>) type, level);
    }
}
