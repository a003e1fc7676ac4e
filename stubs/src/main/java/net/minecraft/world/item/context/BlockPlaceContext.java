// Stand-in for Minecraft's block placing context (host class): plain, for building and running the mod.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Direction horizontalDirection;

    public BlockPlaceContext(Level level, @Nullable Player player, BlockPos clickedPos, Direction horizontalDirection) {
        // Only the direction is kept; Minecraft keeps level, player and hit.
        this.horizontalDirection = horizontalDirection;
    }

    /** The horizontal direction the placer faces. */
    public Direction getHorizontalDirection() {
        return horizontalDirection;
    }
}
