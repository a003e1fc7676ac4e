/*
 * One item with two behaviours, chosen by a bane_mode flag in stack data. In Cane mode, use traces
 * up to 20 blocks on the server and gives the target Blood Toxin, and it stamps a one-second
 * wall-clock cooldown on both sides. In Bane mode, use does nothing, and each server-side melee
 * hit applies Plague instead. Both effects last 100 ticks at amplifier 1 and are skipped when not
 * registered.
 */
package xol.lostinfinity.item;

import java.util.List;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Cane and Bane share one item: the mode key flips "bane_mode" (read by the model property). In
 * Cane mode use poisons the entity looked at; in Bane mode melee hits carry the venom instead.
 */
public final class LegacyCaneOfVenomsItem extends Item implements LegacyModeSelectable, LegacyWallClockCooldown {
    /**
     * The one-second window comes in only through recoveredCooldownMillis, which the inherited
     * recoveredCooldownActive check uses.
     */
    private static final long COOLDOWN_MILLIS = 1_000L;

    public LegacyCaneOfVenomsItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        // Bane mode returns before the stamp, so it neither fires nor starts the cooldown.
        if (isBane(stack) || recoveredCooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide) {
            LivingEntity target = LegacyZapperSupport.traceEntity(level, player, 20, LivingEntity.class);
            if (target != null) {
                envenom(target, "blood_toxin");
            }
        }
        // The stamp is written even when the trace finds no target.
        LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // In Cane mode, melee hits add nothing. In both modes true is returned.
        if (isBane(stack) && !attacker.level().isClientSide) {
            envenom(target, "plague");
        }
        return true;
    }

    private static void envenom(LivingEntity target, String effectId) {
        Holder<MobEffect> effect = LegacyWorldContent.effectHolder(effectId);
        if (effect != null) {
            // 100 ticks at amplifier 1 means level II of the effect for five seconds.
            target.addEffect(new MobEffectInstance(effect, 100, 1));
        }
    }

    private static boolean isBane(ItemStack stack) {
        // A stack without data reads as Cane mode, so new stacks start as Cane.
        CompoundTag tag = LegacyItemStackData.get(stack);
        return tag != null && tag.getBoolean("bane_mode");
    }

    @Override
    public void cycleMode(ItemStack stack, Player player) {
        // The inverse is computed before the write, so the first press on a fresh stack stores
        // true.
        LegacyItemStackData.getOrCreate(stack).putBoolean("bane_mode", !isBane(stack));
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return COOLDOWN_MILLIS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The first line follows the current mode.
        tooltip.add(Component.literal(isBane(stack) ? "Bane: melee hits inflict Plague." : "Cane: use to inflict Blood Toxin on your target.")
                .withStyle(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.literal("Mode key: Cycle Item Mode").withStyle(ChatFormatting.GRAY));
    }
}
