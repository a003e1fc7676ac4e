/*
 * Registers this mod's recovered recipes with JEI as one recipe category per machine id, plus
 * catalyst items and item information pages. The set of machine ids comes from machineIds, which
 * merges the fixed CATALYSTS list with every machine id found in the recovered recipes.
 * Categories, recipes and catalysts are all keyed through LegacyJeiRecipeCategory.type, so the
 * same id string ties a recipe to its category and to its catalyst. JEI registers categories
 * before it takes recipes and catalysts, and a recipe can only land in a category whose type was
 * registered. Information pages are attached only for ids that resolve to a registered item under
 * the lostinfinity namespace.
 */
package xol.lostinfinity.compat.jei;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyRecoveredCraftingRecipes;

@JeiPlugin
public final class LegacyJeiPlugin implements IModPlugin {
    /**
     * Maps an item path under the lostinfinity namespace to the translation key of its JEI
     * information page. It is built once when the class loads and is read only by
     * registerIngredientInfo.
     */
    private static final Map<String, String> INFO_KEYS = infoKeys();

    /**
     * Fills an insertion-ordered builder map and returns an unmodifiable copy of it. Several paths
     * share one key, so each of those items shows the same page. A repeated path would overwrite
     * the earlier key in the builder, leaving only the last one.
     */
    private static Map<String, String> infoKeys() {
        Map<String, String> keys = new LinkedHashMap<>();

        // Keys follow description.lostinfinity.jei.<group>.<name>. The group segment
        // (chemistryclays, minigames, misc, unknown, machines) only changes the key text, not how
        // the page is added.
        keys.put("colixium", "description.lostinfinity.jei.chemistryclays.colixium");
        keys.put("phoroxium", "description.lostinfinity.jei.chemistryclays.phoroxium");
        keys.put("laraxium", "description.lostinfinity.jei.chemistryclays.laraxium");

        keys.put("map_ingenuity", "description.lostinfinity.jei.minigames.map.ingenuity");
        keys.put("map_duality", "description.lostinfinity.jei.minigames.map.duality");
        keys.put("map_corruption", "description.lostinfinity.jei.minigames.map.corruption");
        keys.put("map_aspiration", "description.lostinfinity.jei.minigames.map.aspiration");
        keys.put("map_misdirection", "description.lostinfinity.jei.minigames.map.misdirection");
        keys.put("map_vengeance", "description.lostinfinity.jei.minigames.map.vengeance");
        keys.put("map_dread", "description.lostinfinity.jei.minigames.map.dread");
        keys.put("map_anxiety", "description.lostinfinity.jei.minigames.map.anxiety");
        keys.put("map_imposition", "description.lostinfinity.jei.minigames.map.imposition");
        keys.put("map_retrospection", "description.lostinfinity.jei.minigames.map.retrospection");
        keys.put("map_ambition", "description.lostinfinity.jei.minigames.map.ambition");
        keys.put("map_perception", "description.lostinfinity.jei.minigames.map.perception");
        keys.put("map_anticipation", "description.lostinfinity.jei.minigames.map.anticipation");
        keys.put("map_cruelty", "description.lostinfinity.jei.minigames.map.cruelty");
        keys.put("map_resolve", "description.lostinfinity.jei.minigames.map.resolve");
        keys.put("interspace_transmitter", "description.lostinfinity.jei.minigames.interspacetransmitter");
        keys.put("mechanical_sextant", "description.lostinfinity.jei.minigames.mechanicalsextant");
        keys.put("biosynced_clock", "description.lostinfinity.jei.minigames.biosyncedclock");
        keys.put("audio_synchronized_disc", "description.lostinfinity.jei.minigames.audiosynchronizeddisc");
        keys.put("dimensional_polymer", "description.lostinfinity.jei.minigames.dimensionalpolymer");
        keys.put("multitimeline_data_chip", "description.lostinfinity.jei.minigames.multitimelinedatachip");
        keys.put("astral_plane_analyzer", "description.lostinfinity.jei.minigames.astralplaneanalyzer");
        keys.put("spacetime_trigger", "description.lostinfinity.jei.minigames.spacetimetrigger");
        keys.put("power_blade", "description.lostinfinity.jei.minigames.powerblade");
        keys.put("high_speed_wire", "description.lostinfinity.jei.minigames.highspeedwire");
        keys.put("rewired_ion_cell", "description.lostinfinity.jei.minigames.rewiredioncell");
        keys.put("overcharged_cell", "description.lostinfinity.jei.minigames.overchargedcell");
        keys.put("eternal_emberstar_generator", "description.lostinfinity.jei.minigames.eternalemberstargenerator");
        keys.put("geocoordinated_orb", "description.lostinfinity.jei.minigames.geocoordinatedorb");
        keys.put("geolocation_orb", "description.lostinfinity.jei.minigames.geolocationorb");
        keys.put("starcrystal_capacitor", "description.lostinfinity.jei.minigames.starcrystalcapacitor");
        keys.put("georedirection_orb", "description.lostinfinity.jei.minigames.georedirectionorb");
        keys.put("microstorage_power_cluster", "description.lostinfinity.jei.minigames.microstoragepowercluster");
        keys.put("power_control_disc", "description.lostinfinity.jei.minigames.powercontroldisc");
        keys.put("power_clamp", "description.lostinfinity.jei.minigames.powerclamp");
        keys.put("nanofluoric_acid", "description.lostinfinity.jei.minigames.nanofluoricacid");
        keys.put("navigation_mechanism", "description.lostinfinity.jei.minigames.navigationmechanism");

        keys.put("gas_filled_balloon", "description.lostinfinity.jei.misc.gasfilledballoon");
        keys.put("life_synchronizer", "description.lostinfinity.jei.misc.lifesynchronizer");
        keys.put("giant_heart", "description.lostinfinity.jei.misc.giantheart");
        // The three clay support pieces all use the single claysupports page.
        keys.put("clay_reinforcement", "description.lostinfinity.jei.misc.claysupports");
        keys.put("clay_support_base", "description.lostinfinity.jei.misc.claysupports");
        keys.put("clay_support_cap", "description.lostinfinity.jei.misc.claysupports");
        keys.put("plasmatic_cranium", "description.lostinfinity.jei.misc.plasmaticcranium");
        keys.put("void_altered_spine", "description.lostinfinity.jei.misc.voidalteredspine");
        keys.put("astral_generator", "description.lostinfinity.jei.misc.astralgenerator");
        keys.put("astral_organ", "description.lostinfinity.jei.misc.astralorgan");
        keys.put("reconfigured_matter", "description.lostinfinity.jei.misc.reconfiguredmatter");
        keys.put("sticky_darksteel", "description.lostinfinity.jei.misc.stickydarksteel");
        keys.put("organic_shadow_matter", "description.lostinfinity.jei.misc.organicshadowmatter");
        keys.put("velocitized_femur", "description.lostinfinity.jei.misc.velocitizedfemur");
        keys.put("magic_conch", "description.lostinfinity.jei.misc.magicconch");
        keys.put("chewed_skull", "description.lostinfinity.jei.misc.chewedskull");
        keys.put("heart_of_light", "description.lostinfinity.jei.misc.heartoflight");
        keys.put("aligned_disc", "description.lostinfinity.jei.misc.aligneddisc");
        keys.put("murky_clay", "description.lostinfinity.jei.misc.murkyclay");
        keys.put("void_split_bone", "description.lostinfinity.jei.misc.voidsplitbone");
        keys.put("void_flower", "description.lostinfinity.jei.misc.voidflower");
        keys.put("branch_of_energy", "description.lostinfinity.jei.misc.branchofenergy");
        keys.put("electrical_accelerator", "description.lostinfinity.jei.misc.electricalaccelerator");
        keys.put("crushed_bones", "description.lostinfinity.jei.misc.crushedbones");
        keys.put("toxic_spore_sample", "description.lostinfinity.jei.misc.toxicsporesample");
        keys.put("darkworld_data_chip", "description.lostinfinity.jei.misc.darkworlddatachip");
        keys.put("florocite", "description.lostinfinity.jei.misc.florocite");
        keys.put("heart_of_darkness", "description.lostinfinity.jei.misc.heartofdarkness");
        keys.put("mutant_fungus", "description.lostinfinity.jei.misc.mutantfungus");
        keys.put("knife_incarnation", "description.lostinfinity.jei.misc.knifeincarnation");
        keys.put("sword_incarnation", "description.lostinfinity.jei.misc.swordincarnation");
        keys.put("bomb_incarnation", "description.lostinfinity.jei.misc.bombincarnation");
        keys.put("warped_disc", "description.lostinfinity.jei.misc.warpeddisc");
        keys.put("clovinite_power_hub", "description.lostinfinity.jei.misc.clovinitepowerhub");
        keys.put("explosive_goo_sample", "description.lostinfinity.jei.misc.explosivegoosample");
        keys.put("concentrated_acid_bucket", "description.lostinfinity.jei.misc.acidbucket");
        keys.put("eterno_cell", "description.lostinfinity.jei.misc.eternocell");

        keys.put("ether_flower", "description.lostinfinity.jei.unknown.etherflower");
        keys.put("lifeforce", "description.lostinfinity.jei.unknown.lifeforce");
        keys.put("radion_fragment", "description.lostinfinity.jei.unknown.radionfragment");
        // The four fossil pieces share one page rather than having one each.
        keys.put("fossil_ribbed_tail", "description.lostinfinity.jei.unknown.fossils");
        keys.put("fossil_small_ribs", "description.lostinfinity.jei.unknown.fossils");
        keys.put("fossil_eel_topjaw", "description.lostinfinity.jei.unknown.fossils");
        keys.put("fossil_eel_botjaw", "description.lostinfinity.jei.unknown.fossils");
        keys.put("scroll_of_redirection", "description.lostinfinity.jei.unknown.scroll");
        keys.put("book_of_translation", "description.lostinfinity.jei.unknown.translationbook");
        // Both spellings point at the same key, so whichever id is registered gets the
        // page. An id that resolves to no item is skipped in addInfo.
        keys.put("translation_book", "description.lostinfinity.jei.unknown.translationbook");
        keys.put("anthocite", "description.lostinfinity.jei.unknown.anthocite");
        keys.put("watchful_eye", "description.lostinfinity.jei.unknown.watchfuleye");
        keys.put("element_stone_unpowered", "description.lostinfinity.jei.unknown.elementstone");
        keys.put("firefeather", "description.lostinfinity.jei.unknown.firefeather");
        keys.put("concentrated_venom", "description.lostinfinity.jei.unknown.concentratedvenom");
        keys.put("cursedemerald", "description.lostinfinity.jei.unknown.cursedemerald");
        keys.put("droid_location", "description.lostinfinity.jei.unknown.droidlocation");
        keys.put("superheated_ingot", "description.lostinfinity.jei.unknown.superheatedingot");
        keys.put("starlitglobe", "description.lostinfinity.jei.unknown.starlitglobe");

        // Essence items and their cube forms all point at the same essence key.
        keys.put("luminessence", "description.lostinfinity.jei.misc.essence");
        keys.put("gloominessence", "description.lostinfinity.jei.misc.essence");
        keys.put("luminescent_cubes", "description.lostinfinity.jei.misc.essence");
        keys.put("gloominessence_cubes", "description.lostinfinity.jei.misc.essence");

        // The colour variants reuse the base watchful eye key, so each registered variant shows
        // the same text as watchful_eye.
        keys.put("watchful_eye_blue", "description.lostinfinity.jei.unknown.watchfuleye");
        keys.put("watchful_eye_pink", "description.lostinfinity.jei.unknown.watchfuleye");
        keys.put("watchful_eye_purple", "description.lostinfinity.jei.unknown.watchfuleye");

        keys.put("gearbox", "description.lostinfinity.jei.machines.gearbox");
        keys.put("compressiontable", "description.lostinfinity.jei.machines.compressiontable");
        keys.put("grinder", "description.lostinfinity.jei.machines.grinder");
        keys.put("combustion_engine", "description.lostinfinity.jei.machines.engine");
        keys.put("fusion_table", "description.lostinfinity.jei.machines.fusion");
        keys.put("cthulhu_spawner", "description.lostinfinity.jei.machines.irg");

        // Map.copyOf returns an unmodifiable map whose iteration order is unspecified. The
        // insertion order above is therefore not kept when the pages are registered, and null keys
        // or values would be rejected.
        return Map.copyOf(keys);
    }

