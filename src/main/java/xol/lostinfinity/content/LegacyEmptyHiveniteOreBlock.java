/*
 * Turns itself back into hivenite ore on its next random tick. The constructor enables random
 * ticking on whatever properties it is given, because randomTick is not called otherwise. If
 * hivenite_ore is not registered, the block stays as it is.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class LegacyEmptyHiveniteOreBlock extends Block {
    public LegacyEmptyHiveniteOreBlock(BlockBehaviour.Properties properties) {
        super(properties.randomTicks());
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        Block hivenite = LegacyContent.block("hivenite_ore");
        if (hivenite != null) {
            level.setBlockAndUpdate(position, hivenite.defaultBlockState());
        }
    }
}
