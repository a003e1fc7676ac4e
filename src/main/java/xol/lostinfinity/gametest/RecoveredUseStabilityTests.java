/*
 * Registers game tests that call Item.use on recovered lostinfinity items and check what each call
 * leaves behind. The sweep test builds a sorted list of every lostinfinity registry key whose item
 * passes LegacyRecoveredAbilityItem.isRecoveredAbility. It calls use once per item on a mock
 * survival player placed in the test level. Every throwable is gathered through describe into one
 * message, so a single bad item does not hide the others. The other tests each target one named
 * item: most prepare a stack, call use once and assert on its count, emptiness or stored data,
 * while one only reads the tooltip lines from appendHoverText.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;

/** Runtime safety net for every recovered-ability item use, including zero-cooldown items. */
@PrefixGameTestTemplate(false)
@GameTestHolder("lostinfinity")
public final class RecoveredUseStabilityTests {
	/**
	 * Private constructor: the class only holds static test methods.
	 */
	private RecoveredUseStabilityTests() {}

	@GameTest(template = "contest/holodeckpiece", batch = "recovered_use_stability", timeoutTicks = 200)
	public static void everyRecoveredAbilityUseIsServerSafe(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		// Places the mock player at relative (8, 2, 8) inside the template, converted to world
		// coordinates by absolutePos, so any ability that acts on the surroundings runs inside the
		// test structure.
		player.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0F, 0F);
		// The player has to be in the level before use is called; if addFreshEntity returns false
		// the test fails here, before any item is touched.
		helper.assertTrue(level.addFreshEntity(player), "Unable to add recovered-use regression player");

