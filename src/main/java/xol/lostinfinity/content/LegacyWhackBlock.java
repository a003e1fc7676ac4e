/*
 * Lets a player who is not sneaking turn this block into the unpowered whack block and play an
 * item-frame sound; every use reports success, whether the player sneaks or not.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

final class LegacyWhackBlock extends Block {
    LegacyWhackBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(BlockState state, net.minecraft.world.level.Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!player.isShiftKeyDown()) {
            // Only the server swaps the block state, and the server then sends the new state to
            // clients.
            if (!level.isClientSide) {
                level.setBlockAndUpdate(position, LegacyContent.block("whack_block_unpowered").defaultBlockState());
            }
            level.playSound(null, position, SoundEvents.ITEM_FRAME_ADD_ITEM, net.minecraft.sounds.SoundSource.MASTER, 1F, 1F);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
