/*
 * Registers the mod's sounds, blocks, block items, standalone items and creative tabs as NeoForge
 * fires each RegisterEvent, working from id lists loaded from a catalog, and keeps lookup maps for
 * later use. Each registry key has its own branch. Sounds and blocks are built from catalog ids,
 * and the item branch walks the already filled BLOCKS map to make one BlockItem per registered
 * block before adding the standalone items. It therefore needs the block branch to have run first.
 * Block properties come from LegacyBlockMetadata plus id substring rules, and item stack sizes
 * come from an override map and then a non-stackable set.
 */
package xol.lostinfinity.content;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.RegisterEvent;

import xol.lostinfinity.LostInfinity;
import xol.lostinfinity.item.LegacyItemFactory;
import xol.lostinfinity.item.LegacyToolItem;

public final class LegacyContent {
    public static final String GUIDE_ID = "lostinfinity_guide";

    /**
     * Loaded once at class initialisation; the registration loops follow the order of these lists.
     */
    private static final List<String> BLOCK_IDS = LegacyCatalog.load("blocks");
    private static final List<String> ITEM_IDS = LegacyCatalog.load("items");
    private static final List<String> SOUND_IDS = LegacyCatalog.load("sounds");

    /**
     * LinkedHashMap keeps insertion order, so the item branch creates block items in the same
     * order the blocks were registered; the constructor arguments are only capacity hints.
     */
    private static final Map<String, Block> BLOCKS = new LinkedHashMap<>(BLOCK_IDS.size());
    /**
     * Holds both block items and standalone items, hence the capacity of both lists combined.
     */
    private static final Map<String, Item> ITEMS = new LinkedHashMap<>(BLOCK_IDS.size() + ITEM_IDS.size());
    private static final Map<String, SoundEvent> SOUNDS = new LinkedHashMap<>(SOUND_IDS.size());

