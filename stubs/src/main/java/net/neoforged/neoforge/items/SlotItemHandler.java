// Stand-in for NeoForge's item handler slot (host class): a menu slot backed by an item handler, plain, for building and running the mod.
package net.neoforged.neoforge.items;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int slot;

    public SlotItemHandler(IItemHandler itemHandler, int index, int x, int y) {
        // Null container: unoverridden Slot calls like remove throw, unlike NeoForge.
        super(null, index, x, y);
        this.itemHandler = itemHandler;
        this.slot = index;
    }

    @Override
    public ItemStack getItem() {
        return itemHandler.getStackInSlot(slot);
    }

    @Override
    public void set(ItemStack stack) {
        itemHandler.setStackInSlot(slot, stack);
    }

    /** The handler reports its own changes. */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && itemHandler.isItemValid(slot, stack);
    }

    @Override
    public int getMaxStackSize() {
        return itemHandler.getSlotLimit(slot);
    }
}
