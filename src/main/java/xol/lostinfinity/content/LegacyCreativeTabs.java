/*
 * Reads two tab-separated resources when the class is initialised, turns their rows into tab
 * definitions and entry records, and checks row counts, ordering and tab assignments. It then
 * indexes entries per tab and for the search tab. The static fields run in declaration order, so
 * the index methods can read DEFINITIONS and ENTRIES because those are already loaded. The build
 * method turns a definition into a CreativeModeTab whose icon and display callbacks look up items
 * through LegacyContent.item. Any failed check throws IllegalStateException during class
 * initialisation.
 */
package xol.lostinfinity.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Creative tabs and their contents, loaded from the porting TSV mappings and checked against the
 * expected tab, entry and ordering counts.
 */
public final class LegacyCreativeTabs {
	private static final String DEFINITIONS_PATH = "/data/lostinfinity/porting/creative_tab_definitions.tsv";
	private static final String ENTRIES_PATH = "/data/lostinfinity/porting/creative_tab_entries.tsv";
	private static final List<Definition> DEFINITIONS = loadDefinitions();
	private static final List<Entry> ENTRIES = loadEntries();
	/**
	 * These three indexes depend on DEFINITIONS and ENTRIES, so they must stay declared below
	 * them.
	 */
	private static final Map<String, List<Entry>> DISPLAY_ENTRIES = indexDisplayEntries();
	private static final List<Entry> SEARCH_ENTRIES = indexSearchEntries();
	private static final List<Entry> SEARCH_ONLY_ENTRIES = indexSearchOnlyEntries();

	private LegacyCreativeTabs() {}

	public static List<Definition> definitions() { return DEFINITIONS; }

	public static List<Entry> entries() { return ENTRIES; }

	public static List<Entry> displayEntries(String tabId) {
		// A tab id with no map entry gets an empty immutable list instead of null.
		return DISPLAY_ENTRIES.getOrDefault(tabId, List.of());
	}

	public static List<Entry> searchOnlyEntries() { return SEARCH_ONLY_ENTRIES; }

	public static List<Entry> searchEntries() { return SEARCH_ENTRIES; }

