/*
 * Runs the crafting screen for several machines chosen by a string id: it lays out that machine's
 * input and output slots, recomputes the outputs from the inputs and consumes inputs when an
 * output is taken. A change to the inputs container fires its listener, which calls slotsChanged
 * and then updateResult; updateResult clears every output and asks LegacyRecoveredCraftingRecipes
 * for new results. Taking from an output slot runs takeResult, which uses up inputs or battery
 * power and then recomputes. Slots are added in a fixed order (machine inputs, machine outputs, 27
 * inventory slots, 9 hotbar slots), and quickMoveStack depends on that order.
 */
package xol.lostinfinity.content;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Output slots hold previews computed from the inputs, so the only real items the menu owns are
 * those in the input slots, plus deconstructor outputs left behind once one of them has been
 * taken.
 */
public final class LegacyRecoveredMachineMenu extends AbstractContainerMenu {
    private final Level level;
    private final BlockPos position;
    private final String machineId;
    private final SimpleContainer inputs;
    private final SimpleContainer outputs;
    /**
     * Charge cost from the last pick charging table recipe, reset to 0 on every updateResult and
     * read by takeResult.
     */
    private int pickChargeCost;

    /**
     * Reads the block position and then an id of at most 64 characters, so the sender must write
     * them in that order.
     */
    public LegacyRecoveredMachineMenu(int containerId, Inventory inventory, FriendlyByteBuf data) {
        this(containerId, inventory, inventory.player.level(), data.readBlockPos(), data.readUtf(64));
    }

    /**
     * The listener is attached before any slot exists and updateResult runs last, so the outputs
     * start matching the empty inputs; an unknown id throws from inputCount before any slot is
     * added.
     */
    public LegacyRecoveredMachineMenu(int containerId, Inventory inventory, Level level, BlockPos position, String machineId) {
        super(LegacyMenus.recoveredCrafting(), containerId);
        this.level = level;
        this.position = position;
        this.machineId = machineId;
        this.inputs = new SimpleContainer(inputCount(machineId));
        this.inputs.addListener(this::slotsChanged);
        this.outputs = new SimpleContainer(outputCount(machineId));
        addMachineSlots();
        addPlayerSlots(inventory);
        updateResult();
    }

    public String machineId() {
        return machineId;
    }

    /**
     * Together with imageHeight, this also places the player slots: the augmentor's height of 165
     * puts them one pixel higher than the 166 used by the other machines.
     */
    public int imageWidth() {
        return "augmentor".equals(machineId) ? 175 : 176;
    }

    public int imageHeight() {
        return "augmentor".equals(machineId) ? 165 : 166;
    }

