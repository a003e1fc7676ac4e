package xol.lostinfinity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import xol.lostinfinity.content.LegacyMob;

/** Lurker that no damage reaches while hidden; it reveals itself once it has a target. */
public class LegacyLeerEntity extends LegacyMob {
    public LegacyLeerEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        // Revealing is one-way here: this class never hides it again.
        if (!isLeerRevealed() && getTarget() != null) setLeerRevealed(true);
    }
}
