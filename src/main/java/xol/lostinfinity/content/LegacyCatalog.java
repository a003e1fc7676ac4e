/*
 * Reads a named list of registry paths from a bundled text file, one per line, and returns them in
 * file order. Lines are trimmed, and blank lines and lines starting with # are skipped. Every
 * other line must be a valid lostinfinity path that appears only once. A missing, unreadable or
 * empty file throws IllegalStateException.
 */
package xol.lostinfinity.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

final class LegacyCatalog {
    private LegacyCatalog() {
    }

    static List<String> load(String name) {
        // For example, the name block_glass reads /data/lostinfinity/porting/block_glass.txt from
        // the classpath.
        String path = "/data/lostinfinity/porting/" + name + ".txt";
        InputStream input = LegacyCatalog.class.getResourceAsStream(path);
        if (input == null) {
            throw new IllegalStateException("Missing required Lost Infinity registry catalog: " + path);
        }
        Set<String> ids = new LinkedHashSet<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming lets space-padded lines match, and an indented # line is still treated
                // as a comment.
                String id = line.trim();
                if (id.isEmpty() || id.startsWith("#")) {
                    continue;
                }
                // The same path rule as the metadata table applies: tryBuild rejects illegal
                // characters, and the equality check rejects anything it would change.
                ResourceLocation location = ResourceLocation.tryBuild("lostinfinity", id);
                if (location == null || !location.getPath().equals(id)) {
                    throw new IllegalStateException("Invalid registry path in " + path + ": " + id);
                }
                // The LinkedHashSet catches repeats while keeping first-seen order.
                if (!ids.add(id)) {
                    throw new IllegalStateException("Duplicate registry path in " + path + ": " + id);
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read Lost Infinity registry catalog " + path, exception);
        }
        // An empty catalog is an error, so callers never build a set from a file with no ids.
        if (ids.isEmpty()) {
            throw new IllegalStateException("Lost Infinity registry catalog is empty: " + path);
        }
        // The returned list is unmodifiable and keeps file order.
        return List.copyOf(ids);
    }
}
