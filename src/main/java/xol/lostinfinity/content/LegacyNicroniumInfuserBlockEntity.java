/*
 * Three-slot machine that turns nicronium into infused nicronium, burning powerful polarcronite as
 * fuel. Each server tick it re-clamps its counters, burns down, lights a new fuel item when idle
 * and able to process, advances cooking, and gives players other than the placer an intangible
 * effect while cooking. The burning flag is pushed to the block only when it changes.
 * ContainerData shares the four counters with the menu, and save and load round-trip the counters
 * and the placer UUID.
 */
package xol.lostinfinity.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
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

public final class LegacyNicroniumInfuserBlockEntity extends LegacyMachineBlockEntity implements MenuProvider {
    public static final int INPUT_SLOT = 0;
    public static final int FUEL_SLOT = 1;
    public static final int OUTPUT_SLOT = 2;
    /**
     * One fuel item lasts 1000 ticks and one result needs 1500 cook ticks, so a second fuel item
     * is lit partway through the first result.
     */
    public static final int FUEL_TICKS = 1_000;
    public static final int COOK_TICKS = 1_500;
    /**
     * Used both as the half-width of the search box and as the radius of the distance check.
     */
    public static final double AURA_RANGE = 500.0D;

    private int burnTime;
    private int currentBurnTime;
    private int cookTime;
    private int totalCookTime;
    private @Nullable UUID placerId;
    /**
     * Snapshot of the input slot, compared on change to tell a new item from a count change.
     */
    private ItemStack observedInput = ItemStack.EMPTY;

    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            // Indices 0 to 3 are burn time, current burn time, cook time and total cook time; the
            // menu reads them in this order.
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
                // A non-positive total falls back to COOK_TICKS, matching serverTick and load, so
                // the divisor of cook progress is never zero.
                case 3 -> totalCookTime = value <= 0 ? COOK_TICKS : Mth.clamp(value, 1, COOK_TICKS);
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    LegacyNicroniumInfuserBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state) {
        super(type, position, state, 3);
    }

    @Override
    protected void onInventoryChanged(int slot) {
        if (slot == INPUT_SLOT) {
            ItemStack input = getItem(INPUT_SLOT);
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
        // Insertion is allowed only into the input and fuel slots; the output slot never accepts
        // items.
        return slot < OUTPUT_SLOT;
    }

    public void serverTick(ServerLevel level, BlockState current) {
        // The counters are re-clamped every tick because the menu and loaded data can set them.
        burnTime = Mth.clamp(burnTime, 0, FUEL_TICKS);
        currentBurnTime = Mth.clamp(currentBurnTime, 0, FUEL_TICKS);
        totalCookTime = totalCookTime <= 0 ? COOK_TICKS : Mth.clamp(totalCookTime, 1, COOK_TICKS);
        cookTime = Mth.clamp(cookTime, 0, totalCookTime);
        boolean wasBurning = isBurning();
        boolean changed = false;

        if (isBurning()) {
            burnTime--;
            changed = true;
            // Plays every 40 ticks of burning, with pitch between 0.5 and 1.5.
            if (burnTime % 40 == 0) {
                level.playSound(null, worldPosition, LegacyContent.sound("infuser"), SoundSource.BLOCKS, 1.5F, 0.5F + level.random.nextFloat());
            }
        }

        ItemStack input = getItem(INPUT_SLOT);
        ItemStack fuel = getItem(FUEL_SLOT);
        // && binds tighter, so this reads isBurning() || (fuel present && input present).
        if (isBurning() || !fuel.isEmpty() && !input.isEmpty()) {
            if (!isBurning() && canProcess()) {
                // canProcess does not check the fuel type; non-fuel in the fuel slot gives burn
                // time 0, so nothing is lit or consumed.
                currentBurnTime = burnTime = burnTime(fuel);
                if (isBurning()) {
                    changed = true;
                    consumeFuel();
                }
            }
            // canProcess also needs a non-empty fuel slot, so once the last fuel item is used up,
            // progress resets while the remaining burn still counts down.
            if (isBurning() && canProcess()) {
                cookTime++;
                changed = true;
                // The aura is applied on every cooking tick, not only when an item finishes.
                applyIntangibleAura(level);
                if (cookTime >= totalCookTime) {
                    cookTime = 0;
                    totalCookTime = COOK_TICKS;
                    processItem();
                }
            } else if (cookTime != 0) {
                cookTime = 0;
                changed = true;
            }
        } else if (cookTime > 0) {
            cookTime = Mth.clamp(cookTime - 2, 0, totalCookTime);
            changed = true;
        }

        // The block is updated only when burning starts or stops.
        if (wasBurning != isBurning()) {
            LegacyNicroniumInfuserBlock.setBurning(level, worldPosition, isBurning());
            changed = true;
        }
        if (changed) {
            setChanged();
        }
    }

    private void consumeFuel() {
        ItemStack fuel = getItem(FUEL_SLOT);
        if (fuel.isEmpty()) {
            return;
        }
        Item item = fuel.getItem();
        inventory.extractItem(FUEL_SLOT, 1, false);
        // When the last fuel item leaves, its crafting remainder, if any, takes the slot.
        if (getItem(FUEL_SLOT).isEmpty() && item.hasCraftingRemainingItem()) {
            inventory.setStackInSlot(FUEL_SLOT, new ItemStack(item.getCraftingRemainingItem()));
        }
    }

    private boolean canProcess() {
        ItemStack input = getItem(INPUT_SLOT);
        ItemStack fuel = getItem(FUEL_SLOT);
        if (input.isEmpty() || fuel.isEmpty()) {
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
        // Matches the item only, ignoring components, before merging into the output.
        if (!ItemStack.isSameItem(output, result)) {
            return false;
        }
        int resultCount = output.getCount() + result.getCount();
        // The merged count must fit both the slot limit and the stack size, e.g. an output of 64
        // with a max of 64 plus one result gives 65 and blocks processing.
        return resultCount <= inventory.getSlotLimit(OUTPUT_SLOT) && resultCount <= output.getMaxStackSize();
    }

    private void processItem() {
        // Rechecked because the slots can change between the tick's check and completion.
        if (!canProcess()) {
            return;
        }
        ItemStack result = resultFor(getItem(INPUT_SLOT));
        ItemStack output = getItem(OUTPUT_SLOT);
        if (output.isEmpty()) {
            inventory.setStackInSlot(OUTPUT_SLOT, result.copy());
        } else {
            ItemStack grown = output.copy();
            grown.grow(result.getCount());
            inventory.setStackInSlot(OUTPUT_SLOT, grown);
        }
        // Each result consumes one input item.
        inventory.extractItem(INPUT_SLOT, 1, false);
    }

    private void applyIntangibleAura(ServerLevel level) {
        if (placerId == null) {
            return;
        }
        AABB area = new AABB(
            worldPosition.getX() - AURA_RANGE, worldPosition.getY() - AURA_RANGE, worldPosition.getZ() - AURA_RANGE,
            worldPosition.getX() + AURA_RANGE, worldPosition.getY() + AURA_RANGE, worldPosition.getZ() + AURA_RANGE
        );
        for (Player player : level.getEntitiesOfClass(Player.class, area)) {
            // Players must lie inside the box and also be strictly closer than 500 blocks to the
            // block's corner coordinates; the placer is skipped.
            if (!player.getUUID().equals(placerId) && !(player.distanceToSqr(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ()) >= AURA_RANGE * AURA_RANGE)) {
                // Lasts 200 ticks at amplifier 0 and is reapplied on every cooking tick, so it
                // persists while cooking continues.
                player.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("intangible"), 200, 0));
            }
        }
    }

    public boolean stillValid(Player player) {
        // Valid while this exact block entity is still at its position and the player is within 8
        // blocks (64 squared) of the block's center.
        return level != null
            && level.getBlockEntity(worldPosition) == this
            && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    public static boolean isFuel(ItemStack stack) {
        return !stack.isEmpty() && stack.is(LegacyContent.item("powerful_polarcronite"));
    }

    private static int burnTime(ItemStack stack) {
        return isFuel(stack) ? FUEL_TICKS : 0;
    }

    private static ItemStack resultFor(ItemStack input) {
        return !input.isEmpty() && input.is(LegacyContent.item("nicronium"))
            ? new ItemStack(LegacyContent.item("infused_nicronium"))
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

    public void setPlacer(Player placer) {
        this.placerId = placer.getUUID();
        setChanged();
    }

    public @Nullable UUID placerId() {
        return placerId;
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Infuser");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Opening the menu records the opener as placer, replacing any earlier value.
        setPlacer(player);
        return new LegacyNicroniumInfuserMenu(containerId, inventory, this, dataAccess);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Values are cast to short and stored as int tags; the clamped ranges, at most 1500, fit
        // in a short unchanged.
        tag.putInt("BurnTime", (short) burnTime);
        tag.putInt("CookTime", (short) cookTime);
        tag.putInt("TotalCookTime", (short) totalCookTime);
        // Removes any single "Placer" UUID entry so that only the Most and Least pair is written.
        tag.remove("Placer");
        if (placerId != null) {
            tag.putLong("PlacerMost", placerId.getMostSignificantBits());
            tag.putLong("PlacerLeast", placerId.getLeastSignificantBits());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Tag type 3 is an int tag, matching how save writes these values; other types fall back
        // to 0.
        burnTime = tag.contains("BurnTime", 3) ? Mth.clamp(tag.getInt("BurnTime"), 0, FUEL_TICKS) : 0;
        cookTime = tag.contains("CookTime", 3) ? Mth.clamp(tag.getInt("CookTime"), 0, COOK_TICKS) : 0;
        int saved = tag.contains("TotalCookTime", 3) ? tag.getInt("TotalCookTime") : 0;
        totalCookTime = saved <= 0 ? COOK_TICKS : Mth.clamp(saved, 1, COOK_TICKS);
        // Type 4 is a long tag; with only one half present, the other half reads as 0.
        if (tag.contains("PlacerMost", 4) || tag.contains("PlacerLeast", 4)) {
            placerId = new UUID(tag.getLong("PlacerMost"), tag.getLong("PlacerLeast"));
        } else if (tag.hasUUID("Placer")) {
            placerId = tag.getUUID("Placer");
        } else {
            placerId = new UUID(0L, 0L);
        }
        // currentBurnTime is not saved; it is rebuilt from the fuel slot, giving 1000 when that
        // slot holds fuel and 0 otherwise.
        currentBurnTime = burnTime(getItem(FUEL_SLOT));
        // Reseeding the snapshot keeps the loaded input from counting as a change and resetting
        // cooking progress.
        observedInput = getItem(INPUT_SLOT).copy();
    }
}
