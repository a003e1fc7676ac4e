// Stand-in for Minecraft's packet send callback (host class): plain, for building and running the mod.
package net.minecraft.network;

public interface PacketSendListener {
}
