// Stand-in for Minecraft's registry holder (host class): plain, for building and running the mod.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
