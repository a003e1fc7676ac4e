/*
 * Tracks item cooldowns in real milliseconds, keeping a "lastUse" timestamp in the stack's legacy
 * NBT so progress does not depend on server ticks. Implementers give the cooldown length, and
 * callers pass in the current time. Static helpers do the overflow-clamped comparisons and
 * progress math, which both the default methods and other item classes call.
 */
package xol.lostinfinity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.compat.LegacyItemStackData;

/** Preserves recovered real-time millisecond cooldowns independently of server tick progress. */
public interface LegacyWallClockCooldown {
    String LAST_USE_TAG = "lastUse";

    long recoveredCooldownMillis(ItemStack stack);

    /** Overflow-safe signed arithmetic guard for extreme wall-clock and cooldown values. */
    static boolean recoveredCooldownActiveAt(long now, long lastUse, long cooldown) {
        // A cooldown of zero or less is never active, and a lastUse later than now (the clock
        // moved backwards) also counts as inactive.
        if (cooldown <= 0L || lastUse > now) {
            return false;
        }
        // The threshold is now - cooldown, clamped to Long.MIN_VALUE on underflow; with now=10000
        // and cooldown=3000 the threshold is 7000, so lastUse 7500 is active and 6999 is not.
        long threshold = now < Long.MIN_VALUE + cooldown
                ? Long.MIN_VALUE
                : now - cooldown;
        return lastUse >= threshold;
    }

    /** Clamps elapsed time for backwards wall-clock jumps and overflow. */
    static long recoveredElapsedAt(long now, long lastUse) {
        if (lastUse > now) {
            return 0L;
        }
        // now - lastUse can only overflow when lastUse is negative, so that case saturates at
        // Long.MAX_VALUE.
        if (lastUse < 0L && now > Long.MAX_VALUE + lastUse) {
            return Long.MAX_VALUE;
        }
        return now - lastUse;
    }

    static float recoveredCooldownProgressAt(long now, long lastUse, long cooldown) {
        if (cooldown <= 0L) {
            return 1.0F;
        }
        // For example, 1500 ms elapsed of 3000 gives 0.5, and anything past the cooldown is capped
        // at 1.0.
        double progress = (double) recoveredElapsedAt(now, lastUse) / (double) cooldown;
        return (float) Math.min(1.0, progress);
    }

    default boolean recoveredCooldownActive(ItemStack stack, long now) {
        long cooldown = recoveredCooldownMillis(stack);
        if (cooldown <= 0L) {
            return false;
        }
        CompoundTag tag = LegacyItemStackData.get(stack);
        // With no compound the cooldown is inactive; a missing key reads as 0 through getLong.
        return tag != null
                && recoveredCooldownActiveAt(now, tag.getLong(LAST_USE_TAG), cooldown);
    }

    /** Advances a recovered item's next-use timestamp without modifying absent cooldown state. */
    default boolean reduceRecoveredCooldown(ItemStack stack, long now, double fraction) {
        long cooldown = recoveredCooldownMillis(stack);
        // A NaN fraction fails the positive check; requiring an active cooldown means absent state
        // is never written.
        if (cooldown <= 0L || !(fraction > 0.0) || !Double.isFinite(fraction)
                || !recoveredCooldownActive(stack, now)) {
            return false;
        }
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        double productValue = (double) cooldown * fraction;
        // The reduction is floor(cooldown * fraction), saturating at Long.MAX_VALUE; 3000 * 0.25
        // gives 750.
        long reduction = Double.isFinite(productValue) && productValue < 9223372036854775808.0D
                ? (long) Math.floor(productValue)
                : Long.MAX_VALUE;
        long lastUse = tag.getLong(LAST_USE_TAG);
        // Moving lastUse back by the reduction shortens the remaining wait, clamped at
        // Long.MIN_VALUE.
        tag.putLong(LAST_USE_TAG,
                lastUse <= Long.MIN_VALUE + reduction
                        ? Long.MIN_VALUE
                        : lastUse - reduction);
        return true;
    }
}
