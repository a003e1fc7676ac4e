/*
 * Defines a block whose states carry an integer variant from 0 to 15, with 0 as the default;
 * withVariant maps any int onto that range.
 */
package xol.lostinfinity.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Block with a variant state from 0 to 15. */
public final class LegacyVariantBlock extends Block {

    public static final IntegerProperty VARIANT = IntegerProperty.create("variant", 0, 15);

    public LegacyVariantBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(VARIANT, 0));
    }

    /**
     * Clamps out-of-range input instead of throwing, since setValue rejects values outside the
     * property's range. For example, -3 gives variant 0 and 20 gives 15.
     */
    public BlockState withVariant(int metadata) {
        int clamped = Math.max(0, Math.min(15, metadata));
        return this.defaultBlockState().setValue(VARIANT, clamped);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The property has to be added here for the constructor's setValue on the default state to
        // be valid.
        builder.add(VARIANT);
    }
}
