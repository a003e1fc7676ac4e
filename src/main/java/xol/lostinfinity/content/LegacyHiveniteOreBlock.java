/*
 * Hivenite ore that yields one hivenite when harvested with the crystal pickaxe. After a
 * successful harvest it turns into the hivenite_empty block and makes every flutterbee within 15
 * blocks shoot at the player. Each content lookup may return null: that means no required tool, an
 * empty drop, or no block swap.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import xol.lostinfinity.entity.LegacyFloatingEntity;

public final class LegacyHiveniteOreBlock extends Block implements LegacySpecialHarvest {
	public LegacyHiveniteOreBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public Item requiredTool() {
		return LegacyContent.item("crystal_pickaxe");
	}

	@Override
	public ItemStack harvestResult(ServerLevel level, BlockPos position) {
		Item hivenite = LegacyContent.item("hivenite");
		return hivenite == null ? ItemStack.EMPTY : new ItemStack(hivenite);
	}

	@Override
	public void afterSuccessfulHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
		Block empty = LegacyContent.block("hivenite_empty");
		if (empty != null) {
			level.setBlockAndUpdate(position, empty.defaultBlockState());
		}
		// The box reaches 15 blocks from the block's corner on each axis, a 30-block cube.
		AABB search = new AABB(
				position.getX() - 15.0D,
				position.getY() - 15.0D,
				position.getZ() - 15.0D,
				position.getX() + 15.0D,
				position.getY() + 15.0D,
				position.getZ() + 15.0D);
		// Nearby flutterbees retaliate against the miner
		BlockPos miner = player.blockPosition().above();
		// The aim point is the block above the one the player stands in, so shots go toward the
		// upper body rather than the feet.
		for (LegacyFloatingEntity bee : level.getEntitiesOfClass(
				LegacyFloatingEntity.class, search, entity -> "flutterbee".equals(entity.getRecoveredId()))) {
			bee.shootMiner(miner);
		}
	}
}
