/*
 * Splits into a melee path and a use path. The melee path deals damage through LegacyEffectEvents
 * and heals by the damage it reports, while the empty postHurtEnemy keeps the sword from wearing
 * down. The use path runs only on the server and needs a compatible off-hand item and an idle
 * cooldown; it then teleports to the nearest weak target, kills it with true damage and stamps the
 * last-use time, which starts the next cooldown.
 */
package xol.lostinfinity.item;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.RecoveredDamageResult;

/**
 * Melee hits deal 75% of max health and heal the wielder by the damage dealt, without wear. With a
 * second knuckle (or a Hypercron) in the off hand, use dashes to and executes the nearest target
 * under a third of its health within 10 blocks, healing to full.
 */
public final class LegacyHyperKnuckleItem extends SwordItem implements LegacyMaximumAttack {
    /**
     * Measured from the last-use time, which is stamped only by a successful execute.
     */
    private static final long EXECUTE_COOLDOWN_MILLIS = 5_000L;

    public LegacyHyperKnuckleItem(Properties properties) {
        // With the diamond tier's bonus of 3 plus the 3.0 given here, the sword attributes come to
        // 7 attack damage; the -2.4 speed gives 1.6 attacks per second.
        super(Tiers.DIAMOND, properties.stacksTo(1).attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3.0F, -2.4F)));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.level().isClientSide) {
            RecoveredDamageResult result = LegacyEffectEvents.dealMaxHealthResult(attacker, target, 4, 3.0F, Set.of());
            // The heal only happens when the returned result shows damage was actually dealt, so a
            // blocked hit heals nothing.
            if (result.damageDealt() > 0.0F) {
                attacker.heal(result.damageDealt());
            }
        }
        return true;
    }

    /**
     * Empty on purpose: SwordItem's version damages the stack after each hit, so overriding it
     * removes wear.
     */
    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        // Any failed check leaves the stack untouched, so the cooldown does not start.
        if (level.isClientSide || !isHyperKnuckleCompatible(player.getOffhandItem()) || cooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        // The search area is a box, so its corners reach farther than 10 blocks. Example: with 30
        // max health, a target at 9.9 qualifies and one at exactly 10 does not. Squared distance
        // picks the nearest.
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(10.0D),
                        living -> living != player && living.isAlive() && living.getHealth() < living.getMaxHealth() / 3.0F).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        if (target != null) {
            player.teleportTo(target.getX(), target.getY(), target.getZ());
            // True damage equal to the target's full max health.
            LegacyEffectEvents.dealTrueDamageResult(player, target, target.getMaxHealth(), Set.of());
            player.setHealth(player.getMaxHealth());
            LegacyZapperSupport.playSound(level, player, "execute_effect_2", 1.0F, 1.0F);
            // Only a successful execute starts the cooldown; a use that finds no target costs
            // nothing.
            LegacyItemStackData.getOrCreate(stack).putLong(LegacyWallClockCooldown.LAST_USE_TAG, now);
        }
        return InteractionResultHolder.pass(stack);
    }

    public boolean cooldownActive(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownActive(stack, now, EXECUTE_COOLDOWN_MILLIS);
    }

    public static boolean isHyperKnuckleCompatible(ItemStack stack) {
        // Either item id counts as a second knuckle.
        String id = LegacyHeldDefenseItem.itemId(stack);
        return "hyper_knuckle".equals(id) || "hypercron".equals(id);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Deals 75% Max Health Damage").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Lifesteals for 100% of Damage Dealt").withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal("If also wielding a Hyper Knuckle in the offhand:").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Right Click to execute a nearby target below 33% health, dashing to them.").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Executing a target heals you to full.").withStyle(ChatFormatting.AQUA));
    }
}
