/*
 * Emulates the old editable item-tag API on top of the stack's CUSTOM_DATA component. get swaps in
 * a component copy that this class tracks per stack instance and hands out its tag for in-place
 * edits; sync compares that live tag with a stored snapshot and sets a fresh component when it
 * changed, and syncPlayer runs sync over a player's slots. Tracking lives in two maps keyed by
 * weak identity references, guarded by one lock and purged through a reference queue once stacks
 * are collected. save and of convert between stacks and the legacy id/Count/tag NBT shape.
 */
package xol.lostinfinity.compat;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Provides legacy ItemStack tag conventions on top of the data-component
 * custom data.
 */
public final class LegacyItemStackData {
    /**
     * Marker entry getOrCreate puts into a new tag; has and save treat a tag holding only this
     * entry as no tag at all.
     */
    private static final String EMPTY_ANCHOR = "__lostinfinity_compat";
    private static final ReferenceQueue<ItemStack> OWNED_COMPONENT_QUEUE = new ReferenceQueue<>();
    /**
     * Stack instance to the exact component object this class last set on it; get compares by
     * reference to tell whether the stack's tag is already its own editable copy.
     */
    private static final Map<IdentityWeakReference, net.minecraft.world.item.component.CustomData> OWNED_COMPONENTS = new HashMap<>();
    /**
     * Copy of the tag as last published, per stack instance; sync compares the live tag against
     * it. Guarded by the OWNED_COMPONENTS monitor like the map above.
     */
    private static final Map<IdentityWeakReference, CompoundTag> SYNCED_SNAPSHOTS = new HashMap<>();

    private LegacyItemStackData() {
    }

    private static void forgetOwnedComponent(ItemStack stack) {
        synchronized (OWNED_COMPONENTS) {
            expungeOwnedComponents();
            // The lookup keys match the stored keys because equality is referent identity, not the
            // key object.
            OWNED_COMPONENTS.remove(new IdentityWeakReference(stack));
            SYNCED_SNAPSHOTS.remove(new IdentityWeakReference(stack));
        }
    }

    @Nullable
    private static net.minecraft.world.item.component.CustomData ownedComponent(ItemStack stack) {
        synchronized (OWNED_COMPONENTS) {
            expungeOwnedComponents();
            return OWNED_COMPONENTS.get(new IdentityWeakReference(stack));
        }
    }

    private static void rememberOwnedComponent(ItemStack stack, net.minecraft.world.item.component.CustomData data) {
        synchronized (OWNED_COMPONENTS) {
            expungeOwnedComponents();
            OWNED_COMPONENTS.put(new IdentityWeakReference(stack, OWNED_COMPONENT_QUEUE), data);
        }
    }

    /**
     * Drains references the collector has cleared; each dead key is removable only as that same
     * object, which the queue hands back.
     */
    private static void expungeOwnedComponents() {
        IdentityWeakReference dead;
        while ((dead = (IdentityWeakReference) OWNED_COMPONENT_QUEUE.poll()) != null) {
            OWNED_COMPONENTS.remove(dead);
            SYNCED_SNAPSHOTS.remove(dead);
        }
    }

    /**
     * Weak map key compared by referent identity with a hash fixed at construction, so ItemStack's
     * own equality is never used and the hash stays stable after the referent is cleared. A
     * cleared key equals only itself.
     */
    private static final class IdentityWeakReference extends WeakReference<ItemStack> {
        private final int identityHash;

        private IdentityWeakReference(ItemStack stack, ReferenceQueue<ItemStack> queue) {
            super(stack, queue);
            identityHash = System.identityHashCode(stack);
        }

        /**
         * Queue-less form for temporary lookup keys, which are never stored and so need no
         * cleanup.
         */
        private IdentityWeakReference(ItemStack stack) {
            super(stack);
            identityHash = System.identityHashCode(stack);
        }

