/*
 * Loads every shipped catalog and data table through the class that reads it, then checks that the
 * files agree with each other. The checks cover ids that must stay apart across kinds, block
 * sub-catalogs contained in the blocks catalog, metadata for every id, and spawner rows, mob
 * renderers and creative tab entries that name known ids. The set helper reads a catalog as a set,
 * rows reads a porting TSV without blank and # lines, and disjoint tests two sets for overlap.
 */
package xol.lostinfinity.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Loads each shipped data file through the class that reads it, and checks the rules between files. */
class LegacyDataFilesTest {
    /**
     * Order matters here: the entries from index 8 on, block_stairs through block_rotational, are
     * the block sub-catalogs checked against blocks further down.
     */
    private static final List<String> CATALOGS = List.of("blocks", "items", "sounds", "mobs", "projectiles",
            "effects", "harmful_effects", "particles", "block_stairs", "block_slabs", "block_plants",
            "block_pillars", "block_glass", "block_no_collision", "block_rotational");

    @Test
    void catalogsLoad() {
        for (String name : CATALOGS) {
            assertTrue(!LegacyCatalog.load(name).isEmpty(), name);
        }
    }

    @Test
    void tablesLoadThroughTheirReaders() {
        // Block metadata must hold exactly one entry per listed block.
        assertEquals(LegacyCatalog.load("blocks").size(), LegacyBlockMetadata.size());
        assertTrue(LegacyEntityMetadata.hasMob(LegacyCatalog.load("mobs").get(0)));
        assertTrue(LegacyMobRenderMetadata.recoveredModelCount() > 0);
        assertTrue(LegacyMobRenderMetadata.recoveredRendererCount() > 0);
        assertTrue(LegacyProjectileRenderMetadata.recoveredDefinitionCount() > 0);
        // An exact count of three recovered mob loot entries.
        assertEquals(3, LegacyMobLoot.recoveredCount());
    }

    @Test
    void spawnerTabAndGridFilesLoadThroughTheirReaders() throws IOException, ClassNotFoundException {
        // Each data row of block_spawners.tsv must become one recovered spawner block.
        assertEquals(rows("block_spawners.tsv").size(), LegacySpawnerBlock.recoveredCount());
        assertTrue(!LegacyCreativeTabs.definitions().isEmpty() && !LegacyCreativeTabs.searchEntries().isEmpty());
        assertNotNull(getClass().getResource("/data/lostinfinity/structures/predefined/starforge_dungeon.csv"));
        // Loading the class with initialize set to true runs its static initialiser, so any
        // failure there surfaces in this test.
        Class.forName("xol.lostinfinity.dimension.LegacyDimensionGeneration", true, getClass().getClassLoader());
    }

    @Test
    void idsAgreeAcrossFiles() throws IOException {
        Set<String> blocks = set("blocks");
        Set<String> items = set("items");
        Set<String> mobs = set("mobs");
        Set<String> projectiles = set("projectiles");
        // The acid's ids are not in any catalog, so they are listed here to check them for clashes
        // and to accept them as tab icons and entries.
        Set<String> fluidIds = Set.of(LostFluids.CONCENTRATED_ACID_ID, "flowing_concentrated_acid",
                "concentrated_acid_bucket");
        assertTrue(disjoint(blocks, items), "a block id is listed as an item");
        assertTrue(disjoint(blocks, fluidIds) && disjoint(items, fluidIds), "an acid id is listed again");
        assertTrue(disjoint(mobs, projectiles), "an id is both a mob and a projectile");
        assertTrue(set("effects").containsAll(set("harmful_effects")));
        // subList(8, size) takes the block sub-catalogs, and each one must be a subset of blocks.
        for (String name : CATALOGS.subList(8, CATALOGS.size())) {
            assertTrue(blocks.containsAll(set(name)), name);
        }
        for (String block : blocks) {
            assertNotNull(LegacyBlockMetadata.get(block));
        }
        for (String mob : mobs) {
            assertTrue(LegacyEntityMetadata.hasMob(mob), mob);
        }
        for (String projectile : projectiles) {
            assertNotNull(LegacyEntityMetadata.projectile(projectile));
        }
        for (String row : rows("block_spawners.tsv")) {
            String[] columns = row.split("\t");
            // Column 0 of a spawner row has to be a listed block and column 1 a listed mob.
            assertTrue(blocks.contains(columns[0]) && mobs.contains(columns[1]), row);
        }
        for (LegacyMobRenderMetadata.RendererDefinition renderer : LegacyMobRenderMetadata.renderers()) {
            assertTrue(mobs.contains(renderer.entityId()), renderer.entityId());
            assertNotNull(LegacyMobRenderMetadata.model(renderer.modelClass()));
        }
        Set<String> listed = new HashSet<>(blocks);
        listed.addAll(items);
        listed.addAll(fluidIds);
        // The empty string is seeded as a valid tab id, so entries with an empty tabId pass the
        // check below.
        Set<String> tabs = new HashSet<>(Set.of(""));
        for (LegacyCreativeTabs.Definition tab : LegacyCreativeTabs.definitions()) {
            tabs.add(tab.id());
            assertTrue(listed.contains(tab.iconId()), tab.iconId());
        }
        for (LegacyCreativeTabs.Entry entry : LegacyCreativeTabs.entries()) {
            assertTrue(listed.contains(entry.id()) && tabs.contains(entry.tabId()), entry.id());
        }
    }

    private static boolean disjoint(Set<String> first, Set<String> second) {
        // Works on a copy so that neither argument set is changed.
        Set<String> common = new HashSet<>(first);
        common.retainAll(second);
        return common.isEmpty();
    }

    private static Set<String> set(String catalog) {
        return Set.copyOf(LegacyCatalog.load(catalog));
    }

    private static List<String> rows(String file) throws IOException {
        InputStream input = LegacyDataFilesTest.class.getResourceAsStream("/data/lostinfinity/porting/" + file);
        assertNotNull(input, file);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            // toList is collected inside the try block because the line stream is lazy and cannot
            // be read once the reader has closed.
            return reader.lines().filter(line -> !line.isBlank() && !line.startsWith("#")).toList();
        }
    }
}
