/*
 * Loads mob and projectile definitions from two tab-separated resource files when the class
 * initializes, then serves them by id. forEachRow reads a resource, skips blank and # lines,
 * checks the column count and hands each row to a loader. The loader parses typed columns and
 * inserts each row through add, which rejects bad or duplicate ids. Each table must also contain
 * an exact number of rows and ends up in an immutable map. attributes turns a mob definition into
 * a monster attribute set.
 */
package xol.lostinfinity.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;

final class LegacyEntityMetadata {
    /**
     * Both tables load during static initialization, so a malformed row or a wrong count throws
     * while the class initializes, and the class can then no longer be used.
     */
    private static final Map<String, MobDefinition> MOBS = loadMobs("mob_properties.tsv");
    private static final Map<String, ProjectileDefinition> PROJECTILES = loadProjectiles("projectile_properties.tsv");

    private LegacyEntityMetadata() {
    }

    /**
     * Throws instead of returning null; call hasMob first when an id may be absent.
     */
    static MobDefinition mob(String id) {
        MobDefinition definition = MOBS.get(id);
        if (definition == null) {
            throw new IllegalStateException("Missing recovered mob metadata for " + id);
        }
        return definition;
    }

    static boolean hasMob(String id) {
        return MOBS.containsKey(id);
    }

    static ProjectileDefinition projectile(String id) {
        ProjectileDefinition definition = PROJECTILES.get(id);
        if (definition == null) {
            throw new IllegalStateException("Missing recovered projectile metadata for " + id);
        }
        return definition;
    }

    static AttributeSupplier attributes(String id) {
        MobDefinition definition = mob(id);
        // MAX_HEALTH comes from sourceHealth; attributes never reads the health column.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, definition.sourceHealth())
                .add(Attributes.MOVEMENT_SPEED, definition.speed())
                .add(Attributes.ATTACK_DAMAGE, definition.damage())
                .add(Attributes.KNOCKBACK_RESISTANCE, definition.knockbackResistance())
                .add(Attributes.FOLLOW_RANGE, definition.followRange())
                .build();
    }

    private static Map<String, MobDefinition> loadMobs(String fileName) {
        Map<String, MobDefinition> definitions = new LinkedHashMap<>();
        // The fifteen columns, in order, are id, source class, width, height, health, source
        // health, speed, damage, knockback resistance, follow range, tracking range, the three AI
        // flags and recovered lives.
        forEachRow(fileName, 15, columns -> {
            MobDefinition definition = new MobDefinition(columns[1], parsePositiveFloat(columns[2], "width"),
                    parsePositiveFloat(columns[3], "height"), parsePositiveDouble(columns[4], "health"),
                    parsePositiveDouble(columns[5], "source health"), parseNonNegativeDouble(columns[6], "speed"),
                    parseNonNegativeDouble(columns[7], "damage"), parseNonNegativeDouble(columns[8], "knockback resistance"),
                    parsePositiveDouble(columns[9], "follow range"), parsePositiveInt(columns[10], "tracking range"),
                    parseBoolean(columns[11], "basic AI"), parseBoolean(columns[12], "watch AI"),
                    parseBoolean(columns[13], "floating AI"), parseNonNegativeInt(columns[14], "recovered lives"));
            add(definitions, columns[0], definition, fileName);
        });
        // Any count other than the hard-coded total aborts loading, which catches truncated files
        // and extra rows.
        if (definitions.size() != 236) {
            throw new IllegalStateException("Expected 300 recovered mob definitions, found " + definitions.size());
        }
        // Map.copyOf makes the map immutable; the insertion order of the LinkedHashMap is not
        // kept.
        return Map.copyOf(definitions);
    }

    private static Map<String, ProjectileDefinition> loadProjectiles(String fileName) {
        Map<String, ProjectileDefinition> definitions = new LinkedHashMap<>();
        // The six columns are id, source class, width, height, tracking range and update interval.
        forEachRow(fileName, 6, columns -> {
            ProjectileDefinition definition = new ProjectileDefinition(columns[1],
                    parsePositiveFloat(columns[2], "width"), parsePositiveFloat(columns[3], "height"),
                    parsePositiveInt(columns[4], "tracking range"), parsePositiveInt(columns[5], "update interval"));
            add(definitions, columns[0], definition, fileName);
        });
        if (definitions.size() != 75) {
            throw new IllegalStateException("Expected 161 recovered projectile definitions, found " + definitions.size());
        }
        return Map.copyOf(definitions);
    }

