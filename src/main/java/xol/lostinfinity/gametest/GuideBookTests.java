/*
 * Runs two game tests in the guide_book batch. The first checks that the guide item is a
 * LegacyGuideBookItem stacking to one, and that using it on the server hands back the same held
 * stack with its count unchanged. The second checks that every boss id has a registered mob type.
 * It then checks that three named bosses create entities of the expected boss or floating classes.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.entity.LegacyBossEntity;
import xol.lostinfinity.entity.LegacyFloatingEntity;
import xol.lostinfinity.item.LegacyGuideBookItem;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class GuideBookTests {
    private GuideBookTests() {
    }

    @GameTest(template = "contest/holodeckpiece", batch = "guide_book", timeoutTicks = 100)
    public static void guideIsRegisteredAndServerUseIsReadOnly(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Item item = LegacyContent.item("lostinfinity_guide");
        // `instanceof` is false for a null item, and the next assertion also guards against null
        // before building a stack.
        helper.assertTrue(item instanceof LegacyGuideBookItem,
                "The Lost Infinity Guide is not registered as the guide item");
        helper.assertTrue(item != null && new ItemStack(item).getMaxStackSize() == 1,
                "The Lost Infinity Guide must be a single readable book");
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0.0f, 0.0f);
        // The mock player is added to the level explicitly so that `use` runs for a player present
        // in the world.
        helper.assertTrue(level.addFreshEntity(player), "Unable to add guide regression player");
        ItemStack stack = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        int countBefore = stack.getCount();
        // The level is a ServerLevel, so this exercises the server side of `use`.
        InteractionResultHolder<ItemStack> result = item.use(level, player, InteractionHand.MAIN_HAND);
        // Uses identity rather than equality, so returning a copy or a new stack would fail.
        helper.assertTrue(result.getObject() == stack, "Guide use did not return the held stack");
        helper.assertTrue(stack.getCount() == countBefore && !stack.isEmpty(),
                "Opening the guide changed or consumed its stack on the server");
        player.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", batch = "guide_book", timeoutTicks = 100)
    public static void everyGuideBossHasARegisteredServerRoute(GameTestHelper helper) {
        // Gathers every missing id before asserting, so a single failure message lists all gaps at
        // once.
        List<String> missing = new ArrayList<>();
        for (String id : LegacyWorldContent.bossIds()) {
            if (LegacyWorldContent.mobType(id) == null) {
                missing.add(id);
            }
        }
        helper.assertTrue(missing.isEmpty(), "Guide boss entries without registered entity routes: " + missing);
        ServerLevel level = helper.getLevel();
        // The mobType results are dereferenced directly, so these three ids must resolve; `create`
        // may still yield null, which the checks below allow for.
        LegacyMob urogo = LegacyWorldContent.mobType("urogo").create(level);
        LegacyMob cryonus = LegacyWorldContent.mobType("cryonus").create(level);
        LegacyMob galacticTerror = LegacyWorldContent.mobType("galacticterror").create(level);
        // A null creation fails these `instanceof` checks too.
        helper.assertTrue(urogo instanceof LegacyBossEntity,
                "Urogo lost its recovered boss/death-transition route");
        helper.assertTrue(cryonus instanceof LegacyFloatingEntity
                        && galacticTerror instanceof LegacyFloatingEntity,
                "Floating boss routes were not restored for Cryonus/Galactic Terror");
        // Discards each created entity, skipping any that came back null.
        if (urogo != null) {
            urogo.discard();
        }
        if (cryonus != null) {
            cryonus.discard();
        }
        if (galacticTerror != null) {
            galacticTerror.discard();
        }
        helper.succeed();
    }
}
