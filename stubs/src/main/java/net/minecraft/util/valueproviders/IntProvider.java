// Stand-in for Minecraft's int provider (host class): plain, for building and running the mod.
package net.minecraft.util.valueproviders;

public interface IntProvider {
}
