// Stand-in for NeoForge's base flowing fluid (host class): source and flowing forms built from one settings object, plain; nothing here reads the settings back.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends FlowingFluid {
    /**
     * The properties are dropped, so the block, bucket, tick rate, slope distance, level decrease
     * and explosion resistance have no effect; NeoForge's base fluid stores them and answers its
     * fluid methods from them.
     */
    protected BaseFlowingFluid(Properties properties) {
    }

    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) {
            super(properties);
        }
    }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
        }
    }

    public static class Properties {
        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
        }

        public Properties block(Supplier<? extends LiquidBlock> block) {
            return this;
        }

        public Properties bucket(Supplier<? extends Item> bucket) {
            return this;
        }

        public Properties slopeFindDistance(int distance) {
            return this;
        }

        public Properties levelDecreasePerBlock(int decrease) {
            return this;
        }

        public Properties tickRate(int rate) {
            return this;
        }

        public Properties explosionResistance(float resistance) {
            return this;
        }
    }
}
