/*
 * A game test for the mirror shield item. It checks that the registry gives a
 * LegacyMirrorShieldItem with a stack size of 64 and one aqua tooltip line. It then calls
 * LegacyHeldDefenseHooks.applyHitReactions twice with 5 damage: once with the shield in the
 * offhand, where the attacker must lose exactly 5, and once with it only in the main hand, where
 * the attacker must lose nothing.
 */
package xol.lostinfinity.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.item.LegacyMirrorShieldItem;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class MirrorShieldTests {
	private MirrorShieldTests() {}

	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void offhandReflectsAllEffectiveDamageAndMainhandDoesNot(GameTestHelper helper) {
		net.minecraft.world.item.Item item = xol.lostinfinity.content.LegacyContent.item("mirror_shield");
		helper.assertTrue(item instanceof LegacyMirrorShieldItem,
				"Mirror Shield is still a generic item placeholder");
		net.minecraft.world.item.ItemStack shield = new net.minecraft.world.item.ItemStack(item);
		java.util.List<net.minecraft.network.chat.Component> tooltip = new java.util.ArrayList<>();
		item.appendHoverText(shield, net.minecraft.world.item.Item.TooltipContext.of(helper.getLevel()), tooltip,
				net.minecraft.world.item.TooltipFlag.Default.NORMAL);
		helper.assertTrue(shield.getMaxStackSize() == 64 && tooltip.size() == 1
						&& tooltip.get(0).getString().equals("When held in the offhand slot, reflect 100% of max health damage taken.")
						&& tooltip.get(0).getStyle().getColor() != null
						&& tooltip.get(0).getStyle().getColor().getValue() == net.minecraft.ChatFormatting.AQUA.getColor(),
				"Mirror Shield lost its exact default stack or aqua tooltip");
		net.minecraft.world.entity.player.Player player = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
		net.minecraft.world.entity.monster.Zombie attacker = (net.minecraft.world.entity.monster.Zombie)
				helper.spawn(net.minecraft.world.entity.EntityType.ZOMBIE, 2, 2, 2);
		attacker.setHealth(attacker.getMaxHealth());
		player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, shield);
		// With a zombie's 20 maximum health, a full reflection of 5 leaves it at 15.
		xol.lostinfinity.item.LegacyHeldDefenseHooks.applyHitReactions(player, attacker, 5.0F,
				new xol.lostinfinity.content.RecoveredDamageResult(attacker, player));
		helper.assertTrue(Math.abs(attacker.getHealth() - (attacker.getMaxHealth() - 5.0F)) < 0.001F,
				"Offhand Mirror Shield did not reflect exactly 100% damage");

		// invulnerableTime is reset, so damage-immunity ticks from the first hit cannot hide a
		// reflection. Unchanged health then really means no damage was reflected.
		attacker.setHealth(attacker.getMaxHealth());
		attacker.invulnerableTime = 0;
		// The offhand is emptied before the shield goes into the main hand, so only the main-hand
		// case is tested.
		player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, net.minecraft.world.item.ItemStack.EMPTY);
		player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, shield);
		xol.lostinfinity.item.LegacyHeldDefenseHooks.applyHitReactions(player, attacker, 5.0F,
				new xol.lostinfinity.content.RecoveredDamageResult(attacker, player));
		helper.assertTrue(attacker.getHealth() == attacker.getMaxHealth(),
				"Mainhand Mirror Shield incorrectly reflected damage");
		helper.succeed();
	}
}
