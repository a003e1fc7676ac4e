/*
 * A Deviant variant whose only change is reporting 25 from getRecoveredNumberOfLives instead of
 * the inherited value.
 */
package xol.lostinfinity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

class LegacyDeviantTitanEntity extends LegacyDeviantEntity {
    public LegacyDeviantTitanEntity(EntityType<? extends LegacyDeviantTitanEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRecoveredNumberOfLives() {
        return 25;
    }
}
