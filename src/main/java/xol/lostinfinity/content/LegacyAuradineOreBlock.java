/*
 * Implements an ore block whose amount (0 to 4) rises by merging. Using chlorodivergent solution
 * on an ore below 4 sets the nearest other ore of the same amount within a 7-block cube to amount
 * + 1 and resets the clicked one to 0. Random ticks wear the amount back down, and the
 * special-harvest hooks yield auradine to a crystal pickaxe only once an ore reaches 4.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Auradine ore: its amount (0-4) is merged into a nearby ore of the same amount with chlorodivergent solution, decays randomly, and is harvestable only at 4. */
public final class LegacyAuradineOreBlock extends Block implements LegacySpecialHarvest {
    public static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 4);
    private static final int SEARCH_RADIUS = 7;

    LegacyAuradineOreBlock(BlockBehaviour.Properties properties) {
        // Random ticks must be enabled here or randomTick never runs.
        super(properties.randomTicks());
        this.registerDefaultState(this.stateDefinition.any().setValue(AMOUNT, 0));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AMOUNT); }
    /**
     * Placed ores always start at amount 0.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) { return this.defaultBlockState(); }

    @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        // Without the solution, the click is reported as handled and nothing changes.
        if (!held.is(LegacyContent.item("chlorodivergent_solution"))) return InteractionResult.SUCCESS;
        if (!level.isClientSide) {
            int amount = state.getValue(AMOUNT);
            if (amount < 4) {
                BlockPos nearest = findNearestMatchingOre(level, position, amount);
                if (nearest != null) {
                    // Example: two ores at amount 2 become one at 3 (the nearest) and one at 0.
                    level.setBlockAndUpdate(nearest, this.defaultBlockState().setValue(AMOUNT, amount + 1));
                    level.setBlockAndUpdate(position, this.defaultBlockState());
                }
                level.playSound(null, position, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            // The solution is used up on every server-side use, even at amount 4 or when no
            // matching ore is found.
            held.shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @SuppressWarnings("deprecation")
    @Override public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        int amount = state.getValue(AMOUNT);
        // Each random tick has a 1 in 8 chance to lower a nonzero amount by one.
        if (amount > 0 && random.nextInt(8) == 0) {
            level.setBlockAndUpdate(position, this.defaultBlockState().setValue(AMOUNT, amount - 1));
        }
    }

    @Override public Item requiredTool() { return LegacyContent.item("crystal_pickaxe"); }
    @Override public ItemStack harvestResult(ServerLevel level, BlockPos position) { return new ItemStack(LegacyContent.item("auradine")); }
    @Override public boolean isHarvestable(ServerLevel level, BlockPos position, BlockState state, Player player) { return state.getValue(AMOUNT) == 4; }

    private BlockPos findNearestMatchingOre(Level level, BlockPos position, int amount) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Scans a 15 by 15 by 15 cube; betweenClosed reuses one mutable position, hence
        // immutable() when a position is kept.
        for (BlockPos mutable : BlockPos.betweenClosed(position.offset(-SEARCH_RADIUS, -SEARCH_RADIUS, -SEARCH_RADIUS), position.offset(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS))) {
            if (mutable.equals(position)) continue;
            BlockState candidate = level.getBlockState(mutable);
            if (!(candidate.getBlock() instanceof LegacyAuradineOreBlock) || candidate.getValue(AMOUNT) != amount) continue;
            double distance = position.distSqr(mutable);
            // Strict less-than keeps the first of equally near ores in scan order.
            if (distance < nearestDistance) { nearest = mutable.immutable(); nearestDistance = distance; }
        }
        return nearest;
    }
}
