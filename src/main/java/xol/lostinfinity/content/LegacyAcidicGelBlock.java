/*
 * Plain acidic gel that hurts only players and disappears on the first random tick it gets.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class LegacyAcidicGelBlock extends LegacyAbstractAcidicGelBlock {
    LegacyAcidicGelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
        // Every fourth tick of the player's tickCount, even if the player has the acidic effect.
        // Non-player entities are ignored.
        if (!level.isClientSide && entity instanceof Player player && player.tickCount % 4 == 2) {
            dealLegacyPotionDamage(player);
        }
    }

    @Override
    void randomTickExact(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        // There is no chance roll, so any random tick removes it.
        level.setBlockAndUpdate(position, Blocks.AIR.defaultBlockState());
    }
}
