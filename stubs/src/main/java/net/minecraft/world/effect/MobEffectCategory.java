// Stand-in for Minecraft's mob effect category (host class): plain, for building and running the mod.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
