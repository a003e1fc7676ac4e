/*
 * Runs several block-based minigames as merchant entities on the server, each reading and writing
 * its board as block states looked up by name suffix through LegacyContent. An outside caller
 * first places the entity and calls configure to find or receive the board blocks. Some games also
 * take forwarded block events: pressButton, put or rotate. tick then advances the game on the
 * server only, while mobInteract starts a game or hands out the reward once the game is won. A
 * game that cannot find its board, or that the player loses, plays a portal effect and discards
 * the entity. The shared static helpers at the top supply block lookups, sounds, particles and
 * chat messages to nearby players.
 */
package xol.lostinfinity.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;

public final class LegacyGameMerchantEntities {
    private LegacyGameMerchantEntities() {}

    private static Block block(String suffix) { return LegacyContent.block(suffix); }

    private static Item item(String suffix) { return LegacyContent.item(suffix); }

    /**
     * Returns false when no block is registered for the suffix, so a check against missing content
     * never matches.
     */
    private static boolean blockIs(BlockState state, String suffix) {
        Block block = block(suffix);
        return block != null && state.is(block);
    }

    /**
     * Twelve portal particles spread 1.5 blocks horizontally and 0.3 vertically; sendParticles
     * exists only on ServerLevel, so client-side calls do nothing.
     */
    private static void portalEffect(LegacyMerchantEntity merchant) {
        if (merchant.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.PORTAL,
                            merchant.getX(), merchant.getY(), merchant.getZ(),
                            12, 1.5D, 0.3D, 1.5D, 0.15D);
        }
    }

    private static void gameStartSound(Level level, BlockPos pos) {
        SoundEvent gearMachine = LegacyContent.sound("gear_machine");
        if (gearMachine != null) {
            level.playSound(null, pos, gearMachine, SoundSource.MASTER, 1.0F, 1.0F);
        } else {
            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    /**
     * Callers vary the pitch by index so that each light or button sounds distinct.
     */
    private static void note(Level level, BlockPos pos, float pitch) {
        level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 1.0F, pitch);
    }

    /**
     * Finds players whose boxes touch the merchant's box grown by range on every axis, which gives
     * a cube rather than a sphere.
     */
    private static List<Player> nearby(LegacyMerchantEntity merchant, double range) {
        return merchant.level().getEntitiesOfClass(Player.class, merchant.getBoundingBox().inflate(range));
    }

    /**
     * Every game announcement goes to players within this 25-block box, not only to the player who
     * interacted.
     */
    private static void message(LegacyMerchantEntity merchant, String text) {
        for (Player player : nearby(merchant, 25.0D)) {
            player.sendSystemMessage(Component.literal(text));
        }
    }
/**
 * Light-switch puzzle: the switches are wired at random to the lights, and the player flips them
 * until all lights are on, then proves it by using a digital panel on the entity.
 */
public static final class LightPuzzle extends LegacyMerchantEntity {
    private final List<BlockPos> lights = new ArrayList<>();
    private final List<BlockPos> switches = new ArrayList<>();
    /**
     * Parallel to switches: entry i, index j is true when flipping switch i toggles light j.
     */
    private final List<boolean[]> switchLinks = new ArrayList<>();
    /**
     * Last seen on/off state of each switch, compared against the world each tick to detect flips.
     */
    private boolean[] switchStates = new boolean[0];
    /**
     * Cleared by configure so that the next tick rewires the puzzle for the new positions.
     */
    private boolean initialized;

    public LightPuzzle(EntityType<? extends LightPuzzle> type, Level level) { super(type, level); }

    /**
     * Only the counts are written to persistent data here; the positions themselves live in the
     * lists.
     */
    public void configure(List<BlockPos> newLights, List<BlockPos> newSwitches) {
        lights.clear();
        switches.clear();
        lights.addAll(newLights);
        switches.addAll(newSwitches);
        initialized = false;
        getPersistentData().putInt("LightPuzzleLights", lights.size());
        getPersistentData().putInt("LightPuzzleSwitches", switches.size());
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        // Initialization uses a whole tick and the switch scan starts on the next one, so the
        // switch blocks just placed become the baseline and are not seen as flips.
        if (!initialized) { initializeGame(); return; }
        if (lights.isEmpty() || switches.isEmpty()) { discard(); return; }
        for (int i = 0; i < switches.size(); i++) {
            // A change in either direction triggers the same toggles, because toggling a light
            // twice restores it.
            boolean on = blockIs(level().getBlockState(switches.get(i)), "light_switch_on");
            if (on != switchStates[i]) {
                switchStates[i] = on;
                boolean[] targets = switchLinks.get(i);
                for (int light = 0; light < targets.length; light++) {
                    if (targets[light]) {
                        toggleLight(lights.get(light));
                        // Pitch rises with the light index: light 0 plays at 0.8 and light 4 at
                        // 1.0.
                        note(level(), lights.get(light), 0.8F + light * 0.05F);
                    }
                }
            }
        }
    }

    private void initializeGame() {
        initialized = true;
        if (lights.isEmpty() || switches.isEmpty()) {
            discard();
            return;
        }
        switchStates = new boolean[switches.size()];
        switchLinks.clear();
        for (int i = 0; i < switches.size(); i++) {
            boolean[] links = new boolean[lights.size()];
            // Draws lights.size()-1 random indexes with replacement, so repeats can leave fewer
            // distinct links; with 5 lights there are 4 draws, which may hit only 3 lights. Each
            // switch gets at least one link.
            int toggles = Math.max(1, lights.size() - 1);
            for (int t = 0; t < toggles; t++) {
                links[level().random.nextInt(lights.size())] = true;
            }
            switchLinks.add(links);
            boolean on = level().random.nextBoolean();
            switchStates[i] = on;
            level().setBlockAndUpdate(switches.get(i), block(on ? "light_switch_on" : "light_switch_off").defaultBlockState());
        }
        // All lights start lit, and then each switch that starts on applies its toggles. Turning
        // exactly those switches off undoes the toggles, so a fully lit solution always exists.
        for (BlockPos light : lights) {
            level().setBlockAndUpdate(light, block("switchable_light_on").defaultBlockState());
        }
        for (int i = 0; i < switchLinks.size(); i++) {
            if (switchStates[i]) {
                boolean[] targets = switchLinks.get(i);
                for (int light = 0; light < targets.length; light++) {
                    if (targets[light]) toggleLight(lights.get(light));
                }
            }
        }
        message(this, "Light Watcher: Toggle the switches until every light is lit.");
    }

    /**
     * Any state other than the lit light, including a block that is not a light, is replaced by
     * the lit light.
     */
    private void toggleLight(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        String suffix = blockIs(state, "switchable_light_on") ? "switchable_light_off" : "switchable_light_on";
        Block newBlock = block(suffix);
        if (newBlock != null) level().setBlockAndUpdate(pos, newBlock.defaultBlockState());
    }

    /**
     * An empty light list never counts as won.
     */
    private boolean won() {
        return !lights.isEmpty() && lights.stream().allMatch(p -> blockIs(level().getBlockState(p), "switchable_light_on"));
    }

    /**
     * Only a held digital panel does anything. It is consumed on every server-side attempt,
     * whether or not the lights are all lit.
     */
    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        Item panel = item("digital_panel");
        if (panel != null && held.is(panel)) {
            if (!level().isClientSide) {
                if (won()) {
                    Item reward = item("holoscreen");
                    if (reward != null) spawnAtLocation(new ItemStack(reward));
                    player.sendSystemMessage(Component.literal("Light Watcher: I have left you a reward!"));
                    held.shrink(1);
                    portalEffect(this);
                    discard();
                } else {
                    held.shrink(1);
                    player.sendSystemMessage(Component.literal("Light Watcher: The lights are not yet lit. Try again."));
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return InteractionResult.PASS;
    }
}
/**
 * Whack-a-mole game: every 120 ticks all lit targets must already have been put out, otherwise the
 * game is lost. After 13 lit rounds the next clear check wins, and the player then collects the
 * ion cell by interacting.
 */
public static final class Whack extends LegacyMerchantEntity {
    private final List<BlockPos> targets = new ArrayList<>();
    private boolean game;
    private boolean win;
    /**
     * Number of rounds lit so far; compared with FINAL_ROUND before a new round is lit.
     */
    private int round;
    private static final int FINAL_ROUND = 13;

    public Whack(EntityType<? extends Whack> type, Level level) { super(type, level); }

    /**
     * Scans the layers from 1 to y+1 above center across a square of half-width xz. With y=0 and
     * xz=2, that is one layer of 25 positions. Lit targets are reset so the first check finds none
     * lit.
     */
    public void configure(BlockPos center, int xz, int y) {
        targets.clear();
        for (int yo = 0; yo <= y; yo++)
            for (int z = -xz; z <= xz; z++)
                for (int x = -xz; x <= xz; x++) {
                    BlockPos pos = center.offset(x, yo + 1, z);
                    if (blockIs(level().getBlockState(pos), "whack_block_lit") || blockIs(level().getBlockState(pos), "whack_block_unpowered")) {
                        targets.add(pos);
                        if (blockIs(level().getBlockState(pos), "whack_block_lit")) setTarget(pos, false);
                    }
                }
        getPersistentData().putInt("WhackTargetCount", targets.size());
    }

    /**
     * Resets the round counter but leaves win unchanged.
     */
    public void startGame() { game = true; round = 0; }

    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide) return InteractionResult.sidedSuccess(true);
        // win is set only by tick after the final round has been cleared.
        if (win) {
            Item reward = item("rewired_ion_cell");
            if (reward != null) spawnAtLocation(new ItemStack(reward));
            player.sendSystemMessage(Component.literal("I have left you your new ion cell!"));
            win = false;
            portalEffect(this);
            discard();
        } else if (!game) {
            game = true;
            round = 0;
            player.sendSystemMessage(Component.literal("Get Ready!"));
        }
        return InteractionResult.sidedSuccess(false);
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        if (targets.isEmpty()) { discard(); return; }
        // Checks fall on ticks where tickCount is a multiple of 120, so the first check after a
        // start comes anywhere from 1 to 120 ticks later.
        if (!game || tickCount % 120 != 0) return;
        // A target still lit at a check means the player missed it. Targets are never empty here
        // because of the earlier discard.
        if (!allUnlit()) {
            message(this, "The generator overheated. The ion cell was destroyed.");
            clearTargets();
            portalEffect(this);
            discard();
            return;
        }
        if (round >= FINAL_ROUND) {
            game = false;
            clearTargets();
            win = true;
            message(this, "You successfully kept the generator from overheating. Come get your ion cell!");
            return;
        }
        round++;
        // Round 1 lights up to 3 targets and round 13 up to 15. Candidates are recomputed for each
        // pick, so no target is picked twice, and fewer light up when too few unlit targets
        // remain.
        int up = round + 2;
        for (int i = 0; i < up; i++) {
            List<BlockPos> candidates = targets.stream().filter(p -> blockIs(level().getBlockState(p), "whack_block_unpowered")).toList();
            if (candidates.isEmpty()) break;
            setTarget(candidates.get(level().random.nextInt(candidates.size())), true);
        }
        message(this, "Progress: " + round + "/" + FINAL_ROUND + " - Put out the ion batteries quick!");
    }

    private boolean allUnlit() { return targets.stream().noneMatch(p -> blockIs(level().getBlockState(p), "whack_block_lit")); }

    private void clearTargets() { for (BlockPos pos : targets) setTarget(pos, false); }

    private void setTarget(BlockPos pos, boolean lit) {
        Block block = block(lit ? "whack_block_lit" : "whack_block_unpowered");
        if (block != null) level().setBlockAndUpdate(pos, block.defaultBlockState());
    }
}
/**
 * Falling-note rhythm game on a grid of tile blocks with one row of buttons at its foot. Each
 * round the bottom row must match the pressed button, every row shifts one step toward the
 * buttons, and a new tile appears in a random column of the top row.
 */
public static final class Rhythm extends LegacyMerchantEntity {
    private BlockPos startPos, buttonStartPos;
    private Direction dirUp = Direction.NORTH, dirLeft = Direction.EAST;
    /**
     * tileMap[x][y] is true when tile column x, row y is active; row 0 is the row next to the
     * buttons.
     */
    private boolean[][] tileMap;
    /**
     * At most one entry is true after pressButton, and it stays selected across rounds until the
     * next press.
     */
    private boolean[] buttons;
    private int columns, rows;
    /**
     * Ticks per round. It drops by one every 11 rounds (21, 20, 19, 18, 17), and reaching 17 wins,
     * which happens after round 44.
     */
    private int roundTimer = 21;
    private int roundsBeforeSpeed = 10;
    private int time;
    private boolean game, win, lose, sentWinMessage;

    public Rhythm(EntityType<? extends Rhythm> type, Level level) { super(type, level); }

    /**
     * Looks for a button diagonal to center and a tile next to that button. Tiles along Z from the
     * button mean the grid grows along Z with columns along X; otherwise the roles swap. Example:
     * a tile at +Z gives dirUp SOUTH and dirLeft EAST.
     */
    public void configure(BlockPos center) {
        buttonStartPos = nearestButton(center);
        startPos = buttonStartPos == null ? null : nearestTile(buttonStartPos);
        if (buttonStartPos == null || startPos == null) return;
        if (buttonStartPos.getX() == startPos.getX()) {
            boolean right = startPos.getZ() > buttonStartPos.getZ();
            dirUp = right ? Direction.SOUTH : Direction.NORTH;
            dirLeft = right ? Direction.EAST : Direction.WEST;
        } else {
            boolean right = startPos.getX() > buttonStartPos.getX();
            dirUp = right ? Direction.EAST : Direction.WEST;
            dirLeft = right ? Direction.NORTH : Direction.SOUTH;
        }
        int bcols;
        // Counts up to 64 contiguous buttons along dirLeft, then tile rows along dirUp and tile
        // columns along dirLeft from startPos.
        for (bcols = 0; bcols < 64 && isRhythmButton(getButtonPosition(bcols)); bcols++) { /* count */ }
        int rowsCount;
        for (rowsCount = 0; rowsCount < 64 && isRhythmTile(getTilePosition(0, rowsCount)); rowsCount++) { /* count */ }
        int columnCount;
        for (columnCount = 0; columnCount < 64 && isRhythmTile(getTilePosition(columnCount, 0)); columnCount++) { /* count */ }
        columns = columnCount; rows = rowsCount;
        // A board with no tiles, or with a button count that differs from the column count, is
        // rejected by clearing startPos; tick discards the entity after 5 ticks.
        if (columns <= 0 || rows <= 0 || bcols != columns) { startPos = null; return; }
        buttons = new boolean[bcols];
        tileMap = new boolean[columns][rows];
        updateStates();
        getPersistentData().putLong("RhythmReference", center.asLong());
    }

    /**
     * Does nothing unless configure found a valid board.
     */
    public void startGame() {
        if (startPos == null) return;
        game = true;
        message(this, "Match the rhythm with the buttons to stay in the game!");
    }

    /**
     * Selects only the pressed column, whose index is the Manhattan distance from the first button
     * clamped to the button range; distance 7 with 5 buttons selects index 4. Pitch is 1.0 + 0.05
     * per index.
     */
    public void pressButton(BlockPos pos) {
        if (!game || buttons == null) return;
        int button = getButtonIndex(pos);
        for (int i = 0; i < buttons.length; i++) buttons[i] = i == button;
        updateStates();
        note(level(), pos, 1.0F + button * 0.05F);
        if (level() instanceof ServerLevel s) s.sendParticles(ParticleTypes.PORTAL, getX(), getY(), getZ(), 5, 1.5D, 0.3D, 1.5D, 0.15D);
    }

    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide) return InteractionResult.sidedSuccess(true);
        if (win) {
            Item reward = item("spacetime_trigger");
            if (reward != null) spawnAtLocation(new ItemStack(reward));
            player.sendSystemMessage(Component.literal("You matched the whole rhythm!"));
            portalEffect(this);
            discard();
        } else if (!game) {
            lose = false;
            game = true;
            player.sendSystemMessage(Component.literal("Start!"));
        }
        return InteractionResult.sidedSuccess(false);
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        // The 5-tick grace period lets a caller run configure after spawning before a missing
        // board counts as failure.
        if (tickCount > 5 && startPos == null) { portalEffect(this); discard(); return; }
        // lose is set inside progress and acted on at the next tick.
        if (lose) { message(this, "You have failed to match the rhythm!"); portalEffect(this); discard(); return; }
        if (!game) return;
        time++;
        // time is incremented before the comparison and reset by progress, so a round fires every
        // roundTimer ticks.
        if (time == roundTimer) {
            SoundEvent dash = LegacyContent.sound("dash");
            if (dash != null) level().playSound(null, blockPosition(), dash, SoundSource.MASTER, 0.5F, 1.0F);
            progress();
            // Ten countdown rounds plus the reset round make one speed-up every 11 rounds.
            if (roundsBeforeSpeed == 0) { roundsBeforeSpeed = 10; roundTimer--; message(this, "Speed Up!"); }
            else roundsBeforeSpeed--;
        }
        // sentWinMessage makes the win fire once; the reward waits for mobInteract.
        if (roundTimer < 18 && !sentWinMessage) {
            win = true;
            game = false;
            sentWinMessage = true;
            message(this, "You have matched the whole rhythm! Come receive your reward!");
        }
    }

    /**
     * If the bottom row has any active tile, at least one active column must be the pressed one.
     * Example: tiles in columns 1 and 3 with button 3 pressed pass, while button 2 loses.
     */
    private void progress() {
        boolean hasTarget = false;
        for (int x = 0; x < columns; x++) hasTarget |= tileMap[x][0];
        if (hasTarget) {
            boolean matched = false;
            for (int x = 0; x < columns; x++) if (tileMap[x][0] && tileMap[x][0] == buttons[x]) matched = true;
            if (!matched) { lose = true; game = false; return; }
        }
        // Builds the next frame: each row y moves to y-1, the old bottom row is dropped, and the
        // top row holds only the new random tile. buttons.length equals columns after configure.
        boolean[][] next = new boolean[columns][rows];
        int newColumn = level().random.nextInt(buttons.length);
        for (int y = rows - 1; y > 0; y--) {
            if (y == rows - 1) next[newColumn][y] = true;
            for (int x = 0; x < columns; x++) next[x][y - 1] = tileMap[x][y];
        }
        tileMap = next;
        time = 0;
        updateStates();
    }

    /**
     * Writes the boolean "active" property on each button and tile, keeping their other
     * properties. It skips everything when either block is unregistered and skips blocks that lack
     * the property.
     */
    private void updateStates() {
        if (buttons == null || tileMap == null) return;
        Block activeButton = block("rhythm_button");
        Block activeTile = block("rhythm_tile");
        if (activeButton == null || activeTile == null) return;
        for (int i = 0; i < buttons.length; i++) {
            BlockState state = level().getBlockState(getButtonPosition(i));
            Property<?> prop = state.getBlock().getStateDefinition().getProperty("active");
            if (prop instanceof BooleanProperty active) level().setBlockAndUpdate(getButtonPosition(i), state.setValue(active, buttons[i]));
        }
        for (int x = 0; x < columns; x++) for (int y = 0; y < rows; y++) {
            BlockState state = level().getBlockState(getTilePosition(x, y));
            Property<?> prop = state.getBlock().getStateDefinition().getProperty("active");
            if (prop instanceof BooleanProperty active) level().setBlockAndUpdate(getTilePosition(x, y), state.setValue(active, tileMap[x][y]));
        }
    }

    private boolean isRhythmButton(BlockPos pos) { return pos != null && blockIs(level().getBlockState(pos), "rhythm_button"); }

    private boolean isRhythmTile(BlockPos pos) { return pos != null && blockIs(level().getBlockState(pos), "rhythm_tile"); }

    private BlockPos getButtonPosition(int x) { return buttonStartPos == null ? null : buttonStartPos.relative(dirLeft, x); }

    /**
     * Column x steps along dirLeft and row y along dirUp from the first tile; null before
     * configure.
     */
    private BlockPos getTilePosition(int x, int y) { return startPos == null ? null : startPos.relative(dirLeft, x).relative(dirUp, y); }

    private int getButtonIndex(BlockPos pos) {
        if (pos == null || buttonStartPos == null) return 0;
        int delta = Math.abs(pos.getX() - buttonStartPos.getX()) + Math.abs(pos.getZ() - buttonStartPos.getZ());
        return Math.min(Math.max(delta, 0), buttons.length - 1);
    }

    /**
     * Checks the four diagonal neighbours in a fixed order and returns the first button found.
     */
    private BlockPos nearestButton(BlockPos center) {
        for (int x : new int[]{1, -1}) for (int z : new int[]{1, -1}) {
            BlockPos pos = center.offset(x, 0, z);
            if (isRhythmButton(pos)) return pos;
        }
        return null;
    }

    /**
     * Returns the first tile among the four horizontal neighbours, in the iteration order of
     * Direction.Plane.HORIZONTAL.
     */
    private BlockPos nearestTile(BlockPos pos) {
        for (var dir : Direction.Plane.HORIZONTAL) {
            BlockPos relative = pos.relative(dir);
            if (isRhythmTile(relative)) return relative;
        }
        return null;
    }
}
/**
 * Connect-N game: each button heads a column of cells running away from it in stackDirection. The
 * player's token (yellow) is placed through put, and the entity answers with red on a 20-tick
 * beat. Empty cells are connect_block and filled cells are token blocks.
 */
