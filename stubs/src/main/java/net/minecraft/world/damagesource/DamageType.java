// Stand-in for Minecraft's damage type (host class): plain, only the type the mod names in its keys.
package net.minecraft.world.damagesource;

public final class DamageType {
}
