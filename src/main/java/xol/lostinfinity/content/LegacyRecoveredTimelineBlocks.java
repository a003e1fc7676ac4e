/*
 * Implements a two-sided maze puzzle from three blocks that tryCreate builds by string id. A
 * player holding the timeline monitor stores two console positions in that item's data. An
 * amount-0 console records slot 1 and an amount-1 console records slot 2. Using an amount-0
 * console once both slots are valid and nearby rebuilds two 8-by-8 ring walls of maze blocks, one
 * beside each console. Arrow blocks read the same item data to step a capsule block around, up or
 * down the nearer ring. Reaching the first ring's goal moves the capsule to the second ring, and
 * reaching the second ring's goal drops a data chip.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.compat.LegacyItemStackData;

final class LegacyRecoveredTimelineBlocks {
    /**
     * Maze grid size. The four 7-block walls use 28 of the 29 columns (4 × 7), and each of the 16
     * rows is one block layer of height.
     */
    private static final int MAZE_WIDTH = 29;
    private static final int MAZE_HEIGHT = 16;
    /**
     * Largest per-axis distance, in blocks, allowed between a stored console position and the
     * block being used before the stored pair is ignored.
     */
    private static final int MAX_TIMELINE_OFFSET = 128;
    /**
     * Half-width of the cube scanned for the capsule. Offsets run from -40 to 39 on each axis, so
     * 80 × 80 × 80 = 512,000 positions are checked per arrow use.
     */
    private static final int TIMELINE_SEARCH_RADIUS = 40;
    /**
     * Each block class gets its own property instance, all named "amount". Only the range differs:
     * 0 to 1 for the console and 0 to 3 for the arrow and portal.
     */
    private static final IntegerProperty CONSOLE_AMOUNT = IntegerProperty.create("amount", 0, 1);
    private static final IntegerProperty ARROW_AMOUNT = IntegerProperty.create("amount", 0, 3);
    private static final IntegerProperty PORTAL_AMOUNT = IntegerProperty.create("amount", 0, 3);

    private LegacyRecoveredTimelineBlocks() {
    }

    /**
     * Returns a new block for the three timeline stabilizer ids and null for any other id.
     */
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        return switch (id) {
            case "timeline_stabilizer_console" -> new ConsoleBlock(properties);
            case "timeline_stabilizer_arrow" -> new ArrowBlock(properties);
            case "timeline_stabilizer_portal" -> new PortalBlock(properties);
            default -> null;
        };
    }

    /**
     * Console whose amount state picks its role: 0 marks slot 1 or builds the mazes, and 1 marks
     * slot 2.
     */
    private static final class ConsoleBlock extends Block {
        private ConsoleBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(CONSOLE_AMOUNT, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(CONSOLE_AMOUNT);
        }

        /**
         * On the client this returns SUCCESS without changing anything. On the server, sneak-use
         * flips amount between 0 and 1 whatever is held. Otherwise only a held timeline monitor
         * does anything, and its tag is created if absent so marks can be written into it.
         */
        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }

            if (player.isShiftKeyDown()) {
                level.setBlockAndUpdate(position, state.setValue(CONSOLE_AMOUNT, state.getValue(CONSOLE_AMOUNT) == 0 ? 1 : 0));
                return InteractionResult.SUCCESS;
            }

            ItemStack item = player.getItemInHand(hand);
            Item timelineMonitor = LegacyContent.item("timeline_monitor");
            if (timelineMonitor == null || !item.is(timelineMonitor)) {
                return InteractionResult.PASS;
            }

            CompoundTag data = LegacyItemStackData.getOrCreate(item);
            // When both stored slots lie within 128 blocks per axis of this console, it builds.
            // Otherwise it overwrites slot 1, so a stale or far-away pair is replaced by marking
            // again.
            if (state.getValue(CONSOLE_AMOUNT) == 0) {
                if (hasValidConsolePair(data, position)) {
                    generateMaze(level, data);
                    sound(level, position, "manufacture_machine", 1.5F, 1.0F);
                } else {
                    mark(data, "1", position);
                    player.sendSystemMessage(Component.literal("Marked 1st Console"));
                }
            } else {
                // An amount-1 console always overwrites slot 2, even when a valid pair is already
                // stored.
                mark(data, "2", position);
                player.sendSystemMessage(Component.literal("Marked 2nd Console"));
            }

            return InteractionResult.SUCCESS;
        }

        /**
         * Writes keys such as "1x", "1y" and "1z", the same keys hasValidConsole and the arrow
         * read.
         */
        private static void mark(CompoundTag data, String id, BlockPos position) {
            data.putInt(id + "x", position.getX());
            data.putInt(id + "y", position.getY());
            data.putInt(id + "z", position.getZ());
        }

        /**
         * Builds both mazes from fresh random maps on each call, overwriting whatever occupies the
         * wall positions. Each console reference point is its stored position raised by 3. Each
         * ring starts one block diagonally off that point and 4 lower, so its bottom layer sits 1
         * below the stored console.
         */
        private static void generateMaze(Level level, CompoundTag data) {
            MazeMap first = new MazeMap(MAZE_WIDTH, MAZE_HEIGHT);
            MazeMap second = new MazeMap(MAZE_WIDTH, MAZE_HEIGHT);
            List<BlockPos> consoles = List.of(
                    new BlockPos(data.getInt("1x"), data.getInt("1y") + 3, data.getInt("1z")),
                    new BlockPos(data.getInt("2x"), data.getInt("2y") + 3, data.getInt("2z")));
            // Wall length. Rotation 0 covers x 0 to 6 at z 0, rotation 1 covers x 7 at z 0 to 6,
            // rotation 2 covers x 7 to 1 at z 7, and rotation 3 covers x 0 at z 7 to 1. Together
            // they trace the 28-block outline of an 8 × 8 square.
            int sectorSize = 7;
            for (int side = 0; side < 2; side++) {
                MazeMap map = side == 0 ? first : second;
                for (int rotation = 0; rotation < 4; rotation++) {
                    for (int section = 0; section < sectorSize; section++) {
                        for (int layer = 0; layer < MAZE_HEIGHT; layer++) {
                            BlockPos console = consoles.get(side);
                            // Blue labyrinth glass on the console's -x side makes the ring extend
                            // toward -x, and likewise for -z. Each sign pair becomes a
                            // quarter-turn angle, so one layout is rotated into place. For
                            // example, directionX -1 with directionZ 1 gives 3π/2, which maps x
                            // 0..7, z 0..7 onto x -7..0, z 0..7.
                            int directionX = blockIs(level, console.offset(-1, 0, 0), "labyrinth_glass_blue") ? -1 : 1;
                            int directionZ = blockIs(level, console.offset(0, 0, -1), "labyrinth_glass_blue") ? -1 : 1;
                            double angle;
                            if (directionX == 1) {
                                angle = directionZ == 1 ? 0 : 1.5707963267948966D;
                            } else {
                                angle = directionZ == 1 ? 4.71238898038469D : 3.141592653589793D;
                            }
                            BlockPos origin = console.offset(directionX, -4, directionZ);
                            int originX = 0;
                            int originZ = 0;
                            int stepX = 1;
                            int stepZ = 0;
                            // Each of the four walls around the pillar starts at a different corner and runs along its own edge
                            switch (rotation) {
                                case 1 -> {
                                    originX = sectorSize;
                                    stepX = 0;
                                    stepZ = 1;
                                }
                                case 2 -> {
                                    originX = sectorSize;
                                    originZ = sectorSize;
                                    stepX = -1;
                                    stepZ = 0;
                                }
                                case 3 -> {
                                    originZ = sectorSize;
                                    stepX = 0;
                                    stepZ = -1;
                                }
                                default -> {
                                }
                            }

                            // Rotates the corner and the step by the same angle. At π/2, corner
                            // (7, 0) becomes (0, -7) and step (0, 1) becomes (1, 0), so rotation 1
                            // then runs along +x at z -7.
                            int[] originOffset = rotate(originX, 0, originZ, angle);
                            int[] step = rotate(stepX, 0, stepZ, angle);
                            origin = origin.offset(originOffset[0], 0, originOffset[2]).offset(step[0] * section, layer, step[2] * section);
                            // Walls sit side by side in the maze columns: rotation r, section s
                            // reads column s + 7r. Columns 0 to 27 are used, column 28 never is,
                            // and rows are always in range, so get never returns null here.
                            MazeCell cell = map.get(section + rotation * sectorSize, layer);
                            set(level, origin, "track_wall");
                            // Every position first becomes wall. It is opened to air only when the
                            // walk reached the cell, so unreached cells stay wall even if their
                            // type is path.
                            if (("path".equals(cell.type) || "trigger".equals(cell.type)) && cell.visited) {
                                set(level, origin, "air");
                            }
                            // The capsule start is the first ring's bottom corner block, set after
                            // the cell check so it replaces whatever the maze put there. Both
                            // rings get a goal at that corner on the top layer. The second ring's
                            // start is filled only when the capsule reaches the first goal.
                            if (side == 0 && rotation == 0 && section == 0 && layer == 0) {
                                set(level, origin, "timeline_stabilizer_capsule");
                            } else if (rotation == 0 && section == 0 && layer == MAZE_HEIGHT - 1) {
                                set(level, origin, "timeline_stabilizer_goal");
                            }
                        }
                    }
                }
            }
        }

        /**
         * Quarter-turn rotation about the y axis. Rounding to whole blocks absorbs the tiny
         * floating-point residue of cos and sin at multiples of π/2, and y passes through
         * unchanged.
         */
        private static int[] rotate(int x, int y, int z, double angleRadians) {
            double cos = Math.cos(angleRadians);
            double sin = Math.sin(angleRadians);
            return new int[] {
                    (int) Math.round(x * cos + z * sin),
                    y,
                    (int) Math.round(-x * sin + z * cos)
            };
        }
    }

    /**
     * Arrow whose amount 0 to 3 sets the move: 0 and 2 step the capsule around the ring in
     * opposite directions, 1 moves it up and 3 moves it down.
     */
    private static final class ArrowBlock extends Block {
        private ArrowBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(ARROW_AMOUNT, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ARROW_AMOUNT);
        }

        /**
         * Sneak-use cycles amount 0, 1, 2, 3, 0. Otherwise the held item's tag is read without
         * creating one. If there is no tag, or no stored pair within 128 blocks per axis of this
         * arrow, nothing moves, though the use still returns SUCCESS.
         */
        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }

            if (player.isShiftKeyDown()) {
                level.setBlockAndUpdate(position, state.setValue(ARROW_AMOUNT, (state.getValue(ARROW_AMOUNT) + 1) % 4));
                return InteractionResult.SUCCESS;
            }

            CompoundTag data = LegacyItemStackData.get(player.getItemInHand(hand));
            if (data != null && hasValidConsolePair(data, position)) {
                moveCapsule(level, position, state.getValue(ARROW_AMOUNT), data, player);
            }
            return InteractionResult.SUCCESS;
        }

        /**
         * Works on the ring nearest the arrow, comparing squared distances with a strict less-than
         * so a tie keeps the first console. The scan runs x in the outer loop and z in the inner.
         * It stops at the first capsule that moves, reaches a goal or sits too high; a capsule
         * whose target is occupied is skipped and the scan continues.
         */
        private static void moveCapsule(Level level, BlockPos arrow, int direction, CompoundTag data, Player player) {
            BlockPos firstConsole = new BlockPos(data.getInt("1x"), data.getInt("1y") + 3, data.getInt("1z"));
            BlockPos secondConsole = new BlockPos(data.getInt("2x"), data.getInt("2y") + 3, data.getInt("2z"));
            List<BlockPos> consoles = List.of(firstConsole, secondConsole);

            double closestDistance = 999999.0D;
            BlockPos closestConsole = null;
            for (BlockPos console : consoles) {
                double distance = console.distSqr(arrow);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestConsole = console;
                }
            }
            // Only reached if no console beats the 999999 starting distance. Both positions were
            // checked to lie within 131 blocks per axis of the arrow, so the largest squared
            // distance is 128² + 131² + 128² = 49929.
            if (closestConsole == null) {
                return;
            }

            // indexOf returns the first match, so identical stored positions resolve to index 0.
            int consoleIndex = consoles.indexOf(closestConsole);
            int sectorSize = 7;
            for (int x = -TIMELINE_SEARCH_RADIUS; x < TIMELINE_SEARCH_RADIUS; x++) {
                for (int y = -TIMELINE_SEARCH_RADIUS; y < TIMELINE_SEARCH_RADIUS; y++) {
                    for (int z = -TIMELINE_SEARCH_RADIUS; z < TIMELINE_SEARCH_RADIUS; z++) {
                        BlockPos checked = arrow.offset(x, y, z);
                        if (!blockIs(level, checked, "timeline_stabilizer_capsule")) {
                            continue;
                        }

                        BlockPos console = consoles.get(consoleIndex);
                        // The angle is derived from the chosen console's glass exactly as in
                        // generateMaze, so moves use the frame the ring was built in.
                        int directionX = blockIs(level, console.offset(-1, 0, 0), "labyrinth_glass_blue") ? -1 : 1;
                        int directionZ = blockIs(level, console.offset(0, 0, -1), "labyrinth_glass_blue") ? -1 : 1;
                        double angle;
                        if (directionX == 1) {
                            angle = directionZ == 1 ? 0 : 1.5707963267948966D;
                        } else {
                            angle = directionZ == 1 ? 4.71238898038469D : 3.141592653589793D;
                        }

                        // Capsule offset from the ring origin in rotated coordinates. At angle 0
                        // the ring cells run 0 to 7 on each axis, and the four flags say whether
                        // the capsule lies on the side x = 0, x = 7, z = 0 or z = 7.
                        int distanceX = checked.getX() - closestConsole.getX() - directionX;
                        int distanceZ = checked.getZ() - closestConsole.getZ() - directionZ;
                        boolean edgeX = distanceX == 0;
                        boolean edgePositiveX = distanceX == sectorSize;
                        boolean edgeZ = distanceZ == 0;
                        boolean edgePositiveZ = distanceZ == sectorSize;
                        // Reinterpret which wall the capsule sits on for the pillar's quarter-turn orientation
                        switch (((int) Math.round(angle * 2.0D / 3.141592653589793D)) & 3) {
                            case 1 -> {
                                edgeX = distanceZ == 0;
                                edgePositiveX = distanceZ == -sectorSize;
                                edgePositiveZ = distanceX == sectorSize;
                                edgeZ = distanceX == 0;
                            }
                            case 2 -> {
                                edgePositiveX = distanceX == -sectorSize;
                                edgeX = distanceX == 0;
                                edgePositiveZ = distanceZ == -sectorSize;
                                edgeZ = distanceZ == 0;
                            }
                            case 3 -> {
                                edgePositiveX = distanceZ == sectorSize;
                                edgeX = distanceZ == 0;
                                edgeZ = distanceX == 0;
                                edgePositiveZ = distanceX == -sectorSize;
                            }
                            default -> {
                            }
                        }

                        int moveX = 0;
                        int moveY = 0;
                        int moveZ = 0;
                        // For direction 0, a capsule at (3, 0) on the z = 0 side moves to (2, 0),
                        // and at the corner (0, 0) it turns to (0, 1). Direction 2 walks the same
                        // ring in reverse. A capsule on none of the sides gets no horizontal move,
                        // its target is itself, and it is skipped.
                        switch (direction) {
                            case 1 -> moveY = 1;
                            case 3 -> moveY = -1;
                            case 0 -> {
                                if (edgeZ && !edgeX) {
                                    moveX = -1;
                                } else if (edgeX && !edgePositiveZ) {
                                    moveZ = 1;
                                } else if (edgePositiveZ && !edgePositiveX) {
                                    moveX = 1;
                                } else if (edgePositiveX && !edgeZ) {
                                    moveZ = -1;
                                }
                            }
                            case 2 -> {
                                if (edgeZ && !edgePositiveX) {
                                    moveX = 1;
                                } else if (edgeX && !edgeZ) {
                                    moveZ = -1;
                                } else if (edgePositiveZ && !edgeX) {
                                    moveX = -1;
                                } else if (edgePositiveX && !edgePositiveZ) {
                                    moveZ = 1;
                                }
                            }
                            default -> {
                            }
                        }

                        // Turns the unrotated move back into world axes with the ring's angle;
                        // vertical moves pass through.
                        int[] rotated = rotate(moveX, moveY, moveZ, angle);
                        // relativeY is the capsule height above the console reference (stored y +
                        // 3). The bottom layer is at -4, so 11 is the top layer where the goal
                        // sits. A capsule found there or higher ends the whole scan without
                        // moving.
                        int relativeY = checked.getY() - closestConsole.getY();
                        if (relativeY >= 11) {
                            return;
                        }

                        BlockPos target = checked.offset(rotated[0], rotated[1], rotated[2]);
                        // Tested before the air check because the goal is not air. On the first
                        // ring, the capsule is removed and a new one is placed at the second
                        // ring's start. That start matches generateMaze's rotation 0, section 0,
                        // layer 0 block. On the second ring, the capsule is removed and the reward
                        // is paid.
                        if (blockIs(level, target, "timeline_stabilizer_goal")) {
                            if (consoleIndex == 0) {
                                set(level, checked, "air");
                                BlockPos otherConsole = consoles.get(1);
                                directionX = blockIs(level, otherConsole.offset(-1, 0, 0), "labyrinth_glass_blue") ? -1 : 1;
                                directionZ = blockIs(level, otherConsole.offset(0, 0, -1), "labyrinth_glass_blue") ? -1 : 1;
                                set(level, otherConsole.offset(directionX, -4, directionZ), "timeline_stabilizer_capsule");
                                sound(level, player.blockPosition(), "mystery_voice_transmission", 1.5F, 1.0F);
                            } else {
                                set(level, checked, "air");
                                win(level, player);
                            }
                            return;
                        }

                        // An air target receives the capsule and the old spot is cleared. Pitch is
                        // 0.8 plus a random fraction below 0.4, so it falls in [0.8, 1.2).
                        if (level.isEmptyBlock(target)) {
                            set(level, target, "timeline_stabilizer_capsule");
                            set(level, checked, "air");
                            sound(level, player.blockPosition(), "gear_machine_2", 1.5F, 0.8F + level.getRandom().nextFloat() * 0.4F);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Drops one chip at the player's position with zero starting velocity, only on a server
         * level and only when the chip item resolves. The sound plays either way.
         */
        private static void win(Level level, Player player) {
            Item chip = LegacyContent.item("multi_timeline_data_chip");
            if (chip != null && level instanceof ServerLevel serverLevel) {
                ItemEntity entity = new ItemEntity(serverLevel, player.getX(), player.getY(), player.getZ(), new ItemStack(chip));
                entity.setDeltaMovement(0.0D, 0.0D, 0.0D);
                serverLevel.addFreshEntity(entity);
            }
            sound(level, player.blockPosition(), "mystery_voice_transmission", 1.5F, 1.0F);
        }

        /**
         * Same rounded quarter-turn as ConsoleBlock.rotate, so moves are mapped with the rule the
         * rings were built with.
         */
        private static int[] rotate(int x, int y, int z, double angleRadians) {
            double cos = Math.cos(angleRadians);
            double sin = Math.sin(angleRadians);
            return new int[] {
                    (int) Math.round(x * cos + z * sin),
                    y,
                    (int) Math.round(-x * sin + z * cos)
            };
        }
    }

    /**
     * Portal block built with noOcclusion and an amount state of 0 to 3. It defines no interaction
     * of its own.
     */
    private static final class PortalBlock extends Block {
        private PortalBlock(BlockBehaviour.Properties properties) {
            super(properties.noOcclusion());
            registerDefaultState(stateDefinition.any().setValue(PORTAL_AMOUNT, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(PORTAL_AMOUNT);
        }

    }

    /**
     * Both slots must be present and near relativeTo. The distance is measured from the block
     * being used, not from the player.
     */
    private static boolean hasValidConsolePair(CompoundTag data, BlockPos relativeTo) {
        return hasValidConsole(data, "1", relativeTo) && hasValidConsole(data, "2", relativeTo);
    }

    private static boolean hasValidConsole(CompoundTag data, String id, BlockPos relativeTo) {
        String xKey = id + "x";
        String yKey = id + "y";
        String zKey = id + "z";
        // Each coordinate must be stored as an int tag. A missing or differently typed key makes
        // the slot invalid instead of being read as 0.
        if (!data.contains(xKey, Tag.TAG_INT) || !data.contains(yKey, Tag.TAG_INT) || !data.contains(zKey, Tag.TAG_INT)) {
            return false;
        }
        return isSafeTimelinePosition(relativeTo, new BlockPos(data.getInt(xKey), data.getInt(yKey), data.getInt(zKey)));
    }

    /**
     * Differences are taken as long so they cannot overflow int before the absolute value is
     * taken. Example: stored x 130 with use at x 0 gives dx 130, which exceeds 128, so the slot is
     * rejected.
     */
    private static boolean isSafeTimelinePosition(BlockPos relativeTo, BlockPos stored) {
        if (relativeTo == null || stored == null) {
            return false;
        }
        long dx = Math.abs((long) stored.getX() - relativeTo.getX());
        long dy = Math.abs((long) stored.getY() - relativeTo.getY());
        long dz = Math.abs((long) stored.getZ() - relativeTo.getZ());
        return dx <= MAX_TIMELINE_OFFSET && dy <= MAX_TIMELINE_OFFSET && dz <= MAX_TIMELINE_OFFSET;
    }

    /**
     * False when LegacyContent gives no block for the id, so an unresolved id never matches.
     */
    private static boolean blockIs(Level level, BlockPos position, String id) {
        Block block = LegacyContent.block(id);
        return block != null && level.getBlockState(position).is(block);
    }

    /**
     * The excluded-player argument is null, so every nearby player hears the sound, including the
     * one acting. Unresolved ids are skipped.
     */
    private static void sound(Level level, BlockPos position, String id, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        if (sound != null) {
            level.playSound(null, position, sound, SoundSource.BLOCKS, volume, pitch);
        }
    }

    /**
     * Air is placed directly. Any other id that resolves to nothing is ignored, leaving the old
     * block in place.
     */
    private static void set(Level level, BlockPos position, String id) {
        if ("air".equals(id)) {
            level.setBlockAndUpdate(position, Blocks.AIR.defaultBlockState());
            return;
        }
        Block block = LegacyContent.block(id);
        if (block != null) {
            level.setBlockAndUpdate(position, block.defaultBlockState());
        }
    }

    /**
     * Grid of cells indexed [column][row], carved as soon as it is constructed.
     */
    private static final class MazeMap {
        private final MazeCell[][] cells;
        private final int columns;
        private final int rows;

        private MazeMap(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
            this.cells = new MazeCell[columns][rows];
            for (int x = 0; x < columns; x++) {
                for (int y = 0; y < rows; y++) {
                    // Cells whose column and row share parity start as path: (0,0) and (1,1) are
                    // path, (1,0) is wall. The walk moves by two from (0,0), so it reaches only
                    // even-even cells and the walls between them. Odd-odd cells keep type path but
                    // stay unvisited.
                    boolean path = (x % 2 == 0) == (y % 2 == 0);
                    cells[x][y] = new MazeCell(path ? "path" : "wall", x, y);
                }
            }
            drawMap();
        }

        /**
         * Returns null outside the grid. neighbours relies on this to drop positions past the
         * edge.
         */
        private MazeCell get(int x, int y) {
            if (x < 0 || y < 0 || x >= columns || y >= rows) {
                return null;
            }
            return cells[x][y];
        }

        // Carves passages with a randomised depth-first walk, then scatters a few trigger cells
        private void drawMap() {
            MazeCell current = get(0, 0);
            current.visited = true;
            ArrayList<MazeCell> stack = new ArrayList<>();
            stack.add(current);
            while (!stack.isEmpty()) {
                current = stack.remove(stack.size() - 1);
                List<MazeCell> unvisited = current.neighbours(this);
                if (unvisited.isEmpty()) {
                    continue;
                }
                // Each popped cell claims all of its unvisited neighbours at once, marking them
                // visited and opening the wall between. Every cell therefore gets exactly one
                // parent and the passages form a tree. The randomly chosen neighbour is pushed
                // last, so it is popped next.
                int chosen = (int) (Math.random() * unvisited.size());
                for (int index = 0; index < unvisited.size(); index++) {
                    MazeCell next = unvisited.get(index);
                    MazeCell connection = current.connect(next, this);
                    if (connection != null) {
                        connection.type = "path";
                        connection.visited = true;
                    }
                    next.type = "path";
                    next.visited = true;
                    if (index != chosen) {
                        stack.add(next);
                    }
                }
                stack.add(unvisited.get(chosen));
            }

            for (int x = 0; x < columns; x++) {
                for (int y = 0; y < rows; y++) {
                    MazeCell cell = get(x, y);
                    // About 4 in 100 reached cells become triggers: the roll is an integer from 0
                    // to 99, and 0 to 3 pass. generateMaze opens triggers just like paths.
                    if ((int) (Math.random() * 100.0D) < 4 && cell.visited) {
                        cell.type = "trigger";
                    }
                }
            }
        }
    }

    /**
     * x is the grid column and z the grid row. visited marks cells the walk reached, which
     * generateMaze turns into air.
     */
    private static final class MazeCell {
        private String type;
        private final int x;
        private final int z;
        private boolean visited;

        private MazeCell(String type, int x, int z) {
            this.type = type;
            this.x = x;
            this.z = z;
        }

        /**
         * Returns the cell midway between two cells two apart in a straight line; from (2,4) to
         * (4,4) it returns (3,4). Any other pair gives null.
         */
        private MazeCell connect(MazeCell next, MazeMap map) {
            int difX = this.x - next.x;
            int difZ = this.z - next.z;
            if (difX == -2) {
                return map.get(this.x + 1, this.z);
            }
            if (difX == 2) {
                return map.get(this.x - 1, this.z);
            }
            if (difX == 0 && difZ == -2) {
                return map.get(this.x, this.z + 1);
            }
            if (difX == 0 && difZ == 2) {
                return map.get(this.x, this.z - 1);
            }
            return null;
        }

        /**
         * Collects unvisited cells two steps away, in the order +row, -row, +column, -column.
         * Off-grid positions come back null and are skipped.
         */
        private List<MazeCell> neighbours(MazeMap map) {
            ArrayList<MazeCell> result = new ArrayList<>();
            addUnvisited(result, map.get(this.x, this.z + 2));
            addUnvisited(result, map.get(this.x, this.z - 2));
            addUnvisited(result, map.get(this.x + 2, this.z));
            addUnvisited(result, map.get(this.x - 2, this.z));
            return result;
        }

        private static void addUnvisited(List<MazeCell> cells, MazeCell cell) {
            if (cell != null && !cell.visited) {
                cells.add(cell);
            }
        }
    }
}
