// Stand-in for Minecraft's game test helper (host class): a level and the test's origin, plain, for building and running the mod.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * No rotation is applied here; Minecraft also turns the offset by the test's rotation.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public BlockPos relativePos(BlockPos absolute) {
        return absolute.offset(-origin.getX(), -origin.getY(), -origin.getZ());
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    /** No test runner here: nothing waits for the result. */
    public void succeed() {
    }

    /** A player of the given mode in this level, not added to it. */
    public Player makeMockPlayer(GameType gameType) {
        return new Player(level) {
            @Override
            public boolean isCreative() {
                return gameType == GameType.CREATIVE;
            }
        };
    }

    public void setBlock(int x, int y, int z, Block block) {
        setBlock(new BlockPos(x, y, z), block);
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, 3);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(absolutePos(pos));
    }

    public <E extends Entity> E spawn(EntityType<E> type, int x, int y, int z) {
        return spawn(type, new BlockPos(x, y, z));
    }

    /** Creates the entity at the bottom centre of the relative position and adds it to the level. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        // Mobs are not marked persistent here, as Minecraft's helper does.
        E entity = type.create(level);
        BlockPos at = absolutePos(pos);
        entity.setPos(at.getX() + 0.5D, at.getY(), at.getZ() + 0.5D);
        level.addFreshEntity(entity);
        return entity;
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, int x, int y, int z) {
        E mob = spawn(type, x, y, z);
        mob.setNoAi(true);
        return mob;
    }

    /** Removes every entity of the level but players. */
    public void killAllEntities() {
        // This covers the whole level; Minecraft's helper clears only the test's bounds.
        for (Entity entity : new ArrayList<>(level.entities())) {
            if (!(entity instanceof Player)) {
                entity.discard();
            }
        }
    }

    /** No test runner here: nothing ticks the test, so the task never comes due. */
    public void runAfterDelay(long delay, Runnable task) {
    }
}
