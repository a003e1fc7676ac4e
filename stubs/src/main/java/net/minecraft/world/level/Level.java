// Stand-in for Minecraft's level (host class): a plain world model of block states, block entities and entities, for building and running the mod.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("the_end"));
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    /** The biome of every cell not set otherwise; a server level takes its generator's. */
    protected Holder<Biome> defaultBiome = Holder.direct(new Biome());
    protected long gameTime;
    private long dayTime;

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /** The server this level belongs to; a plain level has none. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return getServer() != null ? getServer().registryAccess() : RegistryAccess.BUILT_IN;
    }

    public RecipeManager getRecipeManager() {
        return getServer().getRecipeManager();
    }

    @Override
    public Difficulty getDifficulty() {
        return getServer() != null ? getServer().getDifficulty() : Difficulty.NORMAL;
    }

    /**
     * The range is fixed here for every dimension, unlike Minecraft, where the dimension type sets
     * it; there the Nether and the End run from 0 to 256.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos position) {
        // Any unset position reads as air, even outside the build range, where Minecraft returns
        // void air instead.
        return blocks.getOrDefault(position, Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos position) {
        return getBlockState(position).getFluidState();
    }

    /** Sets the state; a block entity of the old block goes, and an entity block gets a new one. */
    public boolean setBlock(BlockPos position, BlockState state, int flags) {
        // The flags are ignored: no neighbour gets an update and the new block's placement hook is
        // never called, unlike Minecraft, where the flags choose neighbour and client updates.
        BlockPos key = position.immutable();
        BlockState previous = state.is(Blocks.AIR) ? blocks.remove(key) : blocks.put(key, state);
        if (previous == state) {
            return false;
        }
        if (previous != null) {
            previous.getBlock().onRemove(previous, this, key, state, false);
            if (previous.getBlock() != state.getBlock()) {
                removeBlockEntity(key);
            }
        }
        if (state.getBlock() instanceof EntityBlock entityBlock && !blockEntities.containsKey(key)) {
            BlockEntity created = entityBlock.newBlockEntity(key, state);
            if (created != null) {
                setBlockEntity(created);
            }
        } else if (blockEntities.get(key) != null) {
            blockEntities.get(key).setBlockState(state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos position, BlockState state) {
        return setBlock(position, state, 3);
    }

    public boolean removeBlock(BlockPos position, boolean moving) {
        return setBlock(position, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos position, boolean drop) {
        BlockState state = getBlockState(position);
        if (state.isAir()) {
            return false;
        }
        if (drop && this instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            Block.getDrops(state, serverLevel, position, getBlockEntity(position)).forEach(stack -> Block.popResource(this, position, stack));
        }
        return removeBlock(position, false);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos position) {
        return blockEntities.get(position);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos position) {
        BlockEntity removed = blockEntities.remove(position);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Runs the ticker each block declares for its block entity, once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }

    /** Block updates reach no client here; nothing is sent. */
    public void sendBlockUpdated(BlockPos position, BlockState oldState, BlockState newState, int flags) {
    }

    public void blockEvent(BlockPos position, Block block, int eventId, int eventParameter) {
        BlockEntity blockEntity = getBlockEntity(position);
        // Runs at once and goes straight to the block entity, where Minecraft queues the event to
        // the end of the tick and passes it through the block state first.
        if (blockEntity != null && getBlockState(position).is(block)) {
            blockEntity.triggerEvent(eventId, eventParameter);
        }
    }

    /**
     * Does nothing here, where Minecraft notifies nearby comparators.
     */
    public void updateNeighbourForOutputSignal(BlockPos position, Block block) {
    }

    /** Redstone is modelled by its plainest source only: a redstone block on any side powers the position. */
    public boolean hasNeighborSignal(BlockPos position) {
        for (Direction side : Direction.values()) {
            if (getBlockState(position.relative(side)).is(Blocks.REDSTONE_BLOCK)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing here, where Minecraft sends the event's sound or particles to nearby clients.
     */
    public void levelEvent(int type, BlockPos position, int data) {
    }

    /** The y just above the highest non-air block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and any non-air block counts, where Minecraft's types
        // differ, for example in whether leaves or fluids count.
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    /** The first non-air block on the segment (liquids only when asked for). */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double length = from.distanceTo(to);
        // Samples the segment every eighth of a block, treats each block it meets as a full cube
        // and reports the UP face, unlike Minecraft, which walks every block the ray crosses,
        // tests each block's own shape and reports the face struck.
        int steps = Math.max(1, (int) Math.ceil(length * 8.0D));
        BlockPos last = null;
        for (int step = 0; step <= steps; step++) {
            Vec3 point = from.lerp(to, (double) step / steps);
            BlockPos position = BlockPos.containing(point.x, point.y, point.z);
            if (position.equals(last)) {
                continue;
            }
            last = position;
            BlockState state = getBlockState(position);
            boolean liquid = state.getBlock() instanceof LiquidBlock || state.is(Blocks.WATER) || state.is(Blocks.LAVA);
            if (liquid ? context.fluid() == ClipContext.Fluid.ANY : !state.isAir()) {
                Vec3 hit = new AABB(position).clip(from, to).orElse(point);
                return new BlockHitResult(hit, Direction.UP, position, false);
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    /** Whether no block's collision box meets the box. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Only each shape's bounding box is tested, and entities and the world border are not,
        // unlike Minecraft.
        for (BlockPos position : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            VoxelShape shape = getBlockState(position).getCollisionShape(this, position);
            if (!shape.isEmpty() && shape.bounds().move(position.getX(), position.getY(), position.getZ()).intersects(box)) {
                return false;
            }
        }
        return true;
    }

    // Chunks and biomes

    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        // A new chunk object is made on every call and only the first call for a chunk posts the
        // load event, where Minecraft hands back the same loaded chunk.
        if (loadedChunks.add(ChunkPos.asLong(chunkX, chunkZ))) {
            ChunkAccess chunk = new ChunkAccess(this, new ChunkPos(chunkX, chunkZ));
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
            return chunk;
        }
        return new ChunkAccess(this, new ChunkPos(chunkX, chunkZ));
    }

    public ChunkAccess getChunkAt(BlockPos position) {
        return getChunk(position.getX() >> 4, position.getZ() >> 4);
    }

    /** Every chunk inside the world's 30,000,000-block limit can be read in this model; none beyond it exists. */
    public boolean hasChunkAt(BlockPos position) {
        return Math.abs(position.getX()) < 30_000_000 && Math.abs(position.getZ()) < 30_000_000;
    }

    /** The biome of the 4x4x4 cell holding the position. */
    public Holder<Biome> getBiome(BlockPos position) {
        // A plain cell lookup, unlike Minecraft's biome manager, which picks among neighbouring
        // cells with a seeded jitter.
        return biomes.getOrDefault(new BlockPos(position.getX() >> 2, position.getY() >> 2, position.getZ() >> 2).asLong(), defaultBiome);
    }

    public void setBiome(int cellX, int cellY, int cellZ, Holder<Biome> biome) {
        biomes.put(new BlockPos(cellX, cellY, cellZ).asLong(), biome);
    }

    // Entities

    /** Adds the entity unless a handler of the join event cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    public List<Entity> entities() {
        return entities;
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return entities.stream().filter(entity -> entity != except && !entity.isRemoved()
                && entity.getBoundingBox().intersects(box) && filter.test(entity)).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public List<? extends Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        return players().stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    /** The nearest player within the distance (any distance when negative). */
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeOnly) {
        Player nearest = null;
        // The last flag is ignored: spectators are skipped and creative players always count,
        // where Minecraft also skips creative players when it is true.
        double best = distance < 0.0D ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            double squared = player.distanceToSqr(x, y, z);
            if (squared < best && !player.isSpectator()) {
                best = squared;
                nearest = player;
            }
        }
        return nearest;
    }

    /** Entity events reach no client here; nothing is sent. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // Effects: sounds are announced on the game bus as the host does; particles and explosions change nothing.

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), Holder.direct(sound), source, volume, pitch));
    }

    public void playSound(@Nullable Player player, BlockPos position, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, position.getX() + 0.5D, position.getY() + 0.5D, position.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
    }

    /** Explosions break nothing and hurt no one in this model. */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
            ExplosionInteraction interaction) {
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
