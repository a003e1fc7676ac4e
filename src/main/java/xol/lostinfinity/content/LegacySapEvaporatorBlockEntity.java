/*
 * Runs a fuelled cooking machine that turns one jar of sap into one jar of syrup per 100 cooking
 * ticks, burning a pyre log for 500 ticks at a time. serverTick is the only driver: it clamps the
 * timers, burns down, lights a new log, advances cooking, fills the output and mirrors the burning
 * flag onto the block. The four timers are shared with the open menu through dataAccess and saved
 * in NBT, with currentBurnTime rebuilt from the fuel slot on load. Changes to the input slot
 * decide whether cooking progress survives.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The sap evaporator: burns pyre logs (500 ticks each) to boil a jar of sap into a jar of syrup in
 * 100 ticks. Like the infuser, it only cooks while a spare fuel item sits in the fuel slot, and
 * every fourth cooking tick it wakes the Grubbers around it.
 */
public final class LegacySapEvaporatorBlockEntity extends LegacyMachineBlockEntity implements MenuProvider {
    private static final int INPUT_SLOT = 0;
    private static final int FUEL_SLOT = 1;
    private static final int OUTPUT_SLOT = 2;
    private static final int FUEL_TICKS = 500;
    private static final int COOK_TICKS = 100;
    private static final int WAKE_PULSE_TICKS = 4;
    private static final double WAKE_RANGE = 8.0D;

    /**
     * Ticks left on the log now burning; the machine counts as lit while this is above 0.
     */
    private int burnTime;
    /**
     * Full length of the current log, kept for the menu; it is not saved, and loadAdditional
     * recomputes it.
     */
    private int currentBurnTime;
    private int cookTime;
    private int totalCookTime = COOK_TICKS;
    /**
     * Copy of the input as last seen, so onInventoryChanged can tell a new item from a mere count
     * change.
     */
    private ItemStack observedInput = ItemStack.EMPTY;

    /**
     * The index order (0 burn, 1 current burn, 2 cook, 3 total cook) is what the menu reads; set
     * clamps the same way serverTick does, and a total of zero or less falls back to COOK_TICKS.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> burnTime;
                case 1 -> currentBurnTime;
                case 2 -> cookTime;
                case 3 -> totalCookTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> burnTime = Mth.clamp(value, 0, FUEL_TICKS);
                case 1 -> currentBurnTime = Mth.clamp(value, 0, FUEL_TICKS);
                case 2 -> cookTime = Mth.clamp(value, 0, COOK_TICKS);
                case 3 -> totalCookTime = value <= 0 ? COOK_TICKS : Mth.clamp(value, 1, COOK_TICKS);
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            // Must equal the number of indices handled in get and set.
            return 4;
        }
    };

    LegacySapEvaporatorBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state) {
        super(type, position, state, 3);
    }

    /** A different input item, or an emptied input slot, resets cooking progress. */
    @Override
    protected void onInventoryChanged(int slot) {
        if (slot == INPUT_SLOT) {
            ItemStack input = getItem(INPUT_SLOT);
            // Adding more sap to the stack keeps progress, since only item and components are
            // compared; swapping in another item or emptying the slot restarts at 0 of 100.
            if (input.isEmpty() || !ItemStack.isSameItemSameComponents(input, observedInput)) {
                totalCookTime = COOK_TICKS;
                cookTime = 0;
            }
            observedInput = input.copy();
        }
        super.onInventoryChanged(slot);
    }

    @Override
    protected boolean canInsertItem(int slot, ItemStack stack) {
        // Automation may insert anything into the input and fuel slots; the output is extract-only.
        return slot < OUTPUT_SLOT;
    }

