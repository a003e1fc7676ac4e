/*
 * Defines a horizontally facing tile that, when used on the server, turns itself and each of its
 * four horizontal neighbours of the same block class a quarter turn clockwise. Placement faces it
 * back toward the placing player, and a new tile with no placement context faces north.
 */
package xol.lostinfinity.content;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Horizontal tile that turns itself and adjacent rotatable tiles clockwise when used. */
final class LegacyRotatableTileBlock extends HorizontalDirectionalBlock {
    private static final DirectionProperty FACING =
            BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Only these four side neighbours are turned; diagonals and blocks above or below are not.
     */
    private static final Direction[] ADJACENT_ORDER = {Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH};

    LegacyRotatableTileBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The codec just returns this instance and carries no properties.
        return MapCodec.unit(this);
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the player's view, so a player looking north places a tile facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide) {
            // The used tile turns first, then neighbours in ADJACENT_ORDER; each is turned once
            // per use.
            level.setBlockAndUpdate(position, nextRotation(state));
            for (Direction direction : ADJACENT_ORDER) {
                BlockPos adjacent = position.relative(direction);
                BlockState adjacentState = level.getBlockState(adjacent);
                if (adjacentState.getBlock() instanceof LegacyRotatableTileBlock) {
                    level.setBlockAndUpdate(adjacent, nextRotation(adjacentState));
                }
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private BlockState nextRotation(BlockState state) {
        // Keeps only the facing of the given state; other properties come from this block's
        // default state. Four uses cycle NORTH, EAST, SOUTH, WEST and back to NORTH.
        return defaultBlockState().setValue(FACING, state.getValue(FACING).getClockWise());
    }
}
