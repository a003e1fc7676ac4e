/*
 * Blocks that each need one named tool to harvest, and that give a drop and then apply one effect
 * to the world. tryCreate maps a block id to its row in a fixed table and makes a block only for
 * ids listed there. The LegacySpecialHarvest methods then give the required tool, the harvested
 * stack and the after-harvest effect. Item and block ids are resolved through LegacyContent on
 * each call, not stored. Two ids get special handling in harvestResult.
 */
package xol.lostinfinity.content;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blocks that need a specific tool to harvest, each with a basic drop and an optional effect after harvesting.
 */
public final class LegacySimpleSpecialHarvestBlock extends Block implements LegacySpecialHarvest {

    /**
     * Immutable table of 14 entries, each holding a result item id, a tool id and an effect. A
     * null result id means the table itself gives no drop.
     */
    private static final Map<String, Definition> DEFINITIONS = Map.ofEntries(
            Map.entry("logs_celestial", new Definition("positive_magnecronite", "forgefire_axe", Effect.NONE)),
            Map.entry("logs_celestial_red", new Definition("negative_magnecronite", "forgefire_axe", Effect.NONE)),
            Map.entry("leaves_celestial_purple", new Definition("inverse_magnecronite", "forgefire_axe", Effect.NONE)),
            Map.entry("clovinite_ore", new Definition("clovinite", "forgefire_axe", Effect.NONE)),
            Map.entry("logs_metalloid", new Definition("metal_branch", "forgefire_axe", Effect.NONE)),
            Map.entry("logs_murk", new Definition("murky_log", "forgefire_axe", Effect.NONE)),
            Map.entry("sunderwood", new Definition("sunder_log", "forgefire_axe", Effect.NONE)),
            Map.entry("cellular_ore", new Definition("cellular_crystal", "crystal_pickaxe", Effect.REMOVE)),
            Map.entry("emberslag", new Definition(null, "forgefirepickaxe", Effect.REMOVE)),
            Map.entry("darksteel_ore", new Definition("darksteel_shards", "thermosaw",
                    Effect.REPLACE_WITH_MURKSTONE)),
            Map.entry("ionite_ore", new Definition("ionite", "crystal_pickaxe", Effect.REMOVE)),
            Map.entry("multiversite_murk", new Definition(null, "nightmare_pickaxe",
                    Effect.CREATE_OVERWORLD_MULTIVERSITE)),
            Map.entry("separated_matter", new Definition("separated_matter", "forgefirepickaxe", Effect.REMOVE)),
            Map.entry("sunstone_ore", new Definition("sunstone", "thermosaw", Effect.REMOVE))
    );

    private final String id;
    private final Definition definition;

    private LegacySimpleSpecialHarvestBlock(String id, Definition definition, BlockBehaviour.Properties properties) {
        super(properties);
        this.id = id;
        this.definition = definition;
    }

    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        Definition definition = DEFINITIONS.get(id);
        // Ids missing from the table give null instead of a block.
        return definition == null ? null : new LegacySimpleSpecialHarvestBlock(id, definition, properties);
    }

    /**
     * @return number of special-harvest block definitions
     */
    public static int recoveredDefinitionCount() {
        // Counts table entries, currently 14.
        return DEFINITIONS.size();
    }

    @Override
    public Item requiredTool() {
        // The tool is looked up by its id on every call rather than cached.
        return LegacyContent.item(definition.toolId());
    }

    @Override
    public ItemStack harvestResult(ServerLevel level, BlockPos pos) {
        // Emberslag is checked first and always yields vanilla blaze powder, because its table
        // result is null.
        if ("emberslag".equals(id)) {
            return new ItemStack(Items.BLAZE_POWDER);
        }
        String resultId = definition.resultId();
        // nextInt(10) returns 0 to 9, so purple celestial leaves drop moonflower seeds in place of
        // their usual result one time in ten.
        if ("leaves_celestial_purple".equals(id) && level.random.nextInt(10) == 0) {
            resultId = "moonflower_seeds";
        }
        // A null result id, or a lookup that yields null, both produce an empty stack.
        Item result = resultId == null ? null : LegacyContent.item(resultId);
        return result == null ? ItemStack.EMPTY : new ItemStack(result);
    }

    @Override
    public void afterSuccessfulHarvest(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        switch (definition.effect()) {
            case NONE -> {
            }
            case REMOVE -> level.removeBlock(pos, false);
            // Darksteel ore becomes murkstone at the same spot, and the block update notifies its
            // neighbours.
            case REPLACE_WITH_MURKSTONE -> level.setBlockAndUpdate(pos, LegacyContent.block("murkstone").defaultBlockState());
            case CREATE_OVERWORLD_MULTIVERSITE -> {
                // The multiversite block is placed at the same coordinates in the overworld, not
                // in the level where the harvest happened.
                ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
                // If the server has no overworld level, nothing is placed.
                if (overworld != null) {
                    overworld.setBlockAndUpdate(pos, LegacyContent.block("multiversite_overworld").defaultBlockState());
                }
            }
        }
    }

    /**
     * One table row. Only resultId may be null, and toolId is resolved through LegacyContent.
     */
    private record Definition(String resultId, String toolId, Effect effect) {
    }

    /**
     * What afterSuccessfulHarvest does to the world once a harvest succeeds.
     */
    private enum Effect {
        NONE,
        REMOVE,
        REPLACE_WITH_MURKSTONE,
        CREATE_OVERWORLD_MULTIVERSITE
    }
}
