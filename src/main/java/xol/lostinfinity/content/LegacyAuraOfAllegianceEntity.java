/*
 * Keeps an owned minion parked one block above its owner with zero rotation each tick, exposes the
 * lives count through aura-named wrappers around the superclass, and drops that count from saved
 * data.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Aura of Allegiance minion: stays just above its owner and tracks aura lives, which are not saved.
 */
public final class LegacyAuraOfAllegianceEntity extends LegacyTrackedMinionEntity {
    private static final String AURA_LIVES_TAG = "AuraLives";

    public LegacyAuraOfAllegianceEntity(EntityType<? extends LegacyMob> type, Level level) { super(type, level); }

    public void setAuraOwner(Player owner) { this.setMinionOwner(owner); }
    @Nullable public Player getAuraOwner() { return this.getMinionOwner(); }
    public void setLives(int lives) { this.setAuraLives(lives); }
    public int getLives() { return this.getAuraLives(); }
    public void addLives(int lives) { this.addAuraLives(lives); }
    public void removeLives(int lives) { this.removeAuraLives(lives); }

    @Override protected void tickTrackedMinion(Player owner) {
        // Position and rotation are overwritten every tick, so the minion never moves on its own.
        this.moveTo(owner.getX(), owner.getY() + 1.0, owner.getZ(), 0.0F, 0.0F);
        this.yBodyRot = 0.0F;
        this.yHeadRot = 0.0F;
    }

    /**
     * Runs after the superclass has written its data, so any AuraLives key written there is
     * removed and lives are not persisted.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.remove(AURA_LIVES_TAG); }
}
