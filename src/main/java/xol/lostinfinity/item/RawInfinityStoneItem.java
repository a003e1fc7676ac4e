package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Every cube_ id the other handlers leave becomes one of these; the cube is a crafting stone with
 * no use of its own.
 */
public final class RawInfinityStoneItem extends Item {
    RawInfinityStoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("A raw infinity stone, waiting to be refined.").withStyle(ChatFormatting.DARK_PURPLE));
    }
}
