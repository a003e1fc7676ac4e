/*
 * Implements a family of launch-coordinator blocks that face a horizontal direction, where each
 * instance is fixed to one color number and one shape number. The code swaps between sibling
 * instances looked up by id through LegacyContent. When a player places one, it is replaced with a
 * random coordinator from the id list. Using it while holding a color or shape configuration cell
 * rerolls on the server until only the matching attribute differs, keeps the facing and consumes
 * one cell.
 */
package xol.lostinfinity.content;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public final class LegacyLaunchCoordinatorBlock extends HorizontalDirectionalBlock {
    private static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Pool for random picks; every id must resolve to a LegacyLaunchCoordinatorBlock or the cast
     * in randomCoordinator fails, and the reroll loop in use ends only if the pool holds a
     * coordinator with the combination it is looking for.
     */
    private static final List<String> RANDOM_IDS = List.of(
            "launch_coordinator_blue_1",
            "launch_coordinator_blue_3",
            "launch_coordinator_blue_4",
            "launch_coordinator_blue_5",
            "launch_coordinator_purple_1",
            "launch_coordinator_purple_3",
            "launch_coordinator_purple_4",
            "launch_coordinator_purple_5",
            "launch_coordinator_green_1",
            "launch_coordinator_green_3",
            "launch_coordinator_green_4",
            "launch_coordinator_green_5",
            "launch_coordinator_red_1",
            "launch_coordinator_red_3",
            "launch_coordinator_red_4",
            "launch_coordinator_red_5"
    );

    private final int coordinatorColor;
    private final int coordinatorShape;

    LegacyLaunchCoordinatorBlock(int coordinatorColor, int coordinatorShape, BlockBehaviour.Properties properties) {
        super(properties);
        this.coordinatorColor = coordinatorColor;
        this.coordinatorShape = coordinatorShape;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // Unit codec, so the block serializes as this exact instance with no fields.
        return MapCodec.unit(this);
    }

    public int coordinatorColor() {
        return coordinatorColor;
    }

    public int coordinatorShape() {
        return coordinatorShape;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite to the placer's horizontal look, so the front of the block points back at
        // the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        if (player.isShiftKeyDown()) {
            return InteractionResult.SUCCESS;
        }

        ItemStack held = player.getItemInHand(hand);
        boolean changeColor = held.is(LegacyContent.item("configuration_cell_color"));
        boolean changeShape = held.is(LegacyContent.item("configuration_cell_shape"));
        if (!changeColor && !changeShape) {
            return InteractionResult.SUCCESS;
        }

        if (!level.isClientSide) {
            // Roll until the replacement differs only in the attribute the held cell configures.
            LegacyLaunchCoordinatorBlock replacement;
            // For a color cell the loop ends only on the same shape with a different color, and
            // for a shape cell only on the same color with a different shape; the color test is
            // checked first, so it decides the case when both flags are true.
            do {
                replacement = randomCoordinator(level);
            } while (changeColor
                    ? replacement.coordinatorShape != coordinatorShape || replacement.coordinatorColor == coordinatorColor
                    : replacement.coordinatorColor != coordinatorColor || replacement.coordinatorShape == coordinatorShape);

            // The replacement's default state faces north, so the old facing is copied over to
            // keep the block oriented as it was.
            level.setBlockAndUpdate(position, replacement.defaultBlockState()
                    .setValue(FACING, state.getValue(FACING)));
            // One cell is spent per reroll, and only on the server, where the world change also
            // happens.
            held.shrink(1);
            level.playSound(null, position, SoundEvents.ITEM_FRAME_PLACE, SoundSource.MASTER, 1.0F, 1.0F);
        }

        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos position, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, position, state, placer, stack);
        // The random replacement takes its default state, so it faces north whatever facing
        // getStateForPlacement chose; placements not made by a player keep the placed block as it
        // is.
        if (!level.isClientSide && placer instanceof Player) {
            level.setBlockAndUpdate(position, randomCoordinator(level).defaultBlockState());
        }
    }

    private static LegacyLaunchCoordinatorBlock randomCoordinator(Level level) {
        // Uniform pick over the 16 ids, drawn from the level's random source.
        String id = RANDOM_IDS.get(level.random.nextInt(RANDOM_IDS.size()));
        return (LegacyLaunchCoordinatorBlock) LegacyContent.block(id);
    }
}
