package xol.lostinfinity.content;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The menu shared by the nicronium infuser and the sap evaporator: input, fuel and output slots
 * (0, 1 and 2 of the machine), then 27 main-inventory and 9 hotbar slots. The synced data are burn
 * time, the fuel's full burn time, cook time and total cook time.
 */
abstract class LegacyFuelMachineMenu<T extends LegacyMachineBlockEntity> extends AbstractContainerMenu {
    private static final int INPUT_SLOT = 0;
    private static final int FUEL_SLOT = 1;
    /**
     * Menu layout: 0 input, 1 fuel, 2 output, 3 to 29 main inventory, 30 to 38 hotbar; HOTBAR_END
     * is exclusive.
     */
    private static final int PLAYER_START = 3;
    private static final int HOTBAR_START = 30;
    private static final int HOTBAR_END = 39;

    private final T machine;
    private final ContainerData data;
    private final Predicate<ItemStack> fuel;
    private final Predicate<Player> valid;

    /** The positions are x, y of the input, fuel and output slots. */
    LegacyFuelMachineMenu(MenuType<?> type, int containerId, Inventory playerInventory, T machine, ContainerData data,
            Predicate<ItemStack> fuel, Predicate<Player> valid, int... positions) {
        super(type, containerId);
        this.machine = machine;
        this.data = data;
        this.fuel = fuel;
        this.valid = valid;
        // The input slot takes whatever the machine's item handler accepts in slot 0.
        addSlot(new SlotItemHandler(machine.itemHandler(), INPUT_SLOT, positions[0], positions[1]));
        addSlot(new SlotItemHandler(machine.itemHandler(), FUEL_SLOT, positions[2], positions[3]) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return fuel.test(stack);
            }
        });
        // Slot 2 is output only; players can take from it but never place into it.
        addSlot(new SlotItemHandler(machine.itemHandler(), 2, positions[4], positions[5]) {
            @Override
            public boolean mayPlace(ItemStack stack) {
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

    public T blockEntity() {
        return machine;
    }

    public boolean isBurning() {
        return data.get(0) > 0;
    }

    /** The burn time left, scaled to 0..pixels of the flame. */
    public int burnLeftScaled(int pixels) {
        int full = data.get(1);
        // A full burn time of 0 or less gives 0 rather than dividing by zero; 400 of 1600 on a
        // 14-pixel flame gives 400 * 14 / 1600 = 3 after integer division.
        return full <= 0 ? 0 : data.get(0) * pixels / full;
    }

    /** The cook progress, scaled to 0..pixels of the arrow. */
    public int cookProgressScaled(int pixels) {
        int total = data.get(3);
        // A total of 0 or less gives 0; 100 of 200 on a 24-pixel arrow gives 12.
        return total <= 0 ? 0 : data.get(2) * pixels / total;
    }

    @Override
    public boolean stillValid(Player player) {
        return valid.test(player);
    }

    /**
     * Machine slots go to the player's inventory; from the player, fuel goes to the fuel slot and
     * anything else to the input, and what fits in neither moves between main inventory and
     * hotbar.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Fuel goes only to the fuel slot; if that is full, the input is not tried and the stack
        // moves between main inventory and hotbar instead.
        int target = fuel.test(stack) ? FUEL_SLOT : INPUT_SLOT;
        // Machine slots empty into slots 3 to 38, filling from the hotbar end backwards.
        boolean moved = index < PLAYER_START
                ? moveItemStackTo(stack, PLAYER_START, HOTBAR_END, true)
                : moveItemStackTo(stack, target, target + 1, false)
                    || (index < HOTBAR_START
                        ? moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)
                        : moveItemStackTo(stack, PLAYER_START, HOTBAR_START, false));
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved stops the repeated shift-click loop.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }
}
