// Stand-in for Minecraft's registry lookup (host class): plain, for building and running the mod.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        /** The registry for the key; the stand-in has only built-in registries. */
        default <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key) {
            return Optional.ofNullable(BuiltInRegistries.byKey(key));
        }
    }
}
