/*
 * Thin floor layers that cannot be mined, sound like slime, need something underneath, drop
 * nothing and pass their random ticks to a hook each subclass supplies. Outline and collision
 * share one slab a sixteenth of a block tall. Support is rechecked in updateShape and
 * neighborChanged, and each turns the gel to air once the block below is empty. Subclasses use
 * dealLegacyPotionDamage for contact damage and implement randomTickExact for decay.
 */
package xol.lostinfinity.content;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

abstract class LegacyAbstractAcidicGelBlock extends CarpetBlock {
    /**
     * Full block width and height 1 of 16 units, used for both selection and collision.
     */
    static final VoxelShape LEGACY_CARPET_SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

    LegacyAbstractAcidicGelBlock(BlockBehaviour.Properties properties) {
        // Hardness -1 stops mining from breaking it, and resistance 0 gives no blast resistance.
        // noOcclusion keeps neighbouring faces drawn, and randomTicks is what makes randomTick run
        // at all.
        super(properties.strength(-1.0F, 0.0F).sound(SoundType.SLIME_BLOCK).noOcclusion().randomTicks());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return LEGACY_CARPET_SHAPE;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return LEGACY_CARPET_SHAPE;
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
        // Only an air block below fails this check, so any other block, even a non-full one, holds
        // the gel up.
        return !level.isEmptyBlock(position.below());
    }

    @Override
    public BlockState updateShape(BlockState state, Direction changedSide, BlockState changedState, LevelAccessor level,
                                  BlockPos position, BlockPos changedPosition) {
        // Returning air here removes the gel as soon as a neighbour change leaves nothing
        // underneath.
        return !state.canSurvive(level, position) ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, changedSide, changedState, level, position, changedPosition);
    }

    public void neighborChanged(BlockState state, Level level, BlockPos position, Block changedBlock,
                                BlockPos changedPosition, boolean moving) {
        if (!state.canSurvive(level, position)) level.removeBlock(position, false);
    }

    public List<ItemStack> getDrops(BlockState state, LootParams.Builder loot) {
        return Collections.emptyList();
    }

    @Override
    public boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
        // The top face is always drawn, and so is any face against this same gel block. Other
        // sides defer to the superclass.
        return side != Direction.UP && !adjacent.is(this) && super.skipRendering(state, adjacent, side);
    }

    static void dealLegacyPotionDamage(LivingEntity target) {
        // With no potion affinity the damage is a tenth of max health, so 20 max health gives 2.
        float intended = target.getMaxHealth() / 10.0F;
        MobEffectInstance affinity = target.getEffect(LegacyWorldContent.effectHolder("potion_affinity"));
        // With affinity the amount no longer depends on max health: amplifier 0 gives 0.9,
        // amplifier 2 gives 0.7, and amplifier 9 or more is floored at 0.
        float applied = affinity == null ? intended : Math.max(0.0F, 0.9F - (0.1F * affinity.getAmplifier()));
        LegacyEffectEvents.dealTrueDamage(null, target, applied);
    }

    abstract void randomTickExact(BlockState state, ServerLevel level, BlockPos position, RandomSource random);

    /**
     * Final, so every random tick runs through this entry and all decay behaviour lives in
     * randomTickExact.
     */
    public final void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        this.randomTickExact(state, level, position, random);
    }
}
