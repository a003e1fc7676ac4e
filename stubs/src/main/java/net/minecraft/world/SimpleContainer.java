// Stand-in for Minecraft's simple container (host class): a fixed list of stacks with change listeners, plain, for building and running the mod.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;
    private final List<Listener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The stack's count is not cut to the slot's maximum here, as Minecraft's SimpleContainer
        // does.
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public void setChanged() {
        for (Listener listener : List.copyOf(listeners)) {
            listener.containerChanged(this);
        }
    }

    /** Empties the container and returns the non-empty stacks it held. */
    public List<ItemStack> removeAllItems() {
        List<ItemStack> removed = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                removed.add(items.get(i));
            }
            items.set(i, ItemStack.EMPTY);
        }
        setChanged();
        return removed;
    }

    @Override
    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        setChanged();
    }

    /** Told of every change to the container. */
    @FunctionalInterface
    public interface Listener {
        void containerChanged(Container container);
    }
}
