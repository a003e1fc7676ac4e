// Stand-in for Minecraft's data component type (host class): a named key for item stack data, plain, for building and running the mod.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
