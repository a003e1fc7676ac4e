/*
 * Turns a present block into one dark_gift item when used: on the server the gift goes into the
 * player's inventory and the block is removed.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

final class LegacyPresentBlock extends Block {
    LegacyPresentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Runs on both sides, but only the server changes the inventory and the world.
     */
    public InteractionResult use(
            net.minecraft.world.level.block.state.BlockState state,
            Level level,
            BlockPos position,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        if (!level.isClientSide) {
            player.getInventory().add(new ItemStack(LegacyContent.item("dark_gift")));
            level.removeBlock(position, false);
        }
        // Reports success on the client and consume on the server, so the hand swings once.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
