// Stand-in for Minecraft's fluid state (host class): the fluid in a block, or none, for building and running the mod.
package net.minecraft.world.level.material;

import javax.annotation.Nullable;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    @Nullable
    private final Fluid fluid;

    FluidState(@Nullable Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == null;
    }

    @Override
    public String toString() {
        return fluid == null ? "FluidState{empty}" : "FluidState{" + fluid + "}";
    }
}
