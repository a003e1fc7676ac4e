/*
 * Two GameTests give a mock survival player a stack of two pods in hotbar slot 0, call the item's
 * use directly, and check the blocks it changes, that exactly one pod is consumed, and, for the
 * extreme pod, the damage dealt to the user.
 */
package xol.lostinfinity.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyFungalBlockageBlock;
import xol.lostinfinity.item.LegacyExtremelyHotPodItem;
import xol.lostinfinity.item.LegacyHotPodItem;
import xol.lostinfinity.item.LegacyMaximumAttack;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class HotPodTests {
    private HotPodTests() {
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void hotPodMeltsEveryHoneyGelInSevenCube(GameTestHelper helper) {
        Block honey = LegacyContent.block("honey_gel");
        Block empty = LegacyContent.block("honey_gel_empty");
        LegacyHotPodItem item =
                (LegacyHotPodItem) LegacyContent.item("hot_pod");
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos center = helper.absolutePos(new BlockPos(8, 2, 8));
        player.moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        // Offset (3, 3, 3) is the far corner of a 7×7×7 cube around the center, and (4, 0, 0) lies
        // one step outside it, so the assertion fixes the reach at exactly 3 blocks.
        BlockPos inside = center.offset(3, 3, 3);
        BlockPos outside = center.offset(4, 0, 0);
        // Flag 3 combines a block update with sending the change to clients.
        helper.getLevel().setBlock(inside, honey.defaultBlockState(), 3);
        helper.getLevel().setBlock(outside, honey.defaultBlockState(), 3);
        ItemStack stack = new ItemStack(item, 2);
        // Selecting slot 0 makes this exact stack the main-hand item, so the count check below
        // sees the shrink that use performs on it.
        player.getInventory().selected = 0;
        player.getInventory().setItem(0, stack);
        item.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        // Two pods in, one left: exactly one is consumed per use, and the stack limit must be 64.
        helper.assertTrue(
                helper.getLevel().getBlockState(inside).is(empty)
                        && helper.getLevel().getBlockState(outside).is(honey)
                        && stack.getCount() == 1 && stack.getMaxStackSize() == 64,
                "Hot Pod lost its exact seven-cube replacement/consumption surface");
        player.discard();
        helper.succeed();
    }

        @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
        public static void extremePodClearsFungusAndDealsThirtyThreePercentTrueDamage(
            GameTestHelper helper) {
        Block block = LegacyContent.block("fungal_blockage");
        helper.assertTrue(block instanceof LegacyFungalBlockageBlock,
                "fungal_blockage is not routed to its recovered boolean-state block");
        LegacyExtremelyHotPodItem item =
            (LegacyExtremelyHotPodItem) LegacyContent.item("extremely_hot_pod");
        helper.assertTrue(item instanceof LegacyMaximumAttack,
                "Extremely Hot Pod lost its original IMaxAttack classification");
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos center = helper.absolutePos(new BlockPos(8, 2, 8));
        player.moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        // Offset (-3, 0, 2) stays within 3 blocks on every axis, so the blockage is inside the
        // cleared area.
        BlockPos fungalPosition = center.offset(-3, 0, 2);
        helper.getLevel().setBlock(fungalPosition, block.defaultBlockState(), 3);
        ItemStack stack = new ItemStack(item, 2);
        player.getInventory().selected = 0;
        player.getInventory().setItem(0, stack);
        // Health is sampled before use so the loss can be measured against the maximum.
        float before = player.getHealth();

        item.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);

        BlockState cleared = helper.getLevel().getBlockState(fungalPosition);
        // The blockage must stay the same block with ACTIVE true and an empty collision shape, and
        // health must drop by 33% of max, e.g. max 20 gives 6.6 damage, from 20 to 13.4 within
        // 0.01; ACTIVE is cast to a raw Property so the value can be read as Boolean.
        helper.assertTrue(cleared.is(block)
            && (Boolean) cleared.getValue((Property) LegacyFungalBlockageBlock.ACTIVE)
            && cleared
                .getCollisionShape(helper.getLevel(), fungalPosition,
                CollisionContext.empty())
                .isEmpty()
            && Math.abs(player.getHealth() - (before - player.getMaxHealth()
                * 0.33F)) < 0.01F && stack.getCount() == 1,
            "Extremely Hot Pod lost active-state clearing or exact self true damage");
        player.discard();
        helper.succeed();
    }
}
