// Stand-in for Minecraft's flowing fluid (host class): plain, for building and running the mod.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
}
