// Stand-in for Minecraft's entity attribute (host class): a default and bounds, plain, for building and running the mod.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /** The value held within the attribute's bounds. */
    public double sanitizeValue(double value) {
        // Base Attribute clamps here; in Minecraft only RangedAttribute does.
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }
}
