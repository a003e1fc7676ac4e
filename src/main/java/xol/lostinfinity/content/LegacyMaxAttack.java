package xol.lostinfinity.content;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Entry points for the two custom attack kinds: a share of the target's maximum health, and true
 * damage that ignores armour. Both go through LegacyEffectEvents, so immunities, misses and lives
 * apply as for any other hit.
 */
public final class LegacyMaxAttack {
    /**
     * Only static entry points, so it is never instantiated.
     */
    private LegacyMaxAttack() {
    }

    /** Deals max health / divisor, e.g. divisor 4 on a 20-health target deals 5. */
    public static RecoveredDamageResult dealMaxHealth(@Nullable Entity attacker, LivingEntity target, int divisor) {
        // A multiplier of 1 leaves the share as it is.
        return dealMaxHealth(attacker, target, divisor, 1.0F);
    }

    public static RecoveredDamageResult dealMaxHealth(@Nullable Entity attacker, LivingEntity target, int divisor, float multiplier) {
        // Set.of() passes an empty, unmodifiable set. dealTrueDamage passes the same.
        return LegacyEffectEvents.dealMaxHealthResult(attacker, target, divisor, multiplier, Set.of());
    }

    public static RecoveredDamageResult dealTrueDamage(@Nullable Entity attacker, LivingEntity target, float amount) {
        // The amount is passed on as given.
        return LegacyEffectEvents.dealTrueDamageResult(attacker, target, amount, Set.of());
    }
}