        @Override
        public int hashCode() {
            return identityHash;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof IdentityWeakReference other)) {
                return false;
            }
            ItemStack first = get();
            ItemStack second = other.get();
            return first != null && first == second;
        }
    }

    /** Returns the editable legacy tag for a stack, as 1.12 code expects from getTagCompound(). */
    @Nullable
    public static CompoundTag get(ItemStack stack) {
        if (stack == null) {
            return null;
        }
        net.minecraft.world.item.component.CustomData component = stack
                .get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        // Without a component any tracked copy is stale, so tracking is dropped first.
        if (component == null) {
            forgetOwnedComponent(stack);
            // Empty stacks get a fresh, detached tag.
            if (stack.isEmpty()) {
                return new CompoundTag();
            }
            // Damageable items without custom data expose their damage through an
            // attached Damage tag that stays live on the stack.
            if (!stack.isDamageableItem()) {
                return null;
            }
            // Example: a damageable item at damage 5 with no custom data gets {Damage:5} attached
            // and tracked, yet has() still reports no tag.
            CompoundTag proxy = new CompoundTag();
            proxy.putInt("Damage", stack.getDamageValue());
            if (stack.isEmpty()) {
                return proxy; // empty stacks cannot retain item components
            }
            net.minecraft.world.item.component.CustomData attached = net.minecraft.world.item.component.CustomData.of(proxy);
            stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, attached);
            rememberOwnedComponent(stack, attached);
            rememberSyncedSnapshot(stack, attached.getUnsafe());
            // Returns the tag of the component as read back from the stack, falling back to proxy
            // if that read gives null.
            net.minecraft.world.item.component.CustomData snapshot = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
            return snapshot == null ? proxy : snapshot.getUnsafe();
        }
        if (stack.isEmpty()) {
            // Empty stacks get a detached copy rather than owned component data.
            return component.copyTag();
        }
        net.minecraft.world.item.component.CustomData owned = ownedComponent(stack);
        // A component that is not the object this class set, whether seen for the first time or
        // replaced elsewhere, is copied into a new tracked component, so edits through the
        // returned tag leave the previous component object untouched.
        if (owned != component) {
            // Replace the component with an owned copy whose tag can be edited in
            // place; changes are published explicitly through sync().
            owned = net.minecraft.world.item.component.CustomData.of(component.copyTag());
            if (!stack.isEmpty()) {
                stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, owned);
                rememberOwnedComponent(stack, owned);
                rememberSyncedSnapshot(stack, owned.getUnsafe());
                component = owned;
            }
        }
        CompoundTag tag = component.getUnsafe();
        // Keeps a lone mirrored Damage entry current, e.g. {Damage:5} on a stack now at damage 8
        // becomes {Damage:8}; tags with any other entry are left alone. The snapshot is not
        // updated here, so the next sync republishes.
        if (stack.isDamageableItem() && tag.size() == 1 && tag.contains("Damage", net.minecraft.nbt.Tag.TAG_INT)
                && tag.getInt("Damage") != stack.getDamageValue()) {
            tag.putInt("Damage", stack.getDamageValue());
        }
        return tag;
    }

    /**
     * Republishes the stack's custom data component when its tag changed since
     * the last recorded snapshot; returns whether it did.
     */
    public static boolean sync(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        net.minecraft.world.item.component.CustomData component = stack
                .get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        if (component == null) {
            forgetOwnedComponent(stack);
            return false;
        }

        CompoundTag current = component.getUnsafe();
        CompoundTag previous = syncedSnapshot(stack);
        // With no snapshot, as for a stack this class never tracked, the component is always
        // republished.
        if (previous != null && previous.equals(current)) {
            return false;
        }
        net.minecraft.world.item.component.CustomData synced = net.minecraft.world.item.component.CustomData.of(current);
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, synced);
        rememberOwnedComponent(stack, synced);
        // The snapshot is a copy, so later in-place edits to the live tag show up as a difference.
        rememberSyncedSnapshot(stack, synced.getUnsafe());
        return true;
    }

    /** Synchronize every player-owned slot after legacy code may have mutated item tags. */
    public static void syncPlayer(Player player) {
        if (player == null) {
            return;
        }
        boolean anyChanged = false;
        // Hands and inventory lists overlap; a repeat visit finds its snapshot current and returns
        // false, so the duplicates cause no extra work.
        anyChanged |= sync(player.getMainHandItem());
        anyChanged |= sync(player.getOffhandItem());
        for (ItemStack stack : player.getInventory().items) {
            anyChanged |= sync(stack);
        }
        for (ItemStack stack : player.getInventory().armor) {
            anyChanged |= sync(stack);
        }
        for (ItemStack stack : player.getInventory().offhand) {
            anyChanged |= sync(stack);
        }
        // Only when something was republished is the inventory marked dirty, and on the server the
        // open menu broadcasts so clients receive the new data.
        if (anyChanged) {
            player.getInventory().setChanged();
            if (!player.level().isClientSide) {
                player.containerMenu.broadcastChanges();
            }
        }
    }

    private static void rememberSyncedSnapshot(ItemStack stack, CompoundTag tag) {
        synchronized (OWNED_COMPONENTS) {
            expungeOwnedComponents();
            SYNCED_SNAPSHOTS.put(new IdentityWeakReference(stack, OWNED_COMPONENT_QUEUE), tag.copy());
        }
    }

    @Nullable
    private static CompoundTag syncedSnapshot(ItemStack stack) {
        synchronized (OWNED_COMPONENTS) {
            expungeOwnedComponents();
            CompoundTag snapshot = SYNCED_SNAPSHOTS.get(new IdentityWeakReference(stack));
            // A copy is returned so callers cannot alter the stored snapshot.
            return snapshot == null ? null : snapshot.copy();
        }
    }

    /** Replacement for old getTagCompound()-or-create-then-set access. */
    public static CompoundTag getOrCreate(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return new CompoundTag();
        }
        // get yields null here only for a non-damageable stack with no custom data, which is the
        // case a new tag is created for.
        CompoundTag existing = get(stack);
        if (existing != null) {
            return existing;
        }

        CompoundTag created = new CompoundTag();
        // The anchor keeps the new tag non-empty while has() still reports it absent until real
        // entries are added.
        created.putByte(EMPTY_ANCHOR, (byte) 1);
        net.minecraft.world.item.component.CustomData attached = net.minecraft.world.item.component.CustomData.of(created);
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, attached);
        rememberOwnedComponent(stack, attached);
        rememberSyncedSnapshot(stack, attached.getUnsafe());
        net.minecraft.world.item.component.CustomData snapshot = stack
                .get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        return snapshot == null ? created : snapshot.getUnsafe();
    }

    /** Replacement for hasTagCompound(), treating the hidden empty-stack anchor as absent. */
    public static boolean has(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        net.minecraft.world.item.component.CustomData component = stack
                .get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        // An empty component counts as no tag, and its tracking is dropped.
        if (component == null || component.isEmpty()) {
            forgetOwnedComponent(stack);
            return false;
        }
        CompoundTag tag = component.getUnsafe();
        if (tag.size() == 1 && tag.contains(EMPTY_ANCHOR)) {
            return false;
        }
        // A lone Damage tag on a damageable item only mirrors its damage value.
        if (stack.isDamageableItem() && tag.size() == 1 && tag.contains("Damage", net.minecraft.nbt.Tag.TAG_INT)) {
            return false;
        }
        return true;
    }

    /** Replace the item's legacy tag; null clears it. Empty stacks are left unchanged. */
    public static void set(ItemStack stack, CompoundTag tag) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (tag == null) {
            stack.remove(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
            forgetOwnedComponent(stack);
            return;
        }
        // The snapshot is recorded at set time, so sync will not republish until the tag is
        // edited.
        net.minecraft.world.item.component.CustomData component = net.minecraft.world.item.component.CustomData
                .of(tag);
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, component);
        rememberOwnedComponent(stack, component);
        rememberSyncedSnapshot(stack, component.getUnsafe());
    }

    /**
     * Writes the legacy ItemStack NBT shape: "id" and "Count" at the top level
     * and the item's custom data, without the hidden anchor, under "tag".
     */
    public static CompoundTag save(ItemStack stack) {
        CompoundTag nbt = new CompoundTag();
        if (stack == null) {
            return nbt;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            nbt.putString("id", id.toString());
        }
        // Count is omitted at 1 because of() defaults a missing count to 1; an empty stack writes
        // Count 0, which of() reads back as empty.
        if (stack.getCount() != 1) {
            nbt.putInt("Count", stack.getCount());
        }
        // get can attach a Damage component to a damageable stack, so saving one also writes
        // "tag":{Damage:n}.
        CompoundTag custom = get(stack);
        if (custom != null && !custom.isEmpty()) {
            CompoundTag copy = custom.copy();
            if (copy.size() == 1 && copy.contains(EMPTY_ANCHOR)) {
                copy = new CompoundTag();
            } else {
                copy.remove(EMPTY_ANCHOR);
            }
            if (!copy.isEmpty()) {
                nbt.put("tag", copy);
            }
        }
        return nbt;
    }

    /** Accept both current vanilla stack NBT and the legacy item NBT shape. */
    public static ItemStack of(CompoundTag nbt) {
        // Without registries only the legacy decoder below is used.
        return of(nbt, null);
    }

    public static ItemStack of(CompoundTag nbt, @Nullable HolderLookup.Provider registries) {
        if (nbt == null || nbt.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // Vanilla parsing is only tried when the legacy "tag" and "Count" entries are absent.
        if (registries != null && !nbt.contains("tag", net.minecraft.nbt.Tag.TAG_COMPOUND) && !nbt.contains("Count", net.minecraft.nbt.Tag.TAG_INT)) {
            try {
                // A parse that returns empty or throws falls through to the legacy decoder.
                Optional<ItemStack> parsed = ItemStack.parse(registries, nbt);
                if (parsed.isPresent()) {
                    return normalizeLoadedStack(parsed.get());
                }
            } catch (RuntimeException ignored) {
                // Fall through to the explicit legacy decoder below.
            }
        }

        String id = nbt.getString("id");
        // A missing id reads as an empty string and leads to the empty stack's item, giving
        // ItemStack.EMPTY.
        ResourceLocation key = id.isEmpty() ? null : ResourceLocation.tryParse(id);
        Item item = key == null ? ItemStack.EMPTY.getItem() : BuiltInRegistries.ITEM.get(key);
        int count;
        // Only int-typed entries are read, with "Count" before "count"; an entry of any other
        // numeric type leaves the count at 1.
        if (nbt.contains("Count", net.minecraft.nbt.Tag.TAG_INT)) {
            count = nbt.getInt("Count");
        } else if (nbt.contains("count", net.minecraft.nbt.Tag.TAG_INT)) {
            count = nbt.getInt("count");
        } else {
            count = 1;
        }

        ItemStack stack;
        if (item == null || item == ItemStack.EMPTY.getItem()) {
            stack = ItemStack.EMPTY;
        } else if (count <= 0) {
            stack = ItemStack.EMPTY;
        } else {
            // Clamped to the stack limit, e.g. Count 100 on a 64-limit item yields 64.
            stack = new ItemStack(item, Math.min(count, new ItemStack(item).getMaxStackSize()));
        }

        if (!stack.isEmpty() && nbt.contains("tag", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            CompoundTag custom = nbt.getCompound("tag").copy();
            if (custom.contains("Damage", net.minecraft.nbt.Tag.TAG_INT) && stack.isDamageableItem()) {
                // Apply the legacy damage to the vanilla damage value, clamped below the maximum.
                stack.setDamageValue(Math.min(Math.max(0, custom.getInt("Damage")), Math.max(0, stack.getMaxDamage() - 1)));
            }
            stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(custom));
        }
        return normalizeLoadedStack(stack);
    }

    private static ItemStack normalizeLoadedStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Clamp the count to the item's stack limit.
        int maxStackSize = stack.getMaxStackSize();
        if (stack.getCount() > maxStackSize) {
            stack.setCount(maxStackSize);
        }
        // Clamp the damage into the valid range.
        if (stack.isDamageableItem()) {
            // The cap is one below the maximum damage, e.g. a maximum of 100 with loaded damage
            // 100 becomes 99, and a negative value becomes 0.
            int maxDamage = Math.max(0, stack.getMaxDamage() - 1);
            int loadedDamage = Math.max(0, Math.min(stack.getDamageValue(), maxDamage));
            if (loadedDamage != stack.getDamageValue()) {
                stack.setDamageValue(loadedDamage);
            }
        }
        return stack;
    }
}