public static final class ConnectGame extends LegacyMerchantEntity {
    private final List<BlockPos> buttons = new ArrayList<>();
    private Direction across = Direction.EAST, stackDirection = Direction.SOUTH;
    /**
     * top is the number of cells per column and numConnect the run length needed to win.
     */
    private int top = 16, numConnect = 4;
    private boolean game, win, lose, playerPlaced, sentWinMessage;
    private int lastMove = -1;

    public ConnectGame(EntityType<? extends ConnectGame> type, Level level) { super(type, level); }

    /**
     * Finds every connect_button in the box, sorted by X then Z. If the first and last share X,
     * all do, so the row runs along Z and is re-sorted by Z. top is 2*xz with a minimum of 2, so
     * xz=3 gives 6 cells per column.
     */
    public void configure(BlockPos center, int xz, int y, int needed) {
        numConnect = needed;
        top = Math.max(2, xz * 2);
        buttons.clear();
        for (int yo = center.getY() - y; yo <= center.getY() + y; yo++)
            for (int xo = center.getX() - xz; xo <= center.getX() + xz; xo++)
                for (int zo = center.getZ() - xz; zo <= center.getZ() + xz; zo++) {
                    BlockPos pos = new BlockPos(xo, yo, zo);
                    if (blockIs(level().getBlockState(pos), "connect_button")) buttons.add(pos);
                }
        buttons.sort(Comparator.<BlockPos>comparingInt(p -> p.getX()).thenComparingInt(BlockPos::getZ));
        if (buttons.size() >= 2) {
            if (buttons.get(0).getX() != buttons.get(buttons.size() - 1).getX()) across = Direction.EAST;
            else { across = Direction.SOUTH; buttons.sort(Comparator.<BlockPos>comparingInt(BlockPos::getZ).thenComparingInt(BlockPos::getX)); }
            stackDirection = chooseStackDirection();
        }
        getPersistentData().putInt("ConnectButtonCount", buttons.size());
        // Removes tokens left from an earlier game on the same board.
        clearTokens();
    }

