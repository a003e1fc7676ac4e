/*
 * Crop block that also creates a block entity through LegacyBlockEntities. On the server only, it
 * returns a ticker that forwards each tick to that entity's serverTick when the entity is a
 * LegacyMachineBlockEntity.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A crop that also hosts a machine block entity, such as the killer vine, whose machine logic
 * runs on the server every tick beside the normal crop growth.
 */
final class LegacyMachineCropBlock extends LegacyCropBlock implements EntityBlock {
    LegacyMachineCropBlock(String seedId, BlockBehaviour.Properties properties) {
        super(seedId, properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return LegacyBlockEntities.create(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so no machine logic runs there.
        if (level.isClientSide) {
            return null;
        }
        return (ticker, position, tickedState, entity) -> {
            // The lambda does not check the requested type; for another entity class or a level
            // that is not a ServerLevel, the tick does nothing.
            if (ticker instanceof ServerLevel serverLevel && entity instanceof LegacyMachineBlockEntity machine) {
                machine.serverTick(serverLevel);
            }
        };
    }
}
