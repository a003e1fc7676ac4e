/*
 * Mod entry point that hooks the registration routines of the fluid, biome, content, block entity,
 * menu, world content and network classes onto the mod event bus, and adds its own listener for
 * dimension types. That listener registers eight dimension types under the mod namespace. Each
 * type is built by createDimension, which picks its natural flag, ambient light and fixed time
 * from the dimension id string.
 */
package xol.lostinfinity;

import com.mojang.logging.LogUtils;

import java.util.OptionalLong;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

import xol.lostinfinity.content.LegacyBlockEntities;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMenus;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.LostFluids;
import xol.lostinfinity.dimension.ModBiomes;
import xol.lostinfinity.network.LegacyNetwork;

@Mod(LostInfinity.MOD_ID)
public final class LostInfinity {
    public static final String MOD_ID = "lostinfinity";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * LostFluids, ModBiomes and LegacyNetwork receive the bus and attach themselves. The rest are
     * passed as method references, so their work runs only when the bus fires the matching events,
     * not during construction.
     */
    public LostInfinity(IEventBus bus, ModContainer container) {
        LostFluids.register(bus);
        ModBiomes.register(bus);
        bus.addListener(this::registerDimensions);
        bus.addListener(LegacyContent::register);
        bus.addListener(LegacyBlockEntities::register);
        bus.addListener(LegacyBlockEntities::registerCapabilities);
        bus.addListener(LegacyMenus::register);
        bus.addListener(LegacyWorldContent::register);
        bus.addListener(LegacyWorldContent::createEntityAttributes);
        bus.addListener(LegacyWorldContent::registerSpawnPlacements);
        LegacyNetwork.register(bus);
    }

    @SubscribeEvent
    public void registerDimensions(RegisterEvent event) {
        // RegisterEvent fires once per registry, so every registry other than dimension types is
        // skipped here.
        if (!event.getRegistryKey().equals(Registries.DIMENSION_TYPE)) {
            return;
        }

        // Each type id is lostinfinity:<name>, taken from the location of a biome key built with
        // that name. The three cartographer realm layers get separate ids but are all built with
        // the same cartographerrealm biome key.
        event.register(Registries.DIMENSION_TYPE, helper -> {
            helper.register(createBiomeKey("infinitemurk").location(),
                createDimension("infinitemurk", createBiomeKey("infinitemurk"), true));
            helper.register(createBiomeKey("celestialvoid").location(),
                createDimension("celestialvoid", createBiomeKey("celestialvoid"), false));
            helper.register(createBiomeKey("cartographerrealmtop").location(),
                createDimension("cartographerrealmtop", createBiomeKey("cartographerrealm"), false));
            helper.register(createBiomeKey("cartographerrealmmid").location(),
                createDimension("cartographerrealmmid", createBiomeKey("cartographerrealm"), false));
            helper.register(createBiomeKey("cartographerrealmbot").location(),
                createDimension("cartographerrealmbot", createBiomeKey("cartographerrealm"), false));
            helper.register(createBiomeKey("grandmasteroutpost").location(),
                createDimension("grandmasteroutpost", createBiomeKey("grandmasteroutpost"), false));
            helper.register(createBiomeKey("nonexistence").location(),
                createDimension("nonexistence", createBiomeKey("nonexistence"), false));
            helper.register(createBiomeKey("shadowsea").location(),
                createDimension("shadowsea", createBiomeKey("shadowsea"), true));
        });
    }

    private static ResourceKey<Biome> createBiomeKey(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(MOD_ID, name));
    }

    /**
     * Only infinitemurk and shadowsea are marked natural and get brighter ambient light (0.35 and
     * 0.6); any other id falls to 0.1. Every type gets no ceiling, coordinate scale 1.0, minimum Y
     * 0 with height and logical height 256, an effects location of lostinfinity:<dimensionId>, and
     * monster settings with a constant zero light test.
     */
    private static DimensionType createDimension(String dimensionId, ResourceKey<Biome> biome, boolean hasSkyLight) {
        boolean natural = "infinitemurk".equals(dimensionId) || "shadowsea".equals(dimensionId);
        float ambientLight = "infinitemurk".equals(dimensionId) ? 0.35f
            : "shadowsea".equals(dimensionId) ? 0.6f : 0.1f;
        return new DimensionType(fixedTimeFor(dimensionId), hasSkyLight, false, false, natural, 1.0, false, false, 0,
            256, 256, BlockTags.INFINIBURN_OVERWORLD,
            ResourceLocation.fromNamespaceAndPath(MOD_ID, dimensionId), ambientLight,
            new DimensionType.MonsterSettings(false, false, ConstantInt.of(0), 0));
    }

    /**
     * Every branch returns a present value, so every dimension registered here has a fixed time.
     * Ids other than infinitemurk and shadowsea share the last value.
     */
    private static OptionalLong fixedTimeFor(String dimensionId) {
        if ("infinitemurk".equals(dimensionId)) {
            return OptionalLong.of(10834L);
        }
        if ("shadowsea".equals(dimensionId)) {
            return OptionalLong.of(12769L);
        }
        return OptionalLong.of(8458L);
    }
}
