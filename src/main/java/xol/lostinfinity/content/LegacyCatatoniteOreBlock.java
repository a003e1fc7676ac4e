/*
 * Models an ore block with an AMOUNT state from 0 to 3 that can be harvested only at 3, yielding
 * one catatonite shard to a crystal pickaxe through the LegacySpecialHarvest hooks. After each
 * successful harvest the block may drop back to its default state.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Four-state crystal-pickaxe ore; after a harvest it has a one-in-ten chance to reset. */
public final class LegacyCatatoniteOreBlock extends Block implements LegacySpecialHarvest {
    /**
     * Stage of the ore, 0 to 3. New blocks start at 0, and only stage 3 can be harvested.
     */
    public static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 3);

    LegacyCatatoniteOreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AMOUNT);
    }

    @Override
    public Item requiredTool() {
        return LegacyContent.item("crystal_pickaxe");
    }

    @Override
    public ItemStack harvestResult(ServerLevel level, BlockPos pos) {
        return new ItemStack(LegacyContent.item("catatonite_shard"));
    }

    @Override
    public boolean isHarvestable(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Any stage below 3, including the default 0, refuses the harvest.
        return state.getValue(AMOUNT) == 3;
    }

    @Override
    public void afterSuccessfulHarvest(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // nextInt(10) returns 0 to 9, so the reset to AMOUNT 0 happens on about one harvest in
        // ten. Otherwise this hook leaves the state unchanged.
        if (level.random.nextInt(10) == 0) level.setBlockAndUpdate(pos, defaultBlockState());
    }
}