    public boolean isLost() { return lose; }
    public boolean playerPlaced() { return playerPlaced; }

    public void clearTokens() {
        for (int col = 0; col < buttons.size(); col++) for (int row = 0; row < top; row++) {
            BlockPos pos = cell(col, row);
            if (isToken(level().getBlockState(pos))) setCell(pos, "connect_block");
        }
    }

    /**
     * Maps the button to its column by exact position (-1 if unknown) and fills the first empty
     * cell counted from the button. It returns true when a token was placed; playerPlaced records
     * who moved last, which gates the opponent's reply.
     */
    public boolean put(BlockPos buttonPos, boolean player) {
        int col = buttonIndex(buttonPos);
        if (col < 0 || lose || win) return false;
        for (int row = 0; row < top; row++) {
            BlockPos pos = cell(col, row);
            if (!isToken(level().getBlockState(pos)) && blockIs(level().getBlockState(pos), "connect_block")) {
                setCell(pos, player ? "connect_block_yellow" : "connect_block_red");
                playerPlaced = player;
                level().playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.8F, player ? 1.2F : 0.8F);
                if (hasConnect(player ? "connect_block_yellow" : "connect_block_red")) {
                    if (player) { win = true; game = false; }
                    else { lose = true; game = false; }
                }
                return true;
            }
        }
        return false;
    }

    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide) return InteractionResult.sidedSuccess(true);
        if (win) {
            Item reward = item("resolve_map");
            if (reward != null) {
                ItemStack map = new ItemStack(reward);
                // The reward map gets a random type from 0 to 7 and a count from 2 to 5; it goes
                // to the player's inventory or drops at their feet when full.
                LegacyItemStackData.getOrCreate(map).putInt("MapEntityType", level().random.nextInt(8));
                LegacyItemStackData.getOrCreate(map).putInt("MapEntityNum", 2 + level().random.nextInt(4));
                if (!player.addItem(map)) player.drop(map, false);
            }
            player.sendSystemMessage(Component.literal("I have left you a reward!"));
            portalEffect(this);
            discard();
        } else if (!game) {
            // Every path that sets lose also clears game, so a lost board is reset here when play
            // restarts.
            clearTokens();
            game = true;
            lose = false;
            playerPlaced = false;
            player.sendSystemMessage(Component.literal("Start!"));
        } else if (lose) {
            clearTokens();
            lose = false;
            playerPlaced = false;
            player.sendSystemMessage(Component.literal("Sorry, you didn't win this time!"));
        }
        return InteractionResult.sidedSuccess(false);
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        // Fewer than two buttons means no board, and the entity vanishes after a 5-tick grace
        // period.
        if (buttons.size() < 2) { if (tickCount > 5) { portalEffect(this); discard(); } return; }
        if (win) { game = false; if (!sentWinMessage) { message(this, "You have won! Come get your reward."); sentWinMessage = true; } return; }
        // After a loss the entity waits for a tick where tickCount mod 140 equals 5, so it
        // vanishes up to 140 ticks later.
        if (lose) { if (tickCount % 140 == 5) { message(this, "Sorry, you didn't win this time!"); portalEffect(this); discard(); } return; }
        if (!game || !playerPlaced) return;
        // The reply comes on the next tick that is a multiple of 20 after the player's move.
        if (tickCount % 20 == 0) opponentPlace();
    }

    private void opponentPlace() {
        playerPlaced = false;
        // Takes any column where red wins at once before making a random move.
        for (int col = 0; col < buttons.size(); col++) if (wouldWin(col, "connect_block_red")) { if (put(buttons.get(col), false)) return; }
        List<Integer> options = new ArrayList<>();
        for (int col = 0; col < buttons.size(); col++) if (canPlace(col)) options.add(col);
        // A board with no open column counts as a loss for the player.
        if (options.isEmpty()) { lose = true; game = false; return; }
        int move = level().random.nextInt(4);
        while (options.size() > 1 && move == lastMove) move = level().random.nextInt(4);
        lastMove = move;
        int chosen = options.get(level().random.nextInt(options.size()));
        if (move == 1 && options.size() > 1) { put(buttons.get(options.get(0)), false); chosen = options.get(options.size() - 1); }
        put(buttons.get(chosen), false);
    }

    /**
     * Places the token in the world for real, tests for a run, then restores the empty cell, so
     * two block updates happen for each probe.
     */
    private boolean wouldWin(int col, String token) {
        if (!canPlace(col)) return false;
        int row = firstOpenRow(col);
        BlockPos pos = cell(col, row);
        setCell(pos, token);
        boolean won = hasConnect(token);
        setCell(pos, "connect_block");
        return won;
    }

    private boolean hasConnect(String token) {
        for (int col = 0; col < buttons.size(); col++) for (int row = 0; row < top; row++) {
            BlockPos start = cell(col, row);
            if (!blockIs(level().getBlockState(start), token)) continue;
            // Walks forward from each token along the button row, along the columns and both
            // perpendicular horizontals. A run is found from its first cell, because every token
            // cell is tried as a start.
            for (Direction dir : new Direction[]{across, stackDirection, across.getClockWise(), across.getCounterClockWise()}) {
                int count = 1;
                for (int step = 1; step < numConnect; step++) {
                    BlockPos pos = start.relative(dir, step);
                    if (!blockIs(level().getBlockState(pos), token)) break;
                    count++;
                }
                if (count >= numConnect) return true;
            }
            // This check counts unbroken runs forward and backward from start, so
            // tokens on both sides of start add up, e.g. one above and two below make 4.
            for (Direction dir : new Direction[]{across.getClockWise(), across.getCounterClockWise()}) {
                int count = 1;
                for (int step = 1; step < numConnect && blockIs(level().getBlockState(start.relative(dir, step)), token); step++) count++;
                for (int step = 1; step < numConnect && blockIs(level().getBlockState(start.relative(dir.getOpposite(), step)), token); step++) count++;
                if (count >= numConnect) return true;
            }
        }
        return false;
    }

    /**
     * A column is open while its farthest cell (row top-1) is still empty.
     */
    private boolean canPlace(int col) { return col >= 0 && col < buttons.size() && blockIs(level().getBlockState(cell(col, top - 1)), "connect_block"); }

    /**
     * Returns -1 for a full column; wouldWin calls canPlace first, so it never uses -1.
     */
    private int firstOpenRow(int col) { for (int row = 0; row < top; row++) if (blockIs(level().getBlockState(cell(col, row)), "connect_block")) return row; return -1; }

    private int buttonIndex(BlockPos pos) { for (int i = 0; i < buttons.size(); i++) if (buttons.get(i).equals(pos)) return i; return -1; }

    /**
     * Row 0 is the cell one block from the button.
     */
    private BlockPos cell(int col, int row) { return buttons.get(col).relative(stackDirection, row + 1); }

    private boolean isToken(BlockState state) { return blockIs(state, "connect_block_red") || blockIs(state, "connect_block_yellow"); }

    private void setCell(BlockPos pos, String suffix) {
        Block block = block(suffix);
        if (block != null) level().setBlockAndUpdate(pos, block.defaultBlockState());
    }

    /**
     * Counts board cells within top steps of every button on each side of the row and stacks
     * toward the fuller side, with ties going left. Example: across EAST gives left SOUTH and
     * right NORTH.
     */
    private Direction chooseStackDirection() {
        Direction left = across.getClockWise();
        Direction right = left.getOpposite();
        int leftCount = countBoard(left);
        int rightCount = countBoard(right);
        return leftCount >= rightCount ? left : right;
    }

    private int countBoard(Direction dir) {
        int count = 0;
        for (BlockPos from : buttons) for (int step = 1; step <= top; step++) {
            BlockPos pos = from.relative(dir, step);
            if (isToken(level().getBlockState(pos)) || blockIs(level().getBlockState(pos), "connect_block")) count++;
        }
        return count;
    }
}
/**
 * Pipe-rotation puzzle on a 29x29 vertical wall of pipe blocks. configure builds a maze, turns it
 * into pipe shapes and scrambles their rotations, then each rotate re-floods water from corner
 * (0,0). Linking to corner (28,28) wins before the 1400-tick timer runs out.
 */
