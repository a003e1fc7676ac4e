/*
 * An idol activator that starts an essence idol game when used with the stone its difficulty
 * needs. On the server it takes a reference point two blocks above itself and discards any essence
 * idols left in the arena around it. It then spawns a darkened idol above the block, tied to that
 * point and difficulty, and uses up one stone.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

final class LegacyIdolActivatorBlock extends Block {
	private final int difficulty;

	LegacyIdolActivatorBlock(int difficulty, BlockBehaviour.Properties properties) {
		super(properties);
		this.difficulty = difficulty;
	}

	@Override
	public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand,
			BlockHitResult hit) {
		// Crouching, or holding anything but the required stone, returns PASS so the block leaves
		// the interaction alone.
		if (player.isCrouching()) {
			return InteractionResult.PASS;
		}

		ItemRequirement requirement = ItemRequirement.forDifficulty(this.difficulty);
		if (!player.getItemInHand(hand).is(requirement.item())) {
			return InteractionResult.PASS;
		}

		if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
			// encapsulatingFullBlocks includes both corner blocks, so the arena spans 65 blocks on
			// x and z. Vertically it covers 21 blocks, from 5 below to 15 above the reference.
			BlockPos gameReference = position.above(2);
			// Remove any idol left over from a previous game in the arena
			AABB arena = AABB.encapsulatingFullBlocks(gameReference.offset(-32, -5, -32),
					gameReference.offset(32, 15, 32));
			for (LegacyMob previous : level.getEntitiesOfClass(LegacyMob.class, arena,
					entity -> "essenceidol".equals(entity.getRecoveredId()))) {
				previous.discard();
			}

			EntityType<LegacyMob> type = LegacyWorldContent.mobType("essenceidol");
			LegacyMob idol = type == null ? null : type.create(serverLevel);
			if (idol != null) {
				// The idol is placed at the block corner one block above the activator, with yaw
				// and pitch 0.
				idol.moveTo(position.getX(), position.getY() + 1.0D, position.getZ(), 0.0F, 0.0F);
				idol.setEssenceIdolGameRef(gameReference, this.difficulty);
				idol.darkenEssenceIdol();
				serverLevel.addFreshEntity(idol);
			}
			// One stone is used up even when the idol type or entity could not be created.
			player.getItemInHand(hand).shrink(1);
		}

		// Runs on both sides. Passing the player plays the sound locally for them on the client,
		// and for nearby players on the server.
		level.playSound(player, position, SoundEvents.BEACON_ACTIVATE, SoundSource.MASTER, 1.0F, 1.0F);
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	private record ItemRequirement(Item item) {
		/**
		 * Difficulty 0 needs illumination_stone; any other value needs gloomshadow_stone.
		 */
		private static ItemRequirement forDifficulty(int difficulty) {
			return new ItemRequirement(LegacyContent.item(difficulty == 0 ? "illumination_stone" : "gloomshadow_stone"));
		}
	}
}
