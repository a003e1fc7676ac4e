/*
 * Loads a tab-separated table of per-block physical properties from a bundled resource once, when
 * the class initializes, and serves it by legacy id. Each row holds an id and eight values that
 * become a Definition, and rows are validated as they are read. A bad row, a duplicate id, an
 * unreadable number or a wrong total stops loading with an IllegalStateException. Because this
 * happens in a static initializer, the failure surfaces at the first use of the class.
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
import net.minecraft.world.level.block.SoundType;

final class LegacyBlockMetadata {
    private static final String PATH = "/data/lostinfinity/porting/block_properties.tsv";
    /**
     * Filled eagerly with the class, so get and size never see a partly loaded map.
     */
    private static final Map<String, Definition> DEFINITIONS = load();

    private LegacyBlockMetadata() {
    }

    /**
     * Throws rather than returning null, so callers may rely on a definition for every id they ask
     * about.
     */
    static Definition get(String legacyId) {
        Definition definition = DEFINITIONS.get(legacyId);
        if (definition == null) {
            throw new IllegalStateException("Missing recovered physical block metadata for " + legacyId);
        }
        return definition;
    }

    static int size() {
        return DEFINITIONS.size();
    }

    private static Map<String, Definition> load() {
        InputStream input = LegacyBlockMetadata.class.getResourceAsStream(PATH);
        if (input == null) {
            throw new IllegalStateException("Missing recovered physical block metadata: " + PATH);
        }
        Map<String, Definition> definitions = new LinkedHashMap<>();
        String line;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(input, StandardCharsets.UTF_8))) {
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // A limit of -1 keeps trailing empty columns, so a row ending in empty fields
                // still counts all 9 instead of being shortened.
                String[] columns = line.split("\\t", -1);
                if (columns.length != 9) {
                    throw new IllegalStateException("Invalid recovered block metadata row: " + line);
                }
                String id = columns[0];
                // The id must already be a valid path in the lostinfinity namespace. tryBuild
                // returns null for illegal characters, and the equality test rejects any id it
                // would alter.
                ResourceLocation location = ResourceLocation.tryBuild("lostinfinity", id);
                if (location == null || !location.getPath().equals(id)) {
                    throw new IllegalStateException("Invalid block id in recovered metadata: " + id);
                }
                // Columns 1 to 8 map in order onto the record fields. parseFloat and parseInt may
                // throw NumberFormatException, which is caught below. parseBoolean treats anything
                // other than true, in any case, as false.
                Definition definition = new Definition(
                        columns[1],
                        Float.parseFloat(columns[2]),
                        Float.parseFloat(columns[3]),
                        Integer.parseInt(columns[4]),
                        sound(columns[5]),
                        columns[6],
                        columns[7],
                        Boolean.parseBoolean(columns[8]));
                // Light must fit 0 to 15. putIfAbsent returns the earlier entry for a repeated id,
                // which counts as a duplicate. Short-circuiting means an out-of-range row is
                // rejected before it is stored.
                if (definition.lightLevel() < 0
                        || definition.lightLevel() > 15
                        || definitions.putIfAbsent(id, definition) != null) {
                    throw new IllegalStateException("Invalid or duplicate recovered block metadata for " + id);
                }
            }
        } catch (IOException | NumberFormatException exception) {
            // Number errors and read errors are wrapped alike, so every loading failure surfaces
            // as one IllegalStateException.
            throw new IllegalStateException("Unable to load recovered physical block metadata", exception);
        }
        // The row count must be exactly 513. Adding or removing a block means updating both the
        // table and this number.
        if (definitions.size() != 513) {
            throw new IllegalStateException(
                    "Expected physical metadata for 826 BlockInit blocks, found " + definitions.size());
        }
        // Map.copyOf gives an unmodifiable map whose iteration order is not promised, unlike the
        // LinkedHashMap it copies.
        return Map.copyOf(definitions);
    }

    /**
     * Maps a table word to a vanilla sound type. Any other word, including a different
     * capitalisation, fails loading.
     */
    private static SoundType sound(String id) {
        return switch (id) {
            case "stone" -> SoundType.STONE;
            case "wood" -> SoundType.WOOD;
            case "gravel" -> SoundType.GRAVEL;
            case "grass" -> SoundType.GRASS;
            case "metal" -> SoundType.METAL;
            case "glass" -> SoundType.GLASS;
            case "wool" -> SoundType.WOOL;
            case "sand" -> SoundType.SAND;
            case "snow" -> SoundType.SNOW;
            case "slime_block" -> SoundType.SLIME_BLOCK;
            case "ladder" -> SoundType.LADDER;
            case "anvil" -> SoundType.ANVIL;
            default -> throw new IllegalStateException("Unknown recovered block sound type: " + id);
        };
    }

    /**
     * One parsed row; material and tool stay as raw strings.
     */
    record Definition(
            String sourceClass,
            float hardness,
            float resistance,
            int lightLevel,
            SoundType sound,
            String material,
            String tool,
            boolean requiresCorrectTool) {
    }
}
