/*
 * Builds the mod's pickaxes, axe, utility devices and security passes from a registry id string,
 * and returns null for any other id. The pickaxe and axe subclasses each hold a set of block
 * paths. A block is accepted when blockId maps its registry key, restricted to the lostinfinity
 * namespace, to a path in that set. Accepted blocks are mined at the tier's full speed and always
 * drop; other blocks follow the vanilla pickaxe or axe rules. The static predicates let other code
 * recognise these tools and the thermosaw's hold pose.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockState;

import xol.lostinfinity.compat.LegacyItemStackData;

/**
 * Recovered item classes for pickaxes, axes, and utility devices.
 */
public final class LegacyToolItem
{
    /**
     * Properties variant whose durability call returns itself without storing the value, so the
     * requested durability is dropped.
     */
    public static final class InfiniteProperties extends net.minecraft.world.item.Item.Properties
    {
        @Override
        public net.minecraft.world.item.Item.Properties durability(int ignored)
        {
            return this;
        }
    }
    /**
     * Block paths in the lostinfinity namespace that the crystal pickaxe harvests; the sets below
     * do the same for the other tools. Lookups go through blockId, so only blocks from that
     * namespace can ever match.
     */
    private static final Set<String> CRYSTAL_BLOCKS = Set.of(
            "synchronite_ore", "serpentine_ore", "prismosis_ore", "phototenzyte_ore",
            "myrite_ore", "lumio_ore", "ionite_ore", "incandescite_ore", "hivenite_ore",
            "gloominessence_ore", "cellular_ore", "auradine_ore", "catatonite_ore");
    private static final Set<String> FORGEFIRE_BLOCKS = Set.of(
            "separated_matter", "exothermite_ore", "emberslag");
    private static final Set<String> NIGHTMARE_BLOCKS = Set.of("multiversite_murk", "atomite_ore");
    private static final Set<String> THERMOSAW_BLOCKS = Set.of("sunstone_ore", "darksteel_ore");
    private static final Set<String> FORGEFIRE_AXE_BLOCKS = Set.of(
            "sunderwood", "sunderwood_sap", "logs_murk", "logs_metalloid", "clovinite_ore",
            "logs_celestial", "logs_celestial_red", "leaves_celestial_purple");

