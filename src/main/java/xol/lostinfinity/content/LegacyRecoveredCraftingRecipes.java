/*
 * Holds fixed recipe tables for a group of item-processing machines and traders, with every item
 * named by its registry path string, and uses them in two ways. jeiRecipes walks each table, plus
 * inline trade and machine entries, and turns them into immutable JeiRecipe display entries. The
 * package-level methods such as augmentor, modulator, fabrication, fossilCombiner, deconstruct and
 * charge compute a machine's output from real stacks. Every id resolves through
 * LegacyContent.item, and an id with no item becomes an empty stack. Depending on the helper, that
 * empty stack is either filtered out of a list or makes addJeiRecipe skip the whole display entry.
 * All tables are static and built at class initialisation, so no setup call or call order is
 * needed.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.item.LegacyAugmenticonBoxItem;

/**
 * Static-only holder; the private constructor below stops it being instantiated.
 */
public final class LegacyRecoveredCraftingRecipes {
    /**
     * List position is the ordinal that augmentor stores in a box's augment list, so reordering or
     * inserting entries changes what already-stored ordinals refer to. The list has 20 entries,
     * ordinals 0 to 19, which matches augmentor's cap of 20 augments per box.
     */
    private static final List<String> SLIDES = List.of(
            "augment_slide_dash", "augment_slide_slam", "augment_slide_invisibility",
            "augment_slide_forcefield", "augment_slide_teleport", "augment_slide_heal",
            "augment_slide_hurt", "augment_slide_summon", "augment_slide_blight",
            "augment_slide_plague", "augment_slide_emp", "augment_slide_shatter",
            "augment_slide_tether", "augment_slide_unleash", "augment_slide_gravity",
            "augment_slide_nightmares", "augment_slide_explosive", "augment_slide_trailing",
            "augment_slide_destructive", "augment_slide_regenerative");

    /**
     * Each entry is an output followed by three ingredients matched in any order by moduleCreator.
     * The first matching entry in list order wins. advanced_signal_receiver appears in two
     * entries, but their other ingredients differ, so no input set matches both.
     */
    private static final List<ModuleRecipe> MODULE_CREATOR = List.of(
            module("module_acceleration", "supermutated_batwing", "supermutated_wing", "superstimulant"),
            module("module_power", "power_control_disc", "overcharged_cell", "power_clamp"),
            module("module_restoration", "lifeboundemerald", "jar_of_syrup", "lifestrain_enigma"),
            module("module_range", "advanced_signal_receiver", "geocoordinated_orb", "nanofluoric_acid"),
            module("module_conversion", "atomic_cell", "fractured_multiversite", "volatile_gloop"),
            module("module_durability", "durable_husk", "crystallized_alloy", "supermutated_pelt"),
            module("module_hexing", "crystal_of_curses", "ghostly_husk", "cursedemerald"),
            module("module_weight", "ultralight_dust", "weightless_gem", "gravity_core"),
            module("module_transmitting", "murky_clay", "reconfigured_matter", "advanced_signal_receiver"),
            module("module_biocalibration", "astral_organ", "organic_shadow_matter", "biosynced_clock"));

    /**
     * Fields are output, two modules, base armor and a material that must fill all three ingot
     * slots. modulator accepts the two modules in either order, but the armor must match exactly.
     */
    private static final List<ModulatorRecipe> MODULATOR = List.of(
            modulator("vampyreon_prime_helmet", "module_range", "module_power", "vampyreon_helmet", "malicium_condensed"),
            modulator("vampyreon_prime_leggings", "module_range", "module_restoration", "vampyreon_leggings", "malicium_condensed"),
            modulator("vampyreon_prime_boots", "module_range", "module_acceleration", "vampyreon_boots", "malicium_condensed"),
            modulator("vampyreon_prime_chestplate", "module_range", "module_conversion", "vampyreon_chestplate", "malicium_condensed"),
            modulator("spectros_prime_helmet", "module_hexing", "module_weight", "spectros_helmet", "etherium_condensed"),
            modulator("spectros_prime_leggings", "module_hexing", "module_restoration", "spectros_leggings", "etherium_condensed"),
            modulator("spectros_prime_boots", "module_hexing", "module_transmitting", "spectros_boots", "etherium_condensed"),
            modulator("spectros_prime_chestplate", "module_hexing", "module_durability", "spectros_chestplate", "etherium_condensed"),
            modulator("vitraliton_prime_helmet", "module_restoration", "module_power", "vitraliton_helmet", "polarium_condensed"),
            modulator("vitraliton_prime_leggings", "module_restoration", "module_durability", "vitraliton_leggings", "polarium_condensed"),
            modulator("vitraliton_prime_boots", "module_restoration", "module_conversion", "vitraliton_boots", "polarium_condensed"),
            modulator("vitraliton_prime_chestplate", "module_restoration", "module_acceleration", "vitraliton_chestplate", "polarium_condensed"),
            modulator("blightcyst_prime_helmet", "module_biocalibration", "module_power", "blightcyst_helmet", "kyvorium_condensed"),
            modulator("blightcyst_prime_leggings", "module_biocalibration", "module_durability", "blightcyst_leggings", "kyvorium_condensed"),
            modulator("blightcyst_prime_boots", "module_biocalibration", "module_transmitting", "blightcyst_boots", "kyvorium_condensed"),
            modulator("blightcyst_prime_chestplate", "module_biocalibration", "module_conversion", "blightcyst_chestplate", "kyvorium_condensed"));