    public void serverTick(ServerLevel level, BlockState current) {
        // Clamping first undoes out-of-range values from dataAccess.set or a save, so the
        // arithmetic below stays within 0 to FUEL_TICKS and 0 to totalCookTime.
        burnTime = Mth.clamp(burnTime, 0, FUEL_TICKS);
        currentBurnTime = Mth.clamp(currentBurnTime, 0, FUEL_TICKS);
        totalCookTime = totalCookTime <= 0 ? COOK_TICKS : Mth.clamp(totalCookTime, 1, COOK_TICKS);
        cookTime = Mth.clamp(cookTime, 0, totalCookTime);
        // Read before the countdown, so the block state flips both on the tick the last burn tick
        // runs out and on the tick a log lights.
        boolean wasBurning = isBurning();
        boolean changed = false;

        if (isBurning()) {
            burnTime--;
            changed = true;
        }

        ItemStack input = getItem(INPUT_SLOT);
        ItemStack fuel = getItem(FUEL_SLOT);
        // && binds tighter than ||: work continues while lit, or when both fuel and input are
        // present to light a log.
        if (isBurning() || !fuel.isEmpty() && !input.isEmpty()) {
            if (!isBurning() && canProcess()) {
                // Lights only if canProcess holds, so no log is burned without sap, output room
                // and an item in the fuel slot; burnTime gives 0 for anything but a pyre log,
                // leaving the machine unlit.
                currentBurnTime = burnTime = burnTime(fuel);
                if (isBurning()) {
                    changed = true;
                    consumeFuel();
                }
            }
            // canProcess needs a fuel item in the slot, so the log just lit does not cook on its
            // own: cooking waits for a spare one (the one-fuel reserve quirk).
            if (isBurning() && canProcess()) {
                cookTime++;
                changed = true;
                // Wakes at cook ticks 4, 8, up to 100, so 25 pulses per jar, the last just before
                // the reset below.
                if (cookTime % WAKE_PULSE_TICKS == 0) {
                    wakeGrubbers(level);
                }
                if (cookTime >= totalCookTime) {
                    // A finished jar restarts the count at 0 of COOK_TICKS before the output is
                    // produced.
                    cookTime = 0;
                    totalCookTime = COOK_TICKS;
                    processItem();
                }
            } else if (cookTime != 0) {
                // Lit but unable to cook, for example with no spare log or a full output, drops
                // progress at once.
                cookTime = 0;
                changed = true;
            }
        } else if (cookTime > 0) {
            // Unlit with nothing to light drains progress two per tick: 50 falls to 0 in 25 ticks.
            cookTime = Mth.clamp(cookTime - 2, 0, totalCookTime);
            changed = true;
        }

        if (wasBurning != isBurning()) {
            LegacySapEvaporatorBlock.setBurning(level, worldPosition, isBurning());
            changed = true;
        }
        if (changed) {
            // Marks the entity dirty at most once per tick, whichever steps changed something.
            setChanged();
        }
    }

    private void consumeFuel() {
        Item item = getItem(FUEL_SLOT).getItem();
        inventory.extractItem(FUEL_SLOT, 1, false);
        // The remainder replaces the fuel only when the last item of the stack was taken, so a
        // stack of several keeps its fuel.
        if (getItem(FUEL_SLOT).isEmpty() && item.hasCraftingRemainingItem()) {
            inventory.setStackInSlot(FUEL_SLOT, new ItemStack(item.getCraftingRemainingItem()));
        }
    }

    private boolean canProcess() {
        ItemStack input = getItem(INPUT_SLOT);
        if (input.isEmpty() || getItem(FUEL_SLOT).isEmpty()) {
            return false;
        }
        ItemStack result = resultFor(input);
        if (result.isEmpty()) {
            return false;
        }
        ItemStack output = getItem(OUTPUT_SLOT);
        if (output.isEmpty()) {
            return true;
        }
        // Both the slot limit and the item's max stack bound the output: with a max of 16, 15 jars
        // of syrup accept one more and 16 stop cooking.
        int resultCount = output.getCount() + result.getCount();
        return ItemStack.isSameItem(output, result)
            && resultCount <= inventory.getSlotLimit(OUTPUT_SLOT) && resultCount <= output.getMaxStackSize();
    }