    /**
     * Every path here receives the shared ingot page. The five also listed in ingotSpecificHints
     * receive a second, ingot-specific page on top of it.
     */
    private static final List<String> INGOTS = List.of(
            "emberium_ingot", "hextorium_ingot", "crystonium_ingot",
            "astrallium_ingot", "kylaxium_ingot", "vellorium_ingot",
            "incadium_ingot", "noxerium_ingot", "olysium_ingot",
            "detherium_ingot", "xerovium_ingot", "phytrosium_ingot",
            "kyvorium_ingot", "biosynthium_ingot", "malicium_ingot",
            "etherium_ingot", "polarium_ingot"
    );

    /**
     * These machine ids always get a category, even when no recovered recipe uses them. They come
     * first in machineIds, so their categories precede recipe-only ids. Most are also looked up
     * under the same name for their catalyst item; catalystItem handles the exceptions.
     */
    private static final List<String> CATALYSTS = List.of(
            "augmentor", "module_creator", "modulator", "fabrication_table",
            "fossil_combiner", "deconstructor", "pickchargingtable", "compressiontable",
            "nicronium_infuser", "sap_evaporator", "fusion_table", "chemistry_radiochronic",
            "chemistry_negametric", "rainfall_generator", "item_charger", "mystery_box"
    );