    /**
     * Each recipe has exactly seven positional slots, and fabrication matches them index by index.
     * An empty string means that slot must be empty. The fabrication helper throws at class
     * initialisation if any entry has a different count. The display path drops the empty slots,
     * so JEI shows only the filled inputs, not their layout.
     */
    private static final List<FabricationRecipe> FABRICATION = List.of(
            fabrication("vampyreon_helmet",
                    "incadium_condensed", "incadium_condensed", "emberium_condensed",
                    "", "emberium_condensed", "", ""),
            fabrication("vampyreon_chestplate",
                    "incadium_condensed", "incadium_condensed", "emberium_condensed",
                    "noxerium_condensed", "emberium_condensed", "emberium_condensed", "emberium_condensed"),
            fabrication("vampyreon_leggings",
                    "emberium_condensed", "emberium_condensed", "emberium_condensed",
                    "", "emberium_condensed", "emberium_condensed", "emberium_condensed"),
            fabrication("vampyreon_boots",
                    "", "", "emberium_condensed",
                    "", "emberium_condensed", "noxerium_condensed", "noxerium_condensed"),
            fabrication("plasmythic_helmet",
                    "crystonium_condensed", "crystonium_condensed", "kylaxium_condensed",
                    "", "kylaxium_condensed", "", ""),
            fabrication("plasmythic_chestplate",
                    "crystonium_condensed", "crystonium_condensed", "kylaxium_condensed",
                    "phytrosium_condensed", "kylaxium_condensed", "kylaxium_condensed", "kylaxium_condensed"),
            fabrication("plasmythic_leggings",
                    "kylaxium_condensed", "kylaxium_condensed", "crystonium_condensed",
                    "", "crystonium_condensed", "kylaxium_condensed", "kylaxium_condensed"),
            fabrication("plasmythic_boots",
                    "", "", "kylaxium_condensed",
                    "", "kylaxium_condensed", "phytrosium_condensed", "phytrosium_condensed"),
            fabrication("spectros_helmet",
                    "olysium_condensed", "olysium_condensed", "detherium_condensed",
                    "", "detherium_condensed", "", ""),
            fabrication("spectros_chestplate",
                    "olysium_condensed", "olysium_condensed", "detherium_condensed",
                    "xerovium_condensed", "detherium_condensed", "detherium_condensed", "detherium_condensed"),
            fabrication("spectros_leggings",
                    "detherium_condensed", "detherium_condensed", "detherium_condensed",
                    "", "detherium_condensed", "detherium_condensed", "detherium_condensed"),
            fabrication("spectros_boots",
                    "", "", "detherium_condensed",
                    "", "detherium_condensed", "xerovium_condensed", "xerovium_condensed"),
            fabrication("vitraliton_helmet",
                    "phytrosium_condensed", "phytrosium_condensed", "xerovium_condensed",
                    "", "xerovium_condensed", "", ""),
            fabrication("vitraliton_chestplate",
                    "xerovium_condensed", "xerovium_condensed", "phytrosium_condensed",
                    "hextorium_condensed", "phytrosium_condensed", "xerovium_condensed", "xerovium_condensed"),
            fabrication("vitraliton_leggings",
                    "xerovium_condensed", "xerovium_condensed", "hextorium_condensed",
                    "", "hextorium_condensed", "xerovium_condensed", "xerovium_condensed"),
            fabrication("vitraliton_boots",
                    "", "", "phytrosium_condensed",
                    "", "phytrosium_condensed", "xerovium_condensed", "xerovium_condensed"),
            fabrication("blightcyst_helmet",
                    "vellorium_condensed", "vellorium_condensed", "kylaxium_condensed",
                    "", "kylaxium_condensed", "", ""),
            fabrication("blightcyst_chestplate",
                    "vellorium_condensed", "vellorium_condensed", "vellorium_condensed",
                    "kylaxium_condensed", "vellorium_condensed", "hextorium_condensed", "hextorium_condensed"),
            fabrication("blightcyst_leggings",
                    "vellorium_condensed", "vellorium_condensed", "hextorium_condensed",
                    "", "vellorium_condensed", "vellorium_condensed", "vellorium_condensed"),
            fabrication("blightcyst_boots",
                    "", "", "hextorium_condensed",
                    "", "hextorium_condensed", "vellorium_condensed", "vellorium_condensed"),
            fabrication("bionic_veggitron_helmet",
                    "biosynthium_condensed", "biosynthium_condensed", "biosynthium_condensed",
                    "", "biosynthium_condensed", "", ""),
            fabrication("bionic_veggitron_chestplate",
                    "biosynthium_condensed", "biosynthium_condensed", "biosynthium_condensed",
                    "biosynthium_condensed", "biosynthium_condensed", "biosynthium_condensed", "biosynthium_condensed"),
            fabrication("bionic_veggitron_leggings",
                    "biosynthium_condensed", "biosynthium_condensed", "biosynthium_condensed",
                    "", "biosynthium_condensed", "biosynthium_condensed", "biosynthium_condensed"),
            fabrication("bionic_veggitron_boots",
                    "", "", "biosynthium_condensed",
                    "", "biosynthium_condensed", "biosynthium_condensed", "biosynthium_condensed"),
            fabrication("graviterium_helmet",
                    "detherium_condensed", "detherium_condensed", "astrallium_condensed",
                    "", "astrallium_condensed", "", ""),
            fabrication("graviterium_chestplate",
                    "detherium_condensed", "detherium_condensed", "astrallium_condensed",
                    "emberium_condensed", "astrallium_condensed", "astrallium_condensed", "astrallium_condensed"),
            fabrication("graviterium_leggings",
                    "astrallium_condensed", "astrallium_condensed", "detherium_condensed",
                    "", "detherium_condensed", "astrallium_condensed", "astrallium_condensed"),
            fabrication("graviterium_boots",
                    "", "", "astrallium_condensed",
                    "", "astrallium_condensed", "emberium_condensed", "emberium_condensed"));

