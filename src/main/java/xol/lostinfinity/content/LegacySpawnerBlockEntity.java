/*
 * Wraps a vanilla BaseSpawner that is preset to the mob mapped to its block. The mob id is either
 * passed in by the block or resolved from the block's registry path through LegacySpawnerBlock's
 * catalog, and construction fails if no mob type exists for it. Loading rewrites older NBT layouts
 * into the entity/data/weight form before BaseSpawner reads them, and saving delegates to
 * BaseSpawner. Ticks arrive through the block's ticker, and client sync sends a tag stripped of
 * SpawnPotentials.
 */
package xol.lostinfinity.content;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class LegacySpawnerBlockEntity extends BlockEntity {
    private final String mobId;
    private final BaseSpawner spawner;

    /**
     * Used when only the state is known. It throws NullPointerException if the block is
     * unregistered or has no catalog entry.
     */
    LegacySpawnerBlockEntity(BlockEntityType<LegacySpawnerBlockEntity> type, BlockPos position, BlockState state) {
        this(type, position, state, mobIdForState(state));
    }

    LegacySpawnerBlockEntity(BlockEntityType<LegacySpawnerBlockEntity> type, BlockPos position, BlockState state,
                             String mobId) {
        super(type, position, state);
        this.mobId = Objects.requireNonNull(mobId, "Recovered spawner mob id");
        // The anonymous subclass supplies the level hooks that BaseSpawner leaves open:
        // broadcasting events, pushing spawn data updates, and linking back to this entity.
        spawner = new BaseSpawner() {
            @Override
            public void broadcastEvent(Level level, BlockPos position, int eventId) {
                // Sends the spawner event as a block event of this entity's block; triggerEvent
                // then routes it back into onEventTriggered.
                level.blockEvent(position, LegacySpawnerBlockEntity.this.getBlockState().getBlock(), eventId, 0);
            }

            @Override
            protected void setNextSpawnData(Level level, BlockPos position, SpawnData data) {
                super.setNextSpawnData(level, position, data);
                // The level is null when this runs from the constructor's setEntityId call, so no
                // update is sent then.
                if (level != null) {
                    BlockState state = level.getBlockState(position);
                    // Flag 4 pushes the new spawn data to clients so the displayed mob matches.
                    level.sendBlockUpdated(position, state, state, 4);
                }
            }

            @Override
            public BlockEntity getSpawnerBlockEntity() {
                return LegacySpawnerBlockEntity.this;
            }
        };

        EntityType<?> entityType = LegacyWorldContent.mobType(this.mobId);
        if (entityType == null) {
            throw new IllegalStateException("Spawner " + position + " references missing recovered mob "
                    + this.mobId);
        }
        // The entity is not in a level yet, so null is passed. Seeding from the packed position
        // makes the initial random the same for a given block position.
        spawner.setEntityId(entityType, null, RandomSource.create(position.asLong()), position);
    }

    private static String mobIdForState(BlockState state) {
        ResourceLocation blockId = Objects.requireNonNull(BuiltInRegistries.BLOCK.getKey(state.getBlock()),
                "Unregistered recovered spawner block");
        return Objects.requireNonNull(LegacySpawnerBlock.mobIdForBlock(blockId.getPath()),
                "No recovered mob mapping for spawner block " + blockId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Must run before spawner.load so that BaseSpawner only ever sees the modern layout.
        normalizeLegacySpawnerData(tag);
        spawner.load(level, worldPosition, tag);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        spawner.save(tag);
    }

    void tick(Level tickLevel, BlockPos position) {
        if (tickLevel.isClientSide) spawner.clientTick(tickLevel, position);
        else if (tickLevel instanceof ServerLevel serverLevel) spawner.serverTick(serverLevel, position);
    }

    @Override
    public boolean triggerEvent(int eventId, int eventType) {
        // && binds before ||, so super handles the event when there is no level or when the
        // spawner does not consume it.
        return level != null && spawner.onEventTriggered(level, eventId) || super.triggerEvent(eventId, eventType);
    }

    @Override
    public boolean onlyOpCanSetNbt() {
        return true;
    }

    public void setEntityId(EntityType<?> entityType, RandomSource random) {
        spawner.setEntityId(entityType, level, random, worldPosition);
        // Marks the entity dirty so the new mob is saved.
        setChanged();
    }

    public BaseSpawner getSpawner() {
        return spawner;
    }

    public String getMobId() {
        return mobId;
    }

    /**
     * Example: SpawnData {id:"m"} becomes {entity:{id:"m"}}, and a SpawnPotentials entry
     * {Weight:5, Entity:{id:"m"}} becomes {data:{entity:{id:"m"}}, weight:5}. Entries already in
     * the modern form are copied as they are. Entries with neither Entity nor id are dropped.
     */
    private static void normalizeLegacySpawnerData(CompoundTag tag) {
        if (tag.contains("SpawnData", Tag.TAG_COMPOUND)) {
            CompoundTag spawnData = tag.getCompound("SpawnData");
            if (!spawnData.contains("entity", Tag.TAG_COMPOUND) && spawnData.contains("id", Tag.TAG_STRING)) {
                CompoundTag entity = spawnData.copy();
                CompoundTag modern = new CompoundTag();
                modern.put("entity", entity);
                tag.put("SpawnData", modern);
            }
        }

        if (!tag.contains("SpawnPotentials", Tag.TAG_LIST)) return;
        ListTag legacy = tag.getList("SpawnPotentials", Tag.TAG_COMPOUND);
        ListTag modern = new ListTag();
        for (Tag raw : legacy) {
            if (!(raw instanceof CompoundTag entry)) continue;
            if (entry.contains("data", Tag.TAG_COMPOUND) && entry.contains("weight", Tag.TAG_INT)) {
                modern.add(entry.copy());
                continue;
            }

            CompoundTag entity = null;
            if (entry.contains("Entity", Tag.TAG_COMPOUND)) entity = entry.getCompound("Entity").copy();
            else if (entry.contains("id", Tag.TAG_STRING)) entity = entry.copy();
            if (entity == null) continue;

            CompoundTag data = new CompoundTag();
            data.put("entity", entity);
            CompoundTag weighted = new CompoundTag();
            weighted.put("data", data);
            // A missing Weight defaults to 1.
            weighted.putInt("weight", entry.contains("Weight", Tag.TAG_INT) ? entry.getInt("Weight") : 1);
            modern.add(weighted);
        }
        // If nothing converts, the original list is left in the tag.
        if (!modern.isEmpty()) tag.put("SpawnPotentials", modern);
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds its payload from getUpdateTag below.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = saveWithoutMetadata(provider);
        // The client copy receives no potentials list, only the rest of the spawner data.
        tag.remove("SpawnPotentials");
        return tag;
    }

    public void handleUpdateTag(CompoundTag tag) {
        // Needs a level because loadAdditional takes its registry access.
        if (level != null) loadAdditional(tag, level.registryAccess());
    }

    public void load(CompoundTag tag) {
        if (level != null) loadAdditional(tag, level.registryAccess());
    }
}
