/*
 * Contract for plantable things: given a level and position, report the LegacyPlantType and the
 * block state to place there.
 */
package xol.lostinfinity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface LegacyPlantable {
    LegacyPlantType getPlantType(BlockGetter level, BlockPos pos);

    BlockState getPlant(BlockGetter level, BlockPos pos);
}