    /**
     * Kept separately from FABRICATION rather than derived from it, so a new fabrication material
     * has to be added here too before isFabricationInput accepts it. It holds fourteen condensed
     * materials; malicium, etherium and polarium are not among them.
     */
    private static final List<String> FABRICATION_INPUTS = List.of(
            "astrallium_condensed", "crystonium_condensed", "detherium_condensed",
            "emberium_condensed", "incadium_condensed", "hextorium_condensed",
            "kylaxium_condensed", "noxerium_condensed", "olysium_condensed",
            "vellorium_condensed", "xerovium_condensed", "phytrosium_condensed",
            "kyvorium_condensed", "biosynthium_condensed");

    /**
     * Maps an input item path to the item paths it breaks into. Map.ofEntries throws on a
     * duplicate key at class initialisation, so each input may appear only once. Gems are
     * themselves keys mapping to cubes, so the output of one deconstruction can be deconstructed
     * again. Iteration order of this map is unspecified, which makes the order of deconstructor
     * display entries unspecified too.
     */
    private static final Map<String, List<String>> DECONSTRUCTOR = Map.ofEntries(
            entry("drink_of_duality", "gem_duality"),
            entry("bladesofduality", "gem_duality"),
            entry("theskyverge", "gem_aspiration"),
            entry("mirror_shield", "gem_misdirection"),
            entry("lifevessel", "gem_misdirection"),
            entry("axiom_celestarium", "gem_vengeance"),
            entry("blade_of_the_dead", "gem_dread"),
            entry("portable_beacon", "gem_imposition"),
            entry("ironheart_elixir", "gem_imposition"),
            entry("head_collector", "gem_retrospection"),
            entry("plasma_materializer", "gem_anxiety"),
            entry("comet_shower", "gem_anxiety"),
            entry("relic_of_the_mirage", "gem_perception"),
            entry("ray_of_selection", "gem_perception"),
            entry("prime_elementium_bow", "gem_perception"),
            entry("super_shocker", "gem_anticipation", "gem_anxiety"),
            entry("the_star_soldier", "gem_anticipation", "gem_anxiety"),
            entry("mirror_of_consumption", "gem_resolve"),
            entry("flask_of_the_corrupted", "gem_resolve"),
            entry("arc_of_the_forbidden", "gem_resolve", "gem_vengeance",
                    "gem_duality", "gem_misdirection"),
            entry("rift_maker", "gem_cruelty"),
            entry("rampage_injection", "gem_ambition"),
            entry("gigacron", "gem_ambition"),
            entry("fury_of_the_feared", "gem_ambition"),
            entry("life_reconfigurator", "gem_ingenuity"),
            entry("hexbreaker", "gem_ingenuity"),
            entry("fluxlantern", "gem_ingenuity"),
            entry("droidconstructor", "gem_corruption"),
            entry("aura_of_allegiance", "gem_ambition", "gem_resolve",
                    "gem_dread", "gem_ingenuity"),
            entry("dusk_of_eternity", "cube_ingenuity"),
            entry("gem_duality", "cube_duality"),
            entry("gem_aspiration", "cube_aspiration"),
            entry("gem_misdirection", "cube_misdirection"),
            entry("gem_vengeance", "cube_vengeance"),
            entry("gem_dread", "cube_dread"),
            entry("gem_imposition", "cube_imposition"),
            entry("gem_retrospection", "cube_retrospection"),
            entry("gem_anxiety", "cube_anxiety"),
            entry("gem_perception", "cube_perception"),
            entry("gem_anticipation", "cube_anticipation"),
            entry("gem_resolve", "cube_resolve"),
            entry("gem_cruelty", "cube_cruelty"),
            entry("gem_ambition", "cube_ambition"),
            entry("gem_ingenuity", "cube_ingenuity"),
            entry("gem_corruption", "cube_corruption"));

    /**
     * chargeKey uses the text after the last underscore of each id as the charge key stored on the
     * pickaxe. For example, reactive_crystal_emberium gives emberium.
     */
    private static final String[] CHARGING_CRYSTALS = {
            "reactive_crystal_emberium", "reactive_crystal_hextorium",
            "reactive_crystal_crystonium", "reactive_crystal_astrallium",
            "reactive_crystal_kylaxium", "reactive_crystal_vellorium",
            "reactive_crystal_incadium", "reactive_crystal_noxerium",
            "reactive_crystal_olysium", "reactive_crystal_detherium",
            "reactive_crystal_phytrosium", "reactive_crystal_xerovium"
    };

    private LegacyRecoveredCraftingRecipes() {
    }

