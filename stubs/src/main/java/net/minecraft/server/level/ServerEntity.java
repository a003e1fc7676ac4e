// Stand-in for Minecraft's server entity tracker (host class): plain, only the type the mod names.
package net.minecraft.server.level;

public class ServerEntity {
}
