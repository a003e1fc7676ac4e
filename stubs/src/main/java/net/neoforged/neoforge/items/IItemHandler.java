// Stand-in for NeoForge's item handler (host interface): slots of item stacks, plain, for building and running the mod.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /**
     * NeoForge declares this on IItemHandlerModifiable instead.
     */
    void setStackInSlot(int slot, ItemStack stack);

    /** Returns what did not fit; changes nothing when simulating. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
