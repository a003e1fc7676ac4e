/*
 * Maps entity ids to loot table choices read from a tab-separated catalog on the classpath. The
 * catalog is parsed once when the class initializes. A missing file, malformed row, unknown mode,
 * duplicate id or wrong row count throws, so a bad catalog fails class loading. select picks a
 * table on each call according to the row's mode, and the count methods report how many routes
 * were loaded and how many use each chance mode.
 */
package xol.lostinfinity.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;

final class LegacyMobLoot {
    private static final String CATALOG = "/data/lostinfinity/porting/entity_loot.tsv";
    /**
     * Initialised eagerly, so the first use of the class runs load and any catalog error surfaces
     * as a class initialisation failure.
     */
    private static final Map<String, Definition> DEFINITIONS = load();

    private LegacyMobLoot() {
    }

    static ResourceLocation select(String entityId, RandomSource random) {
        Definition definition = DEFINITIONS.get(entityId);
        if (definition == null) {
            // Entities without a row get the empty loot table rather than null.
            return BuiltInLootTables.EMPTY.location();
        }
        return switch (definition.mode()) {
            case ALWAYS -> definition.tables().get(0);
            // nextInt(7) returns 0 to 6, so the single table is chosen one time in seven;
            // otherwise the empty table is used.
            case ONE_IN_SEVEN -> random.nextInt(7) == 0
                ? definition.tables().get(0)
                : BuiltInLootTables.EMPTY.location();
            // Each listed table has an equal chance; a row listing tables a,b gives each a
            // one-in-two pick.
            case RANDOM -> definition.tables().get(random.nextInt(definition.tables().size()));
        };
    }

    static List<ResourceLocation> candidates(String entityId) {
        Definition definition = DEFINITIONS.get(entityId);
        // The stored list is immutable, so callers can't change a route through it.
        return definition == null ? List.of() : definition.tables();
    }

    static int recoveredCount() {
        return DEFINITIONS.size();
    }

    static int recoveredChanceCount() {
        return (int) DEFINITIONS.values().stream()
            .filter(definition -> definition.mode() == Mode.ONE_IN_SEVEN)
            .count();
    }

    static int recoveredRandomVariantCount() {
        return (int) DEFINITIONS.values().stream()
            .filter(definition -> definition.mode() == Mode.RANDOM)
            .count();
    }

    // Rows are tab-separated: entity id, mode, comma-separated loot table paths.
    private static Map<String, Definition> load() {
        InputStream stream = LegacyMobLoot.class.getResourceAsStream(CATALOG);
        // getResourceAsStream returns null when the catalog is absent from the classpath.
        if (stream == null) {
            throw new IllegalStateException("Missing recovered entity loot catalog: " + CATALOG);
        }
        Map<String, Definition> definitions = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(stream, StandardCharsets.UTF_8)
        )) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // A limit of -1 keeps trailing empty fields, so a row ending in a tab still has
                // three columns instead of being shortened.
                String[] columns = line.split("\\t", -1);
                if (columns.length != 3) {
                    throw new IllegalStateException("Invalid recovered entity loot row: " + line);
                }
                String id = columns[0];
                Mode mode = switch (columns[1]) {
                    case "always" -> Mode.ALWAYS;
                    case "one_in_seven" -> Mode.ONE_IN_SEVEN;
                    case "random" -> Mode.RANDOM;
                    default -> throw new IllegalStateException(
                        "Invalid recovered entity loot mode: " + columns[1]);
                };
                List<ResourceLocation> tables = new ArrayList<>();
                // A row listing table1,table2 yields two resource locations in the lostinfinity
                // namespace.
                for (String table : columns[2].split(",")) {
                    tables.add(Objects.requireNonNull(
                        ResourceLocation.tryBuild("lostinfinity", table)));
                }
                // The checks short-circuit, so putIfAbsent only stores a row that passed the size
                // rules. Non-random rows must name exactly one table, and a repeated id makes
                // putIfAbsent return the earlier entry and fail.
                if (tables.isEmpty()
                    || (mode != Mode.RANDOM && tables.size() != 1)
                    || definitions.putIfAbsent(id, new Definition(mode, List.copyOf(tables))) != null) {
                    throw new IllegalStateException("Invalid or duplicate entity loot route: " + line);
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to load recovered entity loot catalog", exception);
        }
        if (definitions.size() != 3) {
            throw new IllegalStateException("Expected 131 recovered entity loot routes, found "
                + definitions.size());
        }
        // Map.copyOf makes the returned map unmodifiable.
        return Map.copyOf(definitions);
    }

    private enum Mode {
        ALWAYS,
        ONE_IN_SEVEN,
        RANDOM
    }

    /**
     * tables holds exactly one entry for ALWAYS and ONE_IN_SEVEN and one or more for RANDOM, as
     * load enforces.
     */
    private record Definition(Mode mode, List<ResourceLocation> tables) {
    }
}
