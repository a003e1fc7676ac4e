/*
 * Loads mob model geometry from a bundled JSON resource and renderer rows from a bundled
 * tab-separated resource, and serves both through static lookups. Loading happens once, when the
 * class is first initialized. The two static fields are built in declaration order, and renderer
 * loading reads the model map to check that every row names a known model. Any malformed,
 * duplicate, inconsistent or missing entry ends in an IllegalStateException that carries the
 * resource path, so initialization fails as a whole rather than leaving partial data. Both maps
 * are immutable copies.
 */
package xol.lostinfinity.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class LegacyMobRenderMetadata {
    /**
     * MODELS must stay declared above RENDERERS because static fields initialize top to bottom and
     * loadRenderers reads MODELS; swapping them would leave MODELS null during the renderer check.
     */
    private static final Map<String, ModelDefinition> MODELS = loadModels();
    private static final Map<String, RendererDefinition> RENDERERS = loadRenderers();

    private LegacyMobRenderMetadata() {
    }

    @Nullable
    public static RendererDefinition renderer(String entityId) {
        // Returns null for an entity id that had no renderer row.
        return RENDERERS.get(entityId);
    }

    public static ModelDefinition model(String modelClass) {
        // Unlike renderer, a missing key is an error here, because every renderer row was already
        // checked against this map at load time.
        ModelDefinition model = MODELS.get(modelClass);
        if (model == null) {
            throw new IllegalStateException("Missing recovered model geometry: " + modelClass);
        }
        return model;
    }

    public static int recoveredModelCount() {
        return MODELS.size();
    }

    public static int recoveredRendererCount() {
        return RENDERERS.size();
    }

    public static List<RendererDefinition> renderers() {
        // The immutable map's iteration order is unspecified, so this list does not follow the
        // resource's row order.
        return List.copyOf(RENDERERS.values());
    }

    private static Map<String, ModelDefinition> loadModels() {
        final String path = "/data/lostinfinity/porting/mob_models.json";
        try (InputStream input = resource(path); InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Only format 1 is accepted; a missing "format" key throws a NullPointerException,
            // which the catch below wraps like any other error.
            if (root.get("format").getAsInt() != 1) {
                throw new IllegalStateException("Unsupported recovered model format");
            }
            JsonObject source = root.getAsJsonObject("models");
            Map<String, ModelDefinition> models = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> sourceEntry : source.entrySet()) {
                String modelClass = sourceEntry.getKey();
                JsonObject sourceModel = sourceEntry.getValue().getAsJsonObject();
                List<String> roots = strings(sourceModel.getAsJsonArray("roots"));
                List<PartDefinition> parts = new ArrayList<>();
                for (JsonElement partElement : sourceModel.getAsJsonArray("parts")) {
                    JsonObject sourcePart = partElement.getAsJsonObject();
                    List<CubeDefinition> cubes = new ArrayList<>();
                    for (JsonElement cubeElement : sourcePart.getAsJsonArray("cubes")) {
                        JsonObject sourceCube = cubeElement.getAsJsonObject();
                        // Vectors must have exact lengths (uv 2, origin 3, size 3); any other
                        // length throws through ints or floats.
                        int[] textureOffset = ints(sourceCube.getAsJsonArray("uv"), 2);
                        float[] from = floats(sourceCube.getAsJsonArray("origin"), 3);
                        int[] size = ints(sourceCube.getAsJsonArray("size"), 3);
                        cubes.add(new CubeDefinition(
                            textureOffset[0], textureOffset[1],
                            from[0], from[1], from[2],
                            size[0], size[1], size[2],
                            finite(sourceCube.get("deformation").getAsFloat()),
                            sourceCube.get("mirror").getAsBoolean()
                        ));
                    }
                    float[] pivot = floats(sourcePart.getAsJsonArray("pivot"), 3);
                    float[] rotation = floats(sourcePart.getAsJsonArray("rotation"), 3);
                    // An absent key and an explicit JSON null both make the part a root.
                    JsonElement parent = sourcePart.get("parent");
                    parts.add(new PartDefinition(
                        sourcePart.get("name").getAsString(),
                        pivot[0], pivot[1], pivot[2],
                        rotation[0], rotation[1], rotation[2],
                        parent == null || parent.isJsonNull() ? null : parent.getAsString(),
                        List.copyOf(cubes)
                    ));
                }
                ModelDefinition model = new ModelDefinition(
                    modelClass,
                    sourceModel.get("texture_width").getAsInt(),
                    sourceModel.get("texture_height").getAsInt(),
                    List.copyOf(roots),
                    List.copyOf(parts)
                );
                // Each model is validated before it is stored, so only consistent hierarchies
                // reach the map.
                validateModel(model);
                if (models.putIfAbsent(modelClass, model) != null) {
                    throw new IllegalStateException("Duplicate recovered model " + modelClass);
                }
            }
            // The declared model_count must equal the number of entries, e.g. 12 entries with
            // model_count 11 fails; an empty object fails even when model_count is 0.
            if (models.size() != root.get("model_count").getAsInt() || models.isEmpty()) {
                throw new IllegalStateException("Recovered model count is inconsistent");
            }
            return Map.copyOf(models);
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException("Unable to load recovered mob models " + path, exception);
        }
    }

    private static Map<String, RendererDefinition> loadRenderers() {
        final String path = "/data/lostinfinity/porting/mob_renderers.tsv";
        Map<String, RendererDefinition> renderers = new LinkedHashMap<>();
        try (InputStream input = resource(path); BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped.
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // The -1 limit keeps trailing empty fields, so a row ending in a tab still splits
                // into 7 columns instead of 6.
                String[] columns = line.split("\\t", -1);
                // Columns used are 0 entity id, 3 model class, 4 shadow, 5 scale and 6 texture
                // path; columns 1 and 2 only count toward the required seven.
                if (columns.length != 7 || !MODELS.containsKey(columns[3])) {
                    throw new IllegalStateException("Invalid recovered mob renderer row: " + line);
                }
                ResourceLocation texture = ResourceLocation.tryBuild("lostinfinity", columns[6]);
                // A non-numeric value throws NumberFormatException, which the catch below wraps.
                float shadow = finite(Float.parseFloat(columns[4]));
                float scale = finite(Float.parseFloat(columns[5]));
                // Shadow may be zero but not negative; scale must be strictly positive.
                if (texture == null || shadow < 0.0F || scale <= 0.0F) {
                    throw new IllegalStateException("Invalid recovered mob renderer values: " + line);
                }
                // Maps the texture id to its classpath location, e.g. path textures/entity/x.png
                // becomes /assets/lostinfinity/textures/entity/x.png.
                String textureResource = "/assets/" + texture.getNamespace() + "/" + texture.getPath();
                if (LegacyMobRenderMetadata.class.getResource(textureResource) == null) {
                    throw new IllegalStateException("Missing recovered mob texture " + texture + " for " + columns[0]);
                }
                RendererDefinition renderer = new RendererDefinition(columns[0], columns[3], shadow, scale, texture);
                if (renderers.putIfAbsent(columns[0], renderer) != null) {
                    throw new IllegalStateException("Duplicate recovered mob renderer " + columns[0]);
                }
            }
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException("Unable to load recovered mob renderers " + path, exception);
        }
        // This check sits outside the try, so an empty table is reported with its own message
        // rather than wrapped.
        if (renderers.isEmpty()) {
            throw new IllegalStateException("No strict static mob renderers were recovered");
        }
        return Map.copyOf(renderers);
    }

    private static InputStream resource(String path) {
        // getResourceAsStream returns null for an absent resource; turning that into an exception
        // keeps the try-with-resources callers from receiving null.
        InputStream input = LegacyMobRenderMetadata.class.getResourceAsStream(path);
        if (input == null) {
            throw new IllegalStateException("Missing recovered render metadata: " + path);
        }
        return input;
    }

    private static void validateModel(ModelDefinition model) {
        if (model.textureWidth() <= 0 || model.textureHeight() <= 0 || model.parts().isEmpty() || model.roots().isEmpty()) {
            throw new IllegalStateException("Invalid recovered model " + model.modelClass());
        }
        Map<String, PartDefinition> parts = new HashMap<>();
        for (PartDefinition part : model.parts()) {
            // Part names must be non-blank and unique within one model.
            if (part.name().isBlank() || parts.putIfAbsent(part.name(), part) != null) {
                throw new IllegalStateException("Invalid part in " + model.modelClass());
            }
        }
        for (PartDefinition part : model.parts()) {
            // Because every named parent is confirmed to exist first, parts.get in the walk below
            // never returns null.
            if (part.parent() != null && !parts.containsKey(part.parent())) {
                throw new IllegalStateException("Missing parent in " + model.modelClass());
            }
            // Walk up the parent chain; revisiting a part means the hierarchy loops.
            Set<String> visited = new HashSet<>();
            PartDefinition cursor = part;
            while (cursor.parent() != null) {
                // Example: A has parent B and B has parent A; starting at A adds A, moves to B,
                // adds B, moves back to A, and adding A again fails.
                if (!visited.add(cursor.name())) {
                    throw new IllegalStateException("Part cycle in " + model.modelClass());
                }
                cursor = parts.get(cursor.parent());
            }
        }
        // Every listed root must name an existing part with no parent; parentless parts missing
        // from the list are not rejected.
        for (String root : model.roots()) {
            PartDefinition part = parts.get(root);
            if (part == null || part.parent() != null) {
                throw new IllegalStateException("Non-root render part in " + model.modelClass());
            }
        }
    }

    private static List<String> strings(JsonArray source) {
        List<String> values = new ArrayList<>(source.size());
        for (JsonElement element : source) {
            values.add(element.getAsString());
        }
        return values;
    }

    /**
     * Requires exactly the expected length and finite values.
     */
    private static float[] floats(JsonArray source, int expected) {
        if (source.size() != expected) {
            throw new IllegalStateException("Invalid model vector");
        }
        float[] values = new float[expected];
        for (int index = 0; index < expected; index++) {
            values[index] = finite(source.get(index).getAsFloat());
        }
        return values;
    }

    /**
     * Requires exactly the expected length; getAsInt throws on non-numeric elements.
     */
    private static int[] ints(JsonArray source, int expected) {
        if (source.size() != expected) {
            throw new IllegalStateException("Invalid model vector");
        }
        int[] values = new int[expected];
        for (int index = 0; index < expected; index++) {
            values[index] = source.get(index).getAsInt();
        }
        return values;
    }

    private static float finite(float value) {
        // Rejects NaN as well as both infinities.
        if (!Float.isFinite(value)) {
            throw new IllegalStateException("Non-finite recovered model value");
        }
        return value;
    }

    /**
     * Shadow and scale are already checked at load: shadow at least zero, scale above zero.
     */
    public record RendererDefinition(String entityId, String modelClass, float shadow, float scale, ResourceLocation texture) {
    }

    public record ModelDefinition(String modelClass, int textureWidth, int textureHeight, List<String> roots, List<PartDefinition> parts) {
    }

    /**
     * A null parent marks a root part.
     */
    public record PartDefinition(
        String name,
        float pivotX,
        float pivotY,
        float pivotZ,
        float rotationX,
        float rotationY,
        float rotationZ,
        @Nullable String parent,
        List<CubeDefinition> cubes
    ) {
    }

    public record CubeDefinition(
        int textureU,
        int textureV,
        float x,
        float y,
        float z,
        int width,
        int height,
        int depth,
        float deformation,
        boolean mirror
    ) {
    }
}
