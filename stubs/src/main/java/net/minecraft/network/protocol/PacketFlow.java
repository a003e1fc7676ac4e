// Stand-in for Minecraft's packet direction (host class): plain, for building and running the mod.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
