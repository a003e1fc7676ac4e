/*
 * Declares a static table of machine definitions, each tying a block-entity registry id and an
 * inventory size to one or more block ids, and derives block-id lookups from it when the class
 * loads. During the block-entity-type registry event, register builds one type per definition plus
 * one spawner type and fills TYPES, HOSTS and SPAWNER_TYPE. registerCapabilities, create,
 * dropsInventory, typeCount, hostBlockCount, type and spawnerType read that state, so their
 * results depend on register having run first. isMachineBlock and inventorySizeForBlock rely only
 * on the static table and work from class load onward. createBlock picks the Block implementation
 * for an id by trying a chain of factories and id checks in a fixed order.
 */
package xol.lostinfinity.content;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.RegisterEvent;

import xol.lostinfinity.LostInfinity;

/** Cohesive ownership boundary for all recovered Lost Infinity machine block entities. */
public final class LegacyBlockEntities {
    /**
     * Each entry is registry id, inventory size, then the block ids it hosts; remote_control is
     * the one entry here that hosts three blocks. A block id may appear in only one entry, which
     * the static initializer enforces.
     */
    private static final List<Definition> DEFINITIONS = List.of(
            definition("shockwavegen", 0, "shockwave_generator"),
            definition("compression_table", 3, "compressiontable"),
            definition("sap_evaporator", 3, "sap_evaporator"),
            definition("nicronium_infuser", 3, "nicronium_infuser"),
            definition("light_emitter", 0, "light_emitter"),
            definition("portal_node", 0, "portal_node"),
            definition("portal_nexus", 0, "portal_nexus"),
            definition("chroma_game", 0, "chroma_game"),
            definition("alignment_dial_game", 0, "alignment_dial_game"),
            definition("void_vacuum", 0, "void_vacuum"),
            definition(
                    "remote_control",
                    0,
                    "tentacle_synthesizer",
                    "darkworld_converter",
                    "micro_rocket"
            ),
            definition("symbol_interpreter", 0, "ancient_symbol_interpreter"),
            definition("crossing_game", 0, "power_conduit"),
            definition("power_collider", 0, "power_collider"),
            definition("rain_generator", 1, "rainfall_generator"),
            definition("welding_chamber", 2, "welding_chamber"),
            definition("fusion_table", 3, "fusion_table"),
            definition("polymerization", 0, "polymerization_device"),
            definition("nebulous_beacon", 0, "nebulous_beacon"),
            definition("melodicsequencer", 0, "melodic_sequencer"),
            definition("circuitcalibrator", 0, "circuit_calibrator"),
            definition("navigationdevice", 0, "navigation_device"),
            definition("chemistry_table", 4, "chemistry_table"),
            definition("tesla_tower", 0, "tesla_tower"),
            definition("eternal_beacon", 0, "eternal_beacon"),
            definition("shipment_filler", 30, "shipment_filler"),
            definition("drill_console", 0, "drill_console"),
            definition("cthulhu_spawner", 1, "cthulhu_spawner"),
            definition("gearbox", 0, "gearbox"),
            definition("combustion_engine", 1, "combustion_engine"),
            definition("grinder", 2, "grinder"),
            definition("killer_vine", 0, "killer_vine")
    );
    /**
     * Block ids from every definition, used to decide whether createBlock falls back to a generic
     * LegacyMachineBlock.
     */
    private static final Set<String> MACHINE_BLOCK_IDS;
    /**
     * Keyed by block id, not registry id, so rain_generator's block is listed as
     * rainfall_generator; register copies membership into each MachineHost.
     */
    private static final Set<String> INVENTORY_DROP_BLOCK_IDS = Set.of(
            "nicronium_infuser",
            "sap_evaporator",
            "rainfall_generator",
            "welding_chamber",
            "fusion_table",
            "chemistry_table",
            "shipment_filler",
            "combustion_engine",
            "grinder"
    );
    /**
     * Maps each block id back to its definition, for inventorySizeForBlock.
     */
    private static final Map<String, Definition> DEFINITIONS_BY_BLOCK;
    /**
     * Keyed by registry id and filled only by register, so it stays empty until that event has
     * run.
     */
    private static final Map<String, BlockEntityType<LegacyMachineBlockEntity>> TYPES = new LinkedHashMap<>(DEFINITIONS.size());
    /**
     * Keyed by Block instance and filled by register; it is the source for capability
     * registration, create and dropsInventory.
     */
    private static final Map<Block, MachineHost> HOSTS = new HashMap<>();
    private static BlockEntityType<LegacySpawnerBlockEntity> SPAWNER_TYPE;