public static final class Pipe extends LegacyMerchantEntity {
    /**
     * The odd size puts both corners on even coordinates, where maze nodes sit.
     */
    private static final int GRID_SIZE = 29;
    private BlockPos startPos;
    private Direction gridDirection = Direction.EAST;
    private boolean game, win, sentWinMessage;
    /**
     * Set when no pipe is found beside the center; every grid cell is then written, not only
     * existing pipe blocks.
     */
    private boolean generatedFallbackBoard;

    /**
     * Used twice: while carving, shape is "path" or "wall" and visited marks carved cells; in the
     * result, shape names the pipe and rotation counts clockwise quarter turns.
     */
    private static final class MazeCell {
        private String shape;
        private final int rotation;
        private boolean visited;

        private MazeCell(String shape, int rotation, boolean visited) {
            this.shape = shape;
            this.rotation = rotation;
            this.visited = visited;
        }
    }

    private record GridPoint(int column, int row) { }

    public Pipe(EntityType<? extends Pipe> type, Level level) { super(type, level); }

    /**
     * Finds a pipe beside the marker and a second beside that to learn the direction of the grid,
     * then shifts two blocks diagonally. Pipes running toward +Z give marker + (-2, 0, +2).
     */
    public BlockPos spawnPosition(BlockPos markerPos) {
        BlockPos one = nearestActivatorPipe(markerPos);
        if (one == null) return markerPos;
        BlockPos two = nearestActivatorPipe(one);
        if (two == null) return markerPos;
        if (two.getX() == one.getX()) {
            boolean toPlus = two.getZ() > one.getZ();
            return markerPos.offset(toPlus ? -2 : 2, 0, toPlus ? 2 : -2);
        }
        boolean xPlus = two.getX() > one.getX();
        int offset = xPlus ? 2 : -2;
        return markerPos.offset(offset, 0, offset);
    }

