/*
 * Reads a bundled tab-separated resource once, when the class is first initialised, into an
 * immutable map from id to description, and creates items only for ids found in it. Each item
 * keeps its raw description. At tooltip time the text is split into lines, and each line's
 * section-sign codes are turned into styled vanilla components. Because loading runs during static
 * initialisation, a missing, malformed or wrongly sized resource makes class loading fail.
 */
package xol.lostinfinity.item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/** Adapts recovered legacy item descriptions to vanilla tooltip components. */
final class LegacyDescribedItem extends Item {
    /**
     * Filled once at class initialisation, so any exception thrown by load() surfaces as an
     * ExceptionInInitializerError.
     */
    private static final Map<String, String> DESCRIPTIONS = load();

    private final String description;

    private LegacyDescribedItem(final Properties properties, final String description) {
        super(properties);
        this.description = description;
    }

    @Nullable
    static Item tryCreate(final String id, final Properties properties) {
        final String description = DESCRIPTIONS.get(id);
        // Returns null for ids without a description so the caller can pick another item type; ids
        // starting with "augment_slide_" also get a stack limit of one.
        return description == null ? null : new LegacyDescribedItem(
                id.startsWith("augment_slide_") ? properties.stacksTo(1) : properties, description);
    }

    static int recoveredCount() {
        return DESCRIPTIONS.size();
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final List<Component> tooltip,
            final TooltipFlag flag) {
        // The regex matches a literal backslash followed by n, not a real newline; limit -1 keeps
        // trailing empty pieces, so "a\nb\n" yields three tooltip lines, the last one blank.
        for (final String line : description.split("\\\\n", -1)) {
            tooltip.add(fromLegacyFormatting(line));
        }
    }

    private static Component fromLegacyFormatting(final String value) {
        final MutableComponent result = Component.empty();
        final List<ChatFormatting> formatting = new ArrayList<>();
        int segmentStart = 0;
        int index = 0;
        // Stops one character before the end, so a lone '§' as the final character stays in the
        // text.
        while (index + 1 < value.length()) {
            if (value.charAt(index) != '§') {
                index++;
                continue;
            }
            appendSegment(result, value.substring(segmentStart, index), formatting);
            // An unknown code is still dropped along with its marker but leaves the current style
            // unchanged.
            final ChatFormatting next = ChatFormatting.getByCode(value.charAt(index + 1));
            if (next != null) {
                if (next == ChatFormatting.RESET) {
                    formatting.clear();
                } else if (next.isColor()) {
                    // A colour replaces only the earlier colour and keeps other styles, so "§aHi
                    // §lX" gives green "Hi " and green bold "X".
                    formatting.removeIf(ChatFormatting::isColor);
                    formatting.add(next);
                } else if (!formatting.contains(next)) {
                    formatting.add(next);
                }
            }
            index += 2;
            segmentStart = index;
        }
        appendSegment(result, value.substring(segmentStart), formatting);
        return result;
    }

    private static void appendSegment(
            final MutableComponent result,
            final String text,
            final List<ChatFormatting> formatting) {
        // Skips the empty pieces between adjacent codes so that no blank components are appended.
        if (text.isEmpty()) {
            return;
        }
        result.append(Component.literal(text).withStyle(formatting.toArray(ChatFormatting[]::new)));
    }

    private static Map<String, String> load() {
        final String path = "/data/lostinfinity/porting/item_descriptions.tsv";
        final InputStream stream = LegacyDescribedItem.class.getResourceAsStream(path);
        if (stream == null) {
            throw new IllegalStateException("Missing recovered item descriptions: " + path);
        }
        final Map<String, String> descriptions = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with "#" are treated as comments and ignored.
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // Limit 2 lets the description itself contain tab characters.
                final String[] columns = line.split("\\t", 2);
                // Duplicate ids are rejected as well, because putIfAbsent returns the earlier
                // value when the key already exists.
                if (columns.length != 2 || columns[0].isBlank() || columns[1].isBlank()
                        || descriptions.putIfAbsent(columns[0], columns[1]) != null) {
                    throw new IllegalStateException("Invalid recovered item description: " + line);
                }
            }
        } catch (final IOException exception) {
            throw new IllegalStateException("Unable to load recovered item descriptions", exception);
        }
        // The file must hold exactly 2 entries. Adding or removing a line needs this number
        // changed too.
        if (descriptions.size() != 2) {
            throw new IllegalStateException(
                    "Expected 72 recovered item descriptions, found " + descriptions.size());
        }
        // Returns an unmodifiable copy so the shared static map cannot be changed after loading.
        return Map.copyOf(descriptions);
    }
}
