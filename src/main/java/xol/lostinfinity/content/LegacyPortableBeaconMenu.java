/*
 * Edits the stored effects and capacity of a portable beacon held in the player's hand, through
 * two input slots backed by a scratch container plus the player's 36 inventory slots. Each change
 * to the inputs calls updateBeacon on the server. It merges a valid potion's effects into the
 * beacon's saved list, leaves out effects already stored, stops at the capacity and then consumes
 * the potion. In the control slot, glowstone clears the list and turns into redstone, and an
 * ultrapowered capacitor raises the capacity from 5 to 10 and is used up. The data lives in the
 * item's tag under PotionEffects and Capacity, and inputs left in the slots are dropped when the
 * menu closes.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

import xol.lostinfinity.compat.LegacyItemStackData;

public final class LegacyPortableBeaconMenu extends AbstractContainerMenu {
    /**
     * Menu slot layout: 0 and 1 are the inputs, 2 to 28 the main inventory, 29 to 37 the hotbar;
     * the END values are exclusive bounds for moveItemStackTo.
     */
    private static final int POTION_SLOT = 0;
    private static final int CONTROL_SLOT = 1;
    private static final int PLAYER_START = 2;
    private static final int PLAYER_END = 29;
    private static final int HOTBAR_START = 29;
    private static final int HOTBAR_END = 38;
    private static final int MAX_CAPACITY = 10;

    private final Inventory playerInventory;
    private final InteractionHand hand;
    /**
     * The held stack is captured once when the menu opens; beaconStack re-checks its item type
     * before each use.
     */
    private final ItemStack beacon;
    private final SimpleContainer inputs;
    /**
     * Guard against re-entry: updateBeacon calls inputs.setItem, which fires the container
     * listener and would call updateBeacon again.
     */
    private boolean updating;

    public LegacyPortableBeaconMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(LegacyMenus.portableBeacon(), containerId);
        this.playerInventory = playerInventory;
        this.hand = hand;
        this.beacon = playerInventory.player.getItemInHand(hand);
        this.inputs = new SimpleContainer(2);
        this.inputs.addListener(container -> updateBeacon());

        this.addSlot(new Slot(inputs, POTION_SLOT, 65, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return isValidPotion(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean mayPickup(Player player) {
                return this.hasItem();
            }
        });

        // Glowstone can be placed but not taken back, because the server swaps it for redstone at
        // once; redstone can be taken out but not placed, and a capacitor can go both ways.
        this.addSlot(new Slot(inputs, CONTROL_SLOT, 95, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.GLOWSTONE_DUST) || isUltrapoweredCapacitor(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean mayPickup(Player player) {
                return this.hasItem()
                        && (this.getItem().is(Items.REDSTONE) || isUltrapoweredCapacitor(this.getItem()));
            }
        });

        // Player inventory indices 9 to 35 become menu slots 2 to 28; for example, row 1 column 0
        // is inventory index 18, drawn at (8, 102).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        // Hotbar indices 0 to 8 become menu slots 29 to 37 on the row at y 142.
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    /**
     * Returns EMPTY once the hand no longer holds a portable beacon, which makes isValidPotion
     * reject everything and updateBeacon do nothing.
     */
    public ItemStack beaconStack() {
        Item beaconItem = LegacyContent.item("portable_beacon");
        return beaconItem != null && this.beacon.is(beaconItem) ? this.beacon : ItemStack.EMPTY;
    }

    private static boolean isUltrapoweredCapacitor(ItemStack stack) {
        Item capacitor = LegacyContent.item("ultrapowered_capacitor");
        return capacitor != null && stack.is(capacitor);
    }

    /**
     * Reads at most the first 10 list entries and tries the current effect format first, then the
     * older one. Unreadable entries are skipped, and so are later entries for an effect already
     * read, so each effect appears once. The result is an unmodifiable list, and an empty or
     * tagless stack gives an empty one.
     */
    public static List<MobEffectInstance> storedEffects(ItemStack beacon) {
        if (beacon.isEmpty() || !LegacyItemStackData.has(beacon)) {
            return List.of();
        }
        ListTag list = LegacyItemStackData.get(beacon).getList("PotionEffects", Tag.TAG_COMPOUND);
        List<MobEffectInstance> effects = new java.util.ArrayList<>();
        for (int index = 0; index < Math.min(list.size(), MAX_CAPACITY); index++) {
            CompoundTag effectTag = list.getCompound(index);
            MobEffectInstance effect = MobEffectInstance.load(effectTag);
            if (effect == null) {
                effect = loadLegacyEffect(effectTag);
            }
            if (effect != null) {
                MobEffectInstance candidate = effect;
                if (effects.stream().noneMatch(existing -> existing.getEffect().equals(candidate.getEffect()))) {
                    effects.add(candidate);
                }
            }
        }
        return List.copyOf(effects);
    }

    /**
     * Tries the Id as a text resource location first. Missing fields default to duration 0,
     * amplifier 0, not ambient, with particles and icon shown.
     */
    private static MobEffectInstance loadLegacyEffect(CompoundTag tag) {
        Holder<MobEffect> effect = null;
        String namedId = tag.getString("Id");
        if (!namedId.isEmpty()) {
            ResourceLocation location = ResourceLocation.tryParse(namedId);
            if (location != null) {
                effect = BuiltInRegistries.MOB_EFFECT.getHolder(location).orElse(null);
            }
        }
        // Older saves store the effect as a numeric registry id
        if (effect == null && tag.contains("Id")) {
            // An Id that matches no registry entry leaves effect null, and the entry is skipped.
            MobEffect value = BuiltInRegistries.MOB_EFFECT.byId(tag.getInt("Id"));
            effect = value == null ? null : BuiltInRegistries.MOB_EFFECT.wrapAsHolder(value);
        }
        if (effect == null) {
            return null;
        }
        return new MobEffectInstance(
                effect,
                tag.contains("Duration") ? tag.getInt("Duration") : 0,
                tag.contains("Amplifier") ? tag.getByte("Amplifier") : 0,
                tag.getBoolean("Ambient"),
                !tag.contains("ShowParticles") || tag.getBoolean("ShowParticles"),
                !tag.contains("ShowIcon") || tag.getBoolean("ShowIcon")
        );
    }

    /**
     * Writes into the stack: a missing or non-integer Capacity becomes 5, and an out-of-range
     * value is clamped to 0..10 and saved, so a stored 12 is rewritten as 10.
     */
    public static int capacity(ItemStack beacon) {
        CompoundTag tag = LegacyItemStackData.getOrCreate(beacon);
        if (!tag.contains("Capacity", Tag.TAG_INT)) {
            tag.putInt("Capacity", 5);
        }
        int raw = tag.getInt("Capacity");
        int normalized = Math.max(0, Math.min(MAX_CAPACITY, raw));
        if (raw != normalized) {
            tag.putInt("Capacity", normalized);
        }
        return normalized;
    }

    private boolean isValidPotion(ItemStack stack) {
        ItemStack beacon = beaconStack();
        if (beacon.isEmpty()) {
            return false;
        }
        if (!stack.is(Items.POTION)) {
            return false;
        }

        PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        Holder<Potion> potion = contents.potion().orElse(null);
        // Water, the base brewing potions and the instant health and harming potions are rejected
        // outright.
        if (potion == Potions.WATER
                || potion == Potions.MUNDANE
                || potion == Potions.THICK
                || potion == Potions.AWKWARD
                || potion == Potions.HEALING
                || potion == Potions.STRONG_HEALING
                || potion == Potions.HARMING) {
            return false;
        }

        List<MobEffectInstance> potionEffects = potionEffects(contents);
        if (potionEffects.isEmpty()) {
            return false;
        }

        // A beacon already at capacity accepts no potion at all.
        List<MobEffectInstance> stored = storedEffects(beacon);
        if (stored.size() >= capacity(beacon)) {
            return false;
        }

        // A potion is accepted only if it adds at least one effect that is not already stored.
        return potionEffects.stream().anyMatch(candidate -> stored.stream()
                .noneMatch(existing -> existing.getEffect().equals(candidate.getEffect())));
    }

    private void updateBeacon() {
        // Only the server changes the beacon; the client sees the results through normal item
        // syncing.
        if (updating || playerInventory.player.level().isClientSide) {
            return;
        }
        updating = true;
        try {
            ItemStack beacon = beaconStack();
            if (beacon.isEmpty()) {
                return;
            }

            // Called first to create or normalize the Capacity entry before the effect list is
            // read or merged.
            capacity(beacon);
            List<MobEffectInstance> stored = new ArrayList<>(storedEffects(beacon));
            ItemStack potion = inputs.getItem(POTION_SLOT);
            if (!potion.isEmpty() && isValidPotion(potion)) {
                int limit = capacity(beacon);
                for (MobEffectInstance effect : potionEffects(potion)) {
                    // Effects are added in potion order until the limit; with capacity 5, four
                    // stored and two new effects, only the first new one fits.
                    if (stored.size() >= limit) {
                        break;
                    }
                    if (stored.stream().anyMatch(existing -> existing.getEffect().equals(effect.getEffect()))) {
                        continue;
                    }
                    stored.add(new MobEffectInstance(effect));
                }
                writeEffects(beacon, stored);
                // The potion is used up even if some of its effects did not fit; the listener call
                // this causes is stopped by the updating guard.
                inputs.setItem(POTION_SLOT, ItemStack.EMPTY);
            }

            // Glowstone clears the stored effects and turns into redstone; a capacitor raises the capacity
            ItemStack control = inputs.getItem(CONTROL_SLOT);
            if (!control.isEmpty() && control.is(Items.GLOWSTONE_DUST)) {
                LegacyItemStackData.getOrCreate(beacon).remove("PotionEffects");
                inputs.setItem(CONTROL_SLOT, new ItemStack(Items.REDSTONE));
            } else if (!control.isEmpty() && isUltrapoweredCapacitor(control) && capacity(beacon) == 5) {
                LegacyItemStackData.getOrCreate(beacon).putInt("Capacity", MAX_CAPACITY);
                inputs.setItem(CONTROL_SLOT, ItemStack.EMPTY);
            }
            // Marks the player inventory as changed so the edits to the held beacon stack are
            // noticed.
            playerInventory.setChanged();
        } finally {
            updating = false;
        }
    }

    private static List<MobEffectInstance> potionEffects(ItemStack stack) {
        return potionEffects(stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY));
    }

    /**
     * Copies every effect the contents report into new instances, so later changes never touch the
     * potion's own data.
     */
    private static List<MobEffectInstance> potionEffects(PotionContents contents) {
        List<MobEffectInstance> effects = new java.util.ArrayList<>();
        contents.getAllEffects().forEach(effect -> effects.add(new MobEffectInstance(effect)));
        return effects;
    }

    /**
     * Saves at most 10 entries, and removes the key when the list is empty, so a beacon with no
     * effects carries no empty list.
     */
    private static void writeEffects(ItemStack beacon, List<MobEffectInstance> effects) {
        ListTag list = new ListTag();
        for (int index = 0; index < Math.min(effects.size(), MAX_CAPACITY); index++) {
            MobEffectInstance effect = effects.get(index);
            list.add(effect.save());
        }
        if (list.isEmpty()) {
            LegacyItemStackData.getOrCreate(beacon).remove("PotionEffects");
        } else {
            LegacyItemStackData.getOrCreate(beacon).put("PotionEffects", list);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /**
     * Shift-click sends input items to the player slots from the end backwards; valid potions go
     * to slot 0, glowstone or capacitors to slot 1, and other items move between the main
     * inventory and the hotbar.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index < PLAYER_START) {
            if (!this.moveItemStackTo(stack, PLAYER_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (isValidPotion(stack)) {
            if (!this.moveItemStackTo(stack, POTION_SLOT, CONTROL_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(Items.GLOWSTONE_DUST) || isUltrapoweredCapacitor(stack)) {
            if (!this.moveItemStackTo(stack, CONTROL_SLOT, PLAYER_START, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_START) {
            if (!this.moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, PLAYER_START, HOTBAR_START, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // If nothing moved, returning EMPTY tells the caller to stop repeating the move.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server drops the leftover inputs, so items are never duplicated on the client.
        if (!player.level().isClientSide) {
            for (ItemStack stack : this.inputs.removeAllItems()) {
                if (!stack.isEmpty()) {
                    player.drop(stack, false);
                }
            }
        }
    }
}
