/*
 * Runs three game tests on the synchronite ore and signal blocks on a holodeck template. They call
 * block methods such as use, randomTick, tick, harvestResult, isHarvestable and afterFailedHarvest
 * directly instead of driving them through player input. Each test places states with setBlock,
 * calls a block method, then reads the AMOUNT property back through amountOre or amountSignal and
 * asserts exact values or ranges. Tests that need a player build one with networklessPlayer, which
 * adds a real ServerPlayer to the level and discards its packets. The third test writes to a fixed
 * world position outside the template and restores the earlier state in a finally block.
 */
package xol.lostinfinity.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyDimensionalEvents;
import xol.lostinfinity.content.LegacySynchroniteOreBlock;
import xol.lostinfinity.content.LegacySynchroniteSignalBlock;

/**
 * With template prefixing turned off, the template name "contest/holodeckpiece" is used as written
 * rather than with the class name in front.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class SynchroniteTests {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private SynchroniteTests() {
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void dedicatedRoutesStatesToolAndSignalSwitching(GameTestHelper helper) {
        var oreBlock = LegacyContent.block("synchronite_ore");
        var signalBlock = LegacyContent.block("synchronite_signal");
        // assertTrue throws on failure, so the casts below only run once both blocks are known to
        // be the dedicated classes.
        helper.assertTrue(oreBlock instanceof LegacySynchroniteOreBlock
                        && signalBlock instanceof LegacySynchroniteSignalBlock,
                "Synchronite blocks are still generic placeholders");
        var ore = (LegacySynchroniteOreBlock) oreBlock;
        var signal = (LegacySynchroniteSignalBlock) signalBlock;
        // Five possible ore states and four signal states match the AMOUNT ranges used later: 0 to
        // 4 for ore and 0 to 3 for signal, both starting at 0.
        helper.assertTrue(ore.defaultBlockState().getValue(LegacySynchroniteOreBlock.AMOUNT) == 0
                        && ore.getStateDefinition().getPossibleStates().size() == 5
                        && signal.defaultBlockState().getValue(LegacySynchroniteSignalBlock.AMOUNT) == 0
                        && signal.getStateDefinition().getPossibleStates().size() == 4,
                "Synchronite amount state/meta surface diverged from 1.12");
        // Float hardness values are compared with a 0.001 tolerance rather than exact equality.
        helper.assertTrue(Math.abs(ore.defaultDestroyTime() - 2.0F) < 0.001F
                        && Math.abs(signal.defaultDestroyTime() - 60.0F) < 0.001F,
                "Synchronite source hardness values were not retained");

        var crystalPickaxe = LegacyContent.item("crystal_pickaxe");
        var tooltip = new ArrayList<Component>();
        // Collects the pickaxe tooltip with the normal (non-advanced) flag so it can be compared
        // below as one exact line.
        crystalPickaxe.appendHoverText(new ItemStack(crystalPickaxe), Item.TooltipContext.of(helper.getLevel()),
                tooltip, TooltipFlag.Default.NORMAL);
        // The sound null check comes first, so short-circuit evaluation keeps getKey from ever
        // receiving null.
        helper.assertTrue(crystalPickaxe instanceof PickaxeItem
                        && crystalPickaxe.getDefaultInstance().getMaxStackSize() == 1
                        && tooltip.stream().map(Component::getString).toList()
                        .equals(List.of("Can mine very fragile ores."))
                        && ore.requiredTool() == crystalPickaxe
                        && LegacyContent.sound("synchronite_switch") != null
                        && "lostinfinity:synchronite_switch".equals(BuiltInRegistries.SOUND_EVENT.getKey(
                        LegacyContent.sound("synchronite_switch")).toString()),
                "Crystal Pickaxe or Synchronite switch sound lost source parity");

        // Converts the template-relative position to world coordinates, because setBlock and the
        // block methods work in absolute positions.
        var position = helper.absolutePos(new BlockPos(8, 3, 8));
        // Starting at amount 2 makes the afterUse != 2 check prove that use changed the state.
        helper.getLevel().setBlock(position, signal.stateWithAmount(2), Block.UPDATE_ALL);
        var player = networklessPlayer(helper, "sync-switch");
        player.moveTo(Vec3.atBottomCenterOf(position));
        var hit = new BlockHitResult(Vec3.atCenterOf(position), Direction.UP, position, false);
        // Calls use directly with a hit result made up on the top face instead of simulating a
        // click.
        var result = signal.use(helper.getLevel().getBlockState(position), helper.getLevel(), position, player,
                InteractionHand.MAIN_HAND, hit);
        var afterUse = amountSignal(helper, position);
        // The state is read from the level again before each call because the previous call may
        // have replaced it.
        signal.randomTick(helper.getLevel().getBlockState(position), helper.getLevel(), position,
                helper.getLevel().random);
        var afterRandomTick = amountSignal(helper, position);
        signal.tick(helper.getLevel().getBlockState(position), helper.getLevel(), position,
                helper.getLevel().random);
        var afterScheduledTick = amountSignal(helper, position);
        // Each step must land in 0..3 and differ from the step before it. For example, 2 then 0
        // then 3 then 1 passes, while any repeat such as 0 then 0 fails.
        helper.assertTrue(result == InteractionResult.SUCCESS
                        && afterUse >= 0 && afterUse <= 3 && afterUse != 2
                        && afterRandomTick >= 0 && afterRandomTick <= 3 && afterRandomTick != afterUse
                        && afterScheduledTick >= 0 && afterScheduledTick <= 3 && afterScheduledTick != afterRandomTick,
                "Synchronite Signal did not guarantee a different random state");
        // Removes the helper player so it does not stay in the level after the test.
        player.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void oreRandomizesInclusiveSevenCubeAndMapsAllDrops(GameTestHelper helper) {
        var ore = (LegacySynchroniteOreBlock) LegacyContent.block("synchronite_ore");
        // The corners below sit three blocks from the centre on every axis, and outside is one
        // step past that on x.
        var center = helper.absolutePos(new BlockPos(8, 5, 8));
        var lowBoundary = center.offset(-3, -3, -3);
        var highBoundary = center.offset(3, 3, 3);
        var outside = center.offset(4, 0, 0);
        for (var position : List.of(center, lowBoundary, highBoundary, outside)) {
            // Every probe starts at the default amount 0, so any non-zero value afterwards comes
            // from the random tick.
            helper.getLevel().setBlock(position, ore.defaultBlockState(), Block.UPDATE_ALL);
        }

        // A single random tick at the centre must reach the whole 7x7x7 cube of offsets -3..3 and
        // leave the block at offset 4 untouched.
        ore.randomTick(helper.getLevel().getBlockState(center), helper.getLevel(), center, helper.getLevel().random);
        helper.assertTrue(activeOre(helper, center)
                        && activeOre(helper, lowBoundary)
                        && activeOre(helper, highBoundary)
                        && amountOre(helper, outside) == 0,
                "Synchronite Ore no longer randomizes exactly pos +/- 3");

        // Indexed by amount, so amounts 0 and 1 both yield Type-A and amounts 2, 3 and 4 yield
        // Types B, C and D.
        var expectedDrops = new String[] {
                "synchronite_typea",
                "synchronite_typea",
                "synchronite_typeb",
                "synchronite_typec",
                "synchronite_typed"};
        // The loop bound 4 covers all five ore states, and harvestResult reads the state just
        // written at the centre.
        for (var amount = 0; amount <= 4; amount++) {
            helper.getLevel().setBlock(center, ore.stateWithAmount(amount), Block.UPDATE_ALL);
            var result = ore.harvestResult(helper.getLevel(), center);
            helper.assertTrue(result.is(LegacyContent.item(expectedDrops[amount])),
                    "Synchronite amount=" + amount + " mapped to the wrong crystal type");
        }
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void fixedGalaxySignalGatesHarvestAndFailureKeepsBug(GameTestHelper helper) {
        var level = helper.getLevel();
        var ore = (LegacySynchroniteOreBlock) LegacyContent.block("synchronite_ore");
        var signal = (LegacySynchroniteSignalBlock) LegacyContent.block("synchronite_signal");
        helper.assertTrue(LegacySynchroniteOreBlock.SIGNAL_POSITION.equals(new BlockPos(1193, 87, 55)),
                "GalaxyCoordinates.SynchroniteSignal changed");
        // Loads the chunk holding the fixed signal position so the reads and writes below act on a
        // loaded chunk.
        level.getChunkAt(LegacySynchroniteOreBlock.SIGNAL_POSITION);
        // Saved so the finally block can put the world back as it was.
        var previousSignal = level.getBlockState(LegacySynchroniteOreBlock.SIGNAL_POSITION);
        var orePosition = helper.absolutePos(new BlockPos(8, 3, 8));
        // Start as null so the finally block only discards players that were actually created.
        ServerPlayer harvester = null;
        ServerPlayer target = null;
        try {
            // Signal amount 0 paired with ore amount 1 is the combination the next assertion
            // expects to be harvestable.
            level.setBlock(LegacySynchroniteOreBlock.SIGNAL_POSITION, signal.stateWithAmount(0), Block.UPDATE_ALL);
            level.setBlock(orePosition, ore.stateWithAmount(1), Block.UPDATE_ALL);
            harvester = networklessPlayer(helper, "sync-harvester");
            // The harvester stands 20 blocks east of the ore, centred on its block.
            harvester.moveTo(orePosition.getX() + 20.5, orePosition.getY(), orePosition.getZ() + 0.5);
            harvester.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("crystal_pickaxe")));
            helper.assertTrue(ore.isHarvestable(level, orePosition, level.getBlockState(orePosition), harvester),
                    "Signal amount 0 did not unlock ore amount 1");
            LegacyDimensionalEvents.harvest(level, orePosition, level.getBlockState(orePosition), harvester);
            // Looks for a Type-A item entity within one block of the ore's bounding box.
            var drop = level.getEntitiesOfClass(ItemEntity.class,
                            new AABB(orePosition).inflate(1.0D),
                            entity -> entity.getItem().is(LegacyContent.item("synchronite_typea")))
                    .stream().findFirst().orElse(null);
            // The drop must sit still with zero velocity, and the ore must be back to amount 0.
            helper.assertTrue(drop != null && drop.getDeltaMovement().equals(Vec3.ZERO)
                            && amountOre(helper, orePosition) == 0,
                    "Crystal Pickaxe did not drop Type-A and reset ore to zero");
            // Removes the drop so it does not remain in the level.
            if (drop != null) {
                drop.discard();
            }

            // Ore amount 2 against signal amount 0 must now fail the gate.
            level.setBlock(orePosition, ore.stateWithAmount(2), Block.UPDATE_ALL);
            helper.assertTrue(!ore.isHarvestable(level, orePosition, level.getBlockState(orePosition), harvester),
                    "Asynchronous ore incorrectly passed the fixed signal gate");
            // The second player stands 4 blocks east, much closer to the ore than the harvester.
            target = networklessPlayer(helper, "sync-warning");
            target.moveTo(orePosition.getX() + 4.5, orePosition.getY(), orePosition.getZ() + 0.5);
            // Both players are marked invulnerable and healed to full before the failure handler
            // runs.
            target.setInvulnerable(true);
            harvester.setInvulnerable(true);
            harvester.setHealth(harvester.getMaxHealth());
            target.setHealth(target.getMaxHealth());
            ore.afterFailedHarvest(level, orePosition, level.getBlockState(orePosition), harvester);
            // Only the harvester's health must fall to exactly 0, while the nearer target keeps
            // full health.
            helper.assertTrue(harvester.getHealth() == 0.0F && target.getHealth() == target.getMaxHealth(),
                    "Failed Synchronite harvest no longer damages the distant harvester for a nearby warned target");
        } finally {
            level.setBlock(LegacySynchroniteOreBlock.SIGNAL_POSITION, previousSignal, Block.UPDATE_ALL);
            if (target != null) {
                target.discard();
            }
            if (harvester != null) {
                harvester.discard();
            }
        }
        helper.succeed();
    }

    /**
     * getValue throws if the block at position has no AMOUNT property, so callers must have placed
     * synchronite ore there.
     */
    private static int amountOre(GameTestHelper helper, BlockPos position) {
        return helper.getLevel().getBlockState(position).getValue(LegacySynchroniteOreBlock.AMOUNT);
    }

    private static int amountSignal(GameTestHelper helper, BlockPos position) {
        return helper.getLevel().getBlockState(position).getValue(LegacySynchroniteSignalBlock.AMOUNT);
    }

    /**
     * True for amounts 1 to 4, so a block still at the default 0 counts as not randomized.
     */
    private static boolean activeOre(GameTestHelper helper, BlockPos position) {
        var amount = amountOre(helper, position);
        return amount >= 1 && amount <= 4;
    }

    /**
     * Builds a server-side player with a random UUID. Its anonymous subclass always reports
     * neither spectator nor creative, whatever its game mode.
     */
    private static ServerPlayer networklessPlayer(GameTestHelper helper, String name) {
        var player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault()) {
            @Override
            public boolean isSpectator() {
                return false;
            }

            @Override
            public boolean isCreative() {
                return false;
            }
        };
        // The connection has no network channel behind it.
        var connection = new Connection(PacketFlow.SERVERBOUND);
        // Packets are swallowed so the player works without a real network channel.
        new ServerGamePacketListenerImpl(helper.getLevel().getServer(), connection, player,
                CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
            // Overrides send with an empty body. The listener is never stored, because
            // constructing it is what attaches it to the player.
            @Override
            public void send(Packet<?> packet, PacketSendListener listener) {
            }
        };
        // Adding the player to the level lets entity queries and damage reach it.
        helper.getLevel().addNewPlayer(player);
        return player;
    }
}
