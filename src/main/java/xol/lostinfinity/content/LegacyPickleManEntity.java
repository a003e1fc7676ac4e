package xol.lostinfinity.content;

import java.util.Comparator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

/**
 * The Bionic Veggitron's pickle: a tamed multi-life minion whose melee is a share of true damage
 * plus half the target's maximum health. The Pickle Sabre's upgrades (extra lives, added true
 * damage, size) are never saved; the raw life count is, unclamped.
 */
public class LegacyPickleManEntity extends LegacyOwnedMob {
    private int livesUsed;
    private int extraLives;
    private float addedTrueDamage;
    private float myScale = 1.0F;
    private float myStepScale = 1.0F;

    public LegacyPickleManEntity(EntityType<? extends LegacyMob> type, Level level) { super(type, level); }

    /**
     * Extra lives are not saved, so after a reload the total falls back to the base count while
     * the saved lives used may already exceed it.
     */
    @Override
    public int getRecoveredNumberOfLives() { return super.getRecoveredNumberOfLives() + this.extraLives; }

    @Override
    public int getRecoveredLivesUsed() { return this.livesUsed; }

    /** Kept raw: a count loaded past the end is not clamped. */
    @Override
    public void setRecoveredLivesUsed(int used) { this.livesUsed = used; }

    /** Only an exact match ends the lives, so a count already past the end keeps going. */
    @Override
    public boolean consumeRecoveredLife() {
        if (this.livesUsed == this.getRecoveredNumberOfLives()) return false;
        this.livesUsed++;
        return true;
    }

    public void addExtraLives(int lives) { this.extraLives += lives; }

    public void addTrueDamageToAttacks(float share) { this.addedTrueDamage += share; }

    public float getAddedTrueDamage() { return this.addedTrueDamage; }

    /** The size only ever grows. */
    public void setMyScale(float scale) { this.myScale = Math.max(this.myScale, scale); }

    public float getMyScale() { return this.myScale; }

    public float getMyStepScale() { return this.myStepScale; }

    /** Each Pickle Sabre stack adds a life, 2.5% true damage and a fifth of size. */
    public void applyPickleStacks(int stacks) {
        // Stacks add up across calls: three stacks give 3 lives, a 0.075 share and a target scale
        // of 1.6; later fewer stacks never shrink it.
        this.addExtraLives(stacks);
        this.addTrueDamageToAttacks(stacks * 0.025F);
        this.setMyScale(1.0F + stacks * 0.2F);
    }

    @Override
    public void tick() {
        super.tick();
        // After its first second the visible size climbs in 0.1 steps, possibly past the target.
        if (this.tickCount > 20 && this.myStepScale < this.myScale) {
            this.myStepScale += 0.1F;
            // The new step size only takes effect on the hitbox once dimensions are refreshed.
            this.refreshDimensions();
        }
        // Retargets on the server every 30 ticks, and only when it has no target.
        if (!this.level().isClientSide && this.tickCount % 30 == 0 && this.getTarget() == null) this.selectNearestLivingTarget();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions base = this.getType().getDimensions();
        // Uses the stepped size, so the hitbox follows the visible growth rather than the target
        // scale.
        return EntityDimensions.scalable(base.width() * this.myStepScale, base.height() * this.myStepScale);
    }

    /** Targets the nearest living thing in 16 blocks that is neither a Pickle Man nor the owner. */
    public void selectNearestLivingTarget() {
        // With no owner UUID nothing matches it, so no entity is spared as the owner.
        this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(16.0D),
                        entity -> entity.isAlive() && !(entity instanceof LegacyPickleManEntity)
                                && !entity.getUUID().equals(this.getOwnerUUID()))
                .stream().min(Comparator.comparingDouble(this::distanceToSqr)).ifPresent(this::setTarget);
    }

    /** Never counts as a normal hit: true damage by the added share, then half maximum health. */
    @Override
    public boolean doHurtTarget(Entity target) {
        if (target instanceof LivingEntity living) {
            // A 0.025 share against 40 maximum health deals 1 true damage.
            if (this.addedTrueDamage > 0.0F) LegacyMaxAttack.dealTrueDamage(this, living, living.getMaxHealth() * this.addedTrueDamage);
            LegacyMaxAttack.dealMaxHealth(this, living, 2);
        }
        return false;
    }

    /** Never despawns while its owner is online. */
    @Override
    public boolean isPersistenceRequired() { return super.isPersistenceRequired() || this.getOwner() != null; }
}
