/*
 * Game tests for the Lost Blades summon item. The first test takes one stack through the item's
 * whole life: model and visual metadata, tooltip, mode cycling, summoning six blades, cooldown,
 * replacement, what a blade saves, immunity, and despawning when used from the offhand. The second
 * test checks how blades pick targets in each mode and what one blade contact does. The item's
 * behaviour is driven by the stack's custom data ("blade_mode" as an enum ordinal, "lastUse" as
 * wall-clock milliseconds). Blades follow the exact stack instance in the owner's slot 0.
 */
package xol.lostinfinity.gametest;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyLostBladeEntity;
import xol.lostinfinity.content.LegacyLostBladeVisuals;
import xol.lostinfinity.content.LegacyMobRenderMetadata;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.entity.LegacyMerchantEntity;
import xol.lostinfinity.item.LegacyLostBladesItem;
import xol.lostinfinity.item.LegacySummon;

/**
 * Parity checks for the Lost Blades of Infinity item and its summoned blades.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class LostBladesTests {
	/**
	 * Private constructor: the class only holds static test methods, which the GameTest
	 * annotations register.
	 */
	private LostBladesTests() {}

	/**
	 * The steps share one stack and one owner, and each step relies on the blades and cooldown
	 * left by the step before, so reordering them changes what the later assertions see.
	 */
	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void lostBladesItemAndSummonMatchOriginal(GameTestHelper helper) {
		Item item = LegacyContent.item("lost_blades_of_infinity");
		helper.assertTrue(item instanceof LegacyLostBladesItem && item instanceof LegacySummon,
				"Lost Blades item did not route to its recovered summon class");
		var bladeModel = LegacyMobRenderMetadata.model("ModelLostBlade");
		// orElseThrow aborts the test with an exception if either named part is missing, before
		// the combined assertion runs.
		var bladeRoot = bladeModel.parts().stream().filter(part -> part.name().equals("lostBlade")).findFirst().orElseThrow();
		var bladeParts = bladeModel.parts().stream().filter(part -> part.name().equals("lostBladeParts")).findFirst().orElseThrow();
		// Sums the cubes of every part, so the 88 check covers the whole mesh, not just the root
		// part.
		int modelBoxes = bladeModel.parts().stream().mapToInt(part -> part.cubes().size()).sum();
		helper.assertTrue(bladeModel.textureWidth() == 256 && bladeModel.textureHeight() == 256 && modelBoxes == 88
						&& bladeRoot.pivotX() == 0.0F && bladeRoot.pivotY() == 24.0F && bladeRoot.pivotZ() == 0.0F
						&& bladeParts.parent().equals("lostBlade") && Math.abs(bladeParts.rotationY() + 0.7854F) < 0.000001F
						&& LegacyLostBladeVisuals.TEXTURE.getPath().equals("textures/entity/lost_blade.png")
						&& LegacyLostBladeVisuals.class.getResource("/assets/lostinfinity/textures/entity/lost_blade.png") != null,
				"Lost Blade texture, scale, pivot, or 88-box mesh changed");
		// Poses 0 and 3 have rolls of equal size and opposite sign, as do poses 2 and 5. Of the
		// four flag combinations tried, only (false, true, true) hides the blade.
		helper.assertTrue(Math.abs(LegacyLostBladeVisuals.standbyRollRadians(0) + 0.2617994F) < 0.000001F
						&& Math.abs(LegacyLostBladeVisuals.standbyRollRadians(2) + 0.7853982F) < 0.000001F
						&& Math.abs(LegacyLostBladeVisuals.standbyRollRadians(3) - 0.2617994F) < 0.000001F
						&& Math.abs(LegacyLostBladeVisuals.standbyRollRadians(5) - 0.7853982F) < 0.000001F
						&& !LegacyLostBladeVisuals.shouldRender(false, true, true)
						&& LegacyLostBladeVisuals.shouldRender(true, true, true)
						&& LegacyLostBladeVisuals.shouldRender(false, true, false)
						&& LegacyLostBladeVisuals.shouldRender(false, false, true),
				"Lost Blade pose rolls or owner first-person visibility changed");
		LegacyLostBladesItem bladesItem = (LegacyLostBladesItem) item;
		ItemStack stack = new ItemStack(item);
		// A fresh stack already carries custom data with lastUse 0, which is why the cooldown bar
		// starts hidden.
		helper.assertTrue(stack.getMaxStackSize() == 1 && !item.isBarVisible(stack)
						&& LegacyItemStackData.has(stack) && LegacyItemStackData.get(stack).getLong("lastUse") == 0L,
				"Lost Blades stack limit/initial wall-clock cooldown changed");
		java.util.List<Component> tooltip = new java.util.ArrayList<>();
		// The tooltip of a fresh stack has six lines: two description lines, a blank line, the
		// mode name and its description, and an aqua "Aquatic" tag. The mode lines show Standby
		// because no blade_mode has been written yet.
		item.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip, net.minecraft.world.item.TooltipFlag.Default.NORMAL);
		helper.assertTrue(tooltip.size() == 6 && tooltip.get(0).getString().equals("Summons the Blades of Infinity to fight alongside you.")
						&& tooltip.get(1).getString().equals("Each blade deals 20% Max Health Damage every 0.4 seconds.")
						&& tooltip.get(2).getString().isEmpty() && tooltip.get(3).getString().equals("Current Mode: Standby")
						&& tooltip.get(4).getString().equals("Your blades would not attack anything.")
						&& tooltip.get(5).getString().equals("Aquatic")
						&& tooltip.get(5).getStyle().getColor() != null
						&& tooltip.get(5).getStyle().getColor().getValue() == net.minecraft.ChatFormatting.AQUA.getColor(),
				"Lost Blades tooltip/Aquatic classification text is incomplete");
		helper.assertTrue(item.getHighlightTip(stack, Component.literal("Lost Blades of Infinity")).getString()
						.equals("Lost Blades of Infinity - Standby"),
				"Standby hotbar highlight suffix is wrong");

		// cycleMode is called with a null player. Four calls step through Reactive, Targeted and
		// Genocide and come back to Standby, which shows the cycle has exactly four modes in that
		// order.
		bladesItem.cycleMode(stack, null);
		assertMode(helper, bladesItem, stack, "Reactive");
		bladesItem.cycleMode(stack, null);
		assertMode(helper, bladesItem, stack, "Targeted");
		bladesItem.cycleMode(stack, null);
		assertMode(helper, bladesItem, stack, "Genocide");
		bladesItem.cycleMode(stack, null);
		assertMode(helper, bladesItem, stack, "Standby");

		// The owner must hold this exact stack in selected slot 0, because each blade is checked
		// against the same instance and against last-seen slot 0.
		Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
		Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
		owner.moveTo(origin);
		owner.yBodyRot = 0.0F;
		owner.getInventory().selected = 0;
		owner.getInventory().setItem(0, stack);

		// The first use must spawn six blades with poses 0 to 5 and start the cooldown, which
		// makes the bar visible.
		item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
		Set<LegacyLostBladeEntity> first = LegacyLostBladeEntity.currentBlades(owner);
		helper.assertTrue(first.size() == 6
						&& first.stream().map(LegacyLostBladeEntity::getBladePose)
						.collect(java.util.stream.Collectors.toSet()).equals(Set.of(0, 1, 2, 3, 4, 5))
						&& first.stream().allMatch(blade -> blade.getBladeOwner() == owner
						&& blade.getTrackedHand() == InteractionHand.MAIN_HAND
						&& blade.getLastSeenSlot() == 0 && blade.getTrackedItemStack() == stack
						&& blade.getBbWidth() == 0.5F && blade.getBbHeight() == 0.5F
						&& blade.isNoGravity() && blade.isInvulnerable() && !blade.isPickable()
						&& !blade.isAttackable() && !blade.isActive()),
				"Six posed, owned, tracked Lost Blade minions were not spawned");
		helper.assertTrue(item.isBarVisible(stack), "Lost Blades did not start its exact five-second cooldown");

		// The blade UUIDs are recorded here, so that after the next two uses the test can tell an
		// unchanged set from a replaced one.
		java.util.Set<java.util.UUID> firstIds = new java.util.HashSet<>();
		first.forEach(blade -> firstIds.add(blade.getUUID()));
		item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
		helper.assertTrue(LegacyLostBladeEntity.currentBlades(owner).stream()
						.map(Entity::getUUID).collect(java.util.stream.Collectors.toSet()).equals(firstIds),
				"Using Lost Blades during cooldown replaced its minions");

		// Moves lastUse 5001 ms into the past, so the five-second window has ended by one
		// millisecond. The next use must remove all six old blades and spawn six new ones with
		// different UUIDs.
		LegacyItemStackData.get(stack).putLong("lastUse",
				System.currentTimeMillis() - 5000L - 1L);
		item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
		Set<LegacyLostBladeEntity> replacement = LegacyLostBladeEntity.currentBlades(owner);
		helper.assertTrue(replacement.size() == 6
						&& replacement.stream().noneMatch(blade -> firstIds.contains(blade.getUUID()))
						&& first.stream().allMatch(Entity::isRemoved),
				"despawnPrevious did not replace the prior six blades");

		CompoundTag serialized = new CompoundTag();
		LegacyLostBladeEntity persisted = replacement.iterator().next();
		// saveWithoutId writes the blade's NBT. The owner UUID, pose, tracked stack and slot must
		// all be missing from it, so a reloaded blade carries no link to its summoner.
		persisted.saveWithoutId(serialized);
		helper.assertTrue(!serialized.hasUUID("LostInfinityOwner") && !serialized.contains("LostBladePose")
						&& !serialized.contains("TrackedItemStack") && !serialized.contains("LastSeenSlot"),
				"Lost Blade incorrectly persisted summon linkage/state");
		// Starting at 10 health with poison, a single tick must bring the blade back to full
		// health and clear its effects. A hurt of Float.MAX_VALUE must then return false and leave
		// its health unchanged.
		persisted.setHealth(10.0F);
		persisted.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
		persisted.tick();
		float healedHealth = persisted.getHealth();
		boolean acceptedOrdinaryDamage = persisted.hurt(persisted.damageSources().generic(), Float.MAX_VALUE);
		helper.assertTrue(healedHealth == persisted.getMaxHealth() && !acceptedOrdinaryDamage
						&& persisted.getHealth() == persisted.getMaxHealth()
						&& persisted.getActiveEffects().isEmpty(),
				"EntityImmaterial invulnerability/heal/effect-clearing contracts were not restored");

		// Slot 0 is emptied and the item is used from the offhand. The summon still spawns six
		// blades, but each blade's first aiStep must remove it, because its stack is not in the
		// main inventory.
		owner.getInventory().setItem(0, ItemStack.EMPTY);
		ItemStack offhand = new ItemStack(item);
		owner.setItemInHand(InteractionHand.OFF_HAND, offhand);
		item.use(helper.getLevel(), owner, InteractionHand.OFF_HAND);
		Set<LegacyLostBladeEntity> offhandBlades = LegacyLostBladeEntity.currentBlades(owner);
		helper.assertTrue(offhandBlades.size() == 6, "Offhand Lost Blades did not initially summon six entities");
		for (LegacyLostBladeEntity blade : offhandBlades) {
			blade.aiStep();
		}
		helper.assertTrue(LegacyLostBladeEntity.currentBlades(owner).isEmpty(),
				"Original offhand/main-inventory despawn quirk was not preserved");
		// The mock player is discarded by hand before succeeding.
		owner.discard();
		helper.succeed();
	}

	/**
	 * Targeting is checked in four modes on one blade (pose 0), and the last checks are scheduled
	 * two ticks later.
	 */
	@GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
	public static void lostBladeTargetingAndAttackMatchOriginal(GameTestHelper helper) {
		LegacyLostBladesItem item = (LegacyLostBladesItem) LegacyContent.item("lost_blades_of_infinity");
		ItemStack stack = new ItemStack(item);
		// Writes the REACTIVE ordinal straight into "blade_mode", so cycleMode is not needed to
		// pick the mode.
		LegacyItemStackData.getOrCreate(stack).putInt("blade_mode", LegacyLostBladesItem.BladeMode.REACTIVE.ordinal());
		Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
		Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
		owner.moveTo(origin);
		owner.yBodyRot = 0.0F;
		owner.getInventory().selected = 0;
		owner.getInventory().setItem(0, stack);
		// Other players and living entities within 24 blocks are cleared so that targeting can
		// only pick the mobs this test places. Merchants and connected players are spared.
		helper.getLevel().getEntitiesOfClass(Player.class, owner.getBoundingBox().inflate(24.0), candidate -> candidate != owner
						&& !helper.getLevel().getServer().getPlayerList().getPlayers().contains(candidate))
				.forEach(Entity::discard);
		helper.getLevel().getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(24.0),
						candidate -> candidate != owner && !(candidate instanceof LegacyMerchantEntity))
				.forEach(Entity::discard);
		item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
		LegacyLostBladeEntity blade = LegacyLostBladeEntity.currentBlades(owner).stream()
				.filter(candidate -> candidate.getBladePose() == 0).findFirst().orElseThrow();

		Zombie attacker = zombie(helper, origin.add(8.0, 0.0, 0.0));
		// Max-health damage from the zombie to the owner must reach every reactive blade and make
		// the zombie its target.
		LegacyEffectEvents.dealMaxHealthResult(attacker, owner, 5, 1.0F, Set.of());
		helper.assertTrue(LegacyLostBladeEntity.currentBlades(owner).stream()
						.allMatch(candidate -> candidate.getBladeTarget() == attacker),
				"Max-damage IHotbarHit was not dispatched to reactive blades");

		Zombie arrowOwner = zombie(helper, origin.add(10.0, 0.0, 0.0));
		net.minecraft.world.entity.projectile.Arrow arrow =
				new net.minecraft.world.entity.projectile.Arrow(net.minecraft.world.entity.EntityType.ARROW, helper.getLevel());
		arrow.setOwner(arrowOwner);
		// Targets are cleared before each dispatch, so the allMatch that follows reflects only
		// that one call.
		LegacyLostBladeEntity.currentBlades(owner).forEach(candidate -> candidate.setBladeTarget(null));
		// The arrow is the damage source here. Reactive handling must follow it back to its living
		// owner rather than target the arrow.
		LegacyLostBladesItem.applyHotbarHitReactions(owner, arrow, new xol.lostinfinity.content.RecoveredDamageResult(arrow, owner));
		helper.assertTrue(LegacyLostBladeEntity.currentBlades(owner).stream()
						.allMatch(candidate -> candidate.getBladeTarget() == arrowOwner),
				"Reactive mode did not unwrap an arrow to its living owner");

		// Both shells come from the projectile registry with the same thrower. Only the arc blast
		// may resolve to it. With the wand attack, every target must stay null.
		LegacyProjectile arcBlast = (LegacyProjectile) xol.lostinfinity.content.LegacyWorldContent
				.projectileType("arcblast").create(helper.getLevel());
		LegacyProjectile wandAttack = (LegacyProjectile) xol.lostinfinity.content.LegacyWorldContent
				.projectileType("wandattack").create(helper.getLevel());
		helper.assertTrue(arcBlast != null && wandAttack != null, "Arc Blast/Wand Attack projectile shells were unavailable");
		arcBlast.setThrower(arrowOwner);
		wandAttack.setThrower(arrowOwner);
		LegacyLostBladeEntity.currentBlades(owner).forEach(candidate -> candidate.setBladeTarget(null));
		LegacyLostBladesItem.applyHotbarHitReactions(owner, arcBlast, new xol.lostinfinity.content.RecoveredDamageResult(arcBlast, owner));
		helper.assertTrue(LegacyLostBladeEntity.currentBlades(owner).stream()
						.allMatch(candidate -> candidate.getBladeTarget() == arrowOwner),
				"Original EntityThrowable shell did not resolve its thrower");
		LegacyLostBladeEntity.currentBlades(owner).forEach(candidate -> candidate.setBladeTarget(null));
		LegacyLostBladesItem.applyHotbarHitReactions(owner, wandAttack, new xol.lostinfinity.content.RecoveredDamageResult(wandAttack, owner));
		helper.assertTrue(LegacyLostBladeEntity.currentBlades(owner).stream()
						.allMatch(candidate -> candidate.getBladeTarget() == null),
				"Non-throwable Wand Attack incorrectly resolved an owner");

		blade.setBladeTarget(attacker);
		// Fixing tickCount makes aiStep run at a known tick. After it the blade must be active,
		// and its velocity length must be within 0.01 of 2.
		blade.tickCount = 6;
		blade.aiStep();
		double reactiveSpeed = blade.getDeltaMovement().length();
		helper.assertTrue(blade.isActive() && Math.abs(reactiveSpeed - 2.0) < 0.01,
				"Reactive blade did not use LMath.fastNormalize at nominal speed 2 [active="
						+ blade.isActive() + ", speed=" + reactiveSpeed + "]");

		// A zombie has a maximum health of 20, so one hit of 20% takes 4 and leaves 16. The second
		// contact right after it must do nothing. The velocity set before contact must be
		// unchanged, so the hit leaves no knockback.
		attacker.setHealth(attacker.getMaxHealth());
		Vec3 priorVelocity = new Vec3(0.3, 0.2, -0.4);
		attacker.setDeltaMovement(priorVelocity);
		blade.handleBladeContact(attacker);
		float healthAfterFirstContact = attacker.getHealth();
		blade.handleBladeContact(attacker);
		helper.assertTrue(Math.abs(healthAfterFirstContact - 16.0F) < 0.001F
						&& attacker.getHealth() == healthAfterFirstContact
						&& attacker.getDeltaMovement().equals(priorVelocity),
				"Lost Blade did not deal 20% max health, restore motion, and enforce its 400ms cooldown");

		attacker.setInvulnerable(true);
		attacker.setNoGravity(true);
		Zombie selectedTarget = zombie(helper, origin.add(12.0, 0.0, 0.0));
		// Switches to TARGET by ordinal. setLastHurtMob supplies the owner's last attacked entity,
		// which the blade is expected to copy on its next aiStep.
		LegacyItemStackData.get(stack).putInt("blade_mode", LegacyLostBladesItem.BladeMode.TARGET.ordinal());
		owner.setLastHurtMob(selectedTarget);
		helper.assertTrue(owner.getLastHurtMob() == selectedTarget,
				"GameTest could not install the targeted-mode owner attack [selected="
						+ selectedTarget + ", owner=" + owner.getLastHurtMob() + "]");
		// The failure message dumps the mode tag, both targets, removal state and stack identity,
		// which makes a failed copy easier to diagnose.
		blade.tickCount = 20;
		blade.aiStep();
		helper.assertTrue(blade.getBladeTarget() == selectedTarget,
				"Targeted mode did not copy the owner's last attacked entity ["
						+ "modeTag=" + LegacyItemStackData.getOrCreate(stack).getInt("blade_mode")
						+ ", ownerTarget=" + owner.getLastHurtMob()
						+ ", selectedTarget=" + selectedTarget
						+ ", bladeTarget=" + blade.getBladeTarget()
						+ ", removed=" + blade.isRemoved()
						+ ", heldSame=" + (owner.getInventory().getItem(0) == blade.getTrackedItemStack())
						+ ", tick=" + blade.tickCount + "]");

		// The armor stand sits 4 blocks above the origin, closer than the zombies at 8 and 12
		// blocks along x. Genocide mode must therefore choose it.
		ArmorStand closest = java.util.Objects.requireNonNull(
				EntityType.ARMOR_STAND.create(helper.getLevel()));
		closest.setInvulnerable(true);
		closest.setNoGravity(true);
		closest.moveTo(origin.add(0.0, 4.0, 0.0));
		helper.assertTrue(helper.getLevel().addFreshEntity(closest), "Could not add the Lost Blade genocide control target");
		// The genocide, standby and removal checks run two ticks later.
		helper.runAfterDelay(2L, () -> {
			// The finally block removes the blades and every entity this test spawned, whether an
			// assertion throws or passes.
			try {
				LegacyItemStackData.get(stack).putInt("blade_mode", LegacyLostBladesItem.BladeMode.GENOCIDE.ordinal());
				// The blade is given selectedTarget first, which shows that genocide mode replaces
				// an existing target with the closest one.
				blade.setBladeTarget(selectedTarget);
				blade.tickCount = 20;
				blade.aiStep();
				helper.assertTrue(blade.getBladeTarget() == closest,
						"Genocide mode did not choose the closest valid target within 24 blocks ["
								+ "target=" + blade.getBladeTarget() + ", closest=" + closest + "]");

				LegacyItemStackData.get(stack).putInt("blade_mode", LegacyLostBladesItem.BladeMode.STANDBY.ordinal());
				// The blade is forced active and given a target, so the assertion shows that
				// standby clears both.
				blade.setBladeActive(true);
				blade.setBladeTarget(closest);
				blade.aiStep();
				// The expected standby spot for pose 0 is the offset (0.25, 1.0, -0.5) rotated
				// about the Y axis and added to the owner's position, with a tolerance of 0.001.
				Vec3 expectedOffset = new Vec3(0.25, 1.0, -0.5).yRot(-0.17453292F);
				helper.assertTrue(!blade.isActive() && blade.getBladeTarget() == null
								&& blade.position().distanceTo(owner.position().add(expectedOffset)) < 0.001,
						"Standby mode did not clear the target and return to pose 0");

				// Once slot 0 is empty the tracked stack is no longer in the main inventory, and
				// the next aiStep must remove the blade.
				owner.getInventory().setItem(0, ItemStack.EMPTY);
				blade.aiStep();
				helper.assertTrue(blade.isRemoved(), "Lost Blade survived after its tracked stack left main inventory");
				helper.succeed();
			} finally {
				LegacyLostBladeEntity.despawnAll(owner);
				attacker.discard();
				arrowOwner.discard();
				selectedTarget.discard();
				closest.discard();
				arcBlast.discard();
				wandAttack.discard();
				owner.discard();
			}
		});
	}

	/**
	 * Builds the highlight tip with the base name "Blades" and expects "Blades - " followed by the
	 * mode label, the same suffix form as the "Lost Blades of Infinity - Standby" check.
	 */
	private static void assertMode(GameTestHelper helper, LegacyLostBladesItem item, ItemStack stack, String label) {
		helper.assertTrue(item.getHighlightTip(stack, Component.literal("Blades")).getString()
						.equals("Blades - " + label),
				"Lost Blades mode cycle did not reach " + label);
	}

	/**
	 * Builds a zombie at an absolute position and adds it to the level. The boolean that
	 * addFreshEntity returns is ignored.
	 */
	private static Zombie zombie(GameTestHelper helper, Vec3 position) {
		Zombie zombie = new Zombie(EntityType.ZOMBIE, helper.getLevel());
		zombie.moveTo(position);
		helper.getLevel().addFreshEntity(zombie);
		return zombie;
	}
}
