// Stand-in for Minecraft's server level (host class): plain, for building and running the mod.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final long seed;
    @Nullable
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final BlockTicks blockTicks = new BlockTicks();
    private BlockPos defaultSpawnPos = BlockPos.ZERO;

    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        this(null, dimension, seed);
    }

    public ServerLevel(@Nullable MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        // A flat generator fills the level with its one biome.
        LevelStem stem = server == null ? null : server.registryAccess().registryOrThrow(Registries.LEVEL_STEM).get(dimension.location());
        if (stem != null && stem.generator() instanceof FlatLevelSource flat) {
            defaultBiome = flat.settings().getBiome();
        }
    }

    /** The level's part of a server tick: its game time advances by one. */
    public void tickTime() {
        gameTime++;
    }

    public long getSeed() {
        return seed;
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public BlockPos getSharedSpawnPos() {
        return defaultSpawnPos;
    }

    /** The spawn's chunk is loaded and kept loaded, as the host keeps its spawn area. */
    public void setDefaultSpawnPos(BlockPos position, float angle) {
        defaultSpawnPos = position.immutable();
        getChunkAt(defaultSpawnPos);
    }

    /** Every chunk stays readable here, so forcing changes nothing but is accepted. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        return true;
    }

    /** Recorded only: scheduled block ticks are not run by this model. */
    public void scheduleTick(BlockPos position, Block block, int delay) {
        blockTicks.scheduled.add(new BlockTicks.Entry(position.immutable(), block));
    }

    public BlockTicks getBlockTicks() {
        return blockTicks;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players().stream().filter(filter).toList();
    }

    @Nullable
    public Entity getEntity(UUID id) {
        return entities().stream().filter(entity -> entity.getUUID().equals(id)).findFirst().orElse(null);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities());
    }

    @Override
    public List<ServerPlayer> players() {
        return entities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** One tick of the entity, as the host's level tick runs it, with the tick event posted first. */
    public void tickNonPassenger(Entity entity) {
        entity.tickCount++;
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            entity.tick();
        }
    }

    /** Particles reach no client here; the count that would be sent is returned. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double xSpread,
            double ySpread, double zSpread, double speed) {
        return count;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y,
            double z, int count, double xSpread, double ySpread, double zSpread, double speed) {
        // Always true here; Minecraft's returns false when the player is too far to receive it.
        return true;
    }

    /** The block ticks scheduled in this level. */
    public static final class BlockTicks {
        private final Set<Entry> scheduled = new HashSet<>();

        public boolean hasScheduledTick(BlockPos position, Block block) {
            return scheduled.contains(new Entry(position, block));
        }

        private record Entry(BlockPos position, Block block) {
        }
    }
}
