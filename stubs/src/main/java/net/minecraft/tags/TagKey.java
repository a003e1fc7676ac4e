// Stand-in for Minecraft's tag key (host class): a named tag of a registry, whose members come from the tag files on the class path, for building and running the mod.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();
    /** The host's own tag files are not here: the members they give the host entries of this stand-in, by "registry tag". */
    private static final Map<String, List<String>> HOST = Map.of(
            "block minecraft:mineable/pickaxe", List.of("stone", "iron_ore", "deepslate_iron_ore", "diamond_ore",
                    "deepslate_diamond_ore", "emerald_ore", "deepslate_emerald_ore", "redstone_ore",
                    "deepslate_redstone_ore", "nether_quartz_ore", "iron_block", "gold_block", "redstone_block", "magma_block"),
            "worldgen/biome minecraft:is_badlands", List.of("badlands"),
            "worldgen/biome minecraft:is_end", List.of("end_highlands"),
            "worldgen/biome minecraft:is_ocean", List.of("ocean"),
            "worldgen/biome minecraft:is_savanna", List.of("savanna"),
            "worldgen/biome c:is_void", List.of("the_void"),
            "worldgen/biome c:is_mushroom", List.of("mushroom_fields"),
            "worldgen/biome c:is_hot", List.of("desert", "badlands", "savanna"),
            "worldgen/biome c:is_swamp", List.of("swamp"),
            "worldgen/biome c:is_snowy", List.of("snowy_plains"));

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the entry with this id is in the tag, as listed in data/NAMESPACE/tags/REGISTRY/PATH.json. */
    public boolean contains(@Nullable ResourceLocation id) {
        // The host's TagKey has no membership check; there, members come from tags bound to
        // registry entries when data loads, while this stub reads them on first use and caches
        // them.
        return id != null && MEMBERS.computeIfAbsent(this, TagKey::load).contains(id);
    }

    private static Set<ResourceLocation> load(TagKey<?> tag) {
        Set<ResourceLocation> members = new HashSet<>();
        HOST.getOrDefault(tag.registry.location().getPath() + " " + tag.location, List.of())
                .forEach(id -> members.add(ResourceLocation.withDefaultNamespace(id)));
        String path = "/data/" + tag.location.getNamespace() + "/tags/" + tag.registry.location().getPath() + "/"
                + tag.location.getPath() + ".json";
        // This reads only the first such file on the class path, whereas the host merges a tag's
        // files from every data pack.
        InputStream stream = TagKey.class.getResourceAsStream(path);
        if (stream == null) {
            return members;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (id.startsWith("#")) {
                    members.addAll(load(new TagKey<>(tag.registry, ResourceLocation.parse(id.substring(1)))));
                } else {
                    members.add(ResourceLocation.parse(id));
                }
            }
        } catch (java.io.IOException exception) {
            throw new IllegalStateException("Unreadable tag file " + path, exception);
        }
        return members;
    }
}