    @Override
    public boolean stillValid(Player player) {
        Block block = LegacyContent.block(machineId);
        return block != null
                && level.getBlockState(position).is(block)
                && ("fabrication_table".equals(machineId) ? LegacyRecoveredGuiBlocks.isPowered(level, position, "fabrication_battery") : true)
                && ("modulator".equals(machineId) ? LegacyRecoveredGuiBlocks.isPowered(level, position, "modulation_battery") : true)
                && player.distanceToSqr(position.getX() + 0.5D, position.getY() + 0.5D, position.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        // Only the inputs are listened to; outputs are written only by updateResult.
        if (container == inputs) {
            updateResult();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack source = slot.getItem();
        ItemStack original = source.copy();
        // For example, the fabrication table has 7 inputs and 1 output, giving 8 machine slots: 0
        // to 6 are inputs, 7 is the output, 8 to 34 are the inventory and 35 to 43 the hotbar.
        int machineSlots = inputCount(machineId) + outputCount(machineId);
        // Player slots go into the inputs, where mayPlace and the per-slot stack limit decide what
        // fits.
        if (index >= machineSlots) {
            if (!moveItemStackTo(source, 0, inputCount(machineId), false)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= inputCount(machineId)) {
            if (!moveItemStackTo(source, machineSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(source, machineSlots, slots.size(), false)) {
            return ItemStack.EMPTY;
        }

        if (source.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY reports that nothing moved.
        if (source.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        // For an output slot this runs takeResult, so shift-clicking a result consumes inputs just
        // like taking it by hand.
        slot.onTake(player, source);
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Inputs are given back. Outputs are recomputed from inputs and are not real items until
        // taken, except the deconstructor's remaining outputs once some of them have been taken,
        // which are given back in place of the input they use up.
        if (!level.isClientSide) {
            if ("deconstructor".equals(machineId) && deconstructionStarted()) {
                // Removing one before the outputs are returned means the player gets the remaining
                // parts instead of the item they came from.
                inputs.getItem(0).shrink(1);
                clearContainer(player, outputs);
            }
            clearContainer(player, inputs);
        }
    }

    private void addMachineSlots() {
        switch (machineId) {
            case "deconstructor" -> {
                // One input that accepts anything, and four outputs in a column 19 pixels apart at
                // y 7, 26, 45 and 64.
                addInput(0, 80, 35, stack -> true);
                for (int i = 0; i < 4; i++) {
                    addOutput(i, 152, 7 + i * 19);
                }
            }
            case "pickchargingtable" -> {
                addInput(0, 27, 47, stack -> LegacyRecoveredCraftingRecipes.is(stack, "forgefirepickaxe"));
                addInput(1, 76, 47, stack -> LegacyRecoveredCraftingRecipes.chargeKey(stack) != null);
                addOutput(0, 134, 47);
            }
            case "fossil_combiner" -> {
                // Fifteen inputs in three rows of five, 19 pixels apart horizontally and 21 apart
                // vertically.
                int[][] positions = {{9, 14}, {28, 14}, {47, 14}, {66, 14}, {85, 14}, {9, 35}, {28, 35}, {47, 35}, {66, 35}, {85, 35}, {9, 56}, {28, 56}, {47, 56}, {66, 56}, {85, 56}};
                for (int i = 0; i < positions.length; i++) {
                    addInput(i, positions[i][0], positions[i][1], stack -> true);
                }
                addOutput(0, 134, 35);
            }
            case "fabrication_table" -> {
                int[][] positions = {{29, 11}, {57, 11}, {15, 35}, {43, 35}, {71, 35}, {29, 59}, {57, 59}};
                for (int i = 0; i < positions.length; i++) {
                    addInput(i, positions[i][0], positions[i][1], LegacyRecoveredCraftingRecipes::isFabricationInput);
                }
                addOutput(0, 134, 35);
            }
            case "modulator" -> {
                addInput(0, 13, 25, LegacyRecoveredCraftingRecipes::isModule);
                addInput(1, 13, 45, LegacyRecoveredCraftingRecipes::isModule);
                addInput(2, 46, 35, LegacyRecoveredCraftingRecipes::isArmor);
                addInput(3, 79, 14, stack -> true);
                addInput(4, 79, 35, stack -> true);
                addInput(5, 79, 56, stack -> true);
                addOutput(0, 134, 35);
            }
            case "module_creator" -> {
                addInput(0, 17, 17, stack -> true);
                addInput(1, 43, 17, stack -> true);
                addInput(2, 69, 17, stack -> true);
                // Slot 3 must hold a module container; updateResult needs it to be present but
                // passes only slots 0 to 2 to the recipe.
                addInput(3, 43, 54, stack -> LegacyRecoveredCraftingRecipes.is(stack, "module_container"));
                addOutput(0, 134, 35);
            }
            case "augmentor" -> {
                addInput(0, 27, 47, stack -> LegacyRecoveredCraftingRecipes.is(stack, "augmenticon_box"));
                // Accepts slides that have no charge key, the opposite of the pick charging
                // table's second slot.
                addInput(1, 76, 47, stack -> LegacyRecoveredCraftingRecipes.chargeKey(stack) == null && LegacyRecoveredCraftingRecipes.isSlide(stack));
                addOutput(0, 134, 47);
            }
            default -> throw new IllegalArgumentException("Unknown recovered GUI machine: " + machineId);
        }
    }

    /**
     * Each input holds one item, except the pick charging table's charge slot, which holds up to
     * 64 so the cost can be taken from a stack.
     */
    private void addInput(int index, int x, int y, Predicate<ItemStack> predicate) {
        addSlot(new Slot(inputs, index, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return predicate.test(stack);
            }

            @Override
            public boolean mayPickup(Player player) {
                // The deconstructor's input stays in place while some of its outputs have been taken.
                return !("deconstructor".equals(machineId) && deconstructionStarted());
            }

            @Override
            public int getMaxStackSize() {
                return "pickchargingtable".equals(machineId) && index == 1 ? 64 : 1;
            }
        });
    }

    /**
     * Outputs never accept placement; taking one passes the slot's index to takeResult.
     */
    private void addOutput(int index, int x, int y) {
        addSlot(new Slot(outputs, index, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return hasItem();
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                super.onTake(player, stack);
                takeResult(index);
            }
        });
    }

    private void addPlayerSlots(Inventory inventory) {
        // With the usual height of 166 this gives 84, so the inventory rows sit at 84, 102 and 120
        // and the hotbar at 142.
        int yOffset = imageHeight() - 82;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main rows; 0 to 8 are the hotbar.
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, yOffset + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, yOffset + 58));
        }
    }

    /**
     * Every output is cleared first, so a recipe that returns nothing leaves the slots empty;
     * broadcastChanges then sends the new contents to the client.
     */
    private void updateResult() {
        for (int i = 0; i < outputs.getContainerSize(); i++) {
            outputs.setItem(i, ItemStack.EMPTY);
        }
        pickChargeCost = 0;

        switch (machineId) {
            case "augmentor" -> outputs.setItem(0, LegacyRecoveredCraftingRecipes.augmentor(inputs.getItem(0), inputs.getItem(1)));
            case "module_creator" -> {
                if (!inputs.getItem(3).isEmpty()) {
                    outputs.setItem(0, LegacyRecoveredCraftingRecipes.moduleCreator(inputs.getItem(0), inputs.getItem(1), inputs.getItem(2)));
                }
            }
            case "modulator" -> outputs.setItem(0, LegacyRecoveredCraftingRecipes.modulator(inputs.getItem(0), inputs.getItem(1), inputs.getItem(2), inputs.getItem(3), inputs.getItem(4), inputs.getItem(5)));
            case "fossil_combiner" -> outputs.setItem(0, LegacyRecoveredCraftingRecipes.fossilCombiner(inputArray()));
            case "deconstructor" -> {
                List<ItemStack> results = LegacyRecoveredCraftingRecipes.deconstruct(inputs.getItem(0));
                // Only the first four results fit; any further results are not shown.
                for (int i = 0; i < results.size() && i < outputs.getContainerSize(); i++) {
                    outputs.setItem(i, results.get(i));
                }
            }
            case "pickchargingtable" -> {
                LegacyRecoveredCraftingRecipes.ChargeResult charged = LegacyRecoveredCraftingRecipes.charge(inputs.getItem(0), inputs.getItem(1));
                pickChargeCost = charged.cost();
                outputs.setItem(0, charged.output());
            }
            case "fabrication_table" -> outputs.setItem(0, LegacyRecoveredCraftingRecipes.fabrication(inputArray()));
            default -> {
            }
        }
        broadcastChanges();
    }

    private ItemStack[] inputArray() {
        ItemStack[] result = new ItemStack[inputs.getContainerSize()];
        for (int i = 0; i < result.length; i++) {
            result[i] = inputs.getItem(i);
        }
        return result;
    }

    /**
     * True once the player has taken at least one deconstructor output: if the recipe gives three
     * parts and part 1 has been taken, output 1 is empty while result 1 is not.
     */
    private boolean deconstructionStarted() {
        List<ItemStack> results = LegacyRecoveredCraftingRecipes.deconstruct(inputs.getItem(0));
        for (int i = 0; i < results.size() && i < outputs.getContainerSize(); i++) {
            if (!results.get(i).isEmpty() && outputs.getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only on the server; the client gets the resulting slot contents through
     * broadcastChanges.
     */
    private void takeResult(int outputIndex) {
        if (level.isClientSide) {
            return;
        }
        switch (machineId) {
            case "pickchargingtable" -> {
                // Read into a local first, because setItem on the pickaxe slot fires the listener,
                // and updateResult then recomputes pickChargeCost from an empty pickaxe slot.
                int cost = pickChargeCost;
                inputs.setItem(0, ItemStack.EMPTY);
                ItemStack crystal = inputs.getItem(1).copy();
                // Uses the cost recorded by the updateResult that produced the taken output, so
                // that update must have run with the same inputs.
                crystal.shrink(cost);
                inputs.setItem(1, crystal);
            }
            case "module_creator", "fossil_combiner" -> consumeInputs();
            case "modulator" -> {
                consumeInputs();
                consumeBatteryPower("modulation_battery", "unpowered_modulation_battery");
            }
            case "fabrication_table" -> {
                consumeInputs();
                consumeBatteryPower("fabrication_battery", "unpowered_fabrication_battery");
            }
            case "deconstructor" -> {
                // The deconstructor's input is used up only when the last output has been taken.
                boolean empty = true;
                for (int i = 0; i < outputs.getContainerSize(); i++) {
                    if (!outputs.getItem(i).isEmpty()) {
                        empty = false;
                        break;
                    }
                }
                if (empty) {
                    // The stack is shrunk in place, which does not notify the container, so
                    // updateResult has to be called by hand.
                    inputs.getItem(0).shrink(1);
                    updateResult();
                }
            }
            case "augmentor" -> inputs.clearContent();
            default -> consumeInputs();
        }
        // The deconstructor is skipped because recomputing would refill outputs that have already
        // been taken.
        if (!"deconstructor".equals(machineId)) {
            updateResult();
        }
        level.levelEvent(1030, position, 0);
    }

    /**
     * Takes one item from each non-empty input; setItem notifies the container, which recomputes
     * the result.
     */
    private void consumeInputs() {
        for (int i = 0; i < inputs.getContainerSize(); i++) {
            ItemStack stack = inputs.getItem(i);
            if (!stack.isEmpty()) {
                stack.shrink(1);
                inputs.setItem(i, stack);
            }
        }
    }

    /**
     * Looks at the four blocks beside the block below the machine and turns every powered battery
     * there into its unpowered form, not just the first one found; if either block is not
     * registered, nothing changes.
     */
    private void consumeBatteryPower(String poweredId, String unpoweredId) {
        Block powered = LegacyContent.block(poweredId);
        Block unpowered = LegacyContent.block(unpoweredId);
        if (powered == null || unpowered == null) {
            return;
        }
        for (BlockPos offset : new BlockPos[] {position.below().north(), position.below().west(), position.below().east(), position.below().south()}) {
            if (level.getBlockState(offset).is(powered)) {
                level.setBlockAndUpdate(offset, unpowered.defaultBlockState());
            }
        }
    }

    /**
     * These counts must match the slots added in addMachineSlots, or quickMoveStack's index ranges
     * break.
     */
    static int inputCount(String id) {
        return switch (id) {
            case "deconstructor" -> 1;
            case "pickchargingtable" -> 2;
            case "fossil_combiner" -> 15;
            case "fabrication_table" -> 7;
            case "modulator" -> 6;
            case "module_creator" -> 4;
            case "augmentor" -> 2;
            default -> throw new IllegalArgumentException(id);
        };
    }

    static int outputCount(String id) {
        // Unlike inputCount, an unknown id does not throw here and gets 1.
        return "deconstructor".equals(id) ? 4 : 1;
    }
}
