/*
 * Carries only the cooldown and tooltip side of the Debt Collector. Its wall-clock window is 15
 * seconds. The durability bar shows while the inherited recoveredCooldownActive check reports the
 * window running, and the width and colour helpers measure against the same value.
 */
package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The save itself runs in LegacyHotbarDeath: a lethal hit binds the nearest entity to a debt
 * effect, heals fully and starts this 15-second wall-clock cooldown.
 */
public final class LegacyDebtCollectorItem extends Item implements LegacyWallClockCooldown {
    /**
     * Reported through recoveredCooldownMillis, so the inherited check and the bar helpers agree
     * on 15 000 ms.
     */
    private static final long COOLDOWN_MILLIS = 15_000L;

    public LegacyDebtCollectorItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return COOLDOWN_MILLIS;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Uses the interface's check because this class defines no cooldownActive of its own.
        return recoveredCooldownActive(stack, System.currentTimeMillis());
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
        tooltip.add(Component.literal("When in your hotbar, a lethal hit is prevented and you are healed to full.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("The nearest entity is marked and executed when the debt comes due.").withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Component.literal("15 second cooldown.").withStyle(ChatFormatting.GRAY));
    }
}
