// Stand-in for Minecraft's entity data serializer (host class): a value type marker, plain, for building and running the mod.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
