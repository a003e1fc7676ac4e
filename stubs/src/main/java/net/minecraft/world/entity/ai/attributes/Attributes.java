// Stand-in for Minecraft's entity attributes (host class): only those the mod names, plain, for building and running the mod.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = attribute("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = attribute("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = attribute("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> FOLLOW_RANGE = attribute("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> ARMOR = attribute("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ATTACK_SPEED = attribute("attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> STEP_HEIGHT = attribute("step_height", 0.6, 0.0, 10.0);

    private Attributes() {
    }

    /**
     * Wraps each attribute in a direct, unregistered holder; Minecraft registers its attributes in
     * the attribute registry instead.
     */
    private static Holder<Attribute> attribute(String name, double defaultValue, double min, double max) {
        return Holder.direct(new Attribute("attribute.name.generic." + name, defaultValue, min, max));
    }
}
