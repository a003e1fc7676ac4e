/*
 * Defines a single-stack shipment box item whose weight comes from a fixed table of four content
 * items, with every other item weighing 0. The box's tooltip prints the integer stored under
 * "weight" in the stack's legacy data. getNewWeight adds one item's table weight to a running
 * total. getItemArray lists the same four items after an empty stack.
 */
package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;

public final class LegacyShipmentBoxItem extends Item {

    public LegacyShipmentBoxItem(Properties properties) {
        // Forcing a stack size of 1 keeps each box's stored weight tied to a single stack.
        super(properties.stacksTo(1));
    }

    public static int getNewWeight(Item item, int weightIn) {
        // For example, adding a lucient ingot to a box at 10 gives 10 + 15 = 25.
        return weightIn + LegacyShipmentBoxItem.getItemWeight(item);
    }

    public static int getItemWeight(Item item) {
        if(item == LegacyContent.item("azure_leaf")) return 3;
        if(item == LegacyContent.item("constricting_vines")) return 7;
        if(item == LegacyContent.item("lucient_ingot")) return 15;
        if(item == LegacyContent.item("bumble_blossom")) return 10;
        return 0;
    }

    /**
     * Index 0 is ItemStack.EMPTY, and indices 1 to 4 follow the order of the weight table above.
     */
    public static ItemStack[] getItemArray() {return new ItemStack[] {ItemStack.EMPTY, new ItemStack(LegacyContent.item("azure_leaf")), new ItemStack(LegacyContent.item("constricting_vines")), new ItemStack(LegacyContent.item("lucient_ingot")), new ItemStack(LegacyContent.item("bumble_blossom"))};}

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag tooltipFlag) {
        if(!LegacyItemStackData.has(stack)) LegacyItemStackData.getOrCreate(stack);
        tooltip.add(Component.literal("Box Weight: " + LegacyItemStackData.getOrCreate(stack).getInt("weight") + " lbs"));
    }
}
