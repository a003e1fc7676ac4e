/*
 * Implements a tile-toggling block that comes in lit and dark variants. Using a tile on the server
 * flips it and each of its four horizontal neighbours that is also a light tile, by swapping each
 * one for the opposite variant's default state.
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

final class LegacyLightTileBlock extends Block {
    /**
     * Only horizontal neighbours are visited, so tiles above or below are never toggled; the
     * visiting order does not change the result because each toggle depends only on the block at
     * its own position.
     */
    private static final Direction[] ADJACENT_ORDER = {
            Direction.NORTH,
            Direction.EAST,
            Direction.SOUTH,
            Direction.WEST
    };

    private final boolean lit;

    LegacyLightTileBlock(boolean lit, BlockBehaviour.Properties properties) {
        super(properties);
        this.lit = lit;
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide) {
            toggle(level, position, this);
            for (Direction direction : ADJACENT_ORDER) {
                BlockPos adjacent = position.relative(direction);
                Block adjacentBlock = level.getBlockState(adjacent).getBlock();
                if (adjacentBlock instanceof LegacyLightTileBlock tile) {
                    toggle(level, adjacent, tile);
                }
            }
            level.playSound(null, position, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.MASTER, 1.0F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void toggle(Level level, BlockPos position, LegacyLightTileBlock tile) {
        // The target comes from the instance's lit field rather than from the state, so a lit tile
        // becomes light_tile_dark and a dark one becomes light_tile_lit.
        level.setBlockAndUpdate(position, LegacyContent.block(tile.lit ? "light_tile_dark" : "light_tile_lit").defaultBlockState());
    }
}
