/*
 * Creates the portal and puzzle blocks of the custom dimensions from string ids, and shares
 * helpers that check for a finished complex map, swap one held item for a token and move a player
 * to a point in a named dimension. Each block sends both empty-hand use and item use into one use
 * method, and that method does its work only on the server. The dimensionalizer and the alignment
 * dial game both reward a finished complex map with a maze token and a trip to a fixed point in
 * the celestial void. The dial game keeps each round in the block entity's legacy tag as a ring
 * count, a bitmask of rotating rings, a target direction and a tick timer. Tile use, the server
 * ticker and the dial's own use all read and write that tag. Rings are the square borders of
 * alignment tiles around the dial, and resetting a round lights one random tile on each ring.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.dimension.LegacyDimensionTeleporter;

final class LegacyDimensionPuzzleBlocks {
    /**
     * Caps how many square rings a dial game counts. It also sets the tile's search square to 31
     * by 31 blocks and keeps ring bit indexes between 0 and 14, inside an int mask.
     */
    private static final int MAX_ALIGNMENT_RINGS = 15;
    /**
     * Item paths, within the lostinfinity namespace, that isComplexMap accepts.
     */
    private static final Set<String> COMPLEX_MAPS = Set.of(
            "map_ambition",
            "map_anticipation",
            "map_cruelty",
            "map_perception",
            "map_resolve"
    );

    private LegacyDimensionPuzzleBlocks() {
    }

    /**
     * Each call builds a new block. Green portals are built with bottom true and red ones with
     * false, and any id not listed here gives null.
     */
    @Nullable
    static Block tryCreate(final String id, BlockBehaviour.Properties properties) {
        return switch (id) {
            case "labyrinth_portal_green" -> new LegacyLabPortalBlock(true, properties);
            case "labyrinth_portal_red" -> new LegacyLabPortalBlock(false, properties);
            case "lab_gate" -> new LegacyLabGateBlock(properties);
            case "lab_relocator" -> new LegacyLabTeleporterBlock(properties);
            case "dimensionalizer" -> new LegacyDimensionalizerBlock(properties);
            case "alignment_tile" -> new LegacyAlignmentTileBlock(properties);
            case "alignment_dial_game" -> new LegacyAlignmentDialGameBlock(properties);
            default -> null;
        };
    }

    /**
     * A map passes only when every check holds: the stack is non-empty, it has legacy data, its
     * item is registered under lostinfinity, its path is in COMPLEX_MAPS, and its MapProgress is
     * exactly 2. A missing MapProgress key reads as 0, so such a map fails.
     */
    static boolean isComplexMap(final ItemStack stack) {
        if (stack.isEmpty() || !LegacyItemStackData.has(stack)) {
            return false;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null
                && "lostinfinity".equals(itemId.getNamespace())
                && COMPLEX_MAPS.contains(itemId.getPath())
                && LegacyItemStackData.get(stack).getInt("MapProgress") == 2;
    }

    /** One held item is used up; the token takes the emptied hand, or another place in the inventory. */
    static void exchangeOneHeld(final Player player, final InteractionHand hand, final Item token) {
        ItemStack held = player.getItemInHand(hand);
        // The stack shrinks before the emptiness check. A stack of 1 drops to 0, so the token
        // replaces it in the hand. A stack of 3 keeps 2, so the token goes into the inventory
        // instead.
        held.shrink(1);
        if (held.isEmpty()) {
            player.setItemInHand(hand, new ItemStack(token));
        } else {
            player.getInventory().placeItemBackInInventory(new ItemStack(token));
        }
    }

    /**
     * Returns false when the player has no server or the destination level isn't available on it.
     * Otherwise it returns true for a move within the same level, or the teleporter's result for a
     * move between levels.
     */
    static boolean transfer(final ServerPlayer player, final ResourceKey<Level> destination, final double x, final double y, final double z) {
        if (player.getServer() == null) {
            return false;
        }
        ServerLevel target = player.getServer().getLevel(destination);
        if (target == null) {
            return false;
        }
        if (target != player.serverLevel()) {
            // A move to another dimension goes through the shared teleporter, with its last flag
            // set to true.
            return LegacyDimensionTeleporter.transfer(player, target, x, y, z, true);
        }
        player.teleportTo(target, x, y, z, player.getYRot(), player.getXRot());
        // A move within the same level keeps the player's facing and clears their velocity.
        // Setting hurtMarked makes the server resend the player's motion to the client.
        player.setDeltaMovement(0.0, 0.0, 0.0);
        player.hurtMarked = true;
        return true;
    }

    /**
     * Builds the key lostinfinity:<id>. If no level with that key is loaded, transfer returns
     * false.
     */
    private static ResourceKey<Level> dimension(final String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("lostinfinity", id));
    }

    /**
     * A see-through portal that sends the user to a random room. The bottom flag picks between the
     * two cartographer realm dimensions.
     */
    private static final class LegacyLabPortalBlock extends TransparentBlock {
        private final boolean bottom;

        private LegacyLabPortalBlock(final boolean bottom, final BlockBehaviour.Properties properties) {
            super(properties.noOcclusion());
            this.bottom = bottom;
        }

        public InteractionResult use(final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                // nextInt(1000) - 500 gives a room index from -500 to 499 on each axis. Rooms are
                // 160 blocks apart, and each player lands 15 blocks into the room. For example,
                // roomX 2 and roomZ 2 give (335, 16, 335), because rooms on the diagonal use y 16
                // instead of 25.
                int roomX = level.random.nextInt(1000) - 500;
                int roomZ = level.random.nextInt(1000) - 500;
                double y = roomX == roomZ ? 16.0 : 25.0;
                LegacyDimensionPuzzleBlocks.transfer(serverPlayer, LegacyDimensionPuzzleBlocks.dimension(bottom ? "cartographerrealmbot" : "cartographerrealmmid"), 15.0 + 160.0 * roomX, y, 15.0 + 160.0 * roomZ);
            }
            // sidedSuccess reports success on the client and a consumed action on the server, so
            // the useItemOn overrides below turn every result into a consumed item action.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * Empty-hand use is treated as a main-hand use.
         */
        @Override
        protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos position, final Player player, final BlockHitResult hit) {
            return use(state, level, position, player, InteractionHand.MAIN_HAND, hit);
        }

        @Override
        protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            InteractionResult result = use(state, level, position, player, hand, hit);
            return result.consumesAction() ? ItemInteractionResult.sidedSuccess(level.isClientSide) : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
    }

    /**
     * A block that sends non-sneaking players to the overworld at the same x, y and z they stand
     * at now. Sneaking players are not moved, but the use still counts as handled.
     */
    private static final class LegacyLabGateBlock extends Block {
        private LegacyLabGateBlock(final BlockBehaviour.Properties properties) {
            super(properties);
        }

        public InteractionResult use(final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            if (!player.isShiftKeyDown() && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                // If the server or the overworld level is missing, the player is not moved.
                ServerLevel overworld = serverPlayer.getServer() == null ? null : serverPlayer.getServer().getLevel(Level.OVERWORLD);
                if (overworld != null) {
                    LegacyDimensionTeleporter.transfer(serverPlayer, overworld, player.getX(), player.getY(), player.getZ(), false);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos position, final Player player, final BlockHitResult hit) {
            return use(state, level, position, player, InteractionHand.MAIN_HAND, hit);
        }

        @Override
        protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            InteractionResult result = use(state, level, position, player, hand, hit);
            return result.consumesAction() ? ItemInteractionResult.sidedSuccess(level.isClientSide) : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
    }

    /**
     * A block that moves non-sneaking players to one of 64 rooms in the same level, on an 8 by 8
     * grid spaced 160 blocks apart.
     */
    private static final class LegacyLabTeleporterBlock extends Block {
        private LegacyLabTeleporterBlock(final BlockBehaviour.Properties properties) {
            super(properties);
        }

        public InteractionResult use(final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            if (!player.isShiftKeyDown() && !level.isClientSide && player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel server) {
                // Room indexes run from 0 to 7, so x and z range from 1295 to 2415. For example,
                // roomX 3 and roomZ 5 give (1775, 26, 2095), and diagonal rooms such as 4 and 4
                // use y 35.
                int roomX = level.random.nextInt(8);
                int roomZ = level.random.nextInt(8);
                double y = roomX == roomZ ? 35.0 : 26.0;
                serverPlayer.teleportTo(server, 1295.0 + 160.0 * roomX, y, 1295.0 + 160.0 * roomZ, player.getYRot(), player.getXRot());
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos position, final Player player, final BlockHitResult hit) {
            return use(state, level, position, player, InteractionHand.MAIN_HAND, hit);
        }

        @Override
        protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            InteractionResult result = use(state, level, position, player, hand, hit);
            return result.consumesAction() ? ItemInteractionResult.sidedSuccess(level.isClientSide) : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
    }

    /**
     * Checks four rows of launch coordinators around the block against goals stored on a held
     * complex map. If all four rows match, the block swaps one map for a maze token and sends the
     * player on.
     */
    private static final class LegacyDimensionalizerBlock extends Block {
        private LegacyDimensionalizerBlock(final BlockBehaviour.Properties properties) {
            super(properties);
        }

        public InteractionResult use(final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            if (!player.isShiftKeyDown() && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                ItemStack held = player.getItemInHand(hand);
                if (!LegacyDimensionPuzzleBlocks.isComplexMap(held)) {
                    // Without a finished complex map in the used hand, nothing is checked or
                    // consumed and no message is sent.
                    return InteractionResult.sidedSuccess(false);
                }
                // The goal order South, North, East, West matches both the row indexes and the
                // names array below.
                int[] goals = {
                        LegacyItemStackData.get(held).getInt("MapSouth"),
                        LegacyItemStackData.get(held).getInt("MapNorth"),
                        LegacyItemStackData.get(held).getInt("MapEast"),
                        LegacyItemStackData.get(held).getInt("MapWest")
                };
                boolean correct = true;
                String[] names = {"South", "North", "East", "West"};
                // Each row of seven coordinators sits four blocks out on one side of the dimensionalizer
                for (int row = 0; row < goals.length && correct; row++) {
                    int total = 0;
                    for (int offset = -3; offset <= 3; offset++) {
                        // Row 0 lies at z + 4 (south), row 1 at z - 4 (north), row 2 at x + 4
                        // (east) and row 3 at x - 4 (west), and the offset runs along the row. For
                        // example, with the block at (0, 64, 0), row 2 checks (4, 64, -3) through
                        // (4, 64, 3).
                        BlockPos check = row < 2 ? position.offset(offset, 0, row == 0 ? 4 : -4) : position.offset(row == 2 ? 4 : -4, 0, offset);
                        BlockState checkState = level.getBlockState(check);
                        if (checkState.getBlock() instanceof LegacyLaunchCoordinatorBlock coordinator) {
                            // Each coordinator adds the product of its color and shape values to
                            // the row total.
                            total += coordinator.coordinatorColor() * coordinator.coordinatorShape();
                        } else {
                            // The inner loop keeps going, so each missing block sends its own
                            // message. The total is still compared afterwards. The outer loop
                            // stops after this row, so later rows are neither checked nor
                            // reported.
                            correct = false;
                            player.sendSystemMessage(Component.literal("Coordinator missing!").withStyle(ChatFormatting.RED));
                        }
                    }
                    // A row must match its goal exactly. The first mismatching row ends the check,
                    // after reporting both the goal and the actual total.
                    if (total != goals[row]) {
                        correct = false;
                        player.sendSystemMessage(Component.literal(names[row] + " Row did not equal goal of:  " + goals[row] + ". Outcome was: " + total).withStyle(ChatFormatting.RED));
                    }
                }

                if (!correct) {
                    return InteractionResult.sidedSuccess(false);
                }
                // If no maze_token item is registered, the map stays in the hand and the player
                // stays where they are.
                Item mazeToken = LegacyContent.item("maze_token");
                if (mazeToken == null) {
                    return InteractionResult.sidedSuccess(false);
                }
                // One map is used up and a maze token takes the emptied hand, or another place in
                // the inventory. This happens before the teleport, so the player arrives already
                // holding the token.
                exchangeOneHeld(player, hand, mazeToken);
                // A fixed landing point in the celestial void. A successful check leads here
                // whichever map was used.
                transfer(serverPlayer, LegacyDimensionProtectionEvents.CELESTIAL_VOID, 1465.0, 65.0, 431.0);
                return InteractionResult.sidedSuccess(false);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos position, final Player player, final BlockHitResult hit) {
            return use(state, level, position, player, InteractionHand.MAIN_HAND, hit);
        }

        @Override
        protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            InteractionResult result = use(state, level, position, player, hand, hit);
            return result.consumesAction() ? ItemInteractionResult.sidedSuccess(level.isClientSide) : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
    }

    /**
     * The lit flag of alignment tiles. Within a ring, the lit tile marks where that ring's dial
     * points.
     */
    static final BooleanProperty ALIGNMENT_LIT = BooleanProperty.create("lit");

    private static final class LegacyAlignmentTileBlock extends Block {
        private LegacyAlignmentTileBlock(final BlockBehaviour.Properties properties) {
            super(properties);
            // Tiles start unlit, and only the dial game's setLit changes them.
            registerDefaultState(stateDefinition.any().setValue(ALIGNMENT_LIT, false));
        }

        @Override
        protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ALIGNMENT_LIT);
        }

        // Toggles the ring this tile belongs to on every dial game in range
        public InteractionResult use(final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            // The scan covers a 31 by 31 square at the tile's own height. Every dial game found
            // gets this tile's position, and toggleRing works out which of that dial's rings the
            // tile lies on. A tile beyond a dial's ring count changes nothing for that dial.
            if (!level.isClientSide) {
                for (int x = -MAX_ALIGNMENT_RINGS; x <= MAX_ALIGNMENT_RINGS; x++) {
                    for (int z = -MAX_ALIGNMENT_RINGS; z <= MAX_ALIGNMENT_RINGS; z++) {
                        BlockPos candidate = position.offset(x, 0, z);
                        if (level.getBlockState(candidate).getBlock() instanceof LegacyAlignmentDialGameBlock
                                && level.getBlockEntity(candidate) instanceof LegacyMachineBlockEntity machine) {
                            LegacyAlignmentDialGameBlock.toggleRing(level, candidate, machine, position);
                        }
                    }
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos position, final Player player, final BlockHitResult hit) {
            return use(state, level, position, player, InteractionHand.MAIN_HAND, hit);
        }
    }

    /**
     * A machine block whose block entity runs the ring-rotation puzzle. Alignment tiles choose
     * which rings turn, and a finished complex map checks the answer.
     */
    private static final class LegacyAlignmentDialGameBlock extends LegacyMachineBlock {
        private LegacyAlignmentDialGameBlock(final BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
            // Only the server ticks the game, so the rings move on the server and reach clients
            // through block updates.
            if (level.isClientSide) {
                return null;
            }
            return (tickerLevel, position, tickerState, entity) -> {
                if (tickerLevel != null && entity instanceof LegacyMachineBlockEntity machine) {
                    tickGame(tickerLevel, position, machine);
                }
            };
        }

        @Override
        public InteractionResult use(final BlockState state, final Level level, final BlockPos position, final Player player, final InteractionHand hand, final BlockHitResult hit) {
            if (!level.isClientSide && level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer
                    && level.getBlockEntity(position) instanceof LegacyMachineBlockEntity machine) {
                ItemStack held = player.getItemInHand(hand);
                // Using the dial with a finished complex map checks the answer. Using it with
                // anything else, including an empty hand, starts a new round.
                if (LegacyDimensionPuzzleBlocks.isComplexMap(held)) {
                    if (checkWin(level, position, machine, player)) {
                        Item mazeToken = LegacyContent.item("maze_token");
                        if (mazeToken != null) {
                            // On a win, one map is swapped for a maze token, the player is moved
                            // and the round is reset. A failed check leaves the round running.
                            exchangeOneHeld(player, hand, mazeToken);
                            transfer(serverPlayer, LegacyDimensionProtectionEvents.CELESTIAL_VOID, 1465.0, 65.0, 431.0);
                            resetGame(level, position, machine);
                        }
                    }
                } else {
                    resetGame(level, position, machine);
                }
                return InteractionResult.sidedSuccess(false);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Collects the square rings of tiles around the center and lights one random tile in each
        private static void resetGame(final Level level, final BlockPos center, final LegacyMachineBlockEntity machine) {
            Block tile = LegacyContent.block("alignment_tile");
            if (tile == null) {
                return;
            }
            List<List<BlockPos>> rings = new ArrayList<>();
            boolean foundEnd = false;
            // Rings are gathered outward from distance 1, and the scan stops at the first gap in
            // the tiles. For example, tiles fully filling distances 1 to 3 with none at 4 give
            // three rings of 8, 16 and 24 positions. A ring at distance d has 8 × d cells.
            for (int distance = 1; distance <= MAX_ALIGNMENT_RINGS && !foundEnd; distance++) {
                List<BlockPos> ring = new ArrayList<>();
                ring:
                for (int x = -distance; x <= distance; x++) {
                    for (int z = -distance; z <= distance; z++) {
                        // A position lies on the ring at distance d when its larger axis offset
                        // equals d, which selects the border of a square.
                        if (Math.max(Math.abs(x), Math.abs(z)) == distance) {
                            BlockPos ringPos = center.offset(x, 0, z);
                            if (!level.getBlockState(ringPos).is(tile)) {
                                foundEnd = true;
                                // In scan order from the (-d, -d) corner, positions gathered
                                // before the first gap still form a ring entry, and the scan goes
                                // no further out.
                                break ring;
                            }
                            ring.add(ringPos);
                            // Each tile in a ring is cleared first, so once the loop below runs,
                            // only the chosen tile in each ring is lit.
                            setLit(level, ringPos, false);
                        }
                    }
                }
                if (!ring.isEmpty()) {
                    rings.add(ring);
                }
            }

            for (List<BlockPos> ring : rings) {
                BlockPos lit = ring.get(level.random.nextInt(ring.size()));
                setLit(level, lit, true);
            }

            CompoundTag data = machine.legacyData();
            // The round is active only if at least one ring was found. The direction, from 0 to 3,
            // maps in checkWin to North, East, West and South. With an empty mask, no ring turns
            // until a tile is used.
            data.putBoolean("AlignmentActive", !rings.isEmpty());
            data.putInt("AlignmentRingCount", rings.size());
            data.putInt("AlignmentDirection", level.random.nextInt(4));
            data.putInt("AlignmentActiveMask", 0);
            data.putInt("AlignmentTimer", 0);
            machine.setChanged();
            // The old and new states passed here are the same, and flag 2 sends the block's
            // current state to clients again.
            level.sendBlockUpdated(center, level.getBlockState(center), level.getBlockState(center), 2);
        }

        private static void toggleRing(final Level level, final BlockPos center, final LegacyMachineBlockEntity machine, final BlockPos tile) {
            CompoundTag data = machine.legacyData();
            // The ring index is the tile's larger axis distance from the dial minus 1. For
            // example, with the dial at (0, 0) and the tile at (2, -1), max(2, 1) - 1 = 1, so bit
            // 1 flips.
            int ring = Math.max(Math.abs(tile.getX() - center.getX()), Math.abs(tile.getZ() - center.getZ())) - 1;
            // The count is clamped to 0 through 15 and written back, so a stored value outside
            // that range is corrected before any bit is used.
            int count = Mth.clamp(data.getInt("AlignmentRingCount"), 0, MAX_ALIGNMENT_RINGS);
            data.putInt("AlignmentRingCount", count);
            if (ring < 0 || ring >= count) {
                return;
            }
            int mask = data.getInt("AlignmentActiveMask");
            // XOR switches the ring on or off, so using any tile of the same ring again stops that
            // ring.
            data.putInt("AlignmentActiveMask", mask ^ (1 << ring));
            machine.setChanged();
        }

        private static void tickGame(final Level level, final BlockPos center, final LegacyMachineBlockEntity machine) {
            CompoundTag data = machine.legacyData();
            if (!data.getBoolean("AlignmentActive")) {
                return;
            }
            int timer = data.getInt("AlignmentTimer");
            // After each move the timer is set to 1. The next tick only counts it down to 0, and
            // the tick after that moves again, so turning rings advance one cell every two ticks.
            if (timer > 0) {
                data.putInt("AlignmentTimer", timer - 1);
                machine.setChanged();
                return;
            }

            data.putInt("AlignmentTimer", 1);
            int mask = data.getInt("AlignmentActiveMask");
            int count = Mth.clamp(data.getInt("AlignmentRingCount"), 0, MAX_ALIGNMENT_RINGS);
            data.putInt("AlignmentRingCount", count);
            // Bit i of the mask controls the ring at distance i + 1.
            for (int ring = 0; ring < count; ring++) {
                if ((mask & (1 << ring)) != 0) {
                    rotateRing(level, center, ring + 1);
                }
            }
        }

        // Moves the lit tile of the ring at the given distance one step along the ring
        private static void rotateRing(final Level level, final BlockPos center, final int distance) {
            Block tile = LegacyContent.block("alignment_tile");
            if (tile == null) {
                return;
            }
            BlockPos lit = null;
            // The first lit tile found on the border, in scan order, is the one that moves. If the
            // ring has no lit tile, nothing changes.
            for (int x = -distance; x <= distance && lit == null; x++) {
                for (int z = -distance; z <= distance; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) == distance
                            && level.getBlockState(center.offset(x, 0, z)).is(tile)
                            && level.getBlockState(center.offset(x, 0, z)).getValue(ALIGNMENT_LIT)) {
                        lit = center.offset(x, 0, z);
                        break;
                    }
                }
            }
            if (lit == null) {
                return;
            }

            int x = lit.getX() - center.getX();
            int z = lit.getZ() - center.getZ();
            Direction direction;
            // These cases walk the border counterclockwise, seen from above with north up: the
            // east side moves north, the north side west, the west side south and the south side
            // east. At distance 1, the lit tile goes from (1, 0) to (1, -1), (0, -1), (-1, -1) and
            // so on, returning to its start after 8 steps.
            if (x == distance && z > -distance) {
                direction = Direction.NORTH;
            } else if (x == -distance && z < distance) {
                direction = Direction.SOUTH;
            } else if (z == distance && x < distance) {
                direction = Direction.EAST;
            } else if (z == -distance && x > -distance) {
                direction = Direction.WEST;
            } else {
                return;
            }

            BlockPos next = lit.relative(direction);
            // The light moves only if the next cell is also a tile. Otherwise it stays where it is
            // for this step.
            if (level.getBlockState(next).is(tile)) {
                setLit(level, lit, false);
                setLit(level, next, true);
            }
        }

        private static boolean checkWin(final Level level, final BlockPos center, final LegacyMachineBlockEntity machine, final Player player) {
            CompoundTag data = machine.legacyData();
            int count = Mth.clamp(data.getInt("AlignmentRingCount"), 0, MAX_ALIGNMENT_RINGS);
            data.putInt("AlignmentRingCount", count);
            // With no rings recorded, the game resets itself and the check fails without a
            // message.
            if (count <= 0) {
                resetGame(level, center, machine);
                return false;
            }

            Direction direction = switch (data.getInt("AlignmentDirection")) {
                case 1 -> Direction.EAST;
                case 2 -> Direction.WEST;
                case 3 -> Direction.SOUTH;
                default -> Direction.NORTH;
            };
            // Only the outermost ring is checked, at the middle of its side in the stored
            // direction. For example, with a count of 3, direction 1 (East) and the dial at (10,
            // 64, 10), the tile at (13, 64, 10) must be lit.
            BlockPos required = center.relative(direction, count);
            Block tile = LegacyContent.block("alignment_tile");
            if (tile != null
                    && level.getBlockState(required).is(tile)
                    && level.getBlockState(required).getValue(ALIGNMENT_LIT)) {
                return true;
            }
            String name = switch (direction) {
                case WEST -> "West";
                case SOUTH -> "South";
                case EAST -> "East";
                default -> "North";
            };
            // On a miss, the player is told which direction to aim for, and the round keeps
            // running.
            player.sendSystemMessage(Component.literal("The dials must point " + name).withStyle(ChatFormatting.GOLD));
            return false;
        }

        private static void setLit(final Level level, final BlockPos position, final boolean lit) {
            BlockState state = level.getBlockState(position);
            // Positions that don't hold an alignment tile are left untouched. setBlockAndUpdate
            // notifies both neighbours and clients of the new lit value.
            if (state.getBlock() instanceof LegacyAlignmentTileBlock) {
                level.setBlockAndUpdate(position, state.setValue(ALIGNMENT_LIT, lit));
            }
        }
    }
}
