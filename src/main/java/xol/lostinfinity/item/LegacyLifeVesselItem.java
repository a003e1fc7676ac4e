/*
 * Static entry points take a player and act on the first vessel in hotbar slots 0 to 8; a vessel
 * anywhere else is ignored. The vessel stores a charge percentage, the bound player's UUID and
 * that player's display name. Unbound vessels gain charge from maximum-health hits, while bound
 * ones send the holder's damage, or the holder's death, on to the bound player when that player is
 * alive and in the holder's level. Use and left-click binding each spend a full charge, and a
 * death redirect consumes the binding.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyEffectEvents;

/**
 * An unbound vessel in the hotbar charges by half of each maximum-health hit's share of max life,
 * up to 100. At full charge, use heals to full, sneak-use deals 70% max health to everything
 * within 10 blocks, and a left click binds a player. A bound vessel passes its holder's damage and
 * death on to the bound player. Keeps the original's stack size of 64.
 */
public final class LegacyLifeVesselItem extends Item {
    /**
     * Charge is a percentage from 0 to 100.
     */
    private static final String CHARGE_TAG = "charge";
    private static final String TARGET_TAG = "target";
    private static final float FULL_CHARGE = 100.0F;

    public LegacyLifeVesselItem(Properties properties) {
        super(properties);
    }

    public static float charge(ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        // A stack with no data reads as zero charge.
        return tag == null ? 0.0F : tag.getFloat(CHARGE_TAG);
    }

    public static boolean hasBoundTarget(ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        return tag != null && tag.hasUUID(TARGET_TAG);
    }

    /** Returns true when a bound vessel took the hit for its holder. */
    public static boolean handleIncomingMaxHealthDamage(Player player, Entity attacker, float amount) {
        ItemStack vessel = hotbarVessel(player);
        // The negated comparison also rejects NaN amounts.
        if (vessel.isEmpty() || !(amount > 0.0F) || player.getMaxHealth() <= 0.0F) {
            return false;
        }
        // A bound vessel gains no charge; it only redirects.
        if (hasBoundTarget(vessel)) {
            return redirect(player, vessel, amount);
        }
        // Worked example: with 20 max health an 8-point hit gives 8 / 20 * 100 * 0.5 = 20 charge;
        // the sum is capped at 100.
        float gained = amount / player.getMaxHealth() * 100.0F * 0.5F;
        LegacyItemStackData.getOrCreate(vessel).putFloat(CHARGE_TAG, Math.min(FULL_CHARGE, charge(vessel) + gained));
        // Charging never stops the hit, so this path reports false.
        return false;
    }

    public static boolean redirectNormalDamage(Player player, DamageSource source, float amount) {
        ItemStack vessel = hotbarVessel(player);
        // Redirects only with a bound vessel and a positive amount; an offline or dead target
        // makes redirect return false.
        return !vessel.isEmpty() && hasBoundTarget(vessel) && amount > 0.0F && redirect(player, vessel, amount);
    }

    /** A bound vessel lets its bound player die in the holder's place. */
    public static boolean preventPlayerDeath(Player player) {
        ItemStack vessel = hotbarVessel(player);
        Player bound = vessel.isEmpty() ? null : boundPlayer(player, vessel);
        if (bound == null) {
            return false;
        }
        // The binding is cleared before the lethal damage, so it is spent on this one death.
        LegacyItemStackData.getOrCreate(vessel).remove(TARGET_TAG);
        // True damage of 100 times the bound player's max health.
        LegacyEffectEvents.dealTrueDamageResult(player, bound, bound.getMaxHealth() * 100.0F, Set.of());
        // The holder is then set to full health, which is what prevents the death.
        player.setHealth(player.getMaxHealth());
        return true;
    }

    public static boolean interceptCommandKill(Player target) {
        // A command kill goes through the same redirect as a normal death.
        return preventPlayerDeath(target);
    }

    private static boolean redirect(Player player, ItemStack vessel, float amount) {
        Player bound = boundPlayer(player, vessel);
        if (bound == null) {
            return false;
        }
        // The bound player takes the full amount as true damage; a true result tells the caller
        // the holder was spared.
        LegacyEffectEvents.dealTrueDamageResult(player, bound, amount, Set.of());
        return true;
    }

    private static Player boundPlayer(Player player, ItemStack vessel) {
        CompoundTag tag = LegacyItemStackData.get(vessel);
        if (tag == null || !tag.hasUUID(TARGET_TAG)) {
            return null;
        }
        // Looked up only in the holder's level, so a target in another dimension or offline is
        // treated as unbound.
        Player bound = player.level().getPlayerByUUID(tag.getUUID(TARGET_TAG));
        // Rejects the holder and dead players.
        return bound != null && bound != player && bound.isAlive() ? bound : null;
    }

    private static ItemStack hotbarVessel(Player player) {
        // Hotbar slots only; the off hand and the rest of the inventory are not searched.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.getItem() instanceof LegacyLifeVesselItem) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Both actions need a full 100 charge and run only on the server.
        if (level.isClientSide || charge(stack) < FULL_CHARGE) {
            return InteractionResultHolder.pass(stack);
        }
        if (player.isShiftKeyDown()) {
            // The area is a 10-block inflated box; the filter drops only the user, so other
            // players are hit too.
            for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(10.0D),
                    nearby -> !nearby.getUUID().equals(player.getUUID()))) {
                LegacyEffectEvents.dealTrueDamageResult(player, nearby, nearby.getMaxHealth() * 0.7F, Set.of());
            }
        } else {
            player.setHealth(player.getMaxHealth());
        }
        // Either action spends the whole charge.
        LegacyItemStackData.getOrCreate(stack).putFloat(CHARGE_TAG, 0.0F);
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        // A full charge can bind another player and replaces any earlier binding; a true return
        // cancels the normal attack.
        if (entity instanceof Player target && target != player && charge(stack) >= FULL_CHARGE) {
            CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
            tag.putUUID(TARGET_TAG, target.getUUID());
            // Kept so the tooltip can show a name without looking the player up.
            tag.putString("targetName", target.getDisplayName().getString());
            tag.putFloat(CHARGE_TAG, 0.0F);
            return true;
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        // Shows None until a UUID is stored.
        String bound = tag != null && tag.hasUUID(TARGET_TAG) ? tag.getString("targetName") : "None";
        tooltip.add(Component.literal("Charges from maximum health damage taken while in your hotbar.").withStyle(ChatFormatting.GOLD));
        // The charge is truncated for display, so 99.9 shows as 99%.
        tooltip.add(Component.literal("Current Charge: " + (int) charge(stack) + "%").withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal("Right Click at full charge: heal to full.").withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.literal("Sneak Right Click at full charge: deal 70% max health to nearby entities.").withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Component.literal("Left Click a player at full charge: bind them to the vessel.").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Bound Target: " + bound).withStyle(ChatFormatting.GRAY));
    }
}
