/*
 * Checks that breaking an active Radion ore with playerDestroy resets it to inactive for a
 * survival player and leaves it active for a creative player. Each case uses its own cell and its
 * own mock player, so the two results cannot affect each other.
 */
package xol.lostinfinity.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class RadionParityTests {
    private RadionParityTests() {}

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void radionOrePreservesCreativeBreakSemantics(GameTestHelper helper) {
        Block radionOre = LegacyContent.block("radion_ore");
        // getProperty looks the property up by name and yields null if there is none, so the cast
        // is checked by the null assertion that follows before setValue uses it.
        BooleanProperty active = (BooleanProperty) radionOre.getStateDefinition().getProperty("active");
        helper.assertTrue(active != null, "Radion ore lost its active block-state property");

        BlockPos survivalPosition = helper.absolutePos(new BlockPos(2, 2, 2));
        BlockState activeState = radionOre.defaultBlockState().setValue(active, true);
        helper.getLevel().setBlockAndUpdate(survivalPosition, activeState);

        Player survival = helper.makeMockPlayer(GameType.SURVIVAL);
        // Called directly with a null block entity and an empty tool, so only the player's game
        // mode differs between the two cases.
        radionOre.playerDestroy(
                helper.getLevel(),
                survival,
                survivalPosition,
                activeState,
                null,
                ItemStack.EMPTY);
        helper.assertTrue(
                !helper.getLevel().getBlockState(survivalPosition).getValue(active),
                "Survival Radion ore did not reset to its inactive state");

        // A second cell three blocks along x keeps the creative check apart from the block already
        // reset by the survival case.
        BlockPos creativePosition = helper.absolutePos(new BlockPos(5, 2, 2));
        helper.getLevel().setBlockAndUpdate(creativePosition, activeState);
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        radionOre.playerDestroy(
                helper.getLevel(),
                creative,
                creativePosition,
                activeState,
                null,
                ItemStack.EMPTY);
        helper.assertTrue(
                helper.getLevel().getBlockState(creativePosition).getValue(active),
                "Creative Radion ore incorrectly charged/reset after break");
        // The mock players are discarded before success so they do not stay in the level.
        survival.discard();
        creative.discard();
        helper.succeed();
    }
}
