/*
 * Contract for held items that take part in damage, heal, mode and potion handling. An implementer
 * supplies only recoveredDefenseId, and every default method forwards its arguments unchanged, id
 * first, to the matching static method on LegacyHeldDefenseItem. LegacyHeldDefenseHooks walks both
 * hands and calls these methods on whatever defense item is held.
 */
package xol.lostinfinity.item;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.content.RecoveredDamageResult;

public interface LegacyHeldDefense {
    /**
     * Selects the behaviour inside LegacyHeldDefenseItem; LegacyHeldDefenseHooks also compares it
     * directly with astral_bastion for healing.
     */
    String recoveredDefenseId();

    default float reduceMaxDamage(Player player, boolean mainHand, float damage, float multiplier, ItemStack stack) {
        return LegacyHeldDefenseItem.reduceMaxDamage(recoveredDefenseId(), player, mainHand, damage, multiplier, stack);
    }

    /**
     * damageBeforeThis is the damage left after earlier reactions in the chain, while
     * originalDamage stays the value from before any of them.
     */
    default float trueNullableReaction(Player player, boolean mainHand, float originalDamage, float damageBeforeThis,
            ItemStack stack, RecoveredDamageResult incoming) {
        return LegacyHeldDefenseItem.trueNullableReaction(recoveredDefenseId(), player, mainHand, originalDamage,
                damageBeforeThis, stack, incoming);
    }

    default float nullableReaction(Player player, boolean mainHand, float originalDamage, float damageBeforeThis,
            ItemStack stack) {
        return LegacyHeldDefenseItem.nullableReaction(recoveredDefenseId(), player, mainHand, originalDamage,
                damageBeforeThis, stack);
    }

    default void hitReaction(Player player, boolean mainHand, @Nullable Entity attacker, float finalDamage, ItemStack stack) {
        LegacyHeldDefenseItem.hitReaction(recoveredDefenseId(), player, mainHand, attacker, finalDamage, stack);
    }

    default float itemHealReaction(Player player, float healAmount, ItemStack stack) {
        return LegacyHeldDefenseItem.itemHealReaction(recoveredDefenseId(), player, healAmount, stack);
    }

    default boolean cycleMode(ItemStack stack, Player player) {
        return LegacyHeldDefenseItem.cycleMode(recoveredDefenseId(), stack, player);
    }

    default void potionAddReaction(Player player, boolean mainHand, ItemStack stack, MobEffectInstance newEffect,
            @Nullable MobEffectInstance oldEffect) {
        LegacyHeldDefenseItem.potionAddReaction(recoveredDefenseId(), player, mainHand, stack, newEffect, oldEffect);
    }
}
