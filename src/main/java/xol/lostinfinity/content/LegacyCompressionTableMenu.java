/*
 * Builds the compression table's container menu over the table's item handler and the player's
 * inventory, syncs the table's progress through the container data, and routes shift-clicks
 * between them. Slot indices are 0 for input, 1 for output, 2 to 28 for the main inventory and 29
 * to 37 for the hotbar. The index constants below depend on that order of addSlot calls.
 */
package xol.lostinfinity.content;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu of the compression table: the input and output slots (the preview slot stays hidden), then
 * 27 main-inventory slots and 9 hotbar slots. Shift-clicking keeps the table's old routing: the
 * output cannot be shift-clicked, and index 2, which was the preview slot when the menu showed all
 * three table slots, still sends its stack to the rest of the player's inventory.
 */
public final class LegacyCompressionTableMenu extends AbstractContainerMenu {
    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    /**
     * Used only to pick the table-side shift-click branch. It covers indices 0 to 2, so the first
     * main-inventory slot also takes that branch.
     */
    private static final int LEGACY_TABLE_END = 3;
    private static final int PLAYER_START = 2;
    private static final int HOTBAR_START = 29;
    private static final int HOTBAR_END = 38;

    private final LegacyCompressionTableBlockEntity table;
    private final ContainerData data;

    public LegacyCompressionTableMenu(int containerId, Inventory playerInventory,
            LegacyCompressionTableBlockEntity table, ContainerData data) {
        super(LegacyMenus.compressionTable(), containerId);
        this.table = table;
        this.data = data;
        addSlot(new SlotItemHandler(table.itemHandler(), LegacyCompressionTableBlockEntity.INPUT_SLOT, 56, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only stacks the block entity accepts as compressible can be placed or
                // shift-clicked into the input.
                return LegacyCompressionTableBlockEntity.isCompressible(stack);
            }
        });
        addSlot(new SlotItemHandler(table.itemHandler(), LegacyCompressionTableBlockEntity.OUTPUT_SLOT, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The output slot is take-only.
                return false;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
        addDataSlots(data);
    }

    /** The current compression progress, -1 while idle. */
    public int progress() {
        // Index 0 of the container data, which addDataSlots syncs to the client.
        return data.get(0);
    }

    @Override
    public boolean stillValid(Player player) {
        return table.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (index == OUTPUT_SLOT || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < LEGACY_TABLE_END) {
            // The search runs from the end, so the hotbar fills first. From index 0 the range is 2
            // to 37, and from index 2 it is 3 to 37, so the stack never targets its own slot.
            if (!moveItemStackTo(stack, Math.max(PLAYER_START, index + 1), HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (LegacyCompressionTableBlockEntity.isCompressible(stack)) {
            // The end bound is exclusive, so only the input slot is tried.
            if (!moveItemStackTo(stack, INPUT_SLOT, OUTPUT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_START) {
            if (!moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, PLAYER_START, HOTBAR_START, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count counts as no move, and returning EMPTY tells the caller nothing was
        // transferred.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }
}
