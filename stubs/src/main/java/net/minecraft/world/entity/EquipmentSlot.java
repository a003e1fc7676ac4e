// Stand-in for Minecraft's equipment slot (host class): plain, for building and running the mod.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    /**
     * No BODY slot, unlike Minecraft.
     */
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
