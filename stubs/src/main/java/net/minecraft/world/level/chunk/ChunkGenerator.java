// Stand-in for Minecraft's chunk generator (host class): plain, for building and running the mod.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
}