    /**
     * Ids here get a stack size of 1 unless LEGACY_STACK_SIZE_OVERRIDES also names them, because
     * the override map is checked first. Set.of throws on a duplicate element, so repeating an id
     * here makes class initialisation fail.
     */
    private static final Set<String> LEGACY_NON_STACKABLE_IDS = Set.of(
            "abyssal_curse", "abyssal_lantern", "acidic_concoction", "andromeda", "arc_blaster",
            "arc_of_the_forbidden", "arc_zapper", "astral_bow", "augment_slide_blight",
            "augment_slide_dash", "augment_slide_destructive", "augment_slide_emp",
            "augment_slide_explosive", "augment_slide_forcefield", "augment_slide_gravity",
            "augment_slide_heal", "augment_slide_hurt", "augment_slide_invisibility",
            "augment_slide_nightmares", "augment_slide_plague", "augment_slide_regenerative",
            "augment_slide_shatter", "augment_slide_slam", "augment_slide_summon",
            "augment_slide_teleport", "augment_slide_tether", "augment_slide_trailing",
            "augment_slide_unleash", "augmenticon_box", "aura_of_allegiance", "aurorus_blade",
            "aurorus_throwingknife", "aurorus_wand", "avenger", "beacon_of_darkness",
            "blade_of_the_conqueror", "blade_of_the_dead", "blade_of_the_forbidden", "bladesofconvergence",
            "bladesofduality", "bomb_delivery_drone", "bomb_deployer", "branch_of_life", "brand_of_the_forbidden",
            "brew_of_forbidden_arts", "call_of_the_cosmos", "cane_of_venoms", "chain_of_venoms",
            "champion_dodgeball", "cluster_knives", "comet_cannon", "comet_shower",
            "contagionater", "creeping_vine", "crystalizedgel", "cthulhu_spear",
            "cthulhu_sword_of_balance", "cthulhu_sword_of_peace", "cthulhu_sword_of_uncertainty",
            "cthulhu_sword_of_war", "dark_zapper", "darkworld_remote", "dawn_of_eternity",
            "death_mark", "deployable_cluster_cannon", "deployable_mortar_cannon", "dev_nadir",
            "droidconstructor", "droidconstructor_mk2", "droidconstructor_mk3", "droidrelocator",
            "droidrelocator_mk2", "droidrelocator_storage", "dryads_grip", "dueling_sword_dull",
            "dueling_sword_razor_edged", "dueling_sword_sharp", "dusk_of_eternity", "effigy_doll",
            "eidolon", "elastic_thread", "element_stone_unpowered", "elementium_bow_mk1",
            "elementium_bow_mk2", "elementium_bow_mk3", "emberstorm", "emp",
            "encrypted_power_blueprints", "ender_jumper", "energetic_heart", "essence_possessor",
            "ethereal_grasp", "everlasting_warlord", "flurry_of_the_forbidden", "fluxlantern",
            "fluxocron", "fracture_of_the_cosmos", "fury_of_the_feared", "galaxy_dragon",
            "galaxybeacon", "geocorrelator", "geolocation_orb", "ghosthunter", "gravitator",
            "guardian_elixir", "head_collector", "head_hunter", "holo_point", "holosaber",
            "hyper_knuckle", "infinite_fracture", "infinity_trident", "infinity_trident_mk2", "ink_gun",
            "ink_shotgun", "ion_bomb_receiver", "ionic_chakram", "ironheart_elixir", "kingslayer", "knifegun",
            "ktek", "laser_gun", "laser_zapper", "last_breath", "life_destabilizer", "life_reconfigurator",
            "lost_blades_of_infinity", "luminous_guardian", "magic_conch", "map_ambition",
            "map_anticipation", "map_cruelty", "map_perception", "map_resolve",
            "matter_recombiner", "micro_remote", "mirror_of_consumption", "molten_exothermite",
            "moonglow_blade", "moonglow_throwingknife", "moonglow_wand", "moonshaker",
            "multiversal_blade", "murky_mirror", "novacron_blade", "novacron_throwingknife",
            "novacron_wand", "nuclear_receiver", "orb_of_plagues", "phantom_blade", "pickle_portal",
            "plasma_emitter", "plasma_materializer", "plasma_quake", "player_essence",
            "potion_of_panic", "power_pulse", "power_puncher", "prime_elementium_bow",
            "puppet_master", "pylon_protector", "rainfall_collector", "rampage_injection",
            "rapid_tunneling_device", "debt_collector", "ray_of_selection", "razor_of_infinity",
            "reaction_chamber", "realm_cracker", "relic_of_the_mirage", "replica_infinity_gauntlet",
            "rift_maker", "rift_walker", "ring_of_illusions", "rapier_of_revenge", "rise_of_phantoms",
            "saber_claw", "sabre_of_the_pickle_lord", "scramble_device", "scroll_of_dark_incantation",
            "scroll_of_dark_reconstruction", "seabound_compass", "shipment_box", "skycrab_controller",
            "sniper_of_selection", "solar_globe", "solar_spear", "song_of_invigoration", "soundwave",
            "space_zapper", "spaceslinger", "staff_of_servitude", "starfire_blade", "starfire_throwingknife",
            "starfire_wand", "starstorm", "sticky_bomb_launcher", "stone_of_resurgence", "super_shocker",
            "sword_of_insanity", "sword_of_reverberance", "sword_of_selection",
            "tentacle_remote", "tesla_core", "tesla_towers", "the_apex", "the_black_hole", "the_selector",
            "the_star_soldier", "the_timekeeper", "theskyverge", "tnt_strapper", "twigoftrickery",
            "ultimatum_analyzer_empty", "ultragrowth_crystal_gel", "unstable_nitrous_bottle",
            "veggi_enigmatic", "veggi_relocator", "vitalitus", "wand_of_self_reflection", "whirlpool",
            "witchspike", "world_splitter", "wormhole_rifle", "x_screacher");
    /**
     * Exact stack sizes that win over the non-stackable set; Map.ofEntries likewise rejects
     * duplicate keys.
     */
    private static final Map<String, Integer> LEGACY_STACK_SIZE_OVERRIDES = Map.ofEntries(
            Map.entry("titan_ring", 5),
            Map.entry("explosive_strapped_firework", 16));

