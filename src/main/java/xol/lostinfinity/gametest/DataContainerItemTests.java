/*
 * GameTests for two items that keep their state in stack data. One test fills the augmenticon
 * box's list and checks the stack size and the tooltip lines that result. The other test checks
 * the shipment box's per-item weight table, its accepted-item array and the weight shown in its
 * tooltip. Both read tooltips through the tooltip helper.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.item.LegacyAugmenticonBoxItem;
import xol.lostinfinity.item.LegacyShipmentBoxItem;

/** Exercises NBT-backed item behavior in GameTests. */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class DataContainerItemTests {
    private DataContainerItemTests() {
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void augmenticonBoxPreservesSlideOrdinalsAndText(GameTestHelper helper) {
        Item item = LegacyContent.item("augmenticon_box");
        // instanceof also fails when the lookup returns null, so the later casts and calls only
        // run on the expected item class.
        helper.assertTrue(item instanceof LegacyAugmenticonBoxItem,
            "augmenticon_box is not routed to its recovered NBT item");
        ItemStack box = new ItemStack(item);
        LegacyAugmenticonBoxItem.getAugmentList(box).add(IntTag.valueOf(0));
        LegacyAugmenticonBoxItem.getAugmentList(box).add(IntTag.valueOf(19));
        List<Component> tooltip = tooltip(box, helper);
        helper.assertTrue(box.getMaxStackSize() == 1
                && tooltip.size() == 6
                && tooltip.get(2).getString().equals("Ability: Dash")
                && tooltip.get(3).getString().equals("Ability: Regenerative")
                && tooltip.get(5).getString().contains("20: Metamorphosis Core"),
            "Augmenticon slide ordinal/tooltip contract drifted");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void shipmentWeightsAndTooltipMatchOriginal(GameTestHelper helper) {
        Item item = LegacyContent.item("shipment_box");
        helper.assertTrue(item instanceof LegacyShipmentBoxItem,
            "shipment_box is not routed to its recovered NBT item");
        ItemStack box = new ItemStack(item);
        // The tooltip's first line must show this stored value as "Box Weight: 35 lbs".
        LegacyItemStackData.getOrCreate(box).putInt("weight", 35);
        ItemStack[] accepted = LegacyShipmentBoxItem.getItemArray();
        // Items not in the table weigh 0, as Items.DIRT shows. getNewWeight adds the item's weight
        // to the current one: 20 + 15 for lucient_ingot = 35. The accepted array must have five
        // slots, with slot 0 empty and slot 4 holding bumble_blossom.
        helper.assertTrue(LegacyShipmentBoxItem.getItemWeight(LegacyContent.item("azure_leaf")) == 3
                && LegacyShipmentBoxItem.getItemWeight(LegacyContent.item("constricting_vines")) == 7
                && LegacyShipmentBoxItem.getItemWeight(LegacyContent.item("lucient_ingot")) == 15
                && LegacyShipmentBoxItem.getItemWeight(LegacyContent.item("bumble_blossom")) == 10
                && LegacyShipmentBoxItem.getItemWeight(Items.DIRT) == 0
                && LegacyShipmentBoxItem.getNewWeight(LegacyContent.item("lucient_ingot"), 20) == 35
                && accepted.length == 5 && accepted[0].isEmpty() && accepted[4].is(LegacyContent.item("bumble_blossom"))
                && tooltip(box, helper).get(0).getString().equals("Box Weight: 35 lbs"),
            "Shipment Box weight table or NBT tooltip drifted");
        helper.succeed();
    }

    /**
     * Builds the lines by calling appendHoverText with a level-backed context and the NORMAL flag,
     * then returns them in the order they were appended.
     */
    private static List<Component> tooltip(ItemStack stack, GameTestHelper helper) {
        List<Component> tooltip = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()),
            tooltip, TooltipFlag.NORMAL);
        return tooltip;
    }
}
