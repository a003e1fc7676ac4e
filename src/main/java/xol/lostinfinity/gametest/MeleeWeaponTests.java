/*
 * Game tests that run the mod's melee weapons through their registered items, against live AI-less
 * zombies and mock players in the holodeck template. The first test walks every weapon kind,
 * checking registration, sword stats, tooltip text and marker interfaces, then the NBT-backed mode
 * and revenge state of the duality blades and rapier. The second runs one hit scenario per weapon
 * in sequence. Each scenario calls hurtEnemy directly and asserts exact health, velocity, effect
 * and durability results. Most scenarios share one mock attacker whose health and equipment they
 * change, so their order matters.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyCustomHoldPose;
import xol.lostinfinity.item.LegacyMaximumAttack;
import xol.lostinfinity.item.LegacyMeleeWeaponItem;
import xol.lostinfinity.item.LegacyWallClockCooldown;

/**
 * Verifies the melee family's real item pipeline, hit callbacks, presentation, and state quirks.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class MeleeWeaponTests {
	/**
	 * Only static test methods live here, so the class is never instantiated.
	 */
	private MeleeWeaponTests() {
	}

	/**
	 * Checks static identity and presentation only; no hit is performed, so no attacker or target
	 * is spawned.
	 */
	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void recoveredMeleeIdentityAndPresentation(GameTestHelper helper) {
		// Iterating Kind.values() means any kind added to the enum must also get a case in
		// expectedTooltip, or that switch stops compiling.
		for (var kind : LegacyMeleeWeaponItem.Kind.values()) {
			var found = LegacyContent.item(kind.id());
			helper.assertTrue(found instanceof LegacyMeleeWeaponItem weapon
							&& weapon.kind() == kind && weapon instanceof LegacyMaximumAttack,
					kind.id() + " is still a generic item");
			// The cast is safe only because the assertion above fails the test first when the
			// registered item is not a melee weapon.
			var item = (LegacyMeleeWeaponItem) found;
			var stack = new ItemStack(item);
			// The rapier is the only kind with diamond-sword stats; every other kind must match
			// the wooden sword.
			var rapier = kind == LegacyMeleeWeaponItem.Kind.RAPIER_OF_REVENGE;
			// 1 561 and 59 are the vanilla diamond and wooden sword durabilities, and a max stack
			// size of 1 is what tool items get.
			helper.assertTrue(stack.getMaxStackSize() == 1
					&& stack.getMaxDamage() == (rapier ? 1_561 : 59),
					kind.id() + " lost its exact sword tier/durability");
			// Attack damage modifiers of +6 and +3 give the vanilla 7 and 4 displayed damage once
			// the player's base of 1 is added; every kind expects −2.4 attack speed.
			var damage = attributeAmount(item, Attributes.ATTACK_DAMAGE);
			var speed = attributeAmount(item, Attributes.ATTACK_SPEED);
			helper.assertTrue(Math.abs(damage - (rapier ? 6.0D : 3.0D)) < 1.0E-4D
					&& Math.abs(speed + 2.4D) < 1.0E-4D,
					kind.id() + " lost its original sword attributes");
			// Compares the flattened string of each line, so formatting is checked separately
			// below only for the rapier.
			var expected = expectedTooltip(kind);
			var actual = tooltip(item, stack).stream().map(Component::getString).toList();
			helper.assertTrue(actual.equals(expected), kind.id() + " tooltip text diverged: " + actual);
			// Line index 2 is the rapier's "Heal to full." line, whose style must end up
			// non-italic and coloured 0x55ff55.
			if (rapier) {
				var style = tooltip(item, stack).get(2).getStyle();
				helper.assertTrue(!style.isItalic() && style.getColor() != null
								&& style.getColor().getValue() == 0x55ff55,
						"Rapier lost the rendered §o§a formatting-reset quirk");
			}
			// Compares two booleans, so the check fails both when a non-rapier implements the
			// interface and when the rapier does not.
			helper.assertTrue(item instanceof LegacyWallClockCooldown == rapier,
					kind.id() + " has the wrong ICooldown classification");
			helper.assertTrue(item instanceof LegacyCustomHoldPose == (kind == LegacyMeleeWeaponItem.Kind.SOLAR_SPEAR),
					kind.id() + " has the wrong ICustomHoldPose classification");
		}

		// A fresh stack starts with no mode key; reading the model property must write mode=false
		// and report 0.
		var duality = stack("bladesofduality");
		var preexisting = LegacyItemStackData.get(duality) != null
				&& LegacyItemStackData.get(duality).contains("mode");
		// modeProperty is a read with a side effect: on a stack without custom data it creates the
		// tag and stores mode=false.
		var initialMode = melee(duality).modeProperty(duality);
		helper.assertTrue(!preexisting && initialMode == 0.0F
						&& LegacyItemStackData.get(duality) != null
						&& LegacyItemStackData.get(duality).contains("mode")
						&& !LegacyItemStackData.get(duality).getBoolean("mode"),
				"Blades of Duality did not initialize mode=false [initialMode=" + preexisting
						+ ", property=" + initialMode + ", resultingTag=" + LegacyItemStackData.get(duality) + "]");
		LegacyMeleeWeaponItem.setMode(duality, true);
		helper.assertTrue(melee(duality).modeProperty(duality) == 1.0F,
				"The alternating-blade model predicate did not follow NBT");
		// When a compound already exists (here holding an unrelated "other" int), the getter must
		// report 0 without inserting the mode key.
		var preexistingCompound = stack("bladesofduality");
		LegacyItemStackData.getOrCreate(preexistingCompound).putInt("other", 1);
		helper.assertTrue(melee(preexistingCompound).modeProperty(preexistingCompound) == 0.0F
						&& !LegacyItemStackData.get(preexistingCompound).contains("mode"),
				"Mode getter lost the existing-compound implicit-zero quirk");

		// isRevengeMode on a fresh rapier must create the tag with lastUse=0, and epoch 0 is far
		// outside any revenge window.
		var rapier = stack("rapier_of_revenge");
		helper.assertTrue(!LegacyMeleeWeaponItem.isRevengeMode(rapier)
						&& LegacyItemStackData.get(rapier).getLong("lastUse") == 0L,
				"Rapier did not initialize its exact wall-clock contract");
		// Stamping lastUse with the current wall-clock time opens the revenge window, makes the
		// cooldown bar visible and must yield a 33 000 ms cooldown.
		LegacyItemStackData.get(rapier).putLong("lastUse", System.currentTimeMillis());
		helper.assertTrue(LegacyMeleeWeaponItem.isRevengeMode(rapier)
						&& rapier.getItem().isBarVisible(rapier)
						&& ((LegacyWallClockCooldown) rapier.getItem()).recoveredCooldownMillis(rapier) == 33_000L,
				"Rapier revenge window or cooldown bar is not active");
		// Same implicit-zero rule as the blades: an existing compound without lastUse is read as
		// zero and left unchanged.
		var rapierCompound = stack("rapier_of_revenge");
		LegacyItemStackData.getOrCreate(rapierCompound).putInt("other", 1);
		helper.assertTrue(!LegacyMeleeWeaponItem.isRevengeMode(rapierCompound)
						&& !LegacyItemStackData.get(rapierCompound).contains("lastUse"),
				"Rapier lost the existing-compound implicit-zero quirk");
		// Each named sound must resolve through the mod's registry lookup.
		helper.assertTrue(LegacyContent.sound("galaxyfire") != null
						&& LegacyContent.sound("generic_pop") != null
						&& LegacyContent.sound("magic_weapon_14") != null,
				"A melee-family legacy sound identity is missing");
		helper.succeed();
	}

	/**
	 * Scenarios run in a fixed order against one survival mock player. The Blades scenarios use
	 * their own fake player and leave this one untouched.
	 */
	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void recoveredMeleeHitBehaviors(GameTestHelper helper) {
		var level = helper.getLevel();
		var origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
		// Placed at the centre of template block (8,2,8); the scenarios spawn targets at distinct
		// offsets from here so that radius-based effects only reach the intended zombies.
		var attacker = helper.makeMockPlayer(GameType.SURVIVAL);
		attacker.moveTo(origin);
		verifyAbyssalCurse(helper, level, attacker, origin);
		verifyScaledDamageWeapons(helper, level, attacker, origin);
		verifySaberAndWitchspike(helper, level, attacker, origin);
		verifyHoloSaber(helper, level, attacker, origin);
		verifyRapier(helper, level, attacker, origin);
		verifySolarSpear(helper, level, attacker, origin);
		verifyVitalitus(helper, attacker);
		verifyAlternatingBlades(helper, level, origin);
		attacker.discard();
		helper.succeed();
	}

	/**
	 * Ironheart on the target must stop this weapon's max-health damage entirely, across two plain
	 * hits and a third with Blood Toxin present.
	 */
	private static void verifyAbyssalCurse(GameTestHelper helper, ServerLevel level, Player attacker, Vec3 origin) {
		var target = zombie(level, origin.add(2.0D, 0.0D, 0.0D));
		target.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("ironheart"), 200));
		var curse = melee("abyssal_curse");
		var stack = new ItemStack(curse);
		curse.hurtEnemy(stack, target, attacker);
		curse.hurtEnemy(stack, target, attacker);
		// Amplifier 9 is strength 10, the stated maximum, so the third hit must leave it at 9
		// instead of raising it.
		target.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("blood_toxin"), 200, 9));
		curse.hurtEnemy(stack, target, attacker);
		// A durability of 0 after three hits shows hurtEnemy consumed none.
		helper.assertTrue(target.getHealth() == target.getMaxHealth()
						&& target.getEffect(LegacyWorldContent.effectHolder("blood_toxin")).getAmplifier() == 9
						&& stack.getDamageValue() == 0,
				"Abyssal Curse damage gate, toxin cap, or no-super quirk diverged");
		target.discard();
	}

	/**
	 * Zombies start at 20 max health and the mock player at 20. Each case resets the attacker's
	 * health because the branch depends on it.
	 */
	private static void verifyScaledDamageWeapons(GameTestHelper helper, ServerLevel level, Player attacker, Vec3 origin) {
		attacker.setHealth(attacker.getMaxHealth());
		var missing = zombie(level, origin.add(3.0D, 0.0D, 0.0D));
		// With the attacker at full life the hit is true damage. 19 → 3.25 expects 15.75 damage,
		// which is 15 (75% of 20) raised by the target's 1/20 missing health.
		missing.setHealth(19.0F);
		var dominator = stack("dominator");
		melee(dominator).hurtEnemy(dominator, missing, attacker);
		helper.assertTrue(close(missing.getHealth(), 3.25D) && dominator.getDamageValue() == 0,
				"Dominator full-life true-damage scaling diverged");
		missing.discard();
		// At 19/20 the attacker is no longer at full life, so the hit is ordinary max-health
		// damage and Ironheart must block all of it.
		attacker.setHealth(19.0F);
		var notFull = zombie(level, origin.add(3.0D, 0.0D, 1.0D));
		notFull.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("ironheart"), 200));
		melee(dominator).hurtEnemy(dominator, notFull, attacker);
		helper.assertTrue(notFull.getHealth() == notFull.getMaxHealth(),
				"Dominator non-full attacker did not use maximum-health damage");
		notFull.discard();
		attacker.setHealth(attacker.getMaxHealth());

		// Attacker and target are both at 100%, so neither is higher and the attacker is above
		// 50%: half of 20 as true damage leaves 10.
		var kingslayerEqual = zombie(level, origin.add(4.0D, 0.0D, 0.0D));
		var kingslayer = stack("kingslayer");
		melee(kingslayer).hurtEnemy(kingslayer, kingslayerEqual, attacker);
		helper.assertTrue(close(kingslayerEqual.getHealth(), 10.0D) && kingslayer.getDamageValue() == 0,
				"Kingslayer equal-health 50% true-damage branch diverged");
		kingslayerEqual.discard();
		// Attacker 100% versus target 95% takes the higher-percent branch: 200% of 19 health is 38
		// true damage, enough to kill.
		var kingslayerHigher = zombie(level, origin.add(4.0D, 0.0D, 1.0D));
		kingslayerHigher.setHealth(19.0F);
		melee(kingslayer).hurtEnemy(kingslayer, kingslayerHigher, attacker);
		helper.assertTrue(!kingslayerHigher.isAlive(), "Kingslayer higher-health-percent execute branch diverged");
		kingslayerHigher.discard();
		// At exactly 50% the attacker is not above half life, and the target at 100% is higher, so
		// the 200% max-health branch (40 damage) must kill.
		attacker.setHealth(10.0F);
		var kingslayerLow = zombie(level, origin.add(4.0D, 0.0D, 2.0D));
		melee(kingslayer).hurtEnemy(kingslayer, kingslayerLow, attacker);
		helper.assertTrue(!kingslayerLow.isAlive(), "Kingslayer at-or-below-50% maximum-health branch diverged");
		kingslayerLow.discard();

		// Attacker at 19/20 is missing 5%. The expected 11.5 damage equals 10 (50% of 20) × (1 + 3
		// × 0.05).
		attacker.setHealth(19.0F);
		var breathTarget = zombie(level, origin.add(5.0D, 0.0D, 0.0D));
		var lastBreath = stack("last_breath");
		melee(lastBreath).hurtEnemy(lastBreath, breathTarget, attacker);
		helper.assertTrue(close(breathTarget.getHealth(), 8.5D) && lastBreath.getDamageValue() == 0,
				"Last Breath missing-life multiplier diverged");
		breathTarget.discard();
	}

	/**
	 * Both hands hold a Saber Claw for the dual case. The offhand is cleared afterwards, and the
	 * mainhand stays equipped until the Holo Saber replaces it.
	 */
	private static void verifySaberAndWitchspike(GameTestHelper helper, ServerLevel level, Player attacker, Vec3 origin) {
		var mainhand = stack("saber_claw");
		var offhand = stack("saber_claw");
		attacker.setItemSlot(EquipmentSlot.MAINHAND, mainhand);
		attacker.setItemSlot(EquipmentSlot.OFFHAND, offhand);
		// Starting the attacker at 5 health makes lifesteal visible: 60% of 20 is 12 damage, so
		// target 20 → 8 and attacker 5 → 17.
		attacker.setHealth(5.0F);
		var dualTarget = zombie(level, origin.add(6.0D, 0.0D, 0.0D));
		melee(mainhand).hurtEnemy(mainhand, dualTarget, attacker);
		helper.assertTrue(close(dualTarget.getHealth(), 8.0D) && close(attacker.getHealth(), 17.0D)
						&& mainhand.getDamageValue() == 0,
				"Dual Saber Claw 60% damage or 100% lifesteal diverged");
		dualTarget.discard();
		// With the offhand empty only 20% applies (4 damage, target → 16), and the attacker must
		// stay at 5 with no lifesteal.
		attacker.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
		attacker.setHealth(5.0F);
		var singleTarget = zombie(level, origin.add(6.0D, 0.0D, 1.0D));
		melee(mainhand).hurtEnemy(mainhand, singleTarget, attacker);
		helper.assertTrue(close(singleTarget.getHealth(), 16.0D) && close(attacker.getHealth(), 5.0D),
				"Single Saber Claw 20% damage/no-lifesteal branch diverged");
		singleTarget.discard();

		// Two vanilla effects make two stacks of 20% of 20, so 8 damage leaves 12. The unhexed
		// zombie shows zero effects deal nothing.
		attacker.setHealth(attacker.getMaxHealth());
		var hexed = zombie(level, origin.add(7.0D, 0.0D, 0.0D));
		hexed.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200));
		hexed.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 200));
		var witchspike = stack("witchspike");
		melee(witchspike).hurtEnemy(witchspike, hexed, attacker);
		helper.assertTrue(close(hexed.getHealth(), 12.0D) && witchspike.getDamageValue() == 0,
				"Witchspike did not deal 20% max health per active effect");
		hexed.discard();
		var unhexed = zombie(level, origin.add(7.0D, 0.0D, 1.0D));
		melee(witchspike).hurtEnemy(witchspike, unhexed, attacker);
		helper.assertTrue(unhexed.getHealth() == unhexed.getMaxHealth(),
				"Witchspike damaged a target with no active effects");
		unhexed.discard();
	}

	/**
	 * The target is given velocity (1, 0, 2) before the hit. Afterwards it must move at (4.5, 0.1,
	 * 9.0) and be marked hurt so the velocity change is sent to clients.
	 */
	private static void verifyHoloSaber(GameTestHelper helper, ServerLevel level, Player attacker, Vec3 origin) {
		var target = zombie(level, origin.add(8.0D, 0.0D, 0.0D));
		target.setDeltaMovement(1.0D, 0.0D, 2.0D);
		var holo = stack("holosaber");
		attacker.setItemSlot(EquipmentSlot.MAINHAND, holo);
		melee(holo).hurtEnemy(holo, target, attacker);
		// Exactly 50 durability per hit against a max of 59 is what makes the tooltip's "Breaks
		// after 2 hits" hold.
		helper.assertTrue(holo.getDamageValue() == 50
						&& close(target.getDeltaMovement().x, 4.5D)
						&& close(target.getDeltaMovement().y, 0.1D)
						&& close(target.getDeltaMovement().z, 9.0D)
						&& target.hurtMarked,
				"Holo Saber did not add 3.5x momentum or exactly 50 durability damage");
		target.discard();
	}

	/**
	 * The first hit is outside the revenge window, since a fresh stack reads lastUse as 0, so
	 * Ironheart must block it. After lastUse is stamped with now, the same hit becomes 80% true
	 * damage: 16 of 20, leaving 4.
	 */
	private static void verifyRapier(GameTestHelper helper, ServerLevel level, Player attacker, Vec3 origin) {
		var target = zombie(level, origin.add(9.0D, 0.0D, 0.0D));
		target.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("ironheart"), 200));
		var rapier = stack("rapier_of_revenge");
		attacker.setItemSlot(EquipmentSlot.MAINHAND, rapier);
		melee(rapier).hurtEnemy(rapier, target, attacker);
		helper.assertTrue(target.getHealth() == target.getMaxHealth(),
				"Rapier ordinary mode bypassed Ironheart's max-damage gate");
		LegacyItemStackData.getOrCreate(rapier).putLong("lastUse", System.currentTimeMillis());
		melee(rapier).hurtEnemy(rapier, target, attacker);
		helper.assertTrue(close(target.getHealth(), 4.0D) && rapier.getDamageValue() == 0,
				"Rapier revenge window did not switch to 80% true damage");
		target.discard();
	}

	/**
	 * Amplifier 2 means three Shock stacks. At 10% true damage each that is 6 of 20, leaving 14,
	 * and the hit must remove the effect entirely.
	 */
	private static void verifySolarSpear(GameTestHelper helper, ServerLevel level, Player attacker, Vec3 origin) {
		var target = zombie(level, origin.add(10.0D, 0.0D, 0.0D));
		target.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("shocked"), 200, 2));
		var spear = stack("solar_spear");
		melee(spear).hurtEnemy(spear, target, attacker);
		helper.assertTrue(close(target.getHealth(), 14.0D) && !target.hasEffect(LegacyWorldContent.effectHolder("shocked"))
						&& spear.getDamageValue() == 0,
				"Solar Spear did not consume three Shock stacks for 30% true damage");
		target.discard();
		var unshocked = zombie(level, origin.add(10.0D, 0.0D, 1.0D));
		melee(spear).hurtEnemy(spear, unshocked, attacker);
		helper.assertTrue(unshocked.getHealth() == unshocked.getMaxHealth(),
				"Solar Spear damaged a target without Shock");
		unshocked.discard();
	}

	/**
	 * Uses a second mock player as target because the swap applies only to player targets.
	 * Attacker 5/20 = 25% and target 15/20 = 75% must trade to 15 and 5.
	 */
	private static void verifyVitalitus(GameTestHelper helper, Player attacker) {
		var target = helper.makeMockPlayer(GameType.SURVIVAL);
		attacker.setHealth(5.0F);
		target.setHealth(15.0F);
		var vitalitus = stack("vitalitus");
		melee(vitalitus).hurtEnemy(vitalitus, target, attacker);
		helper.assertTrue(close(attacker.getHealth(), 15.0D) && close(target.getHealth(), 5.0D)
						&& vitalitus.getDamageValue() == 0,
				"Vitalitus did not swap rounded player health percentages");
		target.discard();
		// The attacker keeps the 15 health from the swap; a zombie hit must change neither that
		// nor the zombie's health.
		var zombie = zombie(helper.getLevel(), attacker.position().add(1.0D, 0.0D, 0.0D));
		var health = attacker.getHealth();
		var nonPlayer = stack("vitalitus");
		melee(nonPlayer).hurtEnemy(nonPlayer, zombie, attacker);
		helper.assertTrue(attacker.getHealth() == health && zombie.getHealth() == zombie.getMaxHealth(),
				"Vitalitus did not preserve its player-target-only gate");
		zombie.discard();
	}

	/**
	 * Uses the level's shared fake player rather than the mock attacker, placed 4 blocks along z
	 * from the other scenarios.
	 */
	private static void verifyAlternatingBlades(GameTestHelper helper, ServerLevel level, Vec3 origin) {
		var attacker = FakePlayerFactory.getMinecraft(level);
		attacker.moveTo(origin.add(0.0D, 0.0D, 4.0D));
		var wind = zombie(level, origin.add(2.0D, 0.0D, 4.0D));
		var duality = stack("bladesofduality");
		attacker.setItemSlot(EquipmentSlot.MAINHAND, duality);
		// The mode starts false (Blade of Wind): attacker and target must both end with velocity
		// (0, 4, 0), and the hit flips mode to true.
		melee(duality).hurtEnemy(duality, wind, attacker);
		helper.assertTrue(close(attacker.getDeltaMovement().x, 0.0D) && close(attacker.getDeltaMovement().y, 4.0D)
						&& close(attacker.getDeltaMovement().z, 0.0D)
						&& close(wind.getDeltaMovement().x, 0.0D) && close(wind.getDeltaMovement().y, 4.0D)
						&& close(wind.getDeltaMovement().z, 0.0D)
						&& LegacyMeleeWeaponItem.isMode(duality) && duality.getDamageValue() == 0,
				"Blades of Duality wind launch/toggle behavior diverged");
		wind.discard();

		// The mode is now true (Treachery). A target at absolute y 99.75 is below the 100 gate and
		// must survive, yet the mode still flips back to false.
		var tooLow = zombie(level, new Vec3(origin.x + 2.0D, 99.75D, origin.z + 4.0D));
		melee(duality).hurtEnemy(duality, tooLow, attacker);
		helper.assertTrue(tooLow.isAlive() && !LegacyMeleeWeaponItem.isMode(duality),
				"Blades of Duality treachery ignored its strict height gate");
		tooLow.discard();
		// Forces Treachery again, because the previous hit toggled it off.
		LegacyMeleeWeaponItem.setMode(duality, true);
		// At y 101.25, above 100, the target must be killed and the mode must toggle back to
		// false.
		var treacherous = zombie(level, new Vec3(origin.x + 2.0D, 101.25D, origin.z + 4.0D));
		melee(duality).hurtEnemy(duality, treacherous, attacker);
		helper.assertTrue(!treacherous.isAlive() && !LegacyMeleeWeaponItem.isMode(duality),
				"Blades of Duality treachery height kill/toggle diverged");
		treacherous.discard();

		// Resets position and velocity because the Wind hit left the fake player moving upward at
		// 4.
		attacker.moveTo(origin.add(0.0D, 0.0D, 8.0D));
		attacker.setDeltaMovement(0.0D, 0.0D, 0.0D);
		var architectNear = zombie(level, origin.add(3.0D, 0.0D, 8.0D));
		// Sits 17 blocks from the attacker, outside the Destiny pull radius, so its vertical
		// velocity must stay 0 while the attacker and near target both get 4.
		var architectFar = zombie(level, origin.add(20.0D, 0.0D, 8.0D));
		var convergence = stack("bladesofconvergence");
		attacker.setItemSlot(EquipmentSlot.MAINHAND, convergence);
		melee(convergence).hurtEnemy(convergence, architectNear, attacker);
		helper.assertTrue(close(attacker.getDeltaMovement().y, 4.0D)
						&& close(architectNear.getDeltaMovement().y, 4.0D)
						&& close(architectFar.getDeltaMovement().y, 0.0D)
						&& LegacyMeleeWeaponItem.isMode(convergence),
				"Blades of Convergence destiny radius/toggle diverged");
		architectNear.discard();
		architectFar.discard();

		// Ultimatum (mode true) needs both conditions: the zombie 3 blocks away above y 100 dies,
		// the one 4 blocks away below 100 survives, and the one 20 blocks away survives despite
		// its height.
		attacker.moveTo(origin.x, 101.25D, origin.z + 8.0D);
		var highNear = zombie(level, new Vec3(origin.x + 3.0D, 101.25D, origin.z + 8.0D));
		var lowNear = zombie(level, new Vec3(origin.x + 4.0D, 99.75D, origin.z + 8.0D));
		var highFar = zombie(level, new Vec3(origin.x + 20.0D, 101.25D, origin.z + 8.0D));
		melee(convergence).hurtEnemy(convergence, highNear, attacker);
		helper.assertTrue(!highNear.isAlive() && lowNear.isAlive() && highFar.isAlive()
						&& !LegacyMeleeWeaponItem.isMode(convergence),
				"Blades of Convergence ultimatum radius/height kill diverged");
		highNear.discard();
		lowNear.discard();
		highFar.discard();
	}

	/**
	 * Fails with the id as message when the item is not registered; the cast assumes the id names
	 * a melee weapon.
	 */
	private static LegacyMeleeWeaponItem melee(String id) {
		return (LegacyMeleeWeaponItem) Objects.requireNonNull(LegacyContent.item(id), id);
	}

	/**
	 * Recovers the weapon from a stack so a test can call hurtEnemy on the item that owns it.
	 */
	private static LegacyMeleeWeaponItem melee(ItemStack stack) {
		return (LegacyMeleeWeaponItem) stack.getItem();
	}

	/**
	 * Builds a single fresh stack with no custom data, which the mode and lastUse initialization
	 * checks depend on.
	 */
	private static ItemStack stack(String id) {
		return new ItemStack(Objects.requireNonNull(LegacyContent.item(id), id));
	}

	/**
	 * Spawns a zombie with AI disabled, so it neither wanders nor attacks and its position and
	 * velocity stay as the assertions expect.
	 */
	private static Zombie zombie(ServerLevel level, Vec3 position) {
		var zombie = Objects.requireNonNull(EntityType.ZOMBIE.create(level));
		zombie.setNoAi(true);
		zombie.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
		level.addFreshEntity(zombie);
		return zombie;
	}

	/**
	 * Calls appendHoverText with a null context and the normal, non-advanced flag, returning a new
	 * list on each call.
	 */
	private static List<Component> tooltip(Item item, ItemStack stack) {
		var list = new ArrayList<Component>();
		item.appendHoverText(stack, null, list, TooltipFlag.Default.NORMAL);
		return list;
	}

	/**
	 * The exhaustive switch over Kind forces a tooltip entry for every kind; lines are compared
	 * exactly and in order.
	 */
	private static List<String> expectedTooltip(LegacyMeleeWeaponItem.Kind kind) {
		return switch (kind) {
			case ABYSSAL_CURSE -> List.of("Deals 100% Max Health Damage", "Applies Blood Toxin.",
					"If Blood Toxin is already applied, up the strength (max 10).");
			case DOMINATOR -> List.of("Deals 75% max health damage per hit.",
					"Deals up 150% max health damage depending on your target's missing health.",
					"(Lower health deals more damage)", "Deals true damage while you are on full life.");
			case KINGSLAYER -> List.of("Deals 200% Health True Damage if you currently have a higher health % than your target.",
					"Otherwise, if you are above 50% life deal 50% Health True Damage",
					"Otherwise, deal 200% Max Health Damage");
			case LAST_BREATH -> List.of("Deals 50% max health damage per hit.",
					"Deals up to 300% increased damage depending on your missing health.",
					"(Lower health deals more damage)");
			case SABER_CLAW -> List.of("Deals 20% Max Health Damage", "If also wielding a Saber Claw in the offhand:",
					"Deals 60% Max Health Damage Instead", "Lifesteals for 100% of Damage Dealt");
			case VITALITUS -> List.of("On player hit:", "Swaps your health percentage with the enemy.");
			case WITCHSPIKE -> List.of("Per Potion Effect on Target:", "Deals 20% Max Health Damage");
			case HOLOSABER -> List.of("Transfers your momentum into the target.", "Breaks after 2 hits.");
			case RAPIER_OF_REVENGE -> List.of("Deals 80% max health damage per hit.",
					"When taking max health damage that would kill you:", "Heal to full.", "Grant the Racing Heart buff.",
					"Deal true damage while the cooldown bar is below 33%.");
			case SOLAR_SPEAR -> List.of("Deals 10% True Damage Per Stack of Shock on an Enemy", "Consumes shock on hit.");
			case BLADES_OF_DUALITY -> List.of("A weapon that switches sides when you attack.",
					"Blade of Wind: Sends you and the target flying into the sky.",
					"Blade of Treachery: Kills targets over 100 height.");
			case BLADES_OF_CONVERGENCE -> List.of("A weapon that switches sides when you attack.",
					"Blade of Destiny: All nearby players are pulled into the air with you.",
					"Blade of Ultimatum: Kills all nearby targets over 100 height.");
		};
	}

	/**
	 * Sums every main-hand modifier on the item's default attributes for the given attribute, so
	 * several modifiers on one attribute add together.
	 */
	private static double attributeAmount(Item item, Holder<Attribute> attribute) {
		// A one-element array lets the lambda accumulate, since it cannot assign a captured local
		// variable.
		var total = new double[] { 0.0D };
		item.getDefaultAttributeModifiers().forEach(EquipmentSlot.MAINHAND, (held, modifier) -> {
			if (held.equals(attribute)) {
				total[0] += modifier.amount();
			}
		});
		return total[0];
	}

	/**
	 * A tolerance of 1e-3 absorbs float health and double velocity rounding; the first test uses
	 * its own tighter 1e-4 for attributes.
	 */
	private static boolean close(double a, double b) {
		return Math.abs(a - b) < 1.0E-3D;
	}
}
