/*
 * Checks that LegacyDescribedItem turns its built-in descriptions into tooltip lines. The helper
 * builds an item by id and collects its hover text, using an empty context and the normal flag.
 * The single test then checks, in order: the count of described ids, a null result for an
 * undescribed id, the text and style of one line, a two-line tooltip, and a stack size of one.
 */
package xol.lostinfinity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class LegacyDescribedItemTest {
    private static List<Component> tooltip(String id) {
        // tryCreate returns null for an id without a description, as the test asserts, so a bad id
        // here fails with a NullPointerException on the next line rather than with an assertion.
        Item item = LegacyDescribedItem.tryCreate(id, new Item.Properties());
        List<Component> tooltip = new ArrayList<>();
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        return tooltip;
    }

    @Test
    void shippedDescriptionsBecomeTooltipLinesWithTheirFormatting() {
        assertEquals(2, LegacyDescribedItem.recoveredCount());
        assertNull(LegacyDescribedItem.tryCreate("not_described", new Item.Properties()));

        List<Component> gem = tooltip("gem_corruption");
        assertEquals("An ancient gem containing an essence of conciousness.", gem.get(0).getString());
        // The formatting sits on the first sibling of the tooltip line, not on the line itself, so
        // the style is read from that sibling.
        MutableComponent segment = (MutableComponent) gem.get(0).getSiblings().get(0);
        assertEquals(List.of(ChatFormatting.GOLD), segment.getStyle());

        List<Component> slide = tooltip("augment_slide_invisibility");
        assertEquals(List.of("Used in the Augmentor with an Augmenticon Box.", "Ability: Invisbility"),
                slide.stream().map(Component::getString).toList());
        // A fresh item is built here, so this checks that the augment slide caps its stacks at one
        // no matter which instance is asked.
        assertEquals(1, new ItemStack(LegacyDescribedItem.tryCreate("augment_slide_invisibility", new Item.Properties())).getMaxStackSize());
    }
}
