/*
 * Game tests for the lifebound items geolocation_orb and player_essence, and for box_of_life. The
 * first test checks that LegacySoulbound.removeSoulbound clears marked stacks across the whole
 * inventory, up to its last slot, while leaving the box in place. The second checks the tooltips
 * each item builds from its stack data, collected through the tooltip helper. It also checks that
 * a LegacyEffectEvents.dealTrueDamageResult hit equal to the player's max health strips a
 * lifebound stack.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.item.LegacyBoxOfLifeItem;
import xol.lostinfinity.item.LegacySoulbound;
import xol.lostinfinity.item.LegacySoulboundDataItem;

/** Regressions for lifebound stacks, their data tooltips, and maximum-damage cleanup. */
@PrefixGameTestTemplate(false)
@GameTestHolder("lostinfinity")
public final class SoulboundItemTests {
	private SoulboundItemTests() {}

	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void soulboundRemovalScansTheWholeLegacyInventory(GameTestHelper helper) {
		Item geolocation = LegacyContent.item("geolocation_orb");
		Item essence = LegacyContent.item("player_essence");
		Item box = LegacyContent.item("box_of_life");
		// Fails early unless the orb and the essence are both LegacySoulboundDataItem and
		// LegacySoulbound, and the box is a LegacyBoxOfLifeItem.
		helper.assertTrue(geolocation instanceof LegacySoulboundDataItem
				&& essence instanceof LegacySoulboundDataItem
				&& box instanceof LegacyBoxOfLifeItem
				&& geolocation instanceof LegacySoulbound
				&& essence instanceof LegacySoulbound,
			"Soulbound/data items are not routed to their recovered classes");

		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.getInventory().setItem(0, new ItemStack(geolocation));
		player.getInventory().setItem(1, new ItemStack(box));
		// getContainerSize() - 1 is the last inventory index, which in vanilla's player Inventory
		// is the offhand slot; putting the essence there checks that the scan reaches the very
		// end.
		int offhandSlot = player.getInventory().getContainerSize() - 1;
		player.getInventory().setItem(offhandSlot, new ItemStack(essence));
		// Two lifebound stacks and one box are placed, so removed must be exactly 2, and slot 1
		// must still hold the box.
		int removed = LegacySoulbound.removeSoulbound(player);
		helper.assertTrue(removed == 2
				&& player.getInventory().getItem(0).isEmpty()
				&& player.getInventory().getItem(offhandSlot).isEmpty()
				&& player.getInventory().getItem(1).is(box),
			"Lifebound removal did not scan/remove only marked inventory stacks");
		player.discard();
		helper.succeed();
	}

	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void soulboundDataTooltipsAndMaximumDeathMatchSource(GameTestHelper helper) {
		Item geolocation = LegacyContent.item("geolocation_orb");
		Item essence = LegacyContent.item("player_essence");
		Item box = LegacyContent.item("box_of_life");

		ItemStack geoStack = new ItemStack(geolocation);
		// With geocount 2, the third tooltip line must end in 2; the fourth line, built with
		// geolocator set, must end in Yellow Circle.
		LegacyItemStackData.getOrCreate(geoStack).putInt("geocount", 2);
		LegacyItemStackData.getOrCreate(geoStack).putInt("geolocator", 3);
		List<Component> geoTooltip = tooltip(geoStack, helper);

		ItemStack essenceStack = new ItemStack(essence);
		// Only EssenceName appears in the result: the tooltip must be the single line "Bound To
		// Cartographer".
		LegacyItemStackData.getOrCreate(essenceStack).putString("EssenceID", "uuid");
		LegacyItemStackData.getOrCreate(essenceStack).putString("EssenceName", "Cartographer");
		List<Component> essenceTooltip = tooltip(essenceStack, helper);

		ItemStack boxStack = new ItemStack(box);
		LegacyItemStackData.getOrCreate(boxStack).putString("PlayerContained", "Lost Soul");
		List<Component> boxTooltip = tooltip(boxStack, helper);
		// Line index 0 of the orb tooltip must be dark purple; index 1 is not checked.
		helper.assertTrue(geoTooltip.size() == 4
				&& geoTooltip.get(0).getStyle().getColor() != null
				&& geoTooltip.get(0).getStyle().getColor().getValue() == ChatFormatting.DARK_PURPLE.getColor()
				&& geoTooltip.get(2).getString().endsWith("2")
				&& geoTooltip.get(3).getString().endsWith("Yellow Circle")
				&& essenceTooltip.size() == 1 && essenceTooltip.get(0).getString().equals("Bound To Cartographer")
				&& boxTooltip.size() == 2 && boxTooltip.get(1).getString().equals("Contains the life of: Lost Soul"),
			"Lifebound/data NBT tooltips drifted from their source text");

		Player doomed = helper.makeMockPlayer(GameType.SURVIVAL);
		doomed.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0, 0);
		doomed.getInventory().setItem(0, new ItemStack(geolocation));
		// Deals true damage equal to the player's full max health, with a null first argument and
		// an empty set; the orb in slot 0 must be gone afterwards, so this death path must also
		// run lifebound removal.
		LegacyEffectEvents.dealTrueDamageResult(null, doomed, doomed.getMaxHealth(), Set.of());
		helper.assertTrue(doomed.getInventory().getItem(0).isEmpty(),
			"Internal maximum/true-damage death bypassed lifebound removal");
		doomed.discard();
		helper.succeed();
	}

	/**
	 * Returns the lines the stack's item adds through appendHoverText with TooltipFlag.NORMAL,
	 * using the test level as context.
	 */
	private static List<Component> tooltip(ItemStack stack, GameTestHelper helper) {
		List<Component> tooltip = new ArrayList<>();
		stack.getItem().appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.NORMAL);
		return tooltip;
	}
}
