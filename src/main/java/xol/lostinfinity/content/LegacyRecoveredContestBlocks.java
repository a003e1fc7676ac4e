/*
 * Maps a string id to one of eight contest block implementations and returns null for any other
 * id. Most of these blocks only declare one shared state property, either an amount or the active
 * flag, with a default of zero or false. Behaviour lives in the target, light bridge and parkour
 * platform blocks and in the slippery platform's friction. When an active target is used with the
 * space_zapper item, the server looks up controller entities in a fixed world box and has each one
 * score the target's position.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Block behavior for recovered contest blocks, created by id. */
final class LegacyRecoveredContestBlocks {
    /**
     * All three amount properties share the state name "amount" but allow different ranges, so a
     * block's valid values depend on which one it declares.
     */
    static final IntegerProperty SNAKE_AMOUNT = IntegerProperty.create("amount", 0, 3);
    static final IntegerProperty POWERUP_AMOUNT = IntegerProperty.create("amount", 0, 2);
    static final IntegerProperty PARKOUR_AMOUNT = IntegerProperty.create("amount", 0, 2);
    /**
     * The active flag is shared by the target, heat trap and light bridge blocks.
     */
    static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    private LegacyRecoveredContestBlocks() {}

    @Nullable
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        return switch (id) {
            case "battle_snake" -> new SnakeBlock(properties);
            case "battle_snake_head" -> new SnakeHeadBlock(properties);
            case "battle_snake_powerup" -> new SnakePowerupBlock(properties);
            case "target" -> new TargetBlock(properties);
            case "champion_heat_trap" -> new HeatTrapBlock(properties);
            case "light_bridge" -> new LightBridgeBlock(properties);
            case "parkour_platform" -> new ParkourPlatformBlock(properties);
            case "parkour_platform_slippery" -> new SlipperyParkourPlatformBlock(properties);
            default -> null;
        };
    }

    /**
     * Not final, so SnakeHeadBlock inherits its amount property and default state.
     */
    private static class SnakeBlock extends Block {
        protected SnakeBlock(Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(SNAKE_AMOUNT, 0));
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(SNAKE_AMOUNT);
        }
    }

    /**
     * Adds no behaviour of its own and is a separate type with the same state as SnakeBlock.
     */
    private static final class SnakeHeadBlock extends SnakeBlock {
        private SnakeHeadBlock(Properties properties) { super(properties); }
    }

    private static final class SnakePowerupBlock extends Block {
        private SnakePowerupBlock(Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(POWERUP_AMOUNT, 0));
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(POWERUP_AMOUNT);
        }
    }

    private static final class TargetBlock extends Block {
        private TargetBlock(Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                                               InteractionHand hand, BlockHitResult hit) {
            // PASS lets other handling run, for example when an active target is clicked with an
            // empty hand or when the target is inactive.
            if (!state.getValue(ACTIVE) || !player.getItemInHand(hand).is(LegacyContent.item("space_zapper"))) {
                return InteractionResult.PASS;
            }
            // Scoring runs only on the server; sidedSuccess returns SUCCESS on the client and
            // CONSUME on the server.
            if (!level.isClientSide) {
                // The search box has fixed world coordinates (x 70–108, y 32–42, z 320–359), so it
                // finds only controllers inside that area with recovered id controller_targets,
                // wherever the target block itself is.
                for (LegacyMob controller : level.getEntitiesOfClass(LegacyMob.class,
                        new AABB(70, 32, 320, 108, 42, 359), entity -> "controller_targets".equals(entity.getRecoveredId()))) {
                    // Matching entities that are not contest controllers are skipped.
                    if (controller instanceof LegacyContestControllerEntity targetController) {
                        targetController.scoreTarget(position);
                    }
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Carries only the active flag, defaulting to false.
     */
    private static final class HeatTrapBlock extends Block {
        private HeatTrapBlock(Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }
    }

    private static final class LightBridgeBlock extends Block {
        /**
         * A zero-size box, which gives the inactive bridge an empty shape.
         */
        private static final VoxelShape EMPTY = Block.box(0, 0, 0, 0, 0, 0);
        private LightBridgeBlock(Properties properties) {
            // noOcclusion stops the bridge from hiding the faces of neighbouring blocks.
            super(properties.noOcclusion());
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }
        @Override public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            return state.getValue(ACTIVE) ? super.getShape(state, level, position, context) : EMPTY;
        }
        /**
         * A face that touches another block of this type is not drawn, so a run of bridge blocks
         * shows only its outer faces.
         */
        @Override public boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
            return adjacent.is(this);
        }
    }

    private static final class ParkourPlatformBlock extends Block {
        private static final VoxelShape EMPTY = Block.box(0, 0, 0, 0, 0, 0);
        private ParkourPlatformBlock(Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(PARKOUR_AMOUNT, 0));
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(PARKOUR_AMOUNT);
        }
        @Override public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            // At amount 2 the platform has an empty shape, while amounts 0 and 1 keep the default
            // shape.
            return state.getValue(PARKOUR_AMOUNT) == 2 ? EMPTY : super.getShape(state, level, position, context);
        }
    }

    private static final class SlipperyParkourPlatformBlock extends Block {
        /**
         * A friction of 0.98 matches vanilla ice and is higher than the default 0.6, so entities
         * keep more speed and slide.
         */
        private SlipperyParkourPlatformBlock(Properties properties) { super(properties.friction(0.98F)); }
    }
}
