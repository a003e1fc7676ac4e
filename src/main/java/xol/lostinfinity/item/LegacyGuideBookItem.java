package xol.lostinfinity.item;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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
        // Screens exist only on the client, so the server never reaches ClientOnly.
        if (level.isClientSide) {
            ClientOnly.open();
        }
        // This reports success on the client and consume on the server. Neither result shrinks the
        // stack.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Kept apart so the client classes load only when the client actually opens the book. */
    private static final class ClientOnly {
        private static void open() {
            Minecraft.getInstance().setScreen(new LegacyGuideScreen());
        }
    }
}
