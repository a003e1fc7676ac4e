/*
 * A thrown item gated by a wall-clock cooldown stored on the stack. use passes the current time to
 * useAtTimeForTest, so a test can supply a fixed time. On the server it spawns a flask along the
 * look direction and applies the effect. On both sides it stamps the use time, so client and
 * server hold the same cooldown state. The cooldown test and the bar's width and colour all go to
 * LegacyZapperSupport with the 4000 ms length.
 */
package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyAcidicConcoctionEntity;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Throws one flask at speed 1 every four seconds (inclusive wall-clock cooldown) and gives the
 * thrower Acidic for 1000 ticks.
 */
public final class LegacyAcidicConcoctionItem extends Item implements LegacyWallClockCooldown {
    /**
     * Measured in real milliseconds rather than ticks, so it keeps running when the server lags.
     */
    private static final long COOLDOWN_MILLIS = 4_000L;

    public LegacyAcidicConcoctionItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return useAtTimeForTest(level, player, hand, System.currentTimeMillis());
    }

    public InteractionResultHolder<ItemStack> useAtTimeForTest(Level level, Player player, InteractionHand hand, long now) {
        ItemStack stack = player.getItemInHand(hand);
        // A blocked use returns without stamping, so repeated attempts do not push the cooldown
        // further out.
        if (cooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide) {
            // create may give null; the effect and the cooldown stamp still apply then.
            LegacyAcidicConcoctionEntity flask = LegacyWorldContent.acidicConcoctionType().create(level);
            if (flask != null) {
                flask.setOwner(player);
                flask.setPos(player.getX(), player.getEyeY() - 0.1D, player.getZ());
                // The look vector has length 1, so the flask starts at one block per tick.
                flask.setDeltaMovement(player.getLookAngle());
                level.addFreshEntity(flask);
            }
            Holder<MobEffect> acidic = LegacyWorldContent.effectHolder("acidic");
            // Skipped when no effect is registered under that id.
            if (acidic != null) {
                // 1000 ticks is 50 seconds at 20 ticks per second; amplifier 0 is level I.
                player.addEffect(new MobEffectInstance(acidic, 1_000, 0));
            }
        }
        // The same now checked above is stored, so the cooldown counts from the moment of this
        // call.
        LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        return InteractionResultHolder.pass(stack);
    }

    public boolean cooldownActive(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownActive(stack, now, COOLDOWN_MILLIS);
    }

    public float cooldownProgress(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownProgress(stack, now, COOLDOWN_MILLIS);
    }

    /**
     * Takes an explicit time so tests can check the bar; the overrides below pass the current
     * clock.
     */
    public int barWidthAt(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownBarWidth(stack, now, COOLDOWN_MILLIS);
    }

    public int barColorAt(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownBarColor(stack, now, COOLDOWN_MILLIS);
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return COOLDOWN_MILLIS;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar shows only while the cooldown runs.
        return cooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return barWidthAt(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return barColorAt(stack, System.currentTimeMillis());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Throws flasks that release acidic gel.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Acidic Gel deals damage and releases poisonous bubbles.").withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.literal("Flask explosion gives nearby enemies Ultraheavy III.").withStyle(ChatFormatting.YELLOW));
    }
}
