// Stand-in for the host's item model properties (host class): plain, keeps each item's properties by id.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    private ItemProperties() {
    }

    /** A later registration of the same property on the same item replaces the earlier one. */
    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, ignored -> new LinkedHashMap<>()).put(name, property);
    }

    public static ClampedItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        // The host also checks generic properties shared by all items.
        return PROPERTIES.getOrDefault(stack.getItem(), Map.of()).get(name);
    }
}
