/*
 * Makes the compression table open its menu when used and show a fixed list of tooltip lines on
 * its item. When the block entity at the position is a compression table, the server opens the
 * screen and both sides report success.
 */
package xol.lostinfinity.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.network.LegacyNetworkHooks;

/**
 * The compression table: a machine block that opens its compression menu. Its tooltip is the
 * shockwave generator's text, which the table has always shown.
 */
public final class LegacyCompressionTableBlock extends LegacyMachineBlock {
    private static final List<String> TOOLTIP = List.of(
            "Unleashes an extremely powerful shockwave when given a Celestial Emerald.",
            "Per Module Upgrades:",
            "NW: Power Modules | 22% Damage",
            "NE: Efficiency Modules | 16% Reduced Consumption",
            "SE: Depth Modules | 4 Blocks Up/Down",
            "SW: Range Modules | 8 Block Radius");

    LegacyCompressionTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(position) instanceof LegacyCompressionTableBlockEntity table)) {
            // With no compression table block entity at this position, the result is left to the
            // parent machine block.
            return super.use(state, level, position, player, hand, hit);
        }
        if (!level.isClientSide) {
            // The block position is written into the opening packet so the client-side menu can
            // find the same table.
            LegacyNetworkHooks.openScreen(player, table, buffer -> buffer.writeBlockPos(position));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The same lines are added for every stack; the stack, context and flag are not consulted.
        TOOLTIP.forEach(line -> tooltip.add(Component.literal(line)));
    }
}