    /**
     * Builds the display list in a fixed sequence of groups, except for the deconstructor group,
     * whose order follows the map. Each candidate passes through addJeiRecipe, which drops entries
     * that contain unresolved items. processingTicks is 0 wherever a machine has no stated
     * duration.
     */
    public static List<JeiRecipe> jeiRecipes() {
        List<JeiRecipe> recipes = new ArrayList<>();
        // Each slide is shown applied to a fresh, empty box. The result therefore comes from the
        // real augmentor logic: a box whose list holds just that slide's ordinal.
        for (String slide : SLIDES) {
            ItemStack box = stack("augmenticon_box");
            ItemStack slideStack = stack(slide);
            ItemStack result = augmentor(box, slideStack);
            addJeiRecipe(recipes, "augmentor", List.of(box, slideStack), List.of(result), 0);
        }
        for (ModuleRecipe recipe : MODULE_CREATOR) {
            addJeiRecipe(recipes, "module_creator", stacks(recipe.ingredients()),
                    List.of(stack(recipe.output())), 0);
        }
        for (ModulatorRecipe recipe : MODULATOR) {
            // The material is passed three times so the display shows all three ingot slots that
            // modulator checks.
            addJeiRecipe(recipes, "modulator", stacks(
                    recipe.module1(), recipe.module2(), recipe.armor(),
                    recipe.material(), recipe.material(), recipe.material()),
                    List.of(stack(recipe.output())), 0);
        }
        for (FabricationRecipe recipe : FABRICATION) {
            addJeiRecipe(recipes, "fabrication_table", stacks(recipe.inputs()),
                    List.of(stack(recipe.output())), 0);
        }
        // Lists the seven filled fossil slots in the same order as the 15-slot pattern in
        // fossilCombiner, without the empty positions.
        addJeiRecipe(recipes, "fossil_combiner", stacks(
                "fossil_ribbed_tail", "fossil_small_ribs", "fossil_small_ribs",
                "fossil_small_ribs", "fossil_eel_topjaw", "fossil_ribbed_tail",
                "fossil_eel_botjaw"), List.of(stack("remains_pelican_eel")), 0);
        for (Map.Entry<String, List<String>> entry : DECONSTRUCTOR.entrySet()) {
            addJeiRecipe(recipes, "deconstructor", List.of(stack(entry.getKey())),
                    stacks(entry.getValue().toArray(String[]::new)), 0);
        }
        // Uses the real charge logic on a fresh pickaxe. With 10 crystals and current charge 0,
        // cost is min(10, (250 - 0 + 24) / 25 = 10) = 10, so the shown result is a pickaxe at the
        // 250 cap.
        for (String crystal : CHARGING_CRYSTALS) {
            ItemStack pickaxe = stack("forgefirepickaxe");
            ItemStack crystalStack = stack(crystal);
            crystalStack.setCount(10);
            ChargeResult result = charge(pickaxe, crystalStack);
            addJeiRecipe(recipes, "pickchargingtable", List.of(pickaxe, crystalStack),
                    List.of(result.output()), 0);
        }
        // Registered once for each input order, so both arrangements appear as separate entries
        // with 120 processing ticks.
        addJeiRecipe(recipes, "fusion_table", stacks("ionite_bar", "inverse_magnecronite"),
                List.of(stack("polyionite")), 120);
        addJeiRecipe(recipes, "fusion_table", stacks("inverse_magnecronite", "ionite_bar"),
                List.of(stack("polyionite")), 120);
        addJeiRecipe(recipes, "chemistry_radiochronic", List.of(
                stack("solarum_vial", 3), stack("polyamplification_solution", 3),
                stack("radioactive_isotopes", 3)), List.of(stack("radiochronic_isotope")), 0);
        addJeiRecipe(recipes, "chemistry_negametric", List.of(
                stack("chrome_alum_vial", 2), stack("gigacharge_solutions", 4),
                stack("negative_magnecronite", 3)), List.of(stack("negametric_isotope")), 0);
        addJeiRecipe(recipes, "item_charger", List.of(stack("power_drive", 10),
                stack("power_drive", 10), stack("power_drive", 10), stack("power_drive", 10)),
                List.of(stack("head_collector")), 0);
        // The only entry with no outputs. addJeiRecipe exempts the rainfall_generator id from its
        // empty-output rule, so this entry is kept with 200 ticks.
        addJeiRecipe(recipes, "rainfall_generator", List.of(stack("bag_of_magic_crystals")),
                List.of(), 200);
        // The twelve zirconia colours are listed as the outputs of one mystery box.
        addJeiRecipe(recipes, "mystery_box", List.of(stack("mystery_box")), stacks(
                "zirconia_aubergine", "zirconia_celadon", "zirconia_cerulean", "zirconia_citrine",
                "zirconia_crimson", "zirconia_ivory", "zirconia_malachite", "zirconia_midnight",
                "zirconia_musky", "zirconia_mythic", "zirconia_oyster", "zirconia_rosewood"), 0);
        addJeiRecipe(recipes, "archeologist", List.of(stack("remains_pelican_eel")),
                List.of(stack("silver_token", 16)), 0);

        // Trader ids are stored in the machineId field, so trades and machine recipes share the
        // JeiRecipe type. Passing null with count 0 for the second input makes a single-input
        // trade.
        addTradeRecipe(recipes, "blackmarket", "mastercrafted_alloy", 1,
                "container_of_collection_full", 1, "dual_weapon_convertor", 1);
        addTradeRecipe(recipes, "blackmarket", "crystallized_alloy", 1,
                "container_of_collection_full", 1, "direct_weapon_convertor", 1);
        addTradeRecipe(recipes, "blackmarket", "starcrystal_capacitor", 1,
                "container_of_collection_full", 1, "ultrapowered_capacitor", 1);
        addTradeRecipe(recipes, "blackmarket", "gigacharge_solutions", 1,
                "container_of_collection_full", 1, "minor_multiversal_device", 1);
        addTradeRecipe(recipes, "blackmarket", "unstable_ingot", 1,
                "container_of_collection_full", 1, "radioactive_isotopes", 1);
        // Each of the four fragments is a separate one-fragment trade for the same broach.
        for (String fragment : new String[]{
                "deviant_fragment_bl", "deviant_fragment_br",
                "deviant_fragment_tr", "deviant_fragment_tl"}) {
            addTradeRecipe(recipes, "blackmarket", fragment, 1, null, 0,
                    "broach_of_deviancy", 1);
        }
        addTradeRecipe(recipes, "blackmarket", "silver_token", 1, null, 0,
                "hypersonic_drive_chamber", 1);
        addTradeRecipe(recipes, "blackmarket", "amazonite_token", 1,
                "reactive_mushroom", 1, "super_cell", 1);
        addTradeRecipe(recipes, "blackmarket", "amazonite_token", 1,
                "ghostly_husk", 1, "etherstock_seeds", 1);
        addTradeRecipe(recipes, "blackmarket", "box_of_life", 1, null, 0,
                "gold_token", 1);

        // Each cure sample is bought for one gold token, one trade per sample.
        for (String[] trade : new String[][]{
                {"cure_sample_blue", "blue"}, {"cure_sample_green", "green"},
                {"cure_sample_orange", "orange"}, {"cure_sample_pink", "pink"},
                {"cure_sample_yellow", "yellow"}}) {
            addTradeRecipe(recipes, "chemist", "gold_token", 1, null, 0,
                    trade[0], 1);
        }
        addTradeRecipe(recipes, "chemist", "amazonite_token", 1, null, 0,
                "magic_biopowder", 1);
        addTradeRecipe(recipes, "chemist", "corrupted_root", 1,
                "container_of_collection_full", 1, "colixium_catenation_pouch", 1);
        addTradeRecipe(recipes, "chemist", "ghostly_husk", 1,
                "container_of_collection_full", 1, "phoroxium_catenation_pouch", 1);
        addTradeRecipe(recipes, "chemist", "luminescent_cubes", 1,
                "container_of_collection_full", 1, "laraxium_catenation_pouch", 1);

        // Each call adds four trades under the trader id zirconia_ plus the colour. The musky and
        // rosewood traders get different diamond trades from the other colours.
        addZirconiaTradeRecipes(recipes, "aubergine", "zirconia_aubergine",
                "dangerous_accelerant", "energy_splitter");
        addZirconiaTradeRecipes(recipes, "celadon", "zirconia_celadon",
                "super_inductor", "advanced_relay");
        addZirconiaTradeRecipes(recipes, "cerulean", "zirconia_cerulean",
                "power_plug", "cerulean_lens");
        addZirconiaTradeRecipes(recipes, "citrine", "zirconia_citrine",
                "citrine_thyratron", "citrine_supercharger");
        addZirconiaTradeRecipes(recipes, "crimson", "zirconia_crimson",
                "power_funnel", "crimson_transducer");
        addZirconiaTradeRecipes(recipes, "ivory", "zirconia_ivory",
                "chrome_alum_vial", "ink_pen");
        addZirconiaTradeRecipes(recipes, "malachite", "zirconia_malachite",
                "movement_sensor", "malachite_inclinometer");
        addZirconiaTradeRecipes(recipes, "midnight", "zirconia_midnight",
                "laser_pointer", "rgb_illuminator");
        addZirconiaTradeRecipes(recipes, "mythic", "zirconia_mythic",
                "spacebound_altimeter", "complex_gyroscope");
        addZirconiaTradeRecipes(recipes, "oyster", "zirconia_oyster",
                "elliptical_projector", "simple_microcontroller");
        addZirconiaTradeRecipes(recipes, "musky", "zirconia_musky",
                "void_box", "super_booster");
        addZirconiaTradeRecipes(recipes, "rosewood", "zirconia_rosewood",
                "polyswitch", "spark_chamber");

        // Pairs of ingot path and condensed path. Each pair becomes a compression recipe that
        // takes 25 ingots and gives one condensed item over 500 ticks.
        String[][] condensed = {
                {"astrallium_ingot", "astrallium_condensed"},
                {"crystonium_ingot", "crystonium_condensed"},
                {"detherium_ingot", "detherium_condensed"},
                {"emberium_ingot", "emberium_condensed"},
                {"hextorium_ingot", "hextorium_condensed"},
                {"incadium_ingot", "incadium_condensed"},
                {"kylaxium_ingot", "kylaxium_condensed"},
                {"noxerium_ingot", "noxerium_condensed"},
                {"olysium_ingot", "olysium_condensed"},
                {"vellorium_ingot", "vellorium_condensed"},
                {"xerovium_ingot", "xerovium_condensed"},
                {"phytrosium_ingot", "phytrosium_condensed"},
                {"kyvorium_ingot", "kyvorium_condensed"},
                {"biosynthium_ingot", "biosynthium_condensed"},
                {"malicium_ingot", "malicium_condensed"},
                {"etherium_ingot", "etherium_condensed"},
                {"polarium_ingot", "polarium_condensed"}
        };
        // The count is set after stack() resolves the ingot. If the ingot is not registered, the
        // stack stays empty and addJeiRecipe skips the recipe.
        for (String[] pair : condensed) {
            ItemStack input = stack(pair[0]);
            input.setCount(25);
            addJeiRecipe(recipes, "compressiontable", List.of(input),
                    List.of(stack(pair[1])), 500);
        }
        addJeiRecipe(recipes, "nicronium_infuser",
                List.of(stack("nicronium"), stack("powerful_polarcronite")),
                List.of(stack("infused_nicronium")), 1500);
        addJeiRecipe(recipes, "sap_evaporator",
                List.of(stack("jar_of_sap"), stack("pyre_log")),
                List.of(stack("jar_of_syrup")), 100);
        // Returns an immutable copy, so callers cannot change the working list.
        return List.copyOf(recipes);
    }