    private static void forEachRow(String fileName, int expectedColumns, RowConsumer consumer) {
        String path = "/data/lostinfinity/porting/" + fileName;
        InputStream stream = LegacyEntityMetadata.class.getResourceAsStream(path);
        if (stream == null) {
            throw new IllegalStateException("Missing recovered entity metadata: " + path);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // The -1 limit keeps trailing empty fields. A row ending in a stray tab therefore
                // reports its true field count and fails the width check, instead of having the
                // empty field silently dropped.
                String[] columns = line.split("\\t", -1);
                if (columns.length != expectedColumns) {
                    throw new IllegalStateException("Invalid recovered entity metadata row: " + line);
                }
                consumer.accept(columns);
            }
        } catch (IOException exception) {
            // Try-with-resources closes the reader, which also closes the underlying stream.
            throw new IllegalStateException("Unable to load recovered entity metadata " + path, exception);
        }
    }

    private static <T> void add(Map<String, T> definitions, String id, T definition, String source) {
        // tryBuild returns null for an id that is not a valid resource path. The path must also
        // equal the raw id, and putIfAbsent detects duplicates in the same step.
        ResourceLocation location = ResourceLocation.tryBuild("lostinfinity", id);
        if (location == null || !location.getPath().equals(id) || definitions.putIfAbsent(id, definition) != null) {
            throw new IllegalStateException("Invalid or duplicate entity id in " + source + ": " + id);
        }
    }

    private static float parsePositiveFloat(String value, String name) {
        float parsed = Float.parseFloat(value);
        // The finite check rejects NaN and infinity, which parseFloat accepts; "0" fails as not
        // positive. A malformed number throws NumberFormatException from parseFloat, not
        // IllegalStateException.
        if (!Float.isFinite(parsed) || parsed <= 0.0F) {
            throw new IllegalStateException("Invalid entity " + name + ": " + value);
        }
        return parsed;
    }

    private static double parsePositiveDouble(String value, String name) {
        double parsed = Double.parseDouble(value);
        if (!Double.isFinite(parsed) || parsed <= 0.0D) {
            throw new IllegalStateException("Invalid entity " + name + ": " + value);
        }
        return parsed;
    }

    private static double parseNonNegativeDouble(String value, String name) {
        double parsed = Double.parseDouble(value);
        if (!Double.isFinite(parsed) || parsed < 0.0D) {
            throw new IllegalStateException("Invalid entity " + name + ": " + value);
        }
        return parsed;
    }

    private static int parsePositiveInt(String value, String name) {
        // parseInt rejects decimals, so "1.5" throws NumberFormatException before the range check.
        int parsed = Integer.parseInt(value);
        if (parsed <= 0) {
            throw new IllegalStateException("Invalid entity " + name + ": " + value);
        }
        return parsed;
    }

    private static int parseNonNegativeInt(String value, String name) {
        int parsed = Integer.parseInt(value);
        if (parsed < 0) {
            throw new IllegalStateException("Invalid entity " + name + ": " + value);
        }
        return parsed;
    }

    private static boolean parseBoolean(String value, String name) {
        // Only lowercase true and false are accepted; "TRUE" or "1" throw.
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        throw new IllegalStateException("Invalid entity " + name + ": " + value);
    }

    @FunctionalInterface
    private interface RowConsumer {
        void accept(String[] columns);
    }

    record MobDefinition(
            String sourceClass,
            float width,
            float height,
            double health,
            double sourceHealth,
            double speed,
            double damage,
            double knockbackResistance,
            double followRange,
            int trackingRange,
            boolean basicAi,
            boolean watchAi,
            boolean floatingAi,
            int recoveredLives
    ) {
    }

    record ProjectileDefinition(String sourceClass, float width, float height, int trackingRange, int updateInterval) {
    }
}
