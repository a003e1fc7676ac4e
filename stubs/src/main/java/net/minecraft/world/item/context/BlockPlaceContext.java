// Stand-in for Minecraft's block placing context (host class): plain, for building and running the mod.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final BlockPos clickedPos;
    private final Direction horizontalDirection;

    public BlockPlaceContext(Level level, @Nullable Player player, BlockPos clickedPos, Direction horizontalDirection) {
        this.level = level;
        this.player = player;
        this.clickedPos = clickedPos;
        this.horizontalDirection = horizontalDirection;
    }

    public Level getLevel() {
        return level;
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    public BlockPos getClickedPos() {
        return clickedPos;
    }

    /** The horizontal direction the placer faces. */
    public Direction getHorizontalDirection() {
        return horizontalDirection;
    }
}
