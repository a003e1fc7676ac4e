package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.client.LegacyGuideScreen;

/**
 * Reading is client-only: the server side of use changes nothing and hands back the held stack
 * itself.
 */
public final class LegacyGuideBookItem extends Item {
    public LegacyGuideBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) {
            ClientOnly.open();
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Use to read about the worlds, bosses and items of Lost Infinity.").withStyle(ChatFormatting.GOLD));
    }

    /** Kept apart so the client classes load only when the client actually opens the book. */
    private static final class ClientOnly {
        private static void open() {
            Minecraft.getInstance().setScreen(new LegacyGuideScreen());
        }
    }
}
