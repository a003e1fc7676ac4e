/*
 * Backs a trader screen that runs in one of two modes, fixed when the menu is built. In deposit
 * mode, one slot takes shipment boxes, and the item ids stored in each box are tallied into the
 * trader's per-recipe counts. In shop mode, the same slot shows a read-only preview of the current
 * page's reward. A listener on the one-slot container drives deposits, while button clicks change
 * the page or buy, which takes stock and puts the reward on the cursor. refreshOutput keeps the
 * preview in step with the trader's counts after each page change, purchase and broadcast, and the
 * menu stays open only while the player is near a living trader in the same level.
 */
package xol.lostinfinity.content;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.entity.LegacySupplyTraderEntity;

public final class LegacySupplyTraderMenu extends AbstractContainerMenu {
    /**
     * Caps how many entries of a box's id array are read in one deposit; entries past this are
     * ignored.
     */
    private static final int MAX_SHIPMENT_ITEMS = 28;
    private static final int CONTENT_SLOT = 0;
    /**
     * Slot layout: index 0 is the content slot, 1-27 the main inventory and 28-36 the hotbar; each
     * END value is exclusive.
     */
    private static final int PLAYER_START = 1;
    private static final int PLAYER_END = PLAYER_START + 27;
    private static final int HOTBAR_START = PLAYER_END;
    private static final int HOTBAR_END = HOTBAR_START + 9;
    private final Inventory playerInventory;
    private final LegacySupplyTraderEntity trader;
    private final boolean depositMode;
    private final SimpleContainer content;
    /**
     * Re-entry guard, needed because processShipmentBox edits the very container whose listener
     * calls it.
     */
    private boolean processingDeposit;
    /**
     * Index of the shown recipe, kept inside the recipe list by setPage.
     */
    private int page;

