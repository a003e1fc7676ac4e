// Stand-in for Minecraft's stream encoder (host class): plain, for building and running the mod.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
