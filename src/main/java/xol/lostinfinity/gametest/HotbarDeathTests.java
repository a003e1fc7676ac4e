/*
 * Game test that drives the mod's hotbar-death items, both directly through
 * LegacyHotbarDeath.playedKilled and through LegacyEffectEvents.dealMaxHealthResult, then checks
 * health, effects and stored item NBT. The single test method force-loads two chunks high above
 * the template and runs five synchronous verify helpers. Each helper spawns its own mock player
 * and AI-less zombies and discards them at the end. It then builds the Debt Collector scenario,
 * which cannot finish in one tick, and hands off to awaitDebtCollectorExecution. That method
 * reschedules itself each tick and is the only place that calls helper.succeed.
 */
package xol.lostinfinity.gametest;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.RecoveredDamageResult;
import xol.lostinfinity.item.LegacyDebtCollectorItem;
import xol.lostinfinity.item.LegacyHotbarDeath;
import xol.lostinfinity.item.LegacyWallClockCooldown;

/// Runtime proof for the active `IHotbarDeath` identities.
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class HotbarDeathTests {
	private HotbarDeathTests() {
	}

	/**
	 * The 160-tick timeout has to cover the 65-tick delay plus up to 80 one-tick polls, which is
	 * 145 ticks.
	 */
	@GameTest(template = "contest/holodeckpiece", batch = "recovered_hotbar_death", timeoutTicks = 160)
	public static void recoveredHotbarDeathPathBehaves(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// Work happens 180 blocks above template position (8,2,8), and the debt scenario sits
		// another 80 blocks higher, so the two setups stay apart.
		Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8))).add(0.0, 180.0, 0.0);
		Vec3 debtOrigin = origin.add(0.0, 80.0, 0.0);
		// Both chunks are loaded and forced before anything spawns, so the entities are placed
		// into loaded chunks.
		forceTestChunk(level, origin);
		forceTestChunk(level, debtOrigin);
		// Requires exactly ten supported ids, and a stack of each id's item must pass supports; a
		// missing or extra id fails here before any scenario runs.
		helper.assertTrue(LegacyHotbarDeath.SUPPORTED_IDS.size() == 10 && LegacyHotbarDeath.SUPPORTED_IDS.stream().allMatch(id -> LegacyHotbarDeath.supports(new ItemStack(LegacyContent.item(id)))),
				"The complete ten-item IHotbarDeath identity set is not installed");
		// These helpers run one after another in the same tick and all share the origin chunk, so
		// each one discards its own entities.
		verifyHotbarOrderAndContinuation(helper, level, origin);
		verifyRemainingEffects(helper, level, origin);
		verifyPickleStacksAndCooldown(helper, level, origin);
		verifyRingReflectionAndNbt(helper, level, origin);
		verifyOrdinaryDamageDoesNotDispatch(helper, level, origin);
		// The debtor starts at 5 health with the Debt Collector alone in slot 0.
		Player debtor = helper.makeMockPlayer(GameType.SURVIVAL);
		debtor.moveTo(debtOrigin.add(0.0, 0.0, 1.0));
		debtor.setNoGravity(true);
		debtor.setHealth(5.0F);
		debtor.getInventory().clearContent();
		ItemStack debtCollector = new ItemStack(LegacyContent.item("debt_collector"));
		debtor.getInventory().setItem(0, debtCollector);
		// Distances from the debtor at (0,0,1): nearest zombie 0.25, attacker about 2.24, farther
		// player 4. The later check that only the nearest zombie dies shows the effect bound the
		// closest entity.
		Zombie attacker = zombie(level, debtOrigin.add(2.0, 0.0, 2.0));
		Zombie nearest = zombie(level, debtOrigin.add(0.25, 0.0, 1.0));
		Player farther = helper.makeMockPlayer(GameType.SURVIVAL);
		farther.moveTo(debtOrigin.add(4.0, 0.0, 1.0));
		farther.setNoGravity(true);
		attacker.setNoGravity(true);
		nearest.setNoGravity(true);
		// A real ServerPlayer placed 32 blocks (two chunks) east and passed to
		// getChunkSource().move, so the chunk map tracks a player near the debt site.
		ServerPlayer chunkAnchor = networklessPlayer(helper, "debt-collector-chunk-anchor");
		chunkAnchor.moveTo(debtOrigin.add(32.0, 0.0, 0.0));
		level.getChunkSource().move(chunkAnchor);
		chunkAnchor.setNoGravity(true);
		// The assertion below expects this hit to count as successful while the debtor ends at
		// full health with ironheart, so the item must have intervened.
		RecoveredDamageResult debtBlocked = LegacyEffectEvents.dealMaxHealthResult(attacker, debtor, 1, 1.0F, Set.of());
		// The debt effect is found by matching its debt target UUID to the nearest zombie within 2
		// blocks of it; if none spawned, it is null and the assertion below fails.
		LegacyProjectile debtEffect = level.getEntitiesOfClass(LegacyProjectile.class, nearest.getBoundingBox().inflate(2.0), projectile -> nearest.getUUID().equals(projectile.getDebtTargetId()))
				.stream()
				.findFirst()
				.orElse(null);
		CompoundTag savedDebtEffect = new CompoundTag();
		// Saving happens only when the effect exists, after its chunk is forced and loaded; the
		// saved tag must then hold neither an Owner nor a DebtTarget key.
		if (debtEffect != null) {
			forceTestChunk(level, debtEffect.position());
			level.getChunkAt(BlockPos.containing(debtEffect.position()));
			debtEffect.saveWithoutId(savedDebtEffect);
		}
		// lastUse > 0 on the Debt Collector shows its cooldown timestamp was written. The message
		// reports each checked value for diagnosis.
		helper.assertTrue(debtCollector.getItem() instanceof LegacyDebtCollectorItem && debtCollector.getItem() instanceof LegacyWallClockCooldown && debtBlocked.didSuccessfulHit() && debtor.getHealth() == debtor.getMaxHealth() && debtor.hasEffect(LegacyWorldContent.effectHolder("ironheart")) && debtEffect != null
						&& !savedDebtEffect.contains("Owner")
						&& !savedDebtEffect.contains("DebtTarget")
						&& LegacyItemStackData.getOrCreate(debtCollector).getLong("lastUse") > 0L,
						"Debt Collector did not bind the nearest target, preserve empty custom NBT, and prevent death [itemClass=" + debtCollector.getItem().getClass().getSimpleName() + ", damageHit=" + debtBlocked.didSuccessfulHit() + ", debtorHealth=" + debtor.getHealth() + "/" + debtor.getMaxHealth()
								+ ", ironheart=" + debtor.hasEffect(LegacyWorldContent.effectHolder("ironheart")) + ", effect=" + (debtEffect != null) + "]");
		// After 65 ticks, polling starts with 80 checks left.
		helper.runAfterDelay(65L, () -> awaitDebtCollectorExecution(helper, debtEffect, nearest, farther, debtor, attacker, chunkAnchor, 80));
	}

	/// Polls once per tick until the debt effect has executed, failing once it is removed,
	/// reaches entity age 50 or runs out of checks.
	private static void awaitDebtCollectorExecution(GameTestHelper helper, LegacyProjectile debtEffect, Zombie nearest, Player farther, Player debtor, Zombie attacker, ServerPlayer chunkAnchor, int remainingChecks) {
		// Success needs the effect still present and executed, the nearest zombie dead, and the
		// farther player alive at full health. Every scenario entity, the chunk anchor included,
		// is then discarded.
		if (!debtEffect.isRemoved() && debtEffect.hasExecutedDebt() && !nearest.isAlive() && farther.isAlive() && farther.getHealth() == farther.getMaxHealth()) {
			debtor.discard();
			attacker.discard();
			nearest.discard();
			farther.discard();
			chunkAnchor.discard();
			debtEffect.discard();
			helper.succeed();
			return;
		}
		// Waiting goes on only while the effect is present, not yet executed, younger than 50
		// ticks and checks remain. Removal, an execution with the wrong victims, reaching age 50,
		// or running out of checks all fall through to the failure below.
		if (!debtEffect.isRemoved() && !debtEffect.hasExecutedDebt() && debtEffect.tickCount < 50 && remainingChecks > 0) {
			helper.runAfterDelay(1L, () -> awaitDebtCollectorExecution(helper, debtEffect, nearest, farther, debtor, attacker, chunkAnchor, remainingChecks - 1));
			return;
		}
		// assertTrue(false) fails the test unconditionally, with the effect's and targets' state
		// in the message.
		helper.assertTrue(false,
				"Debt Collector did not execute only its bound target at entity age 50 [effectTick=" + debtEffect.tickCount + ", removed=" + debtEffect.isRemoved()
						+ ", executed=" + debtEffect.hasExecutedDebt() + ", nearestAlive=" + nearest.isAlive() + ", nearestHealth=" + nearest.getHealth()
						+ ", fartherAlive=" + farther.isAlive() + ", fartherHealth=" + farther.getHealth() + "]");
	}

	/**
	 * Calls playedKilled directly with damage 20, against a zombie 2 blocks away. A false return
	 * is expected when an item handles the death. Reaction Chamber and Rapier are then called a
	 * second time and must return true, which the messages tie to their cooldowns.
	 */
	private static void verifyRemainingEffects(GameTestHelper helper, ServerLevel level, Vec3 origin) {
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.moveTo(origin.add(-5.0, 0.0, 4.0));
		Zombie nearby = zombie(level, origin.add(-3.0, 0.0, 4.0));
		ItemStack reaction = new ItemStack(LegacyContent.item("reaction_chamber"));
		boolean reactionContinues = LegacyHotbarDeath.playedKilled(reaction, player, nearby, 20.0F);
		helper.assertTrue(!reactionContinues && player.hasEffect(LegacyWorldContent.effectHolder("racing_heart"))
						&& nearby.hasEffect(LegacyWorldContent.effectHolder("blighted")) && nearby.hasEffect(LegacyWorldContent.effectHolder("vulnerability"))
						&& nearby.hasEffect(LegacyWorldContent.effectHolder("nullified"))
						&& LegacyHotbarDeath.playedKilled(reaction, player, nearby, 20.0F),
					"Reaction Chamber effects or 45-second cooldown diverged");
		// Effects are cleared and health is set to 1 before each item, so every result is measured
		// from the same state.
		player.removeAllEffects();
		player.setHealth(1.0F);
		ItemStack forbidden = new ItemStack(LegacyContent.item("flask_of_the_forbidden"));
		boolean forbiddenContinues = LegacyHotbarDeath.playedKilled(forbidden, player, nearby, 20.0F);
		// Forbidden flask: health must be exactly 5, Last Breath at amplifier 0 plus Blighted, and
		// no Potion Affinity.
		helper.assertTrue(!forbiddenContinues && player.getHealth() == 5.0F && player.getEffect(LegacyWorldContent.effectHolder("last_breath")).getAmplifier() == 0
						&& player.hasEffect(LegacyWorldContent.effectHolder("blighted")) && !player.hasEffect(LegacyWorldContent.effectHolder("potion_affinity")),
					"Flask of the Forbidden ritual diverged");
		player.removeAllEffects();
		player.setHealth(1.0F);
		ItemStack corrupted = new ItemStack(LegacyContent.item("flask_of_the_corrupted"));
		boolean corruptedContinues = LegacyHotbarDeath.playedKilled(corrupted, player, nearby, 20.0F);
		// Corrupted flask: full health and Potion Affinity at amplifier 2, i.e. level III.
		helper.assertTrue(!corruptedContinues && player.getHealth() == player.getMaxHealth() && player.getEffect(LegacyWorldContent.effectHolder("potion_affinity")).getAmplifier() == 2,
				"Flask of the Corrupted healing or Potion Affinity diverged");
		player.removeAllEffects();
		player.setHealth(1.0F);
		ItemStack gauntlet = new ItemStack(LegacyContent.item("replica_infinity_gauntlet"));
		boolean gauntletContinues = LegacyHotbarDeath.playedKilled(gauntlet, player, nearby, 20.0F);
		helper.assertTrue(!gauntletContinues && player.getHealth() == player.getMaxHealth()
						&& player.hasEffect(LegacyWorldContent.effectHolder("last_breath")) && !player.hasEffect(LegacyWorldContent.effectHolder("potion_affinity")),
					"Replica Infinity Gauntlet lethal Last Breath ritual diverged");
		player.removeAllEffects();
		player.setHealth(1.0F);
		ItemStack rapier = new ItemStack(LegacyContent.item("rapier_of_revenge"));
		boolean rapierContinues = LegacyHotbarDeath.playedKilled(rapier, player, nearby, 20.0F);
		helper.assertTrue(!rapierContinues && player.getHealth() == player.getMaxHealth() && player.hasEffect(LegacyWorldContent.effectHolder("racing_heart"))
						&& LegacyHotbarDeath.playedKilled(rapier, player, nearby, 20.0F),
					"Rapier of Revenge healing, buff, or 33-second cooldown diverged");
		player.discard();
		nearby.discard();
	}

	/**
	 * Checks hotbar order through the damage path. With Dark Gift in slot 0, the Guardian Elixir
	 * in slot 1 must stay unused (lastUse 0), and a Box of Life naming the player must drop within
	 * 2 blocks. The same guardian stack is reused in the second half, so the first half leaves it
	 * fresh.
	 */
	private static void verifyHotbarOrderAndContinuation(GameTestHelper helper, ServerLevel level, Vec3 origin) {
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.moveTo(origin);
		player.setHealth(5.0F);
		player.getInventory().clearContent();
		ItemStack darkGift = new ItemStack(LegacyContent.item("dark_gift"));
		ItemStack guardian = new ItemStack(LegacyContent.item("guardian_elixir"));
		player.getInventory().setItem(0, darkGift);
		player.getInventory().setItem(1, guardian);
		Zombie attacker = zombie(level, origin.add(4.0, 0.0, 0.0));
		RecoveredDamageResult giftBlocked = LegacyEffectEvents.dealMaxHealthResult(attacker, player, 1, 1.0F, Set.of());
		// Searches a 4×4×4 box around the origin, from one block below to three above, for dropped
		// box_of_life items.
		List<ItemEntity> boxes = level.getEntitiesOfClass(ItemEntity.class, new AABB(origin.add(-2.0, -1.0, -2.0), origin.add(2.0, 3.0, 2.0)), entity -> entity.getItem().is(LegacyContent.item("box_of_life")));
		helper.assertTrue(giftBlocked.didSuccessfulHit() && player.getHealth() == 5.0F && player.getInventory().getItem(0).isEmpty()
						&& !player.hasEffect(LegacyWorldContent.effectHolder("ironheart")) && LegacyItemStackData.getOrCreate(guardian).getLong("lastUse") == 0L
						&& boxes.stream().anyMatch(box -> LegacyItemStackData.getOrCreate(box.getItem()).getString("PlayerContained").equals(player.getName().getString())),
				"Slot-zero Dark Gift did not stop the ordered hotbar scan");
		player.getInventory().clearContent();
		player.removeAllEffects();
		player.setHealth(5.0F);
		ItemStack exhaustedFlask = new ItemStack(LegacyContent.item("flask_of_the_forbidden"));
		// Last Breath at amplifier 5 for 200 ticks puts the flask in its exhausted state. The
		// message expects the flask to return true, so the scan moves on to slot 1.
		player.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("last_breath"), 200, 5));
		player.getInventory().setItem(0, exhaustedFlask);
		player.getInventory().setItem(1, guardian);
		RecoveredDamageResult guardianBlocked = LegacyEffectEvents.dealMaxHealthResult(attacker, player, 1, 1.0F, Set.of());
		// The guardian only shows as used here, with ironheart applied and lastUse > 0, if the
		// scan reached slot 1.
		helper.assertTrue(guardianBlocked.didSuccessfulHit() && player.getHealth() == 5.0F && player.hasEffect(LegacyWorldContent.effectHolder("ironheart"))
						&& LegacyItemStackData.getOrCreate(guardian).getLong("lastUse") > 0L,
				"A playedKilled=true flask did not continue to the next hotbar slot");
		// The boxes from the first half are discarded only now, after both halves.
		boxes.forEach(Entity::discard);
		player.discard();
		attacker.discard();
	}

	/**
	 * The Pickle Sabre in slot 0 takes the hit through the damage path with arguments 20 and 7.0F.
	 * It must leave the player at full health with PickleStacks at 7, and then a direct second
	 * call must return true.
	 */
	private static void verifyPickleStacksAndCooldown(GameTestHelper helper, ServerLevel level, Vec3 origin) {
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.moveTo(origin.add(0.0, 0.0, 2.0));
		player.setHealth(5.0F);
		player.getInventory().clearContent();
		ItemStack sabre = new ItemStack(LegacyContent.item("sabre_of_the_pickle_lord"));
		player.getInventory().setItem(0, sabre);
		Zombie attacker = zombie(level, origin.add(4.0, 0.0, 2.0));
		RecoveredDamageResult blocked = LegacyEffectEvents.dealMaxHealthResult(attacker, player, 20, 7.0F, Set.of());
		boolean secondUsePasses = LegacyHotbarDeath.playedKilled(sabre, player, attacker, 7.0F);
		helper.assertTrue(blocked.didSuccessfulHit() && player.getHealth() == player.getMaxHealth()
						&& LegacyItemStackData.getOrCreate(sabre).getInt("PickleStacks") == 7 && secondUsePasses,
				"Pickle Sabre stacks or its exact 20-second stack cooldown diverged");
		player.discard();
		attacker.discard();
	}

	/**
	 * The ring is not placed in the inventory; playedKilled is called on the stack directly. The
	 * zombie must lose 7 health (20 to 13 for a default zombie, within 0.01). The stored NBT must
	 * hold PreventedLast, ComplexCooldown 1000, PreventedX exactly equal to the player's x, and a
	 * PreventedDim key.
	 */
	private static void verifyRingReflectionAndNbt(GameTestHelper helper, ServerLevel level, Vec3 origin) {
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		Vec3 position = origin.add(0.0, 0.0, -2.0);
		player.moveTo(position);
		player.setHealth(5.0F);
		ItemStack ring = new ItemStack(LegacyContent.item("ring_of_illusions"));
		Zombie attacker = zombie(level, origin.add(3.0, 0.0, -2.0));
		float attackerHealth = attacker.getHealth();
		boolean attackContinues = LegacyHotbarDeath.playedKilled(ring, player, attacker, 7.0F);
		helper.assertTrue(!attackContinues && player.getHealth() == player.getMaxHealth() && Math.abs(attacker.getHealth() - (attackerHealth - 7.0F)) < 0.01F
						&& LegacyItemStackData.getOrCreate(ring).getBoolean("PreventedLast") && LegacyItemStackData.getOrCreate(ring).getInt("ComplexCooldown") == 1000
						&& LegacyItemStackData.getOrCreate(ring).getDouble("PreventedX") == position.x && LegacyItemStackData.getOrCreate(ring).contains("PreventedDim"),
				"Ring of Illusions did not preserve reflection/return NBT/teleport healing");
		player.discard();
		attacker.discard();
	}

	/**
	 * 2 generic damage against a fresh mock player's 20 health is not lethal. The Guardian Elixir
	 * in slot 0 must stay untouched: no ironheart, lastUse 0.
	 */
	private static void verifyOrdinaryDamageDoesNotDispatch(GameTestHelper helper, ServerLevel level, Vec3 origin) {
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.moveTo(origin.add(-3.0, 0.0, 0.0));
		player.getInventory().clearContent();
		ItemStack guardian = new ItemStack(LegacyContent.item("guardian_elixir"));
		player.getInventory().setItem(0, guardian);
		player.hurt(level.damageSources().generic(), 2.0F);
		helper.assertTrue(!player.hasEffect(LegacyWorldContent.effectHolder("ironheart")) && LegacyItemStackData.getOrCreate(guardian).getLong("lastUse") == 0L,
				"Ordinary Forge damage incorrectly dispatched IHotbarDeath");
		player.discard();
	}

	/**
	 * AI is disabled so the zombie stays where it is placed. requireNonNull turns a failed create
	 * into an immediate exception instead of a later null dereference.
	 */
	private static Zombie zombie(ServerLevel level, Vec3 position) {
		Zombie zombie = Objects.requireNonNull(EntityType.ZOMBIE.create(level));
		zombie.setNoAi(true);
		zombie.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
		level.addFreshEntity(zombie);
		return zombie;
	}

	/// Forces the chunk containing the position, adds a region ticket for it and loads it.
	private static void forceTestChunk(ServerLevel level, Vec3 position) {
		// >> 4 floor-divides by 16, negatives included: x = -1 gives chunk -1, x = 17 gives chunk
		// 1.
		BlockPos block = BlockPos.containing(position);
		int chunkX = block.getX() >> 4;
		int chunkZ = block.getZ() >> 4;
		level.setChunkForced(chunkX, chunkZ, true);
		ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
		// A PLAYER ticket at distance 0 keyed by the chunk itself, on top of the forced flag.
		level.getChunkSource().addRegionTicket(TicketType.PLAYER, chunk, 0, chunk);
		// Loads the chunk now rather than waiting for the ticket to be processed.
		level.getChunkAt(block);
	}

	/**
	 * Clears the forced flag of the chunk holding the position, with the same >> 4 chunk math as
	 * forceTestChunk.
	 */
	private static void unforceTestChunk(ServerLevel level, Vec3 position) {
		BlockPos block = BlockPos.containing(position);
		level.setChunkForced(block.getX() >> 4, block.getZ() >> 4, false);
	}

	/// Server player on an embedded channel whose packet listener drops every outgoing packet.
	private static ServerPlayer networklessPlayer(GameTestHelper helper, String name) {
		// A real ServerPlayer with a random UUID whose spectator and creative checks are fixed to
		// false, so it counts as an ordinary survival-like player.
		ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
				new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault()) {
			@Override
			public boolean isSpectator() {
				return false;
			}

			@Override
			public boolean isCreative() {
				return false;
			}
		};
		// Wrapping the Connection in an EmbeddedChannel gives it a channel without any real
		// socket.
		Connection connection = new Connection(PacketFlow.SERVERBOUND);
		new EmbeddedChannel(connection);
		// send is overridden to do nothing, so packets the server sends this player are dropped.
		new ServerGamePacketListenerImpl(helper.getLevel().getServer(), connection, player, CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
			@Override
			public void send(Packet<?> packet, PacketSendListener listener) {
			}
		};
		// Adds the player to the test level, where it can act as a chunk anchor.
		helper.getLevel().addNewPlayer(player);
		return player;
	}
}
