/*
 * Menu that ties a four-slot transient container to the held item. A listener on the inputs calls
 * charge() after each change; on the server, charge() takes the smallest stack count across all
 * four slots, adds it to the held stack's Charge value and shrinks each slot by that amount.
 * Shift-clicks send power drives into the inputs and otherwise move stacks between inputs, main
 * inventory and hotbar. When the menu closes, whatever is still in the inputs is dropped at the
 * player.
 */
package xol.lostinfinity.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.compat.LegacyItemStackData;

/**
 * Menu that charges the item held in the given hand with power drives. Its four input slots take
 * power drives; whenever all four hold some, the smallest count is used from each and added to
 * the held item's Charge. Slots 0 to 3 are the inputs, 4 to 30 the main inventory and 31 to 39
 * the hotbar.
 */
public final class LegacyItemChargerMenu extends AbstractContainerMenu {
    private static final int INPUTS = 4;
    /**
     * First hotbar slot index: 4 inputs plus 27 main-inventory slots gives 31.
     */
    private static final int HOTBAR_START = INPUTS + 27;
    /**
     * Exclusive end, 40, as moveItemStackTo expects.
     */
    private static final int HOTBAR_END = HOTBAR_START + 9;

    private final Inventory playerInventory;
    /**
     * The live held stack, so Charge written to it lands in the player's hand.
     */
    private final ItemStack charged;
    private final SimpleContainer inputs = new SimpleContainer(INPUTS);
    /**
     * Reentrancy guard for charge(), set only while it runs.
     */
    private boolean charging;

    public LegacyItemChargerMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(LegacyMenus.itemCharger(), containerId);
        this.playerInventory = playerInventory;
        this.charged = playerInventory.player.getItemInHand(hand);
        // Fires on every change to the inputs, including the changes charge() itself makes.
        inputs.addListener(container -> charge());
        for (int index = 0; index < INPUTS; index++) {
            // Input slots sit in one row at x 53, 71, 89 and 107.
            addSlot(new Slot(inputs, index, 53 + index * 18, 35) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return isPowerDrive(stack);
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Menu rows map to player inventory indices 9 to 35; the hotbar row below uses 0
                // to 8.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    private static boolean isPowerDrive(ItemStack stack) {
        Item drive = LegacyContent.item("power_drive");
        // Without a power_drive registration, every input slot rejects all items.
        return drive != null && stack.is(drive);
    }

    private void charge() {
        // setItem below fires this listener again, and the client never edits the held item.
        if (charging || charged.isEmpty() || playerInventory.player.level().isClientSide) {
            return;
        }
        charging = true;
        try {
            int sets = Integer.MAX_VALUE;
            for (int index = 0; index < INPUTS; index++) {
                ItemStack input = inputs.getItem(index);
                // Any empty or non-drive slot forces sets to 0, and min keeps it there; counts 3,
                // 5, 2, 7 give 2.
                sets = isPowerDrive(input) ? Math.min(sets, input.getCount()) : 0;
            }
            if (sets <= 0) {
                return;
            }
            CompoundTag tag = LegacyItemStackData.getOrCreate(charged);
            // Charge reads as 0 when absent, so the first charge starts from nothing; Charge 10
            // plus 2 sets gives 12.
            tag.putInt("Charge", tag.getInt("Charge") + sets);
            LegacyItemStackData.sync(charged);
            for (int index = 0; index < INPUTS; index++) {
                // Each slot is shrunk on a copy and written back with setItem; counts 3, 5, 2, 7
                // become 1, 3, 0, 5.
                ItemStack remaining = inputs.getItem(index).copy();
                remaining.shrink(sets);
                inputs.setItem(index, remaining.isEmpty() ? ItemStack.EMPTY : remaining);
            }
            playerInventory.setChanged();
        } finally {
            charging = false;
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Input slots empty into player slots 4 to 39, filling from the end. A power drive in a
        // player slot goes to the inputs first, and anything else crosses between main inventory
        // and hotbar.
        boolean moved = index < INPUTS
                ? moveItemStackTo(stack, INPUTS, HOTBAR_END, true)
                : isPowerDrive(stack) && moveItemStackTo(stack, 0, INPUTS, false)
                    || (index < HOTBAR_START
                        ? moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)
                        : moveItemStackTo(stack, INPUTS, HOTBAR_START, false));
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing left the slot, so an empty stack is returned instead of
        // the original.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public void removed(Player player) {
        // The inputs are not saved, so what is left in them goes back to the player.
        super.removed(player);
        // Drops happen on the server only, where the input contents count.
        if (!player.level().isClientSide) {
            for (ItemStack stack : inputs.removeAllItems()) {
                if (!stack.isEmpty()) {
                    player.drop(stack, false);
                }
            }
        }
    }
}
