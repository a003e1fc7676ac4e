// Stand-in for Minecraft's mob spawner logic (host class): keeps and saves what to spawn, and spawns it near the block when a player is near and the delay is over, for building and running the mod.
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
import net.minecraft.world.phys.Vec3;

public abstract class BaseSpawner {
    private static final double PLAYER_RANGE = 16.0D;
    private static final double SPAWN_RANGE = 4.0D;
    private static final int MIN_DELAY = 200;
    private static final int MAX_DELAY = 800;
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

    /**
     * Does nothing here; Minecraft spins the display entity and adds particles on the client.
     */
    public void clientTick(Level level, BlockPos position) {
    }

    /**
     * While a player is within range the delay counts down; once it is over, the entity of the spawn
     * data is spawned within a few blocks of the spawner and a new delay starts.
     */
    public void serverTick(ServerLevel level, BlockPos position) {
        Vec3 centre = Vec3.atCenterOf(position);
        if (level.getNearestPlayer(centre.x, centre.y, centre.z, PLAYER_RANGE, false) == null) {
            return;
        }
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        // One entity per delay, with no spawn rules or nearby-mob cap; Minecraft tries up to four
        // and caps nearby ones.
        EntityType<?> type = typeToSpawn();
        Entity entity = type == null ? null : type.create(level);
        if (entity != null) {
            RandomSource random = level.getRandom();
            entity.moveTo(centre.x + (random.nextDouble() - random.nextDouble()) * SPAWN_RANGE, position.getY() + random.nextInt(3) - 1,
                    centre.z + (random.nextDouble() - random.nextDouble()) * SPAWN_RANGE, random.nextFloat() * 360.0F, 0.0F);
            level.addFreshEntity(entity);
        }
        spawnDelay = MIN_DELAY + level.getRandom().nextInt(MAX_DELAY - MIN_DELAY);
    }

    @Nullable
    private EntityType<?> typeToSpawn() {
        ResourceLocation id = ResourceLocation.tryParse(nextSpawnData.entityToSpawn().getString("id"));
        return id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
    }

    public boolean onEventTriggered(Level level, int eventId) {
        if (eventId == 1) {
            spawnDelay = MIN_DELAY;
            return true;
        }
        return false;
    }

    /** The entity named by the spawn data, made once for display. */
    @Nullable
    public Entity getOrCreateDisplayEntity(Level level, BlockPos position) {
        if (displayEntity == null) {
            EntityType<?> type = typeToSpawn();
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
