// Stand-in for Minecraft's registry implementation (host class): an ordered id-to-entry map, plain, for building and running the mod.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byOrder = new ArrayList<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byOrder.size() ? byOrder.get(id) : null;
    }

    /** The registered entry's holder, or a direct holder for a value not in this registry. */
    @Override
    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Holder.direct(value) : byId.get(id);
    }

    @Override
    public <V extends T> V registerValue(ResourceLocation id, V value) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen: " + key.location());
        }
        if (byId.containsKey(id) || byValue.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + id);
        }
        byId.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        byValue.put(value, id);
        byOrder.add(value);
        return value;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        // The registration info is ignored here; the host stores it for each key.
        registerValue(entryKey.location(), value);
        return byId.get(entryKey.location());
    }

    public void freeze() {
        // This only sets the flag; the host also binds holders and throws if any value is unbound
        // or any intrusive holder is unregistered.
        frozen = true;
    }

    public void unfreeze() {
        frozen = false;
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byOrder).iterator();
    }
}