    /**
     * A second pipe beside the start fixes which horizontal direction the columns run; without one
     * the default EAST stays.
     */
    public void configure(BlockPos center) {
        startPos = nearestPipe(center);
        if (startPos == null) {
            startPos = center.offset(1, 0, 1);
            gridDirection = Direction.EAST;
            generatedFallbackBoard = true;
        }
        if (!generatedFallbackBoard) {
            BlockPos second = nearestPipe(startPos);
            if (second != null) {
                if (second.getX() == startPos.getX()) gridDirection = second.getZ() > startPos.getZ() ? Direction.SOUTH : Direction.NORTH;
                else gridDirection = second.getX() > startPos.getX() ? Direction.EAST : Direction.WEST;
            }
        }
        MazeCell[][] maze = generateMaze();
        for (int column = 0; column < GRID_SIZE; column++) for (int row = 0; row < GRID_SIZE; row++) {
            BlockPos pos = gridPosition(column, row);
            BlockState state = level().getBlockState(pos);
            if (!generatedFallbackBoard && shape(state) == null) continue;
            MazeCell cell = maze[column][row];
            // Each cell gets its solved rotation plus 0 to 3 random quarter turns, so a cell that
            // draws 0 is already correct.
            setPipe(pos, cell.shape, false, directionForRotation(cell.rotation + level().random.nextInt(4)));
        }
        // The first flood runs right away, so an unlucky scramble can already win.
        updateLit();
        getPersistentData().putLong("PipeReference", center.asLong());
    }