    static {
        // The ordered set doubles as the duplicate detector: add returns false when a block id was
        // already claimed.
        Set<String> blockIds = new LinkedHashSet<>();
        Map<String, Definition> definitionsByBlock = new HashMap<>();
        for (Definition definition : DEFINITIONS) {
            for (String blockId : definition.blockIds()) {
                if (!blockIds.add(blockId)) {
                    // Throwing here fails class initialization, so a block listed under two
                    // definitions stops loading instead of one mapping silently overwriting the
                    // other.
                    throw new IllegalStateException("Recovered block is assigned to multiple tile entities: " + blockId);
                }
                definitionsByBlock.put(blockId, definition);
            }
        }
        // Set.copyOf and Map.copyOf yield unmodifiable copies, and Set.copyOf does not promise to
        // keep the insertion order.
        MACHINE_BLOCK_IDS = Set.copyOf(blockIds);
        DEFINITIONS_BY_BLOCK = Map.copyOf(definitionsByBlock);
    }

    private LegacyBlockEntities() {
    }

    public static void register(RegisterEvent event) {
        // RegisterEvent fires once per registry, so every other registry is skipped and types are
        // built only once.
        if (!event.getRegistryKey().equals(Registries.BLOCK_ENTITY_TYPE)) {
            return;
        }
        event.register(Registries.BLOCK_ENTITY_TYPE, helper -> {
            for (Definition definition : DEFINITIONS) {
                // The peek check turns a definition naming an unregistered block into an exception
                // carrying the registry id.
                Block[] validBlocks = definition.blockIds().stream()
                        .map(LegacyContent::block)
                        .peek(block -> Objects.requireNonNull(block, "Missing block for recovered block entity " + definition.registryId()))
                        .toArray(Block[]::new);
                // The factory needs the type it belongs to, which only exists once built.
                AtomicReference<BlockEntityType<LegacyMachineBlockEntity>> typeReference = new AtomicReference<>();
                // build(null) passes no data-fixer type; the factory reads typeReference when an
                // entity is created, which happens after set below has filled it.
                BlockEntityType<LegacyMachineBlockEntity> type = BlockEntityType.Builder.of(
                        (position, state) -> createEntity(Objects.requireNonNull(typeReference.get()), position, state, definition),
                        validBlocks
                ).build(null);
                typeReference.set(type);
                // Registered as lostinfinity:<registryId>, for example
                // lostinfinity:rain_generator.
                helper.register(location(definition.registryId()), type);
                TYPES.put(definition.registryId(), type);

                for (Block block : validBlocks) {
                    ResourceLocation blockId = Objects.requireNonNull(BuiltInRegistries.BLOCK.getKey(block));
                    // For rainfall_generator this stores the rain_generator type, size 1 and drop
                    // flag true; for tentacle_synthesizer it stores the remote_control type, size
                    // 0 and false.
                    HOSTS.put(block, new MachineHost(type, definition.inventorySize(),
                            INVENTORY_DROP_BLOCK_IDS.contains(blockId.getPath())));
                }
            }
            // Spawner blocks get their own type, built with the same deferred-reference pattern as
            // the machine types.
            Block[] spawnerBlocks = LegacySpawnerBlock.blockIds().stream()
                    .map(LegacyContent::block)
                    .peek(block -> Objects.requireNonNull(block, "Missing block for recovered custom spawner"))
                    .toArray(Block[]::new);
            AtomicReference<BlockEntityType<LegacySpawnerBlockEntity>> spawnerTypeReference = new AtomicReference<>();
            BlockEntityType<LegacySpawnerBlockEntity> spawnerType = BlockEntityType.Builder.of(
                    (position, state) -> new LegacySpawnerBlockEntity(Objects.requireNonNull(spawnerTypeReference.get()), position, state),
                    spawnerBlocks
            ).build(null);
            spawnerTypeReference.set(spawnerType);
            helper.register(location("legacy_spawner"), spawnerType);
            // Assigned after helper.register, so spawnerType throws until this point is reached.
            SPAWNER_TYPE = spawnerType;
            LostInfinity.LOGGER.info(
                    "Registered {} recovered Lost Infinity machine block-entity types across {} blocks and {} custom spawner blocks",
                    TYPES.size(),
                    HOSTS.size(),
                    spawnerBlocks.length
            );
        });
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // HOSTS is filled only by register, so if that has not run no item-handler capability is
        // registered.
        if (HOSTS.isEmpty()) {
            return;
        }
        // One provider covers every host block; itemHandler decides per block entity whether to
        // expose an inventory.
        event.registerBlock(
                Capabilities.ItemHandler.BLOCK,
                (level, position, state, blockEntity, side) -> itemHandler(level, position, state, blockEntity, side),
                HOSTS.keySet().toArray(Block[]::new)
        );
    }

