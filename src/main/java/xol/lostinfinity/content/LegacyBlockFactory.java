/*
 * Maps a legacy block id to a new Block instance. It tries dedicated block classes first, then
 * shared factories that return null for ids that are not theirs, and finally catalog-driven
 * generic shapes, with a plain Block as the fallback. The first matching branch wins, so an id
 * listed in several places gets the earliest class. The catalog sets are read from bundled text
 * files when the class initializes. The no-drop and light sets sit in a nested holder and are read
 * only on the first isNoDrop or isRecoveredLight call.
 */
package xol.lostinfinity.content;

import com.mojang.serialization.MapCodec;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class LegacyBlockFactory {
    private LegacyBlockFactory() {
    }

    static Block create(String legacyId, BlockBehaviour.Properties properties) {
        // A null result means the id is not one this factory handles, and the checks below take
        // over.
        Block bossBlock = LegacySpawnerBlock.tryCreate(legacyId, properties);
        if (bossBlock != null) {
            return bossBlock;
        } else if ("lumio_idol_summoner".equals(legacyId)) {
            // The first argument picks the idol: 0 for the lumio summoner, 1 for the blight one.
            return new LegacyIdolActivatorBlock(0, properties);
        } else if ("blight_idol_summoner".equals(legacyId)) {
            return new LegacyIdolActivatorBlock(1, properties);
        } else if ("sea_clay".equals(legacyId)) {
            return new LegacySeaClayBlock(properties);
        } else if ("neoshocker".equals(legacyId)) {
            return new LegacyNeoshockerBlock(properties);
        } else if ("puzzle_arena_floor".equals(legacyId)) {
            return new LegacyPuzzleArenaFloorBlock(properties);
        } else if ("puzzle_master_turret".equals(legacyId)) {
            return new LegacyPuzzleMasterTurretBlock(properties);
        } else if (VARIANT_CORAL.contains(legacyId)) {
            return new LegacyVariantBlock(properties);
        } else if (SOURCE_GLASS.contains(legacyId)) {
            // This hand-written glass list is checked well before the catalog-driven GLASS set.
            // Occlusion is turned off so faces next to the block still render.
            return new TransparentBlock(properties.noOcclusion());
        } else if (SOURCE_PILLARS.contains(legacyId)) {
            // Only logs_archlum gets random ticks; logs_nitro becomes an ordinary rotated pillar.
            return new RotatedPillarBlock("logs_archlum".equals(legacyId) ? properties.randomTicks() : properties);
        } else if ("weaver_web".equals(legacyId)) {
            // Using the plant class gives weaver_web no collision and instant breaking, the same
            // as catalog plants.
            return new RecoveredPlantBlock(properties);
        } else if ("multiversite_overworld".equals(legacyId)) {
            return new LegacyMultiversiteOverworldBlock(properties);
        } else if ("acidicgel".equals(legacyId)) {
            return new LegacyAcidicGelBlock(properties);
        } else if ("acidic_concoction_gel".equals(legacyId)) {
            return new LegacyAcidicConcoctionGelBlock(properties);
        } else if (legacyId.startsWith("slide_puzzle_alien_")) {
            // The suffix must be an integer, so slide_puzzle_alien_7 gives index 7. A non-numeric
            // suffix makes parseInt throw NumberFormatException out of create.
            int index = Integer.parseInt(legacyId.substring("slide_puzzle_alien_".length()));
            // An index outside 0 to 24 does not return here. Such an id falls through to the pipe
            // factory and every later check.
            if (index >= 0 && index <= 24) {
                return new LegacyAlienSlideBlock(index, properties);
            }
        } else if ("light_switch_on".equals(legacyId)) {
            return new LegacyLightSwitchBlock(true, properties);
        } else if ("light_switch_off".equals(legacyId)) {
            return new LegacyLightSwitchBlock(false, properties);
        }

        // The pipe factory runs only when the first chain returned nothing, so an id matched above
        // never reaches it.
        Block pipe = LegacyPipeBlock.create(legacyId, properties);
        if (pipe != null) {
            return pipe;
        } else if ("light_tile_lit".equals(legacyId)) {
            return new LegacyLightTileBlock(true, properties);
        } else if ("light_tile_dark".equals(legacyId)) {
            return new LegacyLightTileBlock(false, properties);
        } else if ("high_powered_charger".equals(legacyId)) {
            // The charger and the randomizer share the light tile game class and differ only by
            // the boolean.
            return new LegacyLightTileGameBlock(true, properties);
        } else if ("light_tile_randomizer".equals(legacyId)) {
            return new LegacyLightTileGameBlock(false, properties);
        }
        // Ids not listed in this switch reach default and continue to the factories below.
        switch (legacyId) {
            case "auradine_ore":
                return new LegacyAuradineOreBlock(properties);
            case "catatonite_ore":
                return new LegacyCatatoniteOreBlock(properties);
            case "synchronite_ore":
                return new LegacySynchroniteOreBlock(properties);
            case "hivenite_ore":
                return new LegacyHiveniteOreBlock(properties);
            case "hivenite_empty":
                return new LegacyEmptyHiveniteOreBlock(properties);
            case "synchronite_signal":
                return new LegacySynchroniteSignalBlock(properties);
            default:
                break;
        }
        // Three more null-returning factories are tried in this order, and the first non-null
        // block is returned.
        Block booleanHarvest = LegacyBooleanHarvestOreBlock.tryCreate(legacyId, properties);
        if (booleanHarvest != null) {
            return booleanHarvest;
        }
        Block specialHarvest = LegacySimpleSpecialHarvestBlock.tryCreate(legacyId, properties);
        if (specialHarvest != null) {
            return specialHarvest;
        }
        Block powerCrystal = LegacyPowerCrystalBlock.tryCreate(legacyId, properties);
        if (powerCrystal != null) {
            return powerCrystal;
        }
        if ("present".equals(legacyId)) {
            return new LegacyPresentBlock(properties);
        } else if ("whack_block_lit".equals(legacyId) || "whack_block_unpowered".equals(legacyId)) {
            return new LegacyWhackBlock(properties);
        } else if ("rift_entangled_tile".equals(legacyId)) {
            return new LegacyRiftEntangledTileBlock(properties);
        } else if ("rotatable_tile".equals(legacyId)) {
            return new LegacyRotatableTileBlock(properties);
        } else if ("light_reflector".equals(legacyId)) {
            return new LegacyLightReflectorBlock(properties);
        } else if ("light_receiver".equals(legacyId)) {
            return new LegacyLightReceiverBlock(properties);
        } else if (legacyId.startsWith("launch_coordinator_")) {
            // The empty coordinator gets -1 for both values. It is tested first because its third
            // part is not a colour.
            if ("launch_coordinator_empty".equals(legacyId)) {
                return new LegacyLaunchCoordinatorBlock(-1, -1, properties);
            }
            // Splitting on underscores turns launch_coordinator_red_2 into launch, coordinator,
            // red, 2, which yields color 4 and number 2. Fewer than four parts throws
            // ArrayIndexOutOfBoundsException, and a non-numeric fourth part throws
            // NumberFormatException.
            String[] parts = legacyId.split("_");
            int color = switch (parts[2]) {
                case "red" -> 4;
                case "green" -> 3;
                case "blue" -> 1;
                case "purple" -> 2;
                // An unknown colour fails loudly instead of falling through to the generic shapes.
                default -> throw new IllegalStateException("Unknown launch coordinator color: " + legacyId);
            };
            return new LegacyLaunchCoordinatorBlock(color, Integer.parseInt(parts[3]), properties);
        }

        Block rowPuzzle = LegacyRowPuzzleBlocks.tryCreate(legacyId, properties);
        if (rowPuzzle != null) {
            return rowPuzzle;
        }
        Block ringPuzzle = LegacyRingPuzzleBlocks.tryCreate(legacyId, properties);
        if (ringPuzzle != null) {
            return ringPuzzle;
        }

        // Catalog shapes come last, so an id matched by any special branch above ignores its
        // catalog entry. Among these sets, the order decides which shape wins.
        if (STAIRS.contains(legacyId)) {
            // Every catalog stair takes stone's default state as its base state.
            return new StairBlock(Blocks.STONE.defaultBlockState(), properties);
        } else if (SLABS.contains(legacyId)) {
            return new SlabBlock(properties);
        } else if (PLANTS.contains(legacyId)) {
            return new RecoveredPlantBlock(properties);
        } else if (PILLARS.contains(legacyId)) {
            return new RotatedPillarBlock(properties);
        } else if (GLASS.contains(legacyId)) {
            return new TransparentBlock(properties.noOcclusion());
        } else if (NO_COLLISION.contains(legacyId)) {
            // With collision and occlusion both off, entities pass through the block and
            // neighbouring faces still render.
            return new Block(properties.noCollission().noOcclusion());
        } else if (ROTATIONAL.contains(legacyId)) {
            return new RecoveredDirectionalBlock(properties);
        }
        // Any id matched nowhere becomes a plain full block with the given properties.
        return new Block(properties);
    }

    /**
     * The first call triggers loading of the no-drop catalog through the holder. A bad file then
     * fails as a class initialization error.
     */
    static boolean isNoDrop(String legacyId) {
        return LegacyCatalogHolder.NO_DROP.contains(legacyId);
    }

    static boolean isRecoveredLight(String legacyId) {
        return LegacyCatalogHolder.LIGHTS.contains(legacyId);
    }

    /**
     * Holding these two sets in a nested class defers reading their files until isNoDrop or
     * isRecoveredLight first touches them.
     */
    private static final class LegacyCatalogHolder {
        private static final Set<String> NO_DROP = Set.copyOf(LegacyCatalog.load("block_no_drop"));
        private static final Set<String> LIGHTS = Set.copyOf(LegacyCatalog.load("block_lights"));
    }

    /**
     * These sets are built when the factory class initializes, before any create call. A missing,
     * empty or malformed catalog fails that first use.
     */
    private static final Set<String> STAIRS = Set.copyOf(LegacyCatalog.load("block_stairs"));
    private static final Set<String> SLABS = Set.copyOf(LegacyCatalog.load("block_slabs"));
    private static final Set<String> PLANTS = Set.copyOf(LegacyCatalog.load("block_plants"));
    private static final Set<String> PILLARS = Set.copyOf(LegacyCatalog.load("block_pillars"));
    private static final Set<String> GLASS = Set.copyOf(LegacyCatalog.load("block_glass"));
    private static final Set<String> NO_COLLISION = Set.copyOf(LegacyCatalog.load("block_no_collision"));
    private static final Set<String> ROTATIONAL = Set.copyOf(LegacyCatalog.load("block_rotational"));
    /**
     * These two fixed sets are written in code rather than read from catalog files.
     */
    private static final Set<String> VARIANT_CORAL = Set.of(
            "dark_rough_coral", "light_smooth_coral", "patterned_smooth_coral", "rough_coral", "smooth_coral",
            "super_rough_coral");
    private static final Set<String> SOURCE_GLASS = Set.of(
            "astrobarrier_blue", "astrobarrier_green", "astrobarrier_purple", "astrobarrier_yellow",
            "leaves_archlum", "leaves_nitro");
    private static final Set<String> SOURCE_PILLARS = Set.of("logs_archlum", "logs_nitro");

    /**
     * A bush that ignores its support: mayPlaceOn and canSurvive both return true, so it can be
     * placed on and stay on any block. Collision is removed twice, by noCollission on the
     * properties and by the empty collision shape, and it breaks instantly.
     */
    private static final class RecoveredPlantBlock extends BushBlock {
        /**
         * Sizes are in sixteenths of a block: 2 to 14 on both horizontal axes and 0 to 13 high,
         * giving a 12 by 13 by 12 pixel outline.
         */
        private static final VoxelShape SHAPE = Block.box(2.0, 0.0, 2.0, 14.0, 13.0, 14.0);

        private RecoveredPlantBlock(BlockBehaviour.Properties properties) {
            super(properties.noCollission().noOcclusion().instabreak());
        }

        @Override
        protected MapCodec<? extends BushBlock> codec() {
            // A unit codec always yields this same instance, since the block has no fields to
            // encode.
            return MapCodec.unit(this);
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos position) {
            return true;
        }

        @Override
        public boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
            return true;
        }

        @Override
        public VoxelShape getShape(
                BlockState state,
                BlockGetter level,
                BlockPos position,
                CollisionContext context) {
            return SHAPE;
        }

        @Override
        public VoxelShape getCollisionShape(
                BlockState state,
                BlockGetter level,
                BlockPos position,
                CollisionContext context) {
            return Shapes.empty();
        }
    }

    private static final class RecoveredDirectionalBlock extends HorizontalDirectionalBlock {
        private static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

        private RecoveredDirectionalBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // The default state faces north until placement replaces it.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
            return MapCodec.unit(this);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // The block faces the opposite of the player's horizontal direction, so its front
            // points back at them. A player looking east places a block facing west.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // FACING must be added here, before the constructor's registerDefaultState. Otherwise
            // setValue would throw, because the state would lack the property.
            builder.add(FACING);
        }
    }
}
