/*
 * Defines a crop that grows on random ticks, has no collision, breaks instantly and only sits on
 * the powered soil block. Its seed item is resolved by id through LegacyContent.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Crop plant that can only be placed on powered crystallized soil.
 */
class LegacyCropBlock extends CropBlock {
	private final String seedId;

	LegacyCropBlock(String seedId, BlockBehaviour.Properties properties) {
		super(properties.noCollission().randomTicks().instabreak());
		this.seedId = seedId;
	}
	@Override
	protected boolean mayPlaceOn(BlockState floor, BlockGetter level, BlockPos pos) { return floor.is(LegacyContent.block("crystallized_soil_powered")); }
	@Override
	protected ItemLike getBaseSeedId() {
		// If no item is registered for the stored id, wheat seeds serve as the base seed.
		Item seed = LegacyContent.item(this.seedId);
		return seed == null ? Items.WHEAT_SEEDS : seed;
	}
}
