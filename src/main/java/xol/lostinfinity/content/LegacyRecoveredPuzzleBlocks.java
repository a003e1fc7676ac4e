/*
 * Builds the interactive puzzle blocks for a maze, a sliding-tile chip formatter, a forge and
 * track triggers, chosen by registry path in tryCreate, and each block reads and rewrites world
 * blocks at fixed or relative coordinates. The maze creator lays a maze at MAZE_REFERENCE and puts
 * a guide at its start. Guide buttons then step that guide along track cells, firing trigger
 * blocks on the way, and a guide resting above the win block swaps a held item for a token. The
 * power block scrambles the tile grid that the formatter checks, and the forge input can clog
 * slots that the declogger clears.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class LegacyRecoveredPuzzleBlocks {
    /**
     * Corner of the maze floor: buildMaze uses offsets 0 to 28 on this layer, and the guide and
     * the upper walls sit one block above it.
     */
    private static final BlockPos MAZE_REFERENCE = new BlockPos(1450, 64, 446);

    private LegacyRecoveredPuzzleBlocks() {}

    @Nullable
    static Block tryCreate(String path, BlockBehaviour.Properties p) {
        return switch (path) {
            case "guide_block" -> new GuideBlock(p);
            case "guide_button" -> new GuideButtonBlock(p);
            case "guide_start" -> new MazeCreatorBlock(p);
            case "chip_formatter" -> new ChipFormatterBlock(p);
            case "chip_formatter_power" -> new ChipFormatterPowerBlock(p);
            case "starforge_mineralinput" -> new StarforgeInputBlock(p);
            case "starforge_declogger" -> new StarforgeDecloggerBlock(p);
            case "block_trigger_creeper" -> new TrackTriggerBlock(0, p);
            case "block_trigger_skeleton" -> new TrackTriggerBlock(1, p);
            case "block_trigger_stray" -> new TrackTriggerBlock(2, p);
            case "block_trigger_piglin" -> new TrackTriggerBlock(3, p);
            case "block_trigger_enderman" -> new TrackTriggerBlock(4, p);
            case "block_trigger_spider" -> new TrackTriggerBlock(5, p);
            case "block_trigger_blaze" -> new TrackTriggerBlock(6, p);
            case "block_trigger_dimtrader" -> new TrackTriggerBlock(7, p);
            case "block_trigger_mystery" -> new TrackTriggerBlock(8, p);
            case "block_trigger_ingot" -> new TrackTriggerBlock(9, p);
            default -> null;
        };
    }

    /**
     * Returns false when the path does not resolve to an item, so a missing item counts as not
     * held.
     */
    private static boolean holding(Player player, InteractionHand hand, String path) {
        Item item = LegacyContent.item(path);
        return item != null && player.getItemInHand(hand).is(item);
    }

    /**
     * Players with instant build keep the item; others lose one from the stack in that hand.
     */
    private static void consume(Player player, InteractionHand hand) {
        if (!player.getAbilities().instabuild) {
            player.getItemInHand(hand).shrink(1);
        }
    }

    /**
     * Skips silently when the id does not resolve to a sound.
     */
    private static void sound(Level level, BlockPos pos, String id, SoundSource source, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        if (sound != null) {
            level.playSound(null, pos, sound, source, volume, pitch);
        }
    }

    /**
     * Spawns items on the server side only, at the block's corner coordinates rather than its
     * centre, with zero velocity so the stack does not scatter; a null item drops nothing.
     */
    private static void drop(Level level, BlockPos pos, Item item, int count) {
        if (item == null || level.isClientSide) {
            return;
        }
        ItemEntity entity = new ItemEntity(level, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(item, count));
        entity.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(entity);
    }

    /**
     * Clearing the velocity after teleporting stops earlier motion from carrying the player on.
     */
    private static void movePlayer(Player player, double x, double y, double z) {
        player.teleportTo(x, y, z);
        player.setDeltaMovement(Vec3.ZERO);
    }

    private static final class GuideBlock extends Block {
        private GuideBlock(BlockBehaviour.Properties p) {
            super(p);
        }

        @Override
        public InteractionResult use(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Acts only on the server and only when this guide sits directly above the win block;
            // in every other case it reports success without changing anything.
            if (level.isClientSide || !level.getBlockState(pos.below()).is(LegacyContent.block("block_track_win"))) {
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // The guide is removed whether or not the player holds a matching item, so reaching
            // the win cell ends this maze run.
            level.removeBlock(pos, false);
            Item replacement = null;
            ItemStack held = player.getItemInHand(hand);
            // Each of five held items maps to one token; with none of them in hand, replacement
            // stays null and neither the exchange nor the teleport happens.
            if (held.is(LegacyContent.item("webbed_idol"))) {
                replacement = LegacyContent.item("token_vycellia");
            } else if (held.is(LegacyContent.item("pendant_of_the_storm"))) {
                replacement = LegacyContent.item("token_ozor");
            } else if (held.is(LegacyContent.item("conductive_bar"))) {
                replacement = LegacyContent.item("token_thundyron");
            } else if (held.is(LegacyContent.item("jar_of_blood"))) {
                replacement = LegacyContent.item("token_barul");
            } else if (held.is(LegacyContent.item("frosted_log"))) {
                replacement = LegacyContent.item("token_cryonus");
            }
            if (replacement != null) {
                LegacyDimensionPuzzleBlocks.exchangeOneHeld(player, hand, replacement);
                movePlayer(player, 25.5D, 31.5D, 31.5D);
            }
            sound(level, pos, "maze_build", SoundSource.MASTER, 1.0F, 1.0F);
            return InteractionResult.sidedSuccess(false);
        }
    }

    private static final class GuideButtonBlock extends Block {
        private GuideButtonBlock(BlockBehaviour.Properties p) {
            super(p);
        }

        @Override
        public InteractionResult use(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // On the client the click is reported as handled without changing anything.
            if (level.isClientSide) {
                return InteractionResult.sidedSuccess(true);
            }
            // The click sound plays on every server-side press, even when the guide cannot move.
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.MASTER, 1.0F, 1.0F);
            BlockPos guide = findGuide(level);
            if (guide == null) {
                return InteractionResult.sidedSuccess(false);
            }
            // The direction comes from which neighbour of the button is dark arena brick: below
            // gives south, east gives west, above gives north, and none gives east.
            int side = side(level, pos);
            Direction direction = switch (side) {
                case 0 -> Direction.SOUTH;
                case 1 -> Direction.WEST;
                case 2 -> Direction.NORTH;
                default -> Direction.EAST;
            };
            // track is the floor cell the guide would step onto, and next is the cell above it
            // where the guide goes; for a guide at maze cell (0,0) pushed south, track is floor
            // cell (0,1), which stays wall unless the generator opened it.
            BlockPos track = guide.below().relative(direction);
            BlockPos next = guide.relative(direction);
            int style = TrackTriggerBlock.trackStyle(level.getBlockState(track).getBlock());
            // Refuses the move when the floor is not track, trigger or win, or when the target
            // cell is occupied, as it is by the walls placed above non-track floor cells.
            if (style <= 0 || !level.isEmptyBlock(next)) {
                return InteractionResult.sidedSuccess(false);
            }
            // A trigger fires before it is overwritten, so each trigger runs once.
            if (style == 2 && level.getBlockState(track).getBlock() instanceof TrackTriggerBlock trigger) {
                trigger.trigger(level, track);
            }
            // Walked cells become used track, which trackStyle rates 0 when it is a different
            // block from the track, win and trigger blocks, so the guide cannot step back over
            // them; the win block is left in place so GuideBlock still finds it below.
            if (style != 3) {
                Block used = LegacyContent.block("block_track_used");
                if (used != null) level.setBlockAndUpdate(track, used.defaultBlockState());
            }
            Block guideBlock = LegacyContent.block("guide_block");
            if (guideBlock != null) level.setBlockAndUpdate(next, guideBlock.defaultBlockState());
            level.removeBlock(guide, false);
            sound(level, pos, "gear_machine", SoundSource.MASTER, 0.75F, 1.0F);
            return InteractionResult.sidedSuccess(false);
        }

        @Nullable
        private static BlockPos findGuide(Level level) {
            Block guide = LegacyContent.block("guide_block");
            if (guide == null) return null;
            for (int x = 0; x <= 29; x++) {
                for (int z = 0; z <= 29; z++) {
                    BlockPos pos = MAZE_REFERENCE.offset(x, 1, z);
                    if (level.getBlockState(pos).is(guide)) return pos;
                }
            }
            return null;
        }

        /**
         * Tests below, east and above in that order, so a button with dark brick both below and
         * east reports 0; when arena_brick_black does not resolve, the result is 3.
         */
        private static int side(Level level, BlockPos pos) {
            Block dark = LegacyContent.block("arena_brick_black");
            if (dark != null && level.getBlockState(pos.below()).is(dark)) return 0;
            if (dark != null && level.getBlockState(pos.east()).is(dark)) return 1;
            if (dark != null && level.getBlockState(pos.above()).is(dark)) return 2;
            return 3;
        }
    }

    private static final class MazeCreatorBlock extends Block {
        private MazeCreatorBlock(BlockBehaviour.Properties p) {
            super(p);
        }

        @Override
        public InteractionResult use(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Without a maze token the click is passed on; the client then reports success without
            // building and leaves the work to the server.
            if (!holding(player, hand, "maze_token")) {
                return InteractionResult.PASS;
            }
            if (level.isClientSide) {
                return InteractionResult.sidedSuccess(true);
            }
            buildMaze(level);
            consume(player, hand);
            sound(level, pos, "maze_build", SoundSource.MASTER, 1.0F, 1.0F);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        private static void buildMaze(Level level) {
            // Maze coordinates run from 0 to 28; cells whose two coordinates are both even are
            // rooms, giving 15 by 15 rooms, and the cells between them stay wall until carved.
            int size = 29;
            Block track = LegacyContent.block("block_track");
            Block wall = LegacyContent.block("track_wall");
            Block guide = LegacyContent.block("guide_block");
            Block win = LegacyContent.block("block_track_win");
            // If any of the four blocks does not resolve, the world is left untouched.
            if (track == null || wall == null || guide == null || win == null) return;
            // Lays a 29 by 29 floor with track on even cells and wall between them, and clears the
            // layer above, so a previous maze, its walls and any guide block are wiped before carving.
            for (int x = 0; x < size; x++) {
                for (int z = 0; z < size; z++) {
                    BlockPos pos = MAZE_REFERENCE.offset(x, 0, z);
                    level.setBlockAndUpdate(pos, (x % 2 == 0 && z % 2 == 0 ? track : wall).defaultBlockState());
                    level.removeBlock(pos.above(), false);
                }
            }
            // Depth-first backtracker over even cells, opening the cell between each step.
            boolean[][] visited = new boolean[size][size];
            ArrayList<BlockPos> stack = new ArrayList<>();
            visited[0][0] = true;
            stack.add(new BlockPos(0, 0, 0));
            while (!stack.isEmpty()) {
                BlockPos current = stack.get(stack.size() - 1);
                List<BlockPos> candidates = new ArrayList<>();
                // Steps of two move from one room to the next, skipping the wall cell between
                // them.
                int[][] steps = {{0, 2}, {0, -2}, {2, 0}, {-2, 0}};
                for (int[] step : steps) {
                    int x = current.getX() + step[0];
                    int z = current.getZ() + step[1];
                    // Keeps only moves inside 0 to 28 that reach an unvisited room; visited is
                    // indexed directly by maze coordinates, and only its even cells are used.
                    if (x >= 0 && z >= 0 && x < size && z < size && !visited[x][z]) {
                        candidates.add(new BlockPos(x, 0, z));
                    }
                }
                if (candidates.isEmpty()) {
                    // A dead end pops the stack to backtrack; the loop ends once every room
                    // reachable from (0,0) is visited, which on this grid is all 225, so the
                    // corridors form a single tree and (28,28) can be reached from the start.
                    stack.remove(stack.size() - 1);
                    continue;
                }
                // Picks uniformly among the open neighbours with the level's random source.
                BlockPos next = candidates.get(level.random.nextInt(candidates.size()));
                visited[next.getX()][next.getZ()] = true;
                // The wall cell between two rooms is their midpoint: going from (4,6) to (4,8)
                // opens (4,7).
                int cx = (current.getX() + next.getX()) / 2;
                int cz = (current.getZ() + next.getZ()) / 2;
                level.setBlockAndUpdate(MAZE_REFERENCE.offset(cx, 0, cz), track.defaultBlockState());
                stack.add(next);
            }
            // The final pass places the start, the goal and the hazards. The guide goes above
            // (0,0), and the floor at (28,28) becomes the win block. Each other track cell has a 4
            // in 100 chance of becoming a random trigger, and each wall floor cell gets a wall
            // above it, so the guide's target cell there is not empty.
            for (int x = 0; x < size; x++) {
                for (int z = 0; z < size; z++) {
                    BlockPos pos = MAZE_REFERENCE.offset(x, 0, z);
                    if (x == 0 && z == 0) {
                        level.setBlockAndUpdate(pos.above(), guide.defaultBlockState());
                    } else if (x == 28 && z == 28) {
                        level.setBlockAndUpdate(pos, win.defaultBlockState());
                    } else if (level.getBlockState(pos).is(track) && level.random.nextInt(100) < 4) {
                        Block trigger = TrackTriggerBlock.random(level);
                        // Falls back to plain track when the chosen trigger path does not resolve.
                        level.setBlockAndUpdate(pos, trigger == null ? track.defaultBlockState() : trigger.defaultBlockState());
                    } else if (!level.getBlockState(pos).is(track)) {
                        level.setBlockAndUpdate(pos.above(), wall.defaultBlockState());
                    }
                }
            }
        }
    }

    private static final class ChipFormatterBlock extends Block {
        private ChipFormatterBlock(BlockBehaviour.Properties p) {
            super(p);
        }

        @Override
        public InteractionResult use(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Only a fresh data chip starts the check; any other item passes the click on.
            if (!holding(player, hand, "fresh_data_chip")) {
                return InteractionResult.PASS;
            }
            BlockPos origin = new BlockPos(-170, 26, -426);
            boolean solved = true;
            int expected = 0;
            // Cells are read with z outer and x inner, so cell (x, z) must hold slide number x +
            // 5z; for example (3,2) must hold 13. Any wrong number or non-slide block clears
            // solved, but the loop keeps scanning.
            for (int z = 0; z < 5; z++) {
                for (int x = 0; x < 5; x++) {
                    Block block = level.getBlockState(origin.offset(x, 0, z)).getBlock();
                    if (!(block instanceof LegacyAlienSlideBlock slide) || slide.slideNumber() != expected) {
                        solved = false;
                    }
                    expected++;
                }
            }
            if (!solved) {
                // An unsolved grid still reports success, which consumes the click without giving
                // a chip.
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (level.isClientSide) {
                return InteractionResult.sidedSuccess(true);
            }
            // On the server the chip is swapped for a storage chip dropped two blocks above, then
            // all 25 cells are set to the slide_puzzle_alien_17 block, replacing the solved
            // arrangement.
            consume(player, hand);
            drop(level, pos.above(2), LegacyContent.item("basic_storage_chip"), 1);
            Block empty = LegacyContent.block("slide_puzzle_alien_17");
            if (empty != null) {
                for (int z = 0; z < 5; z++) {
                    for (int x = 0; x < 5; x++) {
                        level.setBlockAndUpdate(origin.offset(x, 0, z), empty.defaultBlockState());
                    }
                }
            }
            sound(level, pos.above(), "chip_format", SoundSource.BLOCKS, 2.0F, 1.0F);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class ChipFormatterPowerBlock extends Block {
        private ChipFormatterPowerBlock(BlockBehaviour.Properties p) {
            super(p);
        }

        @Override
        public InteractionResult use(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // The tiles are scrambled on the server only; the client just reports success.
            if (level.isClientSide) {
                return InteractionResult.sidedSuccess(true);
            }
            int[][] grid = new int[5][5];
            // Starts from grid[x][z] = 5x + z with x outer, so cell (3,2) already holds 17 when it
            // is marked as the empty cell.
            int number = 0;
            for (int x = 0; x < 5; x++) {
                for (int z = 0; z < 5; z++) {
                    grid[x][z] = number++;
                }
            }
            int emptyX = 3;
            int emptyZ = 2;
            grid[emptyX][emptyZ] = 17;
            // Forty random slides of the empty cell. Each collects the in-bounds orthogonal
            // neighbours, two at a corner and four inside, moves the chosen neighbour's number
            // into the empty cell, and makes that neighbour the new empty cell.
            for (int i = 0; i < 40; i++) {
                List<int[]> moves = new ArrayList<>();
                if (emptyZ + 1 < 5) moves.add(new int[] {emptyX, emptyZ + 1});
                if (emptyZ - 1 >= 0) moves.add(new int[] {emptyX, emptyZ - 1});
                if (emptyX + 1 < 5) moves.add(new int[] {emptyX + 1, emptyZ});
                if (emptyX - 1 >= 0) moves.add(new int[] {emptyX - 1, emptyZ});
                int[] move = moves.get(level.random.nextInt(moves.size()));
                grid[emptyX][emptyZ] = grid[move[0]][move[1]];
                // The value stored at the empty cell does not matter, because the render loop
                // draws slide 17 wherever the empty cell ends up.
                grid[move[0]][move[1]] = 0;
                emptyX = move[0];
                emptyZ = move[1];
            }
            BlockPos origin = new BlockPos(-170, 26, -426);
            for (int x = 0; x < 5; x++) {
                for (int z = 0; z < 5; z++) {
                    int slide = (x == emptyX && z == emptyZ) ? 17 : grid[x][z];
                    // Each number names a slide block; a name that does not resolve leaves that
                    // world cell unchanged.
                    Block block = LegacyContent.block("slide_puzzle_alien_" + slide);
                    if (block != null) {
                        level.setBlockAndUpdate(origin.offset(x, 0, z), block.defaultBlockState());
                    }
                }
            }
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.MASTER, 1.0F, 1.0F);
            return InteractionResult.sidedSuccess(false);
        }
    }

    private static final class StarforgeInputBlock extends Block {
        private StarforgeInputBlock(BlockBehaviour.Properties p) {
            super(p);
        }

        @Override
        public InteractionResult use(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Looks at three slot cells at x offsets 13 to 15 and keeps the last one holding iron
            // or gold, so the highest offset still holding either is the slot used.
            int slotX = -1;
            for (int x = 13; x <= 15; x++) {
                Block block = level.getBlockState(pos.offset(x, 9, -5)).getBlock();
                if (block == Blocks.IRON_BLOCK || block == Blocks.GOLD_BLOCK) {
                    slotX = x;
                }
            }
            Item output = forgeOutput(player.getItemInHand(hand).getItem());
            // With no usable slot, the clogged message is sent from the server and the click is
            // consumed, whatever the player holds.
            if (slotX < 0) {
                if (!level.isClientSide) {
                    player.sendSystemMessage(Component.literal("The forge is clogged. Clear it out with carbonic acid."));
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // Items with no ingot mapping pass the click on.
            if (output == null) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide) {
                // BlockPos.containing floors each coordinate, so for a forge at (0,0,0) the ingot
                // drops at block (6,4,-6).
                drop(level, BlockPos.containing(pos.getX() + 6.5D, pos.getY() + 4.0D, pos.getZ() - 6.0D), output, 1);
                // One use in eight turns the chosen slot into slag, after the ingot has already
                // been given.
                if (level.random.nextInt(8) == 0) {
                    Block slag = LegacyContent.block("slagdeposit");
                    if (slag != null) {
                        level.setBlockAndUpdate(pos.offset(slotX, 9, -5), slag.defaultBlockState());
                    }
                }
                consume(player, hand);
            }
            // The pitch is random between 0.5 and 1.5.
            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.MASTER, 2.0F,
                    0.5F + level.random.nextFloat());
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Nullable
        private static Item forgeOutput(Item input) {
            String[] ingots = {
                "emberium", "noxerium", "incadium", "hextorium", "kylaxium", "vellorium",
                "xerovium", "phytrosium", "detherium", "olysium", "astrallium", "crystonium"
            };
            String id = itemPath(input);
            for (String ingot : ingots) {
                if (ingot.equals(id)) {
                    return LegacyContent.item(ingot + "_ingot");
                }
            }
            return null;
        }
    }

    private static final class StarforgeDecloggerBlock extends Block {
        private StarforgeDecloggerBlock(BlockBehaviour.Properties p) {
            super(p);
        }

        @Override
        public InteractionResult use(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            List<BlockPos> slag = new ArrayList<>();
            Block slagBlock = LegacyContent.block("slagdeposit");
            if (slagBlock != null) {
                // Checks the four cells at x offsets -6 to -9, where the forge's input slots
                // turn to slag.
                for (int x = -6; x >= -9; x--) {
                    BlockPos check = pos.offset(x, 9, -1);
                    if (level.getBlockState(check).is(slagBlock)) {
                        slag.add(check);
                    }
                }
            }
            // The not-clogged message is sent before the held item is checked, so it appears
            // whatever the player holds.
            if (slag.isEmpty()) {
                if (!level.isClientSide) {
                    player.sendSystemMessage(Component.literal("The forge is not clogged. There is no need to unclog it."));
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // With slag present, only carbonic acid continues; other items pass the click on.
            if (!holding(player, hand, "carbonic_acid")) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide) {
                // Every slag cell found is restored to iron, for one acid however many cells were
                // cleared.
                for (BlockPos pos2 : slag) {
                    level.setBlockAndUpdate(pos2, Blocks.IRON_BLOCK.defaultBlockState());
                }
                consume(player, hand);
            }
            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.MASTER, 2.0F,
                    0.5F + level.random.nextFloat());
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class TrackTriggerBlock extends Block {
        /**
         * Index from 0 to 9, set in tryCreate, that selects what trigger does.
         */
        private final int activeNumber;

        private TrackTriggerBlock(int activeNumber, BlockBehaviour.Properties p) {
            super(p);
            this.activeNumber = activeNumber;
        }

        /**
         * Server-side effect when the guide crosses this block: indexes 0 to 7 spawn the matching
         * mob two blocks above the block's corner, 8 and 9 give the mystery and ingot outcomes,
         * and other values do nothing.
         */
        void trigger(Level level, BlockPos pos) {
            if (level.isClientSide) {
                return;
            }
            switch (activeNumber) {
                case 0, 1, 2, 3, 4, 5, 6, 7 -> {
                    String id = switch (activeNumber) {
                        case 0 -> "deviantcreeper";
                        case 1 -> "deviantskeleton";
                        case 2 -> "deviantstray";
                        case 3 -> "deviantpiglin";
                        case 4 -> "deviantenderman";
                        case 5 -> "deviantspider";
                        case 6 -> "deviantblaze";
                        default -> "deviantdimtrader";
                    };
                    EntityType<LegacyMob> type = LegacyWorldContent.mobType(id);
                    // No mob appears when the id has no entity type or create returns null.
                    LegacyMob mob = (type == null) ? null : type.create(level);
                    if (mob != null) {
                        mob.moveTo(pos.getX(), pos.getY() + 2.0D, pos.getZ(), 0.0F, 0.0F);
                        level.addFreshEntity(mob);
                    }
                }
                case 8 -> {
                    // Even odds: either a blaze given setRecoveredMutation(2), or 2 to 4
                    // crystallized alloy dropped three blocks up.
                    if (level.random.nextBoolean()) {
                        EntityType<LegacyMob> type = LegacyWorldContent.mobType("deviantblaze");
                        LegacyMob mob = (type == null) ? null : type.create(level);
                        if (mob != null) {
                            mob.setRecoveredMutation(2);
                            mob.moveTo(pos.getX(), pos.getY() + 2.0D, pos.getZ(), 0.0F, 0.0F);
                            level.addFreshEntity(mob);
                        }
                    } else {
                        drop(level, pos.above(3), LegacyContent.item("crystallized_alloy"), 2 + level.random.nextInt(3));
                    }
                }
                // Drops 5 to 9 masterforged ingots three blocks up.
                case 9 -> drop(level, pos.above(3), LegacyContent.item("masterforged_ingot"), 5 + level.random.nextInt(5));
                default -> {}
            }
        }

        @Nullable
        private static Block random(Level level) {
            List<String> triggers = List.of(
                    "block_trigger_creeper", "block_trigger_skeleton", "block_trigger_stray",
                    "block_trigger_piglin", "block_trigger_enderman", "block_trigger_spider",
                    "block_trigger_blaze", "block_trigger_dimtrader", "block_trigger_mystery",
                    "block_trigger_ingot");
            return LegacyContent.block(triggers.get(level.random.nextInt(triggers.size())));
        }

        /**
         * Rates how the guide may enter a cell: 2 for a trigger, which is fired and then marked
         * used, 1 for plain track, 3 for win, which is kept, and 0 for blocked. The trigger check
         * comes first.
         */
        private static int trackStyle(Block block) {
            if (block instanceof TrackTriggerBlock) {
                return 2;
            }
            if (block == LegacyContent.block("block_track")) {
                return 1;
            }
            if (block == LegacyContent.block("block_track_win")) {
                return 3;
            }
            return 0;
        }
    }

    /**
     * Returns the item's registry path without its namespace, or an empty string for a null item
     * or a missing key.
     */
    private static String itemPath(Item item) {
        if (item == null) {
            return "";
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        return key == null ? "" : key.getPath();
    }
}
