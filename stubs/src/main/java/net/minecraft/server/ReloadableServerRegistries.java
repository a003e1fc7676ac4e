// Stand-in for Minecraft's reloadable server registries (host class): plain, for building and running the mod.
package net.minecraft.server;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        /** The ids in the listed registry for the key, or none. */
        public <T> Collection<ResourceLocation> getKeys(ResourceKey<? extends Registry<T>> key) {
            // Reads built-in registries; Minecraft's reads the data-pack registries.
            Registry<T> registry = BuiltInRegistries.byKey(key);
            return registry == null ? List.of() : registry.keySet();
        }
    }
}
