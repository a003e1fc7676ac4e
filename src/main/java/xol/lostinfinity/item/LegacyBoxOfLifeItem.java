package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import xol.lostinfinity.compat.LegacyItemStackData;

/**
 * Dropped by the Dark Gift save; PlayerContained names the player whose life it holds. It is not
 * lifebound, so it survives soulbound removal.
 */
public final class LegacyBoxOfLifeItem extends Item {
    public LegacyBoxOfLifeItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("A box that holds the essence of a life.").withStyle(ChatFormatting.GOLD));
        // A stack without PlayerContained shows the label with no name after it.
        tooltip.add(Component.literal("Contains the life of: " + LegacyItemStackData.getOrCreate(stack).getString("PlayerContained"))
                .withStyle(ChatFormatting.RED));
    }
}