    public void startGame() {
        if (startPos == null) return;
        game = true;
        message(this, "Not often I get called to Nonexistence... Quickly connect the pipe to the top right to fill the vial.");
    }

    /**
     * Searches all 841 cells to confirm pos is on the grid, then turns its facing one step
     * clockwise and re-floods. It returns true for a grid position even when the block has no
     * facing.
     */
    public boolean rotate(BlockPos pos) {
        if (startPos == null) return false;
        for (int column = 0; column < GRID_SIZE; column++) for (int row = 0; row < GRID_SIZE; row++) {
            if (!gridPosition(column, row).equals(pos)) continue;
            BlockState state = level().getBlockState(pos);
            Property<?> prop = state.getBlock().getStateDefinition().getProperty("facing");
            if (prop instanceof DirectionProperty facing) {
                level().setBlockAndUpdate(pos, state.setValue(facing, state.getValue(facing).getClockWise()));
                updateLit();
            }
            return true;
        }
        return false;
    }

    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide) return InteractionResult.sidedSuccess(true);
        if (win) {
            Item reward = item("nanofluoric_acid");
            if (reward != null) spawnAtLocation(new ItemStack(reward));
            player.sendSystemMessage(Component.literal("The vial is full! Come get it."));
            portalEffect(this);
            discard();
        }
        return InteractionResult.sidedSuccess(false);
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        if (startPos == null) { if (tickCount > 5) { portalEffect(this); discard(); } return; }
        // The timer falls on ticks where tickCount is a multiple of 1400, so the player gets 1 to
        // 1400 ticks after the start.
        if (game && tickCount % 1400 == 0 && !win) {
            message(this, "Oh no! The liquid ran out before the pipes were connected.");
            portalEffect(this);
            discard();
            return;
        }
        if (win && !sentWinMessage) { message(this, "The vial is full! Come get it."); sentWinMessage = true; }
    }

    /**
     * Resets every pipe to unlit while keeping its facing, then floods breadth-first from (0,0). A
     * neighbour joins only when both pipes point at each other, and the connected cells end up
     * lit. Link index 0 is row+1 (up), 1 is column+1, 2 is row-1 and 3 is column-1.
     */
    private void updateLit() {
        for (int column = 0; column < GRID_SIZE; column++) for (int row = 0; row < GRID_SIZE; row++) {
            BlockPos pos = gridPosition(column, row);
            String unlit = shape(level().getBlockState(pos));
            if (unlit != null) setPipe(pos, unlit, false);
        }
        if (shape(level().getBlockState(gridPosition(0, 0))) == null) return;
        Set<Long> connected = new HashSet<>();
        Deque<GridPoint> queue = new ArrayDeque<>();
        queue.add(new GridPoint(0, 0));
        while (!queue.isEmpty()) {
            GridPoint current = queue.removeFirst();
            long key = gridKey(current.column(), current.row());
            // A cell can be queued by several neighbours; add returns false for repeats, so each
            // cell is expanded once.
            if (!connected.add(key)) continue;
            BlockPos pos = gridPosition(current.column(), current.row());
            String shape = shape(level().getBlockState(pos));
            if (shape == null) continue;
            boolean[] links = connections(shape, facing(level().getBlockState(pos)));
            for (int direction = 0; direction < 4; direction++) {
                if (!links[direction]) continue;
                int nextColumn = current.column();
                int nextRow = current.row();
                switch (direction) {
                    case 0 -> nextRow++;
                    case 1 -> nextColumn++;
                    case 2 -> nextRow--;
                    default -> nextColumn--;
                }
                if (nextColumn < 0 || nextColumn >= GRID_SIZE || nextRow < 0 || nextRow >= GRID_SIZE) continue;
                BlockPos nextPos = gridPosition(nextColumn, nextRow);
                String nextShape = shape(level().getBlockState(nextPos));
                if (nextShape == null) continue;
                boolean[] nextLinks = connections(nextShape, facing(level().getBlockState(nextPos)));
                // Index 1 (column+1) pairs with 3 (column-1), and 0 pairs with 2.
                int opposite = (direction + 2) % 4;
                if (nextLinks[opposite]) queue.add(new GridPoint(nextColumn, nextRow));
            }
        }
        for (long key : connected) {
            // Unpacks gridKey: the high 32 bits hold the column and the low 32 bits the row.
            int column = (int) (key >> 32);
            int row = (int) key;
            BlockPos pos = gridPosition(column, row);
            String shape = shape(level().getBlockState(pos));
            if (shape != null) setPipe(pos, shape, true);
        }
        if (connected.contains(gridKey(GRID_SIZE - 1, GRID_SIZE - 1))) {
            win = true;
            game = false;
        }
    }

    /**
     * Cells whose column and row share parity start as "path". A depth-first walk from (0,0) over
     * even-even nodes two apart carves the wall between each node and every unvisited neighbour,
     * and continues from one random neighbour. Each carve marks its target visited, so every
     * even-even node joins one tree that links the two corners.
     */
    private MazeCell[][] generateMaze() {
        MazeCell[][] maze = new MazeCell[GRID_SIZE][GRID_SIZE];
        for (int column = 0; column < GRID_SIZE; column++) for (int row = 0; row < GRID_SIZE; row++) {
            boolean node = (column & 1) == (row & 1);
            maze[column][row] = new MazeCell(node ? "path" : "wall", 0, false);
        }
        Deque<GridPoint> stack = new ArrayDeque<>();
        maze[0][0].visited = true;
        stack.push(new GridPoint(0, 0));
        while (!stack.isEmpty()) {
            GridPoint current = stack.pop();
            List<GridPoint> neighbours = new ArrayList<>();
            addMazeNeighbour(maze, neighbours, current.column(), current.row() + 2);
            addMazeNeighbour(maze, neighbours, current.column(), current.row() - 2);
            addMazeNeighbour(maze, neighbours, current.column() + 2, current.row());
            addMazeNeighbour(maze, neighbours, current.column() - 2, current.row());
            if (neighbours.isEmpty()) continue;
            int selected = level().random.nextInt(neighbours.size());
            for (int i = 0; i < neighbours.size(); i++) {
                GridPoint next = neighbours.get(i);
                int wallColumn = (current.column() + next.column()) / 2;
                int wallRow = (current.row() + next.row()) / 2;
                maze[wallColumn][wallRow].shape = "path";
                maze[wallColumn][wallRow].visited = true;
                maze[next.column()][next.row()].shape = "path";
                maze[next.column()][next.row()].visited = true;
                if (i != selected) stack.push(next);
            }
            stack.push(neighbours.get(selected));
        }
        for (int column = 0; column < GRID_SIZE; column++) for (int row = 0; row < GRID_SIZE; row++) {
            if (maze[column][row].visited && level().random.nextInt(100) < 4) maze[column][row].shape = "path";
        }
        MazeCell[][] pipes = new MazeCell[GRID_SIZE][GRID_SIZE];
        for (int column = 0; column < GRID_SIZE; column++) for (int row = 0; row < GRID_SIZE; row++) {
            // Both corners become crosses; only (0,0) starts visited, as the flood's source.
            if (column == 0 && row == 0 || column == GRID_SIZE - 1 && row == GRID_SIZE - 1) {
                pipes[column][row] = new MazeCell("cross", 0, column == 0 && row == 0);
            } else if (maze[column][row].visited && "path".equals(maze[column][row].shape)) {
                pipes[column][row] = pipeForMazeCell(maze, column, row);
            } else {
                pipes[column][row] = new MazeCell("none", 0, false);
            }
        }
        return pipes;
    }

    /**
     * Accepts only in-bounds, unvisited cells with even column and row.
     */
    private void addMazeNeighbour(MazeCell[][] maze, List<GridPoint> out, int column, int row) {
        if (column < 0 || column >= GRID_SIZE || row < 0 || row >= GRID_SIZE || maze[column][row].visited) return;
        if ((column & 1) != 0 || (row & 1) != 0) return;
        out.add(new GridPoint(column, row));
    }

    /**
     * Collects carved neighbours in flood index order and rotates them until they match a base
     * shape. Returning 4-r makes connections(shape, directionForRotation(rotation)) reproduce the
     * links. Example: links at column+1 and row-1 ({F,T,T,F}) match "elbow" after r=3, giving
     * rotation 1 (EAST). A dead end with one link matches nothing and becomes a straight "l".
     */
    private MazeCell pipeForMazeCell(MazeCell[][] maze, int column, int row) {
        boolean[] connections = {
                isMazePath(maze, column, row + 1),
                isMazePath(maze, column + 1, row),
                isMazePath(maze, column, row - 1),
                isMazePath(maze, column - 1, row)
        };
        if (matches(connections, true, true, true, true)) return new MazeCell("cross", 0, false);
        if (matches(connections, true, true, false, false)) return new MazeCell("elbow", 0, false);
        if (matches(connections, true, true, true, false)) return new MazeCell("t", 0, false);
        if (matches(connections, true, false, true, false)) return new MazeCell("l", 0, false);
        for (int rotation = 1; rotation <= 3; rotation++) {
            connections = rotateConnections(connections);
            if (matches(connections, true, true, true, true)) return new MazeCell("cross", 0, false);
            if (matches(connections, true, true, false, false)) return new MazeCell("elbow", 4 - rotation, false);
            if (matches(connections, true, true, true, false)) return new MazeCell("t", 4 - rotation, false);
            if (matches(connections, true, false, true, false)) return new MazeCell("l", 4 - rotation, false);
        }
        return new MazeCell("l", 0, false);
    }

    private boolean isMazePath(MazeCell[][] maze, int column, int row) {
        return column >= 0 && column < GRID_SIZE && row >= 0 && row < GRID_SIZE &&
                maze[column][row].visited && "path".equals(maze[column][row].shape);
    }

    private boolean matches(boolean[] actual, boolean first, boolean second, boolean third, boolean fourth) {
        return actual[0] == first && actual[1] == second && actual[2] == third && actual[3] == fourth;
    }

    private boolean[] rotateConnections(boolean[] connections) {
        return new boolean[]{connections[3], connections[0], connections[1], connections[2]};
    }

    /**
     * Masks with 3 so sums of up to 6 wrap, e.g. 2+3=5 gives 1 (EAST).
     */
    private Direction directionForRotation(int rotation) {
        return switch (rotation & 3) {
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            case 3 -> Direction.WEST;
            default -> Direction.NORTH;
        };
    }

    private long gridKey(int column, int row) {
        return ((long) column << 32) | ((long) row & 0xFFFFFFFFL);
    }

    /**
     * Lit and unlit variants map to the same shape name; any non-pipe block gives null.
     */
    private String shape(BlockState state) {
        for (String shape : new String[]{"cross", "elbow", "t", "l", "none"}) {
            if (blockIs(state, "pipe_" + shape) || blockIs(state, "pipe_" + shape + "_lit")) return shape;
        }
        return null;
    }

    private boolean blockIs(BlockState state, String suffix) {
        Block block = block(suffix);
        return block != null && state.is(block);
    }

    /**
     * Blocks without a facing property count as NORTH, which means no rotation.
     */
    private Direction facing(BlockState state) {
        Property<?> prop = state.getBlock().getStateDefinition().getProperty("facing");
        return prop instanceof DirectionProperty facing ? state.getValue(facing) : Direction.NORTH;
    }

    /**
     * Each quarter turn moves every link one index forward. Example: "t" {T,T,T,F} facing WEST
     * turns three times into {T,T,F,T}, open at indexes 0, 1 and 3.
     */
    private boolean[] connections(String shape, Direction facing) {
        boolean[] base = switch (shape) {
            case "cross" -> new boolean[]{true, true, true, true};
            case "elbow" -> new boolean[]{true, true, false, false};
            case "t" -> new boolean[]{true, true, true, false};
            case "l" -> new boolean[]{true, false, true, false};
            default -> new boolean[]{false, false, false, false};
        };
        int rotations = switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        boolean[] out = base;
        for (int i = 0; i < rotations; i++) out = new boolean[]{out[3], out[0], out[1], out[2]};
        return out;
    }

    private void setPipe(BlockPos pos, String shape, boolean lit) {
        setPipe(pos, shape, lit, facing(level().getBlockState(pos)));
    }

    /**
     * The new block gets the given facing, or the old block's when none is given, so lit and unlit
     * swaps keep orientation.
     */
    private void setPipe(BlockPos pos, String shape, boolean lit, Direction facing) {
        BlockState old = level().getBlockState(pos);
        Block block = block("pipe_" + shape + (lit ? "_lit" : ""));
        if (block == null) return;
        BlockState state = block.defaultBlockState();
        Property<?> prop = state.getBlock().getStateDefinition().getProperty("facing");
        if (prop instanceof DirectionProperty facingProp) state = state.setValue(facingProp, facing != null ? facing : facing(old));
        level().setBlockAndUpdate(pos, state);
    }

    /**
     * Columns run along gridDirection and rows go straight up, which makes the board a vertical
     * wall; startPos must be set.
     */
    private BlockPos gridPosition(int column, int row) {
        return startPos.relative(gridDirection, column).above(row);
    }

    /**
     * Tests each x value against each z value (64 pairs with repeats, center skipped) and returns
     * the first pipe found.
     */
    private BlockPos nearestPipe(BlockPos center) {
        for (int x : new int[]{1, -1, 0, 0, 1, 1, -1, -1}) for (int z : new int[]{0, 0, 1, -1, 1, -1, 1, -1}) {
            if (x == 0 && z == 0) continue;
            BlockPos pos = center.offset(x, 0, z);
            if (shape(level().getBlockState(pos)) != null) return pos;
        }
        return null;
    }

    /**
     * Checks the four orthogonal neighbours before the four diagonal ones and returns the first
     * pipe.
     */
    private BlockPos nearestActivatorPipe(BlockPos center) {
        for (int[] offset : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) {
            BlockPos pos = center.offset(offset[0], 0, offset[1]);
            if (shape(level().getBlockState(pos)) != null) return pos;
        }
        return null;
    }
}
}
