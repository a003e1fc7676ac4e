/*
 * Horizontal facing block whose FACING points toward the placing player and advances one
 * quarter-turn clockwise on each server-side use. beamDirections turns that facing into two unit
 * vectors for beam code to follow.
 */
package xol.lostinfinity.content;

import java.util.List;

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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A mirror for the light puzzle: each use turns it clockwise, and it sends a beam out along the
 * way it faces and the next way clockwise, in that order.
 */
public final class LegacyLightReflectorBlock extends HorizontalDirectionalBlock {
    LegacyLightReflectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The codec carries no fields and always yields this same block instance.
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Using the opposite of the player's horizontal direction makes the mirror face the player
        // who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide) {
            // Only the server changes the state, and the update then reaches clients; four uses
            // bring it back to where it started.
            level.setBlockAndUpdate(position, state.setValue(FACING, state.getValue(FACING).getClockWise()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    public List<Vec3> beamDirections(BlockState state) {
        Direction facing = state.getValue(FACING);
        // Facing NORTH yields (0, 0, -1) and then EAST's (1, 0, 0).
        return List.of(step(facing), step(facing.getClockWise()));
    }

    private static Vec3 step(Direction direction) {
        // Horizontal facings have a Y step of 0, so every vector lies flat.
        return new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }
}
