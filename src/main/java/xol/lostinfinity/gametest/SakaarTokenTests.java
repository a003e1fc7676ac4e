/*
 * Game test that looks up silver_token, gold_token and amazonite_token and checks that each is a
 * LegacySakaarTokenItem. Each must stack to 64 and show exactly one gold tooltip line with the
 * same fixed sentence.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.item.LegacySakaarTokenItem;

/**
 * Checks that all three Sakaar tokens share the same stack limit and gold
 * tooltip.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("lostinfinity")
public final class SakaarTokenTests {
	/**
	 * Registry paths of the three tokens; the loop checks them in this order and stops at the
	 * first failed assertion.
	 */
	private static final List<String> IDS = List.of("silver_token", "gold_token", "amazonite_token");

	private SakaarTokenTests() {}

	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void allThreeTokensHaveTheirExactSharedSurface(GameTestHelper helper) {
		for (String id : IDS) {
			Item registered = LegacyContent.item(id);
			helper.assertTrue(registered instanceof LegacySakaarTokenItem,
				id + " is still routed through the generic item placeholder");
			ItemStack stack = new ItemStack(registered);
			List<Component> tooltip = new ArrayList<>();
			// No player is needed here; the tooltip is built with only the test level as context.
			registered.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.Default.NORMAL);
			// The sentence must match exactly, and its color is compared by RGB value against
			// ChatFormatting.GOLD; the null check covers a line that has no color set.
			helper.assertTrue(stack.getMaxStackSize() == 64
					&& tooltip.size() == 1
					&& tooltip.get(0).getString().equals("With Sakaar gone, these tokens are only valid at the Contest of Champions.")
					&& tooltip.get(0).getStyle().getColor() != null
					&& tooltip.get(0).getStyle().getColor().getValue() == ChatFormatting.GOLD.getColor(),
				id + " lost its exact stack limit or gold tooltip");
		}
		helper.succeed();
	}
}
