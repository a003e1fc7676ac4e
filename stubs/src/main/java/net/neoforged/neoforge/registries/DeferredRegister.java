// Stand-in for NeoForge's deferred register (host class): entries registered when the registry's event fires, plain, for building and running the mod.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries after the register event: " + name);
        }
        DeferredHolder<T, I> holder = DeferredHolder.create(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name));
        // Holders compare by identity here, so only the id count catches a repeated name.
        if (entries.putIfAbsent(holder, supplier) != null || entries.keySet().stream().filter(h -> h.getId().equals(holder.getId())).count() > 1) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return holder;
    }

    /** Adds this register's entries to the registry when its registration event fires on the bus. */
    public void register(IEventBus bus) {
        // NeoForge refuses a second bus, but here each call adds one more listener that hands the
        // same entries to the event again.
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().location().equals(registryKey.location())) {
                registered = true;
                entries.forEach((holder, supplier) -> event.register(registryKey, holder.getId(), supplier::get));
            }
        });
    }
}
