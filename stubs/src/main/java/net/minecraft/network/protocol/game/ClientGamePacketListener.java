// Stand-in for Minecraft's client game packet listener (host class): plain, for building and running the mod.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
