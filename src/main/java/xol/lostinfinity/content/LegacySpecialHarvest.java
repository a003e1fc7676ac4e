package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Recovered special-harvest behaviour: the required tool, the harvest result and
 * hooks deciding and reacting to a harvest attempt.
 */
public interface LegacySpecialHarvest {
    /**
     * Item a player must use for the harvest to count.
     */
    Item requiredTool();

    ItemStack harvestResult(ServerLevel level, BlockPos position);

    /**
     * By default every attempt is allowed; implementations narrow it.
     */
    default boolean isHarvestable(ServerLevel level, BlockPos position, BlockState state, Player player) {
        return true;
    }

    /**
     * The after-harvest hooks do nothing unless overridden.
     */
    default void afterSuccessfulHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
    }

    default void afterFailedHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
    }
}
