/*
 * Defines horizontally facing pipe blocks whose shape and lit variant are parsed from the block
 * id, and the table of open sides each shape has at a given facing. create returns null for any id
 * it does not describe. Using a pipe first offers the click to nearby pipe entities, and only if
 * none of them rotates does the block itself turn clockwise.
 */
package xol.lostinfinity.content;

import com.mojang.serialization.MapCodec;

import java.util.List;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.entity.LegacyGameMerchantEntities;

final class LegacyPipeBlock extends HorizontalDirectionalBlock {
    static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    private final String shape;
    private final boolean lit;
    private LegacyPipeBlock(String shape, boolean lit, BlockBehaviour.Properties properties) {
        super(properties); this.shape = shape; this.lit = lit;
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }
    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return MapCodec.unit(this); }
    static Block create(String id, BlockBehaviour.Properties properties) {
        // Ids must start with "pipe_", and "pipe_game" is excluded; returning null means the id is
        // not a pipe block here.
        if (!id.startsWith("pipe_") || "pipe_game".equals(id)) return null;
        final boolean lit = id.endsWith("_lit");
        // For example, "pipe_elbow_lit" gives lit true, then "elbow_lit" after the five-character
        // prefix is cut, then "elbow" after the four-character suffix is removed.
        String shape = id.substring(5);
        if (lit) shape = shape.substring(0, shape.length() - 4);
        // Any other shape is refused, such as "game" from "pipe_game_lit" or "x" from "pipe_x".
        if (!shape.equals("cross") && !shape.equals("elbow") && !shape.equals("t") && !shape.equals("l") && !shape.equals("none")) return null;
        return new LegacyPipeBlock(shape, lit, properties);
    }
    String shape() { return shape; } boolean lit() { return lit; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
    /**
     * The pipe faces back toward the player who places it.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) { return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite()); }
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide && hand == InteractionHand.MAIN_HAND) {
            boolean rotated = false;
            // Every Pipe entity within 40 blocks of the position is asked to rotate; the
            // non-short-circuit |= makes sure each one gets the call even after another has
            // returned true.
            for (LegacyGameMerchantEntities.Pipe entity : level.getEntitiesOfClass(LegacyGameMerchantEntities.Pipe.class, new AABB(pos).inflate(40))) rotated |= entity.rotate(pos);
            // The block turns clockwise only when no entity took the rotation, so NORTH becomes
            // EAST.
            if (!rotated) level.setBlockAndUpdate(pos, state.setValue(FACING, state.getValue(FACING).getClockWise()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
    /** Open sides in north, east, south, west order, rotated clockwise to match the facing. */
    static boolean[] connections(String shape, Direction facing) {
        // Shapes are stored as they are when facing NORTH; "none" and any unknown shape have no
        // open sides.
        boolean[] base = switch (shape) {
            case "cross" -> new boolean[]{true, true, true, true};
            case "elbow" -> new boolean[]{true, true, false, false};
            case "t" -> new boolean[]{true, true, true, false};
            case "l" -> new boolean[]{true, false, true, false};
            default -> new boolean[4];
        };
        // NORTH, and any non-horizontal value, means no turn.
        int turns = switch (facing) {
            case EAST -> 1; case SOUTH -> 2; case WEST -> 3; default -> 0;
        };
        // Each turn moves every side one step clockwise, with west wrapping round to north; for
        // example, an elbow facing EAST goes from north and east open to east and south open.
        for (int i = 0; i < turns; i++) {
            boolean carry = base[3];
            base = new boolean[]{carry, base[0], base[1], base[2]};
        }
        return base;
    }
}
