/*
 * A Deviant variant whose only change is reporting 25 from getRecoveredNumberOfLives instead of
 * the inherited value.
 */
package xol.lostinfinity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

class LegacyDeviantPrimeEntity extends LegacyDeviantEntity {
    public LegacyDeviantPrimeEntity(EntityType<? extends LegacyDeviantPrimeEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRecoveredNumberOfLives() {
        return 25;
    }
}
