// Stand-in for Minecraft's spawner spawn data (host class): the entity tag to spawn, plain, for building and running the mod.
package net.minecraft.world.level;

import net.minecraft.nbt.CompoundTag;

public record SpawnData(CompoundTag entityToSpawn) {
    public SpawnData() {
        this(new CompoundTag());
    }
}
