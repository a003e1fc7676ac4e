package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The reflection itself is done by LegacyHeldDefenseHooks.applyHitReactions, which reads the off
 * hand item id; the shield keeps the default stack size.
 */
public final class LegacyMirrorShieldItem extends Item {
    public LegacyMirrorShieldItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip is the only behaviour defined here. Changing the text does not change the
        // reflection done by LegacyHeldDefenseHooks.
        tooltip.add(Component.literal("When held in the offhand slot, reflect 100% of max health damage taken.").withStyle(ChatFormatting.AQUA));
    }
}