    /**
     * Tier for the forgefire pickaxe: 1.1 times diamond speed, one point of attack bonus,
     * diamond's drop restriction tag and enchantability, an empty repair ingredient, and a use
     * count of -1.
     */
    private static final Tier FORGEFIRE_TIER = new Tier()
    {
        @Override public int getUses() { return -1; }
        @Override public float getSpeed() { return Tiers.DIAMOND.getSpeed() * 1.1f; }
        @Override public float getAttackDamageBonus() { return 1.0f; }
        @Override public net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_DIAMOND_TOOL; }
        @Override public int getEnchantmentValue() { return Tiers.DIAMOND.getEnchantmentValue(); }
        @Override public net.minecraft.world.item.crafting.Ingredient getRepairIngredient() { return net.minecraft.world.item.crafting.Ingredient.EMPTY; }
    };

    private LegacyToolItem()
    {
    }

    /**
     * Each call builds a fresh instance from the given properties. The six security pass ids map
     * to indices 0 through 5, so security_pass_3 becomes index 2. The celestial miner's pickaxe
     * gets an empty block set, so it never accepts a block and always follows plain diamond
     * pickaxe rules.
     */
    @Nullable
    static Item tryCreate(String id, net.minecraft.world.item.Item.Properties properties)
    {
        return switch (id)
        {
            case "forgefirepickaxe" -> new RecoveredPickaxe(id, FORGEFIRE_TIER, FORGEFIRE_BLOCKS,
                                                            "Harvests Star Forge rocks and accepts recovered crystal charges.",
                                                            properties);
            case "celestialminerspickaxe" -> new RecoveredPickaxe(id, Tiers.DIAMOND, Set.of(),
                                                                  "Searches alternate timelines for celestial gems when mining ores.",
                                                                  properties);
            case "crystal_pickaxe" -> new RecoveredPickaxe(id, Tiers.DIAMOND, CRYSTAL_BLOCKS,
                                                           "Can mine very fragile ores.", properties);
            case "nightmare_pickaxe" -> new RecoveredPickaxe(id, Tiers.DIAMOND, NIGHTMARE_BLOCKS,
                                                             "Can mine ores found in the infinite murk.", properties);
            case "thermosaw" -> new RecoveredPickaxe(id, Tiers.DIAMOND, THERMOSAW_BLOCKS,
                                                     "Can mine very hard ores by softening them.", properties);
            case "forgefire_axe" -> new RecoveredAxe(id, FORGEFIRE_AXE_BLOCKS, properties);
            case "cloaking_device" -> LegacyUtilityToolItem.cloaking(properties);
            case "scramble_device" -> LegacyUtilityToolItem.scramble(properties);
            case "container_of_collection_empty" -> LegacyUtilityToolItem.collectionContainer(properties);
            case "security_pass_1" -> new LegacySecurityPassItem(0, properties);
            case "security_pass_2" -> new LegacySecurityPassItem(1, properties);
            case "security_pass_3" -> new LegacySecurityPassItem(2, properties);
            case "security_pass_4" -> new LegacySecurityPassItem(3, properties);
            case "security_pass_5" -> new LegacySecurityPassItem(4, properties);
            case "security_pass_6" -> new LegacySecurityPassItem(5, properties);
            default -> null;
        };
    }

    /**
     * True for the pickaxes and the axe built here, and false for the utility devices and the
     * passes.
     */
    public static boolean isRecoveredTool(Item item)
    {
        return item instanceof RecoveredPickaxe || item instanceof RecoveredAxe;
    }

    /**
     * Only the thermosaw qualifies, and it is matched by the id it was created with.
     */
    public static boolean hasCustomHoldPose(Item item)
    {
        return item instanceof RecoveredPickaxe pickaxe && "thermosaw".equals(pickaxe.id);
    }

    /**
     * Pickaxe whose tier, accepted blocks and tooltip text come from tryCreate; stack size one is
     * forced regardless of the caller's properties.
     */
    private static final class RecoveredPickaxe extends PickaxeItem
    {
        private final String id;
        private final Set<String> specialBlocks;
        private final String description;

        private RecoveredPickaxe(String id, Tier tier, Set<String> specialBlocks, String description,
                                 net.minecraft.world.item.Item.Properties properties)
        {
            super(tier, properties.stacksTo(1));
            this.id = id;
            this.specialBlocks = specialBlocks;
            this.description = description;
        }

        /**
         * Accepted blocks ignore the block's mineable tags and use the raw tier speed. The
         * forgefire pickaxe on emberslag therefore mines at 1.1 times diamond speed, and
         * everything else gets the vanilla pickaxe speed.
         */
        @Override
        public float getDestroySpeed(ItemStack stack, BlockState state)
        {
            return this.accepts(state) ? this.getTier().getSpeed() : super.getDestroySpeed(stack, state);
        }

        /**
         * Accepted blocks drop even when the tier's incorrect-block tag would refuse them. For
         * example, the crystal pickaxe on lumio_ore returns true before the tier is consulted.
         */
        @Override
        public boolean isCorrectToolForDrops(ItemStack stack, BlockState state)
        {
            return this.accepts(state) || super.isCorrectToolForDrops(stack, state);
        }

        private boolean accepts(BlockState state)
        {
            return this.specialBlocks.contains(blockId(state));
        }

        /**
         * The forgefire pickaxe shows two fixed lines instead of its stored description. The
         * thermosaw's description is yellow and the others are light purple.
         */
        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                    TooltipFlag flag)
        {
            if ("forgefirepickaxe".equals(this.id))
            {
                tooltip.add(Component.literal("Can travel to the ancient lost mines of Nonexistence.")
                                     .withStyle(ChatFormatting.GOLD));
                tooltip.add(Component.literal("Used to harvest rocks in the Star Forge mines.")
                                     .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            else
            {
                tooltip.add(Component.literal(this.description).withStyle("thermosaw".equals(this.id)
                                                                                ? ChatFormatting.YELLOW
                                                                                : ChatFormatting.LIGHT_PURPLE));
            }

            // The charge readout appears only for a forgefire pickaxe with custom data. Each of
            // the twelve keys present gets a line such as "emberium -> 40 / 250 charges", and
            // absent keys are skipped, so a stack may list none.
            if ("forgefirepickaxe".equals(this.id) && LegacyItemStackData.has(stack))
            {
                for (String key : new String[] {"emberium", "hextorium", "crystonium", "astrallium",
                                                 "kylaxium", "vellorium", "incadium", "noxerium",
                                                 "olysium", "detherium", "phytrosium", "xerovium"})
                {
                    if (LegacyItemStackData.get(stack).contains(key))
                    {
                        tooltip.add(Component.literal(key + " -> " + LegacyItemStackData.get(stack).getInt(key) + " / 250 charges")
                                             .withStyle(ChatFormatting.GREEN));
                    }
                }
            }
        }
    }

    /**
     * Axe on the diamond tier with the same accepted-block speed and drop rules as the pickaxe
     * above, and one fixed tooltip line.
     */
    private static final class RecoveredAxe extends AxeItem
    {
        private final Set<String> specialBlocks;

        private RecoveredAxe(String id, Set<String> specialBlocks,
                             net.minecraft.world.item.Item.Properties properties)
        {
            super(Tiers.DIAMOND, properties.stacksTo(1));
            this.specialBlocks = specialBlocks;
        }

        @Override
        public float getDestroySpeed(ItemStack stack, BlockState state)
        {
            return this.accepts(state) ? this.getTier().getSpeed() : super.getDestroySpeed(stack, state);
        }

        @Override
        public boolean isCorrectToolForDrops(ItemStack stack, BlockState state)
        {
            return this.accepts(state) || super.isCorrectToolForDrops(stack, state);
        }

        private boolean accepts(BlockState state)
        {
            return this.specialBlocks.contains(blockId(state));
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                    TooltipFlag flag)
        {
            tooltip.add(Component.literal("Allows you to retrieve special materials from wood.")
                                 .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * Returns the block's registry path when its namespace is lostinfinity; any other namespace
     * yields an id that none of the sets contain, so vanilla and other mods' blocks are never
     * accepted.
     */
    private static String blockId(BlockState state)
    {
        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && "lostinfinity".equals(id.getNamespace()) ? id.getPath() : "";
    }
}
