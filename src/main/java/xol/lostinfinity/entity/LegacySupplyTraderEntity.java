/*
 * A merchant that keeps four synced counters and a nine-slot inventory, and saves both with its
 * trade mode in the entity's NBT. Sneaking flips the mode. Plain use opens LegacySupplyTraderMenu
 * on the server and writes the entity id and deposit flag into the open packet, so the client can
 * build the matching menu. The counters are reached by index through getCount and setCount, and
 * the static recipe table names which counter index each store page uses.
 */
package xol.lostinfinity.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacySupplyTraderMenu;
import xol.lostinfinity.network.LegacyNetworkHooks;

/**
 * Takes shipment boxes and sells tokens for what they held. Counters 0 to 3 count the four
 * shipment goods (azure leaves, constricting vines, lucient ingots, bumble blossoms); recipe i
 * spends counter i. Sneak-use switches between deposit mode 0 and selling mode 1, plain use
 * opens the menu of the current mode.
 */
public class LegacySupplyTraderEntity extends LegacyMerchantEntity {
    /** Synced, so the store screen shows the stock the server holds. */
    private static final List<EntityDataAccessor<Integer>> COUNTS = List.of(
            SynchedEntityData.defineId(LegacySupplyTraderEntity.class, EntityDataSerializers.INT),
            SynchedEntityData.defineId(LegacySupplyTraderEntity.class, EntityDataSerializers.INT),
            SynchedEntityData.defineId(LegacySupplyTraderEntity.class, EntityDataSerializers.INT),
            SynchedEntityData.defineId(LegacySupplyTraderEntity.class, EntityDataSerializers.INT));
    /**
     * Worked examples: page 0 takes 15 of counter 0 for 1 token, and page 2 takes 3 of counter 2
     * for 3 tokens. The icons step 16 pixels along the row at y 40. List.of is unmodifiable, so
     * recipes() can return it as is.
     */
    private static final List<SupplyRecipe> RECIPES = List.of(
            new SupplyRecipe(0, "amazonite_token", 15, 1, 176, 40),
            new SupplyRecipe(1, "amazonite_token", 10, 1, 192, 40),
            new SupplyRecipe(2, "amazonite_token", 3, 3, 208, 40),
            new SupplyRecipe(3, "amazonite_token", 4, 1, 224, 40));

    /**
     * Separate from the counters; it is saved and loaded by slot index.
     */
    private final SimpleContainer inventory = new SimpleContainer(9);
    /**
     * Only ever 0 or 1, because setTradeMode clamps every value.
     */
    private int tradeMode;

    /**
     * One store page: buyAmount of counter id buys sellAmount of the output; the page icon is the
     * 16x16 square at pixelX, pixelY of the store texture.
     */
    public record SupplyRecipe(int id, String outputId, int buyAmount, int sellAmount, int pixelX, int pixelY) {
        /**
         * Null when the id has no registered item, so callers must check before building a stack.
         */
        @Nullable
        public Item output() { return LegacyContent.item(outputId); }
    }

    @SuppressWarnings("unchecked")
    public LegacySupplyTraderEntity(EntityType<? extends LegacyMob> type, Level level) {
        super((EntityType<? extends LegacyMerchantEntity>) type, level);
    }

    public static List<SupplyRecipe> recipes() { return RECIPES; }

    /**
     * index must be 0 to 3; List.get throws otherwise.
     */
    public static SupplyRecipe recipe(int index) { return RECIPES.get(index); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every counter must be defined here or entityData.get would fail; a new trader starts
        // with all four at 0.
        for (EntityDataAccessor<Integer> count : COUNTS) builder.define(count, 0);
    }

    /**
     * index 0 to 3 is the same index used by RECIPES ids.
     */
    public int getCount(int index) { return entityData.get(COUNTS.get(index)); }

    public void setCount(int index, int count) { entityData.set(COUNTS.get(index), count); }

    /**
     * The numbered accessors are 1-based, so ItemN maps to index N-1.
     */
    public int getItem1Count() { return getCount(0); }
    public int getItem2Count() { return getCount(1); }
    public int getItem3Count() { return getCount(2); }
    public int getItem4Count() { return getCount(3); }
    public void setItem1Count(int count) { setCount(0, count); }
    public void setItem3Count(int count) { setCount(2, count); }

    public int getTradeMode() { return tradeMode; }

    /**
     * Any value other than 1 falls back to 0, deposit mode.
     */
    public void setTradeMode(int mode) { tradeMode = mode == 1 ? 1 : 0; }

    public void setInventorySlotContents(int slot, ItemStack stack) { inventory.setItem(slot, stack); }

    /** How many of the item the trader's own inventory holds, over all slots. */
    public int stock(Item item) {
        // For example, slots holding 5 and 3 of the item give 8.
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(item)) total += inventory.getItem(slot).getCount();
        }
        return total;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide) return InteractionResult.sidedSuccess(true);
        if (player.isShiftKeyDown()) {
            // Flips 0 and 1, which works because tradeMode is always one of them.
            setTradeMode(1 - tradeMode);
            player.sendSystemMessage(Component.literal(tradeMode == 1 ? "Supply Trader: Now selling." : "Supply Trader: Now taking deposits."));
            return InteractionResult.sidedSuccess(false);
        }
        // Captured once, so the menu built here and the flag sent to the client cannot disagree.
        boolean deposit = tradeMode == 0;
        // LegacyMenus reads the entity id first, then the deposit flag.
        LegacyNetworkHooks.openScreen(player, new SimpleMenuProvider(
                (windowId, playerInventory, opener) -> new LegacySupplyTraderMenu(windowId, playerInventory, this, deposit),
                Component.literal("Supply Trader")), buffer -> {
                    // The client reads these two values in this order, so the writes must stay in
                    // this order.
                    buffer.writeVarInt(getId());
                    buffer.writeBoolean(deposit);
                });
        return InteractionResult.sidedSuccess(false);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("TradeMode", tradeMode);
        // Keys run from Item1Count to Item4Count, one past the index.
        for (int index = 0; index < COUNTS.size(); index++) tag.putInt("Item" + (index + 1) + "Count", getCount(index));
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // Empty slots are left out; the Slot number kept with each entry preserves the gaps.
            if (inventory.getItem(slot).isEmpty()) continue;
            CompoundTag entry = LegacyItemStackData.save(inventory.getItem(slot));
            entry.putInt("Slot", slot);
            items.add(entry);
        }
        tag.put("Inventory", items);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getInt gives 0 for a missing key, so a save without these keys loads in deposit mode
        // with zero counters.
        setTradeMode(tag.getInt("TradeMode"));
        for (int index = 0; index < COUNTS.size(); index++) setCount(index, tag.getInt("Item" + (index + 1) + "Count"));
        // Gives an empty list when the key is missing or holds another type.
        ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
        for (int index = 0; index < items.size(); index++) {
            CompoundTag entry = items.getCompound(index);
            int slot = entry.getInt("Slot");
            // Slot numbers outside 0 to 8 are dropped. The container is not cleared first, so
            // slots absent from the list keep what they held.
            if (slot >= 0 && slot < inventory.getContainerSize()) inventory.setItem(slot, LegacyItemStackData.of(entry));
        }
    }
}
