// Stand-in for Minecraft's interaction hand (host class): plain, for building and running the mod.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
