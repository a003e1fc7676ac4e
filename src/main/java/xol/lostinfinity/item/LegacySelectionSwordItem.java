package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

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

import xol.lostinfinity.content.LegacyEffectEvents;

/**
 * Diamond-tier Sword of Selection: use toggles group cycling, and a hit on an entity whose name
 * starts in the selected group deals 150% max health without wear. A stack without its own data
 * does nothing. The group logic lives in LegacySelectionWeaponItem.
 */
public final class LegacySelectionSwordItem extends SwordItem implements LegacyMaximumAttack, LegacyHeldTick {
    public LegacySelectionSwordItem(Properties properties) {
        // Adds a damage bonus of 3 over the diamond tier and an attack speed modifier of -2.4.
        super(Tiers.DIAMOND, properties.stacksTo(1).attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3.0F, -2.4F)));
    }

    /** Returns false, as the original did, so the hit never wears the sword. */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Server only. A stack that was never toggled has no data and deals only plain sword
        // damage.
        if (!attacker.level().isClientSide && LegacySelectionWeaponItem.hasLegacyCompound(stack)
                && LegacySelectionWeaponItem.matches(target, LegacySelectionWeaponItem.selection(stack))) {
            LegacyEffectEvents.dealMaxHealthResult(attacker, target, 2, 3.0F, Set.of());
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            // Toggled on the server only; the client just passes.
            LegacySelectionWeaponItem.toggleCycling(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void heldTick(Player player, InteractionHand hand, ItemStack stack) {
        if (!player.level().isClientSide) {
            LegacySelectionWeaponItem.cycleWhileHeld(player, stack, 1.5F);
        }
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Compares items rather than stacks, so the data rewritten every five ticks while cycling
        // does not replay the equip animation.
        return oldStack.getItem() != newStack.getItem();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        LegacySelectionWeaponItem.appendSwordHoverText(tooltip);
    }
}
