/*
 * Implements a light switch whose on and off positions are two separate block instances. Using
 * either one on the server replaces it with the other variant's default state and plays a click.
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

final class LegacyLightSwitchBlock extends Block {
    private final boolean on;

    LegacyLightSwitchBlock(boolean on, BlockBehaviour.Properties properties) {
        super(properties);
        this.on = on;
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide) {
            // The on field picks the swap target, so an on switch becomes light_switch_off and an
            // off one becomes light_switch_on; the switch block itself defines no state property.
            level.setBlockAndUpdate(position, LegacyContent.block(on ? "light_switch_off" : "light_switch_on").defaultBlockState());
            level.playSound(null, position, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 2.0F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
