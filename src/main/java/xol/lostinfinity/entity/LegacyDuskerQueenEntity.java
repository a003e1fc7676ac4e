package xol.lostinfinity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import xol.lostinfinity.content.LegacyMob;

/** The Dusker Queen boss; all it does comes from LegacyBossEntity by its id. */
public class LegacyDuskerQueenEntity extends LegacyBossEntity {
    /**
     * The cast is unchecked; by erasure it never fails here.
     */
    @SuppressWarnings("unchecked")
    public LegacyDuskerQueenEntity(EntityType<? extends LegacyMob> type, Level level) {
        super((EntityType<? extends LegacyBossEntity>) type, level);
    }
}