    private LegacyContent() {
    }

    /**
     * Called for every registry event; at most one branch matches and each returns after
     * registering, and events for any other registry do nothing here.
     */
    public static void register(RegisterEvent event) {
        if (event.getRegistryKey().equals(Registries.SOUND_EVENT)) {
            event.register(Registries.SOUND_EVENT, helper -> {
                for (String id : SOUND_IDS) {
                    ResourceLocation soundId = location(id);
                    // A variable-range event, so how far the sound carries scales with its volume
                    // instead of being fixed.
                    SoundEvent sound = SoundEvent.createVariableRangeEvent(soundId);
                    helper.register(soundId, sound);
                    // Until this runs, sound() and whisper() return null.
                    SOUNDS.put(id, sound);
                }
                LostInfinity.LOGGER.info("Registered {} recovered Lost Infinity sound events", SOUND_IDS.size());
            });
            return;
        }

        if (event.getRegistryKey().equals(Registries.BLOCK)) {
            event.register(Registries.BLOCK, helper -> {
                for (String id : BLOCK_IDS) {
                    if ("concentrated_acid".equals(id)) {
                        // Listed in the catalog but not registered as a block.
                        continue;
                    }
                    // LegacyBlockEntities picks the block class for the id, while propertiesFor
                    // supplies hardness, sound, light and occlusion.
                    Block block = LegacyBlockEntities.createBlock(id, propertiesFor(id));
                    helper.register(location(id), block);
                    BLOCKS.put(id, block);
                }
                // Counts BLOCKS rather than BLOCK_IDS, so skipped ids such as concentrated_acid
                // are not included.
                LostInfinity.LOGGER.info("Registered {} recovered Lost Infinity blocks", BLOCKS.size());
            });
            return;
        }

        if (event.getRegistryKey().equals(Registries.ITEM)) {
            event.register(Registries.ITEM, helper -> {
                // Iterates BLOCKS, not BLOCK_IDS, so only blocks that were actually registered get
                // an item. A skipped id like concentrated_acid therefore gets no block item, and
                // this loop finds nothing if the block event has not fired yet.
                for (Map.Entry<String, Block> entry : BLOCKS.entrySet()) {
                    // Ids beginning with launch_coordinator_ get the LegacyLaunchCoordinatorItem
                    // subclass, and every other block gets a plain BlockItem with default
                    // properties.
                    BlockItem blockItem = entry.getKey().startsWith("launch_coordinator_")
                            ? new LegacyLaunchCoordinatorItem(entry.getValue(), new Item.Properties())
                            : new BlockItem(entry.getValue(), new Item.Properties());
                    helper.register(location(entry.getKey()), blockItem);
                    ITEMS.put(entry.getKey(), blockItem);
                }
                // Standalone items are registered after all block items, each with stack rules
                // from itemPropertiesFor.
                for (String id : ITEM_IDS) {
                    Item item = LegacyItemFactory.create(id, itemPropertiesFor(id));
                    helper.register(location(id), item);
                    ITEMS.put(id, item);
                }
                LostInfinity.LOGGER.info("Registered {} recovered Lost Infinity items and block items", ITEMS.size());
            });
            return;
        }

        if (event.getRegistryKey().equals(Registries.CREATIVE_MODE_TAB)) {
            event.register(Registries.CREATIVE_MODE_TAB, helper -> {
                for (LegacyCreativeTabs.Definition definition : LegacyCreativeTabs.definitions()) {
                    helper.register(location(definition.id()), LegacyCreativeTabs.build(definition));
                }
                LostInfinity.LOGGER.info("Registered {} source-defined Lost Infinity creative tabs", LegacyCreativeTabs.definitions().size());
            });
        }
    }

