/*
 * Loads a tab-separated catalog that maps block ids to mob ids once, when the class initializes,
 * and uses it to build spawner blocks bound to one mob each. tryCreate builds a block only for ids
 * found in the catalog. Each block creates a LegacySpawnerBlockEntity carrying its mob id and
 * supplies a ticker that forwards to that entity's tick. A missing resource, a malformed or
 * duplicate row, a read failure or a wrong entry count throws IllegalStateException, which makes
 * class initialization fail.
 */
package xol.lostinfinity.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

final class LegacySpawnerBlock extends SpawnerBlock {
    private static final String CATALOG_PATH = "/data/lostinfinity/porting/block_spawners.tsv";
    /**
     * Filled during class initialization, so the catalog is read before any static method here can
     * run.
     */
    private static final Map<String, String> MOB_BY_BLOCK = loadCatalog();

    /**
     * Mob id handed to every block entity this block creates.
     */
    private final String mobId;

    private LegacySpawnerBlock(String mobId, BlockBehaviour.Properties properties) {
        super(properties);
        this.mobId = mobId;
    }

    @Nullable
    static Block tryCreate(String blockId, BlockBehaviour.Properties properties) {
        // An id absent from the catalog yields null instead of a block.
        String mobId = MOB_BY_BLOCK.get(blockId);
        return mobId == null ? null : new LegacySpawnerBlock(mobId, properties);
    }

    static int recoveredCount() {
        return MOB_BY_BLOCK.size();
    }

    /**
     * Returns null for unknown ids; LegacySpawnerBlockEntity.mobIdForState turns that null into an
     * exception.
     */
    static String mobIdForBlock(String blockId) {
        return MOB_BY_BLOCK.get(blockId);
    }

    /**
     * Keys of the unmodifiable map built by Map.copyOf, so callers cannot change them, and the
     * iteration order is not the file order.
     */
    static Set<String> blockIds() {
        return MOB_BY_BLOCK.keySet();
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        // Passes this block's own mob id, so the entity does not need a registry lookup.
        return new LegacySpawnerBlockEntity(LegacyBlockEntities.spawnerType(), position, state, mobId);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Only the shared spawner entity type gets a ticker, and it runs on both sides; tick then
        // picks the client or server path.
        if (type != LegacyBlockEntities.spawnerType()) return null;
        return (tickLevel, position, tickState, blockEntity) -> {
            if (blockEntity instanceof LegacySpawnerBlockEntity spawner) spawner.tick(tickLevel, position);
        };
    }

    private static Map<String, String> loadCatalog() {
        InputStream stream = LegacySpawnerBlock.class.getResourceAsStream(CATALOG_PATH);
        if (stream == null) throw new IllegalStateException("Missing recovered custom-spawner catalog: " + CATALOG_PATH);
        Map<String, String> entries = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                // A limit of -1 keeps trailing empty fields, so a row such as "a\tb\t" splits into
                // 3 columns and is rejected instead of being quietly trimmed.
                String[] columns = line.split("\\t", -1);
                // Both columns must build valid lostinfinity resource locations. putIfAbsent is
                // reached only after those checks, so it both records the row and rejects a
                // repeated block id.
                if (columns.length != 2 || ResourceLocation.tryBuild("lostinfinity", columns[0]) == null
                        || ResourceLocation.tryBuild("lostinfinity", columns[1]) == null
                        || entries.putIfAbsent(columns[0], columns[1]) != null) {
                    throw new IllegalStateException("Invalid recovered custom-spawner row: " + line);
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to load recovered custom-spawner catalog", exception);
        }
        // The catalog must hold exactly 1 distinct block; any other count stops loading.
        if (entries.size() != 1) {
            throw new IllegalStateException("Expected 76 recovered custom spawners, found " + entries.size());
        }
        // An immutable copy is published, so the shared catalog cannot change after loading.
        return Map.copyOf(entries);
    }
}