	static CreativeModeTab build(Definition definition) {
		return CreativeModeTab.builder()
			.title(Component.translatable(definition.translationKey()))
			.icon(() -> stackFor(definition.iconId()))
			.displayItems((parameters, output) -> {
				for (Entry entry : displayEntries(definition.id())) {
					// PARENT_TAB_ONLY keeps tab entries out of the search tab, which receives
					// every original item separately below, so no item is added there twice.
					output.accept(requiredItem(entry.id()), CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
				}
				// The first tab also feeds every original item, plus the guide, into the search tab.
				if (definition.order() == 0) {
					for (Entry entry : SEARCH_ENTRIES) {
						output.accept(requiredItem(entry.id()), CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
					}
					// The guide is optional here: a null lookup is skipped, while requiredItem
					// would throw.
					Item guide = LegacyContent.item("lostinfinity_guide");
					if (guide != null) {
						output.accept(guide, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
					}
				}
			})
			.build();
	}

	private static ItemStack stackFor(String id) {
		return new ItemStack(requiredItem(id));
	}

	private static Item requiredItem(String id) {
		// The message supplier is only evaluated when the lookup returns null, and the call then
		// throws NullPointerException.
		return Objects.requireNonNull(LegacyContent.item(id), () -> "Missing creative-tab item lostinfinity:" + id);
	}

	private static List<Definition> loadDefinitions() {
		List<Definition> definitions = new ArrayList<>();
		for (String[] columns : readRows(DEFINITIONS_PATH, 6)) {
			Definition definition = new Definition(parseInteger(columns[0], DEFINITIONS_PATH),
				columns[1], columns[2], columns[3], columns[4], columns[5]);
			// Each order must equal the number of rows accepted so far, so orders must run 0, 1, 2
			// and so on. With orders 0 then 2, the second row fails because the size is 1.
			if (definition.order() != definitions.size()) {
				throw new IllegalStateException("Noncontiguous creative-tab order in " + DEFINITIONS_PATH);
			}
			definitions.add(definition);
		}
		if (definitions.size() != 14) {
			throw new IllegalStateException("Expected 14 recovered creative tabs, found " + definitions.size());
		}
		return List.copyOf(definitions);
	}

	private static List<Entry> loadEntries() {
		List<Entry> entries = new ArrayList<>();
		int itemCount = 0;
		int blockCount = 0;
		int originalItemCount = 0;
		for (String[] columns : readRows(ENTRIES_PATH, 5)) {
			String kind = columns[0];
			if (kind.equals("item")) {
				itemCount++;
			} else if (kind.equals("block")) {
				blockCount++;
			} else {
				throw new IllegalStateException("Unknown creative-tab entry kind in " + ENTRIES_PATH + ": " + kind);
			}
			boolean originalItem = parseBoolean(columns[4], ENTRIES_PATH);
			if (originalItem) {
				originalItemCount++;
			}
			// A "-" in the tab column is stored as an empty string. The display and search-only
			// indexes treat that empty string as meaning no tab.
			entries.add(new Entry(kind, columns[1], columns[2].equals("-") ? "" : columns[2],
				parseInteger(columns[3], ENTRIES_PATH), originalItem));
		}
		// Items and blocks must sum to the entry total: 7 + 8 = 15.
		if (entries.size() != 15 || itemCount != 7 || blockCount != 8) {
			throw new IllegalStateException("Creative-tab mapping reconciliation failed: entries=" + entries.size()
				+ ", items=" + itemCount + ", blocks=" + blockCount);
		}
		if (originalItemCount != 9) {
			throw new IllegalStateException("Expected 1901 original registered items, found " + originalItemCount);
		}
		return List.copyOf(entries);
	}

	private static Map<String, List<Entry>> indexDisplayEntries() {
		Map<String, Definition> definitionsById = new LinkedHashMap<>();
		for (Definition definition : DEFINITIONS) {
			// Map.put returns the previous value for the key, so a non-null result means the id is
			// already present.
			if (definitionsById.put(definition.id(), definition) != null) {
				throw new IllegalStateException("Duplicate recovered creative-tab id " + definition.id());
			}
		}
		Map<String, List<Entry>> mutable = new LinkedHashMap<>();
		for (Definition definition : DEFINITIONS) {
			// Every tab is seeded with a list, so tabs without entries still map to an empty list,
			// and a null get below can only mean an unknown tab id.
			mutable.put(definition.id(), new ArrayList<>());
		}
		int displayedCount = 0;
		int expectedGlobalOrder = 0;
		for (Entry entry : ENTRIES) {
			// Original items carry a contiguous legacy order; modern-only items must use -1.
			if (entry.originalItem()) {
				// The post-increment compares before it advances, so original items must carry 0
				// through 8 in file order. Modern-only entries in between do not advance the
				// counter.
				if (entry.legacyGlobalOrder() != expectedGlobalOrder++) {
					throw new IllegalStateException("Noncontiguous original item order at " + entry.id());
				}
			} else if (entry.legacyGlobalOrder() != -1) {
				throw new IllegalStateException("Modern-only item has a legacy order: " + entry.id());
			}
			// Only original items with a tab are displayed; modern-only entries are never placed
			// in a tab list, whatever their tab column says.
			if (entry.originalItem() && !entry.tabId().isEmpty()) {
				List<Entry> tabEntries = mutable.get(entry.tabId());
				if (tabEntries == null) {
					throw new IllegalStateException("Unknown creative-tab assignment " + entry.tabId() + " for " + entry.id());
				}
				tabEntries.add(entry);
				displayedCount++;
			}
		}
		// Of 9 ordered originals, 7 have a tab; the other two are the search-only pair
		// checked below.
		if (expectedGlobalOrder != 9 || displayedCount != 7) {
			throw new IllegalStateException("Recovered creative display count mismatch: ordered=" + expectedGlobalOrder
				+ ", displayed=" + displayedCount);
		}
		Map<String, List<Entry>> immutable = new LinkedHashMap<>();
		// Copying into a LinkedHashMap keeps the tabs in definition order while each list is
		// wrapped read-only.
		mutable.forEach((id, entries) -> immutable.put(id, Collections.unmodifiableList(entries)));
		return Collections.unmodifiableMap(immutable);
	}

	private static List<Entry> indexSearchEntries() {
		// Stream.toList returns an unmodifiable list in file order, which matches legacy global
		// order after the checks above.
		List<Entry> entries = ENTRIES.stream().filter(Entry::originalItem).toList();
		if (entries.size() != 9) {
			throw new IllegalStateException("Recovered search item count changed: " + entries.size());
		}
		return entries;
	}

	private static List<Entry> indexSearchOnlyEntries() {
		List<Entry> entries = ENTRIES.stream()
			.filter(Entry::originalItem)
			.filter(entry -> entry.tabId().isEmpty())
			.toList();
		// List equality also compares order, so the two ids must appear in exactly this sequence
		// in the entries file.
		if (!entries.stream().map(Entry::id).toList().equals(List.of("tentacle_remote", "dev_nadir"))) {
			throw new IllegalStateException("Recovered search-only item set changed: "
				+ String.valueOf(entries.stream().map(Entry::id).toList()));
		}
		return entries;
	}

	private static List<String[]> readRows(String resourcePath, int columns) {
		InputStream stream = LegacyCreativeTabs.class.getResourceAsStream(resourcePath);
		if (stream == null) {
			throw new IllegalStateException("Missing required creative-tab mapping " + resourcePath);
		}
		List<String[]> rows = new ArrayList<>();
		// Try-with-resources closes the reader, and with it the underlying stream, on success or
		// failure.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank and '#' lines are skipped anywhere in the file.
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				// A header line is only recognised before the first data row.
				if (rows.isEmpty() && (line.startsWith("order\t") || line.startsWith("kind\t"))) {
					continue;
				}
				// The -1 limit keeps trailing empty fields, so "a\tb\t" splits into three fields
				// instead of two and the column check still sees them.
				String[] split = line.split("\\t", -1);
				if (split.length != columns) {
					throw new IllegalStateException("Expected " + columns + " columns in " + resourcePath
						+ ", found " + split.length + ": " + line);
				}
				rows.add(split);
			}
		} catch (IOException exception) {
			throw new IllegalStateException("Unable to read creative-tab mapping " + resourcePath, exception);
		}
		return rows;
	}

	private static int parseInteger(String value, String source) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException exception) {
			throw new IllegalStateException("Invalid integer in " + source + ": " + value, exception);
		}
	}

	private static boolean parseBoolean(String value, String source) {
		// Only the exact lowercase words are accepted, so "True" or "1" throws.
		if (value.equals("true")) {
			return true;
		}
		if (value.equals("false")) {
			return false;
		}
		throw new IllegalStateException("Invalid boolean in " + source + ": " + value);
	}

	public record Definition(int order, String sourceConstant, String id, String translationKey,
			String legacyEnglishLabel, String iconId) {}

	public record Entry(String kind, String id, String tabId, int legacyGlobalOrder, boolean originalItem) {}
}
