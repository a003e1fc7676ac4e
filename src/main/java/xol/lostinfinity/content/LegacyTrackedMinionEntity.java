package xol.lostinfinity.content;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A summoned minion bound to the item stack that made it: it lives only while that exact stack
 * still sits in the slot it was summoned from. Nothing of the summon is saved, and minions are
 * immaterial: invulnerable, unpickable, weightless, always at full health with no effects.
 */
public abstract class LegacyTrackedMinionEntity extends LegacyMob {
    /**
     * Caps aura lives from above only; no lower bound is applied when setting.
     */
    private static final int MAX_AURA_LIVES = 6;
    // Live minions per owner UUID; an entry is dropped when its minion is removed.
    private static final Map<UUID, Set<LegacyTrackedMinionEntity>> MINIONS = new HashMap<>();

    @Nullable
    private Player minionOwner;
    private boolean active;
    private InteractionHand trackedHand = InteractionHand.MAIN_HAND;
    private int lastSeenSlot;
    private ItemStack trackedItemStack = ItemStack.EMPTY;
    /**
     * A new minion starts with one life, so a single removeAuraLives(1) ends it.
     */
    private int auraLives = 1;

    protected LegacyTrackedMinionEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    /** The owner's minions still in the world, as a snapshot. */
    public static Set<LegacyTrackedMinionEntity> currentMinions(Player player) {
        // Removed minions are pruned before the copy. The copy is immutable, so callers can
        // discard minions while iterating it.
        Set<LegacyTrackedMinionEntity> minions = MINIONS.get(player.getUUID());
        if (minions == null) return Set.of();
        minions.removeIf(LegacyTrackedMinionEntity::isRemoved);
        return Set.copyOf(minions);
    }

    /** Removes every minion the player summoned before, whatever its kind. */
    public static void despawnPrevious(Player player) {
        // The owner's entry is taken out first. The remove() calls made by discard then find no
        // set, so the set is never edited while forEach walks it.
        Set<LegacyTrackedMinionEntity> minions = MINIONS.remove(player.getUUID());
        if (minions != null) minions.forEach(LegacyTrackedMinionEntity::discard);
    }

    public void setMinionOwner(@Nullable Player owner) {
        // Leaving the old owner's set first keeps a minion registered under one owner at most.
        if (this.minionOwner != null && MINIONS.containsKey(this.minionOwner.getUUID())) MINIONS.get(this.minionOwner.getUUID()).remove(this);
        this.minionOwner = owner;
        if (owner != null) MINIONS.computeIfAbsent(owner.getUUID(), key -> new HashSet<>()).add(this);
    }

    @Nullable
    public Player getMinionOwner() { return this.minionOwner; }

    public boolean isActive() { return this.active; }
    public void setActive(boolean active) { this.active = active; }
    public InteractionHand getTrackedHand() { return this.trackedHand; }
    public void setTrackedHand(InteractionHand hand) { this.trackedHand = hand; }
    public int getLastSeenSlot() { return this.lastSeenSlot; }
    public void setLastSeenSlot(int slot) { this.lastSeenSlot = slot; }
    public ItemStack getTrackedItemStack() { return this.trackedItemStack; }
    public void setTrackedItemStack(ItemStack stack) { this.trackedItemStack = stack; }

    public int getAuraLives() { return this.auraLives; }
    /**
     * At 5 lives, addAuraLives(3) gives 6, not 8. Zero or negative values are stored and do not
     * end the minion.
     */
    public void setAuraLives(int lives) { this.auraLives = Math.min(MAX_AURA_LIVES, lives); }
    public void addAuraLives(int lives) { this.setAuraLives(this.auraLives + lives); }

    /** Spending the last life ends the minion. */
    public void removeAuraLives(int lives) {
        // Overspending is allowed: 1 life minus 3 leaves -2 and still discards.
        this.auraLives -= lives;
        if (this.auraLives <= 0) this.discard();
    }

    /** Runs each server tick while the owner and the tracked stack are still in place. */
    protected abstract void tickTrackedMinion(Player owner);

    /**
     * By default a lost or removed owner ends the minion; subclasses may override.
     */
    protected void tickTrackedMinionWithoutOwner() { this.discard(); }

    @Override
    public void aiStep() {
        // Runs on both sides every step, which keeps the minion at full health and clear of
        // effects.
        this.setHealth(this.getMaxHealth());
        this.removeAllEffects();
        if (!this.level().isClientSide) {
            Player owner = this.minionOwner;
            if (owner == null || owner.isRemoved()) {
                this.tickTrackedMinionWithoutOwner();
                return;
            }
            // The main inventory slot is checked whatever hand summoned it, as the old item did, so
            // an offhand summon despawns on its first tick.
            if (owner.getInventory().getItem(this.lastSeenSlot) != this.trackedItemStack) {
                this.discard();
                return;
            }
        }
        // The mob's own step runs first, so the motion a minion sets is what it keeps this tick.
        super.aiStep();
        // Runs on both sides whenever an owner is set, after the server checks have passed.
        if (this.minionOwner != null) this.tickTrackedMinion(this.minionOwner);
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // Unregisters after super.remove, so currentMinions never sees this minion again.
        if (this.minionOwner != null && MINIONS.containsKey(this.minionOwner.getUUID())) MINIONS.get(this.minionOwner.getUUID()).remove(this);
    }

    @Override
    public boolean isRecoveredImmaterial() { return true; }

    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isAttackable() { return false; }

    @Override
    public boolean isInvulnerable() { return true; }
}
