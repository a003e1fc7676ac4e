// Stand-in for NeoForge's base flowing fluid (host class): source and flowing forms sharing one settings object, plain, for building and running the mod.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Properties properties;

    protected BaseFlowingFluid(Properties properties) {
        this.properties = properties;
    }

    public FluidType getFluidType() {
        return properties.fluidType.get();
    }

    @Override
    public Fluid getSource() {
        return properties.still.get();
    }

    @Override
    public Fluid getFlowing() {
        return properties.flowing.get();
    }

    @Nullable
    public Item getBucket() {
        return properties.bucket == null ? null : properties.bucket.get();
    }

    @Nullable
    public LiquidBlock getBlock() {
        return properties.block == null ? null : properties.block.get();
    }

    public Properties properties() {
        return properties;
    }

    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) {
            super(properties);
        }

        @Override
        public boolean isSource() {
            return true;
        }
    }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
        }

        @Override
        public boolean isSource() {
            return false;
        }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still;
        private final Supplier<? extends Fluid> flowing;
        @Nullable
        private Supplier<? extends LiquidBlock> block;
        @Nullable
        private Supplier<? extends Item> bucket;
        private int slopeFindDistance = 4;
        private int levelDecreasePerBlock = 1;
        private int tickRate = 5;
        private float explosionResistance = 1.0F;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties block(Supplier<? extends LiquidBlock> block) {
            this.block = block;
            return this;
        }

        public Properties bucket(Supplier<? extends Item> bucket) {
            this.bucket = bucket;
            return this;
        }

        public Properties slopeFindDistance(int distance) {
            slopeFindDistance = distance;
            return this;
        }

        public Properties levelDecreasePerBlock(int decrease) {
            levelDecreasePerBlock = decrease;
            return this;
        }

        public Properties tickRate(int rate) {
            tickRate = rate;
            return this;
        }

        public Properties explosionResistance(float resistance) {
            explosionResistance = resistance;
            return this;
        }

        public int slopeFindDistance() {
            return slopeFindDistance;
        }

        public int levelDecreasePerBlock() {
            return levelDecreasePerBlock;
        }

        public int tickRate() {
            return tickRate;
        }

        public float explosionResistance() {
            return explosionResistance;
        }
    }
}
