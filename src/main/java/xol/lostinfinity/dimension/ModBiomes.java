/*
 * Queues one supplier per biome id in a deferred register; none of them runs until register has
 * attached the register to a mod event bus and the biome registry is filled. Each supplier makes a
 * new spawn builder and passes it to that id's consumer, which adds weighted entries. It then
 * wraps the result in a biome with the same climate, colours and empty generation settings. Only
 * the two sea biomes get public resource keys, built from the same mod id and path as their
 * registered entries.
 */
package xol.lostinfinity.dimension;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import xol.lostinfinity.LostInfinity;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * The mod's seven biomes, one per dimension (the three cartographer realm levels share one), with
 * their natural spawns. Each spawn group is exactly one mob. They are built when the biome
 * registry fires, after the entity types exist. The rest of each biome is the host's plain
 * default: no rain, mild, the default colours and no features.
 */
public final class ModBiomes {
    /**
     * The path must stay identical to the id passed to biome below ("shadowsea"), or the key would
     * no longer name the registered entry.
     */
    public static final ResourceKey<Biome> SHADOW_SEA = key("shadowsea");
    public static final ResourceKey<Biome> MOLTEN_SEA = key("moltensea");
    private static final DeferredRegister<Biome> BIOMES = DeferredRegister.create(Registries.BIOME, LostInfinity.MOD_ID);

    static {
        // Weights only compete within one category: the murk's monsters sum to 10+10+10+15+15 =
        // 65, so a torpedon is picked about 10 times in 65, while the merchant is alone among
        // creatures.
        biome("infinitemurk", spawns -> {
            spawn(spawns, MobCategory.MONSTER, "torpedon", 10);
            spawn(spawns, MobCategory.MONSTER, "scorpwing", 10);
            spawn(spawns, MobCategory.MONSTER, "whisper", 10);
            spawn(spawns, MobCategory.MONSTER, "caveterror", 15);
            spawn(spawns, MobCategory.MONSTER, "skyre", 15);
            spawn(spawns, MobCategory.CREATURE, "dimensionalmerchant", 2);
        });
        // An empty consumer leaves the builder untouched, so these four biomes have no natural
        // spawns at all.
        biome("celestialvoid", spawns -> { });
        biome("cartographerrealm", spawns -> { });
        biome("grandmasteroutpost", spawns -> { });
        biome("nonexistence", spawns -> { });
        biome("shadowsea", spawns -> {
            spawn(spawns, MobCategory.MONSTER, "longfin", 15);
            spawn(spawns, MobCategory.MONSTER, "underfin", 15);
            spawn(spawns, MobCategory.MONSTER, "rayfish", 15);
            spawn(spawns, MobCategory.MONSTER, "eelshark", 15);
            spawn(spawns, MobCategory.MONSTER, "crabulon", 1);
        });
        // Four weights of 25 plus the serpent's 1 sum to 101, so a sea serpent is picked about
        // once in 101 monster spawns.
        biome("moltensea", spawns -> {
            spawn(spawns, MobCategory.MONSTER, "octobrella", 25);
            spawn(spawns, MobCategory.MONSTER, "glowfish", 25);
            spawn(spawns, MobCategory.MONSTER, "ribshark", 25);
            spawn(spawns, MobCategory.MONSTER, "doublerang", 25);
            spawn(spawns, MobCategory.MONSTER, "sea_serpent", 1);
        });
    }

    private ModBiomes() {
    }

    /**
     * Nothing queued in the static block is registered until this has been called.
     */
    public static void register(IEventBus bus) {
        BIOMES.register(bus);
    }

    private static ResourceKey<Biome> key(String id) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(LostInfinity.MOD_ID, id));
    }

    /**
     * Because the consumer runs inside the supplier, each call builds its own spawn list, and the
     * mob types are looked up only when the registry fills, not when the class loads.
     */
    private static void biome(String id, Consumer<MobSpawnSettings.Builder> spawns) {
        BIOMES.register(id, () -> {
            MobSpawnSettings.Builder settings = new MobSpawnSettings.Builder();
            spawns.accept(settings);
            return new Biome.BiomeBuilder().hasPrecipitation(false).temperature(0.5F).downfall(0.5F)
                    .specialEffects(new BiomeSpecialEffects.Builder().fogColor(0xC0D8FF).waterColor(0x3F76E4)
                            .waterFogColor(0x050533).skyColor(0x7BA4FF).build())
                    .mobSpawnSettings(settings.build()).generationSettings(BiomeGenerationSettings.EMPTY).build();
        });
    }

    /**
     * The mob id must already resolve through LegacyWorldContent.mobType by the time the enclosing
     * supplier runs.
     */
    private static void spawn(MobSpawnSettings.Builder settings, MobCategory category, String mob, int weight) {
        settings.addSpawn(category, new MobSpawnSettings.SpawnerData(LegacyWorldContent.mobType(mob), weight, 1, 1));
    }
}
