// Stand-in for NeoForge's block capability (host class): providers per block, looked up for real, for building and running the mod.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    final Map<Block, IBlockCapabilityProvider<T, C>> providers = new HashMap<>();

    /** Asks the provider registered for the block at the position; null when there is none. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        BlockState blockState = state == null ? level.getBlockState(pos) : state;
        IBlockCapabilityProvider<T, C> provider = providers.get(blockState.getBlock());
        // Only one provider per block, and a null block entity is passed on as it is; NeoForge
        // fetches the block entity when the state has one and tries each provider in turn.
        return provider == null ? null : provider.getCapability(level, pos, blockState, blockEntity, context);
    }
}
