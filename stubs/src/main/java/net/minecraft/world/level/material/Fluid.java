// Stand-in for Minecraft's fluid (host class): plain, for building and running the mod.
package net.minecraft.world.level.material;

public abstract class Fluid {
    public FluidState defaultFluidState() {
        // A new state is built on each call; Minecraft returns one shared state.
        return new FluidState(this);
    }
}
