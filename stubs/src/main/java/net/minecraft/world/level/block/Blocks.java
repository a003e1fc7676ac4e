// Stand-in for Minecraft's vanilla blocks (host class): only those the mod names (water a liquid holding its fluid), plain, for building and running the mod.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers each block at class load under the default namespace, plus a plain block item for all
 * but air, water and lava; vanilla registers block items from its item class instead.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().noLootTable()));
    /** Water holds a water fluid. */
    public static final Block WATER = register("water", new LiquidBlock(new FlowingFluid() {
    }, BlockBehaviour.Properties.of().strength(100.0F).noCollission().noLootTable()));
    /**
     * Lava is a plain block without a fluid here, where vanilla makes it a liquid block holding
     * lava.
     */
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of().strength(100.0F).noCollission().noLootTable().lightLevel(state -> 15)));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block IRON_ORE = ore("iron_ore", 3.0F);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", 4.5F);
    public static final Block DIAMOND_ORE = ore("diamond_ore", 3.0F);
    public static final Block DEEPSLATE_DIAMOND_ORE = ore("deepslate_diamond_ore", 4.5F);
    public static final Block EMERALD_ORE = ore("emerald_ore", 3.0F);
    public static final Block DEEPSLATE_EMERALD_ORE = ore("deepslate_emerald_ore", 4.5F);
    public static final Block REDSTONE_ORE = ore("redstone_ore", 3.0F);
    public static final Block DEEPSLATE_REDSTONE_ORE = ore("deepslate_redstone_ore", 4.5F);
    public static final Block NETHER_QUARTZ_ORE = ore("nether_quartz_ore", 3.0F);
    public static final Block IRON_BLOCK = ore("iron_block", 5.0F);
    public static final Block GOLD_BLOCK = ore("gold_block", 3.0F);
    public static final Block REDSTONE_BLOCK = ore("redstone_block", 5.0F);
    public static final Block CLAY = register("clay", new Block(BlockBehaviour.Properties.of().strength(0.6F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().strength(0.5F).lightLevel(state -> 3)));

    private Blocks() {
    }

    private static Block ore(String id, float strength) {
        return register(id, new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(strength, 6.0F)));
    }

    /** Registers the block and, as the host does for its placeable blocks, its block item. */
    private static Block register(String id, Block block) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        if (!List.of("air", "water", "lava").contains(id)) {
            Registry.register(BuiltInRegistries.ITEM, location, new BlockItem(block, new Item.Properties()));
        }
        return Registry.register(BuiltInRegistries.BLOCK, location, block);
    }
}