    /**
     * Chooses the entity class by block path instead of registry id; throws when the block has no
     * host, including before register has run.
     */
    static LegacyMachineBlockEntity create(BlockPos position, BlockState state) {
        MachineHost host = Objects.requireNonNull(HOSTS.get(state.getBlock()), "Missing recovered block-entity host mapping");
        ResourceLocation blockId = Objects.requireNonNull(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        if ("nicronium_infuser".equals(blockId.getPath())) {
            return new LegacyNicroniumInfuserBlockEntity(host.type(), position, state);
        }
        if ("sap_evaporator".equals(blockId.getPath())) {
            return new LegacySapEvaporatorBlockEntity(host.type(), position, state);
        }
        // The block path is compressiontable while its definition's registry id is
        // compression_table, which is why this check and createEntity use different strings.
        if ("compressiontable".equals(blockId.getPath())) {
            return new LegacyCompressionTableBlockEntity(host.type(), position, state);
        }
        return new LegacyMachineBlockEntity(host.type(), position, state, host.inventorySize());
    }

    /**
     * Used by each type's factory: picks a specialised subclass by registry id, otherwise a plain
     * machine entity sized from the definition.
     */
    private static LegacyMachineBlockEntity createEntity(
            BlockEntityType<?> type,
            BlockPos position,
            BlockState state,
            Definition definition
    ) {
        if ("nicronium_infuser".equals(definition.registryId())) {
            return new LegacyNicroniumInfuserBlockEntity(type, position, state);
        }
        if ("sap_evaporator".equals(definition.registryId())) {
            return new LegacySapEvaporatorBlockEntity(type, position, state);
        }
        if ("compression_table".equals(definition.registryId())) {
            return new LegacyCompressionTableBlockEntity(type, position, state);
        }
        return new LegacyMachineBlockEntity(type, position, state, definition.inventorySize());
    }

    /**
     * Zero before register has run.
     */
    public static int typeCount() {
        return TYPES.size();
    }

    public static int hostBlockCount() {
        return HOSTS.size();
    }

    /**
     * Takes a registry id such as rain_generator, not a block id; returns null for an unknown id
     * or before registration.
     */
    public static BlockEntityType<LegacyMachineBlockEntity> type(String id) {
        return TYPES.get(id);
    }

    public static BlockEntityType<LegacySpawnerBlockEntity> spawnerType() {
        return Objects.requireNonNull(SPAWNER_TYPE, "Recovered custom spawner block-entity type is not registered");
    }

    /**
     * Takes a block id and returns -1 when no definition hosts it, for example 30 for
     * shipment_filler and 0 for tentacle_synthesizer.
     */
    public static int inventorySizeForBlock(String blockId) {
        Definition definition = DEFINITIONS_BY_BLOCK.get(blockId);
        return definition == null ? -1 : definition.inventorySize();
    }

    /**
     * Reads only the static set, so it answers correctly before registration.
     */
    static boolean isMachineBlock(String blockId) {
        return MACHINE_BLOCK_IDS.contains(blockId);
    }

    public static int inventoryDropBlockCount() {
        return INVENTORY_DROP_BLOCK_IDS.size();
    }

    /**
     * False for blocks without a host as well as for hosts outside the drop list.
     */
    static boolean dropsInventory(Block block) {
        MachineHost host = HOSTS.get(block);
        return host != null && host.dropsInventory();
    }

    private static Definition definition(String registryId, int inventorySize, String... blockIds) {
        // List.of rejects null block ids, so a bad entry fails during class initialization.
        return new Definition(registryId, inventorySize, List.of(blockIds));
    }

    /**
     * The first factory that returns non-null wins, so an id handled by an earlier factory never
     * reaches the checks below it, and moving a branch can change which block class an id gets.
     */
    static Block createBlock(String id, BlockBehaviour.Properties properties) {
        Block recoveredMaterial = LegacyRecoveredMaterialBlocks.tryCreate(id, properties);
        if (recoveredMaterial != null) {
            return recoveredMaterial;
        }
        Block recoveredSpecial = LegacyRecoveredSpecialBlocks.tryCreate(id, properties);
        if (recoveredSpecial != null) {
            return recoveredSpecial;
        }
        Block recoveredGui = LegacyRecoveredGuiBlocks.tryCreate(id, properties);
        if (recoveredGui != null) {
            return recoveredGui;
        }
        Block dimensionPuzzle = LegacyDimensionPuzzleBlocks.tryCreate(id, properties);
        if (dimensionPuzzle != null) {
            return dimensionPuzzle;
        }
        Block gateway = LegacyGatewayBlocks.tryCreate(id, properties);
        if (gateway != null) {
            return gateway;
        }
        Block dimensionActivator = LegacyDimensionActivatorBlocks.tryCreate(id, properties);
        if (dimensionActivator != null) {
            return dimensionActivator;
        }
        Block recoveredInteractive = LegacyRecoveredInteractiveBlocks.tryCreate(id, properties);
        if (recoveredInteractive != null) {
            return recoveredInteractive;
        }
        Block recoveredPuzzle = LegacyRecoveredPuzzleBlocks.tryCreate(id, properties);
        if (recoveredPuzzle != null) {
            return recoveredPuzzle;
        }
        Block recoveredUtility = LegacyRecoveredUtilityBlocks.tryCreate(id, properties);
        if (recoveredUtility != null) {
            return recoveredUtility;
        }
        Block recoveredGame = LegacyRecoveredGameBlocks.tryCreate(id, properties);
        if (recoveredGame != null) {
            return recoveredGame;
        }
        Block recoveredTimeline = LegacyRecoveredTimelineBlocks.tryCreate(id, properties);
        if (recoveredTimeline != null) {
            return recoveredTimeline;
        }
        Block recoveredAdvanced = LegacyRecoveredAdvancedBlocks.tryCreate(id, properties);
        if (recoveredAdvanced != null) {
            return recoveredAdvanced;
        }
        Block recoveredMachine = LegacyRecoveredMachineBlocks.tryCreate(id, properties);
        if (recoveredMachine != null) {
            return recoveredMachine;
        }
        Block recoveredContest = LegacyRecoveredContestBlocks.tryCreate(id, properties);
        if (recoveredContest != null) {
            return recoveredContest;
        }
        Block recoveredSource = LegacyRecoveredSourceBlocks.tryCreate(id, properties);
        if (recoveredSource != null) {
            return recoveredSource;
        }
        if ("inkable_floor".equals(id)) {
            return new LegacyInkableBlock(properties);
        }
        if ("trialgate".equals(id)) {
            return new LegacyTrialGateBlock(properties);
        }
        // security_gate_3 has displayed level 3 and becomes a gate of level 2; a suffix that is
        // not an integer throws NumberFormatException.
        if (id.startsWith("security_gate_")) {
            // Gate ids are numbered from 1, security levels from 0.
            int displayedLevel = Integer.parseInt(id.substring("security_gate_".length()));
            return LegacySecurityBlock.gate(displayedLevel - 1, properties);
        }
        if (id.startsWith("neo_laserfield_")) {
            // Unlike the gates, laser field suffixes are used as the security level with no
            // offset.
            int securityLevel = Integer.parseInt(id.substring("neo_laserfield_".length()));
            return LegacySecurityBlock.laserField(securityLevel, properties);
        }
        if ("killer_vine".equals(id)) {
            return new LegacyMachineCropBlock("carnivorous_seeds", properties);
        }
        if ("chroma_game".equals(id)) {
            return new LegacyChromaGameBlock(properties);
        }
        if ("chroma_tile".equals(id)) {
            return new LegacyChromaTileBlock(properties);
        }
        if ("nicronium_infuser".equals(id)) {
            return new LegacyNicroniumInfuserBlock(properties);
        }
        if ("sap_evaporator".equals(id)) {
            return new LegacySapEvaporatorBlock(properties);
        }
        if ("compressiontable".equals(id)) {
            return new LegacyCompressionTableBlock(properties);
        }
        if ("fungal_blockage".equals(id)) {
            return new LegacyFungalBlockageBlock(properties);
        }
        // Maps the colour suffix to a type index from 0 to 4; any other suffix with this prefix
        // throws rather than falling through to the generic factory.
        if (id.startsWith("labyrinth_geolocator_")) {
            int type = switch (id) {
                case "labyrinth_geolocator_blue" -> 0;
                case "labyrinth_geolocator_green" -> 1;
                case "labyrinth_geolocator_red" -> 2;
                case "labyrinth_geolocator_yellow" -> 3;
                case "labyrinth_geolocator_core" -> 4;
                default -> throw new IllegalArgumentException("Unknown recovered geolocator id: " + id);
            };
            return new LegacyGeolocatorBlock(type, properties);
        }
        // Reached only by machine ids not matched above, since killer_vine, chroma_game,
        // nicronium_infuser, sap_evaporator and compressiontable are also machine ids but get
        // their specific blocks first.
        if (MACHINE_BLOCK_IDS.contains(id)) {
            return new LegacyMachineBlock(properties);
        }
        // Ids matched nowhere else go to LegacyBlockFactory, except these four crop blocks, each
        // bound to its seed item id.
        return switch (id) {
            case "gloglobes" -> new LegacyCropBlock("glowing_seeds", properties);
            case "emberleaf" -> new LegacyCropBlock("emberleaf_seeds", properties);
            case "space_pickle" -> new LegacyCropBlock("pickle_seeds", properties);
            case "moon_flower" -> new LegacyCropBlock("moonflower_seeds", properties);
            default -> LegacyBlockFactory.create(id, properties);
        };
    }

    private static ResourceLocation location(String path) {
        // tryBuild returns null for a path that is not a valid resource location, which
        // requireNonNull turns into an immediate exception.
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }

    private static IItemHandler itemHandler(Level level, BlockPos position, BlockState state,
            BlockEntity blockEntity, Direction side) {
        // A null result means the block exposes no item handler, which is what zero-inventory
        // machines and non-machine entities get.
        return blockEntity instanceof LegacyMachineBlockEntity machine && machine.inventorySize() > 0
                ? machine.itemHandler()
                : null;
    }

    /**
     * Entries of the static definition table; blockIds holds the block paths this type is valid
     * for.
     */
    private record Definition(String registryId, int inventorySize, List<String> blockIds) {
    }

    /**
     * Per-block data captured at registration so lookups by Block need no string comparison.
     */
    private record MachineHost(BlockEntityType<LegacyMachineBlockEntity> type, int inventorySize, boolean dropsInventory) {
    }
}
