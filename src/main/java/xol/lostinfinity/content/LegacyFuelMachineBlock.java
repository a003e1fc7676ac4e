/*
 * Provides the block side of fuel-burning machines: a BURNING state flag that setBurning switches,
 * a server ticker that hands the typed block entity and its state to each subclass's serverTick,
 * screen opening on use, and a single-line tooltip. The machineType class is checked before every
 * cast, so a block entity of another type at the position is passed over rather than ticked or
 * opened.
 */
package xol.lostinfinity.content;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.network.LegacyNetworkHooks;

/**
 * The block shared by the nicronium infuser and the sap evaporator: it shows BURNING while its
 * fuel burns, ticks its block entity with the current state on the server (which the generic
 * machine ticker does not), opens its menu on use and has a one-line tooltip.
 */
abstract class LegacyFuelMachineBlock<T extends LegacyMachineBlockEntity & MenuProvider> extends LegacyMachineBlock {
    /**
     * Registered through createBlockStateDefinition and set to false by default in the
     * constructor.
     */
    public static final BooleanProperty BURNING = BooleanProperty.create("burning");

    private final Class<T> machineType;
    private final String tooltip;

    LegacyFuelMachineBlock(BlockBehaviour.Properties properties, Class<T> machineType, String tooltip) {
        super(properties);
        this.machineType = machineType;
        this.tooltip = tooltip;
        // Relies on createBlockStateDefinition having already added BURNING, which the base block
        // does during construction, so the property exists here.
        registerDefaultState(stateDefinition.any().setValue(BURNING, false));
    }

    protected abstract void serverTick(T machine, ServerLevel level, BlockState state);

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BURNING);
    }

    /** Sets the machine at the position burning or not; any other block there is left alone. */
    static void setBurning(Level level, BlockPos position, boolean burning) {
        BlockState state = level.getBlockState(position);
        // Writing only on change avoids a block update and client sync when the flag already
        // matches. A block without the property, such as air after the machine is broken, is
        // skipped.
        if (state.hasProperty(BURNING) && state.getValue(BURNING) != burning) {
            level.setBlock(position, state.setValue(BURNING, burning), Block.UPDATE_ALL);
        }
    }

    @Nullable
    @Override
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> type) {
        if (level.isClientSide) {
            // There is no client ticker, so serverTick only ever runs on the server.
            return null;
        }
        return (ticker, position, tickedState, entity) -> {
            // The type argument is not checked, so every ticked block entity is filtered by class
            // here.
            if (ticker instanceof ServerLevel serverLevel && machineType.isInstance(entity)) {
                serverTick(machineType.cast(entity), serverLevel, tickedState);
            }
        };
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity machine = level.getBlockEntity(position);
        if (!machineType.isInstance(machine)) {
            // Returns PASS when the block entity is missing or of another type.
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // The block position goes into the opening packet so the client-side menu can locate
            // the machine.
            LegacyNetworkHooks.openScreen(player, machineType.cast(machine), buffer -> buffer.writeBlockPos(position));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(this.tooltip));
    }
}
