/*
 * Implements a signal block holding a value 0-3, which the ore block reads at a fixed position.
 * Each random tick, scheduled tick or server-side use switches it to a different random value,
 * plays a sound just below it and stores the new state. Ores that matched the old value therefore
 * fail harvest checks until the signal returns to it.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class LegacySynchroniteSignalBlock extends Block {
    public static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 3);
    public static final int LEGACY_TICK_RATE = 3;

    LegacySynchroniteSignalBlock(BlockBehaviour.Properties properties) {
        // Random ticks switch the value without any player action, so the value the ore needs
        // drifts over time.
        super(properties.randomTicks());
        registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AMOUNT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /**
     * Returns SUCCESS on both sides, while only the server changes the value.
     */
    public InteractionResult use(
            BlockState state,
            Level level,
            BlockPos position,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        if (!level.isClientSide) {
            // The cast holds because isClientSide is false only on a server level.
            switchAmount((ServerLevel) level, position, state, level.random);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        switchAmount(level, position, state, random);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        switchAmount(level, position, state, random);
    }

    public BlockState stateWithAmount(int amount) {
        return defaultBlockState().setValue(AMOUNT, amount);
    }

    private void switchAmount(ServerLevel level, BlockPos position, BlockState state, RandomSource selectionRandom) {
        int oldAmount = state.getValue(AMOUNT);
        int newAmount;
        // Redraws until the value differs; from 2, draws of 2 are rejected and 0, 1 or 3 kept,
        // each equally likely. The loop ends because three other values exist.
        do {
            newAmount = selectionRandom.nextInt(4);
        } while (newAmount == oldAmount);

        // Plays at the block underneath at volume 1.5, with pitch 0.8-1.2 drawn from the level's
        // random rather than the one passed in.
        level.playSound(null, position.below(), LegacyContent.sound("synchronite_switch"), SoundSource.BLOCKS, 1.5F,
                0.8F + (level.random.nextFloat() * 0.4F));
        level.setBlockAndUpdate(position, stateWithAmount(newAmount));
    }
}
