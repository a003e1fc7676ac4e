// Stand-in for Minecraft's stream decoder (host class): plain, for building and running the mod.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
