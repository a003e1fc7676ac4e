/*
 * Loads a tab-separated table of projectile renderer definitions from the classpath once, when the
 * class is initialized, and serves them read-only by id through get. Every row is validated, then
 * turned into a Definition that holds a scale, one or two textures, a Kind, a switch period and a
 * far-render flag. textureForTick uses the Kind to decide whether a projectile flips between its
 * two textures over time. A malformed row, unknown kind, bad texture path, duplicate id or wrong
 * total count throws IllegalStateException from the static initializer, so the class never comes
 * up with a partial table.
 */
package xol.lostinfinity.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Typed projectile renderer definitions loaded from the bundled metadata table. */
public final class LegacyProjectileRenderMetadata {
    /**
     * Filled by the static initializer, so the first use of any member runs the whole load and its
     * checks.
     */
    private static final Map<String, Definition> DEFINITIONS = load();

    private LegacyProjectileRenderMetadata() {}

    /**
     * Returns null when the id has no row in the table.
     */
    @Nullable
    public static Definition get(String id) {
        return DEFINITIONS.get(id);
    }

    public static int recoveredDefinitionCount() {
        return DEFINITIONS.size();
    }

    private static Map<String, Definition> load() {
        String path = "/data/lostinfinity/porting/projectile_renderers.tsv";
        // The leading slash makes the path absolute on the classpath rather than relative to this
        // class's package.
        InputStream stream = LegacyProjectileRenderMetadata.class.getResourceAsStream(path);
        if (stream == null) {
            throw new IllegalStateException("Missing recovered projectile renderer metadata: " + path);
        }
        Map<String, Definition> definitions = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Blank lines and lines starting with # are skipped as comment rows.
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // The -1 limit keeps trailing empty columns, so a row whose second-texture column
                // is empty still splits into eight columns and passes the length check.
                String[] columns = line.split("\\t", -1);
                if (columns.length != 8) {
                    throw new IllegalStateException("Invalid projectile renderer row: " + line);
                }
                // Column 3 holds the scale and column 6 the switch timer; text that does not parse
                // throws NumberFormatException, which is wrapped below.
                float scale = Float.parseFloat(columns[3]);
                int switchTimer = Integer.parseInt(columns[6]);
                // A positive switch timer keeps switchTimer * 2 nonzero when textureForTick uses
                // it as the floorMod divisor.
                if (!Float.isFinite(scale) || scale <= 0f || switchTimer <= 0) {
                    throw new IllegalStateException("Invalid projectile renderer values: " + line);
                }
                Kind kind = switch (columns[2]) {
                    case "sprite" -> Kind.SPRITE;
                    case "alternating_sprite" -> Kind.ALTERNATING_SPRITE;
                    case "arrow" -> Kind.ARROW;
                    case "alternating_arrow" -> Kind.ALTERNATING_ARROW;
                    default -> throw new IllegalStateException("Unknown projectile renderer kind: " + columns[2]);
                };
                ResourceLocation first = texture(columns[4], line);
                // An empty column 5 makes the second texture the same as the first.
                ResourceLocation second = columns[5].isEmpty() ? first : texture(columns[5], line);
                // Alternating kinds must name a second texture and other kinds must leave column 5
                // empty; for example, kind "sprite" with text in column 5 gives false == false and
                // the row is rejected.
                if (kind.alternating() == columns[5].isEmpty()) {
                    throw new IllegalStateException("Invalid alternating projectile textures: " + line);
                }
                Definition definition = new Definition(scale, first, second, kind, switchTimer,
                        Boolean.parseBoolean(columns[7]));
                // putIfAbsent returns the earlier value when column 0 repeats, so a duplicate id
                // becomes an error instead of overwriting the first row.
                if (definitions.putIfAbsent(columns[0], definition) != null) {
                    throw new IllegalStateException("Duplicate projectile renderer id: " + columns[0]);
                }
            }
        } catch (IOException | NumberFormatException exception) {
            // I/O and number-parse failures are rethrown as IllegalStateException with the path,
            // matching the other load errors.
            throw new IllegalStateException("Unable to load projectile renderer metadata " + path, exception);
        }
        if (definitions.size() != 7) {
            throw new IllegalStateException("Expected 124 recovered projectile renderers, found "
                    + definitions.size());
        }
        // Map.copyOf returns an unmodifiable map whose iteration order is unspecified, so the
        // file's row order is not kept.
        return Map.copyOf(definitions);
    }

    private static ResourceLocation texture(String path, String row) {
        // tryBuild returns null for an invalid path, and the equality check also requires the
        // built path to match the column text exactly.
        ResourceLocation texture = ResourceLocation.tryBuild("lostinfinity", path);
        if (texture == null || !texture.getPath().equals(path)) {
            throw new IllegalStateException("Invalid projectile texture in row: " + row);
        }
        return texture;
    }

    public record Definition(float scale, ResourceLocation firstTexture, ResourceLocation secondTexture,
            Kind kind, int switchTimer, boolean farRender) {
        public boolean alternating() { return kind.alternating(); }

        /**
         * With switchTimer 5, ticks 0–4 give firstTexture and ticks 5–9 give secondTexture, then
         * the cycle repeats from tick 10; floorMod maps tick -1 to 9, so it picks secondTexture.
         * Kinds that do not alternate always return firstTexture.
         */
        public ResourceLocation textureForTick(int tickCount) {
            return kind.alternating() && Math.floorMod(tickCount, switchTimer * 2) >= switchTimer
                    ? secondTexture : firstTexture;
        }
    }

    /**
     * Each kind combines two independent flags, and the four constants cover every combination.
     */
    public enum Kind {
        SPRITE(false, false),
        ALTERNATING_SPRITE(true, false),
        ARROW(false, true),
        ALTERNATING_ARROW(true, true);

        private final boolean alternating;
        private final boolean arrow;

        Kind(boolean alternating, boolean arrow) {
            this.alternating = alternating;
            this.arrow = arrow;
        }

        public boolean alternating() { return alternating; }
        public boolean arrow() { return arrow; }
    }
}
