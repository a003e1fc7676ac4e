package xol.lostinfinity.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;

/**
 * Plays keyframe clips read from assets/NAMESPACE/PATH. The file holds "animations", each clip
 * a "length" in seconds, an optional "loop" and "bones"; each bone maps "rotation" (degrees),
 * "position" (model units) or "scale" to keyframes {"seconds": [x, y, z]} listed in time order. Values between
 * keyframes are interpolated linearly; rotation and position add to the part's reset pose and
 * scale multiplies it.
 */
final class LegacyJsonAnimation {
    /**
     * Each file is parsed once and kept. A load that throws stores nothing, so it is tried again,
     * and throws again, on the next call.
     */
    private static final Map<ResourceLocation, JsonObject> FILES = new ConcurrentHashMap<>();

    private LegacyJsonAnimation() {
    }

    static void apply(ResourceLocation file, String clip, float time, Map<String, ModelPart> parts) {
        // A file without "animations" fails here with a NullPointerException. A missing clip
        // throws just below.
        JsonObject animation = FILES.computeIfAbsent(file, LegacyJsonAnimation::load).getAsJsonObject("animations").getAsJsonObject(clip);
        if (animation == null) {
            throw new IllegalStateException("Missing animation clip " + clip + " in " + file);
        }
        // "length" is required.
        float length = animation.get("length").getAsFloat();
        // A looping clip wraps around its length; any other clip holds its last frame.
        float at = animation.has("loop") && animation.get("loop").getAsBoolean() ? time % length : Math.min(time, length);
        // Every bone must name a part in the map, or the call throws.
        for (Map.Entry<String, JsonElement> bone : animation.getAsJsonObject("bones").entrySet()) {
            ModelPart part = parts.get(bone.getKey());
            if (part == null) {
                throw new IllegalStateException("Animation " + file + " names unknown bone " + bone.getKey());
            }
            JsonObject channels = bone.getValue().getAsJsonObject();
            if (channels.has("rotation")) {
                float[] value = sample(channels.getAsJsonObject("rotation"), at);
                // Values add to the part, so callers must reset the parts before each call, or the
                // offsets pile up frame after frame. Degrees become radians here.
                part.xRot += value[0] * ((float) Math.PI / 180.0F);
                part.yRot += value[1] * ((float) Math.PI / 180.0F);
                part.zRot += value[2] * ((float) Math.PI / 180.0F);
            }
            if (channels.has("position")) {
                float[] value = sample(channels.getAsJsonObject("position"), at);
                part.x += value[0];
                part.y += value[1];
                part.z += value[2];
            }
            if (channels.has("scale")) {
                float[] value = sample(channels.getAsJsonObject("scale"), at);
                part.xScale *= value[0];
                part.yScale *= value[1];
                part.zScale *= value[2];
            }
        }
    }

    /** Before the first keyframe its value holds, and after the last one the last value holds. */
    private static float[] sample(JsonObject keyframes, float time) {
        float previousTime = Float.NaN;
        float[] previous = null;
        // Keys are read in file order, so they must be listed by time.
        for (Map.Entry<String, JsonElement> keyframe : keyframes.entrySet()) {
            // A key that is not a number throws NumberFormatException.
            float keyTime = Float.parseFloat(keyframe.getKey());
            float[] value = vector(keyframe.getValue().getAsJsonArray());
            if (keyTime >= time) {
                if (previous == null) {
                    return value;
                }
                // The previous key is strictly earlier than time, so the divisor is never zero.
                // Keys 0 → [0,0,0] and 1 → [10,0,0] give 2.5 at time 0.25.
                float progress = (time - previousTime) / (keyTime - previousTime);
                return new float[] {
                        previous[0] + (value[0] - previous[0]) * progress,
                        previous[1] + (value[1] - previous[1]) * progress,
                        previous[2] + (value[2] - previous[2]) * progress};
            }
            previousTime = keyTime;
            previous = value;
        }
        // An empty keyframe object returns null.
        return previous;
    }

    private static float[] vector(JsonArray array) {
        return new float[] {array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    private static JsonObject load(ResourceLocation file) {
        // The leading slash makes the lookup absolute from the classpath root. The file is read
        // through the class, not the game's resource manager.
        String path = "/assets/" + file.getNamespace() + "/" + file.getPath();
        try (InputStream stream = LegacyJsonAnimation.class.getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalStateException("Missing animation file " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read animation file " + path, exception);
        }
    }
}
