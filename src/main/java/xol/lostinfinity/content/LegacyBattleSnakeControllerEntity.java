package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Battle Snakes: one snake per contender on the board at y 41, each leaving its body behind it. A
 * guide block turns the snake of the nearest contender; a snake that runs into a body or off the
 * board is out, and the last one left wins.
 */
public final class LegacyBattleSnakeControllerEntity extends LegacyMob {
    /**
     * contains() excludes the max faces and is tested on cell centres, so only y 41 counts, with x
     * 163 to 220 and z 3 to 61.
     */
    private static final AABB BOARD = new AABB(163.0D, 41.0D, 3.0D, 221.0D, 42.0D, 62.0D);
    /**
     * Snakes advance one cell every 15 ticks.
     */
    private static final int MOVE_INTERVAL = 15;
    /**
     * One start per corner; slot n starts at STARTS[n] heading HEADINGS[n], e.g. slot 0 leaves
     * (164, 41, 6) heading south.
     */
    private static final BlockPos[] STARTS = {new BlockPos(164, 41, 6), new BlockPos(219, 41, 6), new BlockPos(219, 41, 59), new BlockPos(164, 41, 59)};
    private static final Direction[] HEADINGS = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};

    private final List<Snake> snakes = new ArrayList<>();
    private int moveTimer;

    public LegacyBattleSnakeControllerEntity(EntityType<? extends LegacyMob> type, Level level) { super(type, level); }

    /** The amount on the head and body blocks is the snake's slot, 0 to 3. */
    private static final class Snake {
        final UUID player;
        /**
         * The slot indexes STARTS and HEADINGS and is the SNAKE_AMOUNT value on the snake's
         * blocks.
         */
        final int slot;
        /**
         * Cells in the order they were entered; the last one is the head.
         */
        final List<BlockPos> cells = new ArrayList<>();
        Direction heading;
        boolean alive = true;

        Snake(UUID player, int slot) {
            this.player = player;
            this.slot = slot;
            this.heading = HEADINGS[slot];
        }
    }

    /** Places one snake head per contender, up to four. */
    public void initBattleSnakes(List<UUID> contenders) {
        // Blocks of a previous round are removed before the snakes are replaced, so a restart
        // leaves no old bodies on the board.
        this.snakes.forEach(this::clearSnake);
        this.snakes.clear();
        // Contenders after the fourth get no snake; an empty list leaves no snakes, and tick then
        // does nothing.
        for (int slot = 0; slot < Math.min(4, contenders.size()); slot++) {
            Snake snake = new Snake(contenders.get(slot), slot);
            this.snakes.add(snake);
            snake.cells.add(STARTS[slot]);
            this.setCell(STARTS[slot], "battle_snake_head", slot);
        }
        this.moveTimer = 0;
    }

    /** Turns the snake of the contender nearest the guide a quarter to the right or left. */
    public void turnSnake(BlockPos guide, boolean right) {
        Snake nearest = null;
        double best = Double.MAX_VALUE;
        for (Snake snake : this.snakes) {
            // Contenders are looked up among the level's entities, which hold every player in it.
            if (!snake.alive || !(this.level() instanceof ServerLevel server) || !(server.getEntity(snake.player) instanceof Player player)) continue;
            double distance = player.distanceToSqr(guide.getX() + 0.5D, guide.getY() + 0.5D, guide.getZ() + 0.5D);
            if (distance < best) {
                best = distance;
                nearest = snake;
            }
        }
        // Seen from above, clockwise is a right turn; if no live contender is found, no snake
        // turns.
        if (nearest != null) nearest.heading = right ? nearest.heading.getClockWise() : nearest.heading.getCounterClockWise();
    }

    @Override
    public void tick() {
        super.tick();
        // The timer counts only on the server while snakes exist, so the first step comes 15 ticks
        // after init.
        if (this.level().isClientSide || this.snakes.isEmpty() || ++this.moveTimer < MOVE_INTERVAL) return;
        this.moveTimer = 0;
        for (Snake snake : this.snakes) {
            if (!snake.alive) continue;
            BlockPos head = snake.cells.get(snake.cells.size() - 1);
            BlockPos next = head.relative(snake.heading);
            // Any non-air block ends the snake, including any snake's body or head; snakes move in
            // slot order, so when two reach the same cell on one step, the later slot crashes.
            if (!BOARD.contains(Vec3.atCenterOf(next)) || !this.level().getBlockState(next).isAir()) {
                snake.alive = false;
                // A crashed snake's blocks are removed at once, so its cells are free for the
                // others on later steps.
                this.clearSnake(snake);
                Player player = this.level().getPlayerByUUID(snake.player);
                if (player != null) player.sendSystemMessage(Component.literal("Your snake has crashed!"));
                continue;
            }
            // The old head becomes body before the new head is placed.
            this.setCell(head, "battle_snake", snake.slot);
            this.setCell(next, "battle_snake_head", snake.slot);
            snake.cells.add(next);
        }
        List<Snake> alive = this.snakes.stream().filter(snake -> snake.alive).toList();
        // With several snakes the game ends when one or none is left; a lone snake plays on until
        // it crashes.
        if (alive.size() <= (this.snakes.size() > 1 ? 1 : 0)) {
            // If the last snakes crash on the same step, nobody is told they won.
            Player winner = alive.isEmpty() ? null : this.level().getPlayerByUUID(alive.get(0).player);
            if (winner != null) winner.sendSystemMessage(Component.literal("Your snake is the last one left. You win!"));
            this.snakes.forEach(this::clearSnake);
            // The controller removes itself once the board is cleared, so each round needs a fresh
            // controller.
            this.discard();
        }
    }

    private void setCell(BlockPos position, String id, int slot) {
        Block block = LegacyContent.block(id);
        // If no block is registered under the id, the world is left unchanged. Flag 3 updates
        // neighbours and sends the change to clients.
        if (block != null) this.level().setBlock(position, block.defaultBlockState().setValue(LegacyRecoveredContestBlocks.SNAKE_AMOUNT, slot), 3);
    }

    private void clearSnake(Snake snake) {
        for (BlockPos cell : snake.cells) this.level().setBlock(cell, Blocks.AIR.defaultBlockState(), 3);
        snake.cells.clear();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }
}
