/*
 * Runs a three-slot compression machine that turns 25 or more of a supported ingot in the input
 * slot into one condensed item in the output slot after 500 ticks. While it works, a preview slot
 * shows the input. Progress is -1 when idle and 0 to 500 while working. serverTick advances it,
 * and onInventoryChanged restarts it when a different item is put in. updateSlot and the setters
 * let other code write slots or progress without that restart. The menu reads progress through
 * dataAccess, and the saved tag adds Progress beside whatever the base class stores.
 */
package xol.lostinfinity.content;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Compresses ingots into condensed items over time, spawning Duskers while it works. */
public final class LegacyCompressionTableBlockEntity extends LegacyMachineBlockEntity implements MenuProvider {
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;
    public static final int PREVIEW_SLOT = 2;
    public static final int REQUIRED_INPUT = 25;
    public static final int PROGRESS_TICKS = 500;
    public static final int DUSKER_INTERVAL = 100;

    /**
     * -1 means idle. Every write clamps the value to the range -1 to PROGRESS_TICKS.
     */
    private int progress = -1;
    /**
     * Copy of the input as last seen. It tells a new item apart from a count change of the same
     * item.
     */
    private ItemStack observedInput = ItemStack.EMPTY;
    /**
     * Set by updateSlot so that its own write to the input does not restart progress.
     */
    private boolean suppressInputReset;
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            // Only index 0 exists, and it carries progress to the menu. Other indices read as 0.
            return index == 0 ? progress : 0;
        }
        @Override
        public void set(int index, int value) {
            if (index == 0) progress = Math.max(-1, Math.min(PROGRESS_TICKS, value));
        }
        @Override
        public int getCount() {
            return 1;
        }
    };

    LegacyCompressionTableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 3);
    }

    @Override
    protected void onInventoryChanged(int slot) {
        if (slot == INPUT_SLOT && !suppressInputReset) {
            ItemStack input = getItem(INPUT_SLOT);
            // The same item with the same components keeps progress, so adding or removing ingots
            // of one kind does not restart the run. An empty input never counts as the same and
            // sets progress to 0, which the next tick turns to -1 if fewer than 25 items remain.
            boolean sameInput = !input.isEmpty() && ItemStack.isSameItemSameComponents(input, observedInput);
            if (!sameInput) progress = 0;
            observedInput = input.copy();
        }
        super.onInventoryChanged(slot);
    }

    @Override
    public void serverTick(ServerLevel level) {
        progress = Math.max(-1, Math.min(PROGRESS_TICKS, progress));
        boolean wasProgressing = progress > -1;
        boolean changed = false;
        // A working machine gains one tick here, before the checks below. An idle one stays at -1
        // for this tick.
        if (wasProgressing) progress++;
        ItemStack input = getItem(INPUT_SLOT);
        if ((wasProgressing || !input.isEmpty()) && canProgress()) {
            // Progress counts up from 1 after a start, so Duskers spawn at 100, 200, 300 and 400.
            // None spawns at 500, and none at -1, whose remainder is -1.
            if (progress % DUSKER_INTERVAL == 0 && progress < PROGRESS_TICKS) spawnDusker(level);
            // Starting from idle fills the preview slot with a copy of the input. A restart set to
            // 0 by onInventoryChanged does not pass through this branch.
            if (progress == -1 && canProgress()) {
                progress = 0;
                inventory.setStackInSlot(PREVIEW_SLOT, input.copy());
                changed = true;
            }
            if (progress >= PROGRESS_TICKS && canProgress()) {
                compressItem(level);
                // Progress returns to -1 after compressing, so with enough input left the next
                // tick starts a new cycle.
                progress = -1;
                changed = true;
            }
        }
        // Too little input cancels any run and marks the entity changed on every such tick.
        if (!canProgress()) {
            if (progress != -1) progress = -1;
            changed = true;
        }
        if (changed) setChanged();
    }

    private void spawnDusker(ServerLevel level) {
        LegacyMob dusker = Objects.requireNonNull(
                LegacyWorldContent.mobType("dusker").create(level), "Unable to create recovered Dusker");
        // Spawns the Dusker 13 blocks straight above the table. requireNonNull throws if the mob
        // type cannot create an entity.
        dusker.setPos(worldPosition.getX(), worldPosition.getY() + 13, worldPosition.getZ());
        level.addFreshEntity(dusker);
    }

    private void compressItem(ServerLevel level) {
        ItemStack result = resultFor(getItem(INPUT_SLOT));
        inventory.setStackInSlot(PREVIEW_SLOT, ItemStack.EMPTY);
        ItemStack output = getItem(OUTPUT_SLOT);
        boolean completed = true;
        if (output.isEmpty()) {
            inventory.setStackInSlot(OUTPUT_SLOT, result.copy());
        } else if (output.getItem() == result.getItem()) {
            ItemStack grownOutput = output.copy();
            grownOutput.grow(1);
            inventory.setStackInSlot(OUTPUT_SLOT, grownOutput);
        } else {
            // An output slot holding another item blocks the result. The input is kept, but the
            // preview is cleared and progress still returns to -1, so the full 500 ticks and their
            // Duskers run again.
            completed = false;
        }
        if (completed) {
            ItemStack reducedInput = getItem(INPUT_SLOT).copy();
            // Exactly 25 items are taken per condensed item. For example, 60 ingots leave 35.
            reducedInput.shrink(REQUIRED_INPUT);
            inventory.setStackInSlot(INPUT_SLOT, reducedInput);
            level.levelEvent(1030, worldPosition, 0);
        }
    }

    public boolean canProgress() {
        ItemStack input = getItem(INPUT_SLOT);
        // Looks only at the count, not at the item kind.
        return !input.isEmpty() && input.getCount() >= REQUIRED_INPUT;
    }

    public static boolean isCompressible(ItemStack stack) {
        return !resultFor(stack).isEmpty();
    }

    public static ItemStack resultFor(ItemStack input) {
        if (input.isEmpty()) return ItemStack.EMPTY;
        var inputId = BuiltInRegistries.ITEM.getKey(input.getItem());
        // Only items registered under the lostinfinity namespace map to an output. For example,
        // lostinfinity:polarium_ingot gives one polarium_condensed, and anything else gives an
        // empty stack.
        if (inputId == null || !"lostinfinity".equals(inputId.getNamespace())) return ItemStack.EMPTY;
        String outputId = switch (inputId.getPath()) {
            case "emberium_ingot" -> "emberium_condensed";
            case "noxerium_ingot" -> "noxerium_condensed";
            case "incadium_ingot" -> "incadium_condensed";
            case "kylaxium_ingot" -> "kylaxium_condensed";
            case "hextorium_ingot" -> "hextorium_condensed";
            case "vellorium_ingot" -> "vellorium_condensed";
            case "xerovium_ingot" -> "xerovium_condensed";
            case "detherium_ingot" -> "detherium_condensed";
            case "polarium_ingot" -> "polarium_condensed";
            case "astrallium_ingot" -> "astrallium_condensed";
            case "olysium_ingot" -> "olysium_condensed";
            case "etherium_ingot" -> "etherium_condensed";
            case "malicium_ingot" -> "malicium_condensed";
            case "biosynthium_ingot" -> "biosynthium_condensed";
            case "kyvorium_ingot" -> "kyvorium_condensed";
            case "phytrosium_ingot" -> "phytrosium_condensed";
            case "crystonium_ingot" -> "crystonium_condensed";
            default -> null;
        };
        return outputId == null ? ItemStack.EMPTY : new ItemStack(LegacyContent.item(outputId));
    }

    public int updateProgress(int increment) {
        // Adding as long keeps a huge increment from wrapping before the clamp. For example, 400
        // plus Integer.MAX_VALUE ends as 500.
        long next = (long) progress + increment;
        progress = (int) Math.max(-1L, Math.min(PROGRESS_TICKS, next));
        setChanged();
        return progress;
    }

    public void updateSlot(int index, ItemStack stack) {
        // The flag is cleared in finally, so a throwing write cannot leave later input changes
        // unable to restart progress.
        suppressInputReset = true;
        try {
            inventory.setStackInSlot(index, stack);
        } finally {
            suppressInputReset = false;
        }
        // Recording the new input means a later change to the same item keeps progress.
        if (index == INPUT_SLOT) observedInput = stack.copy();
        setChanged();
    }

    public int progress() { return progress; }
    public int setProgress(int value) {
        progress = Math.max(-1, Math.min(PROGRESS_TICKS, value));
        setChanged();
        return progress;
    }
    public double progressFraction() {
        // Idle -1 reads as 0. For example, progress 250 gives 0.5.
        return Mth.clamp(progress >= 0 ? progress / (double) PROGRESS_TICKS : 0.0D, 0.0D, 1.0D);
    }
    public ItemStack preview() { return getItem(PREVIEW_SLOT); }
    public ContainerData dataAccess() { return dataAccess; }

    public boolean stillValid(Player player) {
        // Stays valid while this entity is still the one at its position and the player is within
        // 8 blocks of its centre, since 64 is 8 squared.
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D,
                        worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Compression Table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new LegacyCompressionTableMenu(containerId, inventory, this, dataAccess);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Tag type 3 is an integer tag. A missing or differently typed value leaves the table idle
        // at -1.
        progress = tag.contains("Progress", 3)
                ? Math.max(-1, Math.min(PROGRESS_TICKS, tag.getInt("Progress"))) : -1;
        // observedInput is not saved, so it is rebuilt from the loaded input. That keeps the next
        // change to the same item from restarting progress.
        observedInput = getItem(INPUT_SLOT).copy();
    }
}