    private void processItem() {
        // Re-checked so output is never written without room for it.
        if (!canProcess()) {
            return;
        }
        ItemStack result = resultFor(getItem(INPUT_SLOT));
        ItemStack output = getItem(OUTPUT_SLOT);
        if (output.isEmpty()) {
            inventory.setStackInSlot(OUTPUT_SLOT, result.copy());
        } else {
            // Grows a copy and stores it, rather than changing the stack held in the slot.
            ItemStack grown = output.copy();
            grown.grow(result.getCount());
            inventory.setStackInSlot(OUTPUT_SLOT, grown);
        }
        // One jar of sap is used per jar of syrup, after the output is written.
        inventory.extractItem(INPUT_SLOT, 1, false);
    }

    /** The boiling wakes every sleeping Grubber within WAKE_RANGE blocks. */
    private void wakeGrubbers(ServerLevel level) {
        // Searches the block's box grown by 8 in every direction, a cube 17 blocks across, keeping
        // only entities of the grubber type.
        for (LegacyMob mob : level.getEntitiesOfClass(LegacyMob.class, new AABB(worldPosition).inflate(WAKE_RANGE),
                candidate -> candidate.getType() == LegacyWorldContent.mobType("grubber"))) {
            if (!mob.isGrubberAwake()) {
                mob.setGrubberAwake(true);
            }
        }
    }

    public boolean stillValid(Player player) {
        // 64 is 8 squared: the player must be within 8 blocks of the block's centre, and this must
        // still be the block entity at its position.
        return level != null
            && level.getBlockEntity(worldPosition) == this
            && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    public static boolean isFuel(ItemStack stack) {
        // Only pyre logs count, and an empty stack never does.
        return !stack.isEmpty() && stack.is(LegacyContent.item("pyre_log"));
    }

    private static int burnTime(ItemStack stack) {
        return isFuel(stack) ? FUEL_TICKS : 0;
    }

    private static ItemStack resultFor(ItemStack input) {
        // Any other item yields EMPTY, which canProcess treats as not cookable.
        return !input.isEmpty() && input.is(LegacyContent.item("jar_of_sap"))
            ? new ItemStack(LegacyContent.item("jar_of_syrup"))
            : ItemStack.EMPTY;
    }

    public boolean isBurning() {
        return burnTime > 0;
    }

    public int burnTime() {
        return burnTime;
    }

    public int currentBurnTime() {
        return currentBurnTime;
    }

    public int cookTime() {
        return cookTime;
    }

    public int totalCookTime() {
        return totalCookTime;
    }

    public ContainerData dataAccess() {
        return dataAccess;
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Evaporator");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Passes the live dataAccess, so the menu shares the same timers serverTick changes.
        return new LegacySapEvaporatorMenu(containerId, inventory, this, dataAccess);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // currentBurnTime is not written; loadAdditional derives it.
        tag.putInt("BurnTime", burnTime);
        tag.putInt("CookTime", cookTime);
        tag.putInt("TotalCookTime", totalCookTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The inventory loads first: filling the input slot resets the timers read after it.
        super.loadAdditional(tag, registries);
        // Type 3 is the NBT int tag; a missing or non-int value loads as 0, and stored values are
        // clamped as in dataAccess.set.
        burnTime = tag.contains("BurnTime", 3) ? Mth.clamp(tag.getInt("BurnTime"), 0, FUEL_TICKS) : 0;
        cookTime = tag.contains("CookTime", 3) ? Mth.clamp(tag.getInt("CookTime"), 0, COOK_TICKS) : 0;
        int saved = tag.contains("TotalCookTime", 3) ? tag.getInt("TotalCookTime") : 0;
        totalCookTime = saved <= 0 ? COOK_TICKS : Mth.clamp(saved, 1, COOK_TICKS);
        // After a reload this is 500 only if a pyre log sits in the fuel slot, and 0 otherwise.
        currentBurnTime = burnTime(getItem(FUEL_SLOT));
        // Set last, after the inventory load, so the next input change compares against the loaded
        // stack.
        observedInput = getItem(INPUT_SLOT).copy();
    }
}
