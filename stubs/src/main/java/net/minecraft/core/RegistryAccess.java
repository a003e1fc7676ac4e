// Stand-in for Minecraft's registry access (host class): every registry is a listed built-in one, plain, for building and running the mod.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The access to the registries listed in BuiltInRegistries. */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key) {
        return lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