    /**
     * Resolves ids into stacks and silently skips null, empty and unregistered ids. The result can
     * therefore be shorter than the arguments, or even empty, but never contains an empty stack.
     * The returned list is immutable.
     */
    private static List<ItemStack> stacks(String... ids) {
        List<ItemStack> stacks = new ArrayList<>(ids.length);
        for (String id : ids) {
            if (id == null || id.isEmpty()) {
                continue;
            }
            ItemStack stack = stack(id);
            if (!stack.isEmpty()) {
                stacks.add(stack);
            }
        }
        return List.copyOf(stacks);
    }

    /**
     * Resolves an id and applies the count only when the item exists, so an unknown id still
     * yields an empty stack.
     */
    private static ItemStack stack(String id, int count) {
        ItemStack result = stack(id);
        if (!result.isEmpty()) {
            result.setCount(count);
        }
        return result;
    }

    /**
     * Precedence groups the third clause as outputs.isEmpty() && not rainfall_generator. An entry
     * is rejected if any input or output stack is empty, or if it has no outputs at all, unless it
     * belongs to the rainfall generator.
     */
    private static void addJeiRecipe(List<JeiRecipe> recipes, String machineId,
            List<ItemStack> inputs, List<ItemStack> outputs, int processingTicks) {
        if (inputs.stream().anyMatch(ItemStack::isEmpty)
                || outputs.stream().anyMatch(ItemStack::isEmpty)
                || outputs.isEmpty() && !"rainfall_generator".equals(machineId)) {
            return;
        }
        recipes.add(new JeiRecipe(machineId, inputs, outputs, processingTicks));
    }

