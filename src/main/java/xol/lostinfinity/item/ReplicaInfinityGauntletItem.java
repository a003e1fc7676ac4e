package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The lethal-hit save lives in LegacyHotbarDeath (a Last Breath ritual with a full heal); the item
 * itself only carries the hold pose and the tooltip.
 */
public final class ReplicaInfinityGauntletItem extends Item implements LegacyCustomHoldPose {
    /**
     * Package-private, so only code in this package constructs it.
     */
    ReplicaInfinityGauntletItem(Properties properties) {
        super(properties);
    }

    /**
     * The tooltip is fixed text; it describes the hotbar save, which this item does not perform.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("When in your hotbar, a lethal hit performs the Last Breath ritual instead.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("The ritual heals you fully and blights nearby enemies.").withStyle(ChatFormatting.DARK_PURPLE));
    }
}
