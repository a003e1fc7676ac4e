package xol.lostinfinity.content;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu of the sap evaporator: input, fuel and output slots, then 27 main-inventory and 9
 * hotbar slots. The synced data are burn time, the fuel's full burn time, cook time and total
 * cook time. The machine slots sit around the screen's flame (input above, fuel below) and after
 * its arrow (output).
 */
public final class LegacySapEvaporatorMenu extends AbstractContainerMenu {
    private static final int FUEL_SLOT = LegacySapEvaporatorBlockEntity.FUEL_SLOT;
    private static final int PLAYER_START = 3;
    private static final int HOTBAR_START = 30;
    private static final int HOTBAR_END = 39;

    private final LegacySapEvaporatorBlockEntity evaporator;
    private final ContainerData data;

    public LegacySapEvaporatorMenu(int containerId, Inventory playerInventory,
            LegacySapEvaporatorBlockEntity evaporator, ContainerData data) {
        super(LegacyMenus.sapEvaporator(), containerId);
        this.evaporator = evaporator;
        this.data = data;
        addSlot(new SlotItemHandler(evaporator.itemHandler(), LegacySapEvaporatorBlockEntity.INPUT_SLOT, 18, 21));
        addSlot(new SlotItemHandler(evaporator.itemHandler(), FUEL_SLOT, 18, 57) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return LegacySapEvaporatorBlockEntity.isFuel(stack);
            }
        });
        addSlot(new SlotItemHandler(evaporator.itemHandler(), LegacySapEvaporatorBlockEntity.OUTPUT_SLOT, 104, 40) {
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

    public LegacySapEvaporatorBlockEntity blockEntity() {
        return evaporator;
    }

    public boolean isBurning() {
        return data.get(0) > 0;
    }

    /** The burn time left, scaled to 0..pixels of the flame. */
    public int burnLeftScaled(int pixels) {
        int full = data.get(1);
        return full <= 0 ? 0 : data.get(0) * pixels / full;
    }

    /** The cook progress, scaled to 0..pixels of the arrow. */
    public int cookProgressScaled(int pixels) {
        int total = data.get(3);
        return total <= 0 ? 0 : data.get(2) * pixels / total;
    }

    @Override
    public boolean stillValid(Player player) {
        return evaporator.stillValid(player);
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
        int target = LegacySapEvaporatorBlockEntity.isFuel(stack) ? FUEL_SLOT : LegacySapEvaporatorBlockEntity.INPUT_SLOT;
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
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }
}
