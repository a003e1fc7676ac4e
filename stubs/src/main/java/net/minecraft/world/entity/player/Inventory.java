// Stand-in for Minecraft's player inventory (host class): 36 main slots, 4 armour slots and the offhand, plain, for building and running the mod.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;
    private int changes;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    private List<ItemStack> section(int slot) {
        return slot < items.size() ? items : slot < items.size() + armor.size() ? armor : offhand;
    }

    private int index(int slot) {
        return slot < items.size() ? slot : slot < items.size() + armor.size() ? slot - items.size() : slot - items.size() - armor.size();
    }

    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : section(slot).get(index(slot));
    }

    public void setItem(int slot, ItemStack stack) {
        section(slot).set(index(slot), stack);
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    public void setChanged() {
        changes++;
    }

    public int changeCount() {
        return changes;
    }
}
