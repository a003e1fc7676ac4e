// Stand-in for Minecraft's registry holder (host class): plain, for building and running the mod.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /** The registry key of a registered value; empty for a direct holder. */
    default Optional<ResourceKey<T>> unwrapKey() {
        return Optional.empty();
    }

    /** A registered value is in a tag that lists its id; a direct holder in none. */
    default boolean is(TagKey<T> tag) {
        return unwrapKey().map(key -> tag.contains(key.location())).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        // Equal only to itself; the host's direct holder compares by value.
        return () -> value;
    }

    /** A registered value with its key. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
