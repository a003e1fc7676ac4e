/*
 * Defines a block whose state holds an ink amount from 0 to 6, and it starts at 0 both when
 * registered and when placed. Two static helpers read and write that amount on any block state,
 * and they fall back to 0 or leave the state unchanged when the property is absent.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class LegacyInkableBlock extends Block {
    public static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 6);

    public LegacyInkableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AMOUNT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AMOUNT);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /**
     * Returns 0 for states of other blocks, so callers need not check the block type first.
     */
    public static int amount(BlockState state) {
        return state.hasProperty(AMOUNT) ? state.getValue(AMOUNT) : 0;
    }

    public static BlockState withAmount(BlockState state, int amount) {
        return state.hasProperty(AMOUNT) ? state.setValue(AMOUNT, Math.max(0, Math.min(6, amount))) : state;
    }
}
