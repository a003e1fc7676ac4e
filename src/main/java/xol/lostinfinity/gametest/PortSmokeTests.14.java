package xol.lostinfinity.gametest;

import java.util.List;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyBlockEntities;
import xol.lostinfinity.content.LegacyBlockInteraction;
import xol.lostinfinity.content.LegacyChromaTileBlock;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyProjectile;

/**
 * Smoke tests for the ported mod, including the Chroma puzzle (controller and tile blocks, player binding,
 * tile amount propagation and rewards) and a helper for the Galaxy knife projectile checks.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredChromaPuzzleBehaves(GameTestHelper helper) {
        clearChromaTestArea(helper);
        Block controller = LegacyContent.block("chroma_game");
        Block tile = LegacyContent.block("chroma_tile");
        BlockPos controllerPosition = new BlockPos(8, 181, 8);
        helper.setBlock(controllerPosition, controller);
        setChromaBoardAmount(helper, controllerPosition, 0);

        helper.assertTrue(
                tile instanceof LegacyChromaTileBlock
                        && tile.defaultBlockState().hasProperty(LegacyChromaTileBlock.AMOUNT)
                        && tile.defaultBlockState().getValue(LegacyChromaTileBlock.AMOUNT) == 0,
                "Chroma tiles remained generic or lost amount=0..3");
        BlockPos absoluteController = helper.absolutePos(controllerPosition);
        LegacyMachineBlockEntity machine = (LegacyMachineBlockEntity) helper.getLevel()
                .getBlockEntity(absoluteController);
        helper.assertTrue(
                machine != null && machine.inventorySize() == 0,
                "Chroma controller did not create its recovered block entity");

        // Players are placed 0.5, 3.0 and 6.0 blocks east of the controller. Binding is expected
        // to take the two nearest, leaving third with role 0.
        Player first = helper.makeMockPlayer(GameType.SURVIVAL);
        moveChromaPlayer(helper, first, controllerPosition, 0.5);
        helper.assertTrue(helper.getLevel().addFreshEntity(first), "Unable to add first Chroma test player");
        // Two catalysts make a single consumption visible as 2 -> 1.
        ItemStack catalyst = new ItemStack(LegacyContent.item("frosted_log"), 2);
        first.setItemInHand(InteractionHand.MAIN_HAND, catalyst);
        // Sneaking and then a lone player must both be rejected without touching the catalyst or
        // binding anyone.
        first.setShiftKeyDown(true);
        useChromaBlock(helper, controllerPosition, first);
        helper.assertTrue(
                catalyst.getCount() == 2
                        && machine.chromaFirstPlayerId() == null
                        && machine.chromaSecondPlayerId() == null,
                "Sneaking unexpectedly started the Chroma puzzle");
        first.setShiftKeyDown(false);
        useChromaBlock(helper, controllerPosition, first);
        helper.assertTrue(
                catalyst.getCount() == 2 && machine.chromaFirstPlayerId() == null,
                "Chroma puzzle consumed input without two nearby players");

        Player second = helper.makeMockPlayer(GameType.SURVIVAL);
        Player third = helper.makeMockPlayer(GameType.SURVIVAL);
        moveChromaPlayer(helper, second, controllerPosition, 3.0);
        moveChromaPlayer(helper, third, controllerPosition, 6.0);
        helper.assertTrue(
                helper.getLevel().addFreshEntity(second) && helper.getLevel().addFreshEntity(third),
                "Unable to add remaining Chroma test players");
        useChromaBlock(helper, controllerPosition, first);
        helper.assertTrue(
                catalyst.getCount() == 1
                        && first.getUUID().equals(machine.chromaFirstPlayerId())
                        && second.getUUID().equals(machine.chromaSecondPlayerId())
                        && machine.chromaRole(third.getUUID()) == 0,
                "Chroma puzzle did not bind/consume for its nearest pair");
        // The binding is saved and loaded into a freshly created block entity, so only what the
        // tag holds can pass.
        CompoundTag metadata = machine.saveWithFullMetadata(helper.getLevel().registryAccess());
        LegacyMachineBlockEntity restored = Objects.requireNonNull(
                (LegacyMachineBlockEntity) LegacyBlockEntities.type("chroma_game")
                        .create(absoluteController, helper.getLevel().getBlockState(absoluteController)));
        restored.load(metadata);
        helper.assertTrue(
                first.getUUID().equals(restored.chromaFirstPlayerId())
                        && second.getUUID().equals(restored.chromaSecondPlayerId()),
                "Hardened Chroma player binding did not survive NBT");

        // The tile at (3, 3) lies inside the +,+ board. Each role is checked from a freshly reset
        // tile: first toggles bit 1, second toggles bit 2. For example, 2 becomes 3 for first, and
        // 3 becomes 1 for second.
        BlockPos truthTile = controllerPosition.offset(3, 0, 3);
        for (int amount = 0; amount < 4; amount++) {
            helper.setBlock(
                    truthTile,
                    tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, amount));
            useChromaBlock(helper, truthTile, first);
            helper.assertTrue(
                    chromaAmount(helper, truthTile) == (amount ^ 1),
                    "First Chroma role failed amount=" + amount);

            helper.setBlock(
                    truthTile,
                    tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, amount));
            useChromaBlock(helper, truthTile, second);
            helper.assertTrue(
                    chromaAmount(helper, truthTile) == (amount ^ 2),
                    "Second Chroma role failed amount=" + amount);
        }

        // Third is not bound, so its press must leave the tile at 2.
        helper.setBlock(
                truthTile,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 2));
        useChromaBlock(helper, truthTile, third);
        helper.assertTrue(
                chromaAmount(helper, truthTile) == 2,
                "An unbound third player changed a Chroma tile");

        // The 3x3 patch around (4, 4) stays within the 1..6 board. One press by first must set the
        // centre and its four cardinal neighbours to 0 ^ 1 = 1 and leave the diagonals at 0.
        BlockPos pressed = controllerPosition.offset(4, 0, 4);
        for (int xOffset = -1; xOffset <= 1; xOffset++) {
            for (int zOffset = -1; zOffset <= 1; zOffset++) {
                helper.setBlock(
                        pressed.offset(xOffset, 0, zOffset),
                        tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
            }
        }
        useChromaBlock(helper, pressed, first);
        for (Direction direction : new Direction[] {
                Direction.EAST,
                Direction.WEST,
                Direction.NORTH,
                Direction.SOUTH }) {
            helper.assertTrue(
                    chromaAmount(helper, pressed.relative(direction)) == 1,
                    "Chroma press missed a cardinal neighbour");
        }
        helper.assertTrue(
                chromaAmount(helper, pressed) == 1
                        && chromaAmount(helper, pressed.offset(1, 0, 1)) == 0
                        && chromaAmount(helper, pressed.offset(-1, 0, -1)) == 0,
                "Chroma propagation changed the wrong tile shape");

        // 35 of the 36 tiles are 3 and one is 2, so the board is unsolved. The empty hand keeps
        // the controller use from spending a catalyst, and the session must survive it.
        setChromaBoardAmount(helper, controllerPosition, 3);
        BlockPos unsolvedChange = controllerPosition.offset(6, 0, 6);
        helper.setBlock(
                unsolvedChange,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 2));
        first.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        useChromaBlock(helper, controllerPosition, first);
        helper.assertTrue(
                chromaRewardsNear(helper, first).isEmpty()
                        && chromaAmount(helper, unsolvedChange) == 2
                        && first.getUUID().equals(machine.chromaFirstPlayerId()),
                "Unsolved Chroma board rewarded or reset early");

        // Setting the last tile to 3 solves the board. One motionless map_resolve must appear
        // within 2 blocks of first. Both player ids must clear in memory and in the saved tag.
        helper.setBlock(
                unsolvedChange,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 3));
        useChromaBlock(helper, controllerPosition, first);
        List<ItemEntity> rewards = chromaRewardsNear(helper, first);
        helper.assertTrue(rewards.size() == 1, "Solved Chroma board did not spawn exactly one map");
        ItemEntity reward = rewards.get(0);
        CompoundTag rewardData = LegacyItemStackData.get(reward.getItem());
        CompoundTag clearedMetadata = machine.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.assertTrue(
                reward.getItem().is(LegacyContent.item("map_resolve"))
                        && rewardData != null
                        && rewardData.getInt("MapEntityType") >= 0
                        && rewardData.getInt("MapEntityType") <= 7
                        && rewardData.getInt("MapEntityNum") >= 2
                        && rewardData.getInt("MapEntityNum") <= 5
                        && reward.getDeltaMovement().distanceTo(Vec3.ZERO) < 1.0E-4
                        && machine.chromaFirstPlayerId() == null
                        && machine.chromaSecondPlayerId() == null
                        && !clearedMetadata.hasUUID("ChromaFirstPlayer")
                        && !clearedMetadata.hasUUID("ChromaSecondPlayer"),
                "Chroma reward tags, motion, or session reset diverged");

        // After the reset, first holds no role, so a press must leave 0 unchanged.
        BlockPos followUp = controllerPosition.offset(2, 0, 2);
        helper.setBlock(
                followUp,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        useChromaBlock(helper, followUp, first);
        helper.assertTrue(
                chromaAmount(helper, followUp) == 0,
                "Cleared Chroma participant retained puzzle authority");

        // Spawned entities are discarded so later tests in the same area do not see them.
        rewards.forEach(Entity::discard);
        first.discard();
        second.discard();
        third.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredChromaPuzzleEdgesBehave(GameTestHelper helper) {
        clearChromaTestArea(helper);
        Block controller = LegacyContent.block("chroma_game");
        Block tile = LegacyContent.block("chroma_tile");
        BlockPos controllerPosition = new BlockPos(8, 181, 8);
        helper.setBlock(controllerPosition, controller);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        moveChromaPlayer(helper, player, controllerPosition, 0.5);
        helper.assertTrue(helper.getLevel().addFreshEntity(player), "Unable to add Chroma edge-case player");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Each quadrant gets a fresh 6x6 board of amount 3, and a controller use must pay out one
        // map for each. The loop order (+,+ first) matters only for the repeat check at index 0.
        int[][] quadrants = { { 1, 1 }, { -1, 1 }, { -1, -1 }, { 1, -1 } };
        for (int index = 0; index < quadrants.length; index++) {
            // Removes every tile off the controller's row and column within 6, so the previous
            // quadrant's solved board cannot satisfy this iteration.
            clearChromaBoardsAround(helper, controllerPosition);
            int xDirection = quadrants[index][0];
            int zDirection = quadrants[index][1];
            setChromaBoardAmount(helper, controllerPosition, 3, xDirection, zDirection);
            useChromaBlock(helper, controllerPosition, player);
            List<ItemEntity> rewards = chromaRewardsNear(helper, player);
            helper.assertTrue(
                    rewards.size() == 1,
                    "Solved Chroma board failed quadrant " + xDirection + "," + zDirection);
            if (index == 0) {
                // No session is ever bound in this test, so a solved board is expected to pay
                // again. The count of 2 includes the first map, which is still on the ground.
                useChromaBlock(helper, controllerPosition, player);
                rewards = chromaRewardsNear(helper, player);
                helper.assertTrue(
                        rewards.size() == 2,
                        "A solved Chroma board without a session did not remain repeat-rewardable");
            }
            // Rewards must be discarded before the next iteration, or the exact-count assert there
            // would see them.
            rewards.forEach(Entity::discard);
        }

        clearChromaBoardsAround(helper, controllerPosition);
        // A single unsolved +,+ tile makes discovery pick the +,+ quadrant even though the -,+
        // board is fully solved. So no reward is expected until that tile becomes air.
        BlockPos priorityChange = controllerPosition.offset(1, 0, 1);
        helper.setBlock(
                priorityChange,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        setChromaBoardAmount(helper, controllerPosition, 3, -1, 1);
        useChromaBlock(helper, controllerPosition, player);
        helper.assertTrue(
                chromaRewardsNear(helper, player).isEmpty(),
                "Chroma direction discovery did not prioritize +,+");
        helper.setBlock(priorityChange, Blocks.AIR);
        useChromaBlock(helper, controllerPosition, player);
        List<ItemEntity> fallbackRewards = chromaRewardsNear(helper, player);
        helper.assertTrue(
                fallbackRewards.size() == 1,
                "Chroma did not fall through to the -,+ quadrant");
        fallbackRewards.forEach(Entity::discard);

        // The controller sits exactly at (-20, -20) from the tile, the far corner of the scanned
        // square. Controllers within 20 on this layer are cleared first so nothing else in range
        // can answer.
        BlockPos boundaryControllerHost = new BlockPos(30, 181, 30);
        clearChromaControllersAround(helper, boundaryControllerHost);
        BlockPos boundaryController = boundaryControllerHost.offset(-20, 0, -20);
        helper.setBlock(
                boundaryControllerHost,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        helper.setBlock(boundaryController, controller);
        LegacyMachineBlockEntity boundaryMachine = (LegacyMachineBlockEntity) helper.getLevel()
                .getBlockEntity(helper.absolutePos(boundaryController));
        helper.assertTrue(boundaryMachine != null, "Missing Chroma boundary controller entity");
        // Binding the player as first role means a press on amount 0 should give 0 ^ 1 = 1, but
        // only if the corner controller is found.
        boundaryMachine.setChromaPlayers(player, null);
        useChromaBlock(helper, boundaryControllerHost, player);
        helper.assertTrue(
                chromaAmount(helper, boundaryControllerHost) == 1,
                "Chroma controller scan excluded its ±20 corner");

        helper.setBlock(boundaryController, Blocks.AIR);
        helper.setBlock(
                boundaryControllerHost,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        // One controller is 21 away on X and one is 1 above on Y. Both are bound, so any change to
        // the tile would mean the scan reached past 20 horizontally or off the tile's layer.
        BlockPos overXBoundary = boundaryControllerHost.offset(-21, 0, 0);
        BlockPos overYBoundary = boundaryControllerHost.offset(0, 1, 0);
        helper.setBlock(overXBoundary, controller);
        helper.setBlock(overYBoundary, controller);
        ((LegacyMachineBlockEntity) Objects.requireNonNull(helper.getLevel()
                .getBlockEntity(helper.absolutePos(overXBoundary)))).setChromaPlayers(player, null);
        ((LegacyMachineBlockEntity) Objects.requireNonNull(helper.getLevel()
                .getBlockEntity(helper.absolutePos(overYBoundary)))).setChromaPlayers(player, null);
        useChromaBlock(helper, boundaryControllerHost, player);
        helper.assertTrue(
                chromaAmount(helper, boundaryControllerHost) == 0,
                "Chroma controller scan crossed its X/Y boundary");

        // Both controllers are in range of the tile. At first only the one at (-1, -1) accepts the
        // player, and the press must still be rejected. The controller at (-20, -20) decides, so
        // the lookup must settle on it rather than keep searching.
        BlockPos overlapHost = new BlockPos(50, 181, 50);
        clearChromaControllersAround(helper, overlapHost);
        BlockPos orderedFirstController = overlapHost.offset(-20, 0, -20);
        BlockPos orderedSecondController = overlapHost.offset(-1, 0, -1);
        helper.setBlock(
                overlapHost,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        helper.setBlock(orderedFirstController, controller);
        helper.setBlock(orderedSecondController, controller);
        LegacyMachineBlockEntity firstOverlapMachine = (LegacyMachineBlockEntity) Objects.requireNonNull(
                helper.getLevel().getBlockEntity(helper.absolutePos(orderedFirstController)));
        LegacyMachineBlockEntity secondOverlapMachine = (LegacyMachineBlockEntity) Objects.requireNonNull(
                helper.getLevel().getBlockEntity(helper.absolutePos(orderedSecondController)));
        secondOverlapMachine.setChromaPlayers(player, null);
        useChromaBlock(helper, overlapHost, player);
        helper.assertTrue(
                chromaAmount(helper, overlapHost) == 0,
                "An overlapping later Chroma controller bypassed the first controller's rejection");
        // Once the controller that decides accepts the player as well, the same press flips 0 to
        // 1.
        firstOverlapMachine.setChromaPlayers(player, null);
        useChromaBlock(helper, overlapHost, player);
        helper.assertTrue(
                chromaAmount(helper, overlapHost) == 1,
                "Chroma controller lookup did not use scan order");
        player.discard();
        helper.succeed();
    }

    private static void setChromaBoardAmount(GameTestHelper helper, BlockPos position, int amount) {
        setChromaBoardAmount(helper, position, amount, 1, 1);
    }

    /**
     * Fills a 6x6 square at offsets 1..6 in the given directions, never on the controller's row or
     * column. For example, directions (-1, 1) cover x -6..-1 and z 1..6.
     */
    private static void setChromaBoardAmount(
            GameTestHelper helper,
            BlockPos position,
            int amount,
            int xDirection,
            int zDirection) {
        BlockState state = LegacyContent.block("chroma_tile")
                .defaultBlockState()
                .setValue(LegacyChromaTileBlock.AMOUNT, amount);
        for (int xStep = 1; xStep <= 6; xStep++) {
            for (int zStep = 1; zStep <= 6; zStep++) {
                helper.setBlock(position.offset(xDirection * xStep, 0, zDirection * zStep), state);
            }
        }
    }

    /**
     * Offsets with a zero X or Z are skipped, so the controller and anything on its axes are kept.
     */
    private static void clearChromaBoardsAround(GameTestHelper helper, BlockPos position) {
        for (int xOffset = -6; xOffset <= 6; xOffset++) {
            for (int zOffset = -6; zOffset <= 6; zOffset++) {
                if (xOffset != 0 && zOffset != 0) {
                    helper.setBlock(position.offset(xOffset, 0, zOffset), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Throws if the block at the position has no AMOUNT property, so it works as an implicit check
     * that a tile is still there.
     */
    private static int chromaAmount(GameTestHelper helper, BlockPos position) {
        return helper.getBlockState(position).getValue(LegacyChromaTileBlock.AMOUNT);
    }

    /**
     * The player ends up one block above the controller's bottom centre, moved along X only. The
     * horizontal distance to the controller is therefore exactly xOffset.
     */
    private static void moveChromaPlayer(
            GameTestHelper helper,
            Player player,
            BlockPos position,
            double xOffset) {
        Vec3 base = Vec3.atBottomCenterOf(helper.absolutePos(position));
        player.moveTo(base.x + xOffset, base.y + 1.0, base.z, 0.0F, 0.0F);
    }

    /**
     * Calls the interaction directly with a top-face hit at the block centre. Every press must be
     * consumed, including rejected ones such as sneaking or an unbound player.
     */
    private static void useChromaBlock(GameTestHelper helper, BlockPos position, Player player) {
        BlockPos absolute = helper.absolutePos(position);
        InteractionResult result = LegacyBlockInteraction.use(
                helper.getBlockState(position),
                helper.getLevel(),
                player,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false));
        helper.assertTrue(result.consumesAction(), "Recovered Chroma block did not consume its interaction");
    }

    /**
     * Only maps within 2 blocks of the player are counted, so a reward spawned farther away reads
     * as none.
     */
    private static List<ItemEntity> chromaRewardsNear(GameTestHelper helper, Player player) {
        return helper.getLevel().getEntitiesOfClass(
                ItemEntity.class,
                new AABB(player.position(), player.position()).inflate(2.0),
                entity -> entity.getItem().is(LegacyContent.item("map_resolve")));
    }

    private static void clearChromaTestArea(GameTestHelper helper) {
        // Removes leftover controllers, entities and blocks around the board before a test places its own.
        clearChromaControllersAround(helper, new BlockPos(11, 181, 11));
        // The entity box extends 24 horizontally and 12 vertically from the board centre, so the
        // mock players and rewards of earlier runs are removed.
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(11, 181, 11)));
        AABB bounds = new AABB(center, center).inflate(24.0, 12.0, 24.0);
        helper.getLevel()
                .getEntities((Entity) null, bounds, entity -> true)
                .forEach(Entity::discard);
        for (int x = 4; x <= 18; x++) {
            for (int y = 180; y <= 183; y++) {
                for (int z = 4; z <= 18; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Only scans the origin's own layer out to 20 on X and Z, the same square the controller
     * lookup is tested to cover.
     */
    private static void clearChromaControllersAround(GameTestHelper helper, BlockPos origin) {
        Block controller = LegacyContent.block("chroma_game");
        for (int xOffset = -20; xOffset <= 20; xOffset++) {
            for (int zOffset = -20; zOffset <= 20; zOffset++) {
                BlockPos candidate = origin.offset(xOffset, 0, zOffset);
                if (helper.getBlockState(candidate).is(controller)) {
                    helper.setBlock(candidate, Blocks.AIR);
                }
            }
        }
    }

    private static boolean isLostInfinity(ResourceLocation id) {
        return "lostinfinity".equals(id.getNamespace());
    }

    private static List<LegacyProjectile> fireGalaxyKnifeItem(
            GameTestHelper helper,
            Player user,
            ItemStack weapon,
            int expectedCount) {
        user.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        // Calls the item's use directly rather than through the player, and the result must be
        // PASS.
        InteractionResultHolder<ItemStack> result = weapon.getItem().use(user.level(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(
                result.getResult() == InteractionResult.PASS,
                "Galaxy knife use did not preserve the legacy PASS result");
        List<LegacyProjectile> projectiles = galaxyKnifeProjectilesNear(helper, user);
        helper.assertTrue(
                projectiles.size() == expectedCount,
                "Expected " + expectedCount + " Galaxy knife projectiles, found " + projectiles.size());
        return projectiles;
    }

}