    @Override
    public ResourceLocation getPluginUid() {
        // This is the fixed id lostinfinity:jei_plugin that JEI uses to identify this plugin.
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Creates one category per machine id, in machineIds order. Each category builds its own
        // drawables from the shared GUI helper in its constructor.
        List<LegacyJeiRecipeCategory> categories = new ArrayList<>();
        for (String machineId : machineIds()) {
            categories.add(new LegacyJeiRecipeCategory(registration.getJeiHelpers().getGuiHelper(), machineId));
        }
        // Passes the whole batch in a single call. The zero-length array only tells toArray which
        // element type to produce.
        registration.addRecipeCategories(categories.toArray(new LegacyJeiRecipeCategory[0]));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Groups recipes by machine id, keeping the order in which ids first appear, so each
        // machine's recipes reach JEI in one addRecipes call. For example, recipes for grinder,
        // fusion_table, grinder give two entries: grinder with two recipes, then fusion_table with
        // one.
        Map<String, List<LegacyRecoveredCraftingRecipes.JeiRecipe>> byMachine = new LinkedHashMap<>();
        for (LegacyRecoveredCraftingRecipes.JeiRecipe recipe : LegacyRecoveredCraftingRecipes.jeiRecipes()) {
            byMachine.computeIfAbsent(recipe.machineId(), ignored -> new ArrayList<>()).add(recipe);
        }
        for (Map.Entry<String, List<LegacyRecoveredCraftingRecipes.JeiRecipe>> entry : byMachine.entrySet()) {
            // type(id) returns the cached RecipeType for that id. That is the same instance the
            // matching category reports from getRecipeType, which is how JEI pairs these recipes
            // with their category.
            registration.addRecipes(LegacyJeiRecipeCategory.type(entry.getKey()), entry.getValue());
        }
        // Information pages are registered here because they go through the same
        // IRecipeRegistration as the recipes.
        registerIngredientInfo(registration);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Walks the same ids as registerCategories, so every category is checked for a catalyst.
        for (String id : machineIds()) {
            Item item = catalystItem(id);
            // A null item means no catalyst item was found for the id. That category is then left
            // without a catalyst instead of failing registration.
            if (item != null) {
                registration.addRecipeCatalyst(item, LegacyJeiRecipeCategory.type(id));
            }
        }
    }

