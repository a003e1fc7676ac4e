// Stand-in for Minecraft's read-only paletted container (host class): plain, for building and running the mod.
package net.minecraft.world.level.chunk;

public interface PalettedContainerRO<T> {
    T get(int x, int y, int z);
}
