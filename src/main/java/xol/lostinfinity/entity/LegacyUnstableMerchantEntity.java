package xol.lostinfinity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import xol.lostinfinity.content.LegacyMob;

/** The unstable merchant; all it does comes from LegacyMerchantEntity by its id. */
public class LegacyUnstableMerchantEntity extends LegacyMerchantEntity {
    /**
     * The cast is unchecked; by erasure it never fails here.
     */
    @SuppressWarnings("unchecked")
    public LegacyUnstableMerchantEntity(EntityType<? extends LegacyMob> type, Level level) {
        super((EntityType<? extends LegacyMerchantEntity>) type, level);
    }
}
