/*
 * Runs a two-player tile puzzle whose controller block, with a machine block entity, sits
 * diagonally beside a square of chroma tiles. Using the controller with a frosted log picks the
 * two nearest players as the puzzle's roles, sets every tile to the solved AMOUNT 3 and scrambles
 * the grid with random presses. Using it with anything else checks whether the 6×6 grid is back at
 * all 3s. If it is, the controller drops a map reward at the player, scrambles a new round and
 * forgets the players. The grid's corner and direction are found again on each use from whichever
 * diagonal neighbour holds a tile.
 */
package xol.lostinfinity.content;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import xol.lostinfinity.compat.LegacyItemStackData;

/** Two-player XOR tile puzzle on a square grid diagonally adjacent to this controller. */
public final class LegacyChromaGameBlock extends BaseEntityBlock {
    /**
     * Side length that isSolved requires. findResetTiles also refuses a row of tiles longer than
     * this.
     */
    public static final int SOLUTION_SIZE = 6;
    /**
     * Number of random presses used to scramble the grid after it is set to all 3s.
     */
    public static final int RESET_PRESSES = 40;
    private static final double PLAYER_RADIUS = 10.0D;
    /**
     * Diagonal offsets are tried in this order. The first one holding a chroma tile fixes the
     * grid's corner and the signs it grows by in x and z.
     */
    private static final int[][] GRID_DIRECTIONS = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};

    LegacyChromaGameBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return LegacyBlockEntities.create(pos, state);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // Sneaking does nothing but still reports success, so the click is consumed on both sides.
        if (player.isShiftKeyDown()) return InteractionResult.sidedSuccess(level.isClientSide);
        ItemStack held = player.getItemInHand(hand);
        Item frostedLog = LegacyContent.item("frosted_log");
        if (frostedLog != null && held.is(frostedLog)) {
            // Only the server starts a round. The client returns the same result so its prediction
            // matches.
            if (!level.isClientSide) startPuzzle(level, pos, held);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) tryCompletePuzzle(level, pos, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private void startPuzzle(Level level, BlockPos pos, ItemStack input) {
        LegacyMachineBlockEntity controller = controllerAt(level, pos);
        List<BlockPos> tiles = findResetTiles(level, pos);
        if (controller == null || tiles.isEmpty()) return;

        List<Player> players = level.getEntitiesOfClass(Player.class, new AABB(pos.getX() - PLAYER_RADIUS,
                pos.getY() - PLAYER_RADIUS, pos.getZ() - PLAYER_RADIUS, pos.getX() + PLAYER_RADIUS,
                pos.getY() + PLAYER_RADIUS, pos.getZ() + PLAYER_RADIUS));
        // Both roles need a player, so a lone player inside the cube reaching 10 blocks each way
        // cannot start a round and keeps the log.
        if (players.size() < 2) return;
        // Distances are measured to the controller's block corner, not its centre. The two closest
        // players become the first and second roles.
        players.sort(Comparator.comparingDouble(player -> player.distanceToSqr(pos.getX(), pos.getY(), pos.getZ())));
        controller.setChromaPlayers(players.get(0), players.get(1));
        resetTiles(level, tiles, controller);
        input.shrink(1);
    }

    private void tryCompletePuzzle(Level level, BlockPos pos, Player player) {
        GridDirection direction = findGridDirection(level, pos);
        if (direction == null || !isSolved(level, pos, direction)) return;
        Item mapItem = LegacyContent.item("map_resolve");
        if (mapItem == null) return;

        ItemStack reward = new ItemStack(mapItem);
        CompoundTag rewardTag = LegacyItemStackData.getOrCreate(reward);
        // MapEntityType ends up 0 to 7 and MapEntityNum 2 to 5, both drawn from the level's
        // random.
        rewardTag.putInt("MapEntityType", level.random.nextInt(8));
        rewardTag.putInt("MapEntityNum", 2 + level.random.nextInt(4));
        ItemEntity droppedMap = new ItemEntity(level, player.getX(), player.getY(), player.getZ(), reward);
        // Motion is zeroed so the map stays where the player stands rather than flying off.
        droppedMap.setDeltaMovement(0.0D, 0.0D, 0.0D);
        level.addFreshEntity(droppedMap);

        LegacyMachineBlockEntity controller = controllerAt(level, pos);
        List<BlockPos> tiles = findResetTiles(level, pos, direction);
        // Tiles are scrambled before the roles are cleared, so the scramble's presses still use
        // the finished round's two players.
        if (!tiles.isEmpty()) resetTiles(level, tiles, controller);
        if (controller != null) controller.clearChromaPlayers();

        SoundEvent machineCraft = LegacyContent.sound("machine_craft");
        if (machineCraft != null) {
            level.playSound(null, pos, machineCraft, SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    /**
     * Walks the full SOLUTION_SIZE square starting from the tile diagonal to the controller. For
     * example, direction (-1, 1) checks x offsets -1 to -6 and z offsets 1 to 6. Any missing tile
     * or any AMOUNT other than 3 fails the check.
     */
    private boolean isSolved(Level level, BlockPos controller, GridDirection direction) {
        Block chromaTile = LegacyContent.block("chroma_tile");
        BlockPos reference = controller.offset(direction.x(), 0, direction.z());
        for (int x = 0; x < SOLUTION_SIZE; x++) {
            for (int z = 0; z < SOLUTION_SIZE; z++) {
                BlockPos check = reference.offset(direction.x() * x, 0, direction.z() * z);
                BlockState state = level.getBlockState(check);
                if (!state.is(chromaTile) || state.getValue(LegacyChromaTileBlock.AMOUNT) != 3) return false;
            }
        }
        return true;
    }

    private void resetTiles(Level level, List<BlockPos> tiles, @Nullable LegacyMachineBlockEntity controller) {
        Block chromaTile = LegacyContent.block("chroma_tile");
        // Every tile is first forced to the solved value 3, and the random presses then move the
        // grid away from it.
        BlockState resetState = chromaTile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 3);
        for (BlockPos tile : tiles) level.setBlockAndUpdate(tile, resetState);
        Random selectionRandom = new Random();
        for (int press = 0; press < RESET_PRESSES; press++) {
            BlockPos selected = tiles.get(selectionRandom.nextInt(tiles.size()));
            // Each press picks a random tile and one of the two roles. A press XORs the role into
            // a tile and its neighbours, so it is its own inverse, and repeating the same presses
            // would undo the scramble.
            boolean firstRole = level.random.nextBoolean();
            UUID presserId = controller == null ? null
                    : (firstRole ? controller.chromaFirstPlayerId() : controller.chromaSecondPlayerId());
            // With no controller, or no stored ID for the chosen role, the press is skipped. A
            // grid reset without a controller therefore stays at all 3s.
            if (presserId == null) continue;
            BlockState selectedState = level.getBlockState(selected);
            if (selectedState.getBlock() instanceof LegacyChromaTileBlock selectedTile) {
                // pressAsPlayerId turns the ID into a role through the first chroma controller it
                // finds near the tile. A role of 0 makes the press do nothing.
                selectedTile.pressAsPlayerId(level, selected, presserId);
            }
        }
    }

    /**
     * Returns no tiles when no diagonal neighbour holds a chroma tile.
     */
    private List<BlockPos> findResetTiles(Level level, BlockPos controller) {
        GridDirection direction = findGridDirection(level, controller);
        if (direction == null) return List.of();
        return findResetTiles(level, controller, direction);
    }

    private List<BlockPos> findResetTiles(Level level, BlockPos controller, GridDirection direction) {
        Block chromaTile = LegacyContent.block("chroma_tile");
        BlockPos reference = controller.offset(direction.x(), 0, direction.z());
        int width = 0;
        // Counts consecutive tiles along x from the reference corner, stopping at SOLUTION_SIZE.
        // For example, four tiles followed by stone give a width of 4.
        for (BlockPos check = reference; width < SOLUTION_SIZE && level.getBlockState(check).is(chromaTile);
                width++, check = reference.offset(direction.x() * width, 0, 0)) {
        }
        // A seventh tile in that row means the strip is longer than a puzzle, so no grid is
        // returned.
        if (width == SOLUTION_SIZE && level.getBlockState(reference.offset(direction.x() * width, 0, 0)).is(chromaTile)) {
            return List.of();
        }

        // The square is taken to be as deep in z as it is wide in x. Positions inside it that are
        // not chroma tiles are left out of the list.
        List<BlockPos> tiles = new ArrayList<>(width * width);
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                BlockPos tile = reference.offset(direction.x() * x, 0, direction.z() * z);
                if (level.getBlockState(tile).is(chromaTile)) tiles.add(tile);
            }
        }
        return tiles;
    }

    @Nullable
    private GridDirection findGridDirection(Level level, BlockPos controller) {
        Block chromaTile = LegacyContent.block("chroma_tile");
        for (int[] direction : GRID_DIRECTIONS) {
            if (level.getBlockState(controller.offset(direction[0], 0, direction[1])).is(chromaTile)) {
                return new GridDirection(direction[0], direction[1]);
            }
        }
        return null;
    }

    @Nullable
    private LegacyMachineBlockEntity controllerAt(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Returns null when the block entity is absent or of another kind, and callers treat that
        // as no controller.
        return blockEntity instanceof LegacyMachineBlockEntity machine ? machine : null;
    }

    private record GridDirection(int x, int z) {
    }
}
