/*
 * Supplies the galactic challenge block to block creation, and otherwise returns null so later
 * factories handle the id. Using the block with a galactic challenge emblem in hand spends one
 * emblem, moves the player to a fixed arena entry point in the current level, and spawns a
 * galactic terror at a fixed spot nearby.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Factory hook for dimension activator blocks. Only galactic_challenge is an activator; every other
 * id falls through to the factories after it.
 */
final class LegacyDimensionActivatorBlocks {
    private LegacyDimensionActivatorBlocks() {
    }

    @Nullable
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        // Null means this factory does not own the id.
        return "galactic_challenge".equals(id) ? new GalacticChallengeBlock(properties) : null;
    }

    /** Spends a galactic challenge emblem to send the player into the Shock Arena of the same level. */
    private static final class GalacticChallengeBlock extends Block {
        private static final BlockPos ARENA_ENTRY = new BlockPos(622, 22, 318);
        private static final BlockPos TERROR_SPAWN = new BlockPos(673, 23, 369);

        private GalacticChallengeBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand,
                BlockHitResult hit) {
            if (!player.getItemInHand(hand).is(LegacyContent.item("galactic_challenge_emblem"))) {
                // PASS lets other handling run when the hand holds anything other than the emblem.
                return InteractionResult.PASS;
            }
            // Spending the emblem, teleporting and spawning happen on the server only; the client
            // just reports success.
            if (level instanceof ServerLevel serverLevel) {
                player.getItemInHand(hand).shrink(1);
                // The 0.5 offsets centre the player on the entry block, while the mob is placed at
                // its spawn block's corner.
                player.teleportTo(ARENA_ENTRY.getX() + 0.5D, ARENA_ENTRY.getY(), ARENA_ENTRY.getZ() + 0.5D);
                LegacyMob terror = LegacyWorldContent.mobType("galacticterror").create(serverLevel);
                terror.moveTo(TERROR_SPAWN.getX(), TERROR_SPAWN.getY(), TERROR_SPAWN.getZ(), 0.0F, 0.0F);
                serverLevel.addFreshEntity(terror);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }
}