    /**
     * Builds up to two input stacks. An input id that resolves to no item is left out of the list
     * instead of rejecting the trade, while an unresolved output makes addJeiRecipe skip the
     * trade.
     */
    private static void addTradeRecipe(List<JeiRecipe> recipes, String traderId,
            String input1, int input1Count, String input2, int input2Count,
            String output, int outputCount) {
        List<ItemStack> inputs = new ArrayList<>(2);
        ItemStack first = stack(input1, input1Count);
        if (!first.isEmpty()) {
            inputs.add(first);
        }
        // A null or empty second id means a one-input trade, and input2Count is then not used.
        if (input2 != null && !input2.isEmpty()) {
            ItemStack second = stack(input2, input2Count);
            if (!second.isEmpty()) {
                inputs.add(second);
            }
        }
        addJeiRecipe(recipes, traderId, inputs, List.of(stack(output, outputCount)), 0);
    }

    /**
     * Adds the four standard trades for one zirconia trader: two diamond-priced trades chosen by
     * colour, then two zirconia-priced trades.
     */
    private static void addZirconiaTradeRecipes(List<JeiRecipe> recipes, String colour,
            String zirconia, String twentyOutput, String fiftyOutput) {
        String traderId = "zirconia_" + colour;
        // musky and rosewood charge 5 and 10 mastercut_diamond, for an elite pass and four mystery
        // boxes. Every other colour charges 10 and 15 celestialdiamond, for a contender pass and
        // one mystery box.
        if ("musky".equals(colour) || "rosewood".equals(colour)) {
            addTradeRecipe(recipes, traderId, "mastercut_diamond", 5,
                    null, 0, "elite_contender_pass", 1);
            addTradeRecipe(recipes, traderId, "mastercut_diamond", 10,
                    null, 0, "mystery_box", 4);
        } else {
            addTradeRecipe(recipes, traderId, "celestialdiamond", 10,
                    null, 0, "contenderpass", 1);
            addTradeRecipe(recipes, traderId, "celestialdiamond", 15,
                    null, 0, "mystery_box", 1);
        }
        addTradeRecipe(recipes, traderId, zirconia, 20, null, 0, twentyOutput, 1);
        // The same zirconia is passed as both inputs, so this trade shows two stacks of 50, 100 in
        // all, for the fifty-output item.
        addTradeRecipe(recipes, traderId, zirconia, 50, zirconia, 50, fiftyOutput, 1);
    }

    /**
     * One display entry; machineId holds either a machine id or a trader id.
     */
    public record JeiRecipe(String machineId, List<ItemStack> inputs,
            List<ItemStack> outputs, int processingTicks) {
        /**
         * The compact constructor replaces both lists with unmodifiable copies, and List.copyOf
         * throws on null elements.
         */
        public JeiRecipe {
            inputs = List.copyOf(inputs);
            outputs = List.copyOf(outputs);
        }
    }

    /**
     * Adds a slide's ordinal to a copy of an augmenticon box and returns that copy, leaving the
     * input box unchanged. It returns EMPTY if the box is not an augmenticon box, the slide is not
     * in SLIDES, the box already holds 20 entries, or the ordinal is already present.
     */
    static ItemStack augmentor(ItemStack box, ItemStack slide) {
        if (!is(box, "augmenticon_box")) {
            return ItemStack.EMPTY;
        }
        int ordinal = slideOrdinal(slide);
        if (ordinal < 0) {
            return ItemStack.EMPTY;
        }
        ListTag existing = LegacyAugmenticonBoxItem.getAugmentList(box);
        // The size cap is read from the input box before copying. Because SLIDES has 20 entries, a
        // box holding every distinct slide is full.
        if (existing.size() >= 20) {
            return ItemStack.EMPTY;
        }
        ItemStack result = box.copy();
        ListTag list = LegacyAugmenticonBoxItem.getAugmentList(result);
        // Only the first 20 tags are checked for duplicates, and tags that are not IntTag are
        // ignored. For example, a box holding ordinals 0 and 3 rejects the teleport slide at index
        // 4? No: 4 is not present, so it is appended. Only an ordinal already in the list, such as
        // 3, makes the method return EMPTY.
        int limit = Math.min(list.size(), 20);
        for (int index = 0; index < limit; index++) {
            Tag tag = list.get(index);
            if (tag instanceof IntTag intTag && intTag.getAsInt() == ordinal) {
                return ItemStack.EMPTY;
            }
        }
        list.add(IntTag.valueOf(ordinal));
        return result;
    }

