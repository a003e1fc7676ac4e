// Stand-in for Minecraft's item attribute modifiers component (host class): modifiers by slot, plain, for building and running the mod.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    /** Hands every modifier that applies in the slot to the action. */
    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers) {
            // Only the exact slot; Minecraft's slot groups can span several.
            if (entry.slot() == slot) {
                action.accept(entry.attribute(), entry.modifier());
            }
        }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlot slot) {
    }
}
