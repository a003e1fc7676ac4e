/*
 * Builds the terrain and structures of eight recovered dimensions one chunk at a time, and records
 * finished chunks in per-level saved data. A chunk load event on the game bus filters by dimension
 * path, checks the saved key set and queues generateLoadedChunk for the next server tick. That
 * method picks a per-dimension generator by path; the generator places structure templates through
 * place or writes blocks directly, and the chunk is marked only when generation reports success.
 * The player entry methods run the same path at once for entrance chunks and can teleport the
 * player to a default entrance. Shared state is the per-level GenerationData, a thread-local guard
 * against nested generation, the Nonexistence grid read from a CSV at class load, and a per-seed
 * cache of shadow sea noise.
 */
package xol.lostinfinity.dimension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

import xol.lostinfinity.LostInfinity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyVariantBlock;

/**
 * Generates the structures and terrain of the recovered dimensions the first time
 * each of their chunks is loaded, and remembers which chunks are done.
 */
@EventBusSubscriber(modid = "lostinfinity", bus = EventBusSubscriber.Bus.GAME)
public final class LegacyDimensionGeneration {
    /**
     * Name of the saved data that holds the generated chunk keys. Changing it makes every chunk
     * read as ungenerated, so the next load of each chunk would place its structures or terrain
     * again.
     */
    private static final String DATA_ID = "lostinfinity_dimension_structures_v2";
    /**
     * Upper bound on retries in generateCoralBranch and generateOrganicCoral. Each attempt grows a
     * fresh random shape, and a formation is left out entirely when none of the 64 attempts visits
     * enough nodes.
     */
    private static final int MAX_CORAL_GENERATION_ATTEMPTS = 64;
    /**
     * Depth cap for stacked coral plates. Each level only continues on a coin flip, so 32 extra
     * plates are very unlikely, but the cap bounds the recursion either way.
     */
    private static final int MAX_CORAL_PLATE_RECURSION = 32;
    /**
     * Depth cap for branchWalk recursion, which bounds the call stack when a coral branch walks a
     * long path through its grid.
     */
    private static final int MAX_CORAL_BRANCH_RECURSION = 256;
    /**
     * Classpath resource read once by loadGrid. Each line is one row of the Nonexistence layout
     * and each comma-separated cell is one structure node.
     */
    private static final String GRID_PATH = "/data/lostinfinity/structures/predefined/starforge_dungeon.csv";
    /**
     * Set during class initialisation, so a read failure in loadGrid makes the class itself fail
     * to load. When the resource is absent the list is empty, gridNode returns null for every
     * chunk and Nonexistence gets no structures.
     */
    private static final List<String> STARFORGE_GRID = loadGrid();
    /**
     * Noise generators keyed by world seed, shared by all threads and by levels with the same
     * seed, and never evicted. All shadow sea chunks of a world reuse the same instance.
     */
    private static final ConcurrentHashMap<Long, LegacyShadowSeaNoise> SHADOW_SEA_NOISE = new ConcurrentHashMap<>();

    /**
     * Per-thread flag that is set while a chunk is being generated. Loading chunks or placing
     * templates during generation raises further load events; while the flag is up, onChunkLoad
     * ignores them and generateLoadedChunk refuses to start a nested run.
     */
    private static final ThreadLocal<Boolean> GENERATION_IN_PROGRESS = ThreadLocal.withInitial(() -> false);

    private LegacyDimensionGeneration() { }

    /**
     * Generates the structure anchor chunk and the destination chunk right away, with blank-chunk
     * repair on, so a chunk recorded as done that holds only air is rebuilt. Outside the recovered
     * dimensions it does nothing, and a null anchor means only the landing chunk is handled.
     */
    public static void ensureEntryArea(ServerLevel level, BlockPos destination, @Nullable ChunkPos legacyAnchor) {
        if (!isRecoveredDimension(level.dimension().location().getPath())) return;
        if (legacyAnchor != null) {
            // getChunk fires the load event, which queues a deferred generation. The direct call
            // that follows does the work now, so once it succeeds the queued task finds the key
            // marked and only reapplies biomes for shadow sea.
            level.getChunk(legacyAnchor.x, legacyAnchor.z);
            generateLoadedChunk(level, legacyAnchor, true);
        }
        // When the landing chunk is the anchor chunk, this second call finds the key marked and
        // returns, unless the chunk is still entirely air, in which case it is generated once
        // more.
        ChunkPos landing = new ChunkPos(destination);
        level.getChunk(landing.x, landing.z);
        generateLoadedChunk(level, landing, true);
    }

    /**
     * Maps a destination block position to the chunk where its structure starts. Only exact X/Z
     * pairs are recognised and Y is ignored. Any other position in celestialvoid or nonexistence
     * leaves the anchor null, and so does any dimension not listed.
     */
    public static void ensureEntryArea(ServerLevel level, BlockPos destination) {
        String dimension = level.dimension().location().getPath();
        ChunkPos anchor = null;
        if ("celestialvoid".equals(dimension)) {
            // (25, 31) is the celestialvoid default entrance; chunk (0, 0) is where
            // generateCelestialVoid builds the grand arena.
            if (destination.getX() == 25 && destination.getZ() == 31) anchor = new ChunkPos(0, 0);
            else if (destination.getX() == 521 && destination.getZ() == 527) anchor = new ChunkPos(31, 31);
            else if (destination.getX() == 985 && destination.getZ() == 989) anchor = new ChunkPos(60, 60);
            else if (destination.getX() == 1465 && destination.getZ() == 431)
                anchor = new ChunkPos(90, 30);
        } else if ("grandmasteroutpost".equals(dimension)) {
            // Every grandmasteroutpost destination anchors at chunk (0, 0), which holds the
            // welcome structures.
            anchor = new ChunkPos(0, 0);
        } else if ("nonexistence".equals(dimension)) {
            // Some pairs anchor in their own chunk and some in a neighbour. (622, 318) lies in
            // chunk (38, 19) itself, while (763, 359) lies in chunk (47, 22) and anchors one chunk
            // west and north at (46, 21). These are the same seven pairs that
            // isKnownStructuredEntry accepts.
            if (destination.getX() == 622 && destination.getZ() == 318)
                anchor = new ChunkPos(38, 19);
            else if (destination.getX() == 763 && destination.getZ() == 359)
                anchor = new ChunkPos(46, 21);
            else if (destination.getX() == -183 && destination.getZ() == -382)
                anchor = new ChunkPos(-12, -24);
            else if (destination.getX() == 993 && destination.getZ() == -384)
                anchor = new ChunkPos(61, -25);
            else if (destination.getX() == 1536 && destination.getZ() == -787)
                anchor = new ChunkPos(95, -50);
            else if (destination.getX() == 776 && destination.getZ() == 348)
                anchor = new ChunkPos(48, 21);
            else if (destination.getX() == 24 && destination.getZ() == 17)
                anchor = new ChunkPos(0, 0);
        } else if ("infinitemurk".equals(dimension) ||
                   "cartographerrealmtop".equals(dimension) ||
                   "cartographerrealmmid".equals(dimension) ||
                   "cartographerrealmbot".equals(dimension) ||
                   "shadowsea".equals(dimension)) {
            // Open dimensions generate wherever the player lands, so the anchor is the
            // destination's own chunk and both generate calls target the same chunk.
            anchor = new ChunkPos(destination);
        }
        ensureEntryArea(level, destination, anchor);
    }

