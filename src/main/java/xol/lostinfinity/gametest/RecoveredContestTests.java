/*
 * GameTests for two recovered minigames, Battle Snakes and the Pipe Game, each checking that the
 * game's controlling entity builds its board in the world and then changes it. The Battle Snakes
 * test places entities and reads blocks at fixed world coordinates rather than at positions
 * relative to the test structure. The Pipe Game test places its board relative to the structure's
 * origin. Both tests wait a few ticks with runAfterDelay before checking board changes and discard
 * the entity before succeeding.
 */
package xol.lostinfinity.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyBattleSnakeControllerEntity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.entity.LegacyGameMerchantEntities;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class RecoveredContestTests {
    private RecoveredContestTests() {}

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 80)
    public static void battleSnakesSeedAndTurnSourceBoard(GameTestHelper helper) {
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("controller_battle_snakes");
        helper.assertTrue(type != null, "Missing Battle Snakes controller type");
        // The registered type is declared for LegacyMob, so the created entity is cast to the
        // Battle Snakes controller to reach initBattleSnakes and turnSnake.
        LegacyBattleSnakeControllerEntity controller = (LegacyBattleSnakeControllerEntity) type.create(helper.getLevel());
        helper.assertTrue(controller != null, "Could not create Battle Snakes controller");
        Player first = helper.makeMockPlayer(GameType.SURVIVAL);
        Player second = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getLevel().addFreshEntity(first);
        helper.getLevel().addFreshEntity(second);
        // Absolute coordinates: the board and player slots are at fixed world positions, not
        // offsets from the test structure.
        first.moveTo(163.5, 57.0, 32.5);
        second.moveTo(191.5, 57.0, 3.5);
        controller.moveTo(192.0, 51.0, 31.0);
        helper.getLevel().addFreshEntity(controller);
        // Seeding with the two players' UUIDs is what builds the board, so the head must be at
        // (164, 41, 6) right after this call.
        controller.initBattleSnakes(List.of(first.getUUID(), second.getUUID()));

        Block body = LegacyContent.block("battle_snake");
        Block head = LegacyContent.block("battle_snake_head");
        helper.assertTrue(body != null && head != null, "Missing snake board blocks");
        BlockState initialHead = helper.getLevel().getBlockState(new BlockPos(164, 41, 6));
        // The head's amount property is checked through the state's string form, which includes
        // each property as name=value.
        helper.assertTrue(
                initialHead.is(head) && initialHead.toString().contains("amount=0"),
                "Battle Snakes did not create the source head state");

        // Turns the snake using the control position (166, 55, 31); the board itself is more than
        // ten blocks below at y 41.
        controller.turnSnake(new BlockPos(166, 55, 31), false);
        // After one tick the controller is ticked 15 more times by hand; by then the head must
        // have advanced from x 164 to 165 and left a body block in its old cell.
        helper.runAfterDelay(1L, () -> {
            for (int tick = 0; tick < 15; tick++) {
                controller.tick();
            }
            BlockState movedHead = helper.getLevel().getBlockState(new BlockPos(165, 41, 6));
            helper.assertTrue(
                    movedHead.is(head) && helper.getLevel().getBlockState(new BlockPos(164, 41, 6)).is(body),
                    "Battle Snakes controller did not move its source board: moved=" + movedHead
                            + " old=" + helper.getLevel().getBlockState(new BlockPos(164, 41, 6))
                            + " removed=" + controller.isRemoved());
            // Discarding the controller stops it from ticking in the level after the test has
            // succeeded.
            controller.discard();
            helper.succeed();
        });
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 80)
    public static void pipeGameGeneratesAndUsesSourceBoard(GameTestHelper helper) {
        // The reference is the absolute position of relative (8, 2, 8); the two pipe_none blocks
        // set next are one and two cells along x from it.
        BlockPos reference = helper.absolutePos(new BlockPos(8, 2, 8));
        Block pipeNone = LegacyContent.block("pipe_none");
        EntityType<LegacyGameMerchantEntities.Pipe> type =
                LegacyWorldContent.typedMobType("pipegamemerchant");
        helper.assertTrue(pipeNone != null && type != null, "Missing pipe-game block or merchant type");
        helper.setBlock(new BlockPos(9, 2, 8), pipeNone.defaultBlockState());
        helper.setBlock(new BlockPos(10, 2, 8), pipeNone.defaultBlockState());
        LegacyGameMerchantEntities.Pipe game = type.create(helper.getLevel());
        helper.assertTrue(game != null, "Could not create pipe-game merchant");
        // The expected spawn is the reference moved 2 along x and 2 along z, i.e. relative (10, 2,
        // 10).
        BlockPos expectedSpawn = reference.offset(2, 0, 2);
        BlockPos actualSpawn = game.spawnPosition(reference);
        helper.assertTrue(
                expectedSpawn.equals(actualSpawn),
                "Pipe merchant spawn offset changed: expected " + expectedSpawn
                        + " got " + actualSpawn);
        // The merchant is placed 1.5 blocks above its spawn cell, and configured with the
        // reference before it is added to the level.
        game.setPos(actualSpawn.getX(), actualSpawn.getY() + 1.5D, actualSpawn.getZ());
        game.configure(reference);
        // addFreshEntity returns false if the level refuses the entity; the message records the
        // removal flag, tick count, position and chunk to explain why.
        helper.assertTrue(
                helper.getLevel().addFreshEntity(game),
                "Could not add pipe-game merchant [removed=" + game.isRemoved()
                        + ", tick=" + game.tickCount
                        + ", pos=" + game.position()
                        + ", chunk=" + game.chunkPosition() + "]");
        game.startGame();

        // After two ticks the cell one step along x from the reference, where a pipe_none was
        // placed, must have become a lit cross pipe, the start node of the board.
        helper.runAfterDelay(2L, () -> {
            Block start = LegacyContent.block("pipe_cross_lit");
            helper.assertTrue(
                    start != null
                            && helper.getLevel().getBlockState(reference.offset(1, 0, 0)).is(start),
                    "Pipe Game did not generate or light its source start node");
            // The merchant must still exist after generation; the message dumps its removal
            // reason, persistence flags and data to explain an early discard.
            helper.assertTrue(
                    !game.isRemoved(),
                    "Pipe Game merchant was discarded after board generation [tick="
                            + game.tickCount + ", removal=" + game.getRemovalReason()
                            + ", persistent=" + game.isPersistenceRequired()
                            + ", removeWhenFar=" + game.removeWhenFarAway(0.0D)
                            + ", id=" + game.getRecoveredId()
                            + ", data=" + game.getPersistentData() + "]");
            game.discard();
            helper.succeed();
        });
    }
}
