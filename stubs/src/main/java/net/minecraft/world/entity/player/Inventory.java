// Stand-in for Minecraft's player inventory (host class): 36 main slots, 4 armour slots and the offhand, whose stacks tick with the player, plain, for building and running the mod.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    private List<ItemStack> section(int slot) {
        return slot < items.size() ? items : slot < items.size() + armor.size() ? armor : offhand;
    }

    private int index(int slot) {
        return slot < items.size() ? slot : slot < items.size() + armor.size() ? slot - items.size() : slot - items.size() - armor.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : section(slot).get(index(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        section(slot).set(index(slot), stack);
    }

    /** Merges the stack into matching main slots, then empty ones; what fits leaves the stack. True if any went in. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            // Only the main slots are tried, in order, unlike Minecraft, which first tops up the
            // selected slot and then the offhand.
            for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
                ItemStack held = items.get(slot);
                if (pass == 0 && !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) && held.isStackable()) {
                    int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                    held.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && held.isEmpty()) {
                    items.set(slot, stack.split(stack.getMaxStackSize()));
                }
            }
        }
        return stack.getCount() < before;
    }

    /** Adds the stack to the main slots; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /** Takes up to the amount from the slot's stack and returns what was taken. */
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(amount);
    }

    public boolean contains(ItemStack stack) {
        for (List<ItemStack> section : List.of(items, armor, offhand)) {
            for (ItemStack held : section) {
                if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    /** Each stack's item ticks: main slots by index (the selected one is told so), then armour, then the offhand. */
    public void tick() {
        for (List<ItemStack> section : List.of(items, armor, offhand)) {
            for (int index = 0; index < section.size(); index++) {
                ItemStack stack = section.get(index);
                if (!stack.isEmpty()) {
                    stack.getItem().inventoryTick(stack, player.level(), player, index, section == items && index == selected);
                }
            }
        }
    }

    /**
     * Does nothing here, while Minecraft's inventory counts each change.
     */
    @Override
    public void setChanged() {
    }
}
