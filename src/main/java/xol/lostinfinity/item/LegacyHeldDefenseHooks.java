/*
 * Entry points that the damage, heal and potion code call so held defense items can adjust a
 * player's outcome. Each hook scans InteractionHand.values() with the main hand first and passes a
 * running value from one hand's defense to the next, so the off hand sees what the main hand
 * produced. Hit reactions also run hotbar blade reactions and reflect true damage based on the
 * off-hand item.
 */
package xol.lostinfinity.item;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.RecoveredDamageResult;

public final class LegacyHeldDefenseHooks {
    private LegacyHeldDefenseHooks() {
    }

    /**
     * The multiplier, not the damage, is threaded through both hands and returned; damage is
     * passed unchanged to each hand for reference.
     */
    public static float applyReductions(Player player, float damage, float multiplier) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof LegacyHeldDefense defense) {
                multiplier = defense.reduceMaxDamage(player, hand == InteractionHand.MAIN_HAND, damage, multiplier, stack);
            }
        }
        return multiplier;
    }

    public static float applyNullableReactions(Player player, float originalDamage, float damageBeforeNullable,
            boolean trueDamageRoute, @Nullable RecoveredDamageResult incoming) {
        float damage = damageBeforeNullable;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof LegacyHeldDefense defense) {
                boolean mainHand = hand == InteractionHand.MAIN_HAND;
                // Within one hand, the true-damage reaction runs before the plain one, and only
                // when the hit took the true-damage route with a result available.
                if (trueDamageRoute && incoming != null) {
                    damage = defense.trueNullableReaction(player, mainHand, originalDamage, damage, stack, incoming);
                }
                damage = defense.nullableReaction(player, mainHand, originalDamage, damage, stack);
            }
        }
        return damage;
    }

    public static void applyHitReactions(Player player, @Nullable Entity attacker, float finalDamage,
            RecoveredDamageResult incoming) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof LegacyHeldDefense defense) {
                defense.hitReaction(player, hand == InteractionHand.MAIN_HAND, attacker, finalDamage, stack);
            }
        }
        // Hotbar reactions run even with no attacker; the reflection below needs a living
        // attacker.
        LegacyLostBladesItem.applyHotbarHitReactions(player, attacker, incoming);
        if (attacker instanceof LivingEntity living) {
            // The reflect amount depends on the off-hand id. For 8 final damage: mirror_shield
            // reflects 8, arc_of_the_forbidden 5.6, and dual_defender 2 at full health and 10
            // otherwise; any other item reflects nothing.
            float reflect = switch (LegacyHeldDefenseItem.itemId(player.getOffhandItem())) {
                case "mirror_shield" -> finalDamage;
                case "arc_of_the_forbidden" -> finalDamage * 0.70F;
                case "dual_defender" -> player.getHealth() == player.getMaxHealth() ? finalDamage * 0.25F : finalDamage * 1.25F;
                default -> 0.0F;
            };
            if (reflect > 0.0F) {
                LegacyEffectEvents.dealTrueDamage(player, living, reflect);
            }
        }
    }

    public static float applyHealReaction(Player player, float healAmount) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            // Only astral_bastion reacts, and the first hand holding one returns at once, so a
            // second one in the off hand is not applied.
            if (stack.getItem() instanceof LegacyHeldDefense defense && "astral_bastion".equals(defense.recoveredDefenseId())) {
                return defense.itemHealReaction(player, healAmount, stack);
            }
        }
        return healAmount;
    }

    public static void applyPotionAddedReactions(Player player, MobEffectInstance incoming, @Nullable MobEffectInstance old) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof LegacyHeldDefense defense) {
                defense.potionAddReaction(player, hand == InteractionHand.MAIN_HAND, stack, incoming, old);
            }
        }
    }

    public static boolean protectsFromSonicAttack(Player player) {
        // Only the main hand counts for sonic protection.
        String id = LegacyHeldDefenseItem.itemId(player.getMainHandItem());
        return "sonic_shield".equals(id) || "gigacron".equals(id) || "hypercron".equals(id)
                || "sword_of_reverberance".equals(id);
    }

    public static void applySonicChargeReaction(Player player) {
        ItemStack stack = player.getMainHandItem();
        if ("sword_of_reverberance".equals(LegacyHeldDefenseItem.itemId(stack))) {
            LegacyHeldDefenseItem.doubleReverberanceCharge(stack);
        }
    }
}