    /**
     * Builds the category id set fresh on each call: the CATALYSTS ids first, then each recipe
     * machine id not already present, in recipe order. The LinkedHashSet drops duplicates, so an
     * id used both in the list and by recipes, or by many recipes, yields one category. Both
     * registerCategories and registerRecipeCatalysts call it, so both see the same ids in the same
     * order.
     */
    private static Set<String> machineIds() {
        Set<String> machineIds = new LinkedHashSet<>(CATALYSTS);
        for (LegacyRecoveredCraftingRecipes.JeiRecipe recipe : LegacyRecoveredCraftingRecipes.jeiRecipes()) {
            machineIds.add(recipe.machineId());
        }
        return machineIds;
    }

    /**
     * Resolves the item that acts as catalyst for a category id. Every id falls through to a
     * lookup under its own name except the three aliased cases.
     */
    private static Item catalystItem(String categoryId) {
        return switch (categoryId) {
            // Both chemistry categories use the chemistry_table item as their catalyst, and
            // item_charger uses head_collector.
            case "chemistry_radiochronic", "chemistry_negametric" -> LegacyContent.item("chemistry_table");
            case "item_charger" -> LegacyContent.item("head_collector");
            default -> LegacyContent.item(categoryId);
        };
    }

    /**
     * Adds information pages in three passes: the shared ingot page for every INGOTS id, a
     * specific page for five ingots, then every INFO_KEYS entry. An item can therefore collect
     * more than one page; for example, polarium_ingot gets both the shared page and the polarium
     * page.
     */
    private static void registerIngredientInfo(IRecipeRegistration registration) {
        Component ingotHint = Component.translatable(
                "description.lostinfinity.jei.ingots"
        );

        // The same Component is reused for every ingot, since it carries only the translation key.
        for (String id : INGOTS) {
            addInfo(registration, id, ingotHint);
        }

        // Map.of iterates in no fixed order. That affects only the order in which these five pages
        // are registered, not which pages are registered.
        Map<String, String> ingotSpecificHints = Map.of(
                "kyvorium_ingot", "description.lostinfinity.jei.ingots.kyvorium",
                "biosynthium_ingot", "description.lostinfinity.jei.ingots.biosynthium",
                "malicium_ingot", "description.lostinfinity.jei.ingots.malicium",
                "etherium_ingot", "description.lostinfinity.jei.ingots.etherium",
                "polarium_ingot", "description.lostinfinity.jei.ingots.polarium"
        );

        for (Map.Entry<String, String> entry : ingotSpecificHints.entrySet()) {
            addInfo(registration, entry.getKey(), Component.translatable(entry.getValue()));
        }

        // These pages are registered last, after both ingot passes.
        for (Map.Entry<String, String> entry : INFO_KEYS.entrySet()) {
            addInfo(registration, entry.getKey(), Component.translatable(entry.getValue()));
        }
    }

    /**
     * Resolves lostinfinity:<id> in the item registry and attaches the page to a single-item
     * stack. Ids with no registered item are skipped silently, which lets INFO_KEYS list
     * alternative spellings such as book_of_translation and translation_book. An id that is not a
     * valid resource path makes fromNamespaceAndPath throw.
     */
    private static void addInfo(IRecipeRegistration registration, String id, Component hint) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("lostinfinity", id);
        if (BuiltInRegistries.ITEM.containsKey(key)) registration.addItemStackInfo(new ItemStack(BuiltInRegistries.ITEM.get(key)), hint);
    }
}
