/*
 * Builds two puzzle blocks by id: a tile with an on/off state and a button that rotates a straight
 * row of those tiles. Using a tile flips the state of each tile in the eight surrounding cells of
 * its layer, but not itself. Using the button looks at the block below it, picks the first
 * neighbouring direction with a tile, collects the contiguous row there and shifts every tile's
 * state one place toward the start, wrapping the first to the end.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/** Ring puzzle blocks: tiles that toggle their neighbours and a button that slides a row of tiles. */
final class LegacyRingPuzzleBlocks {
    /**
     * Longest row the button will slide; longer rows are refused.
     */
    private static final int MAX_RING_TILES = 64;
    /**
     * The eight horizontal cells around a tile, as x and z offsets in the same layer.
     */
    private static final int[][] RING_OFFSETS = {
            {1, 0},
            {1, 1},
            {1, -1},
            {0, 1},
            {0, -1},
            {-1, 1},
            {-1, 0},
            {-1, -1}
    };
    /**
     * Fixed order for choosing the slide direction when several neighbours are tiles.
     */
    private static final Direction[] SEARCH_ORDER = {Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH};

    private LegacyRingPuzzleBlocks() {
    }

    /**
     * Returns null for any other id, so the caller can fall back to other block kinds.
     */
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        return switch (id) {
            case "ring_tile" -> new RingTile(properties);
            case "ring_slide_button" -> new RingSlideButton(properties);
            default -> null;
        };
    }

    private static final class RingTile extends Block {
        private RingTile(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(LegacyRowPuzzleBlocks.ACTIVE, false));
        }

        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(LegacyRowPuzzleBlocks.ACTIVE);
        }

        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide) {
                Block ringTile = LegacyContent.block("ring_tile");
                for (int[] offset : RING_OFFSETS) {
                    BlockPos adjacent = position.offset(offset[0], 0, offset[1]);
                    BlockState adjacentState = level.getBlockState(adjacent);
                    // Only tiles are toggled; other blocks in the ring are ignored.
                    if (adjacentState.is(ringTile)) {
                        level.setBlockAndUpdate(adjacent, adjacentState.cycle(LegacyRowPuzzleBlocks.ACTIVE));
                    }
                }
                level.playSound(null, position, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.MASTER, 1.0f, 1.0f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class RingSlideButton extends Block {
        private RingSlideButton(BlockBehaviour.Properties properties) {
            super(properties);
        }

        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // Sneaking players and the client do nothing; the client still reports success.
            if (!player.isShiftKeyDown() && !level.isClientSide) {
                // The row is found relative to the block under the button, not the button itself.
                BlockPos reference = position.below();
                Direction direction = findDirection(level, reference);
                if (direction != null) {
                    slide(level, reference, direction);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static Direction findDirection(Level level, BlockPos reference) {
        Block ringTile = LegacyContent.block("ring_tile");
        for (Direction direction : SEARCH_ORDER) {
            if (level.getBlockState(reference.relative(direction)).is(ringTile)) {
                return direction;
            }
        }
        return null;
    }

    private static void slide(Level level, BlockPos reference, Direction direction) {
        Block ringTile = LegacyContent.block("ring_tile");
        List<BlockPos> positions = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        // Starts one step from the reference block, which is never part of the row.
        BlockPos next = reference.relative(direction);
        while (positions.size() < MAX_RING_TILES && level.getBlockState(next).is(ringTile)) {
            positions.add(next);
            // States are captured before any write, so the shift reads the original layout rather
            // than values already moved.
            states.add(level.getBlockState(next));
            next = next.relative(direction);
        }
        // Rows longer than the limit are left untouched.
        if (positions.size() == MAX_RING_TILES && level.getBlockState(next).is(ringTile)) {
            return;
        }
        for (int index = 0; index < positions.size(); index++) {
            // Each tile takes its successor's state and the last takes the first: states A, B, C
            // become B, C, A. An empty row skips the loop, so the modulo never sees zero.
            level.setBlockAndUpdate(positions.get(index), states.get((index + 1) % states.size()));
        }
    }
}