    /**
     * Returns null for an unknown id, for a skipped id, or before the block event has run.
     */
    public static Block block(String id) {
        return BLOCKS.get(id);
    }

    public static Item item(String id) {
        return ITEMS.get(id);
    }

    /**
     * Returns the catalog list itself, whether or not each id was registered.
     */
    public static List<String> recoveredItemIds() {
        return ITEM_IDS;
    }

    /**
     * May include ids such as concentrated_acid that have no registered block.
     */
    public static List<String> recoveredBlockIds() {
        return BLOCK_IDS;
    }

    public static SoundEvent sound(String id) {
        return SOUNDS.get(id);
    }

    /**
     * floorMod keeps any int, negative ones included, in the range 0 to 4. For example, index 7
     * gives 2 and so whisper_3, and index -1 gives 4 and falls to whisper_5. The result is null
     * before sounds are registered.
     */
    public static SoundEvent whisper(int index) {
        return switch (Math.floorMod(index, 5)) {
            case 0 -> sound("whisper_1");
            case 1 -> sound("whisper_2");
            case 2 -> sound("whisper_3");
            case 3 -> sound("whisper_4");
            default -> sound("whisper_5");
        };
    }

    private static ResourceLocation location(String path) {
        // tryBuild returns null for a path that is not a valid resource path, such as one with
        // uppercase letters, and requireNonNull turns that into an immediate exception during
        // registration.
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }

    private static BlockBehaviour.Properties propertiesFor(String id) {
        // The lowercased copy is used only for substring matching; the metadata lookup uses the id
        // as given.
        String normalized = id.toLowerCase(Locale.ROOT);
        LegacyBlockMetadata.Definition metadata = LegacyBlockMetadata.get(id);
        // Every block starts with stone map colour, and its hardness, blast resistance and sound
        // type come from its metadata entry.
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(metadata.hardness(), metadata.resistance())
                .sound(metadata.sound());

        // Plain substring matching, so any id containing one of these fragments (for example one
        // ending in _glass_pane or containing vine) is marked non-occluding and does not cull
        // neighbouring faces.
        if (containsAny(normalized, "glass", "barrier", "flower", "plant", "vine", "leaves", "web")) {
            properties = properties.noOcclusion();
        }
        // Gives the same light level to every state of the block; a level of zero or below leaves
        // the default of no light.
        if (metadata.lightLevel() > 0) {
            properties = properties.lightLevel(state -> metadata.lightLevel());
        }
        // With this set, the block drops nothing unless it is mined with the correct tool.
        if (metadata.requiresCorrectTool()) {
            properties = properties.requiresCorrectToolForDrops();
        }
        return properties;
    }

    private static Item.Properties itemPropertiesFor(String id) {
        // Only forgefirepickaxe gets the InfiniteProperties subclass, and every other id starts
        // from default properties.
        Item.Properties properties = "forgefirepickaxe".equals(id)
                ? new LegacyToolItem.InfiniteProperties()
                : new Item.Properties();
        // The override is checked before the set. titan_ring gives 5, ktek is not overridden but
        // is in the set and gives 1, and an id in neither keeps the default stack size.
        Integer stackSize = LEGACY_STACK_SIZE_OVERRIDES.get(id);
        if (stackSize != null) {
            return properties.stacksTo(stackSize);
        }
        return LEGACY_NON_STACKABLE_IDS.contains(id) ? properties.stacksTo(1) : properties;
    }

    /**
     * Returns true on the first fragment found, and false when none match or no fragments are
     * given.
     */
    private static boolean containsAny(String value, String... fragments) {
        for (String fragment : fragments) {
            if (value.contains(fragment)) {
                return true;
            }
        }
        return false;
    }
}
