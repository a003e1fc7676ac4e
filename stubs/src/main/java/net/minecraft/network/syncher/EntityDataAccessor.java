// Stand-in for Minecraft's entity data accessor (host class): plain, for building and running the mod.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
