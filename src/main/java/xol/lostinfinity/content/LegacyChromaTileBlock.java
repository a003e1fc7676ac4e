/*
 * Implements one cell of the chroma puzzle, whose AMOUNT holds two bits. A press XORs the
 * presser's role, 1 or 2, into this tile and into each of its four horizontal neighbours that is
 * also this block. Both a player's click and a controller's scramble go through pressAsPlayerId.
 * It turns the player ID into a role by asking a nearby controller and ignores players without a
 * role.
 */
package xol.lostinfinity.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/** XOR tile; a press toggles this tile and its four neighbours by the presser's role. */
public final class LegacyChromaTileBlock extends Block {
    /**
     * Bit 0 is flipped by role 1 and bit 1 by role 2, so 3 means both bits are set. For example, 3
     * pressed by role 2 becomes 1.
     */
    public static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 3);
    private static final int CONTROLLER_SEARCH_RADIUS = 20;
    private static final Direction[] CARDINALS = {Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH};

    LegacyChromaTileBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AMOUNT);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // Pressing happens only on the server. The client just reports success.
        if (!level.isClientSide) pressAsPlayerId(level, pos, player.getUUID());
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    void pressAsPlayerId(Level level, BlockPos pos, UUID playerId) {
        int role = findPlayerRole(level, pos, playerId);
        // Role 0 means no controller was found or the player has no role there, so the press is
        // ignored.
        if (role != 0) pressAsRole(level, pos, role);
    }

    void pressAsRole(Level level, BlockPos pos, int role) {
        // Only the two single-bit roles are allowed. Role 3 would flip both bits, and larger
        // values would fall outside the 0 to 3 range of AMOUNT.
        if (role != 1 && role != 2) throw new IllegalArgumentException("Chroma role must be 1 or 2");
        transform(level, pos, role);
        for (Direction direction : CARDINALS) transform(level, pos.relative(direction), role);
    }

    /**
     * Scans x and then z from -20 to 20 at the tile's height, so when several controllers are in
     * range the first in that order wins, not the nearest. A controller block without a machine
     * entity is passed over.
     */
    private int findPlayerRole(Level level, BlockPos origin, UUID playerId) {
        Block controller = LegacyContent.block("chroma_game");
        if (controller == null) return 0;
        // Uses the first chroma controller found in a square around the tile on the same height.
        for (int xOffset = -CONTROLLER_SEARCH_RADIUS; xOffset <= CONTROLLER_SEARCH_RADIUS; xOffset++) {
            for (int zOffset = -CONTROLLER_SEARCH_RADIUS; zOffset <= CONTROLLER_SEARCH_RADIUS; zOffset++) {
                BlockPos check = origin.offset(xOffset, 0, zOffset);
                if (!level.getBlockState(check).is(controller)) continue;
                BlockEntity blockEntity = level.getBlockEntity(check);
                if (blockEntity instanceof LegacyMachineBlockEntity machine) {
                    return machine.chromaRole(playerId);
                }
            }
        }
        return 0;
    }

    private void transform(Level level, BlockPos position, int role) {
        BlockState state = level.getBlockState(position);
        // Neighbours that are not this block, such as cells past the edge of the grid, are left
        // untouched.
        if (!state.is(this)) return;
        int amount = state.getValue(AMOUNT);
        level.setBlockAndUpdate(position, state.setValue(AMOUNT, amount ^ role));
    }
}
