/*
 * GameTests that compare the creative-tab data built by LegacyCreativeTabs with fixed expected
 * tables. The first test walks the tab definitions in index order, checking each id, translation
 * key and icon, and checking that each tab is registered; it also checks that an aggregate tab is
 * absent. The second test reconciles every entry: totals by kind, the unassigned and search-only
 * items, the global search order, blocks with no item form, duplicate ids, sample assignments and
 * per-tab display counts. TAB_IDS, ICON_IDS and DISPLAY_COUNTS are parallel lists, so position i
 * in each describes the same tab. A failed helper assertion throws, so succeed() is reached only
 * after every check passes.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyCreativeTabs;

/** Checks the recovered creative-tab hierarchy against source assignments and order. */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class CreativeTabTests {
    /**
     * Listed in source tab order: the first test compares definitions.get(i) with TAB_IDS.get(i),
     * and the second test builds its count list in this order. Reordering this list means
     * reordering the other two lists as well.
     */
    private static final List<String> TAB_IDS = List.of(
        "tab_stones", "tab_maps", "tab_deviant", "tab_auxillary",
        "tab_infinity", "tab_auxweps", "tab_blocks", "tab_armors",
        "tab_deviantweapons", "tab_starforge", "tab_mastercraft",
        "tab_supermutated", "tab_galaxydungeon", "tab_celestialarena");

    /**
     * Expected icon for the tab at the same index, so tab_stones uses cube_corruption and
     * tab_celestialarena uses token_urogo.
     */
    private static final List<String> ICON_IDS = List.of(
        "cube_corruption", "map_corruption", "deviantenderpearl",
        "celestialdiamond", "bladesofduality", "celestialminerspickaxe",
        "arena_brick_blue", "celestialheadguard", "deviantrelocator",
        "astrallium_ingot", "masterforged_ingot", "supermutated_pearl",
        "galaxybeacon", "token_urogo");

    /**
     * These are compared with List.equals, so both order and length matter. They add up to 1899,
     * the displayedCount that the second test also asserts.
     */
    private static final List<Integer> DISPLAY_COUNTS = List.of(
        30, 15, 39, 581, 52, 135, 813, 44, 9, 72, 6, 49, 28, 26);

    private CreativeTabTests() {
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void definitionsIconsAndRegistrationsMatchSource(GameTestHelper helper) {
        List<LegacyCreativeTabs.Definition> definitions = LegacyCreativeTabs.definitions();
        // A failed assertTrue throws, so the loop only runs when there are exactly 14 definitions,
        // which keeps TAB_IDS.get(index) and ICON_IDS.get(index) in range.
        helper.assertTrue(definitions.size() == 14,
            "The source-defined fourteen creative tabs were not recovered");

        for (int index = 0; index < definitions.size(); index++) {
            LegacyCreativeTabs.Definition definition = definitions.get(index);
            // A definition's order must equal its list position. Its translation key is derived
            // from the id, so tab_stones needs "itemGroup.tab_stones". Its icon id must match and
            // must also resolve to an item.
            helper.assertTrue(definition.order() == index
                    && definition.id().equals(TAB_IDS.get(index))
                    && definition.translationKey().equals("itemGroup." + TAB_IDS.get(index))
                    && definition.iconId().equals(ICON_IDS.get(index))
                    && LegacyContent.item(definition.iconId()) != null,
                "Creative-tab definition or icon diverged at source index " + index);

            // tryBuild yields null for an invalid path; requireNonNull makes that fail at once
            // instead of looking up a null key.
            ResourceLocation key = Objects.requireNonNull(
                ResourceLocation.tryBuild("lostinfinity", definition.id()));
            helper.assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(key),
                "Missing registered creative tab " + key);
        }

        ResourceLocation aggregate = Objects.requireNonNull(
            ResourceLocation.tryBuild("lostinfinity", "lost_infinity"));
        // Passes only when lostinfinity:lost_infinity is not a registered tab.
        helper.assertTrue(!BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(aggregate),
            "The inaccurate aggregate lost_infinity tab is still registered");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void assignmentsVisibilityAndOrderReconcileEveryId(GameTestHelper helper) {
        List<LegacyCreativeTabs.Entry> entries = LegacyCreativeTabs.entries();
        long itemCount = entries.stream().filter(entry -> entry.kind().equals("item")).count();
        long blockCount = entries.stream().filter(entry -> entry.kind().equals("block")).count();
        long originalItemCount = entries.stream().filter(LegacyCreativeTabs.Entry::originalItem).count();
        // An entry counts as displayed only if it has an original item and a non-empty tab id.
        long displayedCount = entries.stream()
            .filter(entry -> entry.originalItem() && !entry.tabId().isEmpty()).count();
        // The totals must agree with each other: 1080 items + 827 blocks = 1907 entries. 1907 -
        // 1901 = 6 entries have no original item, matching the six-block list checked below. 1901
        // - 1899 = 2 original items are unassigned, matching the two ids checked below.
        helper.assertTrue(entries.size() == 1907
                && itemCount == 1080 && blockCount == 827
                && originalItemCount == 1901 && displayedCount == 1899,
            "Creative-tab mapping did not reconcile all item and block ids");

        // This keeps the stream order of entries(), because the comparison against the expected
        // list uses List.equals and so depends on order.
        List<String> unassignedItems = entries.stream()
            .filter(entry -> entry.kind().equals("item"))
            .filter(LegacyCreativeTabs.Entry::originalItem)
            .filter(entry -> entry.tabId().isEmpty())
            .map(LegacyCreativeTabs.Entry::id)
            .toList();
        List<String> noOriginalBlockItem = entries.stream()
            .filter(entry -> entry.kind().equals("block"))
            .filter(entry -> !entry.originalItem())
            .map(LegacyCreativeTabs.Entry::id)
            .toList();
        helper.assertTrue(unassignedItems.equals(List.of("tentacle_remote", "dev_nadir")),
            "The exact source-unassigned item set changed: " + unassignedItems);
        // The search-only ids must equal the unassigned items in the same order, not just as the
        // same set.
        helper.assertTrue(LegacyCreativeTabs.searchOnlyEntries().stream()
                .map(LegacyCreativeTabs.Entry::id).toList().equals(unassignedItems),
            "Source-unassigned items were not preserved as search-only entries");
        // Only the first and last positions are checked here. The anchors below check positions
        // inside the range.
        helper.assertTrue(LegacyCreativeTabs.searchEntries().size() == 1901
                && LegacyCreativeTabs.searchEntries().get(0).legacyGlobalOrder() == 0
                && LegacyCreativeTabs.searchEntries().get(1900).legacyGlobalOrder() == 1900,
            "The global search tab lost original Item-registry order");
        // Each key is a position in searchEntries and must be below 1901, or get() throws.
        // Map.ofEntries gives no iteration order, which is fine because each anchor is checked on
        // its own.
        Map<Integer, String> sourceOrderAnchors = Map.ofEntries(
            Map.entry(0, "map_corruption"), Map.entry(27, "cube_corruption"),
            Map.entry(41, "deviantenderpearl"), Map.entry(56, "celestialdiamond"),
            Map.entry(65, "token_urogo"), Map.entry(85, "bladesofduality"),
            Map.entry(108, "celestialminerspickaxe"), Map.entry(112, "supermutated_pearl"),
            Map.entry(125, "galaxybeacon"), Map.entry(130, "deviantrelocator"),
            Map.entry(157, "astrallium_ingot"), Map.entry(226, "masterforged_ingot"),
            Map.entry(256, "life_destabilizer"), Map.entry(357, "life_reconfigurator"),
            Map.entry(455, "blade_of_the_conqueror"), Map.entry(887, "power_puncher"),
            Map.entry(916, "avenger"), Map.entry(1007, "sword_of_insanity"),
            Map.entry(1034, "arena_brick_blue"), Map.entry(1855, "celestialheadguard"));
        List<LegacyCreativeTabs.Entry> searchEntries = LegacyCreativeTabs.searchEntries();
        for (Map.Entry<Integer, String> anchor : sourceOrderAnchors.entrySet()) {
            LegacyCreativeTabs.Entry actual = searchEntries.get(anchor.getKey());
            // The position must equal the entry's legacyGlobalOrder, and the id must match. For
            // example, position 0 must be map_corruption with legacyGlobalOrder 0.
            helper.assertTrue(actual.legacyGlobalOrder() == anchor.getKey()
                    && actual.id().equals(anchor.getValue()),
                "Source search order moved at " + anchor.getKey() + ": expected "
                    + anchor.getValue() + ", got " + actual.id());
        }
        helper.assertTrue(noOriginalBlockItem.equals(List.of(
                "concentrated_acid", "gloglobes", "emberleaf",
                "space_pickle", "moon_flower", "killer_vine")),
            "The original no-ItemBlock set changed: " + noOriginalBlockItem);

        // put returns the previous value for a key, so a non-null result means the id already
        // appeared. LinkedHashMap keeps the entries in their original order.
        Map<String, LegacyCreativeTabs.Entry> byId = new LinkedHashMap<>();
        for (LegacyCreativeTabs.Entry entry : entries) {
            helper.assertTrue(byId.put(entry.id(), entry) == null,
                "Duplicate creative mapping for " + entry.id());
            // Only displayed entries must resolve to a registered item. The two unassigned items
            // and the six block-only entries are not looked up.
            if (entry.originalItem() && !entry.tabId().isEmpty()) {
                helper.assertTrue(LegacyContent.item(entry.id()) != null,
                    "Mapped display item is not registered: " + entry.id());
            }
        }

        // Spot checks of single assignments. An id missing from byId fails in the same way as a
        // wrong tab.
        assertTab(helper, byId, "life_destabilizer", "tab_deviantweapons");
        assertTab(helper, byId, "life_reconfigurator", "tab_infinity");
        assertTab(helper, byId, "cthulhu_sword_of_balance", "tab_infinity");
        assertTab(helper, byId, "celestialheadguard", "tab_auxillary");
        assertTab(helper, byId, "molded_sea_clay", "tab_auxillary");
        assertTab(helper, byId, "pickchargingtable", "tab_starforge");
        assertTab(helper, byId, "fabrication_table", "tab_blocks");

        List<Integer> actualCounts = new ArrayList<>();
        for (String tabId : TAB_IDS) {
            // Collected in TAB_IDS order, so actualCounts lines up with DISPLAY_COUNTS element by
            // element.
            actualCounts.add(LegacyCreativeTabs.displayEntries(tabId).size());
        }
        helper.assertTrue(actualCounts.equals(DISPLAY_COUNTS),
            "Per-tab source counts changed: " + actualCounts);
        helper.succeed();
    }

    private static void assertTab(
            GameTestHelper helper,
            Map<String, LegacyCreativeTabs.Entry> entries,
            String itemId, String tabId) {
        LegacyCreativeTabs.Entry entry = entries.get(itemId);
        helper.assertTrue(entry != null && entry.tabId().equals(tabId),
            itemId + " was not assigned to source tab " + tabId);
    }
}
