// Stand-in for Minecraft's attribute instance (host class): a base value, plain, for building and running the mod.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = attribute.value().sanitizeValue(baseValue);
    }

    public double getValue() {
        // Base value only; Minecraft's applies modifiers too.
        return baseValue;
    }
}
