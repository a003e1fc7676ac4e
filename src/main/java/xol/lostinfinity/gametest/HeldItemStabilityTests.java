/*
 * Runs one NeoForge GameTest that puts every item registered under the "lostinfinity" namespace
 * through held-item ticking, utility ticking and a broad set of item queries, recording each
 * thrown exception as a text entry instead of stopping. A single mock survival player, placed in a
 * force-loaded chunk, is reused for every item. The helpers equip a fresh stack, call the gameplay
 * event handlers at chosen tick counts, then empty the hand and tick once more so the stop paths
 * also run. The sweep is followed by coverage and failure checks, empty-stack probes, copy
 * isolation, save/load and sync checks of the legacy stack data, and a full world save.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.item.LegacyDarkZapperItem;
import xol.lostinfinity.item.LegacyElementiumBowItem;
import xol.lostinfinity.item.LegacyGameplayEvents;
import xol.lostinfinity.item.LegacyHeldDefenseItem;
import xol.lostinfinity.item.LegacyHeldTick;
import xol.lostinfinity.item.LegacyMeleeWeaponItem;
import xol.lostinfinity.item.LegacyRiftWalkerItem;
import xol.lostinfinity.item.LegacySelectionSwordItem;
import xol.lostinfinity.item.LegacySelectionWeaponItem;
import xol.lostinfinity.item.LegacyUtilityToolItem;

/**
 * With the prefix turned off, the template path below is used as written rather than being
 * prefixed with the class name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class HeldItemStabilityTests {
    private HeldItemStabilityTests() {
    }

    @GameTest(template = "contest/holodeckpiece", batch = "held_item_stability", timeoutTicks = 200)
    public static void everyHeldItemSurvivesHandAndSaveLifecycle(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(8, 2, 8));
        // Keeps the chunk under the test origin loaded so the player and the item code that reads
        // the level work in a loaded chunk.
        forceTestChunk(level, origin);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0f, 0f);
        // addFreshEntity returns false when the level refuses the entity, so the sweep never runs
        // without a spawned player.
        helper.assertTrue(level.addFreshEntity(player), "Unable to add held-item regression player");
        List<String> failures = new ArrayList<>();
        int heldItems = 0;
        int utilityItems = 0;
        // Registry key order is not fixed, so ids are sorted by their full string to make the
        // visiting order, and the order of failure messages, the same on every run.
        List<ResourceLocation> itemIds = BuiltInRegistries.ITEM.keySet().stream()
                .filter(itemId -> "lostinfinity".equals(itemId.getNamespace()))
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
        for (ResourceLocation id : itemIds) {
            Item item = BuiltInRegistries.ITEM.get(id);
            // Two independent ifs rather than else-if: an item that is both a held-tick item and a
            // utility tool is exercised both ways.
            if (item instanceof LegacyHeldTick) {
                heldItems++;
                exerciseHeldItem(player, id, item, failures);
            }
            if (item instanceof LegacyUtilityToolItem utility) {
                utilityItems++;
                exerciseUtilityItem(player, id, utility, failures);
            }
        }
        int itemSurfaceItems = exerciseEveryModItemSurface(level, player, itemIds, failures);
        // Both hands are emptied and one more tick runs so the handlers see a player holding
        // nothing before logout.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        invokeHeldTick(player, "cleanup", failures);
        // Runs the logout handler directly on the mock player before it is discarded.
        LegacyGameplayEvents.onPlayerLoggedOut(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.discard();
        // The surface count equals the id count only when every iteration reached its increment,
        // which ties this check to the full namespace list.
        helper.assertTrue(heldItems > 0 && utilityItems > 0
                        && itemSurfaceItems == itemIds.size(),
                "Held-item stability sweep did not cover the complete recovered item registry");
        // Failures are gathered rather than asserted one by one, so a single run reports every
        // broken item together.
        helper.assertTrue(failures.isEmpty(), "Held-item lifecycle failure(s): " + failures);

        // ItemStack.EMPTY is one shared instance, so writing a probe through getOrCreate must not
        // attach data to it; the check after the try block verifies that CUSTOM_DATA is still
        // absent.
        ItemStack empty = ItemStack.EMPTY;
        try {
            empty.getItem().isBarVisible(empty);
            empty.getItem().getBarWidth(empty);
            empty.getItem().getBarColor(empty);
            LegacyItemStackData.get(empty);
            LegacyItemStackData.getOrCreate(empty).putLong("empty_probe", 1L);
            // The rift walker cooldown probes run only when that id resolves to a
            // LegacyRiftWalkerItem.
            if (LegacyContent.item("rift_walker") instanceof LegacyRiftWalkerItem riftWalker) {
                riftWalker.cooldownActive(empty, System.currentTimeMillis());
                riftWalker.cooldownProgress(empty, System.currentTimeMillis());
            }
        } catch (Throwable failure) {
            // Throwable is caught so Errors, not just exceptions, become a readable assertion
            // failure with the root cause.
            helper.assertTrue(false, "Empty-stack compatibility access crashed: " + describe(failure));
        }
        helper.assertTrue(empty.isEmpty() && empty.get(DataComponents.CUSTOM_DATA) == null,
                "Empty ItemStack received mutable compatibility state");

        verifyStackIsolationAndRoundTrip(helper);
        // Save the whole world synchronously so the test fails if persistence fails.
        MinecraftServer server = level.getServer();
        helper.assertTrue(server.saveEverything(false, true, false),
                "NeoForge could not synchronously save the GameTest world");
        helper.succeed();
    }

    /**
     * For each id, a fresh one-count stack goes into the main hand and a fixed list of item and
     * stack queries is called with results discarded; only a throw counts, and it is recorded with
     * the id. The return value is the number of ids processed, failed ones included.
     */
    private static int exerciseEveryModItemSurface(
            ServerLevel level,
            Player player,
            List<ResourceLocation> itemIds,
            List<String> failures) {
        int covered = 0;
        for (ResourceLocation id : itemIds) {
            Item item = BuiltInRegistries.ITEM.get(id);
            ItemStack stack = new ItemStack(item);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            try {
                // Slot 0 with the selected flag true presents the stack as the held hotbar item.
                item.inventoryTick(stack, level, player, 0, true);
                item.isBarVisible(stack);
                item.getBarWidth(stack);
                item.getBarColor(stack);
                item.getUseDuration(stack, player);
                item.getUseAnimation(stack);
                item.getDefaultAttributeModifiers();
                stack.getMaxStackSize();
                stack.isDamageableItem();
                stack.getDamageValue();
                exerciseClientPropertySurface(stack, item, player);
                List<Component> tooltip = new ArrayList<>();
                item.appendHoverText(
                        stack,
                        Item.TooltipContext.of(level),
                        tooltip,
                        TooltipFlag.Default.NORMAL);
            } catch (Throwable failure) {
                failures.add(id + " item surface: " + describe(failure));
            } finally {
                // The main hand is cleared in finally so a throwing item cannot leave its stack
                // held for the next id.
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
            covered++;
        }
        return covered;
    }

    /**
     * Each type test is a separate if, so an item matching several types has every matching
     * property accessor called against the same stack and holder.
     */
    private static void exerciseClientPropertySurface(
            ItemStack stack,
            Item item,
            Player holder) {
        if (item instanceof LegacyElementiumBowItem bow) {
            bow.elementsProperty(stack, holder);
        }
        if (item instanceof LegacyUtilityToolItem utility) {
            utility.cloakingProperty(stack, holder);
        }
        if (item instanceof LegacyHeldDefenseItem) {
            LegacyHeldDefenseItem.modelProperty(stack, "mode");
            LegacyHeldDefenseItem.modelProperty(stack, "usetype");
        }
        // The mode accessor is called only when the melee item reports that it has that property.
        if (item instanceof LegacyMeleeWeaponItem melee && melee.hasModeProperty()) {
            melee.modeProperty(stack);
        }
        // Both selection item types are routed through LegacySelectionWeaponItem's static
        // accessor.
        if (item instanceof LegacySelectionWeaponItem
                || item instanceof LegacySelectionSwordItem) {
            LegacySelectionWeaponItem.charactersProperty(stack, holder);
        }
        if (item instanceof LegacyDarkZapperItem) {
            LegacyDarkZapperItem.zapTypeProperty(stack, holder);
        }
    }

    private static void exerciseHeldItem(
            Player player,
            ResourceLocation id,
            Item item,
            List<String> failures) {
        exerciseHeldItemInHand(player, InteractionHand.MAIN_HAND, id, item, failures);
        exerciseHeldItemInHand(player, InteractionHand.OFF_HAND, id, item, failures);
    }

    /**
     * tickCount is written directly before each call, so handlers that read it see 0, 1, 5, 10 and
     * 20 without real ticks passing. Afterwards the hand is emptied and tick 21 runs, exercising
     * the path taken when the item is no longer held.
     */
    private static void exerciseHeldItemInHand(
            Player player,
            InteractionHand hand,
            ResourceLocation id,
            Item item,
            List<String> failures) {
        player.setItemInHand(hand, new ItemStack(item));
        for (int tick : new int[]{0, 1, 5, 10, 20}) {
            player.tickCount = tick;
            invokeHeldTick(player, id + " " + hand, failures);
        }
        player.setItemInHand(hand, ItemStack.EMPTY);
        player.tickCount = 21;
        invokeHeldTick(player, id + " stop " + hand, failures);
    }

    /**
     * A new Pre tick event is built for every call; any throw is recorded with the given label
     * instead of propagating.
     */
    private static void invokeHeldTick(
            Player player,
            String id,
            List<String> failures) {
        try {
            LegacyGameplayEvents.onHeldItemTick(new PlayerTickEvent.Pre(player));
        } catch (Throwable failure) {
            failures.add(id + ": " + describe(failure));
        }
    }

    /**
     * Same pattern as the held-item sweep, but through onPlayerTick, in both hands in enum order,
     * at ticks 0, 1, 10 and 20, followed by an emptied hand at tick 21.
     */
    private static void exerciseUtilityItem(
            Player player,
            ResourceLocation id,
            LegacyUtilityToolItem item,
            List<String> failures) {
        for (InteractionHand hand : InteractionHand.values()) {
            player.setItemInHand(hand, new ItemStack(item));
            for (int tick : new int[]{0, 1, 10, 20}) {
                player.tickCount = tick;
                try {
                    LegacyGameplayEvents.onPlayerTick(new PlayerTickEvent.Pre(player));
                } catch (Throwable failure) {
                    failures.add(id + " " + hand + " utility: " + describe(failure));
                }
            }
            player.setItemInHand(hand, ItemStack.EMPTY);
            player.tickCount = 21;
            try {
                LegacyGameplayEvents.onPlayerTick(new PlayerTickEvent.Pre(player));
            } catch (Throwable failure) {
                failures.add(id + " " + hand + " utility stop: " + describe(failure));
            }
        }
    }

    private static void verifyStackIsolationAndRoundTrip(GameTestHelper helper) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                "lostinfinity", "thunderbauble"));
        ItemStack original = new ItemStack(item);
        LegacyItemStackData.getOrCreate(original).putInt("stability_probe", 1);
        // Writing 2 into the copy must leave the original at 1, which fails if copy() shares the
        // same mutable legacy tag.
        ItemStack copy = original.copy();
        LegacyItemStackData.getOrCreate(copy).putInt("stability_probe", 2);
        helper.assertTrue(
                LegacyItemStackData.get(original).getInt("stability_probe") == 1
                        && LegacyItemStackData.get(copy).getInt("stability_probe") == 2,
                "Copied ItemStacks still share mutable legacy component data");

        // The restored stack must carry the same item, a count of 1 and the probe value 1.
        CompoundTag serialized = LegacyItemStackData.save(original);
        ItemStack restored = LegacyItemStackData.of(serialized);
        helper.assertTrue(
                restored.getItem() == item && restored.getCount() == 1
                        && LegacyItemStackData.get(restored).getInt("stability_probe") == 1,
                "Legacy item stack data did not survive save/load round-trip");

        // The tag returned by get is changed in place; the first sync must report a change, and a
        // second sync with nothing new must return false while the value 7 stays readable.
        CompoundTag mutableComponent = LegacyItemStackData.get(original);
        mutableComponent.putInt("sync_probe", 7);
        helper.assertTrue(LegacyItemStackData.sync(original),
                "Mutable legacy component changes were not published");
        helper.assertTrue(
                !LegacyItemStackData.sync(original)
                        && LegacyItemStackData.get(original).getInt("sync_probe") == 7,
                "Published legacy component state was not stable");

        // A saved tag naming an unregistered item must load as an empty stack.
        CompoundTag malformed = new CompoundTag();
        malformed.putString("id", "lostinfinity:missing_item");
        malformed.putInt("Count", 1);
        helper.assertTrue(LegacyItemStackData.of(malformed).isEmpty(),
                "Malformed saved item was not rejected as an empty stack");
    }

    /**
     * Follows getCause to the deepest cause, stopping when there is none or when a throwable names
     * itself, and formats it as simple class name plus message.
     */
    private static String describe(Throwable failure) {
        Throwable cause = failure;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause.getClass().getSimpleName() + ": " + cause.getMessage();
    }

    private static void forceTestChunk(ServerLevel level, BlockPos position) {
        // Shifting right by 4 turns block coordinates into chunk coordinates with floor rounding,
        // e.g. x = 37 gives chunk 2 and x = -1 gives chunk -1; getChunkAt then loads that chunk.
        level.setChunkForced(position.getX() >> 4, position.getZ() >> 4, true);
        level.getChunkAt(position);
    }
}
