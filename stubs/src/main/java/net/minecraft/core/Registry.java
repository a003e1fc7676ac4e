// Stand-in for Minecraft's registry (host class): registers and looks up entries by id, plain, for building and running the mod.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Holder<T> wrapAsHolder(T value);

    <V extends T> V registerValue(ResourceLocation id, V value);

    default Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default int size() {
        return keySet().size();
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return registry.registerValue(id, value);
    }
}
