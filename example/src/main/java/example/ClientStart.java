/*
 * Replays the host's client start against the loader's mod bus and keeps what the mod hands back
 * in public fields that callers can read. start posts the key-mapping, dimension-effect, particle
 * and menu-screen events, then client setup. It then collects the client extensions of every item
 * and fluid type. Next it posts the layer definitions and copies them into the game's entity model
 * set, and only after that posts renderer registration and builds each renderer. print reports
 * each collection as a count and its first three ids.
 */
package example;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Part of the example loader; see ExampleLoader. It plays the host's client start: the client
 * registration events in the host's order, the client extension hooks, and the renderers built
 * as the host builds them on load, keeping what it got.
 */
public final class ClientStart {
    public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    public final RegisterDimensionSpecialEffectsEvent specialEffects = new RegisterDimensionSpecialEffectsEvent();
    public final RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
    public final RegisterMenuScreensEvent screens = new RegisterMenuScreensEvent();
    /**
     * Insertion-ordered so print lists extensions in registry order; if an item's initializeClient
     * hands over more than one extension, the later put replaces the earlier.
     */
    public final Map<Item, IClientItemExtensions> itemExtensions = new LinkedHashMap<>();
    public final Map<FluidType, IClientFluidTypeExtensions> fluidExtensions = new LinkedHashMap<>();
    public final EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new LinkedHashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new LinkedHashMap<>();

    /** The client part of a started loader. */
    public static ClientStart of(ExampleLoader loader) {
        // The loader makes this object when it is built, so its collections stay empty until the
        // loader's start has called start below.
        return loader.client;
    }

    /**
     * The loader calls this after the registry, attribute, spawn, capability and payload events
     * and before data generation and the server, so registered items and fluid types already exist
     * here.
     */
    void start(ExampleLoader loader) {
        loader.modBus().post(keyMappings);
        loader.modBus().post(specialEffects);
        loader.modBus().post(particles);
        loader.modBus().post(screens);
        loader.modBus().post(new FMLClientSetupEvent());
        // The host hands each item and fluid type its client extensions when the client loads.
        BuiltInRegistries.ITEM.forEach(item -> item.initializeClient(extension -> itemExtensions.put(item, extension)));
        // Same as for items, keyed by fluid type and kept in registry order.
        NeoForgeRegistries.FLUID_TYPES.forEach(type -> type.initializeClient(extension -> fluidExtensions.put(type, extension)));
        loader.modBus().post(layers);
        EntityModelSet models = Minecraft.getInstance().getEntityModels();
        // Layers must be in the model set before the renderer providers run below, since a
        // renderer that bakes a layer looks it up there.
        layers.getLayerDefinitions().forEach(models::register);
        loader.modBus().post(renderers);
        // The host builds every renderer when resources load, so one that cannot be built fails here.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(new EntityRenderDispatcher(), models);
        renderers.getEntityRenderers().forEach((type, provider) -> entityRenderers.put(type, provider.create(context)));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(models);
        // Block entity renderers get a context holding only the model set.
        renderers.getBlockEntityRenderers().forEach((type, provider) -> blockEntityRenderers.put(type, provider.create(blockContext)));
    }

    /**
     * Each line maps its entries to registry ids; if a lookup gives null, String.valueOf prints
     * the text null instead of throwing.
     */
    void print() {
        line("key mappings", keyMappings.getKeyMappings(), Function.identity());
        line("dimension special effects", specialEffects.getEffects().keySet(), Function.identity());
        line("particle providers", particles.getSpriteSets().keySet(), BuiltInRegistries.PARTICLE_TYPE::getKey);
        line("menu screens", screens.getScreens().keySet(), BuiltInRegistries.MENU::getKey);
        line("item client extensions", itemExtensions.keySet(), BuiltInRegistries.ITEM::getKey);
        line("fluid client extensions", fluidExtensions.keySet(), NeoForgeRegistries.FLUID_TYPES::getKey);
        line("layer definitions", layers.getLayerDefinitions().keySet(), Function.identity());
        line("entity renderers", entityRenderers.keySet(), BuiltInRegistries.ENTITY_TYPE::getKey);
        line("block entity renderers", blockEntityRenderers.keySet(), BuiltInRegistries.BLOCK_ENTITY_TYPE::getKey);
    }

    /**
     * Prints the count and at most the first three ids; for five entries a, b, c, d, e it prints
     * "name: 5 [a, b, c]", and for none "name: 0 []", because Math.min keeps subList in range.
     */
    private static <T> void line(String name, Collection<T> entries, Function<T, ?> id) {
        List<String> ids = entries.stream().map(entry -> String.valueOf(id.apply(entry))).toList();
        System.out.println(name + ": " + ids.size() + " " + ids.subList(0, Math.min(3, ids.size())));
    }
}
