// Stand-in for Minecraft's packet (host class): a marker for values sent to a listener, plain, for building and running the mod.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
