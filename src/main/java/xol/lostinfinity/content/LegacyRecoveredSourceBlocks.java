/*
 * Turns string ids into custom Block instances, each with its own interaction logic: teleporting
 * screens, a launch-pad check, item exchanges, two tile-flipping puzzles, a glow block that can
 * spawn a mob, a snake steering input and a tetromino crafting board. tryCreate is the entry point
 * and returns null for ids it does not handle. Shared helpers look up items, blocks and sounds by
 * id through LegacyContent and skip the work when a lookup yields null. The ring and rotatable
 * puzzles share the Board record, board() and solved(), while the neocrafting block locates its
 * board with its own Orientation record and a 12-block scan limit. World changes are made only on
 * the server side.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;

final class LegacyRecoveredSourceBlocks {
    /**
     * Used by AtomiteOreBlock and TerrorGlowBlock, each of which adds it in
     * createBlockStateDefinition. Ring tiles use LegacyRowPuzzleBlocks.ACTIVE, which is a
     * different property object.
     */
    private static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * Block state named "amount" with the range 0 to 4. MonomerCubeBlock registers it, and
     * monomerAmountProperty exposes it so code outside this class can read or set it on those
     * states.
     */
    private static final IntegerProperty MONOMER_AMOUNT = IntegerProperty.create("amount", 0, 4);
    /**
     * Rotatable tiles count as solved only when every tile on the board faces NORTH under this
     * property.
     */
    private static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    private LegacyRecoveredSourceBlocks() {
    }

    static IntegerProperty monomerAmountProperty() {
        return MONOMER_AMOUNT;
    }

    /**
     * Contest screen ids are looked up in CONTEST_GAMES first, and only then are the fixed ids
     * matched. For example, "screen_duel" gives ContestScreenBlock(5) and "snake_guide_right"
     * gives SnakeGuideBlock(true). Any other id returns null, so the caller has to handle ids this
     * class does not build.
     */
    @Nullable
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        Integer game = CONTEST_GAMES.get(id);
        if (game != null) {
            return new ContestScreenBlock(game, properties);
        }
        return switch (id) {
            case "launch_core" -> new LaunchCoreBlock(properties);
            case "main_power_terminal" -> new MainPowerTerminalBlock(properties);
            case "puzzle_key_block" -> new PuzzleKeyBlock(properties);
            case "atomite_ore" -> new AtomiteOreBlock(properties);
            case "ring_game" -> new RingGameBlock(properties);
            case "rotatable_tile_game" -> new RotatableTileGameBlock(properties);
            case "terror_glow" -> new TerrorGlowBlock(properties);
            case "monomer_cube" -> new MonomerCubeBlock(properties);
            case "neocrafting_station" -> new NeocraftingStationBlock(properties);
            case "snake_guide_left" -> new SnakeGuideBlock(false, properties);
            case "snake_guide_right" -> new SnakeGuideBlock(true, properties);
            default -> null;
        };
    }

    /**
     * Maps each screen id to the game number that targetFor switches on. Every number here, from
     * -4 to -1 and from 1 to 13, has a case in targetFor, and zero is not used. Map.ofEntries
     * builds an immutable map and rejects duplicate keys when the class initialises.
     */
    private static final Map<String, Integer> CONTEST_GAMES = Map.ofEntries(
        Map.entry("screen_chemist", -4),
        Map.entry("screen_archeologist", -3),
        Map.entry("screen_lobbychanger", -2),
        Map.entry("screen_blackmarket", -1),
        Map.entry("screen_holodeck", 1),
        Map.entry("screen_hunterkiller", 2),
        Map.entry("screen_redlight", 3),
        Map.entry("screen_bombers", 4),
        Map.entry("screen_duel", 5),
        Map.entry("screen_lightbridge", 6),
        Map.entry("screen_targets", 7),
        Map.entry("screen_battlesnakes", 8),
        Map.entry("screen_laserwarz", 9),
        Map.entry("screen_parkour", 10),
        Map.entry("screen_dodgeball", 11),
        Map.entry("screen_inkwars", 12),
        Map.entry("screen_obstaclealley", 13)
    );

    /**
     * Returns false when the id does not resolve to an item, so a missing item never matches what
     * the player is holding.
     */
    private static boolean itemIs(ItemStack stack, String id) {
        Item item = LegacyContent.item(id);
        return item != null && stack.is(item);
    }

    /**
     * Takes one item from the stack in the given hand. When the last item goes, the stack becomes
     * empty.
     */
    private static void consume(Player player, InteractionHand hand) {
        player.getItemInHand(hand).shrink(1);
    }

    /**
     * Passing a null player to playSound means every nearby client hears the sound, including the
     * player who triggered it. Nothing plays if the sound id does not resolve.
     */
    private static void sound(Level level, BlockPos position, String id, SoundSource source, float volume, float pitch) {
        SoundEvent event = LegacyContent.sound(id);
        if (event != null) {
            level.playSound(null, position, event, source, volume, pitch);
        }
    }

    /**
     * Spawns a single item two blocks above the position. Its velocity is zeroed so it does not
     * get the random scatter motion and drops straight down. Nothing spawns if the item id does
     * not resolve.
     */
    private static void drop(Level level, BlockPos position, String id) {
        Item item = LegacyContent.item(id);
        if (item == null) {
            return;
        }
        ItemEntity entity = new ItemEntity(level, position.getX(), position.getY() + 2.0D, position.getZ(), new ItemStack(item));
        entity.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(entity);
    }

    /**
     * True only when the id resolves to a block and the block state at the position is that block.
     */
    private static boolean isBlock(Level level, BlockPos position, String id) {
        Block block = LegacyContent.block(id);
        return block != null && level.getBlockState(position).is(block);
    }

    /**
     * Teleports the user to the destination tied to the stored game number, shows the
     * destination's title on the action bar and plays a teleport sound.
     */
    private static final class ContestScreenBlock extends Block {
        private final int game;

        private ContestScreenBlock(int game, BlockBehaviour.Properties properties) {
            super(properties);
            this.game = game;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // Sneaking players and client-side calls return at once without teleporting. The
            // client still gets a success result, so the arm swings.
            if (player.isShiftKeyDown() || level.isClientSide) {
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // A per-game target is used only when the level's dimension path matches and the
            // player stands at x 6 or less. In every other case the destination is the Games Lobby
            // at (-93, 34, 0). For example, a screen_duel user at x = 3 in that dimension lands at
            // (85, 43, 255), "The Duel Arena", but at x = 10 they go to the lobby.
            boolean inHall = "grandmasteroutpost".equals(level.dimension().location().getPath());
            Target target = inHall && player.getX() <= 6.0D ? targetFor(game) : new Target(-93.0D, 34.0D, 0.0D, "Games Lobby");
            // Reached only for a game number that has no case in targetFor.
            if (target == null) {
                return InteractionResult.sidedSuccess(false);
            }
            player.teleportTo(target.x(), target.y(), target.z());
            // The motion is zeroed and hurtMarked is set so the server sends the zeroed velocity
            // to the client and the player does not keep moving after the teleport.
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
            // The true flag shows the title on the action bar instead of in chat.
            player.displayClientMessage(Component.literal(target.title()), true);
            sound(level, position, "minigame_teleport", SoundSource.PLAYERS, 1.0F, 1.0F);
            return InteractionResult.sidedSuccess(false);
        }

        @Nullable
        private static Target targetFor(int game) {
            return switch (game) {
                case -4 -> new Target(111.0D, 33.5D, 8.0D, "Chemistry");
                case -3 -> new Target(92.0D, 33.5D, 39.0D, "Archeology");
                case -2 -> new Target(-14.0D, 32.0D, 14.5D, "Grand Entry");
                case -1 -> new Target(92.0D, 33.5D, 8.0D, "The Black Market");
                case 1 -> new Target(151.0D, 35.0D, 125.0D, "The Holodeck");
                case 2 -> new Target(70.0D, 32.0D, 165.0D, "Hunters");
                case 3 -> new Target(65.0D, 37.0D, -53.5D, "Redlight Greenbridge");
                case 4 -> new Target(88.0D, 39.0D, -152.5D, "Bombers");
                case 5 -> new Target(85.0D, 43.0D, 255.0D, "The Duel Arena");
                case 6 -> new Target(137.0D, 51.5D, -213.0D, "The Light Bridge");
                case 7 -> new Target(84.0D, 37.5D, 326.0D, "Target Time");
                case 8 -> new Target(190.0D, 34.0D, 27.0D, "Battle Snakes");
                case 9 -> new Target(164.0D, 42.5D, 164.0D, "Laser Warz");
                case 10 -> new Target(181.0D, 51.5D, 267.0D, "Parkour Trials");
                case 11 -> new Target(180.0D, 54.5D, -75.0D, "Trampoline Dodgeball");
                case 12 -> new Target(166.0D, 39.5D, -152.0D, "Ink Wars");
                case 13 -> new Target(298.0D, 51.5D, 26.0D, "Obstacle Alley");
                default -> null;
            };
        }

        private record Target(double x, double y, double z, String title) {
        }
    }

    /**
     * Checks a launch layout around this block: a 5x5 ring of 24 launch pads and four rows of five
     * coordinators at distance 3. It lights every pad when each row's color-times-shape total hits
     * its goal.
     */
    private static final class LaunchCoreBlock extends Block {
        private LaunchCoreBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (player.isShiftKeyDown() || level.isClientSide) {
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // Every pad position must hold a powered or unpowered pad. Each missing pad lowers the
            // count below 24, and the check stops there before any coordinator is inspected.
            int pads = countPads(level, position, false);
            if (pads != 24) {
                player.sendSystemMessage(Component.literal("Launch pad missing!"));
                return InteractionResult.sidedSuccess(false);
            }
            // Rows 0 and 1 run along x at z + 3 and z - 3. Rows 2 and 3 run along z at x + 3 and x
            // - 3. For example, row 2 checks the offsets (3, 0, -2) through (3, 0, 2).
            boolean correct = true;
            for (int row = 0; row < 4; row++) {
                int total = 0;
                for (int column = 0; column < 5; column++) {
                    BlockPos check = row < 2 ? position.offset(-2 + column, 0, row % 2 == 0 ? 3 : -3) : position.offset(row % 2 == 0 ? 3 : -3, 0, -2 + column);
                    BlockState checkState = level.getBlockState(check);
                    if (checkState.getBlock() instanceof LegacyLaunchCoordinatorBlock coordinator) {
                        // Each coordinator adds the product of its color and shape values to its
                        // row's total.
                        total += coordinator.coordinatorColor() * coordinator.coordinatorShape();
                    } else {
                        // A missing coordinator marks the check failed but does not stop the
                        // loops, so the player gets one message for every missing position and for
                        // every row that misses its goal.
                        correct = false;
                        player.sendSystemMessage(Component.literal("Coordinator missing!"));
                    }
                }
                // The goals rise by 5 per row: 22, 27, 32 and 37. A total only has to equal the
                // goal, so any mix of products that sums to it passes.
                int goal = 22 + 5 * row;
                if (total != goal) {
                    correct = false;
                    player.sendSystemMessage(Component.literal("Row did not equal goal of: " + goal + ". Outcome was: " + total));
                }
            }
            if (correct) {
                // Only a fully correct layout gets here. The light pass then overwrites all 24 pad
                // positions with powered pads.
                countPads(level, position, true);
                sound(level, position, "supermutation", SoundSource.MASTER, 1.0F, 1.0F);
                if (level instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.END_ROD, position.getX() + 0.5D, position.getY() + 1.0D, position.getZ() + 0.5D, 48, 2.0D, 0.5D, 2.0D, 0.08D);
                }
            }
            return InteractionResult.sidedSuccess(false);
        }

        /**
         * In count mode this counts pad blocks of either kind and returns 0 when the powered pad
         * id does not resolve. In light mode it sets every position to the powered pad, whatever
         * was there, and returns 0.
         */
        private static int countPads(Level level, BlockPos center, boolean light) {
            Block powered = LegacyContent.block("launch_pad");
            Block unpowered = LegacyContent.block("launch_pad_unpowered");
            int count = 0;
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    if (x == 0 && z == 0) {
                        continue;
                    }
                    BlockPos check = center.offset(x, 0, z);
                    if (light) {
                        if (powered != null) {
                            level.setBlockAndUpdate(check, powered.defaultBlockState());
                        }
                    } else if (powered != null && (level.getBlockState(check).is(powered) || unpowered != null && level.getBlockState(check).is(unpowered))) {
                        count++;
                    }
                }
            }
            return count;
        }
    }

    private static final class MainPowerTerminalBlock extends Block {
        private MainPowerTerminalBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // Holding wired_ring trades it for encrypted_power_blueprints dropped above the block.
            // Holding blueprints whose "Complete" value is 3 trades them for
            // electrical_accelerator. Every other held item still returns success without any
            // effect.
            ItemStack held = player.getItemInHand(hand);
            if (itemIs(held, "wired_ring")) {
                if (!level.isClientSide) {
                    consume(player, hand);
                    drop(level, position, "encrypted_power_blueprints");
                }
            } else if (itemIs(held, "encrypted_power_blueprints") && !level.isClientSide
                && LegacyItemStackData.has(held)
                && LegacyItemStackData.get(held).getInt("Complete") == 3) {
                consume(player, hand);
                drop(level, position, "electrical_accelerator");
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class PuzzleKeyBlock extends Block {
        private PuzzleKeyBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // Returns PASS for anything other than puzzle_key, so the held item's own use can
            // still run.
            if (!itemIs(player.getItemInHand(hand), "puzzle_key")) {
                return InteractionResult.PASS;
            }
            // On the server this gives a beacon_key if that item exists, moves the player to (0,
            // 33, 0) with zeroed motion, sends a message that includes the player's name, then
            // uses up one puzzle key and plays the arena sound.
            if (!level.isClientSide) {
                Item key = LegacyContent.item("beacon_key");
                if (key != null) {
                    player.addItem(new ItemStack(key));
                }
                player.teleportTo(0.0D, 33.0D, 0.0D);
                player.setDeltaMovement(Vec3.ZERO);
                player.sendSystemMessage(Component.literal("The Echo: Activate the beacon if you wish to play " + player.getName().getString()));
                consume(player, hand);
                sound(level, position, "arena_teleport", SoundSource.MASTER, 1.0F, 1.0F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Can be harvested only with the required pickaxe and only while ACTIVE is true. A successful
     * harvest yields atomite fragments and sets ACTIVE back to false. This class never sets ACTIVE
     * to true itself.
     */
    private static final class AtomiteOreBlock extends Block implements LegacySpecialHarvest {
        private AtomiteOreBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }

        @Override
        public Item requiredTool() {
            return LegacyContent.item("nightmare_pickaxe");
        }

        @Override
        public ItemStack harvestResult(ServerLevel level, BlockPos position) {
            return new ItemStack(LegacyContent.item("atomite_fragments"));
        }

        @Override
        public boolean isHarvestable(ServerLevel level, BlockPos position, BlockState state, Player player) {
            return state.getValue(ACTIVE);
        }

        @Override
        public void afterSuccessfulHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
            level.setBlockAndUpdate(position, state.setValue(ACTIVE, false));
        }
    }

    /**
     * Runs the ring-tile puzzle whose board sits two blocks below this block. Holding
     * high_tolerance_wire uses up one wire and rescrambles the board. Any other non-sneaking use
     * checks the board and pays out high_speed_wire when every tile is active.
     */
    private static final class RingGameBlock extends Block {
        private RingGameBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (player.isShiftKeyDown()) {
                return InteractionResult.PASS;
            }
            ItemStack held = player.getItemInHand(hand);
            if (itemIs(held, "high_tolerance_wire")) {
                if (!level.isClientSide) {
                    reset(level, position);
                    consume(player, hand);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide) {
                // A board that cannot be found, or any inactive tile, means the use does nothing
                // beyond returning success.
                Board board = board(level, position, 2, "ring_tile");
                if (board != null && solved(level, board, "ring_tile")) {
                    drop(level, position, "high_speed_wire");
                    // The board is reset right after the reward so a solved board cannot be cashed
                    // in twice.
                    reset(level, position);
                    sound(level, position, "minigame_score", SoundSource.MASTER, 1.0F, 1.0F);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * First sets every tile on the located board active, which is the solved state. It
         * remembers those positions and then applies ten random neighbour toggles. Grid cells that
         * do not hold a ring tile are left alone and never picked.
         */
        private static void reset(Level level, BlockPos center) {
            Board board = board(level, center, 2, "ring_tile");
            if (board == null) {
                return;
            }
            Block tile = LegacyContent.block("ring_tile");
            if (tile == null) {
                return;
            }
            List<BlockPos> positions = new ArrayList<>();
            for (int x = 0; x < board.dimension(); x++) {
                for (int z = 0; z < board.dimension(); z++) {
                    BlockPos tilePos = board.position(x, z);
                    if (level.getBlockState(tilePos).is(tile)) {
                        level.setBlockAndUpdate(tilePos, level.getBlockState(tilePos).setValue(LegacyRowPuzzleBlocks.ACTIVE, true));
                        positions.add(tilePos);
                    }
                }
            }
            // Scramble the solved board with random neighbour toggles
            for (int i = 0; i < 10 && !positions.isEmpty(); i++) {
                // The same tile can be drawn more than once, and two draws on one tile cancel each
                // other out, because each toggle flips the same neighbours.
                toggleRingNeighbors(level, positions.get(level.random.nextInt(positions.size())));
            }
        }

        /**
         * Flips ACTIVE on the eight tiles around the position but not on the centre tile.
         * Neighbours that are not ring tiles are skipped, so tiles on the board's edge affect
         * fewer cells. Tiles next to the board are flipped as well.
         */
        private static void toggleRingNeighbors(Level level, BlockPos pos) {
            Block tile = LegacyContent.block("ring_tile");
            if (tile == null) {
                return;
            }
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && z == 0) {
                        continue;
                    }
                    BlockPos check = pos.offset(x, 0, z);
                    BlockState state = level.getBlockState(check);
                    if (state.is(tile)) {
                        level.setBlockAndUpdate(check, state.cycle(LegacyRowPuzzleBlocks.ACTIVE));
                    }
                }
            }
        }
    }

    /**
     * Runs the rotatable-tile puzzle on the block's own level. Holding geocoordinated_orb uses up
     * one orb and rescrambles the board. Any other non-sneaking use checks the board and pays out
     * georedirection_orb when all 36 tiles face NORTH.
     */
    private static final class RotatableTileGameBlock extends Block {
        private RotatableTileGameBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (player.isShiftKeyDown()) {
                return InteractionResult.PASS;
            }
            ItemStack held = player.getItemInHand(hand);
            if (itemIs(held, "geocoordinated_orb")) {
                if (!level.isClientSide) {
                    reset(level, position);
                    consume(player, hand);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide) {
                Board board = board(level, position, 0, "rotatable_tile");
                // Only a board measured at 6 tiles wide can pay out. Any other size never counts
                // as solved here.
                if (board != null && board.dimension() == 6 && solved(level, board, "rotatable_tile")) {
                    drop(level, position, "georedirection_orb");
                    reset(level, position);
                    sound(level, position, "minigame_score", SoundSource.MASTER, 1.0F, 1.0F);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * Resets a fixed 6x6 grid to NORTH whatever the measured dimension is, then applies ten
         * random rotations centred on tiles it found.
         */
        private static void reset(Level level, BlockPos center) {
            Board board = board(level, center, 0, "rotatable_tile");
            Block tile = LegacyContent.block("rotatable_tile");
            if (board == null || tile == null) {
                return;
            }
            List<BlockPos> positions = new ArrayList<>();
            for (int x = 0; x < 6; x++) {
                for (int z = 0; z < 6; z++) {
                    BlockPos tilePos = board.position(x, z);
                    BlockState tileState = level.getBlockState(tilePos);
                    if (tileState.is(tile)) {
                        level.setBlockAndUpdate(tilePos, tileState.setValue(FACING, Direction.NORTH));
                        positions.add(tilePos);
                    }
                }
            }
            for (int i = 0; i < 10 && !positions.isEmpty(); i++) {
                rotate(level, positions.get(level.random.nextInt(positions.size())));
            }
        }

        /**
         * Turns the four orthogonal neighbours and the centre tile one step clockwise. Four
         * rotations on the same tile bring all five tiles back to where they started. Cells that
         * are not tiles are skipped.
         */
        private static void rotate(Level level, BlockPos position) {
            Block tile = LegacyContent.block("rotatable_tile");
            if (tile == null) {
                return;
            }
            for (Direction direction : List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST)) {
                BlockPos check = position.relative(direction);
                BlockState checkState = level.getBlockState(check);
                if (!checkState.is(tile)) {
                    continue;
                }
                Direction facing = checkState.getValue(FACING);
                level.setBlockAndUpdate(check, checkState.setValue(FACING, facing.getClockWise()));
            }
            BlockState center = level.getBlockState(position);
            if (center.is(tile)) {
                Direction facing = center.getValue(FACING);
                level.setBlockAndUpdate(position, center.setValue(FACING, facing.getClockWise()));
            }
        }
    }

    private static final class TerrorGlowBlock extends Block {
        private TerrorGlowBlock(BlockBehaviour.Properties properties) {
            // Random ticks are enabled, and the light level is 15 while ACTIVE is true and 0
            // otherwise. The lambda can read ACTIVE because createBlockStateDefinition adds it to
            // every state.
            super(properties.randomTicks().lightLevel(state -> state.getValue(ACTIVE) ? 15 : 0));
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // Returns PASS unless the player is not sneaking and holds quickflame_solution.
            if (player.isShiftKeyDown() || !itemIs(player.getItemInHand(hand), "quickflame_solution")) {
                return InteractionResult.PASS;
            }
            // An already lit glow does nothing and keeps the solution, yet still returns success.
            if (!level.isClientSide && !state.getValue(ACTIVE)) {
                // This block is lit before the scan so that it counts toward the total. The scan
                // covers 41 x 5 x 41 = 8405 positions: 20 blocks either way horizontally and 2
                // vertically.
                level.setBlockAndUpdate(position, state.setValue(ACTIVE, true));
                List<BlockPos> lit = new ArrayList<>();
                int count = 0;
                for (int x = -20; x <= 20; x++) {
                    for (int y = -2; y <= 2; y++) {
                        for (int z = -20; z <= 20; z++) {
                            BlockPos check = position.offset(x, y, z);
                            BlockState checkState = level.getBlockState(check);
                            if (checkState.getBlock() instanceof TerrorGlowBlock && checkState.getValue(ACTIVE)) {
                                count++;
                                lit.add(check.immutable());
                            }
                        }
                    }
                }
                // Enough lit glows nearby summon the queen and reset them all
                if (count >= 8) {
                    for (BlockPos litPos : lit) {
                        BlockState litState = level.getBlockState(litPos);
                        if (litState.getBlock() instanceof TerrorGlowBlock) {
                            level.setBlockAndUpdate(litPos, litState.setValue(ACTIVE, false));
                        }
                    }
                    // The queen always spawns at (173, 35, -86), whatever the glow's position, and
                    // the particles are sent there too. If the mob type does not resolve, the
                    // glows are still switched off but nothing spawns.
                    EntityType<LegacyMob> type = LegacyWorldContent.mobType("duskerqueen");
                    if (type != null && level instanceof ServerLevel server) {
                        LegacyMob queen = type.create(server);
                        if (queen != null) {
                            queen.moveTo(173.0D, 35.0D, -86.0D, 0.0F, 0.0F);
                            server.addFreshEntity(queen);
                        }
                        server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, 173.0D, 35.0D, -86.0D, 64, 1.5D, 1.0D, 1.5D, 0.1D);
                    }
                }
                // One solution is used whenever an unlit glow gets lit, whether or not the
                // threshold is reached.
                consume(player, hand);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Defines only the amount state, from 0 to 4 with a default of 0, and enables random ticks. It
     * overrides no interaction.
     */
    private static final class MonomerCubeBlock extends Block {
        private MonomerCubeBlock(BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
            registerDefaultState(stateDefinition.any().setValue(MONOMER_AMOUNT, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(MONOMER_AMOUNT);
        }
    }

    /**
     * Each use steers the battle-snake controller in the fixed arena. The stored flag, set by the
     * id in tryCreate, picks a right or left turn.
     */
    private static final class SnakeGuideBlock extends Block {
        private final boolean right;

        private SnakeGuideBlock(boolean right, BlockBehaviour.Properties properties) {
            super(properties);
            this.right = right;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide) {
                // encapsulatingFullBlocks covers both corner blocks in full, so the box spans x
                // 162 to 221, y 40 to 60 and z 2 to 62.
                AABB arena = AABB.encapsulatingFullBlocks(new BlockPos(162, 40, 2), new BlockPos(221, 60, 62));
                // Only the first controller found in the arena is steered
                for (LegacyMob controller : level.getEntitiesOfClass(LegacyMob.class, arena, entity -> "controller_battle_snakes".equals(entity.getRecoveredId()))) {
                    // The dedicated controller class is told the turn directly. Any other mob with
                    // that id instead gets the game tick, the direction and this guide's x and z
                    // written to its persistent data.
                    if (controller instanceof LegacyBattleSnakeControllerEntity battleSnakes) {
                        battleSnakes.turnSnake(position, right);
                    } else {
                        controller.getPersistentData().putLong("SnakeGuideTick", level.getGameTime());
                        controller.getPersistentData().putBoolean("SnakeGuideRight", right);
                        controller.getPersistentData().putLong("SnakeGuideX", position.getX());
                        controller.getPersistentData().putLong("SnakeGuideZ", position.getZ());
                    }
                    // The break means at most one controller is ever updated, even if several are
                    // in the box.
                    break;
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Runs a tetromino crafting board tied to this station. Holding polycharge_solution uses one
     * up and starts a random puzzle, shown as columns of coloured goal blocks. Any other use
     * checks the coloured cells on the board against those columns and pays out a solarum vial.
     */
    private static final class NeocraftingStationBlock extends Block {
        /**
         * Each shape variant is a pair of arrays, x offsets then z offsets, for four cells. The
         * offsets are applied in world x and z, not relative to the board orientation. LINE has 2
         * variants, L has 8, T has 4, ZIG has 4 and SQUARE has 1.
         */
        private static final int[][][] LINE = {{{0, 1, 2, 3}, {0, 0, 0, 0}}, {{0, 0, 0, 0}, {0, 1, 2, 3}}};
        private static final int[][][] L = {
            {{0, 1, 2, 2}, {0, 0, 0, 1}}, {{0, 0, 0, 1}, {0, 1, 2, 2}},
            {{0, 0, 0, -1}, {0, 1, 2, 2}}, {{-1, 0, 0, 0}, {0, 0, 1, 2}},
            {{1, 0, 0, 0}, {0, 0, 1, 2}}, {{0, 1, 2, 2}, {0, 0, 0, -1}},
            {{0, 0, 1, 2}, {-1, 0, 0, 0}}, {{0, 0, 1, 2}, {1, 0, 0, 0}}
        };
        private static final int[][][] T = {
            {{0, 1, 1, 2}, {0, 0, -1, 0}}, {{0, 1, 1, 1}, {0, 1, 0, -1}},
            {{0, 0, 0, 1}, {1, 0, -1, 0}}, {{0, 1, 1, 2}, {0, 0, 1, 0}}
        };
        private static final int[][][] ZIG = {
            {{0, 0, 1, 1}, {-1, 0, 0, 1}}, {{1, 1, 0, 0}, {-1, 0, 0, 1}},
            {{0, 1, 1, 2}, {0, 0, 1, 1}}, {{0, 1, 1, 2}, {0, 0, -1, -1}}
        };
        private static final int[][][] SQUARE = {{{0, 0, 1, 1}, {0, 1, 0, 1}}};

        private NeocraftingStationBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // Every use without the solution runs the board check, so using the station with an
            // empty hand checks the board.
            if (itemIs(player.getItemInHand(hand), "polycharge_solution")) {
                if (!level.isClientSide) {
                    startPuzzle(level, position, player);
                    consume(player, hand);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide) {
                checkPuzzle(level, position, player);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        private static void startPuzzle(Level level, BlockPos position, Player player) {
            Orientation orientation = orientation(level, position);
            if (orientation == null) {
                player.sendSystemMessage(Component.literal("The Neocrafting Station is missing its board."));
                return;
            }
            // The width and height are each 1 to 3 groups of 4 cells, so the area to fill is
            // (width*4) by (height*4) cells. At four cells per tetromino, that needs
            // width*height*4 pieces. For example, width 2 and height 3 give an 8 by 12 area, 96
            // cells and 24 pieces.
            int width = level.random.nextInt(3) + 1;
            int height = level.random.nextInt(3) + 1;
            int pieces = width * height * 4;
            // Each piece is given a colour uniformly at random, so some colours can end up with
            // zero pieces.
            int[] counts = new int[5];
            for (int i = 0; i < pieces; i++) {
                counts[level.random.nextInt(counts.length)]++;
            }
            // The reset clears the old goal columns and powers down the board before the new goals
            // are placed.
            reset(level, orientation);
            BlockPos ref = orientation.reference();
            // The goal columns stand at 1, 3, 5, 7 and 9 steps along the right direction, one
            // block above the reference. placeGoals caps each column at 10 blocks, so any colour
            // with more than 10 pieces shows only 10.
            placeGoals(level, ref, orientation, "neocraft_goal_blue", counts[0], 1);
            placeGoals(level, ref, orientation, "neocraft_goal_orange", counts[1], 3);
            placeGoals(level, ref, orientation, "neocraft_goal_pink", counts[2], 5);
            placeGoals(level, ref, orientation, "neocraft_goal_green", counts[3], 7);
            placeGoals(level, ref, orientation, "neocraft_goal_yellow", counts[4], 9);
            player.sendSystemMessage(Component.literal("Fill in an " + width * 4 + " by " + height * 4 + " area with the pieces shown."));
        }

        /**
         * Stacks up to count blocks, with a hard limit of 10, upward from the column base. Nothing
         * is placed if the goal id does not resolve.
         */
        private static void placeGoals(Level level, BlockPos ref, Orientation orientation, String id, int count, int offset) {
            Block goal = LegacyContent.block(id);
            if (goal == null) {
                return;
            }
            BlockPos base = ref.offset(orientation.rightX() * offset, 1, orientation.rightZ() * offset);
            for (int i = 0; i < count && i <= 9; i++) {
                level.setBlockAndUpdate(base.above(i), goal.defaultBlockState());
            }
        }

        private static void checkPuzzle(Level level, BlockPos position, Player player) {
            Orientation orientation = orientation(level, position);
            if (orientation == null) {
                return;
            }
            BlockPos ref = orientation.reference();
            // Reads the goals back by counting the stacked goal blocks in each column, at the same
            // offsets placeGoals uses. Each count stops at 10.
            int[] goals = new int[5];
            String[] goalIds = {"neocraft_goal_blue", "neocraft_goal_orange", "neocraft_goal_pink", "neocraft_goal_green", "neocraft_goal_yellow"};
            for (int i = 0; i < goals.length; i++) {
                Block goal = LegacyContent.block(goalIds[i]);
                if (goal == null) {
                    continue;
                }
                BlockPos check = ref.offset(orientation.rightX() * (1 + i * 2), 1, orientation.rightZ() * (1 + i * 2));
                while (level.getBlockState(check).is(goal) && goals[i] <= 9) {
                    goals[i]++;
                    check = check.above();
                }
            }
            int totalGoals = 0;
            for (int goal : goals) {
                totalGoals += goal;
            }
            // With no goal blocks standing, crafting is refused and the board is left untouched.
            if (totalGoals == 0) {
                player.sendSystemMessage(Component.literal("No Goal Blocks Present. Cannot craft"));
                return;
            }
            BlockPos start = boardStart(level, orientation);
            int[] colors = new int[5];
            boolean failed = start == null;
            if (!failed) {
                // The inner break only leaves the z loop, and the outer loop's !failed test is
                // what stops the x loop. Each coloured cell has to lie inside at least one full
                // placement of its colour's shape. Overlapping placements are not ruled out.
                for (int x = 0; x < MAX_NEOCRAFT_BOARD_SCAN && !failed; x++) {
                    for (int z = 0; z < MAX_NEOCRAFT_BOARD_SCAN; z++) {
                        BlockPos check = start.offset(orientation.rightX() * x + orientation.upX() * z, 0, orientation.rightZ() * x + orientation.upZ() * z);
                        String kind = neoColor(level.getBlockState(check));
                        if (kind == null || "unpowered".equals(kind)) {
                            continue;
                        }
                        int index = colorIndex(kind);
                        colors[index]++;
                        if (!findPiece(level, check, kind)) {
                            failed = true;
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < colors.length; i++) {
                // Integer division turns cell counts into whole pieces, and each colour needs at
                // least as many pieces as its goal. For example, a blue goal of 3 needs 12 blue
                // cells, while 11 cells give 2 pieces and fail. Extra cells are allowed.
                if (colors[i] / 4 < goals[i]) {
                    failed = true;
                }
            }
            if (failed) {
                player.sendSystemMessage(Component.literal("You have failed to input the correct configuration."));
                return;
            }
            // The reward is given before the reset, and the reset clears the goals and powers down
            // the board so the same layout cannot pay out twice.
            Item vial = LegacyContent.item("solarum_vial");
            if (vial != null) {
                player.addItem(new ItemStack(vial));
            }
            player.sendSystemMessage(Component.literal("Craft Successful!"));
            sound(level, position, "machine_craft", SoundSource.MASTER, 1.0F, 1.0F);
            reset(level, orientation);
        }

        /**
         * Clears six columns, at right offsets 1, 3, 5, 7, 9 and 11, ten blocks high with the
         * empty goal block. It then sets every neocraft cell in the 12x12 scan to the unpowered
         * block. The columns are left alone if the empty goal id does not resolve.
         */
        private static void reset(Level level, Orientation orientation) {
            Block empty = LegacyContent.block("neocraft_goal_empty");
            BlockPos ref = orientation.reference();
            for (int i = 0; i <= 5; i++) {
                BlockPos clear = ref.offset(orientation.rightX() * (i * 2 + 1), 1, orientation.rightZ() * (i * 2 + 1));
                for (int y = 0; y <= 9; y++) {
                    if (empty != null) {
                        level.setBlockAndUpdate(clear.above(y), empty.defaultBlockState());
                    }
                }
            }
            BlockPos start = boardStart(level, orientation);
            Block unpowered = LegacyContent.block("neocraft_unpowered");
            if (start == null || unpowered == null) {
                return;
            }
            for (int x = 0; x < MAX_NEOCRAFT_BOARD_SCAN; x++) {
                for (int z = 0; z < MAX_NEOCRAFT_BOARD_SCAN; z++) {
                    BlockPos check = start.offset(orientation.rightX() * x + orientation.upX() * z, 0, orientation.rightZ() * x + orientation.upZ() * z);
                    if (isNeocraft(level.getBlockState(check))) {
                        level.setBlockAndUpdate(check, unpowered.defaultBlockState());
                    }
                }
            }
        }

        @Nullable
        private static Orientation orientation(Level level, BlockPos station) {
            // The reference sits at (-7, -2, +13) from the station. The sides of the reference are
            // tried in the order -x, +x, +z, -z, and the first neocraft block found fixes the
            // right and up directions. For example, a board block at -x gives right = +z and up =
            // +x.
            BlockPos ref = station.offset(-7, -2, 13);
            if (isNeocraft(level.getBlockState(ref.offset(-1, 0, 0)))) {
                return new Orientation(ref, 0, 1, 1, 0);
            }
            if (isNeocraft(level.getBlockState(ref.offset(1, 0, 0)))) {
                return new Orientation(ref, 0, -1, -1, 0);
            }
            if (isNeocraft(level.getBlockState(ref.offset(0, 0, 1)))) {
                return new Orientation(ref, 1, 0, 0, -1);
            }
            if (isNeocraft(level.getBlockState(ref.offset(0, 0, -1)))) {
                return new Orientation(ref, -1, 0, 0, 1);
            }
            return null;
        }

        // Walks down and then left from the reference to the board's corner
        @Nullable
        private static BlockPos boardStart(Level level, Orientation orientation) {
            // Walks in the minus-up direction while it is on neocraft blocks, for at most 12
            // steps, then steps back onto the last one. It does the same in the minus-right
            // direction. If a walk is still on the board after 12 steps, the board is treated as
            // too large and null is returned.
            BlockPos check = orientation.reference().offset(-orientation.upX(), 0, -orientation.upZ());
            for (int i = 0; i < MAX_NEOCRAFT_BOARD_SCAN && isNeocraft(level.getBlockState(check)); i++) {
                check = check.offset(-orientation.upX(), 0, -orientation.upZ());
            }
            if (isNeocraft(level.getBlockState(check))) {
                return null;
            }
            check = check.offset(orientation.upX(), 0, orientation.upZ());
            for (int i = 0; i < MAX_NEOCRAFT_BOARD_SCAN && isNeocraft(level.getBlockState(check)); i++) {
                check = check.offset(-orientation.rightX(), 0, -orientation.rightZ());
            }
            if (isNeocraft(level.getBlockState(check))) {
                return null;
            }
            check = check.offset(orientation.rightX(), 0, orientation.rightZ());
            return isNeocraft(level.getBlockState(check)) ? check : null;
        }

        /**
         * Tries every variant of the colour's shape with each of its four cells in turn as the
         * anchor at this position. It returns true on the first placement whose four cells are all
         * this colour's block. For example, a blue cell with the horizontal line and anchor 2
         * checks x offsets -2, -1, 0 and +1.
         */
        private static boolean findPiece(Level level, BlockPos position, String color) {
            int[][][] shapes = switch (color) {
                case "blue" -> LINE;
                case "orange" -> L;
                case "pink" -> T;
                case "green" -> ZIG;
                case "yellow" -> SQUARE;
                default -> null;
            };
            Block target = LegacyContent.block("neocraft_" + color);
            if (shapes == null || target == null) {
                return false;
            }
            for (int[][] shape : shapes) {
                for (int anchor = 0; anchor < shape[0].length; anchor++) {
                    boolean fits = true;
                    for (int point = 0; point < shape[0].length; point++) {
                        BlockPos check = position.offset(shape[0][point] - shape[0][anchor], 0, shape[1][point] - shape[1][anchor]);
                        if (!level.getBlockState(check).is(target)) {
                            fits = false;
                            break;
                        }
                    }
                    if (fits) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Nullable
        private static String neoColor(BlockState state) {
            // Returns the colour suffix, or "unpowered", for a neocraft block, and null for
            // anything else, including goal blocks.
            for (String id : List.of("blue", "green", "yellow", "orange", "pink", "unpowered")) {
                Block block = LegacyContent.block("neocraft_" + id);
                if (block != null && state.is(block)) {
                    return id;
                }
            }
            return null;
        }

        /**
         * Any colour without a case maps to 0, the blue slot. The callers only pass colours from
         * neoColor, and "unpowered" is filtered out before this is called.
         */
        private static int colorIndex(String color) {
            return switch (color) {
                case "orange" -> 1;
                case "pink" -> 2;
                case "green" -> 3;
                case "yellow" -> 4;
                default -> 0;
            };
        }

        /**
         * Matches any of the six board blocks, including the unpowered one. This is how the walks
         * and scans tell where the board ends.
         */
        private static boolean isNeocraft(BlockState state) {
            for (String id : NEOCRAFT_IDS) {
                Block block = LegacyContent.block(id);
                if (block != null && state.is(block)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The reference position plus two horizontal unit vectors: right steps across the goal
         * columns and the board, and up is the board's second axis.
         */
        private record Orientation(BlockPos reference, int rightX, int rightZ, int upX, int upZ) {
        }
    }

    /**
     * The reference is the board's first tile. dx and dz are the signs of the steps along columns
     * and rows, and position(column, row) turns grid coordinates into a world position.
     */
    private record Board(BlockPos reference, int dx, int dz, int dimension) {
        private BlockPos position(int column, int row) {
            return reference.offset(dx * column, 0, dz * row);
        }
    }

    private static final int MAX_GAME_BOARD_DIMENSION = 64;

    // Finds a square tile board starting diagonally next to the probe position
    @Nullable
    private static Board board(Level level, BlockPos center, int yOffset, String tileId) {
        Block tile = LegacyContent.block(tileId);
        if (tile == null) {
            return null;
        }
        // The probe is lowered by yOffset. The four diagonal neighbours are tried in the order
        // (+,+), (-,+), (-,-), (+,-), and the first tile found becomes the reference. The width is
        // measured along x only, and the board is taken to be square, with rows running the dz
        // way. If 64 tiles in a row are followed by a 65th, null is returned.
        BlockPos probe = center.offset(0, -yOffset, 0);
        for (int[] direction : new int[][]{{1, 1}, {-1, 1}, {-1, -1}, {1, -1}}) {
            if (!level.getBlockState(probe.offset(direction[0], 0, direction[1])).is(tile)) {
                continue;
            }
            BlockPos reference = probe.offset(direction[0], 0, direction[1]);
            int dimension = 0;
            while (dimension < MAX_GAME_BOARD_DIMENSION && level.getBlockState(reference.offset(direction[0] * dimension, 0, 0)).is(tile)) {
                dimension++;
            }
            if (dimension == MAX_GAME_BOARD_DIMENSION && level.getBlockState(reference.offset(direction[0] * dimension, 0, 0)).is(tile)) {
                return null;
            }
            if (dimension > 0) {
                return new Board(reference, direction[0], direction[1], dimension);
            }
        }
        return null;
    }

    /**
     * Every cell of the dimension-by-dimension square must hold the tile. Ring tiles must also be
     * active, and rotatable tiles must face NORTH. Any other tile id only needs the tiles to be
     * present.
     */
    private static boolean solved(Level level, Board board, String tileId) {
        Block tile = LegacyContent.block(tileId);
        if (tile == null) {
            return false;
        }
        for (int x = 0; x < board.dimension(); x++) {
            for (int z = 0; z < board.dimension(); z++) {
                BlockState state = level.getBlockState(board.position(x, z));
                if (!state.is(tile)) {
                    return false;
                }
                if (tileId.equals("ring_tile") && (!state.hasProperty(LegacyRowPuzzleBlocks.ACTIVE) || !state.getValue(LegacyRowPuzzleBlocks.ACTIVE))) {
                    return false;
                }
                if (tileId.equals("rotatable_tile") && (!state.hasProperty(FACING) || state.getValue(FACING) != Direction.NORTH)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Serves both as the step limit for the corner walk and as the size of the square that is
     * scanned and reset. It matches the largest area startPuzzle can ask for: 3 * 4 = 12.
     */
    private static final int MAX_NEOCRAFT_BOARD_SCAN = 12;

    /**
     * Every block id that counts as part of the neocrafting board, used by isNeocraft.
     */
    private static final List<String> NEOCRAFT_IDS = List.of(
        "neocraft_blue",
        "neocraft_green",
        "neocraft_yellow",
        "neocraft_orange",
        "neocraft_pink",
        "neocraft_unpowered"
    );
}
