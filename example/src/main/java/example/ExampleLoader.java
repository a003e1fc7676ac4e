package example;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import xol.lostinfinity.LostInfinity;

/**
 * A short example loader that plays the host's part for Lost Infinity: it builds the mod bus,
 * constructs the mod, registers the mod's event bus subscribers the way the host's loader finds
 * them, fires the registration and set-up events in the host's order, starts a server and prints
 * what got registered. With the argument "datagen" it also runs data generation.
 */
public final class ExampleLoader {
    /** The registries in the order the host fires their registration events. */
    static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.SOUND_EVENT, Registries.FLUID, NeoForgeRegistries.Keys.FLUID_TYPES, Registries.MOB_EFFECT,
            Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM, Registries.PARTICLE_TYPE,
            Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB, Registries.BIOME,
            Registries.DIMENSION_TYPE);

    /**
     * Every level gets this one seed, so each run builds the same worlds.
     */
    static final long SEED = 1L;

    final IEventBus modBus = BusBuilder.builder().build();
    final List<Class<?>> subscribers = new ArrayList<>();
    final RegisterPayloadHandlersEvent payloads = new RegisterPayloadHandlersEvent();
    final List<ResourceKey<Level>> levels = new ArrayList<>();
    final ClientStart client = new ClientStart();
    final PluginStart plugins = new PluginStart();
    final GameTestList gameTests = new GameTestList();
    MinecraftServer server;

    /**
     * Only started() sets this, and it does so under the class lock, so tests never start the mod
     * twice.
     */
    private static ExampleLoader started;

    public static void main(String[] args) throws Exception {
        ExampleLoader loader = new ExampleLoader();
        // "datagen" anywhere among the arguments turns on data generation.
        loader.start(List.of(args).contains("datagen"));
        loader.print();
    }

    /**
     * The loader that has started the mod in this process, starting it first if needed: the host
     * starts a mod once, so tests share this one start.
     */
    public static synchronized ExampleLoader started() throws IOException, URISyntaxException {
        if (started == null) {
            started = new ExampleLoader();
            started.start(false);
        }
        return started;
    }

    /** Constructs the mod and runs its start as the host would. */
    void start(boolean dataGeneration) throws IOException, URISyntaxException {
        // The side is set before the mod is constructed, so anything that reads it while
        // constructing or registering sees the client.
        FMLEnvironment.dist = Dist.CLIENT;
        new LostInfinity(modBus, new ModContainer(LostInfinity.MOD_ID));
        // Subscribers are registered after the mod's constructor and before the first registration
        // event, so they receive every event. They come in class-file path order.
        for (Class<?> subscriber : annotated(EventBusSubscriber.class)) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
            subscribers.add(subscriber);
        }
        // One registration event per registry, in REGISTRY_ORDER. Blocks come before items, so
        // item handlers can look up blocks that are already registered.
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            modBus.post(new RegisterEvent(key, registry(key)));
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        // The payload event is kept, so payloads() and print can read what the mod registered on
        // it.
        modBus.post(payloads);
        // The client start runs after common registration and before data generation and the
        // server.
        client.start(this);
        if (dataGeneration) {
            modBus.post(new GatherDataEvent());
        }
        server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        // The host makes a level for the overworld and for each level stem.
        levels.add(Level.OVERWORLD);
        server.registryAccess().registryOrThrow(Registries.LEVEL_STEM).keySet()
                .stream().map(id -> ResourceKey.create(Registries.DIMENSION, id))
                .filter(key -> !levels.contains(key)).forEach(levels::add);
        levels.forEach(key -> server.addLevel(new ServerLevel(server, key, SEED)));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        // The host's server runs on; here it runs until the work queued by its start is done.
        do {
            // A do-while ticks at least once, even when the start queued nothing.
            server.tickServer();
        } while (server.getPendingTasksCount() > 0);
        // Plug-ins start only after the server has run its queued work.
        plugins.start(this);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Registry<?> registry(ResourceKey<? extends Registry<?>> key) {
        // The raw cast lets the wildcard key reach byKey's generic signature.
        return BuiltInRegistries.byKey((ResourceKey) key);
    }

    public IEventBus modBus() {
        return modBus;
    }

    public MinecraftServer server() {
        return server;
    }

    public List<Class<?>> subscribers() {
        return subscribers;
    }

    public RegisterPayloadHandlersEvent payloads() {
        return payloads;
    }

    /** The mod's classes that carry the given annotation, found on the mod's class path. */
    static List<Class<?>> annotated(Class<? extends Annotation> annotation) throws IOException, URISyntaxException {
        // Class files are looked up under xol/lostinfinity below the location the mod class was
        // loaded from.
        Path root = Path.of(LostInfinity.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("xol/lostinfinity"))) {
            // Sorting makes the order the same on every run, and subscribers register in this
            // order.
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                // For example, root/xol/lostinfinity/client/Foo.class becomes
                // xol.lostinfinity.client.Foo, and a nested Foo$Bar keeps its binary name.
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                try {
                    // false loads the class without running its static initialisers, because the
                    // annotation check needs none.
                    Class<?> type = Class.forName(name, false, ExampleLoader.class.getClassLoader());
                    if (type.isAnnotationPresent(annotation)) {
                        found.add(type);
                    }
                } catch (ClassNotFoundException | LinkageError skipped) {
                    // A class that cannot be loaded cannot carry the annotation either.
                }
            }
        }
        return found;
    }

    void print() {
        System.out.println("Lost Infinity started with " + subscribers.size() + " event bus subscribers");
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            List<String> ids = registry(key).keySet().stream()
                    .filter(id -> id.getNamespace().equals(LostInfinity.MOD_ID)).map(Object::toString).toList();
            System.out.println(key.location() + ": " + ids.size() + " " + ids.subList(0, Math.min(3, ids.size())));
        }
        System.out.println("payloads: " + payloads.payloads().size() + " " + payloads.payloads().stream()
                .map(payload -> payload.type().id().toString()).toList());
        System.out.println("levels: " + levels.stream().map(ResourceKey::location).toList());
        client.print();
        plugins.print();
        gameTests.print();
    }
}
