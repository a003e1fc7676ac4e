/*
 * Builds the recovered machine blocks and lets their block entities drive what the block shows.
 * tryCreate picks one of four block classes from a registry id, or returns null for any id it does
 * not list. Every class shares Machine.use, which looks up the block's own registry path on each
 * click and routes the click to the matching LegacyMachineBlockEntity method. The static setters
 * all go through set, so a call that names a block lacking the property does nothing.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The machine blocks whose use hands the click to their block entity (fuel, welding, chemistry,
 * shipment, navigation, vacuum, melody, polymer, fusion, grinder and gearbox), with the states
 * those machines show: burning for the fuel, welding and grinding machines, facing for the
 * Cthulhu spawner, and the navigation device's amount (0 idle, 1 to 12 a packed step).
 */
final class LegacyRecoveredMachineBlocks {
    /**
     * One property shared by every BurningMachine, so the fuel, welding and grinder setters can
     * each write it through set.
     */
    static final BooleanProperty BURNING = BooleanProperty.create("burning");
    /**
     * The 0 to 12 range bounds what setNavigationAmount may write, since setValue rejects a value
     * outside a property's range.
     */
    static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 12);

    private LegacyRecoveredMachineBlocks() {
    }

    /**
     * Only the four ids mapped to BurningMachine carry BURNING, so only those blocks change under
     * the burning setters.
     */
    @Nullable
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        return switch (id) {
            case "rainfall_generator", "combustion_engine", "welding_chamber", "grinder" -> new BurningMachine(properties);
            case "cthulhu_spawner" -> new FacingMachine(properties);
            case "navigation_device" -> new NavigationMachine(properties);
            case "polymerization_device", "chemistry_table", "shipment_filler", "nebulous_beacon", "void_vacuum",
                    "melodic_sequencer", "fusion_table", "gearbox" -> new Machine(properties);
            default -> null;
        };
    }

    /**
     * Clamps into AMOUNT's range before writing: 15 becomes 12 and -3 becomes 0.
     */
    static void setNavigationAmount(Level level, BlockPos position, int amount) {
        set(level, position, AMOUNT, Math.max(0, Math.min(12, amount)));
    }

    static void setGrinderBurning(Level level, BlockPos position, boolean burning) {
        set(level, position, BURNING, burning);
    }

    static void setWeldingBurning(Level level, BlockPos position, boolean burning) {
        set(level, position, BURNING, burning);
    }

    static void setFuelBurning(Level level, BlockPos position, boolean burning) {
        set(level, position, BURNING, burning);
    }

    /** Changes the state only when the block there has the property and the value differs. */
    private static <T extends Comparable<T>> void set(Level level, BlockPos position, Property<T> property, T value) {
        BlockState state = level.getBlockState(position);
        if (state.hasProperty(property) && !state.getValue(property).equals(value)) {
            // UPDATE_ALL notifies neighbours and sends the change to clients; skipping equal
            // values keeps repeated per-tick calls from causing block updates.
            level.setBlock(position, state.setValue(property, value), Block.UPDATE_ALL);
        }
    }

    /**
     * Base for every block tryCreate builds; the subclasses add only their one state property on
     * top of this click routing.
     */
    private static class Machine extends LegacyMachineBlock {
        Machine(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // Dispatch goes by registry path, not by class, so ids sharing a class (such as the
            // four BurningMachine ids) still reach different handlers. Without a
            // LegacyMachineBlockEntity at the position the click falls back to LegacyMachineBlock.
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
            if (id == null || !(level.getBlockEntity(position) instanceof LegacyMachineBlockEntity machine)) {
                return super.use(state, level, position, player, hand, hit);
            }
            switch (id.getPath()) {
                // Fuel that the machine refuses leaves the click to the generic machine handling.
                case "rainfall_generator", "combustion_engine", "cthulhu_spawner" -> {
                    // The client never calls insertFuel and falls through to the shared success
                    // result below.
                    if (!level.isClientSide && !machine.insertFuel(player, hand)) {
                        return super.use(state, level, position, player, hand, hit);
                    }
                }
                case "welding_chamber" -> machine.useWelding(player, hand);
                case "shipment_filler" -> machine.useShipmentFiller(player, hand);
                case "chemistry_table" -> machine.useChemistry(player, hand);
                case "nebulous_beacon" -> machine.useNebulousBeacon(player);
                case "navigation_device" -> machine.useNavigationDevice(player, hand);
                case "void_vacuum" -> machine.useVoidVacuum(player, hand);
                case "melodic_sequencer" -> machine.useMelodicSequencer(player, hand);
                case "polymerization_device" -> machine.usePolymerization(player, hand);
                case "fusion_table" -> machine.useFusionTable(player, hand);
                case "grinder" -> machine.useGrinder(player, hand);
                case "gearbox" -> machine.useGearbox(player);
                default -> {
                    return super.use(state, level, position, player, hand, hit);
                }
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, for every
            // handled id whatever the handler itself did.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class BurningMachine extends Machine {
        BurningMachine(BlockBehaviour.Properties properties) {
            super(properties);
            // The default state must name BURNING because this subclass adds that property; a
            // newly built burning machine starts unlit.
            registerDefaultState(stateDefinition.any().setValue(BURNING, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BURNING);
        }
    }

    private static final class FacingMachine extends Machine {
        FacingMachine(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.HORIZONTAL_FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Faces back toward the placer: a player looking north places it facing south.
            return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
        }
    }

    private static final class NavigationMachine extends Machine {
        NavigationMachine(BlockBehaviour.Properties properties) {
            super(properties);
            // A navigation device starts idle at 0.
            registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(AMOUNT);
        }
    }
}