		// Only lostinfinity keys whose item passes isRecoveredAbility are swept; sorting by the
		// full id string keeps the sweep order, and so the order of the failure list, the same
		// between runs.
		List<ResourceLocation> ids = BuiltInRegistries.ITEM.keySet().stream()
			.filter(key -> "lostinfinity".equals(key.getNamespace()))
			.filter(key -> LegacyRecoveredAbilityItem.isRecoveredAbility(BuiltInRegistries.ITEM.get(key)))
			.sorted(Comparator.comparing(ResourceLocation::toString))
			.toList();
		// Holds one "id: Cause: message" entry per failing item, so the final assertion reports
		// all failures at once.
		List<String> failures = new ArrayList<>();
		for (ResourceLocation id : ids) {
			Item item = BuiltInRegistries.ITEM.get(id);
			ItemStack stack = new ItemStack(item);
			// Clears any item-use state left over before the new stack goes into the hand.
			player.stopUsingItem();
			// Item.use is called with MAIN_HAND, so the stack under test must sit in that hand for
			// item code that reads it back from the player.
			player.setItemInHand(InteractionHand.MAIN_HAND, stack);
			try {
				// Call Item.use directly rather than going through the player.
				item.use(level, player, InteractionHand.MAIN_HAND);
			} catch (Throwable failure) {
				// Catching Throwable rather than Exception means errors such as StackOverflowError
				// from one item are recorded instead of ending the whole sweep.
				failures.add(id + ": " + describe(failure));
			} finally {
				// Runs after a throw as well, so each item starts with an empty main hand and no
				// active use carried over from the item before it.
				player.stopUsingItem();
				player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
			}
		}
		// The player is discarded before the assertions, because a failing assertTrue throws and
		// would skip any cleanup placed after it.
		player.discard();
		// Floor on coverage: if the filter finds fewer than 170 recovered items, the test fails
		// even when no item threw, since a short list means the sweep did not reach the full set.
		helper.assertTrue(ids.size() >= 170, "Recovered-use sweep did not cover the recovered registry");
		helper.assertTrue(failures.isEmpty(), "Recovered item use failure(s): " + failures);
		helper.succeed();
	}

	@GameTest(template = "contest/holodeckpiece", batch = "recovered_use_stability", timeoutTicks = 100)
	public static void zeroCooldownUseDoesNotInventLastUseState(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0F, 0F);
		helper.assertTrue(level.addFreshEntity(player), "Unable to add zero-cooldown regression player");
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lostinfinity", "ink_bomb"));
		ItemStack stack = new ItemStack(item);
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);

		// A single use of ink_bomb, which the assertion message treats as a zero-cooldown ability.
		item.use(level, player, InteractionHand.MAIN_HAND);
		CompoundTag data = LegacyItemStackData.get(stack);
		// A null result from LegacyItemStackData.get passes as well as a tag without lastUse, so
		// the test succeeds whether or not use created any stack data at all.
		helper.assertTrue(data == null || !data.contains("lastUse"),
			"A zero-cooldown ItemBasic ability invented lastUse NBT");
		player.discard();
		helper.succeed();
	}

	@GameTest(template = "contest/holodeckpiece", batch = "recovered_use_stability", timeoutTicks = 200)
	public static void starlitGlobeConsumesExactlyOneStackEntry(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0F, 0F);
		helper.assertTrue(level.addFreshEntity(player), "Unable to add Starlit Globe regression player");
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lostinfinity", "starlitglobe"));
		// Starts from 3 so that consuming exactly one leaves 2; a count of 3 (nothing consumed) or
		// of 1 or 0 (too many consumed) fails.
		ItemStack stack = new ItemStack(item, 3);
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);
		item.use(level, player, InteractionHand.MAIN_HAND);
		// Reads the same ItemStack object that was placed in the hand, so only changes made to
		// that instance count.
		helper.assertTrue(stack.getCount() == 2,
			"Starlit Globe must consume exactly one item per use; count=" + stack.getCount());
		player.discard();
		helper.succeed();
	}

	@GameTest(template = "contest/holodeckpiece", batch = "recovered_use_stability", timeoutTicks = 100)
	public static void recoveredArtifactTooltipsDoNotOverpromise(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Item ironheart = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lostinfinity", "ironheart_elixir"));
		List<Component> tooltip = new ArrayList<>();
		// TooltipContext.of(level) supplies the level as context; no player or use is involved in
		// this test.
		ironheart.appendHoverText(new ItemStack(ironheart), Item.TooltipContext.of(level), tooltip,
			TooltipFlag.Default.NORMAL);
		// Joins all lines with newlines so each expected sentence is found whichever line holds
		// it; with no lines at all, orElse yields text that contains neither sentence, so the
		// check fails.
		String tooltipText = tooltip.stream().map(Component::getString).reduce((left, right) -> left + "\n" + right)
			.orElse("");
		helper.assertTrue(tooltipText.contains("When drunk, grants the Ironheart buff.")
				&& tooltipText.contains("Ironheart grants immunity to max health damage."),
			"Ironheart tooltip lost recovered source instructions: " + tooltipText);

		Item darkGift = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lostinfinity", "dark_gift"));
		List<Component> darkGiftTooltip = new ArrayList<>();
		darkGift.appendHoverText(new ItemStack(darkGift), Item.TooltipContext.of(level), darkGiftTooltip,
			TooltipFlag.Default.NORMAL);
		// Dark Gift must add no tooltip lines whatsoever; any added component fails the test.
		helper.assertTrue(darkGiftTooltip.isEmpty(),
			"Dark Gift received a tooltip that was not present in the recovered source");
		helper.succeed();
	}

	@GameTest(template = "contest/holodeckpiece", batch = "recovered_use_stability", timeoutTicks = 100)
	public static void malformedGalaxyBombCounterCannotKeepStackAlive(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0F, 0F);
		helper.assertTrue(level.addFreshEntity(player), "Unable to add malformed-bomb regression player");
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lostinfinity", "moonglow_bomb"));
		ItemStack stack = new ItemStack(item);
		// Seeds a negative Bombs counter before the single use; the test still expects that use to
		// use up the stack.
		LegacyItemStackData.getOrCreate(stack).putInt("Bombs", -1);
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);

		item.use(level, player, InteractionHand.MAIN_HAND);
		// A one-item stack must be fully consumed, so it reads as empty after the single use.
		helper.assertTrue(stack.isEmpty(),
			"A forged negative Bombs counter kept a bomb stack reusable");
		player.discard();
		helper.succeed();
	}

	/**
	 * Walks down the cause chain to the deepest cause so a wrapped exception reports its root type
	 * and message; the self-reference check stops on a throwable that names itself as its cause.
	 * For example, a RuntimeException wrapping IllegalStateException("x") yields
	 * "IllegalStateException: x".
	 */
	private static String describe(Throwable failure) {
		Throwable cause = failure;
		while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
		return cause.getClass().getSimpleName() + ": " + cause.getMessage();
	}
}
