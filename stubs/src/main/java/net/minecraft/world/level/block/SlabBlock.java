// Stand-in for Minecraft's slab block (host class): a slab type state; a double slab drops two, plain, for building and running the mod.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootParams;

/**
 * Slab type state only, default bottom, without vanilla's waterlogging; a double slab doubles
 * every drop count here, where vanilla's loot table does that.
 */
public class SlabBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(TYPE, SlabType.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TYPE);
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = super.getDrops(state, params);
        if (state.getValue(TYPE) == SlabType.DOUBLE) {
            drops.forEach(drop -> drop.setCount(drop.getCount() * 2));
        }
        return drops;
    }
}
