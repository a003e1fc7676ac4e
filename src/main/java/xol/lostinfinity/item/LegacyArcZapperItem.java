/*
 * Implements a hitscan zapper. When the wall-clock cooldown has lapsed, use traces up to 60 blocks
 * on the server for a living target and raises its Shock with max-health damage through zap. In
 * arc mode it also copies the new level to nearby entities through spreadShock. The last-use stamp
 * is written on both sides whenever a zap fires, even on a miss, and the bar methods read that
 * stamp against the 100 ms window. zap, spreadShock and TRACE_DISTANCE are package-visible, and
 * LegacyDarkZapperItem reuses them.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Each zap raises the target's Shock level by one and deals 10% of max health per level; in arc
 * mode (zaptype_data 1) the new level also chains to nearby enemies.
 */
public final class LegacyArcZapperItem extends Item implements LegacyMaximumAttack, LegacyCustomHoldPose,
        LegacyWallClockCooldown, LegacyModeSelectable {
    /**
     * Wall-clock window between zaps. It is reported as the recovered cooldown and handed to every
     * cooldown and bar helper below.
     */
    private static final long COOLDOWN_MILLIS = 100L;
    /**
     * Reach in blocks of the entity trace, shared with the dark zapper's ray.
     */
    static final int TRACE_DISTANCE = 60;

    public LegacyArcZapperItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * A blocked use returns before the stamp is written, so repeated presses during the window
     * never push the cooldown further out.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Captured once so the cooldown check and the stored stamp use the same instant.
        long now = System.currentTimeMillis();
        if (cooldownActive(stack, now)) {
            if (!level.isClientSide) {
                // Error pitch ranges from 0.9 to 1.1.
                LegacyZapperSupport.playSound(level, player, "weapon_error", 1.0F, 0.9F + level.random.nextFloat() * 0.2F);
            }
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide) {
            // Firing pitch ranges from 0.8 to 1.2, and the sound plays even when the trace finds
            // nothing.
            LegacyZapperSupport.playSound(level, player, "laser_weapon_3", 1.0F, 0.8F + level.random.nextFloat() * 0.4F);
            // A null result means no living entity is in line, so only the sound and the cooldown
            // stamp happen.
            LivingEntity target = LegacyZapperSupport.traceEntity(level, player, TRACE_DISTANCE, LivingEntity.class);
            if (target != null) {
                int shock = zap(player, target);
                // The chain copies the new level to enemies within 5 blocks; it deals no damage.
                if (LegacyZapperSupport.requireLegacyCompound(stack).getInt("zaptype_data") == 1) {
                    spreadShock(player, target, shock, 80);
                }
            }
        }
        // This runs on the client as well, so the client's own cooldown check and bar also see the
        // use.
        LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        return InteractionResultHolder.pass(stack);
    }

    /**
     * Raises Shock by one level (to amplifier 1 on an unshocked target), deals 10% of max health
     * per level and returns the new level.
     */
    static int zap(LivingEntity attacker, LivingEntity target) {
        Holder<MobEffect> shocked = LegacyWorldContent.effectHolder("shocked");
        // If the shocked effect is not registered, every target counts as unshocked and the level
        // is always 1.
        MobEffectInstance current = shocked == null ? null : target.getEffect(shocked);
        // Example: a target already at amplifier 2 gives level 3, so dealMaxHealthResult receives
        // 10 and 3.
        int level = current == null ? 1 : current.getAmplifier() + 1;
        // Damage is dealt before the new Shock is applied, so it uses the level just computed from
        // the old effect.
        LegacyEffectEvents.dealMaxHealthResult(attacker, target, 10, level, Set.of());
        // Each zap applies a fresh 80-tick instance, so repeated zaps keep the Shock alive as well
        // as raising it.
        applyShock(target, level, 80);
        LegacyZapperSupport.spawnZapBurst(target.level(), target);
        return level;
    }

    /** Gives Shock at this level to every living entity within 5 blocks of the target but the attacker. */
    static void spreadShock(LivingEntity attacker, LivingEntity target, int amplifier, int duration) {
        // The search box is the target's bounding box grown by 5 blocks. The target is excluded
        // too, so its own new effect is not reapplied, and the attacker is matched by UUID. Each
        // entity found gets the given amplifier unchanged, not raised.
        for (LivingEntity nearby : target.level().getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(5.0D),
                nearby -> nearby != target && !nearby.getUUID().equals(attacker.getUUID()))) {
            applyShock(nearby, amplifier, duration);
            LegacyZapperSupport.spawnZapBurst(target.level(), nearby);
        }
    }

    /**
     * This does nothing when the shocked effect is unregistered, so zaps still deal their damage
     * without it.
     */
    private static void applyShock(LivingEntity target, int amplifier, int duration) {
        Holder<MobEffect> shocked = LegacyWorldContent.effectHolder("shocked");
        if (shocked != null) {
            target.addEffect(new MobEffectInstance(shocked, duration, amplifier));
        }
    }

    @Override
    public void cycleMode(ItemStack stack, Player player) {
        var tag = LegacyZapperSupport.requireLegacyCompound(stack);
        // Only 0 maps to 1; any other stored value, for example 2, becomes 0.
        tag.putInt("zaptype_data", tag.getInt("zaptype_data") == 0 ? 1 : 0);
    }

    public boolean cooldownActive(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownActive(stack, now, COOLDOWN_MILLIS);
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return COOLDOWN_MILLIS;
    }

    /**
     * The bar shows only while the 100 ms window is running.
     */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return cooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return LegacyZapperSupport.cooldownBarWidth(stack, System.currentTimeMillis(), COOLDOWN_MILLIS);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return LegacyZapperSupport.cooldownBarColor(stack, System.currentTimeMillis(), COOLDOWN_MILLIS);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip is the same in both modes.
        tooltip.add(LegacyZapperSupport.line("Shocks a target that you are looking at.", ChatFormatting.LIGHT_PURPLE));
        tooltip.add(LegacyZapperSupport.line("Increases level of shock if target is already shocked.", ChatFormatting.GOLD));
        tooltip.add(LegacyZapperSupport.line("Deals 10% Max Health Damage per stack of shock.", ChatFormatting.GOLD));
        tooltip.add(LegacyZapperSupport.line("Arc mode chains the target's Shock level to nearby enemies.", ChatFormatting.AQUA));
        tooltip.add(LegacyZapperSupport.line("Mode key: Cycle Item Mode", ChatFormatting.GRAY));
    }
}