    /**
     * The three stacks are matched against each recipe's ingredients in any order. The first
     * recipe in list order that matches gives a new one-item output, and stack counts are not
     * checked beyond being non-empty.
     */
    static ItemStack moduleCreator(ItemStack first, ItemStack second, ItemStack third) {
        for (ModuleRecipe recipe : MODULE_CREATOR) {
            if (matchesUnordered(new ItemStack[] {first, second, third}, recipe.ingredients)) {
                return stack(recipe.output);
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * For example, vampyreon_helmet with module_power and module_range in either slot, plus three
     * malicium_condensed, matches the first entry and gives vampyreon_prime_helmet. Recipes whose
     * armor differs are skipped before the module test.
     */
    static ItemStack modulator(ItemStack module1, ItemStack module2, ItemStack armor,
            ItemStack ingot1, ItemStack ingot2, ItemStack ingot3) {
        for (ModulatorRecipe recipe : MODULATOR) {
            if (!is(armor, recipe.armor)) {
                continue;
            }
            boolean modules = is(module1, recipe.module1) && is(module2, recipe.module2)
                    || is(module1, recipe.module2) && is(module2, recipe.module1);
            if (modules && is(ingot1, recipe.material) && is(ingot2, recipe.material)
                    && is(ingot3, recipe.material)) {
                return stack(recipe.output);
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Needs exactly seven slots in recipe order; any other length gives EMPTY. For
     * vampyreon_boots, slots 0, 1 and 3 must be empty, slots 2 and 4 must hold emberium_condensed,
     * and slots 5 and 6 must hold noxerium_condensed. An extra item in a slot the recipe leaves
     * empty fails the match.
     */
    static ItemStack fabrication(ItemStack[] inputs) {
        if (inputs.length != 7) {
            return ItemStack.EMPTY;
        }
        for (FabricationRecipe recipe : FABRICATION) {
            boolean matches = true;
            for (int index = 0; index < inputs.length; index++) {
                String required = recipe.inputs[index];
                if (required.isEmpty()) {
                    if (!inputs[index].isEmpty()) {
                        matches = false;
                        break;
                    }
                } else if (!is(inputs[index], required) || inputs[index].getCount() < 1) {
                    matches = false;
                    break;
                }
            }
            // The first recipe in FABRICATION order whose seven slots all match wins, and its
            // output is returned as a new one-item stack.
            if (matches) {
                return stack(recipe.output);
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * True only when the stack is one of the FABRICATION_INPUTS materials; an empty stack is
     * always false.
     */
    static boolean isFabricationInput(ItemStack stack) {
        for (String id : FABRICATION_INPUTS) {
            if (is(stack, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a fixed 15-slot layout position by position. Slots 5 to 10 and 14 must hold the
     * named fossils, and every other slot must be empty. An input array of any other length gives
     * EMPTY.
     */
    static ItemStack fossilCombiner(ItemStack[] inputs) {
        if (inputs.length != 15) {
            return ItemStack.EMPTY;
        }
        String[] recipe = {
                "", "", "", "", "", "fossil_ribbed_tail", "fossil_small_ribs",
                "fossil_small_ribs", "fossil_small_ribs", "fossil_eel_topjaw",
                "fossil_ribbed_tail", "", "", "",
                "fossil_eel_botjaw"
        };
        for (int index = 0; index < recipe.length; index++) {
            if (recipe[index].isEmpty() != inputs[index].isEmpty()
                    || !recipe[index].isEmpty() && !is(inputs[index], recipe[index])) {
                return ItemStack.EMPTY;
            }
        }
        return stack("remains_pelican_eel");
    }

    /**
     * Looks the item up by registry path only, so the namespace is ignored. It returns a new list
     * with one single-item stack per output that resolves. Empty, unknown or unregistered input
     * gives an empty list.
     */
    static List<ItemStack> deconstruct(ItemStack input) {
        if (input.isEmpty()) {
            return List.of();
        }
        List<String> results = DECONSTRUCTOR.get(id(input));
        if (results == null) {
            return List.of();
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (String result : results) {
            ItemStack stack = stack(result);
            if (!stack.isEmpty()) {
                stacks.add(stack);
            }
        }
        return stacks;
    }

    /**
     * Adds charge for one crystal type to a copy of the forgefire pickaxe, 25 charge per crystal,
     * up to 10 crystals per call and capped at 250. It returns the charged copy with the number of
     * crystals used, or EMPTY when the pick or crystal does not qualify or that charge is already
     * at 250.
     */
    static ChargeResult charge(ItemStack pick, ItemStack crystal) {
        if (!is(pick, "forgefirepickaxe")) {
            return ChargeResult.EMPTY;
        }
        String key = chargeKey(crystal);
        if (key == null || crystal.isEmpty()) {
            return ChargeResult.EMPTY;
        }
        // A pick with no stored data is treated as having charge 0 for every key.
        int current = LegacyItemStackData.has(pick) ? LegacyItemStackData.get(pick).getInt(key) : 0;
        if (current >= 250) {
            return ChargeResult.EMPTY;
        }
        // Each crystal adds 25 charge; use at most 10 and only as many as needed to reach the cap
        int cost = Math.min(Math.min(10, crystal.getCount()),
                Math.max(1, (250 - current + 24) / 25));
        // Worked example: current 230 with 5 crystals gives cost min(min(10, 5), max(1, 44 / 25 =
        // 1)) = 1, and the stored value is min(250, 255) = 250. The data is written on the copy,
        // not on the input pick.
        ItemStack result = pick.copy();
        LegacyItemStackData.getOrCreate(result).putInt(key, Math.min(250, current + cost * 25));
        return new ChargeResult(result, cost);
    }

    /**
     * Returns the charge key for a listed crystal, or null for any other item, including an empty
     * stack, whose path is "".
     */
    static String chargeKey(ItemStack crystal) {
        String id = id(crystal);
        for (String valid : CHARGING_CRYSTALS) {
            if (valid.equals(id)) {
                return id.substring(id.lastIndexOf('_') + 1);
            }
        }
        return null;
    }

    /**
     * True for any item whose path appears in SLIDES.
     */
    static boolean isSlide(ItemStack stack) {
        return slideOrdinal(stack) >= 0;
    }

    /**
     * Decided by the module_ path prefix rather than by MODULE_CREATOR, so any item path starting
     * with module_ counts, except module_container, whatever its namespace.
     */
    static boolean isModule(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        String id = id(stack);
        return id.startsWith("module_") && !"module_container".equals(id);
    }

    /**
     * Accepts exactly the sixteen vampyreon, spectros, vitraliton and blightcyst pieces that
     * appear as modulator armor. The plasmythic, bionic_veggitron and graviterium pieces made by
     * fabrication are not included.
     */
    static boolean isArmor(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        String id = id(stack);
        return id.equals("vampyreon_helmet") || id.equals("vampyreon_leggings")
                || id.equals("vampyreon_boots") || id.equals("vampyreon_chestplate")
                || id.equals("spectros_helmet") || id.equals("spectros_leggings")
                || id.equals("spectros_boots") || id.equals("spectros_chestplate")
                || id.equals("vitraliton_helmet") || id.equals("vitraliton_leggings")
                || id.equals("vitraliton_boots") || id.equals("vitraliton_chestplate")
                || id.equals("blightcyst_helmet") || id.equals("blightcyst_leggings")
                || id.equals("blightcyst_boots") || id.equals("blightcyst_chestplate");
    }

    /**
     * EMPTY, with an empty stack and cost 0, means no charge was applied.
     */
    record ChargeResult(ItemStack output, int cost) {
        static final ChargeResult EMPTY = new ChargeResult(ItemStack.EMPTY, 0);
    }

    /**
     * False when the id resolves to no item or the stack is empty; otherwise it compares the
     * stack's item with the resolved one.
     */
    static boolean is(ItemStack stack, String id) {
        Item item = LegacyContent.item(id);
        return item != null && !stack.isEmpty() && stack.is(item);
    }

    /**
     * Returns only the registry path, dropping the namespace, and "" for an empty stack or an item
     * with no key.
     */
    private static String id(ItemStack stack) {
        if (stack.isEmpty()) {
            return "";
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key == null ? "" : key.getPath();
    }

    /**
     * Creates a new stack of one item, or EMPTY when LegacyContent has no item for the id.
     */
    private static ItemStack stack(String id) {
        Item item = LegacyContent.item(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * Each needed entry can be claimed by only one input, so two identical inputs need two
     * matching entries. Since is() compares exact items, the entries an input can claim are
     * interchangeable, and taking the first free one cannot block a valid match. For example,
     * inputs B, A, C against A, B, C claim entries 1, 0 and 2.
     */
    private static boolean matchesUnordered(ItemStack[] inputs, String[] needed) {
        if (inputs.length != needed.length) {
            return false;
        }
        boolean[] used = new boolean[needed.length];
        for (ItemStack input : inputs) {
            boolean found = false;
            for (int index = 0; index < needed.length; index++) {
                if (!used[index] && is(input, needed[index])) {
                    used[index] = true;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the index in SLIDES, or -1 for an empty stack or any item not listed.
     */
    private static int slideOrdinal(ItemStack slide) {
        String id = id(slide);
        return SLIDES.indexOf(id);
    }

    private static ModuleRecipe module(String output, String first, String second, String third) {
        return new ModuleRecipe(output, new String[] {first, second, third});
    }

    private static ModulatorRecipe modulator(String output, String module1, String module2,
            String armor, String material) {
        return new ModulatorRecipe(output, module1, module2, armor, material);
    }

    /**
     * Enforces the seven-slot rule when the static table is built, so a wrong entry fails class
     * initialisation instead of failing later in matching.
     */
    private static FabricationRecipe fabrication(String output, String... inputs) {
        if (inputs.length != 7) {
            throw new IllegalArgumentException("Fabrication recipes require seven inputs");
        }
        return new FabricationRecipe(output, inputs);
    }

    /**
     * List.of makes the output list immutable and throws if any output id is null.
     */
    private static Map.Entry<String, List<String>> entry(String input, String... outputs) {
        return Map.entry(input, List.of(outputs));
    }

    /**
     * The ingredients array is read directly by moduleCreator and jeiRecipes.
     */
    private record ModuleRecipe(String output, String[] ingredients) {}

    private record ModulatorRecipe(String output, String module1, String module2,
            String armor, String material) {}

    /**
     * inputs holds exactly seven entries, and an empty string marks a slot that must stay empty.
     */
    private record FabricationRecipe(String output, String[] inputs) {}
}
