/*
 * Defines a floor block whose only state is an integer variant from 0 to 2, so one registered
 * block has three states; a newly created block starts at variant 0.
 */
package xol.lostinfinity.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Puzzle Arena floor with a zero-to-two variant property. */
public final class LegacyPuzzleArenaFloorBlock extends Block {
    public static final IntegerProperty VARIANT = IntegerProperty.create("variant", 0, 2);

    public LegacyPuzzleArenaFloorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // VARIANT must be declared in createBlockStateDefinition, which Block runs during
        // construction, before stateDefinition can give a state that holds it.
        registerDefaultState(stateDefinition.any().setValue(VARIANT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(VARIANT);
    }
}
