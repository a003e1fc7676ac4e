/*
 * Adds eight flat dimensions to the server's level-stem registry and sets their spawn points. Just
 * before the server starts, install opens the frozen stem registry, builds each missing stem from
 * a dimension type and biome of the matching lostinfinity id, and refreezes it, so the server then
 * creates a level for each stem. Once the server has started, a queued task sets each such level's
 * default spawn position from a fixed list of entrances. An id whose type or biome cannot be found
 * gets no stem, and its entrance is then skipped with a warning.
 */
package xol.lostinfinity.dimension;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import xol.lostinfinity.LostInfinity;
import xol.lostinfinity.content.LegacyContent;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyDimensionBootstrap {
    /**
     * These ids serve as both stem and dimension type keys, and the entrance list below repeats
     * them.
     */
    private static final String[] DIMENSIONS = {
            "infinitemurk",
            "celestialvoid",
            "cartographerrealmtop",
            "cartographerrealmmid",
            "cartographerrealmbot",
            "grandmasteroutpost",
            "nonexistence",
            "shadowsea"
    };

    private LegacyDimensionBootstrap() {
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        install(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // Queues the entrance setup on the server's task queue, stamped with the next tick,
        // instead of running it inside the event.
        server.tell(new TickTask(server.getTickCount() + 1, () -> initializeDefaultEntrances(server)));
    }

    private static void initializeDefaultEntrances(MinecraftServer server) {
        List<DefaultEntrance> entrances = List.of(
                new DefaultEntrance("infinitemurk", new BlockPos(0, 90, 0)),
                new DefaultEntrance("celestialvoid", new BlockPos(25, 31, 31)),
                new DefaultEntrance("cartographerrealmtop", new BlockPos(8, 20, 8)),
                new DefaultEntrance("cartographerrealmmid", new BlockPos(8, 20, 8)),
                new DefaultEntrance("cartographerrealmbot", new BlockPos(8, 20, 8)),
                new DefaultEntrance("grandmasteroutpost", new BlockPos(8, 32, 8)),
                new DefaultEntrance("nonexistence", new BlockPos(776, 41, 348)),
                new DefaultEntrance("shadowsea", new BlockPos(0, 160, 0))
        );

        for (DefaultEntrance entrance : entrances) {
            // The level key reuses the stem id, because each level is created under its stem's
            // key.
            ResourceKey<Level> key = ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("lostinfinity", entrance.id())
            );
            ServerLevel level = server.getLevel(key);
            if (level == null) {
                LostInfinity.LOGGER.warn("Recovered default entrance skipped; dimension {} was not created", entrance.id());
                continue;
            }
            // The second argument is the spawn angle, left at 0.
            level.setDefaultSpawnPos(entrance.position(), 0F);
        }
        LostInfinity.LOGGER.info("Initialized default entrances for recovered Lost Infinity dimensions");
    }

    private static void install(MinecraftServer server) {
        Registry<LevelStem> registry = server.registryAccess().registryOrThrow(Registries.LEVEL_STEM);
        // unfreeze, register and freeze are MappedRegistry methods, so any other registry type is
        // left unchanged with a warning.
        if (!(registry instanceof MappedRegistry<LevelStem> writable)) {
            LostInfinity.LOGGER.warn("Recovered dimension registry is not writable: {}", registry.getClass().getName());
            return;
        }

        boolean changed = false;
        // The stem registry is frozen by now; open it briefly to add the missing dimensions.
        writable.unfreeze();
        try {
            for (String id : DIMENSIONS) {
                ResourceKey<LevelStem> key = ResourceKey.create(
                        Registries.LEVEL_STEM,
                        ResourceLocation.fromNamespaceAndPath("lostinfinity", id)
                );
                // Stems already present are kept, so each key is registered at most once.
                if (registry.containsKey(key)) {
                    continue;
                }
                LevelStem stem = createStem(server, id);
                if (stem != null) {
                    writable.register(key, stem, RegistrationInfo.BUILT_IN);
                    changed = true;
                }
            }
        } finally {
            // Refreezing in finally keeps the registry frozen even if building or registering a
            // stem throws.
            writable.freeze();
        }
        if (changed) {
            LostInfinity.LOGGER.info("Registered {} recovered Lost Infinity dimension stems", DIMENSIONS.length);
        }
    }

    private static LevelStem createStem(MinecraftServer server, String id) {
        Registry<DimensionType> types = server.registryAccess().registryOrThrow(Registries.DIMENSION_TYPE);
        Registry<Biome> biomes = server.registryAccess().registryOrThrow(Registries.BIOME);
        ResourceKey<DimensionType> typeKey = ResourceKey.create(
                Registries.DIMENSION_TYPE,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", id)
        );
        // The three cartographer realms share one biome, cartographerrealm, and every other id
        // uses its own id as its biome.
        String biomeId = "cartographerrealmtop".equals(id) || "cartographerrealmmid".equals(id) || "cartographerrealmbot".equals(id)
                ? "cartographerrealm"
                : id;
        ResourceKey<Biome> biomeKey = ResourceKey.create(
                Registries.BIOME,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", biomeId)
        );
        Holder<DimensionType> type = types.getHolder(typeKey).orElse(null);
        Holder<Biome> biome = biomes.getHolder(biomeKey).orElse(null);
        // A missing type or biome returns null, which install treats as a skip.
        if (type == null || biome == null) {
            LostInfinity.LOGGER.warn("Cannot install recovered dimension {} (type={}, biome={})", id, type, biome);
            return null;
        }

        // The settings have no structure overrides, the given biome and an empty placed-feature
        // list; their layers start empty, so every dimension except shadowsea generates with no
        // blocks.
        FlatLevelGeneratorSettings settings = new FlatLevelGeneratorSettings(Optional.empty(), biome, List.of());
        if ("shadowsea".equals(id)) {
            Block sandy = LegacyContent.block("sandy_seastone");
            Block seastone = LegacyContent.block("seastone");
            if (sandy != null) {
                // Shadowsea gets a 1-block sandy seastone layer and a 63-block seastone layer, 64
                // blocks in all; if LegacyContent gives null for either block, that layer is left
                // out.
                settings.getLayersInfo().add(new FlatLayerInfo(1, sandy));
            }
            if (seastone != null) {
                settings.getLayersInfo().add(new FlatLayerInfo(63, seastone));
            }
        }
        // updateLayers rebuilds the per-height block list from the layer info, so it must come
        // after the adds.
        settings.updateLayers();
        return new LevelStem(type, new FlatLevelSource(settings));
    }

    /**
     * Pairs a dimension id with the spawn position set for its level.
     */
    private record DefaultEntrance(String id, BlockPos position) {
    }
}