    public LegacySupplyTraderMenu(
            int containerId,
            Inventory playerInventory,
            LegacySupplyTraderEntity trader,
            boolean depositMode
    ) {
        super(LegacyMenus.supplyTrader(), containerId);
        this.playerInventory = playerInventory;
        this.trader = trader;
        this.depositMode = depositMode;
        this.content = new SimpleContainer(1);
        // Fires on every change to the slot; in shop mode those changes are only refreshOutput's
        // preview updates, so nothing runs.
        this.content.addListener(container -> {
            if (depositMode) {
                processShipmentBox();
            }
        });
        if (depositMode) {
            // The deposit slot accepts only shipment boxes; if that item isn't registered, nothing
            // can be placed at all.
            addSlot(new Slot(content, CONTENT_SLOT, 80, 35) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    Item box = LegacyContent.item("shipment_box");
                    return box != null && stack.is(box);
                }
            });
        } else {
            // The shop slot is display-only: it can't be placed into or taken from, so buying goes
            // through the menu button instead.
            addSlot(new Slot(content, CONTENT_SLOT, 120, 33) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }

                @Override
                public boolean mayPickup(Player player) {
                    return false;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9-35 form the main grid; for example, row 1, column 2 is index
                // 20, drawn at (44, 102).
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
        // Fills the preview at open so the slot isn't blank until the first broadcast.
        refreshOutput();
    }

    public LegacySupplyTraderEntity trader() { return trader; }
    public boolean isDepositMode() { return depositMode; }
    public int page() { return page; }

    public void setPage(int page) {
        // Clamps to [0, size-1]; with four recipes, 7 becomes 3 and -2 becomes 0, and with an
        // empty list min gives -1, which max lifts back to 0.
        this.page = Math.max(0, Math.min(LegacySupplyTraderEntity.recipes().size() - 1, page));
        refreshOutput();
    }

    public int stock() {
        // Zero when there is no trader, so the screen can still render.
        return trader == null ? 0 : trader.getCount(page);
    }

    public LegacySupplyTraderEntity.SupplyRecipe currentRecipe() {
        return LegacySupplyTraderEntity.recipe(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (depositMode || !canUse(player)) {
            return false;
        }
        // Ids below the recipe count select a page, so id 4 reaches the purchase check only when
        // there are at most four recipes.
        if (id >= 0 && id < LegacySupplyTraderEntity.recipes().size()) {
            setPage(id);
            return true;
        }
        return id == 4 && purchase(player);
    }

    private boolean purchase(Player player) {
        // Buying runs only on the server, and canUse is checked again here as well as in
        // clickMenuButton.
        if (player.level().isClientSide || !canUse(player)) {
            return false;
        }
        LegacySupplyTraderEntity.SupplyRecipe recipe = currentRecipe();
        Item output = recipe == null ? null : recipe.output();
        // Refreshes on failure so the preview clears when stock has dropped below one purchase.
        if (recipe == null || output == null || trader.getCount(recipe.id()) < recipe.buyAmount()) {
            refreshOutput();
            return false;
        }
        ItemStack reward = new ItemStack(output, recipe.sellAmount());
        ItemStack carried = getCarried();
        // The cursor must be empty or hold the same item with room for the reward; 60 carried plus
        // 8 over a max of 64 is refused.
        if (!carried.isEmpty() && (!ItemStack.isSameItemSameComponents(carried, reward) || carried.getCount() + reward.getCount() > carried.getMaxStackSize())) {
            return false;
        }
        // Stock is taken only after the cursor check passes, so a refused purchase costs nothing.
        trader.setCount(recipe.id(), trader.getCount(recipe.id()) - recipe.buyAmount());
        if (carried.isEmpty()) {
            setCarried(reward);
        } else {
            carried.grow(reward.getCount());
        }
        refreshOutput();
        return true;
    }

    private void processShipmentBox() {
        // Runs only on the server, so counts change once, and skips the nested call triggered by
        // setItem below.
        if (processingDeposit || playerInventory.player.level().isClientSide || trader == null || !depositMode) {
            return;
        }
        ItemStack box = content.getItem(CONTENT_SLOT);
        Item shipmentBox = LegacyContent.item("shipment_box");
        if (shipmentBox == null || !box.is(shipmentBox)) {
            return;
        }
        processingDeposit = true;
        try {
            // A box with no stored data adds nothing but is still consumed below.
            int[] itemIds = LegacyItemStackData.has(box)
                    ? LegacyItemStackData.get(box).getIntArray("itemids")
                    : new int[0];
            for (int index = 0; index < Math.min(itemIds.length, MAX_SHIPMENT_ITEMS); index++) {
                int itemId = itemIds[index];
                // Ids 1-4 map to counts 0-3; for [2, 2, 4, 9], count 1 gains two, count 3 gains
                // one, and 9 is skipped.
                if (itemId >= 1 && itemId <= 4) {
                    int current = trader.getCount(itemId - 1);
                    // Stops at Integer.MAX_VALUE instead of wrapping to a negative count.
                    if (current < Integer.MAX_VALUE) {
                        trader.setCount(itemId - 1, current + 1);
                    }
                }
            }
            // One box is consumed per deposit, even when its list held no valid ids.
            box.shrink(1);
            content.setItem(CONTENT_SLOT, box.isEmpty() ? ItemStack.EMPTY : box);
            playerInventory.setChanged();
        } finally {
            processingDeposit = false;
        }
    }

    @Override
    public void broadcastChanges() {
        // Refreshes before syncing, so stock changed by other menus on the same trader reaches
        // this player's preview.
        refreshOutput();
        super.broadcastChanges();
    }

    private void refreshOutput() {
        if (depositMode || trader == null) {
            return;
        }
        LegacySupplyTraderEntity.SupplyRecipe recipe = currentRecipe();
        Item output = recipe == null ? null : recipe.output();
        if (recipe == null || output == null || trader.getCount(recipe.id()) < recipe.buyAmount()) {
            content.setItem(CONTENT_SLOT, ItemStack.EMPTY);
        } else {
            content.setItem(CONTENT_SLOT, new ItemStack(output, recipe.sellAmount()));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return canUse(player);
    }

    private boolean canUse(Player player) {
        // The 64.0 limit is 8 squared, so the menu stays usable within 8 blocks of the trader.
        return player != null
                && trader != null
                && trader.isAlive()
                && !trader.isRemoved()
                && player.level() == trader.level()
                && player.distanceToSqr(trader) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing, in either mode.
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only deposit mode holds a real item; the shop preview is left alone, so closing never
        // hands out a reward.
        if (player.level().isClientSide || !depositMode) {
            return;
        }
        // Drops any box still in the slot back to the player so it isn't lost when the menu
        // closes.
        for (ItemStack stack : content.removeAllItems()) {
            if (!stack.isEmpty()) {
                player.drop(stack, false);
            }
        }
    }
}
