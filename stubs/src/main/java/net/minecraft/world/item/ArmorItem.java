// Stand-in for Minecraft's armour item (host class): plain, for building and running the mod.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    /**
     * Builds no attribute modifiers, unlike Minecraft's constructor.
     */
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public int getDefense() {
        return material.value().defense().getOrDefault(type, 0);
    }

    public float getToughness() {
        return material.value().toughness();
    }

    public enum Type {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS, BODY
    }
}
