/*
 * Implements an ore block whose active flag gates a special harvest, built for two ids: an
 * exothermite variant and an incandescite variant. Random ticks keep the flag up to date,
 * harvesting succeeds only while it is set, and a successful harvest clears it again. The variant
 * also chooses the required pickaxe and the item handed out.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class LegacyBooleanHarvestOreBlock extends Block implements LegacySpecialHarvest {
    /**
     * Kept in the block state and defaulting to false, so newly placed blocks start unharvestable.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    private final boolean exothermite;

    private LegacyBooleanHarvestOreBlock(boolean exothermite, BlockBehaviour.Properties properties) {
        // Random ticks are switched on whatever properties are passed in, because randomTick
        // drives the flag.
        super(properties.randomTicks());
        this.exothermite = exothermite;
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    /**
     * Returns null for every other id, which the block factory reads as not handled here.
     */
    static Block tryCreate(String legacyId, BlockBehaviour.Properties properties) {
        return switch (legacyId) {
            case "exothermite_ore" -> new LegacyBooleanHarvestOreBlock(true, properties);
            case "incandescite_ore" -> new LegacyBooleanHarvestOreBlock(false, properties);
            default -> null;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public void randomTick(
            BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        // For incandescite a tick only clears the flag; this class never sets it.
        if (!exothermite) {
            if (state.getValue(ACTIVE)) {
                level.setBlockAndUpdate(position, state.setValue(ACTIVE, false));
            }
            return;
        }
        // Exothermite is active exactly while the block directly above is concentrated acid.
        // Placing acid there turns it on at the next random tick, and removing the acid turns it
        // off at a later one.
        boolean concentratedAcid = level.getBlockState(position.above())
                .is(LostFluids.CONCENTRATED_ACID_BLOCK.get());
        // The block is written only on change, avoiding block updates when the flag already
        // matches.
        if (state.getValue(ACTIVE) != concentratedAcid) {
            level.setBlockAndUpdate(position, state.setValue(ACTIVE, concentratedAcid));
        }
    }

    @Override
    public Item requiredTool() {
        return LegacyContent.item(exothermite ? "forgefirepickaxe" : "crystal_pickaxe");
    }

    @Override
    public ItemStack harvestResult(ServerLevel level, BlockPos position) {
        return new ItemStack(LegacyContent.item(exothermite ? "impure_exothermite" : "incandescite"));
    }

    @Override
    public boolean isHarvestable(
            ServerLevel level, BlockPos position, BlockState state, Player player) {
        return state.getValue(ACTIVE);
    }

    @Override
    public void afterSuccessfulHarvest(
            ServerLevel level, BlockPos position, BlockState state, Player player) {
        // Clearing the flag means exothermite needs acid above and another random tick before it
        // can be harvested again.
        level.setBlockAndUpdate(position, state.setValue(ACTIVE, false));
    }
}
