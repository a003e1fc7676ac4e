/*
 * Defines a villager-sounding mob that does not collide and only looks at nearby players, and it
 * picks its behavior from the recovered id. A "dimensionalmerchant" swaps one of four deviant food
 * items for a weighted random reward and may despawn far from the origin. An "archeologist" trades
 * one pelican eel remains for sixteen silver tokens, and any other id passes. A trading-player
 * UUID is kept as plain state, and isTrading is true while it is set.
 */
package xol.lostinfinity.entity;

import java.util.UUID;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;

/**
 * One entity class covering the legacy merchant roles; role-specific behavior is handled in
 * {@link #mobInteract}.
 */
public class LegacyMerchantEntity extends LegacyMob {
	/**
	 * Null means no player is trading.
	 */
	private UUID tradingPlayer;
	private VillagerTrades.ItemListing[] offers;

	public LegacyMerchantEntity(EntityType<? extends LegacyMerchantEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void registerGoals() {
		// This is the only goal: the merchant looks at players within 3 blocks, with probability
		// 1.0.
		this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
	}

	@Override
	public boolean canBeCollidedWith() {
		return false;
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		if ("dimensionalmerchant".equals(getRecoveredId())) {
			return interactDimensionalMerchant(player, hand);
		}
		if ("archeologist".equals(getRecoveredId())) {
			ItemStack held = player.getItemInHand(hand);
			Item remains = LegacyContent.item("remains_pelican_eel");
			if (remains != null && held.is(remains)) {
				// Items change hands only on the server; the client still returns success so the
				// hand swings.
				if (!this.level().isClientSide) {
					held.shrink(1);
					ItemStack tokens = new ItemStack(LegacyContent.item("silver_token"), 16);
					if (!player.addItem(tokens)) {
						player.drop(tokens, false);
					}
					player.playSound(SoundEvents.VILLAGER_YES, 1.0F, 1.0F);
				}
				// Gives SUCCESS on the client and CONSUME on the server.
				return InteractionResult.sidedSuccess(this.level().isClientSide);
			}
		}
		// An archeologist offered another item, and every role other than the two handled above,
		// fall through to default handling.
		return InteractionResult.PASS;
	}

	private InteractionResult interactDimensionalMerchant(Player player, InteractionHand hand) {
		ItemStack held = player.getItemInHand(hand);
		// Held items outside the four offerings pass without being consumed.
		if (!isDimensionalMerchantOffering(held)) {
			return InteractionResult.PASS;
		}
		held.shrink(1);
		Item reward = getRandomDimensionalTrade();
		// If the offering was the last item, the reward goes straight into the emptied hand;
		// otherwise the server spawns it as a dropped item at the merchant.
		if (held.isEmpty()) {
			player.setItemInHand(hand, new ItemStack(reward));
		} else if (!this.level().isClientSide) {
			this.spawnAtLocation(reward, 1);
		}
		player.playSound(SoundEvents.VILLAGER_YES, 1.0F, 1.0F);
		return InteractionResult.sidedSuccess(this.level().isClientSide);
	}

	private static boolean isDimensionalMerchantOffering(ItemStack stack) {
		return stack.is(LegacyContent.item("deviantegg"))
				|| stack.is(LegacyContent.item("deviantbeef"))
				|| stack.is(LegacyContent.item("deviantmilk"))
				|| stack.is(LegacyContent.item("deviant_porkchop"));
	}

	private Item getRandomDimensionalTrade() {
		// pick is in 0..100, which gives 101 outcomes; for example, pick 25 falls past the first
		// check and returns an iron ingot.
		int pick = this.random.nextInt(101);
		if (pick < 10) {
			return LegacyContent.item("starlitglobe");
		}
		if (pick < 30) {
			return Items.IRON_INGOT;
		}
		if (pick < 50) {
			return Items.EMERALD;
		}
		if (pick < 70) {
			return Items.BLAZE_ROD;
		}
		// 70..89 gives an ender eye, and 90..100 gives a golden apple, which is 11 of the 101
		// outcomes.
		return pick < 90 ? Items.ENDER_EYE : Items.GOLDEN_APPLE;
	}

	protected VillagerTrades.ItemListing[] createOffers() {
		// Protected so a subclass can supply listings; this class returns none.
		return new VillagerTrades.ItemListing[0];
	}

	public void setTradingPlayer(UUID player) {
		this.tradingPlayer = player;
	}

	public UUID getTradingPlayer() {
		return this.tradingPlayer;
	}

	public boolean isTrading() {
		return this.tradingPlayer != null;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return SoundEvents.VILLAGER_AMBIENT;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.VILLAGER_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.VILLAGER_DEATH;
	}

	@Override
	protected boolean shouldDespawnInPeaceful() {
		return false;
	}

	@Override
	public boolean isPersistenceRequired() {
		// The dimensional merchant always reports false; other roles defer to the superclass.
		return !"dimensionalmerchant".equals(getRecoveredId()) && super.isPersistenceRequired();
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		// The dimensional merchant despawns only occasionally, and only beyond 800 blocks from the origin.
		if (!"dimensionalmerchant".equals(getRecoveredId())) {
			return super.removeWhenFarAway(distanceToClosestPlayer);
		}
		// For example, a merchant at x=900, z=0 has a 1 in 15 chance on each check, while one at
		// x=500, z=-700 is never removed by this branch.
		return this.random.nextInt(15) == 0
				&& (Math.abs(this.blockPosition().getX()) > 800 || Math.abs(this.blockPosition().getZ()) > 800);
	}

	@Override
	public int getRecoveredNumberOfLives() {
		return super.getRecoveredNumberOfLives();
	}
}
