/*
 * Whenever the game gives this block a random tick, it flips the boolean ACTIVE state of about
 * half of the blocks of its own type in a cube around it, itself included. The constructor turns
 * random ticks on and makes ACTIVE false by default, and createBlockStateDefinition registers the
 * property so those states exist.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class LegacySeaClayBlock extends Block {

    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    LegacySeaClayBlock(BlockBehaviour.Properties properties) {
        super(properties.randomTicks());
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A radius of 3 spans a 7 by 7 by 7 cube, so every tick checks 343 positions.
        int radius = 3;
        for (BlockPos affected : BlockPos.betweenClosed(
                pos.offset(-radius, -radius, -radius),
                pos.offset(radius, radius, radius))) {
            // Each matching block is toggled independently with chance one half, so a cluster
            // drifts into a random mix rather than switching in step.
            if (level.getBlockState(affected).getBlock() == this && random.nextBoolean()) {
                BlockState activated = level.getBlockState(affected);
                level.setBlockAndUpdate(affected, activated.setValue(ACTIVE, !activated.getValue(ACTIVE)));
            }
        }
    }
}
