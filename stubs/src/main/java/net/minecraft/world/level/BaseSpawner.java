// Stand-in for Minecraft's mob spawner logic (host class): keeps and saves what to spawn; spawning itself is not simulated, for building and running the mod.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class BaseSpawner {
    private SpawnData nextSpawnData = new SpawnData();
    private int spawnDelay = 20;
    @Nullable
    private Entity displayEntity;

    public abstract void broadcastEvent(Level level, BlockPos position, int eventId);

    @Nullable
    public BlockEntity getSpawnerBlockEntity() {
        return null;
    }

    protected void setNextSpawnData(@Nullable Level level, BlockPos position, SpawnData data) {
        nextSpawnData = data;
        displayEntity = null;
    }

    public void setEntityId(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos position) {
        CompoundTag entity = new CompoundTag();
        entity.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        setNextSpawnData(level, position, new SpawnData(entity));
    }

    public void clientTick(Level level, BlockPos position) {
    }

    public void serverTick(ServerLevel level, BlockPos position) {
        if (spawnDelay > 0) {
            spawnDelay--;
        }
    }

    public boolean onEventTriggered(Level level, int eventId) {
        if (eventId == 1) {
            spawnDelay = 200;
            return true;
        }
        return false;
    }

    /** The entity named by the spawn data, made once for display. */
    @Nullable
    public Entity getOrCreateDisplayEntity(Level level, BlockPos position) {
        if (displayEntity == null) {
            ResourceLocation id = ResourceLocation.tryParse(nextSpawnData.entityToSpawn().getString("id"));
            EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
            displayEntity = type == null ? null : type.create(level);
        }
        return displayEntity;
    }

    public void load(@Nullable Level level, BlockPos position, CompoundTag tag) {
        spawnDelay = tag.getShort("Delay");
        if (tag.contains("SpawnData", 10)) {
            setNextSpawnData(level, position, new SpawnData(tag.getCompound("SpawnData").getCompound("entity")));
        }
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putShort("Delay", (short) spawnDelay);
        CompoundTag data = new CompoundTag();
        data.put("entity", nextSpawnData.entityToSpawn().copy());
        tag.put("SpawnData", data);
        return tag;
    }
}
