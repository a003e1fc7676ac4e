/*
 * Collects one attack's outcome as callers fill it in. The constructor snapshots the target's
 * health, and setters record intended and final damage, classification tags and hit flags.
 * finishHitData stores the final damage and end health, and takes a life when the end health is
 * zero or less. The hitValid, hitMissed and hitInvalid flags combine into the successful and
 * blocked-or-dodged answers, and takeLife decides whether losing a life also counts as a kill.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Outcome of a single attack: damage values, classifications and
 * whether the hit landed, was missed or blocked, and whether the target lost a life or died.
 */
public final class RecoveredDamageResult {
    private final Entity attacker;
    private final LivingEntity target;
    private final float startTargetHealth;
    private float intendedDamage;
    private float finalDamage;
    private final List<String> classifications = new ArrayList<>();
    private boolean hitValid = true;
    private boolean hitMissed = false;
    private boolean hitInvalid = false;
    private boolean targetLifeTaken = false;
    private boolean targetKilled = false;

    private float targetEndHealth = 0;

    public RecoveredDamageResult(Entity attacker, LivingEntity target) {
        this.attacker = attacker;
        this.target = target;
        // A null target starts at 0 health.
        this.startTargetHealth = target != null ? target.getHealth() : 0;
    }

    public Entity attacker() {
        return this.attacker;
    }

    public LivingEntity target() {
        return this.target;
    }

    public float intendedDamage() {
        return this.intendedDamage;
    }

    public void setIntendedDamage(float dmg) {
        this.intendedDamage = dmg;
    }

    public float finalDamage() {
        return this.finalDamage;
    }

    public void setFinalDamage(float dmg) {
        this.finalDamage = dmg;
    }

    /**
     * Returns the live list, so callers can modify it; duplicate tags are kept.
     */
    public List<String> classifications() {
        return this.classifications;
    }

    public void addClassifications(Set<String> classes) {
        if (classes != null) {
            this.classifications.addAll(classes);
        }
    }

    public void addClassification(String c) {
        this.classifications.add(c);
    }

    public boolean hasClassification(String c) {
        return this.classifications.contains(c);
    }

    /**
     * Returns whether the attacker hit its target
     * and that hit was neither missed nor invalid.
     */
    public boolean didSuccessfulHit() {
        // A blocked hit leaves hitValid true but sets hitMissed, so it does not count as
        // successful.
        return this.hitValid && !this.hitMissed && !this.hitInvalid;
    }

    public boolean wasHitValid() {
        return this.hitValid;
    }

    /**
     * Returns whether or not *this* hit killed the target.
     */
    public boolean wasTargetKilled() {
        return this.targetKilled;
    }

    public void setTargetKilled(boolean b) {
        this.targetKilled = b;
    }

    /**
     * End health is 0 until it is set, so before then this reports a change whenever the target
     * started above 0.
     */
    public boolean targetHealthChanged() {
        return this.startTargetHealth != this.targetEndHealth;
    }

    public void setTargetHealthChanged(boolean b) {
        // Do nothing; the change is derived from start and end health.
    }

    public float targetEndHealth() {
        return this.targetEndHealth;
    }

    public void setTargetEndHealth(float h) {
        this.targetEndHealth = h;
    }

    /**
     * Both damageDealt and damageTarget return the final damage.
     */
    public float damageDealt() {
        return this.finalDamage;
    }

    public float damageTarget() {
        return this.finalDamage;
    }

    public void finishHitData(float damage, float after) {
        this.finalDamage = damage;
        this.targetEndHealth = after;

        // For example, finishHitData(6, 0) or finishHitData(6, -2) takes a life, while
        // finishHitData(6, 4) does not.
        if (after <= 0) {
            this.takeLife();
        }
    }

    public void takeLife() {
        this.targetLifeTaken = true;
        // A LegacyMob that reports multiple lives is killed only on its final life, while any
        // other target is killed by any life loss; takeLife never clears targetKilled.
        if (this.target instanceof LegacyMob legacyTarget && legacyTarget.hasRecoveredMultipleLives()) {
            if (legacyTarget.onFinalLife()) {
                this.targetKilled = true;
            }
        } else {
            this.targetKilled = true;
        }
    }

    public void setHitValid(boolean v) {
        this.hitValid = v;
    }

    public void setHitInvalid() {
        this.hitValid = false;
        this.hitInvalid = true;
    }

    public void setHitMissed() {
        this.hitValid = false;
        this.hitMissed = true;
    }

    /**
     * Unlike setHitBlockOrDodged, a block keeps hitValid true, so wasHitValid stays true while
     * didSuccessfulHit is false.
     */
    public void setHitBlocked() {
        this.hitValid = true;
        this.hitMissed = true;
    }

    /**
     * This reads only the missed and invalid flags, so it is true for blocked, missed, dodged and
     * invalid hits alike.
     */
    public boolean hitBlockedOrDodged() {
        return this.hitMissed || this.hitInvalid;
    }

    public void setHitBlockOrDodged() {
        this.hitValid = false;
        this.hitMissed = true;
    }

    // True once the target lost a life, even if it has more lives left.
    public boolean didTargetLoseLife() {
        return this.targetLifeTaken;
    }

}
