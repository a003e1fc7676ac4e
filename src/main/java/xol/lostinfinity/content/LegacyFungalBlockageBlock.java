/*
 * Block whose single boolean state switches off its collision: the default state is solid, and
 * once ACTIVE is true the collision shape is empty while the block itself stays in the world.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A fungus wall that an extremely hot pod clears: once ACTIVE it stays in place but can be walked
 * through.
 */
public final class LegacyFungalBlockageBlock extends Block {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    LegacyFungalBlockageBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start inactive, so they collide until something sets ACTIVE.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        // Only collision changes; the outline shape still comes from the superclass in both
        // states.
        return state.getValue(ACTIVE) ? Shapes.empty() : super.getCollisionShape(state, level, position, context);
    }
}
