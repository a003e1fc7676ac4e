// Stand-in for NeoForge's attribute creation event (host class): fired on the mod bus, fills the default attribute table, for building and running the mod.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    public void put(EntityType<?> type, AttributeSupplier attributes) {
        // Duplicates are not rejected; NeoForge throws.
        DefaultAttributes.put(type, attributes);
    }
}
