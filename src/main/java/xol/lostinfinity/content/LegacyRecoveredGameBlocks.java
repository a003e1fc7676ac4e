/*
 * Builds the block for each mini-game id, and most of these blocks start a game entity when used
 * with the right held item. tryCreate picks the block for an id. Each item-gated starter follows
 * one server-side order: discard any game of the same kind within ten blocks, play the start
 * sound, build the entity, place and configure it, add it to the level, show portal particles,
 * then take the cost from the held stack. Rhythm and pipe games also call startGame after being
 * added. The connect button forwards presses to running connect games, and the light switch block
 * scans nearby lights and switches for a new puzzle.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.entity.LegacyGameMerchantEntities;

/** Interactive legacy mini-game blocks with their portal/gear side effects. */
final class LegacyRecoveredGameBlocks {
    private LegacyRecoveredGameBlocks() {
    }

    /**
     * Returns null for any id other than the seven listed, so callers must be ready for a null
     * block.
     */
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        return
                switch (id) {
                    case "connect_button" -> new ConnectButtonBlock(properties);
                    case "whack_game" -> new WhackGameBlock(properties);
                    case "rhythm_game" -> new RhythmGameBlock(properties);
                    case "rhythm_tile" -> new RhythmTileBlock(properties);
                    case "connect_game" -> new ConnectGameBlock(properties);
                    case "pipe_game" -> new PipeGameBlock(properties);
                    case "light_switch_game" -> new LightSwitchGameBlock(properties);
                    default -> null;
                };
    }

    /**
     * Yields false when no item is registered under the id, so the block stays inert instead of
     * failing; otherwise it checks the stack in the hand that was used.
     */
    private static boolean holding(Player player, InteractionHand hand, String id) {
        Item expected = LegacyContent.item(id);
        return expected != null && player.getItemInHand(hand).is(expected);
    }

    /**
     * Players with instabuild (creative) keep their items; everyone else loses count items from
     * the used stack.
     */
    private static void consume(Player player, InteractionHand hand, int count) {
        if (!player.getAbilities().instabuild) {
            player.getItemInHand(hand).shrink(count);
        }
    }

    /**
     * Falls back to the experience orb pickup sound when no "gear_machine" sound is registered.
     * The null player means no player is left out of hearing it.
     */
    private static void startSound(Level level, BlockPos pos) {
        SoundEvent sound = LegacyContent.sound("gear_machine");
        level.playSound(null, pos, sound == null ? SoundEvents.EXPERIENCE_ORB_PICKUP : sound,
                SoundSource.MASTER, 1.0F, 1.0F);
    }

    /**
     * Particles are only sent from a ServerLevel, so a client level shows nothing here; the spread
     * is 1.5 horizontally and 0.3 vertically with speed 0.15.
     */
    private static void portal(Level level, Entity entity, int amount) {
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.PORTAL,
                    entity.getX(), entity.getY(), entity.getZ(), amount, 1.5D, 0.3D, 1.5D, 0.15D);
        }
    }

    /**
     * new AABB(pos) is the one-block box, and inflate grows it on every side, so a radius of 10
     * searches a 21x21x21 cube; matching entities are discarded rather than killed.
     */
    private static <T extends Entity> void removeNearby(Level level, BlockPos pos, Class<T> type,
            double radius) {
        for (T entity : level.getEntitiesOfClass(type, new AABB(pos).inflate(radius))) {
            entity.discard();
        }
    }

    private static final class ConnectButtonBlock extends Block {
        private ConnectButtonBlock(Properties props) {
            super(props);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Sneaking and the client both report SUCCESS without acting, so the click still
            // counts as handled and no item use follows.
            if (player.isShiftKeyDown() || level.isClientSide) {
                return InteractionResult.SUCCESS;
            }
            // Every connect game within ten blocks receives the press.
            for (LegacyGameMerchantEntities.ConnectGame game : level.getEntitiesOfClass(
                    LegacyGameMerchantEntities.ConnectGame.class, new AABB(pos).inflate(10.0D))) {
                game.put(pos, true);
            }
            return InteractionResult.SUCCESS;
        }
    }

    private static final class WhackGameBlock extends Block {
        private WhackGameBlock(Properties props) {
            super(props);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // PASS lets the held item's own use run instead, and nothing is spent.
            if (player.isShiftKeyDown() || !holding(player, hand, "ion_cell")) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide) {
                // Runs before the new entity is added, so only older whack games near this block
                // are removed and the new one survives.
                removeNearby(level, pos, LegacyGameMerchantEntities.Whack.class, 10.0D);
                startSound(level, pos);
                LegacyGameMerchantEntities.Whack game = new LegacyGameMerchantEntities.Whack(
                        LegacyWorldContent.typedMobType("whackgamemerchant"), level);
                // Coordinates are not centred: a block at (10, 64, -3) puts the game at (10.0,
                // 65.5, -3.0), on the block's corner in x and z.
                game.setPos(pos.getX(), pos.getY() + 1.5D, pos.getZ());
                game.configure(pos, 7, 7);
                level.addFreshEntity(game);
                portal(level, game, 8);
                consume(player, hand, 1);
            }
            // Gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class RhythmGameBlock extends Block {
        private RhythmGameBlock(Properties props) {
            super(props);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (player.isShiftKeyDown() || !holding(player, hand, "time_trigger")) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide) {
                removeNearby(level, pos, LegacyGameMerchantEntities.Rhythm.class, 10.0D);
                startSound(level, pos);
                LegacyGameMerchantEntities.Rhythm game = new LegacyGameMerchantEntities.Rhythm(
                        LegacyWorldContent.typedMobType("rhythmgamemerchant"), level);
                game.setPos(pos.getX(), pos.getY() + 1.5D, pos.getZ());
                // Unlike the other games, the rhythm game is configured with the block below this
                // one.
                game.configure(pos.below());
                level.addFreshEntity(game);
                // Called only after the entity is in the level.
                game.startGame();
                portal(level, game, 8);
                consume(player, hand, 1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class RhythmTileBlock extends Block {
        /**
         * Every tile starts inactive; this class never sets ACTIVE to anything else and has no use
         * handler.
         */
        private static final BooleanProperty ACTIVE = BooleanProperty.create("active");

        private RhythmTileBlock(Properties props) {
            // noOcclusion stops the tile from hiding the faces of neighbouring blocks.
            super(props.noOcclusion());
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // ACTIVE must be registered here, because the constructor's default state sets it and
            // setting an unregistered property throws.
            builder.add(ACTIVE);
        }
    }

    private static final class ConnectGameBlock extends Block {
        private ConnectGameBlock(Properties props) {
            super(props);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (player.isShiftKeyDown() || !holding(player, hand, "frosted_log")) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide) {
                removeNearby(level, pos, LegacyGameMerchantEntities.ConnectGame.class, 10.0D);
                startSound(level, pos);
                LegacyGameMerchantEntities.ConnectGame game = new LegacyGameMerchantEntities.ConnectGame(
                        LegacyWorldContent.typedMobType("connectgamemerchant"), level);
                game.setPos(pos.getX(), pos.getY() + 1.5D, pos.getZ());
                game.configure(pos, 8, 8, 4);
                level.addFreshEntity(game);
                portal(level, game, 8);
                consume(player, hand, 1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class PipeGameBlock extends Block {
        private PipeGameBlock(Properties props) {
            super(props);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // The stack must hold at least 10 florocite; with 9 or fewer the click passes and
            // nothing is spent.
            if (player.isShiftKeyDown() || !holding(player, hand, "florocite")
                    || player.getItemInHand(hand).getCount() < 10) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide) {
                removeNearby(level, pos, LegacyGameMerchantEntities.Pipe.class, 10.0D);
                startSound(level, pos);
                LegacyGameMerchantEntities.Pipe game = new LegacyGameMerchantEntities.Pipe(
                        LegacyWorldContent.typedMobType("pipegamemerchant"), level);
                // The entity computes its own start position from this block, and the 1.5 lift is
                // applied to that position rather than to pos.
                BlockPos start = game.spawnPosition(pos);
                game.setPos(start.getX(), start.getY() + 1.5D, start.getZ());
                game.configure(pos);
                level.addFreshEntity(game);
                game.startGame();
                portal(level, game, 8);
                // Takes the same 10 items the check above required.
                consume(player, hand, 10);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class LightSwitchGameBlock extends Block {
        private LightSwitchGameBlock(Properties props) {
            super(props);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Needs no held item and has no sneak check, so any server-side use rebuilds the
            // puzzle.
            if (level.isClientSide) {
                return InteractionResult.SUCCESS;
            }
            removeNearby(level, pos, LegacyGameMerchantEntities.LightPuzzle.class, 10.0D);

            List<BlockPos> lights = new ArrayList<>();
            List<BlockPos> switches = new ArrayList<>();
            // The scan covers the layer one above this block: a block at y = 64 searches y = 65.
            BlockPos center = pos.above();
            // Offsets -8..8 on both axes give a 17x17 square of 289 positions centred over the
            // block.
            for (int x = -8; x <= 8; x++) {
                for (int z = -8; z <= 8; z++) {
                    BlockPos candidate = center.offset(x, 0, z);
                    Block block = level.getBlockState(candidate).getBlock();
                    // Both the off and on variants count, so lights and switches are collected
                    // whatever state they are in; a position is tested as a light before it is
                    // tested as a switch.
                    if (block == LegacyContent.block("switchable_light_off")
                            || block == LegacyContent.block("switchable_light_on")) {
                        lights.add(candidate);
                    } else if (block == LegacyContent.block("light_switch_off")
                            || block == LegacyContent.block("light_switch_on")) {
                        switches.add(candidate);
                    }
                }
            }

            LegacyGameMerchantEntities.LightPuzzle game = new LegacyGameMerchantEntities.LightPuzzle(
                    LegacyWorldContent.typedMobType("lightpuzzlemerchant"), level);
            // Placed one block toward negative x and z and one block up, so a block at (10, 64,
            // 10) puts it at (9.0, 65.0, 9.0).
            game.setPos(pos.getX() - 1.0D, pos.getY() + 1.0D, pos.getZ() - 1.0D);
            // Either list may be empty when nothing was found, and the puzzle is still spawned.
            game.configure(lights, switches);
            level.addFreshEntity(game);
            portal(level, game, 5);
            return InteractionResult.SUCCESS;
        }
    }
}
