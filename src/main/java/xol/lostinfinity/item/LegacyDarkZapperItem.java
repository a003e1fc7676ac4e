/*
 * A diamond-tier sword that doubles as a zapper, with zaptype_data choosing the form. In ray form,
 * use reuses LegacyArcZapperItem.zap and then adds true damage scaled by the Shock level it
 * returns. In melee form, use passes at once, and each server-side hit on a shocked target copies
 * its current amplifier to entities within 5 blocks. Only the ray writes the 100 ms wall-clock
 * stamp. zapTypeProperty exposes the mode to the item model.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Mode 0 (zaptype_data) is the ray: max-health damage, then the Shock raise, then 3.3% of max
 * health as true damage per Shock level. Mode 1 is the melee form, whose use does nothing and whose
 * hits spread the target's Shock; neither form wears the sword.
 */
public final class LegacyDarkZapperItem extends SwordItem implements LegacyMaximumAttack, LegacyCustomHoldPose,
        LegacyModeSelectable, LegacyWallClockCooldown {
    /**
     * Ray window in milliseconds, used by cooldownActive and reported as the recovered cooldown.
     */
    private static final long COOLDOWN_MILLIS = 100L;

    public LegacyDarkZapperItem(Properties properties) {
        // Diamond tier, with 3 extra attack damage and a -2.4 speed modifier handed to
        // createAttributes; the stack size is 1.
        super(Tiers.DIAMOND, properties.stacksTo(1).attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3.0F, -2.4F)));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Melee form returns before the cooldown check, so use neither plays the error sound nor
        // stamps the time.
        if (LegacyZapperSupport.requireLegacyCompound(stack).getInt("zaptype_data") != 0) {
            return InteractionResultHolder.pass(stack);
        }
        long now = System.currentTimeMillis();
        if (cooldownActive(stack, now)) {
            if (!level.isClientSide) {
                LegacyZapperSupport.playSound(level, player, "weapon_error", 1.0F, 0.9F + level.random.nextFloat() * 0.2F);
            }
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide) {
            // Pitch ranges from 0.6 to 0.8.
            LegacyZapperSupport.playSound(level, player, "laser_weapon_3", 1.0F, 0.6F + level.random.nextFloat() * 0.2F);
            LivingEntity target = LegacyZapperSupport.traceEntity(level, player, LegacyArcZapperItem.TRACE_DISTANCE, LivingEntity.class);
            if (target != null) {
                int shock = LegacyArcZapperItem.zap(player, target);
                // Example: max health 100 and a target at amplifier 2 before the zap gives level
                // 3, so 100 × 0.033 × 3 = 9.9 true damage on top of zap's own damage.
                LegacyEffectEvents.dealTrueDamageResult(player, target, target.getMaxHealth() * 0.033F * shock, Set.of());
            }
        }
        LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        Holder<MobEffect> shocked = LegacyWorldContent.effectHolder("shocked");
        // Reads the Shock already present. A hit never raises it, and an unshocked target spreads
        // nothing.
        MobEffectInstance current = shocked == null ? null : target.getEffect(shocked);
        if (!attacker.level().isClientSide && current != null
                && LegacyZapperSupport.requireLegacyCompound(stack).getInt("zaptype_data") == 1) {
            // The spread lasts 100 ticks here, against 80 for the arc zapper's chain, and the
            // amplifier is passed unchanged.
            LegacyArcZapperItem.spreadShock(attacker, target, current.getAmplifier(), 100);
        }
        return true;
    }

    /** Hits never cost durability. */
    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /** The raw mode is returned unclamped; without a holder the model shows the ray form. */
    public static float zapTypeProperty(ItemStack stack, @Nullable LivingEntity holder) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        // Missing stack data also yields the ray form's 0.
        return holder == null || tag == null ? 0.0F : tag.getInt("zaptype_data");
    }

    @Override
    public void cycleMode(ItemStack stack, Player player) {
        CompoundTag tag = LegacyZapperSupport.requireLegacyCompound(stack);
        // Only 0 maps to 1; any other stored value becomes 0.
        tag.putInt("zaptype_data", tag.getInt("zaptype_data") == 0 ? 1 : 0);
    }

    public boolean cooldownActive(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownActive(stack, now, COOLDOWN_MILLIS);
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return COOLDOWN_MILLIS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(LegacyZapperSupport.line("Shocks a target that you are looking at.", ChatFormatting.LIGHT_PURPLE));
        tooltip.add(LegacyZapperSupport.line("Increases level of shock if target is already shocked.", ChatFormatting.GOLD));
        tooltip.add(LegacyZapperSupport.line("Deals 10% Max Health Damage per stack of shock.", ChatFormatting.GOLD));
        // Four lines say "stack of shock"; the code scales each by the new Shock level.
        tooltip.add(LegacyZapperSupport.line("Deals 3% Health True Damage per stack of shock.", ChatFormatting.GOLD));
        tooltip.add(LegacyZapperSupport.line("Alternate melee form spreads stacks of shock to nearby enemies on hit.", ChatFormatting.AQUA));
        tooltip.add(LegacyZapperSupport.line("Mode key: Cycle Item Mode", ChatFormatting.GRAY));
    }
}
