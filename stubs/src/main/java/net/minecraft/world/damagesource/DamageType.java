// Stand-in for Minecraft's damage type (host class): plain, for building and running the mod.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
