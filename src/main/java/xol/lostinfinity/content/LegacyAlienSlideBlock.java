/*
 * Tiles of a sliding puzzle in which slide 17 is the gap. Using a numbered tile on the server
 * swaps it with an adjacent gap, if there is one, and plays a click. Each number is its own block
 * instance holding slideNumber, so a swap rewrites the block states at the two positions.
 */
package xol.lostinfinity.content;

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
import net.minecraft.world.phys.BlockHitResult;

final class LegacyAlienSlideBlock extends Block {
    /**
     * Number of the blank tile. Using the blank moves nothing but still plays the click.
     */
    private static final int EMPTY_SLIDE = 17;
    /**
     * Neighbours are checked in this order, so when two gaps are adjacent the first one listed
     * wins.
     */
    private static final Direction[] ADJACENT_ORDER = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    private final int slideNumber;

    LegacyAlienSlideBlock(int slideNumber, BlockBehaviour.Properties properties) {
        super(properties);
        this.slideNumber = slideNumber;
    }

    int slideNumber() {
        return slideNumber;
    }

    public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide) {
            if (slideNumber != EMPTY_SLIDE) {
                // Swap places with a neighbouring empty slide, if there is one.
                for (Direction direction : ADJACENT_ORDER) {
                    BlockPos adjacent = position.relative(direction);
                    Block adjacentBlock = level.getBlockState(adjacent).getBlock();
                    if (adjacentBlock instanceof LegacyAlienSlideBlock slide && slide.slideNumber == EMPTY_SLIDE) {
                        // The gap's position takes this tile first, then this position becomes the
                        // blank, so the tile moves one step and the gap takes its old place.
                        level.setBlockAndUpdate(adjacent, this.defaultBlockState());
                        level.setBlockAndUpdate(position,
                                LegacyContent.block("slide_puzzle_alien_17").defaultBlockState());
                        break;
                    }
                }
            }
            // Plays on every server-side use, whether or not a swap happened.
            level.playSound(null, position, SoundEvents.LEVER_CLICK, SoundSource.MASTER, 1.0F, 1.0F);
        }
        // Gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
