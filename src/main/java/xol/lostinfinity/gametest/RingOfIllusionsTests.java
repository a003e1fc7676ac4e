/*
 * Game tests for ring_of_illusions. Each preloads the ring's stack data with a prevented return
 * point, a dimension id, a ComplexCooldown of 1000 and a lastUse just over 1000 ms in the past. It
 * then calls use once and inspects the player's position and the stack data. The first test
 * expects a same-dimension return: a teleport to the stored point, PreventedLast cleared, the
 * cooldown raised to 8000 and Vulnerability II on a nearby zombie. The other two expect the player
 * to stay put, either because the stored dimension differs or because the stored coordinates are
 * not finite; the second also checks the ring's four-line tooltip styling.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyMaximumAttack;
import xol.lostinfinity.item.LegacyRingOfIllusionsItem;
import xol.lostinfinity.item.LegacyWallClockCooldown;

/**
 * Regressions for the Ring of Illusions: returning to the prevented position
 * and cursing nearby mobs, rejecting returns from another dimension or with
 * malformed coordinates, and the tooltip formatting.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("lostinfinity")
public final class RingOfIllusionsTests {
	private RingOfIllusionsTests() {}

	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void ringReturnsToPreventedPositionAndCursesNearby(GameTestHelper helper) {
		Item item = LegacyContent.item("ring_of_illusions");
		// Fails early unless the registered item is a LegacyRingOfIllusionsItem that also
		// implements LegacyMaximumAttack and LegacyWallClockCooldown.
		helper.assertTrue(item instanceof LegacyRingOfIllusionsItem
				&& item instanceof LegacyMaximumAttack
				&& item instanceof LegacyWallClockCooldown,
			"ring_of_illusions is not routed to its recovered item class");
		ItemStack ring = new ItemStack(item);
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		// Selecting hotbar slot 0 makes the ring stored there the main-hand stack that use reads.
		player.getInventory().selected = 0;
		player.getInventory().setItem(0, ring);

		Vec3 prevented = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(7, 2, 7)));
		// Starts the player 18 blocks along x from the stored point, so a successful return is a
		// clear, measurable move.
		player.moveTo(prevented.add(18, 0, 0));
		LegacyItemStackData.getOrCreate(ring).putBoolean("PreventedLast", true);
		LegacyItemStackData.getOrCreate(ring).putDouble("PreventedX", prevented.x);
		LegacyItemStackData.getOrCreate(ring).putDouble("PreventedY", prevented.y);
		LegacyItemStackData.getOrCreate(ring).putDouble("PreventedZ", prevented.z);
		// Stores the id that legacyDimensionId computes for the test level itself, so the return
		// counts as same-dimension.
		LegacyItemStackData.getOrCreate(ring).putInt("PreventedDim", LegacyRingOfIllusionsItem.legacyDimensionId(helper.getLevel()));
		LegacyItemStackData.getOrCreate(ring).putInt("ComplexCooldown", 1000);
		// lastUse is 1001 ms before now against a ComplexCooldown of 1000, so by wall-clock time
		// the stored cooldown has just run out and the ring is ready to use.
		LegacyItemStackData.getOrCreate(ring).putLong("lastUse", System.currentTimeMillis() - 1001L);

		Zombie nearby = new Zombie(EntityType.ZOMBIE, helper.getLevel());
		// The zombie sits 3 blocks from the return point and 21 blocks from where the player
		// starts.
		nearby.moveTo(prevented.add(3, 0, 0));
		helper.getLevel().addFreshEntity(nearby);

		item.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
		// Looks up the vulnerability effect through LegacyWorldContent; getEffect gives null when
		// the zombie lacks it, and the assertion treats null as failure.
		MobEffectInstance vulnerability = nearby.getEffect(LegacyWorldContent.effectHolder("vulnerability"));
		// A squared distance under 0.01 means within 0.1 blocks of the stored point.
		// ComplexCooldown must move from 1000 to 8000, and Vulnerability must last 200 ticks with
		// amplifier 1, which is level II.
		helper.assertTrue(player.position().distanceToSqr(prevented) < 0.01
				&& !LegacyItemStackData.getOrCreate(ring).getBoolean("PreventedLast")
				&& LegacyItemStackData.getOrCreate(ring).getInt("ComplexCooldown") == 8000
				&& LegacyRingOfIllusionsItem.isLegacyCooldownVisible(ring)
				&& vulnerability != null && vulnerability.getDuration() == 200 && vulnerability.getAmplifier() == 1,
			"Ring return did not preserve teleport, cooldown, and Vulnerability II");
		player.discard();
		nearby.discard();
		helper.succeed();
	}

	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void ringRejectsWrongDimensionAndKeepsExactTooltip(GameTestHelper helper) {
		Item item = LegacyContent.item("ring_of_illusions");
		ItemStack ring = new ItemStack(item);
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.getInventory().selected = 0;
		player.getInventory().setItem(0, ring);
		Vec3 start = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(5, 2, 5)));
		player.moveTo(start);
		LegacyItemStackData.getOrCreate(ring).putBoolean("PreventedLast", true);
		// Stores the test level's id plus one, so the stored dimension differs from the current
		// level and the return has to be refused.
		LegacyItemStackData.getOrCreate(ring).putInt("PreventedDim", LegacyRingOfIllusionsItem.legacyDimensionId(helper.getLevel()) + 1);
		LegacyItemStackData.getOrCreate(ring).putInt("ComplexCooldown", 1000);
		LegacyItemStackData.getOrCreate(ring).putLong("lastUse", System.currentTimeMillis() - 1001L);

		item.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
		// A refused return leaves PreventedLast set and keeps the player within 0.1 blocks of the
		// start.
		helper.assertTrue(LegacyItemStackData.getOrCreate(ring).getBoolean("PreventedLast")
				&& player.position().distanceToSqr(start) < 0.01,
			"Ring ignored the original same-dimension return restriction");

		List<Component> tooltip = new ArrayList<>();
		item.appendHoverText(ring, Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.NORMAL);
		helper.assertTrue(tooltip.size() == 4
				&& tooltip.get(0).getStyle().isItalic()
				&& tooltip.get(1).getStyle().getColor() != null
				&& tooltip.get(1).getStyle().getColor().getValue() == ChatFormatting.GOLD.getColor()
				&& tooltip.get(2).getStyle().getColor() != null
				&& tooltip.get(2).getStyle().getColor().getValue() == ChatFormatting.AQUA.getColor()
				&& tooltip.get(3).getStyle().isItalic()
				&& tooltip.get(3).getStyle().getColor() != null
				&& tooltip.get(3).getStyle().getColor().getValue() == ChatFormatting.DARK_RED.getColor(),
			"Ring tooltip text/style surface drifted from ItemRingOfIllusions");
		player.discard();
		helper.succeed();
	}

	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void ringRejectsMalformedReturnCoordinates(GameTestHelper helper) {
		Item item = LegacyContent.item("ring_of_illusions");
		ItemStack ring = new ItemStack(item);
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.getInventory().selected = 0;
		player.getInventory().setItem(0, ring);
		Vec3 start = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(5, 2, 5)));
		player.moveTo(start);
		// The same CompoundTag reference is written here and read after use, so the assertions see
		// whatever changes use makes to this object.
		CompoundTag tag = LegacyItemStackData.getOrCreate(ring);
		tag.putBoolean("PreventedLast", true);
		tag.putInt("PreventedDim", LegacyRingOfIllusionsItem.legacyDimensionId(helper.getLevel()));
		// The dimension matches, so only the coordinates can cause rejection: X is NaN and Y and Z
		// are infinite.
		tag.putDouble("PreventedX", Double.NaN);
		tag.putDouble("PreventedY", Double.POSITIVE_INFINITY);
		tag.putDouble("PreventedZ", Double.NEGATIVE_INFINITY);
		tag.putInt("ComplexCooldown", 1000);
		tag.putLong("lastUse", System.currentTimeMillis() - 1001L);

		item.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
		// The player must not move, and use must go further than ignoring the data: it has to
		// clear PreventedLast and remove all three coordinate keys.
		helper.assertTrue(player.position().distanceToSqr(start) < 0.01
				&& !tag.getBoolean("PreventedLast") && !tag.contains("PreventedX")
				&& !tag.contains("PreventedY") && !tag.contains("PreventedZ"),
			"Malformed ring return coordinates escaped validation");
		player.discard();
		helper.succeed();
	}
}
