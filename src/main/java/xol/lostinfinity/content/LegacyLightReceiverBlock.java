package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The target of the light puzzle. Its gate is open while a complete beam reaches it; the emitter
 * opens and closes it.
 */
public final class LegacyLightReceiverBlock extends Block {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    LegacyLightReceiverBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The gate starts closed.
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    public void openGate(Level level, BlockPos position) {
        setOpen(level, position, true);
    }

    public void closeGate(Level level, BlockPos position) {
        setOpen(level, position, false);
    }

    private void setOpen(Level level, BlockPos position, boolean open) {
        // The live state is read, and a position that no longer holds this receiver is left alone.
        BlockState state = level.getBlockState(position);
        // Only a change is written, since the emitter calls this every few ticks.
        if (state.is(this) && state.getValue(OPEN) != open) {
            level.setBlockAndUpdate(position, state.setValue(OPEN, open));
        }
    }
}
