// Stand-in for Minecraft's registry (host class): registers and looks up entries by id, plain, for building and running the mod.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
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

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    /** The entry at this place in registration order, or null. */
    @Nullable
    T byId(int id);

    @Nullable
    default T get(ResourceKey<T> key) {
        return get(key.location());
    }

    default boolean containsKey(ResourceKey<T> key) {
        return containsKey(key.location());
    }

    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return registry.registerValue(id, value);
    }
}