    /**
     * Makes sure a player arriving in a recovered dimension stands somewhere generated. Open
     * dimensions are left to normal chunk-load generation. A player already at a known structure
     * position gets that area generated in place. Anyone else is moved to the dimension's default
     * entrance once it has been generated.
     */
    public static void ensurePlayerEntry(ServerPlayer player) {
        // Players that are removed or not on a server level are ignored.
        if (player == null || player.isRemoved() || !(player.level() instanceof ServerLevel level)) return;
        String dimension = level.dimension().location().getPath();
        if (!isRecoveredDimension(dimension)) return;
        BlockPos current = player.blockPosition();
        // Checked before any generation, so in open dimensions the player is neither moved nor
        // made to force-generate anything here.
        if (isOpenEntryDimension(dimension)) return;
        if (isKnownStructuredEntry(dimension, current)) {
            ensureEntryArea(level, current);
            return;
        }
        // The three dimensions that reach this point (celestialvoid, grandmasteroutpost,
        // nonexistence) all have an entry in defaultEntrance, so null would only come from a path
        // outside that switch.
        BlockPos entrance = defaultEntrance(dimension);
        if (entrance == null) return;
        ensureEntryArea(level, entrance);
        // Adding 0.5 centres the player on the entrance block. The entrance area is generated
        // before the teleport, so the player arrives on built structures.
        player.teleportTo(level, entrance.getX() + 0.5, entrance.getY(), entrance.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        player.setDeltaMovement(0.0, 0.0, 0.0);
        // Zeroing the motion and setting hurtMarked makes the server send the new velocity to the
        // client, so momentum from before the teleport is dropped.
        player.hurtMarked = true;
    }

    /**
     * Dimensions with no fixed entrance: generation happens wherever chunks load, so players there
     * are never relocated.
     */
    private static boolean isOpenEntryDimension(String dimension) {
        return switch (dimension) {
            case "infinitemurk", "cartographerrealmtop", "cartographerrealmmid",
                    "cartographerrealmbot", "shadowsea" -> true;
            default -> false;
        };
    }

    /**
     * Decides whether a position already sits on a generated entry structure. celestialvoid and
     * grandmasteroutpost compare the chunk against fixed lists. nonexistence accepts the exact
     * entrance pairs or any chunk that has a grid cell, and every other dimension gives false.
     * Example: block (500, 40, 500) in celestialvoid is chunk (31, 31) and returns true.
     */
    private static boolean isKnownStructuredEntry(String dimension, BlockPos position) {
        ChunkPos chunk = new ChunkPos(position);
        if ("celestialvoid".equals(dimension)) {
            // The chunk is compared as an "x:z" string, so negative keys such as "-5:0" match
            // literally.
            return switch (chunk.x + ":" + chunk.z) {
                case "0:0", "31:31", "32:32", "60:60", "61:61",
                     "90:30", "91:30", "90:31", "91:31" -> true;
                default -> false;
            };
        }
        if ("grandmasteroutpost".equals(dimension)) {
            return switch (chunk.x + ":" + chunk.z) {
                // These sixteen chunks are exactly the ones that have a branch in
                // generateGrandmasterOutpost.
                case "0:0", "-5:0", "5:0", "5:5", "5:10", "5:-5", "5:-10",
                     "5:15", "5:-15", "5:20", "10:0", "10:10", "11:15",
                     "11:-5", "10:-10", "15:0" -> true;
                default -> false;
            };
        }
        if ("nonexistence".equals(dimension)) {
            // Exact block X/Z match only. Y does not matter, and a position one block away falls
            // through to the grid lookup below.
            if ((position.getX() == 622 && position.getZ() == 318) ||
                (position.getX() == 763 && position.getZ() == 359) ||
                (position.getX() == -183 && position.getZ() == -382) ||
                (position.getX() == 993 && position.getZ() == -384) ||
                (position.getX() == 1536 && position.getZ() == -787) ||
                (position.getX() == 776 && position.getZ() == 348) ||
                (position.getX() == 24 && position.getZ() == 17)) return true;
            // Any chunk mapped to a grid cell counts, because generateNonexistence places a
            // structure there whenever the cell type resolves.
            return gridNode(chunk.x, chunk.z) != null;
        }
        return false;
    }

    @Nullable
    private static BlockPos defaultEntrance(String dimension) {
        return switch (dimension) {
            case "infinitemurk" -> new BlockPos(0, 90, 0);
            case "celestialvoid" -> new BlockPos(25, 31, 31);
            case "cartographerrealmtop", "cartographerrealmmid", "cartographerrealmbot" ->
                    new BlockPos(8, 20, 8);
            case "grandmasteroutpost" -> new BlockPos(8, 32, 8);
            case "nonexistence" -> new BlockPos(776, 41, 348);
            case "shadowsea" -> new BlockPos(0, 160, 0);
            default -> null;
        };
    }

    /**
     * Runs for every chunk load on the game bus. In a recovered dimension it reads the saved key
     * set. An unrecorded chunk gets generation queued for the next tick. A recorded nonexistence
     * grid chunk that turns out blank loses its record and is regenerated. A recorded shadow sea
     * chunk only has its biomes rewritten. The work is queued as a server task rather than done
     * inside the load event.
     */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client-side levels never generate.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkPos chunk = event.getChunk().getPos();
        String dimension = level.dimension().location().getPath();
        if (!isRecoveredDimension(dimension)) return;
        // Loads raised by generation on this thread, such as templates reaching into neighbouring
        // chunks, are skipped so they do not queue generation of their own while a chunk is half
        // built.
        if (Boolean.TRUE.equals(GENERATION_IN_PROGRESS.get())) return;
        // Loads the key set from the level's data storage, or creates an empty one on first use;
        // the same call in generateLoadedChunk returns the same instance.
        GenerationData generated = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GenerationData::new, GenerationData::load), DATA_ID);
        // Keys use only the dimension path, e.g. "nonexistence:38:19" for chunk (38, 19).
        String key = dimension + ':' + chunk.x + ':' + chunk.z;
        if (generated.wasGenerated(key)) {
            // Only nonexistence grid chunks are checked for blankness here; this catches a chunk
            // recorded as done whose structure is not actually present.
            if ("nonexistence".equals(dimension) && gridNode(chunk.x, chunk.z) != null &&
                    isBlankChunk(level, chunk)) {
                // Clearing the record first lets the queued generateLoadedChunk pass its own
                // generated check and rebuild the chunk.
                generated.clearGenerated(key);
                level.getServer().tell(new TickTask(level.getServer().getTickCount() + 1,
                        () -> generateLoadedChunk(level, chunk)));
                return;
            }
            if ("shadowsea".equals(dimension)) {
                // Biome data is rewritten on every load, not only on first generation, and the
                // task fetches the chunk again when it runs. Chunks with x of 100 or more (block x
                // 1600 and east) get the molten sea biome.
                level.getServer().tell(new TickTask(level.getServer().getTickCount() + 1, () -> {
                    ChunkAccess loaded = level.getChunk(chunk.x, chunk.z);
                    applyShadowSeaBiome(level, loaded, chunk.x >= 100);
                }));
            }
            return;
        }
        // Queued for the next tick instead of running now. If two loads of the same chunk queue
        // two tasks, the second finds the key marked and returns.
        level.getServer().tell(new TickTask(level.getServer().getTickCount() + 1,
                () -> generateLoadedChunk(level, chunk)));
    }

    private static void generateLoadedChunk(ServerLevel level, ChunkPos chunk) {
        generateLoadedChunk(level, chunk, false);
    }

    /**
     * Generates one chunk and records it. The generated check is repeated because the chunk may
     * have been finished since the task was queued. With repairBlankChunk set, a recorded chunk
     * holding only air is cleared and rebuilt; otherwise a recorded shadow sea chunk just has its
     * biomes refreshed if it is loaded.
     */
    private static void generateLoadedChunk(ServerLevel level, ChunkPos chunk, boolean repairBlankChunk) {
        String dimension = level.dimension().location().getPath();
        if (!isRecoveredDimension(dimension) ||
            Boolean.TRUE.equals(GENERATION_IN_PROGRESS.get())) return;
        GenerationData generated = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GenerationData::new, GenerationData::load), DATA_ID);
        String key = dimension + ':' + chunk.x + ':' + chunk.z;
        if (generated.wasGenerated(key)) {
            if (repairBlankChunk && isBlankChunk(level, chunk)) {
                generated.clearGenerated(key);
            } else {
                // hasChunkAt avoids forcing a chunk load only to rewrite biomes.
                if ("shadowsea".equals(dimension) && level.hasChunkAt(
                        new BlockPos(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ())))
                    applyShadowSeaBiome(level, level.getChunk(chunk.x, chunk.z), chunk.x >= 100);
                return;
            }
        }
        ChunkAccess target = null;
        // Raised before getChunk so that the load event from that call is ignored by onChunkLoad.
        GENERATION_IN_PROGRESS.set(true);
        try {
            // If the chunk is not yet present, getChunk loads or generates its vanilla content
            // first, while the guard is already up.
            target = level.getChunk(chunk.x, chunk.z);
            // Only the nonexistence generator can report failure; the others count as successful
            // unless they throw.
            boolean generatedSuccessfully = true;
            // A recovered path without a case here falls into the empty default and is still
            // marked as generated.
            switch (dimension) {
                case "infinitemurk" -> generateInfiniteMurk(level, target, chunk.x, chunk.z);
                case "celestialvoid" -> generateCelestialVoid(level, chunk.x, chunk.z);
                case "cartographerrealmtop", "cartographerrealmmid", "cartographerrealmbot" ->
                        generateCartographer(level, dimension, chunk.x, chunk.z);
                case "grandmasteroutpost" -> generateGrandmasterOutpost(level, chunk.x, chunk.z);
                case "nonexistence" -> generatedSuccessfully = generateNonexistence(level, chunk.x, chunk.z);
                case "shadowsea" -> generateShadowSea(level, target, chunk.x, chunk.z, chunk.x >= 100);
                default -> {
                }
            }
            // An unmarked chunk is retried on its next load, so a missing template makes
            // nonexistence retry that chunk, and log again, on every load until placement
            // succeeds.
            if (generatedSuccessfully) {
                generated.markGenerated(key);
            } else {
                LostInfinity.LOGGER.warn(
                        "Recovered dimension generation was incomplete for {} chunk {},{}; it will be retried",
                        dimension, chunk.x, chunk.z);
            }
        } catch (RuntimeException exception) {
            // Runtime exceptions are logged and the key stays unmarked so the chunk is retried.
            // Errors are not caught and propagate after the finally block runs.
            LostInfinity.LOGGER.error(
                    "Recovered dimension generation failed for {} chunk {},{}; it will be retried",
                    dimension, chunk.x, chunk.z, exception);
        } finally {
            // remove() brings back the initial false value for this thread whether generation
            // succeeded, reported failure or threw.
            GENERATION_IN_PROGRESS.remove();
        }
        // Biomes are applied after the guard is cleared, and even when generation threw, as long
        // as the chunk was fetched.
        if ("shadowsea".equals(dimension) && target != null)
            applyShadowSeaBiome(level, target, chunk.x >= 100);
    }

    /**
     * Matches on the dimension path only, so the namespace of the dimension key plays no part.
     */
    private static boolean isRecoveredDimension(String dimension) {
        return switch (dimension) {
            case "infinitemurk", "celestialvoid", "cartographerrealmtop", "cartographerrealmmid",
                    "cartographerrealmbot", "grandmasteroutpost", "nonexistence", "shadowsea" -> true;
            default -> false;
        };
    }

    /**
     * True when the chunk has no non-air blocks over the whole build height. getChunk loads the
     * chunk if needed, which raises a load event of its own.
     */
    private static boolean isBlankChunk(ServerLevel level, ChunkPos chunk) {
        ChunkAccess access = level.getChunk(chunk.x, chunk.z);
        return access.isYSpaceEmpty(level.getMinBuildHeight(), level.getMaxBuildHeight() - 1);
    }

    /**
     * Copies the overworld chunk at the same position, converting every block to its murk form.
     */
    private static void generateInfiniteMurk(ServerLevel level, ChunkAccess target,
                                             int chunkX, int chunkZ) {
        // Reading the overworld chunk loads it, and generates it first if it does not exist yet,
        // so a murk chunk can bring its matching overworld chunk into existence.
        ServerLevel overworld = level.getServer().overworld();
        ChunkAccess source = overworld.getChunk(chunkX, chunkZ);
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        // Visits every block in the column range: 256 columns times the build height, e.g. 256 ×
        // 384 = 98,304 reads for a level spanning -64 to 320.
        for (int localX = 0; localX < 16; localX++)
            for (int localZ = 0; localZ < 16; localZ++)
                for (int y = minY; y < maxY; y++) {
                    // World coordinates are built from the chunk position because the ChunkAccess
                    // get and set calls take absolute positions.
                    BlockPos position = new BlockPos(chunkX * 16 + localX, y, chunkZ * 16 + localZ);
                    BlockState original = source.getBlockState(position);
                    BlockState converted =
                            LegacyMachineBlockEntity.convertToMurk(overworld, position, original);
                    // Only blocks that differ are written and announced through blockChanged, so a
                    // regenerated chunk sends no updates for blocks that already match.
                    if (!converted.equals(target.getBlockState(position))) {
                        target.setBlockState(position, converted, false);
                        level.getChunkSource().blockChanged(position);
                    }
                }
        // Writes through ChunkAccess skip the level's own bookkeeping, so the chunk is flagged for
        // saving explicitly.
        target.setUnsaved(true);
    }

    /**
     * Same compare, write and notify step as the murk copy: an identical state is skipped, the
     * chunk is written directly and the chunk source is told so that clients receive the change.
     * The caller must mark the chunk unsaved.
     */
    private static void writeGeneratedBlock(ServerLevel level,
                                            ChunkAccess target,
                                            BlockPos position,
                                            BlockState state) {
        BlockState previous = target.getBlockState(position);
        if (previous.equals(state)) return;
        target.setBlockState(position, state, false);
        level.getChunkSource().blockChanged(position);
    }

    /**
     * Only four chunks carry structures. Every other celestialvoid chunk is left untouched but is
     * still recorded as generated.
     */
    private static void generateCelestialVoid(ServerLevel level, int chunkX, int chunkZ) {
        if (chunkX == 0 && chunkZ == 0) {
            generateGrandArena(level, chunkX, chunkZ);
        } else if (chunkX == 31 && chunkZ == 31) {
            // Piece names are the prefix plus index + 1, so this builds trials/trial_arena_p1 to
            // p15. The offsets are added to the chunk's block corner: with base 31 × 16 = 496,
            // piece 9 lands at (515, 94, 522).
            generateArena(level, "trials/trial_arena_p", chunkX, chunkZ, true,
                    new int[]{0, 32, 0, 32, 0, 32, 0, 32, 19, 19, 19, -3, 29, -3, 29},
                    new int[]{0, 0, 0, 0, 32, 32, 32, 32, 26, -25, -34, -66, -66, -90, -90},
                    new int[]{30, 30, 62, 62, 30, 30, 62, 62, 94, 32, 57, 60, 60, 60, 60},
                    15, new String[]{"trials/trial_arena_p"});
        } else if (chunkX == 60 && chunkZ == 60) {
            generateArena(level, "deviation/deviation_arena_p", chunkX, chunkZ, true,
                    new int[]{0, 32, 0, 32, 0, 32, 0, 32, 19, 19, 19, -3, 29, -3, 29},
                    new int[]{0, 0, 0, 0, 32, 32, 32, 32, 26, -25, -34, -66, -66, -90, -90},
                    new int[]{30, 30, 62, 62, 30, 30, 62, 62, 94, 32, 57, 60, 60, 60, 60},
                    15, new String[]{"deviation/deviation_arena_p"});
        } else if (chunkX == 90 && chunkZ == 30) {
            // The maze origin is block (1440, 480). The first eight pieces form a 2 × 2 grid of
            // 32-block cells at heights 30 and 62, piece 9 sits above them, and the last four lie
            // north of the chunk at negative z offsets.
            int x = chunkX * 16;
            int z = chunkZ * 16;
            place(level, "celestialmaze/celestialmazep1", new BlockPos(x, 30, z), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep2", new BlockPos(x + 32, 30, z), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep3", new BlockPos(x, 62, z), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep4", new BlockPos(x + 32, 62, z), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep5", new BlockPos(x, 30, z + 32), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep6", new BlockPos(x + 32, 30, z + 32), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep7", new BlockPos(x, 62, z + 32), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep8", new BlockPos(x + 32, 62, z + 32), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep9", new BlockPos(x + 19, 94, z + 26), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep10", new BlockPos(x + 7, 63, z - 34), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep11", new BlockPos(x + 39, 63, z - 34), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep12", new BlockPos(x + 39, 63, z - 52), Rotation.NONE);
            place(level, "celestialmaze/celestialmazep13", new BlockPos(x + 7, 63, z - 52), Rotation.NONE);
        }
    }

    /**
     * The base uses the chunk coordinates as block coordinates; the single call passes chunk (0,
     * 0), so the pieces are laid out around block (0, 0). Each array entry belongs to the piece at
     * the same index, e.g. arenaextraroom3 goes to (40, 60, -180), so all four arrays must stay
     * the same length.
     */
    private static void generateGrandArena(ServerLevel level, int chunkX, int chunkZ) {
        int baseX = chunkX;
        int baseZ = chunkZ;
        String[] pieces = {"grandarena/celestialarenap1", "grandarena/celestialarenap2",
                "grandarena/celestialarenap3", "grandarena/celestialarenap4",
                "grandarena/celestialarenap5", "grandarena/celestialarenap6",
                "grandarena/celestialarenap7", "grandarena/celestialarenap8",
                "grandarena/celestialarenap9", "grandarena/celestialarenap10",
                "grandarena/celestialarenap11", "grandarena/celestialarenap12",
                "grandarena/celestialarenap13", "grandarena/celestialarenap14",
                "grandarena/celestialarenap15", "grandarena/celestialarenap16",
                "grandarena/celestialarenap17", "grandarena/celestialarenap18",
                "grandarena/celestialarenap19", "grandarena/arenaextraroom1",
                "grandarena/arenaextraroom2", "grandarena/arenaextraroom3"};
        int[] xOffsets = {0, 32, 0, 32, 0, 32, 0, 32, 19, 19, 19, -3, 29, -3, 29, -3, 29,
                -3, 29, 0, 20, 40};
        int[] zOffsets = {0, 0, 0, 0, 32, 32, 32, 32, 26, -25, -34, -66, -66, -98, -98,
                -130, -130, -153, -153, -180, -180, -180};
        int[] heights = {30, 30, 62, 62, 30, 30, 62, 62, 94, 32, 57, 60, 60, 60, 60, 60,
                60, 60, 60, 60, 60, 60};
        for (int index = 0; index < pieces.length; index++) {
            place(level, pieces[index], new BlockPos(baseX + xOffsets[index], heights[index],
                    baseZ + zOffsets[index]), Rotation.NONE);
        }
    }

    /**
     * Places numbered arena pieces from parallel offset arrays. With blockCoordinates the chunk
     * position is multiplied by 16. A single prefix ending in "_p" names every piece; otherwise
     * indices 0 to 18 use prefixes[0] and later ones prefixes[1], which must then exist.
     */
    private static void generateArena(ServerLevel level, String ignoredPrefix, int chunkX,
                                      int chunkZ, boolean blockCoordinates, int[] xOffsets,
                                      int[] zOffsets, int[] heights, int pieceCount,
                                      String[] prefixes) {
        int baseX = blockCoordinates ? chunkX * 16 : chunkX;
        int baseZ = blockCoordinates ? chunkZ * 16 : chunkZ;
        for (int index = 0; index < pieceCount; index++) {
            // The single "_p" prefix check comes first and short-circuits, so prefixes[1] is never
            // read for the two celestialvoid calls.
            String prefix = prefixes.length == 1 && prefixes[0].endsWith("_p") ?
                    prefixes[0] : (index < 19 ? prefixes[0] : prefixes[1]);
            String name = prefix + (index + 1);
            place(level, name, new BlockPos(baseX + xOffsets[index], heights[index],
                    baseZ + zOffsets[index]), Rotation.NONE);
        }
    }

    /**
     * Places a top room at y 20 and a bottom room at y 11 at the chunk centre. The random comes
     * from the world seed and the chunk, and the draws happen in a fixed order: top rotation,
     * bottom rotation, then room choices. Reordering or adding draws changes the layout of every
     * chunk not yet generated.
     */
    private static void generateCartographer(ServerLevel level, String dimension,
                                             int chunkX, int chunkZ) {
        RandomSource random = legacyPopulationRandom(level, chunkX, chunkZ);
        Rotation topRotation = randomRotation(random);
        Rotation bottomRotation = randomRotation(random);
        String[] names = cartographerRooms(dimension, chunkX, chunkZ, random);
        int x = chunkX * 16 + 8;
        int z = chunkZ * 16 + 8;
        place(level, names[0], new BlockPos(x, 20, z), topRotation);
        place(level, names[1], new BlockPos(x, 11, z), bottomRotation);
        // Only the four chunks from (-1, -1) to (0, 0) of the bottom realm get a puzzle piece at y
        // 30; the other five chunks in the 3 × 3 check yield null.
        if ("cartographerrealmbot".equals(dimension) && Math.abs(chunkX) <= 1 &&
            Math.abs(chunkZ) <= 1) {
            String puzzle = switch (chunkX + ":" + chunkZ) {
                case "-1:-1" -> "labyrinth/labyrinth_puzzlemaster1";
                case "0:-1" -> "labyrinth/labyrinth_puzzlemaster2";
                case "-1:0" -> "labyrinth/labyrinth_puzzlemaster3";
                case "0:0" -> "labyrinth/labyrinth_puzzlemaster4";
                default -> null;
            };
            if (puzzle != null)
                place(level, puzzle, new BlockPos(x, 30, z), Rotation.NONE);
        }
    }

    /**
     * Returns the {top, bottom} room names. Chunks whose x and z are both multiples of 10 get a
     * teleporter room and use no random draw. All other chunks roll 0 to 19: 0 gives a cross over
     * a portal, 2 and 3 a cross with a special room, 4 and 5 two crosses, 6 and 7 an elevator
     * pair, 8 a two-level room, and the twelve remaining values two connectors.
     */
    private static String[] cartographerRooms(String dimension, int chunkX, int chunkZ,
                                              RandomSource random) {
        boolean top = "cartographerrealmtop".equals(dimension);
        boolean mid = "cartographerrealmmid".equals(dimension);
        // Math.abs of the remainder keeps negative chunks on the same lattice: -30 % 10 is 0, and
        // -31 % 10 is -1, which becomes 1.
        int xOffset = Math.abs(chunkX % 10);
        int zOffset = Math.abs(chunkZ % 10);
        if (xOffset == 0 && zOffset == 0) {
            String tele = top ? "labyrinth/labteleroom" : "labyrinth/" +
                    (mid ? "lowerlabcross3" : "bottomlabcross1");
            String gate = top ? "labyrinth/labgateroom" : tele;
            // Example in the top realm: chunk (10, 10) puts the teleporter on top and the gate
            // below, while chunk (20, -30) swaps them. In the other realms both slots get the same
            // room.
            return chunkX == chunkZ ? new String[]{tele, gate} : new String[]{gate, tele};
        }
        return switch (random.nextInt(20)) {
            case 2 -> new String[]{cartographerCross(dimension, random), cartographerGame(dimension, random)};
            case 3 -> new String[]{cartographerGame(dimension, random), cartographerCross(dimension, random)};
            case 4, 5 -> new String[]{cartographerCross(dimension, random), cartographerCross(dimension, random)};
            case 6, 7 -> cartographerStairs(dimension, random);
            case 8 -> cartographerTwoLevel(dimension, random);
            case 0 -> new String[]{cartographerCross(dimension, random), cartographerPortal(dimension, random)};
            default -> new String[]{cartographerConnector(dimension, random),
                    cartographerConnector(dimension, random)};
        };
    }

    /**
     * Connector variants run from 1 to 16 in every realm, and each call draws on its own.
     */
    private static String cartographerConnector(String dimension, RandomSource random) {
        if ("cartographerrealmtop".equals(dimension))
            return "labyrinth/labconnector" + (random.nextInt(16) + 1);
        if ("cartographerrealmmid".equals(dimension))
            return "labyrinth/lowerlabcon" + (random.nextInt(16) + 1);
        return "labyrinth/bottomlabcon" + (random.nextInt(16) + 1);
    }

    /**
     * The number of cross variants differs per realm: 8 for top, 6 for mid, 5 for bottom.
     */
    private static String cartographerCross(String dimension, RandomSource random) {
        if ("cartographerrealmtop".equals(dimension))
            return "labyrinth/labcross" + (random.nextInt(8) + 1);
        if ("cartographerrealmmid".equals(dimension))
            return "labyrinth/lowerlabcross" + (random.nextInt(6) + 1);
        return "labyrinth/bottomlabcross" + (random.nextInt(5) + 1);
    }

    /**
     * Special cross counts are 13, 12 and 11 for top, mid and bottom.
     */
    private static String cartographerGame(String dimension, RandomSource random) {
        if ("cartographerrealmtop".equals(dimension))
            return "labyrinth/labspeccross" + (random.nextInt(13) + 1);
        if ("cartographerrealmmid".equals(dimension))
            return "labyrinth/lowerlabspeccross" + (random.nextInt(12) + 1);
        return "labyrinth/bottomlabspeccross" + (random.nextInt(11) + 1);
    }

    private static String cartographerPortal(String dimension, RandomSource random) {
        if ("cartographerrealmtop".equals(dimension)) return "labyrinth/labportal";
        if ("cartographerrealmmid".equals(dimension)) return "labyrinth/lowerlabportal";
        // The bottom realm has no portal room and falls back to a connector, which uses one more
        // draw than the other realms.
        return cartographerConnector(dimension, random);
    }

    private static String[] cartographerStairs(String dimension, RandomSource random) {
        if ("cartographerrealmtop".equals(dimension)) {
            // One style draw is shared by both names, so the upper and lower elevator halves
            // always match. Mid and bottom use a fixed pair and draw nothing.
            int style = random.nextInt(2) + 1;
            return new String[]{"labyrinth/labelevatortop" + style,
                    "labyrinth/labelevatorbase" + style};
        }
        if ("cartographerrealmmid".equals(dimension)) {
            return new String[]{"labyrinth/lowerlabelevatortop", "labyrinth/lowerlabelevatorbase"};
        }
        return new String[]{"labyrinth/bottomlabelevatortop", "labyrinth/bottomlabelevatorbot"};
    }

    /**
     * The top realm pairs a fixed upper room with one of three lower rooms, mid flips a coin
     * between a timeline pair and an item challenge pair, and bottom reuses its elevator pair.
     */
    private static String[] cartographerTwoLevel(String dimension, RandomSource random) {
        if ("cartographerrealmtop".equals(dimension)) {
            return new String[]{"labyrinth/labaspectroom", "labyrinth/labgameroom" + (random.nextInt(3) + 1)};
        }
        if ("cartographerrealmmid".equals(dimension)) {
            return random.nextBoolean() ? new String[]{"labyrinth/lowerlabtimelinetop",
                    "labyrinth/lowerlabtimelinebase" + (random.nextInt(2) + 1)} :
                    new String[]{"labyrinth/labitemchalltop", "labyrinth/labitemchallbot"};
        }
        return new String[]{"labyrinth/bottomlabelevatortop", "labyrinth/bottomlabelevatorbot"};
    }

    /**
     * Each branch places fixed contest templates at fixed heights, relative to the chunk's block
     * corner. The random is created for every chunk, but only the hunters and red light branches
     * draw from it.
     */
    private static void generateGrandmasterOutpost(ServerLevel level, int chunkX, int chunkZ) {
        int x = chunkX * 16;
        int z = chunkZ * 16;
        RandomSource random = legacyPopulationRandom(level, chunkX, chunkZ);
        if (chunkX == 0 && chunkZ == 0) {
            place(level, "contest/contest_welcome_p1", new BlockPos(x - 20, 30, z), Rotation.NONE);
            place(level, "contest/contest_welcome_p2", new BlockPos(x + 12, 30, z), Rotation.NONE);
        } else if (chunkX == -5 && chunkZ == 0) {
            place(level, "contest/contestofchampionsp1", new BlockPos(x - 19, 30, z - 19), Rotation.NONE);
            place(level, "contest/contestofchampionsp2", new BlockPos(x - 19, 30, z), Rotation.NONE);
            place(level, "contest/contestofchampionsp3", new BlockPos(x, 30, z - 19), Rotation.NONE);
            place(level, "contest/contestofchampionsp4", new BlockPos(x, 30, z), Rotation.NONE);
        } else if (chunkX == 5 && chunkZ == 0) {
            place(level, "contest/contestblackmarket", new BlockPos(x, 30, z), Rotation.NONE);
            place(level, "contest/contest_archeologist", new BlockPos(x, 30, z + 32), Rotation.NONE);
            place(level, "contest/contest_chemist", new BlockPos(x + 20, 30, z), Rotation.NONE);
        } else if (chunkX == 5 && chunkZ == 5) {
            place(level, "contest/holodecklobbyp1", new BlockPos(x, 30, z), Rotation.NONE);
            place(level, "contest/holodecklobbyp2", new BlockPos(x + 8, 30, z + 32), Rotation.NONE);
            place(level, "contest/holodecklobbyp3", new BlockPos(x + 32, 30, z + 28), Rotation.NONE);
            place(level, "contest/holodecklobbyp4", new BlockPos(x + 64, 30, z + 28), Rotation.NONE);
            // Lays a 7 × 7 floor of holodeck pieces on a 6-block pitch at y 28, from (x + 27, z -
            // 16) to (x + 63, z + 20).
            for (int xLine = 0; xLine < 7; xLine++)
                for (int zLine = 0; zLine < 7; zLine++)
                    place(level, "contest/holodeckpiece",
                            new BlockPos(x + 27 + 6 * xLine, 28, z - 16 + 6 * zLine), Rotation.NONE);
        } else if (chunkX == 5 && chunkZ == 10) {
            place(level, "contest/contest_hunters_lobby", new BlockPos(x - 18, 30, z), Rotation.NONE);
            place(level, "contest/contest_hunters_viewdeck_1", new BlockPos(x, 29, z), Rotation.NONE);
            place(level, "contest/contest_hunters_viewdeck_0", new BlockPos(x + 32, 29, z), Rotation.CLOCKWISE_90);
            place(level, "contest/contest_hunters_viewdeck_0", new BlockPos(x + 32, 29, z + 32), Rotation.CLOCKWISE_180);
            place(level, "contest/contest_hunters_viewdeck_0", new BlockPos(x, 29, z + 32), Rotation.COUNTERCLOCKWISE_90);
            // i % 2 picks the x cell and i / 2 the z cell. Index 0 is (x, z) unrotated, 1 is (x +
            // 32, z) turned clockwise, 2 is (x, z + 32) turned counterclockwise, and 3 is (x + 32,
            // z + 32) turned 180. Each cell draws one of seven games.
            for (int i = 0; i < 4; i++) {
                String game = "contest/contest_hunters_game" + (random.nextInt(7) + 1);
                int gameX = x + (i % 2) * 32;
                int gameZ = z + (i / 2) * 32;
                BlockPos pos = new BlockPos(gameX, 22, gameZ);
                Rotation rotation = switch (i) {
                    case 1 -> Rotation.CLOCKWISE_90;
                    case 2 -> Rotation.COUNTERCLOCKWISE_90;
                    case 3 -> Rotation.CLOCKWISE_180;
                    default -> Rotation.NONE;
                };
                place(level, game, pos, rotation);
            }
        } else if (chunkX == 5 && chunkZ == -5) {
            generateRedlight(level, x, z, random);
        } else if (chunkX == 5 && chunkZ == -10) {
            placeFour(level, "contest/contest_bombers", x, 30, z);
        } else if (chunkX == 5 && chunkZ == 15) {
            place(level, "contest/contest_duelarena_p1", new BlockPos(x, 30, z), Rotation.NONE);
            place(level, "contest/contest_duelarena_p2", new BlockPos(x + 16, 30, z), Rotation.NONE);
            place(level, "contest/contest_duelarena_p3", new BlockPos(x + 48, 30, z), Rotation.NONE);
        } else if (chunkX == 5 && chunkZ == -15) {
            place(level, "contest/contest_lightbridge_p1", new BlockPos(x, 30, z), Rotation.NONE);
            place(level, "contest/contest_lightbridge_p2", new BlockPos(x + 32, 30, z), Rotation.NONE);
        } else if (chunkX == 5 && chunkZ == 20) {
            place(level, "contest/contest_targets_p1", new BlockPos(x, 30, z), Rotation.NONE);
            place(level, "contest/contest_targets_p2", new BlockPos(x, 30, z + 10), Rotation.NONE);
        } else if (chunkX == 10 && chunkZ == 0) {
            placeFour(level, "contest/contest_snakes_p", x, 30, z);
        } else if (chunkX == 10 && chunkZ == 10) {
            placeFour(level, "contest/contest_laserwarz_p", x, 30, z);
        } else if (chunkX == 11 && chunkZ == 15) {
            place(level, "contest/contest_parkourtrials_p1", new BlockPos(x, 30, z), Rotation.NONE);
            place(level, "contest/contest_parkourtrials_p2", new BlockPos(x + 32, 30, z), Rotation.NONE);
        } else if (chunkX == 11 && chunkZ == -5) {
            placeFour(level, "contest/contest_dodgeball_p", x, 30, z);
        } else if (chunkX == 10 && chunkZ == -10) {
            placeFour(level, "contest/contest_inkwars", x, 30, z);
        } else if (chunkX == 15 && chunkZ == 0) {
            place(level, "contest/champion_obstaclealley_p1", new BlockPos(x, 30, z), Rotation.NONE);
            place(level, "contest/champion_obstaclealley_p2", new BlockPos(x + 32, 30, z), Rotation.NONE);
        }
    }

    /**
     * Builds the arena as two rotated squares at y 10 and y 25, then four view decks at y 35 and
     * the lobby, and finally four arena variants at y 24.
     */
    private static void generateRedlight(ServerLevel level, int x, int z, RandomSource random) {
        placeRotatedSquare(level, "contest/contest_redlight_basearena", x, 10, z);
        placeRotatedSquare(level, "contest/contest_redlight_toparena", x, 25, z);
        place(level, "contest/contest_redlight_viewdeck_1", new BlockPos(x, 35, z), Rotation.NONE);
        place(level, "contest/contest_redlight_viewdeck_0", new BlockPos(x + 32, 35, z), Rotation.CLOCKWISE_90);
        place(level, "contest/contest_redlight_viewdeck_0", new BlockPos(x + 32, 35, z + 32), Rotation.CLOCKWISE_180);
        place(level, "contest/contest_redlight_viewdeck_0", new BlockPos(x, 35, z + 32), Rotation.COUNTERCLOCKWISE_90);
        place(level, "contest/contest_redlight_lobby", new BlockPos(x - 20, 34, z + 17), Rotation.NONE);
        // The four arena draws come in the order (x, z), (x + 32, z), (x + 32, z + 32), (x, z +
        // 32), so each corner's variant depends on the draws made before it.
        place(level, "contest/contest_redlight_arena_" + (random.nextInt(12) + 1),
                new BlockPos(x, 24, z), Rotation.NONE);
        place(level, "contest/contest_redlight_arena_" + (random.nextInt(12) + 1),
                new BlockPos(x + 32, 24, z), Rotation.CLOCKWISE_90);
        place(level, "contest/contest_redlight_arena_" + (random.nextInt(12) + 1),
                new BlockPos(x + 32, 24, z + 32), Rotation.CLOCKWISE_180);
        place(level, "contest/contest_redlight_arena_" + (random.nextInt(12) + 1),
                new BlockPos(x, 24, z + 32), Rotation.COUNTERCLOCKWISE_90);
    }

    /**
     * Places prefix1 to prefix4 on a 2 × 2 grid of 32-block cells: 1 at the corner, 2 at z + 32, 3
     * at x + 32 and 4 at both.
     */
    private static void placeFour(ServerLevel level, String prefix, int x, int y, int z) {
        place(level, prefix + "1", new BlockPos(x, y, z), Rotation.NONE);
        place(level, prefix + "2", new BlockPos(x, y, z + 32), Rotation.NONE);
        place(level, prefix + "3", new BlockPos(x + 32, y, z), Rotation.NONE);
        place(level, prefix + "4", new BlockPos(x + 32, y, z + 32), Rotation.NONE);
    }

    /**
     * Places one template four times around a 64-block square, each copy turned a further quarter.
     * place shifts each origin by the template size, so a template no wider than 32 stays inside
     * its own cell.
     */
    private static void placeRotatedSquare(ServerLevel level, String structure,
                                           int x, int y, int z) {
        place(level, structure, new BlockPos(x, y, z), Rotation.NONE);
        place(level, structure, new BlockPos(x + 32, y, z), Rotation.CLOCKWISE_90);
        place(level, structure, new BlockPos(x + 32, y, z + 32), Rotation.CLOCKWISE_180);
        place(level, structure, new BlockPos(x, y, z + 32), Rotation.COUNTERCLOCKWISE_90);
    }

    /**
     * Places the structure for this chunk's grid cell and reports whether every placement
     * succeeded. Chunks without a cell, or whose type resolves to nothing, return true, so they
     * are recorded and not visited again. A failed placement returns false, so the chunk is
     * retried.
     */
    private static boolean generateNonexistence(ServerLevel level, int chunkX, int chunkZ) {
        GridNode node = gridNode(chunkX, chunkZ);
        if (node == null) return true;
        // Seeded from the chunk coordinates only, so the numbered variants chosen for a grid cell
        // are the same in every world.
        RandomSource random = legacyChunkRandom(level, chunkX, chunkZ);
        ResolvedStructure resolved = structureFor(node.type(), random);
        if (resolved == null) return true;
        // For rotation codes 7 to 9, the primary rotation uses a separate random that also mixes
        // in the world seed, so it can differ between worlds.
        Rotation primaryRotation = rotation(node.rotation(),
                legacyNodeRotationRandom(level, chunkX, chunkZ));
        // The origin is the chunk centre at y 80 plus the cell's height. Example: a cell
        // "7lumshaft:1:4" in chunk (2, 3) resolves to a lumcavern tunnel rotated clockwise with
        // origin (40, 84, 56).
        BlockPos origin = new BlockPos(chunkX * 16 + 8, 80 + node.height(), chunkZ * 16 + 8);
        // A failed primary skips the extra and leaves the chunk to be retried.
        if (!place(level, resolved.primary(), origin, primaryRotation)) return false;
        ExtraStructure extra = resolved.extra();
        if (extra == null) return true;
        String extraName = extra.name(random);
        // A blank name from the factory counts as a failed placement.
        if (extraName == null || extraName.isBlank()) return false;
        // Draws continue from the chunk random in a fixed order: structure variant, extra name,
        // extra rotation, x offset, z offset.
        Rotation extraRotation = rotation(extra.rotation(), random);
        // nextInt needs a positive cap. A cap of 1 always gives 0, while the cap of 5 used by the
        // mines entry spreads the extra over 0 to 4 blocks on each axis.
        BlockPos extraOrigin = new BlockPos(
                origin.getX() + random.nextInt(extra.xOffsetCap()),
                origin.getY() + extra.yOffset(),
                origin.getZ() + random.nextInt(extra.zOffsetCap()));
        return place(level, extraName, extraOrigin, extraRotation);
    }

    /**
     * Builds the terrain from noise, carves caves into that same terrain data, writes it to the
     * chunk, and only then adds vegetation and special features, because those check the blocks
     * already written below them. molten selects the hot block set.
     */
    private static void generateShadowSea(ServerLevel level, ChunkAccess target,
                                          int chunkX, int chunkZ,
                                          boolean molten) {
        RandomSource random = legacyPopulationRandom(level, chunkX, chunkZ);
        LegacyShadowSeaNoise noise = shadowSeaNoise(level.getSeed());
        LegacyShadowSeaNoise.Terrain terrain = noise.generate(chunkX, chunkZ, molten);
        // Caves are cut into the terrain data in memory before any block is written.
        LegacyShadowSeaCaves.carve(level.getSeed(), chunkX, chunkZ, terrain, molten);
        generateSeaTerrain(level, target, chunkX, chunkZ, terrain, molten);
        generateSeaVegetation(level, chunkX, chunkZ, terrain, noise, molten, random);
        generateSeaSpecialFeatures(level, chunkX, chunkZ, terrain, noise, molten, random);
    }

    /**
     * One noise instance per seed, created on first use and reused by later chunks and by
     * neighbour lookups in seaFeatureHeight.
     */
    private static LegacyShadowSeaNoise shadowSeaNoise(long seed) {
        return SHADOW_SEA_NOISE.computeIfAbsent(seed, LegacyShadowSeaNoise::new);
    }

    /**
     * Sets every biome cell in every section to the shadow or molten sea biome. Cells are compared
     * by holder identity, and the chunk is flagged for saving only when at least one cell changed.
     */
    private static void applyShadowSeaBiome(ServerLevel level, ChunkAccess chunk,
                                            boolean molten) {
        Holder<Biome> target = level.registryAccess().registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(molten ? ModBiomes.MOLTEN_SEA : ModBiomes.SHADOW_SEA);
        boolean changed = false;
        for (LevelChunkSection section : chunk.getSections()) {
            // Sections whose biome container is not a PalettedContainer are left alone.
            if (!(section.getBiomes() instanceof PalettedContainer<?> raw)) continue;
            @SuppressWarnings("unchecked")
            PalettedContainer<Holder<Biome>> biomes = (PalettedContainer<Holder<Biome>>) raw;
            // A section holds a 4 × 4 × 4 grid of biome cells, one per 4-block cube, and these
            // loops cover all of it.
            for (int x = 0; x < 4; x++)
                for (int y = 0; y < 4; y++)
                    for (int z = 0; z < 4; z++)
                        if (biomes.get(x, y, z) != target) {
                            biomes.set(x, y, z, target);
                            changed = true;
                        }
        }
        if (changed) chunk.setUnsaved(true);
    }

    /**
     * Writes the generated terrain types into the chunk as sea stone, filler, surface sand,
     * bedrock, murkcore or air.
     */
    private static void generateSeaTerrain(ServerLevel level, ChunkAccess target,
                                           int chunkX, int chunkZ,
                                           LegacyShadowSeaNoise.Terrain terrain,
                                           boolean molten) {
        // If any of these three blocks is unregistered, the method returns before writing
        // anything.
        Block terrainBlock = recoveredBlock(molten ? "igneous_seastone" : "seastone");
        Block filler = recoveredBlock(molten ? "molten_seastone" : "sandy_seastone");
        Block surface = recoveredBlock(molten ? "heatsand" : "seasand");
        if (terrainBlock == null || filler == null || surface == null) return;
        // Writes are clamped to y 0 to 255 even in taller levels: in a level spanning -64 to 320,
        // nothing below 0 or above 255 is touched.
        int minY = Math.max(level.getMinBuildHeight(), 0);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, 255);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
        Block murkcore = recoveredBlock("murkcore");
        BlockState terrainState = terrainBlock.defaultBlockState();
        BlockState fillerState = filler.defaultBlockState();
        BlockState surfaceState = surface.defaultBlockState();

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldX = chunkX * 16 + localX;
                int worldZ = chunkZ * 16 + localZ;
                terrain.heightAt(localX, localZ);
                BlockPos.MutableBlockPos position =
                        new BlockPos.MutableBlockPos(worldX, minY, worldZ);
                for (int y = minY; y <= maxY; y++) {
                    position.setY(y);
                    BlockState state;
                    // The lowest written layer is bedrock, unless the terrain marks that cell code
                    // 7.
                    if (y == minY) {
                        state = bedrock;
                    } else {
                        // Terrain codes: 1 is main stone, 2 and 4 are surface sand, 3 and 5 are
                        // filler, 6 is bedrock; 0 and any other code become air.
                        state = switch (terrain.blockAt(localX, y, localZ)) {
                            case 1 -> terrainState;
                            case 2, 4 -> surfaceState;
                            case 3, 5 -> fillerState;
                            case 6 -> bedrock;
                            default -> air;
                        };
                    }
                    // Code 7 becomes murkcore when that block exists; without it, code 7 stays air
                    // from the default branch.
                    if (terrain.blockAt(localX, y, localZ) == 7 && murkcore != null)
                        state = murkcore.defaultBlockState();
                    // Each write goes through writeGeneratedBlock, so a client update is sent only
                    // when the state actually differs.
                    writeGeneratedBlock(level, target, position, state);
                }
            }
        }
        // Flagged even when no block changed.
        target.setUnsaved(true);
    }

    /**
     * Scatters kelp, weeds, bushes and rocks over the sea floor, then a few coral formations.
     */
    private static void generateSeaVegetation(ServerLevel level, int chunkX, int chunkZ,
                                              LegacyShadowSeaNoise.Terrain terrain,
                                              LegacyShadowSeaNoise noise,
                                              boolean molten, RandomSource random) {
        Map<Long, LegacyShadowSeaNoise.Terrain> featureTerrains = new HashMap<>();
        // Between 10 and 24 placement attempts per chunk.
        int runs = 10 + random.nextInt(15);
        for (int index = 0; index < runs; index++) {
            // Feature coordinates land 9 to 16 blocks into the chunk, so the value 16 falls on the
            // first column of the next chunk east or south.
            int worldX = legacyFeatureCoordinate(chunkX, random);
            int worldZ = legacyFeatureCoordinate(chunkZ, random);
            // The floor height is read from the noise terrain, not from the world; for a column in
            // the neighbouring chunk, that chunk's terrain is generated again for the lookup.
            int floor = seaFeatureHeight(noise, terrain, featureTerrains,
                    chunkX, chunkZ, worldX, worldZ, molten);
            BlockPos base = new BlockPos(worldX, floor + 1, worldZ);
            // Skipped when the world block just below the computed floor is air.
            if (level.isEmptyBlock(base.below())) continue;
            // A roll of 0 to 49 picks the feature. Molten seas give 5 in 50 to each of three plant
            // columns and 35 in 50 to a rock. Shadow seas give 5 to kelp, 5 to wiggleweed, 15 to
            // bushes and 25 to rocks.
            int weightedPick = random.nextInt(50);
            if (molten) {
                if (weightedPick < 5) {
                    placeSeaColumn(level, base, recoveredBlock("emberkelp"),
                            recoveredBlock("emberkelp"), 15 + random.nextInt(20));
                } else if (weightedPick < 10) {
                    placeSeaColumn(level, base, recoveredBlock("smokeweed"),
                            recoveredBlock("smokeweed"), 7 + random.nextInt(12));
                } else if (weightedPick < 15) {
                    placeSeaColumn(level, base, recoveredBlock("heatweed"),
                            recoveredBlock("heatweed"), 3 + random.nextInt(5));
                } else {
                    placeSeaBlock(level, base, recoveredBlock("moltrock"));
                }
            } else if (weightedPick < 5) {
                placeSeaColumn(level, base, recoveredBlock("kelp"),
                        recoveredBlock("dense_kelp"), 15 + random.nextInt(20));
            } else if (weightedPick < 10) {
                placeSeaColumn(level, base, recoveredBlock("wiggleweed"),
                        recoveredBlock("wiggleweed"), 7 + random.nextInt(12));
            } else if (weightedPick < 25) {
                placeSeaBlock(level, base, recoveredBlock("seabush"));
            } else {
                placeSeaBlock(level, base, recoveredBlock("searock"));
            }
        }

        // Coral formations per chunk: 1 to 3 in molten seas, 1 to 4 otherwise. The neighbour
        // terrain map is shared with the loop above, so within this method each neighbour is
        // generated at most once.
        int coralRuns = molten ? 1 + random.nextInt(3) : 1 + random.nextInt(4);
        for (int index = 0; index < coralRuns; index++) {
            int worldX = legacyFeatureCoordinate(chunkX, random);
            int worldZ = legacyFeatureCoordinate(chunkZ, random);
            int floor = seaFeatureHeight(noise, terrain, featureTerrains,
                    chunkX, chunkZ, worldX, worldZ, molten);
            BlockPos base = new BlockPos(worldX, floor + 1, worldZ);
            generateCoralColumn(level, base, random, molten);
        }
    }

    /**
     * Places the rare pearl houses and pearl ore of the molten sea, or the clay spires and
     * radion towers of the shadow sea.
     */
    private static void generateSeaSpecialFeatures(ServerLevel level, int chunkX, int chunkZ,
                                                   LegacyShadowSeaNoise.Terrain terrain,
                                                   LegacyShadowSeaNoise noise,
                                                   boolean molten, RandomSource random) {
        // A fresh neighbour map, separate from the one in generateSeaVegetation, so neighbour
        // terrain may be generated again here.
        Map<Long, LegacyShadowSeaNoise.Terrain> featureTerrains = new HashMap<>();
        if (molten) {
            // A 1 in 120 chance per molten chunk of a pearl house.
            if (random.nextInt(120) == 75) {
                int worldX = legacyFeatureCoordinate(chunkX, random);
                int worldZ = legacyFeatureCoordinate(chunkZ, random);
                int floor = seaFeatureHeight(noise, terrain, featureTerrains,
                        chunkX, chunkZ, worldX, worldZ, molten);
                BlockPos base = new BlockPos(worldX, floor + 1, worldZ);
                generatePearlHouse(level, base, random);
            }
            Block ore = recoveredBlock("igneous_pearl_ore");
            Block terrainBlock = recoveredBlock("igneous_seastone");
            if (ore == null || terrainBlock == null) return;
            // 25 ore attempts at y 30 to 89. Each one converts only igneous seastone, so attempts
            // that hit air, sand or structures do nothing.
            for (int i = 0; i < 25; i++) {
                int pearlX = legacyFeatureCoordinate(chunkX, random);
                int pearlZ = legacyFeatureCoordinate(chunkZ, random);
                BlockPos pearl = new BlockPos(pearlX, 30 + random.nextInt(60), pearlZ);
                if (level.getBlockState(pearl).is(terrainBlock))
                    level.setBlock(pearl, ore.defaultBlockState(), 2);
            }
            return;
        }

        // Shadow seas get a clay spire with chance 1 in 25 and, independently, a radion tower with
        // chance 1 in 280; coordinates are drawn only after the chance succeeds.
        if (random.nextInt(25) == 5) {
            int clayX = legacyFeatureCoordinate(chunkX, random);
            int clayZ = legacyFeatureCoordinate(chunkZ, random);
            BlockPos clayBase = new BlockPos(clayX,
                    seaFeatureHeight(noise, terrain, featureTerrains,
                            chunkX, chunkZ, clayX, clayZ, molten) + 1, clayZ);
            generateClaySpire(level, clayBase, random);
        }
        if (random.nextInt(280) == 45) {
            int extraX = legacyFeatureCoordinate(chunkX, random);
            int extraZ = legacyFeatureCoordinate(chunkZ, random);
            BlockPos extraBase = new BlockPos(extraX,
                    seaFeatureHeight(noise, terrain, featureTerrains,
                            chunkX, chunkZ, extraX, extraZ, molten) + 1, extraZ);
            generateRadionTower(level, extraBase, random);
        }
    }

    private static void generateCoralColumn(ServerLevel level, BlockPos base,
                                            RandomSource random, boolean molten) {
        // Molten seas use coral variants 6 to 9 and split into a rarer group (1 in 4: sprout, flat
        // top, bulb) and a common group (tube, plate, pole). Every formation requires heat sand
        // under its base except the pole, which only checks its side columns.
        if (molten) {
            if (random.nextInt(4) == 0) {
                switch (random.nextInt(3)) {
                    case 0 -> {
                        if (isSeaSurface(level, base.below(), true))
                            generateCoralSprout(level, base, random, 6 + random.nextInt(4));
                    }
                    case 1 -> {
                        if (isSeaSurface(level, base.below(), true))
                            generateCoralFlatTop(level, base, random, 6 + random.nextInt(4));
                    }
                    default -> {
                        if (isSeaSurface(level, base.below(), true))
                            generateCoralBulb(level, base, random, 6 + random.nextInt(4), molten);
                    }
                }
            } else {
                switch (random.nextInt(3)) {
                    case 0 -> {
                        if (isSeaSurface(level, base.below(), true))
                            generateCoralTube(level, base, random, 6 + random.nextInt(4), molten);
                    }
                    case 1 -> {
                        if (isSeaSurface(level, base.below(), true))
                            generateCoralPlate(level, base, random, 6 + random.nextInt(4), 0);
                    }
                    default -> generateCoralPole(level, base, random, 6 + random.nextInt(4), molten);
                }
            }
            return;
        }

        // Shadow seas pick one of eight styles, with variant 0 to 15 except funnels, which use 9
        // to 12. Style 7 places nothing, and the pole again skips the floor check.
        int style = random.nextInt(8);
        switch (style) {
            case 0 -> {
                if (isSeaSurface(level, base.below(), false))
                    generateCoralTree(level, base, random, random.nextInt(16));
            }
            case 1 -> {
                if (isSeaSurface(level, base.below(), false))
                    generateCoralTube(level, base, random, random.nextInt(16), molten);
            }
            case 2 -> {
                if (isSeaSurface(level, base.below(), false))
                    generateCoralFunnel(level, base, random, 9 + random.nextInt(4));
            }
            case 3 -> {
                if (isSeaSurface(level, base.below(), false))
                    generateCoralBranch(level, base, random, random.nextInt(16));
            }
            case 4 -> {
                if (isSeaSurface(level, base.below(), false))
                    generateCoralPlate(level, base, random, random.nextInt(16), 0);
            }
            case 5 -> generateCoralPole(level, base, random, random.nextInt(16), molten);
            case 6 -> {
                if (isSeaSurface(level, base.below(), false))
                    generateCoralBrain(level, base, random, random.nextInt(16));
            }
            default -> {
            }
        }
    }

    /**
     * Grows a cluster of coral poles: a centre pole 3 to 15 tall, then side poles on sea-surface
     * columns within 4 to 8 blocks, each capped with one rough coral block. Shapes use an unseeded
     * java.util.Random, so they cannot be reproduced from the world seed.
     */
    private static void generateCoralPole(ServerLevel level, BlockPos base,
                                          RandomSource random, int variant, boolean molten) {
        BlockState pole = coralState("super_rough_coral", variant);
        // In shadow seas the cap variant shifts by -1, 0 or +1 and wraps, so variant 0 can get cap
        // variant 15; molten poles keep the same variant.
        int topVariant = molten ? variant : Math.floorMod(variant - 1 + random.nextInt(3), 16);
        BlockState top = coralState("rough_coral", topVariant);
        if (pole == null || top == null) return;
        Random shapeRandom = new Random();
        ArrayList<BlockPos> startingPositions = new ArrayList<>();
        startingPositions.add(base);
        int height = 3 + shapeRandom.nextInt(13);
        int radius = 4 + shapeRandom.nextInt(5);
        for (int y = 0; y < height; y++)
            level.setBlock(base.above(y), y == height - 1 ? top : pole, 2);
        // A side pole needs sea surface below it and must be at least 2 blocks from every existing
        // pole (squared distance 4 or more); each qualifying column then has a 1 in 4 chance.
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) {
                BlockPos check = base.offset(x, 0, z);
                if (!isSeaSurface(level, check.below(), molten)) continue;
                boolean tooClose = false;
                for (BlockPos position : startingPositions)
                    if (check.distSqr(position) < 4.0) {
                        tooClose = true;
                        break;
                    }
                if (!tooClose && shapeRandom.nextInt(4) == 0) {
                    int sideHeight = 3 + shapeRandom.nextInt(13);
                    startingPositions.add(check);
                    for (int y = 0; y < sideHeight; y++)
                        level.setBlock(check.above(y), y == sideHeight - 1 ? top : pole, 2);
                }
            }
    }

    /**
     * Builds a winding coral tube at the base, plus further tubes on nearby sea floor.
     */
    private static void generateCoralTube(ServerLevel level, BlockPos base,
                                          RandomSource random, int variant, boolean molten) {
        // The base must sit on the matching sand, otherwise nothing is built.
        if (!isSeaSurface(level, base.below(), molten)) return;
        int radius = 4 + random.nextInt(5);
        int height = 6 + random.nextInt(19);
        ArrayList<BlockPos> starts = new ArrayList<>();
        starts.add(base);
        // These ring offset lists are shared with every later segment built in this call.
        ArrayList<Vec3i> outerRingVecs = coralTubeRing(false);
        ArrayList<Vec3i> innerRingVecs = coralTubeRing(true);
        generateCoralTubeSegment(level, base, random, variant, height,
                outerRingVecs, innerRingVecs, false);
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) {
                BlockPos candidate = base.offset(x, 0, z);
                if (!isSeaSurface(level, candidate.below(), molten)) continue;
                boolean tooClose = false;
                // Side tubes stay at least 5 blocks from every earlier start (squared distance
                // 25).
                for (BlockPos start : starts)
                    if (candidate.distSqr(start) < 25.0) {
                        tooClose = true;
                        break;
                    }
                if (tooClose || random.nextInt(4) != 0) continue;
                starts.add(candidate);
                // Before each side tube, another full set of ring offsets is appended to both
                // shared lists, so later segments loop over repeated offsets and write the same
                // blocks more than once.
                for (int xOffset = -2; xOffset <= 2; xOffset++)
                    for (int zOffset = -2; zOffset <= 2; zOffset++) {
                        int currentRadius = xOffset * xOffset + zOffset * zOffset;
                        if (currentRadius >= 2 && currentRadius <= 5)
                            outerRingVecs.add(new Vec3i(xOffset, 0, zOffset));
                        else if (currentRadius > 0 && currentRadius < 2)
                            innerRingVecs.add(new Vec3i(xOffset, 0, zOffset));
                    }
                generateCoralTubeSegment(level, candidate, random, variant,
                        6 + random.nextInt(19), outerRingVecs, innerRingVecs, true);
            }
    }

    /**
     * Offsets in a 5 × 5 square, grouped by squared distance. The outer ring takes 2 to 5, which
     * is sixteen cells, and the inner ring takes exactly 1, the four edge neighbours. The centre
     * (0) and the corners (8) belong to neither.
     */
    private static ArrayList<Vec3i> coralTubeRing(boolean inner) {
        ArrayList<Vec3i> ring = new ArrayList<>();
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++) {
                int currentRadius = x * x + z * z;
                if (!inner && currentRadius >= 2 && currentRadius <= 5)
                    ring.add(new Vec3i(x, 0, z));
                else if (inner && currentRadius > 0 && currentRadius < 2)
                    ring.add(new Vec3i(x, 0, z));
            }
        return ring;
    }

    /**
     * Lays a foundation of outer coral below the base, a full 3 × 3 at y - 1 and a plus shape at y
     * - 2, then stacks ring layers. Every fifth layer starting at y 2 (2, 7, 12, ...) moves the
     * tube centre to a new offset within one block of the base column.
     */
    private static void generateCoralTubeSegment(ServerLevel level, BlockPos base,
                                                 RandomSource random, int variant,
                                                 int height, ArrayList<Vec3i> outerRingVecs,
                                                 ArrayList<Vec3i> innerRingVecs,
                                                 boolean sideBranch) {
        BlockState outer = coralState("dark_rough_coral", variant);
        BlockState inner = coralState("smooth_coral", variant);
        if (outer == null || inner == null) return;
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                level.setBlock(base.offset(x, -1, z), outer, 2);
        level.setBlock(base.offset(0, -2, 1), outer, 2);
        level.setBlock(base.offset(1, -2, 0), outer, 2);
        level.setBlock(base.offset(0, -2, -1), outer, 2);
        level.setBlock(base.offset(-1, -2, 0), outer, 2);
        level.setBlock(base.offset(0, -2, 0), outer, 2);

        Vec3i offset = new Vec3i(0, 0, 0);
        Vec3i previousOffset = offset;
        for (int y = 0; y < height; y++) {
            if (y % 5 == 2) {
                Vec3i nextOffset = offset;
                // Redraws until the new offset is exactly one step along x or z from the previous
                // one; from (1, 0, -1) only (0, 0, -1) and (1, 0, 0) qualify. Every offset in the
                // 3 × 3 range has at least two such neighbours, so the loop ends.
                do {
                    nextOffset = new Vec3i(random.nextInt(3) - 1, 0, random.nextInt(3) - 1);
                } while (isZigZag(previousOffset, nextOffset) ||
                         (sideBranch && previousOffset.equals(nextOffset)));
                previousOffset = nextOffset;
                offset = nextOffset;
            }
            BlockPos center = base.offset(offset.getX(), y, offset.getZ());
            // The top layer gets only the outer ring, which leaves the tube open at the top.
            if (y < height - 1)
                for (Vec3i ringOffset : innerRingVecs)
                    placeCoralState(level, center.offset(ringOffset.getX(), ringOffset.getY(), ringOffset.getZ()), inner);
            for (Vec3i ringOffset : outerRingVecs)
                placeCoralState(level, center.offset(ringOffset.getX(), ringOffset.getY(), ringOffset.getZ()), outer);
        }
    }

    /**
     * Builds a widening funnel of rough coral on sea sand, 10 to 25 blocks tall. The radius starts
     * at 0, a single block, grows by 1 on layers 4, 9, 14 and so on, and jumps by 3 on the top
     * layer.
     */
    private static void generateCoralFunnel(ServerLevel level, BlockPos base,
                                            RandomSource random, int variant) {
        if (!isSeaSurface(level, base.below(), false)) return;
        int height = 10 + random.nextInt(16);
        int radius = 0;
        for (int y = 0; y < height; y++) {
            // The top-layer check comes first, so the top layer gets only the jump of 3 even when
            // it is also a multiple-of-five layer. Example: height 10 gives radius 1 from layer 4
            // and radius 4 on layer 9.
            if (y > height - 2) radius += 3;
            else if (y % 5 == 4) radius++;
            for (int x = -radius; x <= radius; x++)
                for (int z = -radius; z <= radius; z++) {
                    // Discs keep cells with x² + z² ≤ r², so radius 0 is just the centre block.
                    if (x * x + z * z > radius * radius) continue;
                    // Inside the top disc, cells with squared distance below r² - r are raised one
                    // block at random; for radius 4 that means squared distance under 12.
                    if (y == height - 1 && x * x + z * z < radius * radius - radius) {
                        if (random.nextInt(2) == 0) placeCoral(level, base.offset(x, y, z), "rough_coral", variant);
                        else {
                            placeCoral(level, base.offset(x, y + 1, z), "rough_coral", variant);
                            placeCoral(level, base.offset(x, y, z), "rough_coral", variant);
                        }
                    } else placeCoral(level, base.offset(x, y, z), "rough_coral", variant);
                }
        }
    }

    /**
     * Builds a curved coral plate and, on a coin flip, another one 2 blocks higher and shifted up
     * to 2 blocks sideways, up to MAX_CORAL_PLATE_RECURSION deep. Only the first plate checks the
     * floor, and it accepts either sea sand or heat sand.
     */
    private static void generateCoralPlate(ServerLevel level, BlockPos base,
                                           RandomSource random, int variant, int recursionDepth) {
        if (recursionDepth == 0 && !isSeaSurface(level, base.below(), false) &&
            !isSeaSurface(level, base.below(), true)) return;
        int radius = 3 + random.nextInt(8);
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) {
                double distance = Math.sqrt(x * x + z * z);
                if (distance > radius + 1) continue;
                // The height follows -(r / 5.2) cos(πd / r): the centre dips and the rim rises.
                // For r = 10 the centre sits at y -1 and the rim at y +1 after truncation toward
                // zero.
                int y = (int) (radius / 5.2 * Math.cos(distance * Math.PI / radius + Math.PI));
                // The inner 85 percent of the radius uses light smooth coral and the rim uses
                // smooth coral; for r = 10 the boundary is at distance 8.5.
                placeCoral(level, base.offset(x, y, z),
                        distance <= radius * 0.85 ? "light_smooth_coral" : "smooth_coral", variant);
            }
        if (random.nextBoolean() && recursionDepth < MAX_CORAL_PLATE_RECURSION)
            generateCoralPlate(level, base.offset(random.nextInt(5) - 2, 2, random.nextInt(5) - 2),
                    random, variant, recursionDepth + 1);
    }

    /**
     * Grows a small branching coral in a node grid of 5–7 × 8–40 × 5–7 and places it centred on
     * the base. Up to MAX_CORAL_GENERATION_ATTEMPTS grids are tried. A grid is accepted when more
     * than 24 nodes are visited, and if none succeeds nothing is placed.
     */
    private static void generateCoralBranch(ServerLevel level, BlockPos base,
                                            RandomSource random, int variant) {
        if (!isSeaSurface(level, base.below(), false)) return;
        BlockState branch = coralState("rough_coral", variant);
        if (branch == null) return;
        for (int attempt = 0; attempt < MAX_CORAL_GENERATION_ATTEMPTS; attempt++) {
            // Each attempt uses a new unseeded java.util.Random, so branch shapes vary between
            // runs and are not tied to the world seed.
            Random shapeRandom = new Random();
            int xSize = 5 + shapeRandom.nextInt(3);
            int zSize = 5 + shapeRandom.nextInt(3);
            int ySize = 8 + shapeRandom.nextInt(33);
            CoralGraphNode[][][] map = new CoralGraphNode[xSize][ySize][zSize];
            for (int x = 0; x < xSize; x++)
                for (int y = 0; y < ySize; y++)
                    for (int z = 0; z < zSize; z++)
                        map[x][y][z] = new CoralGraphNode(x, y, z);
            // The walk starts at the bottom centre. That node is marked visited directly, because
            // branchWalk stops at any node with a zero coordinate, and the first walked node is
            // the one above it.
            CoralGraphNode node = coralNode(map, xSize / 2, 0, zSize / 2);
            CoralGraphNode next = coralNode(map, node.x, node.y + 1, node.z);
            if (next == null) continue;
            node.visited = true;
            next.previous.add(node);
            branchWalk(map, next, new Vec3i(0, 1, 0), 0);
            int visited = 0;
            for (CoralGraphNode[][] plane : map)
                for (CoralGraphNode[] row : plane)
                    for (CoralGraphNode candidate : row)
                        if (candidate.visited) visited++;
            // Shapes of 24 nodes or fewer are dropped and another grid is tried.
            if (visited <= 24) continue;
            // Node coordinates are shifted by half the grid width so that the centre column stands
            // on the base.
            for (CoralGraphNode[][] plane : map)
                for (CoralGraphNode[] row : plane)
                    for (CoralGraphNode candidate : row)
                        if (candidate.visited)
                            placeCoralState(level, base.offset(candidate.x - xSize / 2, candidate.y, candidate.z - zSize / 2), branch);
            return;
        }
    }

    /** Walks the coral graph from the node, either continuing straight or splitting into up to two branches. */
    private static void branchWalk(CoralGraphNode[][][] map, CoralGraphNode node,
                                   Vec3i direction, int recursionDepth) {
        // Stops at the recursion cap, at nodes with any coordinate 0, at visited nodes, and at
        // nodes with more than two visited neighbours among the 26 around them. The neighbour rule
        // keeps separate branches from merging into blobs.
        if (recursionDepth >= MAX_CORAL_BRANCH_RECURSION) return;
        Random random = new Random();
        // min(length - i, i) is at most 0 only when the index is 0, since indices stay below
        // length, so this rejects nodes on the low faces of the grid.
        if (Math.abs(Math.min(map.length - node.x, node.x)) <= 0 ||
            Math.abs(Math.min(map[0].length - node.y, node.y)) <= 0 ||
            Math.abs(Math.min(map[0][0].length - node.z, node.z)) <= 0) return;
        if (node.visited) return;
        int neighbours = 0;
        // Counts visited cells in the 3 × 3 × 3 neighbourhood and gives up as soon as a third one
        // is found.
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    CoralGraphNode adjacent = coralNode(map, node.x + x, node.y + y, node.z + z);
                    if (adjacent != null && adjacent.visited && ++neighbours > 2) return;
                }
        node.visited = true;
        // Values 0 to 3 out of 0 to 10 continue in the current direction (4 in 11); a horizontal
        // direction turns upward with chance 1 in 3.
        if (random.nextInt(11) <= 3) {
            Vec3i nextDirection = direction;
            if (!nextDirection.equals(new Vec3i(0, 1, 0)) && random.nextInt(3) == 0)
                nextDirection = new Vec3i(0, 1, 0);
            CoralGraphNode next = coralNode(map, node.x + nextDirection.getX(),
                    node.y + nextDirection.getY(), node.z + nextDirection.getZ());
            // A straight continuation that runs off the grid or back onto a predecessor ends this
            // branch.
            if (next == null || node.previous.contains(next) || next == node) return;
            appendLegacyPrevious(node, next);
            branchWalk(map, next, nextDirection, recursionDepth + 1);
            return;
        }
        // Otherwise up to two branches open among up and the four horizontal directions; down is
        // never chosen. Each branch gets at most 10 shuffles, and a direction that is already
        // used, leads off the grid or leads back to a predecessor counts as a failed try.
        List<Vec3i> directions = new ArrayList<>();
        directions.add(new Vec3i(0, 1, 0));
        directions.add(new Vec3i(1, 0, 0));
        directions.add(new Vec3i(-1, 0, 0));
        directions.add(new Vec3i(0, 0, 1));
        directions.add(new Vec3i(0, 0, -1));
        List<Vec3i> used = new ArrayList<>();
        for (int branch = 0; branch < 2; branch++) {
            int iterations = 0;
            boolean found = false;
            while (!found && iterations < 10) {
                iterations++;
                Collections.shuffle(directions);
                Vec3i nextDirection = directions.get(0);
                if (used.contains(nextDirection)) continue;
                CoralGraphNode next = coralNode(map, node.x + nextDirection.getX(),
                        node.y + nextDirection.getY(), node.z + nextDirection.getZ());
                if (next == null || next == node || node.previous.contains(next)) continue;
                appendLegacyPrevious(node, next);
                found = true;
                branchWalk(map, next, nextDirection, recursionDepth + 1);
                used.add(nextDirection);
            }
        }
    }

    /** Adds node to next's predecessors once for each other predecessor of node, and once more. */
    private static void appendLegacyPrevious(CoralGraphNode node, CoralGraphNode next) {
        // previous is a list, so these repeated adds only lengthen it with the same node; the walk
        // tests it only with contains.
        for (CoralGraphNode previous : node.previous) {
            if (previous == null || previous == node || previous == next) continue;
            next.previous.add(node);
        }
        next.previous.add(node);
    }

    /**
     * Returns null outside the grid, so callers can probe neighbours freely. It assumes a
     * rectangular grid, which is how every map here is built.
     */
    @Nullable
    private static CoralGraphNode coralNode(CoralGraphNode[][][] map, int x, int y, int z) {
        return x < 0 || x >= map.length || y < 0 || y >= map[0].length ||
               z < 0 || z >= map[0][0].length ? null : map[x][y][z];
    }

    /**
     * Organic coral with no plates, accepted once more than 20 nodes are visited.
     */
    private static void generateCoralTree(ServerLevel level, BlockPos base,
                                          RandomSource random, int variant) {
        if (!isSeaSurface(level, base.below(), false)) return;
        BlockState branch = coralState("rough_coral", variant);
        if (branch != null) generateOrganicCoral(level, base, branch, null, false);
    }

    /**
     * Builds a flattened ellipsoid of patterned coral, half sunk into the floor: horizontal radius
     * 4 to 8 and vertical extent round(r / 1.5), e.g. y -4 to 4 for r = 6. Each block picks either
     * the variant or a neighbouring one, wrapped so that variant 0 can pair with 15.
     */
    private static void generateCoralBrain(ServerLevel level, BlockPos base,
                                           RandomSource random, int variant) {
        if (!isSeaSurface(level, base.below(), false)) return;
        int radius = 4 + random.nextInt(5);
        int secondVariant = (variant + random.nextInt(3) - 1 + 16) % 16;
        // The y term is scaled by 2.25, which is 1.5 squared, so the vertical axis shrinks by 1.5;
        // at r = 6 and y = ±4 only the centre column qualifies.
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
                for (int y = -Math.round(radius / 1.5f); y <= Math.round(radius / 1.5f); y++)
                    if (x * x + Math.round(y * y * 2.25f) + z * z <= radius * radius)
                        placeCoral(level, base.offset(x, y, z), "patterned_smooth_coral",
                                random.nextBoolean() ? variant : secondVariant);
    }

    /** Grows a coral sprout with plates on heat sand. */
    private static void generateCoralSprout(ServerLevel level, BlockPos base,
                                            RandomSource random, int variant) {
        // Heat sand is required under the base, and both the branch and plate states must exist.
        if (!isSeaSurface(level, base.below(), true)) return;
        BlockState branch = coralState("rough_coral", variant);
        BlockState plate = coralState("super_rough_coral", variant);
        if (branch != null && plate != null)
            generateOrganicCoral(level, base, branch, plate, true);
    }

    /** Grows a branching coral graph from the base and places it; sprouts also get plates
     * near their upper part. */
    private static void generateOrganicCoral(ServerLevel level, BlockPos base,
                                             BlockState branchState,
                                             @Nullable BlockState plateState,
                                             boolean sprout) {
        // Grows a trunk-and-branch graph in a grid of 20–30 × 25–35 × 20–30, taking trunk discs
        // from a queue in first-in order for at most 1000 steps. A shape is accepted when more
        // than 85 nodes (sprouts) or 20 nodes (other coral) were visited; otherwise another
        // attempt starts, up to MAX_CORAL_GENERATION_ATTEMPTS.
        int minimumVisited = sprout ? 85 : 20;
        for (int attempt = 0; attempt < MAX_CORAL_GENERATION_ATTEMPTS; attempt++) {
            Random shapeRandom = new Random();
            // Grid sizes come from an unseeded java.util.Random, so organic coral cannot be
            // reproduced from the world seed.
            int xSize = 20 + shapeRandom.nextInt(11);
            int zSize = 20 + shapeRandom.nextInt(11);
            int ySize = 25 + shapeRandom.nextInt(11);
            CoralGraphNode[][][] map = createCoralMap(xSize, ySize, zSize);
            CoralGraphNode centre = coralNode(map, xSize / 2, 0, zSize / 2);
            if (centre == null) continue;
            centre.previous.clear();
            Vec3i initialDirection = new Vec3i(0, 1, 0);
            // The root trunk is a radius-3 disc of 29 nodes at the bottom centre, pointing up.
            CoralShapeTrunk initial =
                    new CoralShapeTrunk(map, centre, 3, initialDirection);
            initial.visit();
            ArrayList<CoralShapeTrunk> queue = new ArrayList<>();
            queue.add(initial);
            int iterations = 0;
            while (!queue.isEmpty() && iterations < 1000) {
                iterations++;
                CoralShapeTrunk current = queue.remove(0);
                // Sprout plates are laid only on trunks above two thirds of the grid height, one
                // time in four, as discs of radius 2 to 4 shifted by up to one block. They are
                // written to the level straight away, not at placement.
                if (sprout && shapeRandom.nextInt(4) == 0 && current.centre.y > ySize / 1.5) {
                    int plateRadius = 2 + shapeRandom.nextInt(3);
                    Vec3i offset = new Vec3i(shapeRandom.nextInt(3) - 1, 1, shapeRandom.nextInt(3) - 1);
                    if (plateState != null) {
                        for (int x = -plateRadius; x <= plateRadius; x++)
                            for (int z = -plateRadius; z <= plateRadius; z++)
                                if (x * x + z * z <= plateRadius * plateRadius) {
                                    BlockPos platePosition = base.offset(
                                            current.centre.x + offset.getX() + x - xSize / 2,
                                            current.centre.y,
                                            current.centre.z + offset.getZ() + z - zSize / 2);
                                    placeCoralState(level, platePosition, plateState);
                                }
                    }
                }
                // previous holds the chain of trunk centres back to the root, so its size is the
                // trunk's depth. Depths 0 to 3 give radius 2 and deeper trunks radius 1; both
                // branches of this expression give at least 1.
                int radius = current.centre.previous.size() > 40 ? 1 :
                        Math.max(1, 2 - current.centre.previous.size() / 4);
                // Four times in six, and always at depths 0 and 1 where the depth is below radius
                // 2, the trunk continues; a horizontal direction turns up with chance 1 in 3.
                if (shapeRandom.nextInt(6) < 4 || current.centre.previous.size() < radius) {
                    Vec3i direction = current.direction;
                    if (!direction.equals(new Vec3i(0, 1, 0)) && shapeRandom.nextInt(3) == 0)
                        direction = new Vec3i(0, 1, 0);
                    CoralGraphNode nextCentre = coralNode(map, current.centre.x + direction.getX(), current.centre.y + direction.getY(), current.centre.z + direction.getZ());
                    if (nextCentre != null && !current.centre.previous.contains(nextCentre)) {
                        CoralShapeTrunk next = new CoralShapeTrunk(map, nextCentre, radius, direction);
                        int visitedCount = coralVisitedCount(map, next, false);
                        // A new disc is accepted only if at most two of its nodes are already
                        // visited, which keeps trunks from running through each other.
                        if ((visitedCount <= 2 && radius > 0) || (radius == 0 && visitedCount <= 5)) {
                            nextCentre.previous.clear();
                            nextCentre.previous.addAll(current.centre.previous);
                            nextCentre.previous.add(current.centre);
                            next.visit();
                            queue.add(next);
                        }
                    }
                    continue;
                }
                // Otherwise the trunk splits into up to two branches in shuffled directions other
                // than its current one; down is never among them.
                List<Vec3i> directions = coralUpDirections();
                directions.removeIf(direction1 -> direction1.equals(current.direction));
                Collections.shuffle(directions);
                for (int branch = 0; branch < 2 && branch < directions.size(); branch++) {
                    Vec3i direction = directions.get(branch);
                    CoralGraphNode nextCentre = coralNode(map, current.centre.x + direction.getX(), current.centre.y + direction.getY(), current.centre.z + direction.getZ());
                    if (nextCentre == null || current.centre.previous.contains(nextCentre)) continue;
                    nextCentre.previous.clear();
                    nextCentre.previous.addAll(current.centre.previous);
                    nextCentre.previous.add(current.centre);
                    CoralShapeTrunk next = new CoralShapeTrunk(map, nextCentre, radius, direction);
                    int visitedCount = coralVisitedCount(map, next, radius == 0);
                    if ((visitedCount <= 2 && radius > 0) || (radius == 0 && visitedCount <= 5)) {
                        next.visit();
                        queue.add(next);
                    }
                }
            }
            int visited = countVisitedCoralNodes(map);
            if (visited > minimumVisited) {
                placeOrganicCoral(level, base, map, xSize, zSize, branchState, plateState, sprout);
                return;
            }
        }
    }

    /**
     * Fills every cell, so coralNode returns a node for any in-bounds position.
     */
    private static CoralGraphNode[][][] createCoralMap(int xSize, int ySize, int zSize) {
        CoralGraphNode[][][] map =
                new CoralGraphNode[xSize][ySize][zSize];
        for (int x = 0; x < xSize; x++)
            for (int y = 0; y < ySize; y++)
                for (int z = 0; z < zSize; z++)
                    map[x][y][z] = new CoralGraphNode(x, y, z);
        return map;
    }

    /**
     * Counts the visited nodes in the trunk disc; with includeNeighbours it also counts each
     * distinct visited node among their 26 neighbours once.
     */
    private static int coralVisitedCount(CoralGraphNode[][][] map, CoralShapeTrunk trunk,
                                         boolean includeNeighbours) {
        int count = 0;
        List<CoralGraphNode> checked = new ArrayList<>();
        for (CoralGraphNode node : trunk.nodes) {
            if (node.visited) count++;
            if (!includeNeighbours) continue;
            for (CoralGraphNode neighbour : coralNeighbours(map, node))
                if (neighbour != null && neighbour.visited && !checked.contains(neighbour)) {
                    count++;
                    checked.add(neighbour);
                }
        }
        return count;
    }

    private static int countVisitedCoralNodes(CoralGraphNode[][][] map) {
        int count = 0;
        for (CoralGraphNode[][] plane : map)
            for (CoralGraphNode[] row : plane)
                for (CoralGraphNode node : row)
                    if (node.visited) count++;
        return count;
    }

    /**
     * Places every visited node, centred horizontally on the base. Sprout plates were already
     * written during growth, so positions that now hold the plate state are skipped to keep them.
     */
    private static void placeOrganicCoral(ServerLevel level, BlockPos base,
                                          CoralGraphNode[][][] map, int xSize, int zSize,
                                          BlockState branchState,
                                          @Nullable BlockState plateState,
                                          boolean sprout) {
        for (CoralGraphNode[][] plane : map)
            for (CoralGraphNode[] row : plane)
                for (CoralGraphNode node : row) {
                    if (!node.visited) continue;
                    BlockPos position =
                            base.offset(node.x - xSize / 2, node.y, node.z - zSize / 2);
                    if (sprout && plateState != null &&
                            level.getBlockState(position).equals(plateState)) continue;
                    placeCoralState(level, position, branchState);
                }
    }

    /**
     * Returns a new mutable list on each call because generateOrganicCoral removes from it and
     * shuffles it.
     */
    private static List<Vec3i> coralUpDirections() {
        return new ArrayList<>(List.of(new Vec3i(0, 1, 0), new Vec3i(1, 0, 0),
                new Vec3i(-1, 0, 0), new Vec3i(0, 0, 1), new Vec3i(0, 0, -1)));
    }

    /**
     * Returns all 26 surrounding positions, with null for those outside the grid.
     */
    private static List<CoralGraphNode> coralNeighbours(CoralGraphNode[][][] map,
                                                        CoralGraphNode node) {
        List<CoralGraphNode> neighbours = new ArrayList<>();
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    neighbours.add(coralNode(map, node.x + x, node.y + y, node.z + z));
                }
        return neighbours;
    }

    /**
     * Returns false only when the two offsets differ by exactly one along x or along z and match
     * on the other axis; a diagonal move, a larger jump or a repeat all count as a zigzag.
     */
    private static boolean isZigZag(Vec3i first, Vec3i second) {
        return Math.abs(first.getX() - second.getX()) +
                Math.abs(first.getZ() - second.getZ()) != 1 ||
               (first.getX() != second.getX() && second.getZ() != first.getZ());
    }

    /**
     * Builds a 4-layer stem, radius 3 on the bottom and top layers and radius 2 between, topped by
     * a dished disc of radius 8 to 15 that rises 1 and then 2 blocks toward the rim.
     */
    private static void generateCoralFlatTop(ServerLevel level, BlockPos base,
                                             RandomSource random, int variant) {
        if (!isSeaSurface(level, base.below(), true)) return;
        Random shapeRandom = new Random();
        int stemHeight = 4;
        for (int y = 0; y < stemHeight; y++)
            for (int x = -3; x <= 3; x++)
                for (int z = -3; z <= 3; z++) {
                    int distance = x * x + z * z;
                    boolean cap = y == 0 || y == stemHeight - 1;
                    if ((cap ? distance <= 9 : distance <= 4))
                        placeCoral(level, base.offset(x, y, z), "dark_rough_coral", variant);
                }
        int radius = 8 + shapeRandom.nextInt(8);
        for (int x = -15; x <= 15; x++)
            for (int z = -15; z <= 15; z++) {
                int distance = x * x + z * z;
                // Example with r = 8 (r² = 64): squared distance above 21 sits 2 up and above 8
                // sits 1 up. Cells under 54 are solid dark coral, and cells from 54 to 64 get
                // rough coral on a coin flip, so (5, 5) at 50 is solid and (7, 3) at 58 is random.
                int yOffset = distance > radius * radius / 3 ? 2 :
                        distance > radius * radius / 8 ? 1 : 0;
                if (distance < radius * radius - radius - 2)
                    placeCoral(level, base.offset(x, stemHeight + yOffset, z), "dark_rough_coral", variant);
                else if (distance <= radius * radius && shapeRandom.nextBoolean())
                    placeCoral(level, base.offset(x, stemHeight + yOffset, z), "rough_coral", variant);
            }
    }

    /**
     * Scatters bulb stems over a radius-10 disc. Each of its 317 columns gets a stem with chance 1
     * in 25, about 13 on average, and each stem checks its own floor.
     */
    private static void generateCoralBulb(ServerLevel level, BlockPos base,
                                          RandomSource random, int variant, boolean molten) {
        Random shapeRandom = new Random();
        for (int x = -10; x <= 10; x++)
            for (int z = -10; z <= 10; z++)
                if (x * x + z * z <= 100 && shapeRandom.nextInt(25) == 0)
                    generateCoralBulbStem(level, base.offset(x, 0, z), random, variant, molten);
    }

    private static void generateCoralBulbStem(ServerLevel level, BlockPos base,
                                              RandomSource random, int variant, boolean molten) {
        if (!isSeaSurface(level, base.below(), molten)) return;
        Random shapeRandom = new Random();
        // Stem height is 6 to 10. On each layer the stem may step one block in +x, -x or +z, or
        // diagonally to +x -z, or stay put (two of the six rolls), and then a 3 × 3 disc is laid.
        int height = 6 + shapeRandom.nextInt(5);
        Vec3i offset = new Vec3i(0, 0, 0);
        for (int y = 0; y < height; y++) {
            int roll = shapeRandom.nextInt(6);
            switch (roll) {
                case 0 -> offset = new Vec3i(offset.getX() + 1, 0, offset.getZ());
                case 1 -> offset = new Vec3i(offset.getX() - 1, 0, offset.getZ());
                case 2 -> offset = new Vec3i(offset.getX(), 0, offset.getZ() + 1);
                case 3 -> offset = new Vec3i(offset.getX() + 1, 0, offset.getZ() - 1);
                default -> {
                }
            }
            for (int x = -1; x <= 1; x++)
                for (int z = -1; z <= 1; z++)
                    placeCoral(level, base.offset(x + offset.getX(), y, z + offset.getZ()), "smooth_coral", variant);
        }
        // The bulb is a ball of squared radius under 6, centred one block above the stem height.
        // dy = 3 never qualifies, so the ball spans from height to height + 3.
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -1; dy <= 3; dy++)
                for (int dz = -3; dz <= 3; dz++)
                    if (dx * dx + dy * dy + dz * dz < 6)
                        placeCoral(level, base.offset(offset.getX() + dx, height + 1 + dy, offset.getZ() + dz), "patterned_smooth_coral", variant);
    }

    private static void placeCoral(ServerLevel level, BlockPos position,
                                   String blockId, int variant) {
        BlockState state = coralState(blockId, variant);
        if (state == null) return;
        placeCoralState(level, position, state);
    }

    /**
     * Flag 2 (UPDATE_CLIENTS) sends the change to clients without notifying neighbouring blocks,
     * the same as the literal 2 used by the other feature writers.
     */
    private static void placeCoralState(ServerLevel level, BlockPos position, BlockState state) {
        level.setBlock(position, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Null when the block is not registered. Variant blocks get the requested variant; other
     * blocks get their default state.
     */
    @Nullable
    private static BlockState coralState(String blockId, int variant) {
        Block block = recoveredBlock(blockId);
        if (block == null) return null;
        return block instanceof LegacyVariantBlock coral ? coral.withVariant(variant) : block.defaultBlockState();
    }

    /**
     * False when the surface block is unregistered, so without it every floor-checked coral
     * formation is skipped.
     */
    private static boolean isSeaSurface(ServerLevel level, BlockPos position,
                                        boolean molten) {
        BlockState state = level.getBlockState(position);
        Block surface = recoveredBlock(molten ? "heatsand" : "seasand");
        return surface != null && state.is(surface);
    }

    /**
     * Builds a winding pillar of sea stone and sea clay on sea sand or sea stone.
     */
    private static void generateClaySpire(ServerLevel level, BlockPos base, RandomSource random) {
        // terrain and stone both resolve to sea stone, and the base must rest on sea sand or sea
        // stone.
        Block sand = recoveredBlock("seasand");
        Block terrain = recoveredBlock("seastone");
        Block stone = recoveredBlock("seastone");
        Block clay = recoveredBlock("sea_clay");
        if (sand == null || terrain == null || stone == null || clay == null ||
            (!level.getBlockState(base.below()).is(sand) && !level.getBlockState(base.below()).is(terrain)))
            return;
        // 15 to 48 layers of 3 × 3 random stone or clay, with the centre of the top layer left
        // unwritten.
        int height = 15 + random.nextInt(34);
        BlockPos current = base;
        boolean shiftLast = true;
        for (int y = 0; y < height; y++) {
            for (int x = -1; x <= 1; x++)
                for (int z = -1; z <= 1; z++)
                    if (y != height - 1 || x != 0 || z != 0)
                        level.setBlock(current.offset(x, 0, z),
                                random.nextBoolean() ? stone.defaultBlockState() : clay.defaultBlockState(), 2);
            // shiftLast flips every layer, starting with a straight rise, so the spire moves at
            // most one block per axis every second layer; a 48-layer spire can wander up to 24
            // blocks.
            if (!shiftLast) {
                current = current.offset(random.nextInt(3) - 1, 1, random.nextInt(3) - 1);
                shiftLast = true;
            } else {
                current = current.above();
                shiftLast = false;
            }
        }
    }

    /**
     * Builds a 30-block sea stone column topped by a round platform with a radion ore ring
     * and a radion pillar at its centre.
     */
    private static void generateRadionTower(ServerLevel level, BlockPos base, RandomSource random) {
        Block stone = recoveredBlock("seastone");
        Block ore = recoveredBlock("radion_ore");
        Block pillar = recoveredBlock("radion_pillar");
        if (stone == null || ore == null || pillar == null) return;
        int towerHeight = 30;
        int radius = 7;
        // The column is 30 tall on a 5 × 5 footprint. Corners are never placed, edge cells are
        // placed with chance 1 in 6 per block, and the inner 3 × 3 always.
        for (int y = 0; y < towerHeight; y++)
            for (int x = -2; x <= 2; x++)
                for (int z = -2; z <= 2; z++)
                    if ((Math.abs(x) != 2 || Math.abs(z) != 2) &&
                        (Math.abs(x) != 2 && Math.abs(z) != 2 || random.nextInt(6) == 0))
                        level.setBlock(base.offset(x, y, z), stone.defaultBlockState(), 2);
        // The cap is a radius-7 disc with a 7-block wall. Squared distance 36 to 49 is stone, 25
        // to 35 is radion ore one time in four, the centre column is the pillar, and everything
        // else inside is left as it was. Example: (6, 0) is wall and (5, 0) is in the ore ring.
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z > radius * radius) continue;
                int distance = x * x + z * z;
                for (int y = 1; y <= 7; y++) {
                    BlockState state = distance >= (radius - 1) * (radius - 1) ?
                            stone.defaultBlockState() :
                            distance >= (radius - 2) * (radius - 2) ?
                                    random.nextInt(4) == 0 ? ore.defaultBlockState() :
                                            stone.defaultBlockState() :
                                    x == 0 && z == 0 ? pillar.defaultBlockState() : null;
                    if (state != null) level.setBlock(base.offset(x, towerHeight + y, z), state, 2);
                }
                // The floor layer at the tower top is written for every disc cell, after its wall
                // layers.
                level.setBlock(base.offset(x, towerHeight, z), stone.defaultBlockState(), 2);
            }
    }

    /**
     * Builds a winding igneous seastone shaft and places the pearl house structure on top.
     */
    private static void generatePearlHouse(ServerLevel level, BlockPos base, RandomSource random) {
        // The base must rest on heat sand or igneous seastone.
        Block surface = recoveredBlock("heatsand");
        Block terrain = recoveredBlock("igneous_seastone");
        if (surface == null || terrain == null ||
            (!level.getBlockState(base.below()).is(surface) && !level.getBlockState(base.below()).is(terrain)))
            return;
        // The shaft is 35 to 64 layers high and alternates straight and diagonal rises like the
        // clay spire.
        int height = 35 + random.nextInt(30);
        BlockPos current = base;
        boolean shiftLast = true;
        for (int y = 0; y <= height; y++) {
            // The loop runs height + 1 times; on the last pass it places the house 2 to 4 blocks
            // west and north of the shaft top instead of a layer, whether or not placement
            // succeeds.
            if (y == height) {
                place(level, "sea/pearl_house",
                        current.offset(-(2 + random.nextInt(3)), 0, -(2 + random.nextInt(3))), Rotation.NONE);
                continue;
            }
            for (int x = -1; x <= 1; x++)
                for (int z = -1; z <= 1; z++)
                    level.setBlock(current.offset(x, 0, z), terrain.defaultBlockState(), 2);
            if (!shiftLast) {
                current = current.offset(random.nextInt(3) - 1, 1, random.nextInt(3) - 1);
                shiftLast = true;
            } else {
                current = current.above();
                shiftLast = false;
            }
        }
    }

    /**
     * Column with no separate top: every block uses its default state or variant 0.
     */
    private static void placeSeaColumn(ServerLevel level, BlockPos base, @Nullable Block block,
                                       int height) {
        placeSeaColumn(level, base, block, null, height);
    }

    /**
     * Stacks a column of the block; the top part uses topBlock, in variant 1 when it has variants.
     */
    private static void placeSeaColumn(ServerLevel level, BlockPos base, @Nullable Block block,
                                       @Nullable Block topBlock, int height) {
        // Writes height + 1 blocks, from y 0 to height inclusive.
        if (block == null) return;
        for (int y = 0; y <= height; y++) {
            BlockPos position = base.above(y);
            // With two different blocks the top quarter is the cap, e.g. height 20 puts dense kelp
            // at y 15 to 20. When block and topBlock are the same, selected always equals
            // topBlock, so every block of that column gets variant 1.
            boolean cap = topBlock != null &&
                    (block == topBlock ? y == height : y >= height * 0.75);
            Block selected = cap ? topBlock : block;
            // Blocks without variants use their default state whether or not they form the cap.
            BlockState selectedState = selected instanceof LegacyVariantBlock variant ?
                    variant.withVariant(selected == topBlock && topBlock != null ? 1 : 0) :
                    selected.defaultBlockState();
            level.setBlock(position, selectedState, 2);
        }
    }

    /**
     * Unregistered blocks are ignored.
     */
    private static void placeSeaBlock(ServerLevel level, BlockPos position, @Nullable Block block) {
        if (block != null) level.setBlock(position, block.defaultBlockState(), 2);
    }

    /**
     * chunk * 16 + 9 to 16; the value 16 lies in the next chunk, e.g. chunk 3 gives x 57 to 64.
     */
    private static int legacyFeatureCoordinate(int chunkCoordinate, RandomSource random) {
        return chunkCoordinate * 16 + 1 + random.nextInt(8) + 8;
    }

    /** Returns the floor height of a world column, generating the terrain of a neighbouring chunk when needed. */
    private static int seaFeatureHeight(LegacyShadowSeaNoise noise,
                                        LegacyShadowSeaNoise.Terrain currentTerrain,
                                        Map<Long, LegacyShadowSeaNoise.Terrain> featureTerrains,
                                        int currentChunkX, int currentChunkZ,
                                        int worldX, int worldZ, boolean molten) {
        // Floor division keeps negative coordinates in the right chunk: x -1 is chunk -1, local
        // column 15.
        int featureChunkX = Math.floorDiv(worldX, 16);
        int featureChunkZ = Math.floorDiv(worldZ, 16);
        LegacyShadowSeaNoise.Terrain terrain;
        if (featureChunkX == currentChunkX && featureChunkZ == currentChunkZ) {
            terrain = currentTerrain;
        } else {
            // Packs chunk x into the high 32 bits and chunk z into the low 32 bits, masking z so
            // that a negative value does not overwrite x.
            long key = ((long) featureChunkX << 32) ^ (featureChunkZ & 0xffffffffL);
            terrain = featureTerrains.computeIfAbsent(key,
                    ignored -> noise.generate(featureChunkX, featureChunkZ, molten));
        }
        // Neighbour terrain comes straight from noise.generate; this code does not carve caves
        // into it as it does for the current chunk.
        return terrain.heightAt(Math.floorMod(worldX, 16), Math.floorMod(worldZ, 16));
    }

    @Nullable
    private static Block recoveredBlock(String id) {
        return LegacyContent.block(id);
    }

    /**
     * Sums four fractal layers at different scales with weights 13, 12, 4 and 8 around a base of
     * 64, or 69 for molten seas, and clamps the result to 12 to 118.
     */
    private static int seaSurfaceHeight(long seed, int x, int z, boolean molten) {
        double depth = legacyFractal2D(seed ^ (molten ? 85002978346318L : 91569797746519L),
                x / 200.0, z / 200.0, 4, 0.55);
        double hills = legacyFractal2D(seed ^ 0x6c65676163794e4fL, x / 72.0, z / 72.0, 5, 0.52);
        double detail = legacyFractal2D(seed ^ 0x5345414445544149L, x / 28.0, z / 28.0, 3, 0.50);
        double ridge = 1.0 - Math.abs(legacyFractal2D(seed ^ 0x5249444745464945L, x / 150.0,
                z / 150.0, 3, 0.5));
        double value = depth * 13.0 + hills * 12.0 + detail * 4.0 + (ridge - 0.5) * 8.0;
        int base = molten ? 69 : 64;
        // Example: with every noise layer at 0 the ridge term is (1 - 0 - 0.5) × 8 = 4, so a
        // shadow sea surface sits at 68.
        return Math.max(12, Math.min(118, base + (int) Math.round(value)));
    }

    /**
     * A cell is cave either inside a narrow tunnel band with low branch noise, or inside a wider
     * tunnel band where chamber noise is high and branch noise is moderate.
     */
    private static boolean legacySeaCave(long seed, int x, int y, int z, boolean molten) {
        double tunnel = Math.abs(legacyNoise3D(
                seed ^ (molten ? 3405705229L : 3405668010L), x / 34.0, y / 24.0, z / 34.0));
        double branch = Math.abs(legacyNoise3D(seed ^ 0x4252414e43484c31L,
                x / 15.0, y / 18.0, z / 15.0));
        double chamber = legacyNoise3D(seed ^ 0x4348414d42455232L, x / 58.0, y / 42.0, z / 58.0);
        // && binds tighter than ||, so the two conditions are alternatives.
        return tunnel < 0.075 && branch < 0.62 || tunnel < 0.12 && chamber > 0.68 && branch < 0.80;
    }

    /**
     * Sums octaves that double in frequency and shrink in amplitude by the persistence, each with
     * its own offset seed, and divides by the amplitude total so the result is a weighted average.
     * Example: 4 octaves at 0.55 weigh 1, 0.55, 0.3025 and 0.166, total 2.019. Zero octaves return
     * 0.
     */
    private static double legacyFractal2D(long seed, double x, double z, int octaves,
                                          double persistence) {
        double value = 0.0;
        double amplitude = 1.0;
        double amplitudeSum = 0.0;
        double frequency = 1.0;
        for (int octave = 0; octave < octaves; octave++) {
            value += legacyNoise2D(seed + octave * -7046029254386353131L, x * frequency,
                    z * frequency) * amplitude;
            amplitudeSum += amplitude;
            amplitude *= persistence;
            frequency *= 2.0;
        }
        return amplitudeSum == 0.0 ? 0.0 : value / amplitudeSum;
    }

    /**
     * Value noise: hashes the four lattice corners around the point and blends them with faded
     * weights, so integer points return their corner hash and values change smoothly between them.
     */
    private static double legacyNoise2D(long seed, double x, double z) {
        int x0 = floorToInt(x);
        int z0 = floorToInt(z);
        double tx = fade(x - x0);
        double tz = fade(z - z0);
        double a = legacyHash(seed, x0, 0, z0);
        double b = legacyHash(seed, x0 + 1, 0, z0);
        double c = legacyHash(seed, x0, 0, z0 + 1);
        double d = legacyHash(seed, x0 + 1, 0, z0 + 1);
        // Blends along x on both z rows first, then along z.
        return lerp(lerp(a, b, tx), lerp(c, d, tx), tz);
    }

    /**
     * Same as the 2D case, over the eight corners of the surrounding lattice cube.
     */
    private static double legacyNoise3D(long seed, double x, double y, double z) {
        int x0 = floorToInt(x);
        int y0 = floorToInt(y);
        int z0 = floorToInt(z);
        double tx = fade(x - x0);
        double ty = fade(y - y0);
        double tz = fade(z - z0);
        double x00 = lerp(legacyHash(seed, x0, y0, z0), legacyHash(seed, x0 + 1, y0, z0), tx);
        double x10 = lerp(legacyHash(seed, x0, y0 + 1, z0), legacyHash(seed, x0 + 1, y0 + 1, z0), tx);
        double x01 = lerp(legacyHash(seed, x0, y0, z0 + 1), legacyHash(seed, x0 + 1, y0, z0 + 1), tx);
        double x11 = lerp(legacyHash(seed, x0, y0 + 1, z0 + 1), legacyHash(seed, x0 + 1, y0 + 1, z0 + 1), tx);
        return lerp(lerp(x00, x10, ty), lerp(x01, x11, ty), tz);
    }

    /**
     * Mixes the coordinates into the seed, scrambles the bits with xor-shift and multiply steps,
     * and maps the top 53 bits linearly to a double. Equal inputs always give equal outputs, which
     * keeps the noise fixed for a given seed.
     */
    private static double legacyHash(long seed, int x, int y, int z) {
        long value = seed + x * 341873128712L + y * 132897987541L + z * 42317861L;
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        value ^= value >>> 31;
        return (value >>> 11) * 2.220446049250313e-16 * 2.0 - 1.0;
    }

    /**
     * The cast truncates toward zero, so negative values are corrected: -0.5 gives -1, while -3.0
     * stays -3.
     */
    private static int floorToInt(double value) {
        int floor = (int) value;
        return value < floor ? floor - 1 : floor;
    }

    /**
     * Quintic smoothstep 6t⁵ - 15t⁴ + 10t³: fade(0) = 0, fade(0.5) = 0.5, fade(1) = 1, with zero
     * slope at both ends.
     */
    private static double fade(double value) {
        return value * value * value * (value * (value * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(double first, double second, double amount) {
        return first + (second - first) * amount;
    }

    /**
     * Maps a chunk to a grid cell. Rows run against chunk x, counted from the end of the file, and
     * columns follow chunk z shifted by 52. Example with 200 lines: chunk (38, 19) reads row 147,
     * column 71. A cell that is out of range, blank, has fewer than two fields or has a
     * non-numeric number field gives null.
     */
    @Nullable
    private static GridNode gridNode(int chunkX, int chunkZ) {
        int row = STARFORGE_GRID.size() - 1 - chunkX - 14;
        int column = chunkZ + 52;
        // A chunk x that is too large makes the row negative and one that is too small runs past
        // the last line; both give null.
        if (row < 0 || row >= STARFORGE_GRID.size() || column < 0) return null;
        // A split limit of -1 keeps trailing empty cells, so column positions stay aligned up to
        // the end of the row.
        String[] values = STARFORGE_GRID.get(row).split(",", -1);
        if (column >= values.length || values[column].isBlank()) return null;
        String[] data = values[column].split(":", -1);
        if (data.length < 2) return null;
        try {
            // Cell format is type:rotation with an optional :height that defaults to 0.
            return new GridNode(data[0], Integer.parseInt(data[1]),
                    data.length > 2 ? Integer.parseInt(data[2]) : 0);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * The leading digits of the type select an area and the rest, lower-cased, selects the piece;
     * e.g. "7LumShaft" gives area 7 and piece "lumshaft", a random lumcavern tunnel 1 to 36. Types
     * without leading digits, unknown areas and unknown pieces give null, which
     * generateNonexistence treats as nothing to place.
     */
    @Nullable
    private static ResolvedStructure structureFor(String rawType, RandomSource random) {
        int digitCount = 0;
        while (digitCount < rawType.length() && Character.isDigit(rawType.charAt(digitCount)))
            digitCount++;
        if (digitCount == 0) return null;
        int area = Integer.parseInt(rawType.substring(0, digitCount));
        // Locale.ROOT keeps lower-casing independent of the server's default locale.
        String piece = rawType.substring(digitCount).toLowerCase(Locale.ROOT);
        return switch (area) {
            case 0 -> switch (piece) {
                case "shaft" -> direct(numbered(random, "forgemines/forgeminesshaft", 8));
                case "turn" -> direct(numbered(random, "forgemines/forgeminesturn", 3));
                case "tsect" -> direct(numbered(random, "forgemines/forgeminestsect", 2));
                case "end" -> direct(numbered(random, "forgemines/forgeminesend", 3));
                case "stairs" -> direct(numbered(random, "forgemines/forge_mines_stairs", 6));
                case "rworm" -> direct(numbered(random, "forgemines/forgemines_rockworm", 2));
                case "secur1" -> direct("starforge/forgeclearance1");
                case "secur3" -> direct("starforge/forgeclearance3");
                case "forgegen" -> direct("starforge/forgemines_powergen");
                case "forgeterm" -> direct("starforge/forgemines_powerterminal");
                default -> null;
            };
            case 1 -> switch (piece) {
                case "starforge" -> direct("starforge/starforge_forge");
                case "entry" -> direct("forgemines/forgemines_entry");
                // The extra goes 32 blocks below the primary, rotated counterclockwise, with no
                // random offset since both caps are 1.
                case "dark" -> withExtra("twistedtunnels/twistedtunnel_entrytop",
                        "twistedtunnels/twistedtunnel_entrybot", -32, 1, 1, -1);
                case "sunderbr" -> direct("starforge/sundertree2");
                case "sundertr" -> direct("starforge/sundertree4");
                case "sunderbl" -> direct("starforge/sundertree1");
                case "sundertl" -> withExtra("starforge/sundertree3",
                        "starforge/sunder_hive_entry", -13, 1, 1, 0);
                // Pieces ending in a digit reuse that last character as the template suffix, e.g.
                // "hive3" gives sunder_hive_bottom_3 with sunder_hive_top_3 32 blocks above.
                case "hive1", "hive2", "hive3", "hive4" -> withExtra(
                        "starforge/sunder_hive_bottom_" + piece.substring(piece.length() - 1),
                        "starforge/sunder_hive_top_" + piece.substring(piece.length() - 1),
                        32, 1, 1, 0);
                case "clovm1", "clovm2", "clovm3", "clovm4" -> direct(
                        "starforge/clovinite_mine" + piece.substring(piece.length() - 1));
                case "cata1", "cata2", "cata3", "cata4" -> direct(
                        "starforge/catatonite_mine" + piece.substring(piece.length() - 1));
                default -> null;
            };
            case 2 -> switch (piece) {
                // The extra ore pillar is drawn later from the chunk random, offset 0 to 4 blocks
                // on x and z at the same height, with rotation code 9 choosing any of the four
                // turns.
                case "mines" -> linkedLazy(numbered(random, "forgemines/forge_mines", 16),
                        r -> numbered(r, "forgemines/forgemines_orepillar", 10), 0, 5, 5, 9);
                case "minesed" -> direct(numbered(random, "forgemines/forge_mines_wall", 10));
                case "minescr" -> direct("forgemines/forge_mines_corner");
                case "mycave1", "mycave2", "mycave3", "mycave4" -> direct(
                        "forgemines/forgemines_myrite_cave" + piece.substring(piece.length() - 1));
                case "mypass" -> direct("forgemines/forgemines_myrite_passage");
                case "mywall" -> direct("forgemines/forgemines_myrite_wall");
                case "myentry" -> direct("forgemines/forgemines_myrite_entry");
                case "minesgw" -> direct("forgemines/forge_mines_door");
                case "minesgwo" -> direct("forgemines/forge_mines_dooropen");
                case "minegen" -> direct("forgemines/forge_mines_powergen");
                default -> null;
            };
            case 3 -> switch (piece) {
                case "galaxy1", "galaxy2", "galaxy3", "galaxy4" -> {
                    String suffix = piece.substring(piece.length() - 1);
                    yield withExtra("galaxy/galaxy_dungeon_lower" + suffix,
                            "galaxy/galaxy_dungeon_upper" + suffix, 19, 1, 1, 0);
                }
                case "galblue" -> direct("galaxy/galaxy_basic_blue");
                case "galgreen" -> direct("galaxy/galaxy_basic_green");
                case "galyellow" -> direct("galaxy/galaxy_basic_yellow");
                case "galpink" -> direct("galaxy/galaxy_basic_pink");
                case "galsword" -> direct("galaxy/galaxy_elite_sword");
                case "galbomb" -> direct("galaxy/galaxy_elite_bomb");
                case "galknife" -> direct("galaxy/galaxy_elite_knife");
                case "gallight1", "gallight2", "gallight3", "gallight4" -> direct(
                        "galaxy/galaxy_lightmaze" + piece.substring(piece.length() - 1));
                case "galterror1", "galterror2", "galterror3", "galterror4" -> direct(
                        "galaxy/galaxy_shockarena" + piece.substring(piece.length() - 1));
                default -> null;
            };
            case 4 -> switch (piece) {
                case "twistx" -> direct(numbered(random, "twistedtunnels/twistedtunnel_xshaft", 4));
                case "twistz" -> direct(numbered(random, "twistedtunnels/twistedtunnel_zshaft", 4));
                case "twistturn1" -> direct(numbered(random, "twistedtunnels/twistedtunnel_turn_1_", 2));
                case "twistturn2" -> direct(numbered(random, "twistedtunnels/twistedtunnel_turn_2_", 2));
                case "twisttxin" -> direct("twistedtunnels/twistedtunnel_tsect_xin");
                case "twisttxde" -> direct("twistedtunnels/twistedtunnel_tsect_xde");
                case "twisttzin" -> direct("twistedtunnels/twistedtunnel_tsect_zin");
                case "twisttzde" -> direct("twistedtunnels/twistedtunnel_tsect_zde");
                case "twistslug" -> direct(numbered(random, "twistedtunnels/twisted_tunnel_rockslug", 4));
                case "compression" -> direct("twistedtunnels/twistedtunnel_compression");
                case "twistgen" -> direct("twistedtunnels/twistedtunnel_powergen");
                case "twistdk1", "twistdk2", "twistdk3" -> direct(
                        "twistedtunnels/twistedtunnel_dusker" + piece.substring(piece.length() - 1));
                case "twistphot1", "twistphot2", "twistphot3", "twistphot4", "twistphot5", "twistphot6" -> direct(
                        "twistedtunnels/twistedtunnel_phototenzyte" + piece.substring(piece.length() - 1));
                default -> null;
            };
            case 5 -> switch (piece) {
                case "ogstairs" -> direct(numbered(random, "overgrown/overgrown_stairs", 9));
                case "corcavern" -> direct(numbered(random, "overgrown/corrosive_cavern_", 4));
                case "ogtsect" -> direct(numbered(random, "overgrown/overgrown_tsect_", 3));
                case "ogturn" -> direct(numbered(random, "overgrown/overgrown_turn_", 2));
                case "ogfyre" -> direct("overgrown/overgrown_giantfyreweed");
                case "corent" -> direct("overgrown/corrosive_cavern_entry");
                case "ogentry" -> direct("overgrown/overgrown_entry");
                case "oggen" -> direct("overgrown/overgrown_powergen");
                case "ogaura1", "ogaura2", "ogaura3", "ogaura4" -> direct(
                        "overgrown/overgrown_auradine" + piece.substring(piece.length() - 1));
                default -> null;
            };
            case 6 -> switch (piece) {
                case "crystal" -> direct(numbered(random, "crystal/crystal_crevice_", 9));
                case "synch1", "synch2" -> direct(
                        "crystal/crystal_crevice_synchro" + piece.substring(piece.length() - 1));
                case "fabricator" -> direct("crystal/crystal_crevice_fabricator");
                case "cryblight" -> direct("crystal/crystal_crevice_blight");
                case "crysent" -> direct("crystal/crystal_crevice_entry");
                default -> null;
            };
            case 7 -> switch (piece) {
                case "lumtree" -> direct("lumcavern/lumcavern_lumtree");
                case "augment" -> direct("lumcavern/lumcavern_boss");
                case "lumgate" -> direct("lumcavern/lumcavern_archlum_gate");
                case "lumprism1", "lumprism2", "lumprism3" -> direct(
                        "lumcavern/lumcavern_prism" + piece.substring(piece.length() - 1));
                case "lumportal" -> direct("lumcavern/lumcavern_portal");
                case "lumgen" -> direct("lumcavern/lumcavern_powergen");
                case "lumshaft" -> direct(numbered(random, "lumcavern/lumcavern_tunnel", 36));
                case "lumturn" -> direct(numbered(random, "lumcavern/lumcavern_turn", 12));
                case "lumtsect" -> direct(numbered(random, "lumcavern/lumcavern_tsect", 16));
                case "lumess" -> direct(numbered(random, "lumcavern/lumcavern_ess_seg", 12));
                case "lumups" -> direct(numbered(random, "lumcavern/lumcavern_up_small", 10));
                case "lumupl" -> direct(numbered(random, "lumcavern/lumcavern_up_big", 10));
                // A second random tunnel 10 blocks above (or below, for lumcbelow), rotated by
                // code 8: either unturned or turned 180.
                case "lumcabove" -> linkedLazy(numbered(random, "lumcavern/lumcavern_tunnel", 36),
                        r -> numbered(r, "lumcavern/lumcavern_tunnel", 36), 10, 1, 1, 8);
                case "lumcbelow" -> linkedLazy(numbered(random, "lumcavern/lumcavern_tunnel", 36),
                        r -> numbered(r, "lumcavern/lumcavern_tunnel", 36), -10, 1, 1, 8);
                case "lumessent" -> direct("lumcavern/lumcavern_ess_entry");
                case "lumboss" -> direct("lumcavern/lumcavern_boss_entry");
                case "lumentry" -> direct("lumcavern/lumcavern_entry");
                default -> null;
            };
            case 8 -> archStructure(piece, random);
            case 9 -> blightStructure(piece, random);
            case 12 -> switch (piece) {
                case "manup1", "manup2", "manup3", "manup4" -> direct(
                        "manufacturing/manufacturing_outpost_p" + piece.substring(piece.length() - 1));
                case "serp1", "serp2", "serp3", "serp4", "serp5", "serp6" -> direct(
                        "manufacturing/serpentine_cave" + piece.substring(piece.length() - 1));
                case "exo1", "exo2" -> direct("manufacturing/exothermite_cave" + piece.substring(piece.length() - 1));
                case "manent1", "manent2", "manent3" -> direct(
                        "twistedtunnels/twisted_manufact_entry" + piece.substring(piece.length() - 1));
                case "sun1", "sun2" -> direct("manufacturing/sunstone_mine" + piece.substring(piece.length() - 1));
                default -> null;
            };
            case 13 -> switch (piece) {
                case "fungtun" -> direct(numbered(random, "fungal/fungalcavern_tunnel", 6));
                case "fungat" -> direct(numbered(random, "fungal/fungalcavern_tunnel", 72));
                case "funblock" -> direct("fungal/fungalcavern_blockage");
                case "fungrot1", "fungrot2", "fungrot3", "fungrot4" -> direct(
                        "fungal/fungalcavern_turn_" + piece.substring(piece.length() - 1));
                case "fungluc1", "fungluc2", "fungluc3", "fungluc4", "fungluc5", "fungluc6" -> direct(
                        "fungal/fungalcavern_lucient" + piece.substring(piece.length() - 1));
                default -> null;
            };
            // Any area without a case here, such as 10 or 11, resolves to nothing.
            default -> null;
        };
    }

    /**
     * Area 8 pieces. Directional pieces pair an up template with a down template placed 20 (small)
     * or 30 (large) blocks higher, and the rotation code picks the facing: 1 clockwise, 0 none, 2
     * half turn, -1 counterclockwise.
     */
    @Nullable
    private static ResolvedStructure archStructure(String piece, RandomSource random) {
        return switch (piece) {
            case "archgate" -> direct("lumcavern/lumcavern_archlum_top");
            case "archentry" -> direct("archcavern/archcavern_entry");
            case "archshaft" -> direct(numbered(random, "archcavern/archcavern_tunnel", 24));
            case "archthin" -> direct(numbered(random, "archcavern/archcavern_thintunnel", 18));
            case "archblock" -> direct(numbered(random, "archcavern/archcavern_archblock", 4));
            case "archabs" -> linkedLazy(numbered(random, "archcavern/archcavern_tunnel", 24),
                    r -> numbered(r, "archcavern/archcavern_tunnel", 24), "archaboves", 20, 1, 1, 0);
            case "archbls" -> linkedLazy(numbered(random, "archcavern/archcavern_tunnel", 24),
                    r -> numbered(r, "archcavern/archcavern_tunnel", 24), "archbelows", -20, 1, 1, 0);
            case "archabt" -> linkedLazy(numbered(random, "archcavern/archcavern_thintunnel", 18),
                    r -> numbered(r, "archcavern/archcavern_thintunnel", 18), "archabovet", 20, 1, 1, 0);
            case "archblt" -> linkedLazy(numbered(random, "archcavern/archcavern_thintunnel", 18),
                    r -> numbered(r, "archcavern/archcavern_thintunnel", 18), "archbelowt", -20, 1, 1, 0);
            case "archwisp1", "archwisp2", "archwisp3", "archwisp4" -> direct(
                    "archcavern/archcavern_wisp" + piece.substring(piece.length() - 1));
            case "archbirth" -> direct("archcavern/archcavern_rebirth");
            case "archport" -> direct("archcavern/archcavern_portal");
            case "archpipe" -> direct("archcavern/archcavern_pipe");
            // Each incandescite variant pairs lower and upper templates with the same digit, the
            // upper one 30 blocks higher.
            case "archinc1", "archinc2", "archinc3", "archinc4", "archinc5", "archinc6",
                    "archinc7", "archinc8", "archinc9" -> linked(
                    "archcavern/archcavern_incandescite_lower" + piece.substring(piece.length() - 1),
                    "archcavern/archcavern_incandescite_upper" + piece.substring(piece.length() - 1), null, 30, 1, 1, 0);
            case "archsu" -> linkedDirectional(random, "archcavern/archcavern_smallup", 9,
                    "archcavern/archcavern_smalldown", 9, "archsu", 20, 1);
            case "archsl" -> linkedDirectional(random, "archcavern/archcavern_smallup", 9,
                    "archcavern/archcavern_smalldown", 9, "archsl", 20, 0);
            case "archsr" -> linkedDirectional(random, "archcavern/archcavern_smallup", 9,
                    "archcavern/archcavern_smalldown", 9, "archsr", 20, 2);
            case "archsd" -> linkedDirectional(random, "archcavern/archcavern_smallup", 9,
                    "archcavern/archcavern_smalldown", 9, "archsd", 20, -1);
            case "archlu" -> linkedDirectional(random, "archcavern/archcavern_largeup", 9,
                    "archcavern/archcavern_largedown", 9, "archlu", 30, 1);
            case "archll" -> linkedDirectional(random, "archcavern/archcavern_largeup", 9,
                    "archcavern/archcavern_largedown", 9, "archll", 30, 0);
            case "archlr" -> linkedDirectional(random, "archcavern/archcavern_largeup", 9,
                    "archcavern/archcavern_largedown", 9, "archlr", 30, 2);
            case "archld" -> linkedDirectional(random, "archcavern/archcavern_largeup", 9,
                    "archcavern/archcavern_largedown", 9, "archld", 30, -1);
            // Mixed pieces choose between two linked pairs through randomMixedArch.
            case "archmu" -> randomMixedArch(random, "archmlu", "archmsu", 20, 1);
            case "archml" -> randomMixedArch(random, "archmll", "archmsl", 20, 0);
            case "archmd" -> randomMixedArch(random, "archmld", "archmsd", 20, -1);
            case "archmr" -> randomMixedArch(random, "archmlr", "archmsr", 20, 2);
            default -> null;
        };
    }

    /**
     * Area 9 pieces, laid out like area 8 but with larger variant pools, e.g. 48 tunnels and 18 of
     * each directional piece.
     */
    @Nullable
    private static ResolvedStructure blightStructure(String piece, RandomSource random) {
        return switch (piece) {
            case "bligentry" -> direct("blightcavern/blightcavern_entry");
            case "bligdark" -> direct("blightcavern/blightcavern_darktree");
            case "bligcrush" -> direct("blightcavern/blightcavern_crusher");
            case "bligshaft" -> direct(numbered(random, "blightcavern/blightcavern_tunnel", 48));
            case "bligthin" -> direct(numbered(random, "blightcavern/blightcavern_thintunnel", 36));
            case "bligblock" -> direct(numbered(random, "blightcavern/blightcavern_blightblock", 4));
            case "bligabs" -> linkedLazy(numbered(random, "blightcavern/blightcavern_tunnel", 48),
                    r -> numbered(r, "blightcavern/blightcavern_tunnel", 48), "bligaboves", 20, 1, 1, 0);
            case "bligbls" -> linkedLazy(numbered(random, "blightcavern/blightcavern_tunnel", 48),
                    r -> numbered(r, "blightcavern/blightcavern_tunnel", 48), "bligbelows", -20, 1, 1, 0);
            case "bligabt" -> linkedLazy(numbered(random, "blightcavern/blightcavern_thintunnel", 36),
                    r -> numbered(r, "blightcavern/blightcavern_thintunnel", 36), "bligabovet", 20, 1, 1, 0);
            case "bligblt" -> linkedLazy(numbered(random, "blightcavern/blightcavern_thintunnel", 36),
                    r -> numbered(r, "blightcavern/blightcavern_thintunnel", 36), "bligbelowt", -20, 1, 1, 0);
            case "bligess" -> direct(numbered(random, "blightcavern/blightcavern_ess_seg", 12));
            case "bligessent" -> direct("blightcavern/blightcavern_ess_entry");
            case "bligsap" -> direct("blightcavern/blightcavern_sap");
            case "bligport" -> direct("blightcavern/blightcavern_mouth");
            case "bligsec" -> direct("blightcavern/blightcavern_secu3");
            case "bligsu" -> linkedDirectional(random, "blightcavern/blightcavern_smallup", 18,
                    "blightcavern/blightcavern_smalldown", 18, "bligsu", 20, 1);
            case "bligsl" -> linkedDirectional(random, "blightcavern/blightcavern_smallup", 18,
                    "blightcavern/blightcavern_smalldown", 18, "bligsl", 20, 0);
            case "bligsr" -> linkedDirectional(random, "blightcavern/blightcavern_smallup", 18,
                    "blightcavern/blightcavern_smalldown", 18, "bligsr", 20, 2);
            case "bligsd" -> linkedDirectional(random, "blightcavern/blightcavern_smallup", 18,
                    "blightcavern/blightcavern_smalldown", 18, "bligsd", 20, -1);
            case "bliglu" -> linkedDirectional(random, "blightcavern/blightcavern_largeup", 18,
                    "blightcavern/blightcavern_largedown", 18, "bliglu", 30, 1);
            case "bligll" -> linkedDirectional(random, "blightcavern/blightcavern_largeup", 18,
                    "blightcavern/blightcavern_largedown", 18, "bligll", 30, 0);
            case "bliglr" -> linkedDirectional(random, "blightcavern/blightcavern_largeup", 18,
                    "blightcavern/blightcavern_largedown", 18, "bliglr", 30, 2);
            case "bligld" -> linkedDirectional(random, "blightcavern/blightcavern_largeup", 18,
                    "blightcavern/blightcavern_largedown", 18, "bligld", 30, -1);
            case "bligmu" -> randomMixedBlight(random, "bligmlu", "bligmsu", 20, 1);
            case "bligml" -> randomMixedBlight(random, "bligmll", "bligmsl", 20, 0);
            case "bligmd" -> randomMixedBlight(random, "bligmld", "bligmsd", 20, -1);
            case "bligmr" -> randomMixedBlight(random, "bligmlr", "bligmsr", 20, 2);
            case "bligpow1", "bligpow2", "bligpow3", "bligpow4", "bligpow5" -> direct(
                    "blightcavern/blightcavern_powercore_" + piece.substring(piece.length() - 1));
            case "bligliblo" -> direct("blightcavern/blightcavern_lightblockage");
            case "bligboss" -> direct("blightcavern/blightcavern_bossgate");
            default -> null;
        };
    }

    /**
     * A coin flip chooses small-up with large-down at the given offset, or large-up with
     * small-down at a fixed 30 blocks.
     */
    private static ResolvedStructure randomMixedArch(RandomSource random, String largeExtra,
                                                     String smallExtra, int yOffset, int rotation) {
        if (random.nextBoolean())
            return linkedLazy(numbered(random, "archcavern/archcavern_smallup", 9),
                    r -> numbered(r, "archcavern/archcavern_largedown", 9), largeExtra, yOffset, 1, 1, rotation);
        return linkedLazy(numbered(random, "archcavern/archcavern_largeup", 9),
                r -> numbered(r, "archcavern/archcavern_smalldown", 9), smallExtra, 30, 1, 1, rotation);
    }

    /**
     * Same choice as randomMixedArch, over the blight cavern templates.
     */
    private static ResolvedStructure randomMixedBlight(RandomSource random, String largeExtra,
                                                       String smallExtra, int yOffset, int rotation) {
        if (random.nextBoolean())
            return linkedLazy(numbered(random, "blightcavern/blightcavern_smallup", 18),
                    r -> numbered(r, "blightcavern/blightcavern_largedown", 18), largeExtra, yOffset, 1, 1, rotation);
        return linkedLazy(numbered(random, "blightcavern/blightcavern_largeup", 18),
                r -> numbered(r, "blightcavern/blightcavern_smalldown", 18), smallExtra, 30, 1, 1, rotation);
    }

    /**
     * The primary variant is drawn now; the secondary is drawn later, when generateNonexistence
     * asks the extra for its name.
     */
    private static ResolvedStructure linkedDirectional(RandomSource random, String primaryPrefix,
                                                       int primaryCount, String secondaryPrefix,
                                                       int secondaryCount, String secondaryName,
                                                       int yOffset, int rotation) {
        return linkedLazy(numbered(random, primaryPrefix, primaryCount),
                r -> numbered(r, secondaryPrefix, secondaryCount), secondaryName, yOffset, 1, 1, rotation);
    }

    /**
     * A structure with no extra piece.
     */
    private static ResolvedStructure direct(String name) {
        return new ResolvedStructure(name, null);
    }

    private static ResolvedStructure withExtra(String primary, String extra, int yOffset,
                                               int xOffsetCap, int zOffsetCap, int rotation) {
        return linked(primary, extra, null, yOffset, xOffsetCap, zOffsetCap, rotation);
    }

    private static ResolvedStructure linked(String primary, String extraPrefix,
                                            @Nullable String extraSuffix, int yOffset,
                                            int xOffsetCap, int zOffsetCap, int rotation) {
        // The factory ignores its random, so the extra's name is fixed and uses no draw.
        return linkedLazy(primary, ignored -> extraPrefix, extraSuffix, yOffset,
                xOffsetCap, zOffsetCap, rotation);
    }

    private static ResolvedStructure linkedLazy(String primary,
                                                Function<RandomSource, String> extraNameFactory,
                                                int yOffset,
                                                int xOffsetCap,
                                                int zOffsetCap,
                                                int rotation) {
        return linkedLazy(primary, extraNameFactory, null, yOffset, xOffsetCap, zOffsetCap, rotation);
    }

    private static ResolvedStructure linkedLazy(String primary,
                                                Function<RandomSource, String> extraNameFactory,
                                                @Nullable String extraSuffix,
                                                int yOffset,
                                                int xOffsetCap,
                                                int zOffsetCap,
                                                int rotation) {
        return new ResolvedStructure(primary, new ExtraStructure(extraNameFactory, yOffset,
                xOffsetCap, zOffsetCap, rotation));
    }

    /**
     * Appends a 1-based random index: count 8 gives prefix1 to prefix8.
     */
    private static String numbered(RandomSource random, String prefix, int count) {
        return prefix + (random.nextInt(count) + 1);
    }

    /** Seeds a per-chunk random from the world seed and the chunk coordinates. */
    private static RandomSource legacyPopulationRandom(ServerLevel level, int chunkX, int chunkZ) {
        // Two multipliers come from a random seeded with the world seed; the chunk seed is then
        // (chunkX × k + chunkZ × l) xor world seed, since + binds tighter than ^.
        RandomSource random = RandomSource.create(level.getSeed());
        // Dividing by 2, multiplying by 2 and adding 1 forces the multiplier to be odd.
        long k = random.nextLong() / 2L * 2L + 1L;
        long l = random.nextLong() / 2L * 2L + 1L;
        random.setSeed(chunkX * k + chunkZ * l ^ level.getSeed());
        return random;
    }

    /**
     * Depends on the chunk coordinates only; the world seed plays no part.
     */
    private static RandomSource legacyChunkRandom(ServerLevel level, int chunkX, int chunkZ) {
        return RandomSource.create(chunkX * 341873128712L + chunkZ * 132897987541L);
    }

    /**
     * Mixes the world seed with both scaled coordinates and a fixed constant by xor, so it differs
     * from legacyChunkRandom for the same chunk.
     */
    private static RandomSource legacyNodeRotationRandom(ServerLevel level, int chunkX, int chunkZ) {
        return RandomSource.create(level.getSeed() ^ (chunkX * 341873128712L) ^
                (chunkZ * 132897987541L) ^ 0x5deece66dL);
    }

    /**
     * A draw of 0 to 3 gives none, clockwise, counterclockwise or half turn.
     */
    private static Rotation randomRotation(RandomSource random) {
        return switch (random.nextInt(4)) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.COUNTERCLOCKWISE_90;
            case 3 -> Rotation.CLOCKWISE_180;
            default -> Rotation.NONE;
        };
    }

    /**
     * Turns a grid rotation code into a Rotation: 0 and unknown codes give none, 1 clockwise, -1
     * counterclockwise, 2 half turn, 7 a random quarter turn, 8 none or half turn, and 9 any of
     * the four.
     */
    private static Rotation rotation(int value, RandomSource random) {
        return switch (value) {
            case 1 -> Rotation.CLOCKWISE_90;
            case -1 -> Rotation.COUNTERCLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 7 -> random.nextBoolean() ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90;
            case 8 -> random.nextBoolean() ? Rotation.NONE : Rotation.CLOCKWISE_180;
            // nextInt(4) - 1 gives -1 to 2, codes that resolve without drawing again.
            case 9 -> rotation(random.nextInt(4) - 1, random);
            default -> Rotation.NONE;
        };
    }

    /**
     * Loads lostinfinity:<name> and places it with the given rotation. It returns false for an
     * invalid name, a missing template or a placement the template reports as failed. The origin
     * is shifted so the rotated template still spans from the given position toward +x and +z.
     */
    private static boolean place(ServerLevel level, String name, BlockPos position,
                                 Rotation rotation) {
        // tryBuild returns null for names with characters not allowed in a resource path, which
        // counts as failure.
        ResourceLocation location = ResourceLocation.tryBuild("lostinfinity", name);
        if (location == null) return false;
        // A missing template is logged on every attempt; for nonexistence that means on every load
        // of the chunk until the template exists.
        StructureTemplate template = level.getStructureManager().get(location).orElse(null);
        if (template == null) {
            LostInfinity.LOGGER.warn("Recovered dimension structure is missing: {}", location);
            return false;
        }
        // The origin shift uses the unrotated template size.
        BlockPos adjusted = rotatedOrigin(template, position, rotation);
        // Seeded from the world seed, the position and the name, so placing the same template at
        // the same spot in the same world draws the same random values.
        RandomSource random = RandomSource.create(level.getSeed() ^ position.asLong() ^ name.hashCode());
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setMirror(Mirror.NONE)
                .setRotation(rotation)
                .setRotationPivot(BlockPos.ZERO)
                .setIgnoreEntities(false)
                .setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING)
                .setKnownShape(false)
                .setRandom(random);
        // Flag 2 sends block changes to clients without neighbour updates.
        return template.placeInWorld(level, adjusted, BlockPos.ZERO, settings, random, 2);
    }

    /** Places a mod structure template at the given position without rotation. */
    public static boolean placeRecoveredStructure(ServerLevel level, String name, BlockPos position) {
        // Lets other code place a mod template without rotation.
        return place(level, name, position, Rotation.NONE);
    }

    /**
     * With rotation about the origin, a clockwise quarter turn sends the footprint into negative
     * x, a half turn into negative x and z, and a counterclockwise turn into negative z; adding
     * size - 1 moves it back. Example: a 32 × 20 template turned clockwise gets origin x + 19 and
     * covers x to x + 19, z to z + 31.
     */
    private static BlockPos rotatedOrigin(StructureTemplate template, BlockPos position,
                                          Rotation rotation) {
        Vec3i size = template.getSize();
        return switch (rotation) {
            case CLOCKWISE_90 -> position.offset(size.getZ() - 1, 0, 0);
            case CLOCKWISE_180 -> position.offset(size.getX() - 1, 0, size.getZ() - 1);
            case COUNTERCLOCKWISE_90 -> position.offset(0, 0, size.getX() - 1);
            default -> position;
        };
    }

    /**
     * Reads the grid resource line by line as UTF-8. A missing resource logs a warning and gives
     * an empty grid. A read error throws, and because this runs during static initialisation it
     * surfaces as an initializer error for the class.
     */
    private static List<String> loadGrid() {
        InputStream stream = LegacyDimensionGeneration.class.getResourceAsStream(GRID_PATH);
        // getResourceAsStream returns null when the resource is not on the classpath.
        if (stream == null) {
            LostInfinity.LOGGER.warn("Recovered Nonexistence grid is missing: {}", GRID_PATH);
            return List.of();
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) lines.add(line);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read recovered Nonexistence grid", exception);
        }
        // Returned as an unmodifiable list.
        return List.copyOf(lines);
    }

    /**
     * One grid cell: the type with its area prefix, a rotation code for the rotation method, and a
     * height added to the base y of 80.
     */
    private record GridNode(String type, int rotation, int height) { }

    /**
     * Primary template name and an optional extra placed relative to it.
     */
    private record ResolvedStructure(String primary, @Nullable ExtraStructure extra) { }

    /**
     * Extra placement: the name is produced from the chunk random when needed, and the extra is
     * offset by yOffset vertically and by nextInt of each cap horizontally, so both caps must be
     * at least 1.
     */
    private record ExtraStructure(Function<RandomSource, String> nameFactory, int yOffset,
                                  int xOffsetCap, int zOffsetCap, int rotation) {
        private String name(RandomSource random) {
            return nameFactory.apply(random);
        }
    }

    /**
     * One cell of a coral growth grid, addressed by its grid indices.
     */
    private static final class CoralGraphNode {
        private final int x;
        private final int y;
        private final int z;
        /**
         * Predecessors on the path from the root. The list may hold duplicates and is only read
         * through contains, size and copying.
         */
        private final List<CoralGraphNode> previous = new ArrayList<>();
        /**
         * Set for every node that becomes part of the shape; only visited nodes are placed.
         */
        private boolean visited;

        private CoralGraphNode(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * A disc of grid nodes perpendicular to a growth direction, centred on one node.
     */
    private static final class CoralShapeTrunk {
        private final List<CoralGraphNode> nodes = new ArrayList<>();
        private final CoralGraphNode centre;
        private final Vec3i direction;

        private CoralShapeTrunk(CoralGraphNode[][][] map, CoralGraphNode centre,
                                int radius, Vec3i direction) {
            this.centre = centre;
            this.direction = direction;
            // Radius 0 gives only the node one step along the direction, or no node at the grid
            // edge.
            if (radius == 0) {
                CoralGraphNode node = coralNode(map, centre.x + direction.getX(),
                        centre.y + direction.getY(), centre.z + direction.getZ());
                if (node != null) nodes.add(node);
                return;
            }
            Vec3i upDirection;
            Vec3i rightDirection;
            // The disc spans the two axes other than the direction's. An x direction uses y and z,
            // a vertical one uses x and z, a z direction uses y and x. Only the first non-zero
            // component, in x, y, z order, decides the plane, and a zero direction gives an empty
            // disc.
            if (direction.getX() != 0) {
                upDirection = new Vec3i(0, 1, 0);
                rightDirection = new Vec3i(0, 0, 1);
            } else if (direction.getY() != 0) {
                upDirection = new Vec3i(1, 0, 0);
                rightDirection = new Vec3i(0, 0, 1);
            } else if (direction.getZ() != 0) {
                upDirection = new Vec3i(0, 1, 0);
                rightDirection = new Vec3i(1, 0, 0);
            } else return;
            // Collects nodes within the radius in that plane, clipped at the grid edge: radius 1
            // gives 5 nodes, radius 2 gives 13 and radius 3 gives 29.
            for (int i = -radius; i <= radius; i++)
                for (int j = -radius; j <= radius; j++) {
                    if (i * i + j * j > radius * radius) continue;
                    CoralGraphNode node = coralNode(map,
                            centre.x + upDirection.getX() * i + rightDirection.getX() * j,
                            centre.y + upDirection.getY() * i + rightDirection.getY() * j,
                            centre.z + upDirection.getZ() * i + rightDirection.getZ() * j);
                    if (node != null) nodes.add(node);
                }
        }

        /**
         * Marks every node of the disc as visited.
         */
        private void visit() {
            for (CoralGraphNode node : nodes) node.visited = true;
        }
    }

    /**
     * Per-level set of "dimension:x:z" keys for finished chunks, stored under Generated as a list
     * of strings.
     */
    private static final class GenerationData extends SavedData {
        private final Set<String> generated = new HashSet<>();

        /**
         * Rebuilds the set from the string list; a missing list reads as empty.
         */
        private static GenerationData load(CompoundTag tag, HolderLookup.Provider provider) {
            GenerationData data = new GenerationData();
            ListTag values = tag.getList("Generated", Tag.TAG_STRING);
            for (Tag value : values) data.generated.add(value.getAsString());
            return data;
        }

        private boolean wasGenerated(String key) {
            return generated.contains(key);
        }

        private void markGenerated(String key) {
            // setDirty is called only when the set actually changed, so repeated marks do not
            // trigger a save.
            if (generated.add(key)) setDirty();
        }

        private void clearGenerated(String key) {
            if (generated.remove(key)) setDirty();
        }

        /**
         * Writes every key, in the set's iteration order.
         */
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            ListTag values = new ListTag();
            for (String value : generated) values.add(StringTag.valueOf(value));
            tag.put("Generated", values);
            return tag;
        }
    }
}
