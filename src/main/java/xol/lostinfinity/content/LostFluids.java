/*
 * Registers a concentrated acid fluid in the lostinfinity namespace: its fluid type with client
 * textures, its source and flowing fluids, the liquid block placed in the world, and its block and
 * bucket items. Every holder is deferred, so its supplier runs only after register has attached
 * the four registers to the mod event bus and the registry events fire. The fluids, block and
 * bucket are linked through one shared properties object, and the block hurts living entities
 * inside it.
 */
package xol.lostinfinity.content;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class LostFluids {
    public static final String CONCENTRATED_ACID_ID = "concentrated_acid";

    private static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "lostinfinity");
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "lostinfinity");
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, "lostinfinity");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "lostinfinity");

    public static final DeferredHolder<FluidType, FluidType> CONCENTRATED_ACID_TYPE =
            FLUID_TYPES.register(CONCENTRATED_ACID_ID, () -> new FluidType(FluidType.Properties.create()
                    .density(1600)
                    .viscosity(2000)
                    .temperature(300)) {
                @Override
                public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new IClientFluidTypeExtensions() {
                        // Texture locations resolve under the lostinfinity namespace, at paths
                        // such as blocks/concentrated_acid_still, and are built once when this
                        // extension class is first initialised.
                        private static final ResourceLocation STILL = location("blocks/concentrated_acid_still");
                        private static final ResourceLocation FLOWING = location("blocks/concentrated_acid_flow");
                        private static final ResourceLocation OVERLAY = location("blocks/concentrated_acid_overlay");

                        @Override
                        public ResourceLocation getStillTexture() {
                            return STILL;
                        }

                        @Override
                        public ResourceLocation getFlowingTexture() {
                            return FLOWING;
                        }

                        @Override
                        public ResourceLocation getOverlayTexture() {
                            return OVERLAY;
                        }

                        @Override
                        public int getTintColor() {
                            // The tint is opaque white, so the textures render in their own
                            // colors.
                            return 0xFFFFFFFF;
                        }
                    });
                }
            });

    /**
     * The source and flowing variants read the same properties object, so each one knows the
     * other, the block and the bucket.
     */
    public static final DeferredHolder<Fluid, FlowingFluid> CONCENTRATED_ACID =
            FLUIDS.register(CONCENTRATED_ACID_ID,
                    () -> new BaseFlowingFluid.Source(acidProperties()));
    public static final DeferredHolder<Fluid, FlowingFluid> FLOWING_CONCENTRATED_ACID =
            FLUIDS.register("flowing_" + CONCENTRATED_ACID_ID,
                    () -> new BaseFlowingFluid.Flowing(acidProperties()));

    /**
     * The block takes a legacy copy of water's behaviour, with strength 100 and no loot table.
     */
    public static final DeferredHolder<Block, LiquidBlock> CONCENTRATED_ACID_BLOCK =
            BLOCKS.register(CONCENTRATED_ACID_ID, () -> new AcidBlock(CONCENTRATED_ACID.get(),
                    BlockBehaviour.Properties.ofLegacyCopy(Blocks.WATER)
                            .strength(100F)
                            .noLootTable()));
    /**
     * The block item shares the fluid's id, while the bucket adds a _bucket suffix, stacks to 1
     * and leaves an empty bucket as its crafting remainder.
     */
    public static final DeferredHolder<Item, Item> CONCENTRATED_ACID_BLOCK_ITEM =
            ITEMS.register(CONCENTRATED_ACID_ID, () -> new BlockItem(CONCENTRATED_ACID_BLOCK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> CONCENTRATED_ACID_BUCKET =
            ITEMS.register(CONCENTRATED_ACID_ID + "_bucket", () -> new BucketItem(CONCENTRATED_ACID.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    /**
     * With levelDecreasePerBlock 2, flow from a source at amount 8 steps 6, 4, 2 and then stops,
     * and tickRate 15 sets the ticks between spread updates.
     */
    private static final BaseFlowingFluid.Properties ACID_PROPERTIES =
            new BaseFlowingFluid.Properties(CONCENTRATED_ACID_TYPE, CONCENTRATED_ACID, FLOWING_CONCENTRATED_ACID)
                    .block(CONCENTRATED_ACID_BLOCK)
                    .bucket(CONCENTRATED_ACID_BUCKET)
                    .slopeFindDistance(2)
                    .levelDecreasePerBlock(2)
                    .tickRate(15)
                    .explosionResistance(100F);

    private LostFluids() {
    }

    /**
     * This must be called with the mod event bus while the mod is being constructed; until then
     * none of the holders above can be resolved.
     */
    public static void register(IEventBus modBus) {
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }

    /**
     * Reading the field through a method lets the fluid suppliers above use properties declared
     * after them, and by the time a supplier runs, class initialisation has already set
     * ACID_PROPERTIES.
     */
    private static BaseFlowingFluid.Properties acidProperties() {
        return ACID_PROPERTIES;
    }

    /**
     * tryBuild returns null for an invalid path, and requireNonNull turns that into an immediate
     * NullPointerException.
     */
    private static ResourceLocation location(String path) {
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }

    private static final class AcidBlock extends LiquidBlock {
        private AcidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
            super(fluid, properties);
        }

        @Override
        public void entityInside(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, Entity entity) {
            // Damage is applied only on the server and only to living entities.
            if (level.isClientSide || !(entity instanceof LivingEntity living)) {
                return;
            }
            // Creative players are exempt.
            if (living instanceof Player player && player.isCreative()) {
                return;
            }
            // Each call deals a third of the entity's maximum health as magic damage, so an entity
            // with 20 maximum health takes about 6.67.
            living.hurt(level.damageSources().magic(), living.getMaxHealth() / 3F);
        }
    }
}
