/*
 * Runs NeoForge GameTests in the lostinfinity namespace that check the mod's registered content
 * and how its blocks, items, mobs, projectiles, machines and armor behave. Each public static test
 * gets a GameTestHelper and builds its fixture at test-relative positions, most inside its own Y
 * lane from the constants below. It then calls the code under test directly, through use, tick,
 * serverTick, event handlers and damage helpers, instead of waiting for world ticks. Every check
 * goes through helper.assertTrue, which throws on the first false condition, so helper.succeed is
 * reached only when all checks held. Tests that count item drops defer their last check one tick
 * with runAfterDelay and succeed inside that callback, and the private helpers at the end (lane
 * clearing, player placement, firing, NBT round trips) are shared by several tests.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyAcidicConcoctionEntity;
import xol.lostinfinity.content.LegacyAuradineOreBlock;
import xol.lostinfinity.content.LegacyBlockEntities;
import xol.lostinfinity.content.LegacyBlockInteraction;
import xol.lostinfinity.content.LegacyBooleanHarvestOreBlock;
import xol.lostinfinity.content.LegacyCatatoniteOreBlock;
import xol.lostinfinity.content.LegacyChromaTileBlock;
import xol.lostinfinity.content.LegacyCompressionTableBlock;
import xol.lostinfinity.content.LegacyCompressionTableBlockEntity;
import xol.lostinfinity.content.LegacyCompressionTableMenu;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyDimensionalEvents;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyLaunchCoordinatorBlock;
import xol.lostinfinity.content.LegacyLightReflectorBlock;
import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyMenus;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyMobRenderMetadata;
import xol.lostinfinity.content.LegacyNicroniumInfuserBlockEntity;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;
import xol.lostinfinity.content.LegacyRecoveredCraftingRecipes;
import xol.lostinfinity.content.LegacyRiftEntangledTileBlock;
import xol.lostinfinity.content.LegacyRowPuzzleBlocks;
import xol.lostinfinity.content.LegacySapEvaporatorBlock;
import xol.lostinfinity.content.LegacySapEvaporatorBlockEntity;
import xol.lostinfinity.content.LegacySapEvaporatorMenu;
import xol.lostinfinity.content.LegacySecurityBlock;
import xol.lostinfinity.content.LegacySimpleSpecialHarvestBlock;
import xol.lostinfinity.content.LegacySpawnerBlockEntity;
import xol.lostinfinity.content.LegacySpecialHarvest;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.LostFluids;
import xol.lostinfinity.item.LegacyArmorEvents;
import xol.lostinfinity.item.LegacyArmorItem;
import xol.lostinfinity.item.LegacyArtifactItem;
import xol.lostinfinity.item.LegacyCustomHoldPose;
import xol.lostinfinity.item.LegacyElementiumBowItem;
import xol.lostinfinity.item.LegacyGalaxyKnifeItem;
import xol.lostinfinity.item.LegacyGalaxyWeaponItem;
import xol.lostinfinity.item.LegacyItemFactory;
import xol.lostinfinity.item.LegacyPlantable;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;
import xol.lostinfinity.item.LegacyReturningWeaponItem;
import xol.lostinfinity.item.LegacySecurityPassItem;
import xol.lostinfinity.item.LegacySeedItem;
import xol.lostinfinity.item.LegacyToolItem;
import xol.lostinfinity.item.LegacyUtilityToolItem;
import xol.lostinfinity.item.RawInfinityStoneItem;
import xol.lostinfinity.item.RazorOfInfinityItem;
import xol.lostinfinity.item.RelicOfMirageItem;
import xol.lostinfinity.item.ReplicaInfinityGauntletItem;

/**
 * Without the class-name prefix, the template path below resolves under the lostinfinity namespace
 * exactly as written.
 *
 * One GameTest holder in the "lostinfinity" namespace. PrefixGameTestTemplate(false) makes the
 * template name "contest/holodeckpiece" be used as written rather than prefixed with the class
 * name.
 *
 * With prefixing off, template names such as contest/contest_bombers1 are used as written, with no
 * class-name prefix.
 *
 * GameTest holder for the port; with the template prefix turned off, each test names its structure
 * directly, such as "contest/contest_bombers1".
 *
 * Template prefixing is off, so the template path is used as written rather than being prefixed
 * with the class name.
 *
 * Smoke tests for the ported mod, including the Chroma puzzle (controller and tile blocks, player binding,
 * tile amount propagation and rewards) and a helper for the Galaxy knife projectile checks.
 *
 * Test templates are looked up by their bare names, because the prefix annotation below turns off
 * class-name prefixing. Each lane or area sits in its own Y band (61, 101, 141, 221, 301, 341,
 * 368), and the entity-clearing boxes do not overlap. For example, 101±16 spans 85–117, and 141±16
 * spans 125–157.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("lostinfinity")
public final class PortSmokeTests {
    /**
     * Relative Y levels of the per-test lanes, kept apart so one test's block clearing and entity
     * discarding does not reach another's fixture. The lane helpers read these constants, but
     * several checks hard-code a Y one block above a lane (62, 142, 222, 262) or a lane's bounds
     * (180–183, 300–304, 340–348, 361–362, 368). Moving a lane therefore means updating those
     * literals as well.
     */
    private static final int RETURNING_TEST_Y = 101;
    private static final int ELEMENTIUM_TEST_Y = 61;
    private static final int GALAXY_KNIFE_TEST_Y = 141;
    /**
     * Chroma lane shared by both Chroma tests; clearChromaTestArea clears blocks at Y 180 to 183
     * around it, and every controller and board in those tests sits at this level.
     */
    private static final int CHROMA_TEST_Y = 181;
    private static final int GALAXY_WEAPON_TEST_Y = 221;
    private static final int GALAXY_WAND_TEST_Y = 261;
    /**
     * Nicronium Infuser lane; clearNicroniumInfuserTestArea clears Y 300 to 304 around it, and all
     * three infusers in that test are placed at this height.
     */
    private static final int NICRONIUM_INFUSER_TEST_Y = 301;
    /**
     * Sap Evaporator lane; clearSapEvaporatorTestArea clears Y 340 to 348, covering the
     * evaporators placed here and the Grubber standing beside the first one.
     */
    private static final int SAP_EVAPORATOR_TEST_Y = 341;
    /**
     * Compression Table lane. compressionDuskers and clearCompressionTableTestArea centre their
     * boxes on Y 368, seven above this. With a vertical half-height of 10 the box spans 358 to
     * 378, so Duskers spawned 13 blocks above a table, at 374, are still counted.
     */
    private static final int COMPRESSION_TABLE_TEST_Y = 361;
    private static final int UTILITY_TOOL_TEST_Y = 401;
    /**
     * Security lane; gate.use and the laser checks use a position here without the blocks ever
     * being placed in the level.
     */
    private static final int SECURITY_TEST_Y = 441;
    /**
     * Armor pipeline lane; the damage sources and targets of the armor test are spread east along
     * it two or three blocks apart.
     */
    private static final int ARMOR_PIPELINE_TEST_Y = 481;

    /**
     * The class holds only static tests and helpers, which the framework finds through the holder
     * annotation, so it is never instantiated.
     */
    private PortSmokeTests() {
    }

    /**
     * Checks the recipe list built for the recipe viewer: its exact size, that every listed
     * machine and trader id has at least one entry, and that chosen entries keep their input
     * counts, output counts and processing times.
     */
    @GameTest(template = "contest/holodeckpiece", batch = "compatibility", timeoutTicks = 100)
    public static void recoveredJavaMachineRecipesAreExposedToJei(GameTestHelper helper) {
        // The list is fetched once and every check below streams over it with anyMatch, so each
        // check passes as soon as one entry fits and says nothing about how many entries a machine
        // has.
        List<LegacyRecoveredCraftingRecipes.JeiRecipe> recipes = LegacyRecoveredCraftingRecipes.jeiRecipes();
        // Exact size guard, so adding or removing any entry fails here before the per-machine
        // checks; the message prints the actual size so the expected 229 can be updated on
        // purpose.
        helper.assertTrue(recipes.size() == 229,
                "Recovered machine recipe view changed size: " + recipes.size());

        // Presence only: each machine id must equal the machineId of at least one entry, and the
        // order of the array does not matter.
        for (String machine : new String[]{
                "augmentor",
                "module_creator",
                "modulator",
                "fabrication_table",
                "fossil_combiner",
                "deconstructor",
                "pickchargingtable",
                "compressiontable",
                "nicronium_infuser",
                "sap_evaporator",
                "fusion_table",
                "chemistry_radiochronic",
                "chemistry_negametric",
                "item_charger",
                "rainfall_generator",
                "mystery_box",
                "archeologist"
        }) {
            helper.assertTrue(recipes.stream().anyMatch(recipe -> machine.equals(recipe.machineId())),
                    "JEI machine recipe view is missing " + machine);
        }
        // Because && short-circuits, inputs().get(0) is read only for compressiontable entries.
        // One of them must take 25 of its first input and run 500 ticks, the same 25-ingot,
        // 500-tick cycle recoveredCompressionTableBehaves drives on the block itself.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "compressiontable".equals(recipe.machineId())
                        && recipe.inputs().get(0).getCount() == 25
                        && recipe.processingTicks() == 500),
                "JEI compression entries lost the source input count or time");
        // The infuser entry must carry 1500 processing ticks, the tick at which
        // recoveredNicroniumInfuserBehaves sees its output appear.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "nicronium_infuser".equals(recipe.machineId())
                        && recipe.processingTicks() == 1500),
                "JEI Nicronium Infuser entry lost the source processing time");
        // Reads the second input, so a matching pick-charging entry must list at least two inputs;
        // that second stack must hold ten items and the first output a single item.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "pickchargingtable".equals(recipe.machineId())
                        && recipe.inputs().get(1).getCount() == 10
                        && recipe.outputs().get(0).getCount() == 1),
                "JEI pick charging entries lost the ten-crystal source contract");
        // The mystery box entry lists its possible results as outputs, and exactly twelve are
        // required.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "mystery_box".equals(recipe.machineId())
                        && recipe.outputs().size() == 12),
                "JEI mystery box entry lost its twelve random loot outcomes");

        // Trader entries share the same list and machineId field as the machines, so the same
        // presence check covers all fourteen trader ids.
        for (String trader : new String[]{
                "blackmarket",
                "chemist",
                "zirconia_aubergine",
                "zirconia_celadon",
                "zirconia_cerulean",
                "zirconia_citrine",
                "zirconia_crimson",
                "zirconia_ivory",
                "zirconia_malachite",
                "zirconia_midnight",
                "zirconia_musky",
                "zirconia_mythic",
                "zirconia_oyster",
                "zirconia_rosewood"
        }) {
            helper.assertTrue(recipes.stream().anyMatch(recipe -> trader.equals(recipe.machineId())),
                    "JEI trade recipe view is missing " + trader);
        }
        // The black-market entry must have exactly two inputs of one item each; the size term
        // comes first, so get(1) is never reached on a shorter list.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "blackmarket".equals(recipe.machineId())
                        && recipe.inputs().size() == 2
                        && recipe.inputs().get(0).getCount() == 1
                        && recipe.inputs().get(1).getCount() == 1),
                "JEI black-market trade lost its two-input contract");
        // One zirconia_musky trade must ask ten of its first input and give four of its first
        // output.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "zirconia_musky".equals(recipe.machineId())
                        && recipe.inputs().get(0).getCount() == 10
                        && recipe.outputs().get(0).getCount() == 4),
                "JEI Zirconia trade lost its source stack counts");
        // Reached only when no assertTrue above threw, since each failed assertion ends the test
        // at once.
        helper.succeed();
    }

    /**
     * Counts everything the mod registers under its namespace across built-in and data-driven
     * registries, then checks many individual blocks, items, mobs, effects and interactions in
     * sequence; the last check runs one tick later inside runAfterDelay.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredContentIsRegistered(GameTestHelper helper) {
        // Every count filters registry keys with isLostInfinity, so vanilla and other mods'
        // entries never contribute.
        long blocks = BuiltInRegistries.BLOCK.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        // The Guide item is counted separately from the other items.
        long items = BuiltInRegistries.ITEM.keySet().stream().filter(PortSmokeTests::isLostInfinity)
                .filter(id -> !"lostinfinity_guide".equals(id.getPath())).count();
        // Together with the count above this splits the namespace's items by the guide path;
        // renaming the guide moves it into the main count and fails both checks.
        long guides = BuiltInRegistries.ITEM.keySet().stream().filter(PortSmokeTests::isLostInfinity)
                .filter(id -> "lostinfinity_guide".equals(id.getPath())).count();
        // Fluids, sounds, entity types, block-entity types, effects and particles are counted the
        // same way from the built-in registries.
        long fluids = BuiltInRegistries.FLUID.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        long sounds = BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        long mobs = BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        long blockEntityTypes = BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream()
                .filter(PortSmokeTests::isLostInfinity).count();
        long effects = BuiltInRegistries.MOB_EFFECT.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        long particles = BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        // The Guide recipe is counted separately from the other recipes.
        long recipes = helper.getLevel().getRecipeManager().getRecipes().stream().map(holder -> holder.id())
                .filter(PortSmokeTests::isLostInfinity)
                .filter(id -> !"reclostinfinityguide".equals(id.getPath())).count();
        // Same split as for items, keyed on the guide recipe path; the recipe manager is read from
        // the test level, so these counts reflect the data that actually loaded.
        long guideRecipes = helper.getLevel().getRecipeManager().getRecipes().stream().map(holder -> holder.id())
                .filter(PortSmokeTests::isLostInfinity)
                .filter(id -> "reclostinfinityguide".equals(id.getPath())).count();
        // Loot tables live in the server's reloadable registries rather than the built-in ones, so
        // they are read through the server.
        long lootTables = helper.getLevel().getServer().reloadableRegistries()
                .getKeys(Registries.LOOT_TABLE).stream().filter(PortSmokeTests::isLostInfinity).count();
        // Biomes, dimension types and level stems are data-driven and come from the level's
        // registry access; the level-stem count is what the messages call dimensions.
        long biomes = helper.getLevel().registryAccess().registryOrThrow(Registries.BIOME).keySet()
                .stream().filter(PortSmokeTests::isLostInfinity).count();
        long dimensionTypes = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.DIMENSION_TYPE).keySet().stream()
                .filter(PortSmokeTests::isLostInfinity).count();
        long dimensions = helper.getLevel().registryAccess().registryOrThrow(Registries.LEVEL_STEM).keySet()
                .stream().filter(PortSmokeTests::isLostInfinity).count();

        // Every count except loot tables is exact, so content added to or removed from a category
        // needs its expected number changed here.
        helper.assertTrue(blocks == 827, "Expected 827 Lost Infinity blocks, found " + blocks);
        helper.assertTrue(items == 1908,
                "Expected 1,908 Lost Infinity items/block items, found " + items);
        helper.assertTrue(guides == 1,
                "Expected one Lost Infinity Guide item, found " + guides);
        helper.assertTrue(fluids == 2,
                "Expected source and flowing concentrated acid, found " + fluids);
        helper.assertTrue(sounds == 530,
                "Expected all 530 recovered sound events, found " + sounds);
        helper.assertTrue(blockEntityTypes == 33,
                "Expected all 33 recovered block-entity types, found " + blockEntityTypes);
        // 34 host blocks over 33 block-entity types means at least one type serves more than one
        // block.
        helper.assertTrue(LegacyBlockEntities.hostBlockCount() == 34,
                "Expected the recovered block entities to cover 34 blocks");
        helper.assertTrue(mobs == 461,
                "Expected all 461 recovered entity types, found " + mobs);
        helper.assertTrue(effects == 39,
                "Expected all 39 recovered mob effects, found " + effects);
        helper.assertTrue(particles == 126,
                "Expected all 126 recovered particle types, found " + particles);
        // On failure the message appends the first five recipe ids the manager returns, which
        // shows whether the namespace's recipes loaded at all.
        helper.assertTrue(recipes == 504,
                "Expected all 504 recovered recipes to load, found "
                        + recipes + " (sample=" + helper.getLevel().getRecipeManager()
                        .getRecipes().stream().limit(5).map(recipe -> recipe.id().toString()).toList() + ")");
        helper.assertTrue(guideRecipes == 1,
                "Expected one Lost Infinity Guide recipe, found " + guideRecipes);
        // A lower bound only: 178 entity tables plus 826 block tables make 1004, and extra tables
        // are allowed.
        helper.assertTrue(lootTables >= 1004,
                "Expected 178 recovered entity and 826 block loot tables, found " + lootTables);
        helper.assertTrue(biomes == 7,
                "Expected all 7 recovered biomes, found " + biomes);
        helper.assertTrue(dimensionTypes == 8,
                "Expected all 8 source dimension types, found " + dimensionTypes);
        helper.assertTrue(dimensions == 8,
                "Expected all 8 source dimensions, found " + dimensions);
        // Two dimension types, infinitemurk and shadowsea, must have skylight and the other six
        // must not; the eight ids match the eight types counted above.
        Registry<DimensionType> dimensionTypeRegistry = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.DIMENSION_TYPE);
        helper.assertTrue(dimensionTypeRegistry.get(id("infinitemurk")).hasSkyLight()
                        && dimensionTypeRegistry.get(id("shadowsea")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("celestialvoid")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("nonexistence")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("grandmasteroutpost")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("cartographerrealmtop")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("cartographerrealmmid")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("cartographerrealmbot")).hasSkyLight(),
                "Recovered dimension skylight flags do not match the 1.12 providers");
        Registry<Biome> biomeRegistry = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.BIOME);
        // Biomes are looked up by id; hasRecoveredSpawn returns false for a null biome, so a
        // missing biome fails the spawn checks instead of throwing.
        Biome infiniteMurk = biomeRegistry.get(id("infinitemurk"));
        Biome shadowSea = biomeRegistry.get(id("shadowsea"));
        Biome moltenSea = biomeRegistry.get(id("moltensea"));
        // Each spawn must match category, entity id and weight, and hasRecoveredSpawn also
        // requires a group size of exactly one.
        helper.assertTrue(hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "torpedon", 10)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "scorpwing", 10)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "whisper", 10)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "caveterror", 15)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "skyre", 15)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.CREATURE, "dimensionalmerchant", 2),
                "Recovered Infinite Murk natural spawns are incomplete");
        helper.assertTrue(hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "longfin", 15)
                && hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "underfin", 15)
                && hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "rayfish", 15)
                && hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "eelshark", 15)
                && hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "crabulon", 1),
                "Recovered Shadow Sea natural spawns are incomplete");
        helper.assertTrue(hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "octobrella", 25)
                && hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "glowfish", 25)
                && hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "ribshark", 25)
                && hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "doublerang", 25)
                && hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "sea_serpent", 1),
                "Recovered Molten Sea natural spawns are incomplete");
        // Spawns added to vanilla biomes are read from the same registry through the vanilla keys'
        // locations.
        helper.assertTrue(hasRecoveredSpawn(biomeRegistry.get(
                        Biomes.JAGGED_PEAKS.location()),
                        MobCategory.MONSTER, "deviantskyworm", 2)
                && hasRecoveredSpawn(biomeRegistry.get(
                        Biomes.OCEAN.location()),
                        MobCategory.MONSTER, "slimestrider", 20)
                && hasRecoveredSpawn(biomeRegistry.get(
                        Biomes.END_HIGHLANDS.location()),
                        MobCategory.CREATURE, "dimensionalmerchant", 2)
                && hasRecoveredSpawn(biomeRegistry.get(
                        Biomes.END_HIGHLANDS.location()),
                        MobCategory.MONSTER, "deviantshulker", 3),
                "Recovered vanilla-biome natural spawns are incomplete");
        // A Lab Wizard created from its type but never added to the level is enough for the
        // dimension, attribute and AI checks.
        EntityType<LegacyMob> labWizardType =
                LegacyWorldContent.mobType("labwizard");
        LegacyMob labWizardEntity = labWizardType.create(helper.getLevel());
        // Float values are compared with small tolerances: width 1.0, height 2.0, max health 300
        // and movement speed 0.27.
        helper.assertTrue(labWizardEntity != null
                        && Math.abs(labWizardType.getDimensions().width() - 1.0F) < 0.001F
                        && Math.abs(labWizardType.getDimensions().height() - 2.0F) < 0.001F
                        && Math.abs(labWizardEntity.getMaxHealth() - 300.0F) < 0.001F
                        && Math.abs(labWizardEntity.getAttributeValue(Attributes.MOVEMENT_SPEED) - 0.27) < 0.0001
                        && labWizardEntity.hasRecoveredBasicAi(),
                "Lab Wizard dimensions, attributes, or inherited basic AI were flattened");
        // 156 mob definitions use multiple lives; the Lab Wizard must have three, all still
        // remaining before the death events below.
        helper.assertTrue(LegacyMob.recoveredMultipleLifeDefinitionCount() == 156
                        && labWizardEntity.hasRecoveredMultipleLives()
                        && labWizardEntity.getRecoveredNumberOfLives() == 3
                        && labWizardEntity.getRecoveredRemainingLives() == 3,
                "Recovered EntityMultipleLives metadata is incomplete");
        // Consume the lives in order through death events; the final death must not be canceled.
        for (int used = 1; used <= 3; used++) {
            // Each posted death event must be cancelled, set lives used to the loop counter and
            // restore full health. For example, after the second event lives used is 2 and
            // remaining is 3 - 2 = 1.
            LivingDeathEvent lethal = new LivingDeathEvent(labWizardEntity,
                    labWizardEntity.damageSources().generic());
            NeoForge.EVENT_BUS.post(lethal);
            helper.assertTrue(lethal.isCanceled()
                            && labWizardEntity.getRecoveredLivesUsed() == used
                            && labWizardEntity.getRecoveredRemainingLives() == 3 - used
                            && labWizardEntity.getHealth() == labWizardEntity.getMaxHealth(),
                    "Lab Wizard did not consume recovered life " + used);
        }
        // After all three lives are spent the state is saved to a tag and read into a fresh Lab
        // Wizard, which must report three lives used.
        CompoundTag savedLives = new CompoundTag();
        labWizardEntity.addAdditionalSaveData(savedLives);
        LegacyMob reloadedLives = labWizardType.create(helper.getLevel());
        helper.assertTrue(reloadedLives != null, "Could not construct a Lab Wizard for life persistence");
        reloadedLives.readAdditionalSaveData(savedLives);
        helper.assertTrue(reloadedLives.getRecoveredLivesUsed() == 3,
                "Recovered multiple-life state did not survive NBT");
        // This event goes to the original entity, which has no lives left, so it must not be
        // cancelled and the death goes ahead.
        LivingDeathEvent terminal = new LivingDeathEvent(labWizardEntity, labWizardEntity.damageSources().generic());
        NeoForge.EVENT_BUS.post(terminal);
        helper.assertTrue(!terminal.isCanceled(),
                "Final recovered life incorrectly prevented death");
        // An explicitly empty AI list on atlascrystal must leave it without the basic AI the Lab
        // Wizard has.
        LegacyMob atlasCrystalEntity = LegacyWorldContent.mobType("atlascrystal")
                .create(helper.getLevel());
        helper.assertTrue(atlasCrystalEntity != null && !atlasCrystalEntity.hasRecoveredBasicAi(),
                "An explicit empty legacy AI override was not preserved");
        LegacyMob contestHologramEntity = LegacyWorldContent.mobType("contest_hologram")
                .create(helper.getLevel());
        // contest_hologram must have only the watch behaviour and not the basic AI.
        helper.assertTrue(contestHologramEntity != null && contestHologramEntity.hasRecoveredWatchAi()
                        && !contestHologramEntity.hasRecoveredBasicAi(),
                "Recovered watch-only AI was flattened");
        LegacyMob orbiterEntity = LegacyWorldContent.mobType("orbiter")
                .create(helper.getLevel());
        // Floating mobs must have no gravity and a move control whose class simple name is
        // LegacyFloatingMoveControl; renaming that class fails this check even if behaviour is
        // unchanged.
        helper.assertTrue(orbiterEntity != null && orbiterEntity.hasRecoveredFloatingAi()
                        && orbiterEntity.isNoGravity()
                        && orbiterEntity.getMoveControl().getClass().getSimpleName().equals("LegacyFloatingMoveControl"),
                "Recovered EntityFloatingBase inheritance was flattened");
        LegacyMob seaSerpentEntity = LegacyWorldContent.mobType("sea_serpent").create(helper.getLevel());
        LegacyMob screacherEntity = LegacyWorldContent.mobType("screacher").create(helper.getLevel());
        LegacyMob atlasCrystalLootFallback = LegacyWorldContent.mobType("atlascrystal")
                .create(helper.getLevel());
        // Loot routing totals are 131 routes, 6 chance-based and 3 random. sea_serpent routes to
        // the table path seaserpent, which differs from its entity id, and atlascrystal has no
        // candidate at all.
        helper.assertTrue(LegacyMob.recoveredLootRouteCount() == 131
                        && LegacyMob.recoveredChanceLootRouteCount() == 6
                        && LegacyMob.recoveredRandomLootRouteCount() == 3
                        && orbiterEntity.getRecoveredLootCandidates().equals(List.of(id("orbiter")))
                        && seaSerpentEntity != null && seaSerpentEntity.getRecoveredLootCandidates()
                        .equals(List.of(id("seaserpent")))
                        && screacherEntity != null && screacherEntity.getRecoveredLootCandidates()
                        .equals(List.of(id("screacher")))
                        && atlasCrystalLootFallback != null
                        && atlasCrystalLootFallback.getRecoveredLootCandidates().isEmpty(),
                "Recovered root-level entity loot routing is incomplete");
        // The Orbiter has several lives, so four are consumed first and each call must succeed.
        // After that the lethal hit below is a real death that drops from its loot table.
        BlockPos orbiterLootOrigin = helper.absolutePos(new BlockPos(1, 2, 1));
        for (int used = 0; used < 4; used++) {
            helper.assertTrue(orbiterEntity.consumeRecoveredLife(),
                    "Could not advance Orbiter to its final recovered life");
        }
        // The Orbiter goes to the centre of relative block (1,2,1) and is added to the level so
        // its drops appear there as item entities.
        orbiterEntity.moveTo(orbiterLootOrigin.getX() + 0.5d, orbiterLootOrigin.getY(),
                orbiterLootOrigin.getZ() + 0.5d, 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(orbiterEntity);
        orbiterEntity.setHealth(1.0F);
        // Health is set to 1 and a hit of Float.MAX_VALUE applied; the check then looks for a
        // gravity_core item within two blocks of that spot.
        orbiterEntity.hurt(orbiterEntity.damageSources().generic(), Float.MAX_VALUE);
        helper.assertTrue(!orbiterEntity.isAlive() && !helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(orbiterLootOrigin).inflate(2.0),
                        itemEntity -> itemEntity.getItem().is(LegacyContent.item("gravity_core"))).isEmpty(),
                "Final-life Orbiter death did not use its recovered loot table");
        // atlasspire's max health must come out at 1024, and the andromeda type's client tracking
        // range must be 32.
        LegacyMob atlasSpireEntity = LegacyWorldContent.mobType("atlasspire")
                .create(helper.getLevel());
        helper.assertTrue(atlasSpireEntity != null && atlasSpireEntity.getMaxHealth() == 1024.0F
                        && LegacyWorldContent.mobType("andromeda").clientTrackingRange() == 32,
                "Boss health clamping or long-range entity tracking is incorrect");
        EntityType<LegacyAcidicConcoctionEntity> concoction =
                LegacyWorldContent.acidicConcoctionType();
        // The acidic concoction type must be 0.25 wide and send position updates every 20 ticks.
        helper.assertTrue(Math.abs(concoction.getDimensions().width() - 0.25F) < 0.001F
                        && concoction.updateInterval() == 20,
                "Recovered projectile dimensions or network interval are incorrect");
        // 124 projectile render definitions must exist; asteroid renders far at scale 30, and
        // soundwave_bullet alternates.
        helper.assertTrue(LegacyProjectileRenderMetadata.recoveredDefinitionCount() == 124
                        && LegacyProjectileRenderMetadata.get("asteroid").farRender()
                        && LegacyProjectileRenderMetadata.get("asteroid").scale() == 30.0F
                        && LegacyProjectileRenderMetadata.get("soundwave_bullet").alternating(),
                "Recovered direct projectile renderer metadata is incomplete");
        LegacyMobRenderMetadata.RendererDefinition acidback =
                LegacyMobRenderMetadata.renderer("acidback");
        LegacyMobRenderMetadata.ModelDefinition acidbackModel =
                LegacyMobRenderMetadata.model("ModelAcidback");
        LegacyMobRenderMetadata.ModelDefinition deviantZombieModel =
                LegacyMobRenderMetadata.model("ModelDeviantZombie");
        // Finds the body part by name and leaves null when it is absent, so the check below fails
        // with its message instead of throwing.
        LegacyMobRenderMetadata.PartDefinition deviantZombieBody = deviantZombieModel.parts().stream()
                .filter(part -> "body".equals(part.name())).findFirst().orElse(null);
        // 203 models and at least 163 renderers must exist. The acidback renderer must point at
        // ModelAcidback and its texture path, and that model must have a 128 by 64 texture with 15
        // parts holding 15 cubes in total.
        helper.assertTrue(LegacyMobRenderMetadata.recoveredModelCount() == 203
                        && LegacyMobRenderMetadata.recoveredRendererCount() >= 163
                        && acidback != null && acidback.modelClass().equals("ModelAcidback")
                        && acidback.texture().getPath().equals("textures/entity/starforge/acidback.png")
                        && acidbackModel.textureWidth() == 128 && acidbackModel.textureHeight() == 64
                        && acidbackModel.parts().size() == 15
                        && acidbackModel.parts().stream().mapToInt(part -> part.cubes().size()).sum() == 15,
                "Recovered strict mob model/renderer metadata is incomplete");
        // The null test runs first, so a missing body part reports the message rather than a
        // NullPointerException.
        helper.assertTrue(deviantZombieBody != null && Math.abs(
                        deviantZombieBody.rotationX() - 0.34906584F) < 0.0001F,
                "Recovered deviant-zombie model lost its fixed body rotation");
        // Presence checks by key, followed by instanceof checks that the registered objects are
        // the specific item classes.
        helper.assertTrue(BuiltInRegistries.ITEM.containsKey(id("replica_infinity_gauntlet")),
                "Replica Infinity Gauntlet is missing");
        helper.assertTrue(BuiltInRegistries.ITEM.containsKey(id("concentrated_acid_bucket")),
                "Concentrated acid bucket is missing");
        helper.assertTrue(BuiltInRegistries.BLOCK.containsKey(id("concentrated_acid")),
                "Concentrated acid block is missing");
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("replica_infinity_gauntlet"))
                        instanceof ReplicaInfinityGauntletItem,
                "Replica Infinity Gauntlet behavior was not installed");
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("relic_of_the_mirage"))
                        instanceof RelicOfMirageItem,
                "Relic of the Mirage behavior was not installed");
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("razor_of_infinity"))
                        instanceof RazorOfInfinityItem,
                "Razor of Infinity behavior was not installed");
        // Each of the four returning weapons must be recognised by LegacyReturningWeaponItem;
        // recoveredReturningWeaponsBehave throws three of them.
        for (String returningWeapon : new String[] {
                "razor_of_infinity", "infinity_trident", "infinity_trident_mk2", "ionic_chakram"
        }) {
            helper.assertTrue(LegacyReturningWeaponItem.isRecoveredReturningWeapon(
                            LegacyContent.item(returningWeapon)),
                    returningWeapon + " does not use recovered returning-weapon behavior");
        }
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("cube_duality"))
                        instanceof RawInfinityStoneItem,
                "Raw Infinity Cube behavior was not installed");
        // Three artifact items must share the artifact class; ironheart_elixir and
        // potion_polarizer are used later in this test.
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("ironheart_elixir")) instanceof LegacyArtifactItem
                        && BuiltInRegistries.ITEM.get(id("potion_polarizer")) instanceof LegacyArtifactItem
                        && BuiltInRegistries.ITEM.get(id("super_charged_injection")) instanceof LegacyArtifactItem,
                "Recovered artifact-family behavior was not installed");
        // A null tooltip context is passed, so this item's tooltip code has to work without one.
        List<Component> strippedGemTooltip = new ArrayList<>();
        LegacyContent.item("gem_corruption").appendHoverText(
                new ItemStack(LegacyContent.item("gem_corruption")), null, strippedGemTooltip,
                TooltipFlag.Default.NORMAL);
        // 72 item descriptions must be registered. gem_corruption must give one line whose text is
        // its description and whose first sibling is coloured gold.
        helper.assertTrue(LegacyItemFactory.recoveredDescriptionCount() == 72
                        && strippedGemTooltip.size() == 1
                        && "An ancient gem containing an essence of conciousness."
                        .equals(strippedGemTooltip.get(0).getString())
                        && !strippedGemTooltip.get(0).getSiblings().isEmpty()
                        && strippedGemTooltip.get(0).getSiblings().get(0).getStyle().getColor().getValue()
                        == ChatFormatting.GOLD.getColor(),
                "Recovered ItemBasicDescription/ItemIngotedStone tooltips are incomplete");
        // Augment slides must stack to one and give exactly two tooltip lines, compared word for
        // word.
        List<Component> augmentTooltip = new ArrayList<>();
        Item augment = LegacyContent.item("augment_slide_invisibility");
        augment.appendHoverText(new ItemStack(augment), null, augmentTooltip,
                TooltipFlag.Default.NORMAL);
        helper.assertTrue(new ItemStack(augment).getMaxStackSize() == 1
                        && augmentTooltip.size() == 2
                        && "Used in the Augmentor with an Augmenticon Box.".equals(augmentTooltip.get(0).getString())
                        && "Ability: Invisbility".equals(augmentTooltip.get(1).getString()),
                "Recovered Augment Slide descriptions or stack limits are incomplete");
        // Counter for the loop below, which checks the class of all four pieces of every set in
        // SET_IDS.
        int armorPieces = 0;
        // Check every piece of every set instead of relying on a count alone.
        for (String armorSet : LegacyArmorItem.SET_IDS) {
            for (String slot : new String[]{"helmet", "chestplate", "leggings", "boots"}) {
                Item armor = LegacyContent.item(armorSet + "_" + slot);
                helper.assertTrue(armor instanceof LegacyArmorItem,
                        armorSet + "_" + slot + " is not equippable recovered armor");
                armorPieces += 1;
            }
        }
        // Adding the two standalone pieces must give 46, which holds only when SET_IDS has 11
        // sets: 11 × 4 + 2 = 46.
        helper.assertTrue(LegacyContent.item("celestialheadguard") instanceof LegacyArmorItem
                        && LegacyContent.item("filtrationmask") instanceof LegacyArmorItem
                        && armorPieces + 2 == 46,
                "Expected all 46 recovered armor pieces");
        // The cast throws ClassCastException if vampyreon_chestplate stops being an ArmorItem,
        // failing with an exception rather than the message.
        ArmorItem lostChestplate = (ArmorItem) LegacyContent.item("vampyreon_chestplate");
        // Expected values: chestplate type, defense 32, toughness 3, and a stack that takes no
        // durability damage.
        helper.assertTrue(lostChestplate.getType() == ArmorItem.Type.CHESTPLATE
                        && lostChestplate.getDefense() == 32
                        && lostChestplate.getToughness() == 3.0F
                        && !new ItemStack(lostChestplate).isDamageableItem(),
                "Recovered Lost armor material stats do not match 1.12.2");
        // Each listed tool must be recognised by LegacyToolItem as a mining tool.
        for (String tool : new String[]{"celestialminerspickaxe", "crystal_pickaxe",
                "forgefirepickaxe", "forgefire_axe", "nightmare_pickaxe", "thermosaw"}) {
            helper.assertTrue(LegacyToolItem.isRecoveredTool(LegacyContent.item(tool)),
                    tool + " is not a functional 1.20.1 mining tool");
        }
        Item forgefire = LegacyContent.item("forgefirepickaxe");
        // Destroy speed on emberslag's default state must exceed 8, and the stack must take no
        // damage.
        helper.assertTrue(forgefire.getDestroySpeed(new ItemStack(forgefire),
                        LegacyContent.block("emberslag").defaultBlockState()) > 8.0F
                        && !new ItemStack(forgefire).isDamageableItem(),
                "Forgefire Pickaxe did not preserve its infinite durability or mining speed");
        // The casts assume both ability items stay LegacyRecoveredAbilityItem. Thermosaw goes
        // through LegacyToolItem's static check and the gauntlet through the LegacyCustomHoldPose
        // interface.
        helper.assertTrue(((LegacyRecoveredAbilityItem) LegacyContent.item("clay_terraformer")).hasCustomHoldPose()
                        && ((LegacyRecoveredAbilityItem) LegacyContent.item("storm_bauble")).hasCustomHoldPose()
                        && LegacyToolItem.hasCustomHoldPose(LegacyContent.item("thermosaw"))
                        && LegacyContent.item("replica_infinity_gauntlet") instanceof LegacyCustomHoldPose,
                "Recovered custom-hold items lost the old third-person bow-arm pose");
        for (String seedId : new String[]{"glowing_seeds", "emberleaf_seeds", "pickle_seeds",
                "moonflower_seeds", "carnivorous_seeds"}) {
            // Each seed must be both a seed item and LegacyPlantable; planting itself is exercised
            // near the end of this test with glowing_seeds.
            helper.assertTrue(LegacyContent.item(seedId) instanceof LegacySeedItem
                            && LegacyContent.item(seedId) instanceof LegacyPlantable,
                    seedId + " is not a functional recovered seed");
        }
        // The five crops the seeds plant must be CropBlock subclasses, so they carry the vanilla
        // growth states.
        helper.assertTrue(LegacyContent.block("gloglobes") instanceof CropBlock
                        && LegacyContent.block("emberleaf") instanceof CropBlock
                        && LegacyContent.block("space_pickle") instanceof CropBlock
                        && LegacyContent.block("moon_flower") instanceof CropBlock
                        && LegacyContent.block("killer_vine") instanceof CropBlock,
                "Recovered crop blocks do not expose growth states");
        // Shape-family checks: stairs, slabs, pillars and one facing block must each expose the
        // matching vanilla block-state property on their default state.
        helper.assertTrue(LegacyContent.block("arena_brick_blue_stairs") instanceof StairBlock
                        && LegacyContent.block("arena_brick_blue_stairs").defaultBlockState()
                        .hasProperty(BlockStateProperties.STAIRS_SHAPE),
                "Recovered stair blocks do not expose modern stair states");
        helper.assertTrue(LegacyContent.block("factory_platform_half") instanceof SlabBlock
                        && LegacyContent.block("factory_platform_half").defaultBlockState()
                        .hasProperty(BlockStateProperties.SLAB_TYPE),
                "Recovered slab blocks do not expose modern slab states");
        helper.assertTrue(LegacyContent.block("forgeshroom_stem") instanceof RotatedPillarBlock
                        && LegacyContent.block("forgeshroom_stem").defaultBlockState()
                        .hasProperty(BlockStateProperties.AXIS),
                "Recovered pillar blocks do not expose modern axis states");
        helper.assertTrue(LegacyContent.block("champion_carpet_cut").defaultBlockState()
                        .hasProperty(BlockStateProperties.HORIZONTAL_FACING),
                "Recovered directional blocks do not expose facing states");
        // acidbulbs must be a BushBlock and arena_glass_blue a TransparentBlock.
        helper.assertTrue(LegacyContent.block("acidbulbs") instanceof BushBlock
                        && LegacyContent.block("arena_glass_blue") instanceof TransparentBlock,
                "Recovered plants and glass were flattened into generic cubes");
        // The collision shape is read from the default state at a fixed position with an empty
        // context, so only the block's static shape is tested.
        helper.assertTrue(LegacyContent.block("selection_preview").defaultBlockState().getCollisionShape(
                        helper.getLevel(), new BlockPos(0, 1, 0), CollisionContext.empty()).isEmpty(),
                "Recovered no-collision blocks still have a solid collision shape");
        // The default state's light emission must be 15.
        helper.assertTrue(LegacyContent.block("acid_lantern").defaultBlockState()
                        .getLightEmission(helper.getLevel(), new BlockPos(0, 1, 0)) == 15,
                "Recovered light blocks do not emit their original full light level");
        // Slide puzzle: tile 5 sits at (5,1,5) with tile 17 one block north. Using tile 5 must
        // swap them, so (5,1,5) becomes 17 and the northern block becomes 5.
        helper.setBlock(new BlockPos(5, 1, 5), LegacyContent.block("slide_puzzle_alien_5"));
        helper.setBlock(new BlockPos(5, 1, 4), LegacyContent.block("slide_puzzle_alien_17"));
        BlockPos absoluteSlideTile = helper.absolutePos(new BlockPos(5, 1, 5));
        // LegacyBlockInteraction.use is called directly with a mock survival player and a hit on
        // the top face at the block centre; every interactive block below is driven the same way.
        LegacyBlockInteraction.use(LegacyContent.block("slide_puzzle_alien_5").defaultBlockState(),
                helper.getLevel(), helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteSlideTile), Direction.UP, absoluteSlideTile, false));
        helper.assertTrue(helper.getBlockState(new BlockPos(5, 1, 5))
                        .is(LegacyContent.block("slide_puzzle_alien_17"))
                        && helper.getBlockState(new BlockPos(5, 1, 4))
                        .is(LegacyContent.block("slide_puzzle_alien_5")),
                "Recovered Alien Slide puzzle blocks do not exchange with tile 17");
        // Light switch: the off block at (6,1,5) must be the on block after one use.
        BlockPos absoluteLightSwitch = helper.absolutePos(new BlockPos(6, 1, 5));
        helper.setBlock(new BlockPos(6, 1, 5), LegacyContent.block("light_switch_off"));
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(6, 1, 5)),
                helper.getLevel(), helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightSwitch), Direction.UP, absoluteLightSwitch, false));
        helper.assertTrue(helper.getBlockState(new BlockPos(6, 1, 5))
                        .is(LegacyContent.block("light_switch_on")),
                "Recovered two-block light switch does not toggle");
        // The same position is reused for the rift tile, so absoluteLightSwitch still names it; a
        // power analyzer in hand must step AMOUNT from 0 to 1.
        helper.setBlock(new BlockPos(6, 1, 5), LegacyContent.block("rift_entangled_tile"));
        Player analyzerPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        analyzerPlayer.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("power_analyzer")));
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(6, 1, 5)),
                helper.getLevel(), analyzerPlayer, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightSwitch), Direction.UP, absoluteLightSwitch, false));
        helper.assertTrue(helper.getBlockState(new BlockPos(6, 1, 5))
                        .getValue(LegacyRiftEntangledTileBlock.AMOUNT) == 1,
                "Recovered Rift Entangled Tile does not expose or cycle its 16 states");
        // A blue launch coordinator of shape 1 facing west. Using a shape configuration cell on it
        // must change its shape, keep colour 1 and facing west, and use up the cell.
        helper.setBlock(new BlockPos(6, 1, 5), LegacyContent.block("launch_coordinator_blue_1")
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        Player shapePlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        shapePlayer.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("configuration_cell_shape")));
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(6, 1, 5)),
                helper.getLevel(), shapePlayer, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightSwitch), Direction.UP, absoluteLightSwitch, false));
        BlockState changedCoordinator = helper.getBlockState(new BlockPos(6, 1, 5));
        // The pattern variable coordinator binds only when the block is a
        // LegacyLaunchCoordinatorBlock, so the later terms read its colour and shape without a
        // cast.
        helper.assertTrue(changedCoordinator.getBlock() instanceof LegacyLaunchCoordinatorBlock coordinator
                        && coordinator.coordinatorColor() == 1 && coordinator.coordinatorShape() != 1
                        && changedCoordinator.getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.WEST
                        && shapePlayer.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(),
                "Recovered Launch Coordinator configuration behavior is incomplete");
        List<Component> coordinatorTooltip =
                new ArrayList<>();
        // Tooltip of the block item, again with a null context; it must be exactly two lines.
        LegacyContent.item("launch_coordinator_blue_1").appendHoverText(
                new ItemStack(LegacyContent.item("launch_coordinator_blue_1")), null,
                coordinatorTooltip, TooltipFlag.Default.NORMAL);
        helper.assertTrue(coordinatorTooltip.size() == 2
                        && "Becomes a random launch coordinator when placed."
                        .equals(coordinatorTooltip.get(0).getString())
                        && "Drops nothing when mined.".equals(coordinatorTooltip.get(1).getString()),
                "Recovered Launch Coordinator block-item tooltip is missing");
        // Light tile: (7,1,5) and (7,1,4) start dark and (8,1,5) lit. One use on (7,1,5) must flip
        // itself and both neighbours, giving lit, lit and dark.
        BlockPos absoluteLightTile = helper.absolutePos(new BlockPos(7, 1, 5));
        helper.setBlock(new BlockPos(7, 1, 5), LegacyContent.block("light_tile_dark"));
        helper.setBlock(new BlockPos(7, 1, 4), LegacyContent.block("light_tile_dark"));
        helper.setBlock(new BlockPos(8, 1, 5), LegacyContent.block("light_tile_lit"));
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(7, 1, 5)),
                helper.getLevel(), helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        helper.assertTrue(helper.getBlockState(new BlockPos(7, 1, 5))
                        .is(LegacyContent.block("light_tile_lit"))
                        && helper.getBlockState(new BlockPos(7, 1, 4))
                        .is(LegacyContent.block("light_tile_lit"))
                        && helper.getBlockState(new BlockPos(8, 1, 5))
                        .is(LegacyContent.block("light_tile_dark")),
                "Recovered Light Tile does not toggle itself and its neighbors");
        // Rotatable tiles facing north and west. Using the north-facing one at (7,1,5) must turn
        // it east and its neighbour from west to north, one clockwise step each.
        helper.setBlock(new BlockPos(7, 1, 5), LegacyContent.block("rotatable_tile")
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        helper.setBlock(new BlockPos(7, 1, 4), LegacyContent.block("rotatable_tile")
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(7, 1, 5)),
                helper.getLevel(), helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        helper.assertTrue(helper.getBlockState(new BlockPos(7, 1, 5))
                        .getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.EAST
                        && helper.getBlockState(new BlockPos(7, 1, 4))
                        .getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.NORTH,
                "Recovered Rotatable Tile does not rotate itself and its neighbors");
        // Row and ring puzzle blocks share one origin with three tiles to its east.
        BlockPos rowOrigin = new BlockPos(7, 1, 5);
        // rowOrigin is (7,1,5), the block absoluteLightTile names, which is why the row button hit
        // results below reuse that absolute position.
        BlockPos rowTarget1 = rowOrigin.east();
        BlockPos rowTarget2 = rowTarget1.east();
        BlockPos rowTarget3 = rowTarget2.east();
        // Row toggle: the first tile starts inactive and the second active; after one press they
        // must read active and inactive.
        helper.setBlock(rowOrigin, LegacyContent.block("row_toggle_button"));
        helper.setBlock(rowTarget1, LegacyContent.block("row_toggle_tile"));
        helper.setBlock(rowTarget2, LegacyContent.block("row_toggle_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.ACTIVE, true));
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        helper.assertTrue(helper.getBlockState(rowTarget1).getValue(LegacyRowPuzzleBlocks.ACTIVE)
                        && !helper.getBlockState(rowTarget2).getValue(LegacyRowPuzzleBlocks.ACTIVE),
                "Recovered Row Toggle button does not invert its row");
        // Row increment: amounts 4 and 2 must become 0 and 3, so each tile adds one and wraps
        // after 4.
        helper.setBlock(rowOrigin, LegacyContent.block("row_increment_button"));
        helper.setBlock(rowTarget1, LegacyContent.block("row_increment_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.INCREMENT_AMOUNT, 4));
        helper.setBlock(rowTarget2, LegacyContent.block("row_increment_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.INCREMENT_AMOUNT, 2));
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        helper.assertTrue(helper.getBlockState(rowTarget1)
                        .getValue(LegacyRowPuzzleBlocks.INCREMENT_AMOUNT) == 0
                        && helper.getBlockState(rowTarget2)
                        .getValue(LegacyRowPuzzleBlocks.INCREMENT_AMOUNT) == 3,
                "Recovered Row Increment button does not wrap its row");
        // Row slide: the loop puts three slide tiles east of the button with amounts 0, 1 and 2,
        // one per offset from rowTarget1.
        helper.setBlock(rowOrigin, LegacyContent.block("row_slide_button"));
        for (int slideOffset = 0; slideOffset < 3; slideOffset++) {
            helper.setBlock(rowTarget1.east(slideOffset), LegacyContent.block("row_slide_tile")
                    .defaultBlockState().setValue(LegacyRowPuzzleBlocks.SLIDE_AMOUNT, slideOffset));
        }
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        // After one press the three amounts must read 1, 2 and 0.
        helper.assertTrue(helper.getBlockState(rowTarget1)
                        .getValue(LegacyRowPuzzleBlocks.SLIDE_AMOUNT) == 1
                        && helper.getBlockState(rowTarget2)
                        .getValue(LegacyRowPuzzleBlocks.SLIDE_AMOUNT) == 2
                        && helper.getBlockState(rowTarget3)
                        .getValue(LegacyRowPuzzleBlocks.SLIDE_AMOUNT) == 0,
                "Recovered Row Slide button does not rotate its row");
        // Ring tile: the origin and its east neighbour start inactive and the north-west diagonal
        // active. After using the origin, the origin is unchanged, the east neighbour active and
        // the diagonal inactive, so only the surrounding tiles flip.
        helper.setBlock(rowOrigin, LegacyContent.block("ring_tile"));
        helper.setBlock(rowTarget1, LegacyContent.block("ring_tile"));
        BlockPos ringActiveNeighbor = rowOrigin.offset(-1, 0, -1);
        helper.setBlock(ringActiveNeighbor, LegacyContent.block("ring_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.ACTIVE, true));
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        helper.assertTrue(!helper.getBlockState(rowOrigin).getValue(LegacyRowPuzzleBlocks.ACTIVE)
                        && helper.getBlockState(rowTarget1).getValue(LegacyRowPuzzleBlocks.ACTIVE)
                        && !helper.getBlockState(ringActiveNeighbor).getValue(LegacyRowPuzzleBlocks.ACTIVE),
                "Recovered Ring Tile does not invert its eight neighbors");
        // The ring slide button sits one block above the origin; below it the row reads inactive,
        // active, inactive going east.
        BlockPos ringSlideButton = rowOrigin.above();
        helper.setBlock(ringSlideButton, LegacyContent.block("ring_slide_button"));
        helper.setBlock(rowTarget1, LegacyContent.block("ring_tile"));
        helper.setBlock(rowTarget2, LegacyContent.block("ring_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.ACTIVE, true));
        helper.setBlock(rowTarget3, LegacyContent.block("ring_tile"));
        BlockPos absoluteRingSlide = helper.absolutePos(ringSlideButton);
        LegacyBlockInteraction.use(helper.getBlockState(ringSlideButton), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteRingSlide), Direction.UP, absoluteRingSlide, false));
        // After one press the first target must be active and the second inactive; the third is
        // not checked.
        helper.assertTrue(helper.getBlockState(rowTarget1).getValue(LegacyRowPuzzleBlocks.ACTIVE)
                        && !helper.getBlockState(rowTarget2).getValue(LegacyRowPuzzleBlocks.ACTIVE),
                "Recovered Ring Slide button does not rotate its row");

        // A light reflector facing north must turn east when used. beamDirections for the
        // east-facing state must be +X then +Z in that order, since List.equals compares order.
        helper.setBlock(rowOrigin, LegacyContent.block("light_reflector")
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        // The cast assumes light_reflector is a LegacyLightReflectorBlock.
        LegacyLightReflectorBlock reflector = (LegacyLightReflectorBlock) LegacyContent.block("light_reflector");
        helper.assertTrue(helper.getBlockState(rowOrigin).getValue(BlockStateProperties.HORIZONTAL_FACING)
                        == Direction.EAST
                        && reflector.beamDirections(helper.getBlockState(rowOrigin))
                        .equals(List.of(new Vec3(1.0D, 0.0D, 0.0D), new Vec3(0.0D, 0.0D, 1.0D))),
                "Recovered Light Reflector rotation or beam directions are incorrect");

        // Clear the 9x9 grid and three corner positions, then light only the first grid tile.
        BlockPos chargerOrigin = new BlockPos(12, 1, 12);
        // The grid's first tile is two blocks east and two south of the charger, so the 9 by 9
        // grid spans relative x and z 14 to 22.
        BlockPos chargerFirstTile = chargerOrigin.offset(2, 0, 2);
        helper.setBlock(chargerOrigin, LegacyContent.block("high_powered_charger"));
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                helper.setBlock(chargerFirstTile.offset(x, 0, z), Blocks.AIR);
            }
        }
        // Three of the four diagonal spots two blocks from the charger are cleared; the fourth,
        // (+2,+2), is the grid's first tile and gets the lit tile next.
        helper.setBlock(chargerOrigin.offset(-2, 0, -2), Blocks.AIR);
        helper.setBlock(chargerOrigin.offset(2, 0, -2), Blocks.AIR);
        helper.setBlock(chargerOrigin.offset(-2, 0, 2), Blocks.AIR);
        helper.setBlock(chargerFirstTile, LegacyContent.block("light_tile_lit"));
        Player chargerPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        chargerPlayer.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("superchargedcell")));
        // Not sneaking, so the charger takes its normal path with the cell in the main hand.
        chargerPlayer.setShiftKeyDown(false);
        BlockPos absoluteChargerOrigin = helper.absolutePos(chargerOrigin);
        AABB chargerDropArea = new AABB(absoluteChargerOrigin).inflate(3.0D);
        // Counts overcharged cells already lying within three blocks, so the check compares a
        // difference of one rather than an absolute total.
        int existingOverchargedCells = helper.getLevel().getEntitiesOfClass(ItemEntity.class, chargerDropArea)
                .stream().map(ItemEntity::getItem).filter(stack -> stack.is(LegacyContent.item("overcharged_cell")))
                .mapToInt(ItemStack::getCount).sum();
        LegacyBlockInteraction.use(helper.getBlockState(chargerOrigin), helper.getLevel(), chargerPlayer,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteChargerOrigin), Direction.UP,
                        absoluteChargerOrigin, false));
        int overchargedCells = helper.getLevel().getEntitiesOfClass(ItemEntity.class, chargerDropArea)
                .stream().map(ItemEntity::getItem).filter(stack -> stack.is(LegacyContent.item("overcharged_cell")))
                .mapToInt(ItemStack::getCount).sum();
        // The held cell must be used up, exactly one overcharged cell must drop, and the first
        // grid tile must be reset to dark; the message prints all three values.
        helper.assertTrue(chargerPlayer.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()
                        && overchargedCells == existingOverchargedCells + 1
                        && helper.getBlockState(chargerFirstTile).is(LegacyContent.block("light_tile_dark")),
                "Recovered High Powered Charger does not craft/reset its 9x9 grid: held="
                        + chargerPlayer.getItemInHand(InteractionHand.MAIN_HAND).getCount()
                        + ", drops=" + existingOverchargedCells + "->" + overchargedCells
                        + ", start=" + helper.getBlockState(chargerFirstTile));
        // A lit whack target must become the unpowered block after one use.
        helper.setBlock(rowOrigin, LegacyContent.block("whack_block_lit"));
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        helper.assertTrue(helper.getBlockState(rowOrigin).is(LegacyContent.block("whack_block_unpowered")),
                "Recovered lit Whack target does not reset");
        // Using a present must remove the block and put a dark_gift in the player's inventory.
        helper.setBlock(rowOrigin, LegacyContent.block("present"));
        Player presentPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(), presentPlayer,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        helper.assertTrue(helper.getBlockState(rowOrigin).isAir()
                        && presentPlayer.getInventory().contains(new ItemStack(LegacyContent.item("dark_gift"))),
                "Recovered Present does not grant Dark Gift and consume itself");

        // Auradine ores with AMOUNT 2 at the centre, two blocks east and three blocks south. Using
        // the centre with the solution in hand must drop it to 0, raise the eastern ore to 3,
        // leave the southern one at 2 and use up the solution.
        BlockPos auradineCenter = new BlockPos(22, 1, 2);
        BlockPos auradineEast = auradineCenter.east(2);
        BlockPos auradineSoutheast = auradineCenter.south(3);
        BlockState auradine = LegacyContent.block("auradine_ore").defaultBlockState()
                .setValue(LegacyAuradineOreBlock.AMOUNT, 2);
        helper.setBlock(auradineCenter, auradine);
        helper.setBlock(auradineEast, auradine);
        helper.setBlock(auradineSoutheast, auradine);
        Player drainPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        drainPlayer.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("chlorodivergent_solution")));
        BlockPos absoluteAuradine = helper.absolutePos(auradineCenter);
        LegacyBlockInteraction.use(helper.getBlockState(auradineCenter), helper.getLevel(), drainPlayer,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteAuradine), Direction.UP,
                        absoluteAuradine, false));
        helper.assertTrue(helper.getBlockState(auradineCenter).getValue(LegacyAuradineOreBlock.AMOUNT) == 0
                        && helper.getBlockState(auradineEast).getValue(LegacyAuradineOreBlock.AMOUNT) == 3
                        && helper.getBlockState(auradineSoutheast).getValue(LegacyAuradineOreBlock.AMOUNT) == 2
                        && drainPlayer.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(),
                "Recovered Auradine charge transfer is incomplete");

        // Exothermite under concentrated acid: a direct randomTick must set ACTIVE, and after the
        // acid becomes air a second randomTick must clear it.
        BlockPos exothermitePos = auradineCenter.south(6);
        helper.setBlock(exothermitePos, LegacyContent.block("exothermite_ore"));
        helper.setBlock(exothermitePos.above(), LostFluids.CONCENTRATED_ACID_BLOCK.get());
        ((LegacyBooleanHarvestOreBlock) LegacyContent.block("exothermite_ore"))
                .randomTick(helper.getBlockState(exothermitePos), helper.getLevel(),
                        helper.absolutePos(exothermitePos), helper.getLevel().random);
        helper.assertTrue(helper.getBlockState(exothermitePos).getValue(LegacyBooleanHarvestOreBlock.ACTIVE),
                "Recovered Exothermite does not activate below acid");
        helper.setBlock(exothermitePos.above(), Blocks.AIR);
        ((LegacyBooleanHarvestOreBlock) LegacyContent.block("exothermite_ore"))
                .randomTick(helper.getBlockState(exothermitePos), helper.getLevel(),
                        helper.absolutePos(exothermitePos), helper.getLevel().random);
        helper.assertTrue(!helper.getBlockState(exothermitePos).getValue(LegacyBooleanHarvestOreBlock.ACTIVE),
                "Recovered Exothermite stays active without acid");

        // Incandescite is activated by a Flashfly dying one block east, through a direct die call
        // with magic damage. The same check reads Catatonite's default AMOUNT, which must be 0.
        BlockPos incanditePos = exothermitePos.east(3);
        helper.setBlock(incanditePos, LegacyContent.block("incandescite_ore"));
        LegacyMob flashflyEntity = Objects.requireNonNull(
                LegacyWorldContent.mobType("flashfly").create(helper.getLevel()));
        BlockPos absoluteIncandite = helper.absolutePos(incanditePos);
        flashflyEntity.moveTo(absoluteIncandite.getX() + 1.0D, absoluteIncandite.getY(),
                absoluteIncandite.getZ(), 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(flashflyEntity);
        flashflyEntity.die(flashflyEntity.damageSources().magic());
        helper.assertTrue(helper.getBlockState(incanditePos)
                        .getValue(LegacyBooleanHarvestOreBlock.ACTIVE)
                        && LegacyContent.block("catatonite_ore").defaultBlockState()
                        .getValue(LegacyCatatoniteOreBlock.AMOUNT) == 0,
                "Recovered Flashfly death activation or Catatonite state is incomplete");

        // Orbiter dash setup: Bumble Fruit at (4,6,4) and Catatonite two blocks east. Item
        // entities within three blocks are discarded first so the blossom count below sees only
        // this dash's drops.
        BlockPos orbiterBlossom = new BlockPos(4, 6, 4);
        BlockPos orbiterCatatonite = orbiterBlossom.east(2);
        helper.setBlock(orbiterBlossom, LegacyContent.block("bumblefruit"));
        helper.setBlock(orbiterCatatonite, LegacyContent.block("catatonite_ore"));
        BlockPos absoluteBlossom = helper.absolutePos(orbiterBlossom);
        for (ItemEntity droppedItem : helper.getLevel().getEntitiesOfClass(
                ItemEntity.class, new AABB(absoluteBlossom).inflate(3.0D))) {
            droppedItem.discard();
        }
        LegacyMob orbiter = Objects.requireNonNull(
                LegacyWorldContent.mobType("orbiter").create(helper.getLevel()));
        orbiter.moveTo(absoluteBlossom.getX() + 0.5D, absoluteBlossom.getY(),
                absoluteBlossom.getZ() + 0.5D, 0.0F, 0.0F);
        // AI is off and the Orbiter is ticked by hand. The failure message reports noAi and
        // whether the target is still set, to help tell why a dash did not start.
        orbiter.setNoAi(true);
        helper.getLevel().addFreshEntity(orbiter);
        // The zombie target is spawned without free will at (9,6,4), five blocks east of the
        // blossom, then moved to that block's centre.
        Zombie orbiterTarget = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 9, 6, 4);
        BlockPos absoluteBillboardTarget = helper.absolutePos(new BlockPos(9, 6, 4));
        orbiterTarget.moveTo(absoluteBillboardTarget.getX() + 0.5D, absoluteBillboardTarget.getY(),
                absoluteBillboardTarget.getZ() + 0.5D, 0.0F, 0.0F);
        orbiter.setTarget(orbiterTarget);
        // With tickCount set to 120, one tick must start a dash whose counter reads 50.
        orbiter.tickCount = 120;
        orbiter.tick();
        helper.assertTrue(orbiter.getOrbiterRecentDash() == 50,
                "Recovered Orbiter did not begin its 50-tick dash (tick="
                        + orbiter.tickCount + ", dash=" + orbiter.getOrbiterRecentDash()
                        + ", target=" + (orbiter.getTarget() == orbiterTarget)
                        + ", noAi=" + orbiter.isNoAi() + ")");
        // The next tick, at 121, must raise the Catatonite from 0 to 1 and knock exactly one
        // bumble_blossom loose within three blocks.
        orbiter.tickCount = 121;
        orbiter.tick();
        int movingDamage = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(absoluteBlossom).inflate(3.0D)).stream().map(ItemEntity::getItem)
                .filter(stack -> stack.is(LegacyContent.item("bumble_blossom")))
                .mapToInt(ItemStack::getCount).sum();
        helper.assertTrue(helper.getBlockState(orbiterCatatonite).getValue(LegacyCatatoniteOreBlock.AMOUNT) == 1
                && movingDamage == 1,
                "Recovered Orbiter dash did not charge Catatonite or knock Bumble Fruit (amount="
                        + helper.getBlockState(orbiterCatatonite).getValue(LegacyCatatoniteOreBlock.AMOUNT)
                        + ", blossoms=" + movingDamage + ")");

        // While the dash counter is above zero, doHurtTarget on a full-health zombie must kill it.
        orbiterTarget.setHealth(orbiterTarget.getMaxHealth());
        orbiter.doHurtTarget(orbiterTarget);
        helper.assertTrue(!orbiterTarget.isAlive() && orbiter.getOrbiterRecentDash() > 0,
                "Recovered Orbiter dash did not deal 100% max-health damage");

        helper.assertTrue(LegacyContent.block("auradine_ore") instanceof LegacySpecialHarvest
                        && LegacySimpleSpecialHarvestBlock.recoveredDefinitionCount() == 14,
                "Recovered protected-dimension special-harvest family is incomplete");
        // Protected harvest in the Infinite Murk dimension: sunstone ore is placed at (0,100,0) of
        // that level. A break by a mock player holding a thermosaw is then passed straight to
        // LegacyDimensionalEvents.onBreak.
        ResourceKey<Level> murkKey = ResourceKey.create(Registries.DIMENSION, id("infinitemurk"));
        ServerLevel murkLevel = Objects.requireNonNull(helper.getLevel().getServer().getLevel(murkKey));
        helper.assertTrue(murkLevel != null,
                "Infinite Murk dimension is unavailable for harvest checks");
        BlockPos specialHarvestPos = new BlockPos(0, 100, 0);
        BlockState sunstoneOre = LegacyContent.block("sunstone_ore").defaultBlockState();
        murkLevel.setBlockAndUpdate(specialHarvestPos, sunstoneOre);
        AABB specialDropArea = new AABB(specialHarvestPos).inflate(2.0D);
        // Sunstones near the position are counted before and after, so an older drop there does
        // not change the result.
        int sunstonesBefore = murkLevel.getEntitiesOfClass(ItemEntity.class, specialDropArea)
                .stream().map(ItemEntity::getItem).filter(stack -> stack.is(LegacyContent.item("sunstone")))
                .mapToInt(ItemStack::getCount).sum();
        Player harvester = helper.makeMockPlayer(GameType.SURVIVAL);
        harvester.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("thermosaw")));
        BlockEvent.BreakEvent originalBreakEvent = new BlockEvent.BreakEvent(murkLevel,
                specialHarvestPos, sunstoneOre, harvester);
        LegacyDimensionalEvents.onBreak(originalBreakEvent);
        int sunstonesAfter = murkLevel.getEntitiesOfClass(ItemEntity.class, specialDropArea)
                .stream().map(ItemEntity::getItem).filter(stack -> stack.is(LegacyContent.item("sunstone")))
                .mapToInt(ItemStack::getCount).sum();
        // The position must count as a no-build area, the event must be cancelled, the block must
        // still end up air, and exactly one sunstone must drop.
        helper.assertTrue(LegacyDimensionalEvents.isNoBuildBiome(murkLevel, specialHarvestPos)
                        && originalBreakEvent.isCanceled()
                        && murkLevel.getBlockState(specialHarvestPos).isAir()
                        && sunstonesAfter == sunstonesBefore + 1,
                "Recovered protected-dimension harvest event is inactive");

        // Seven key blocks with crystals on top complete the gate around the placed crystal.
        BlockPos crystalPos = new BlockPos(35, 10, 35);
        // Each key offset is applied as offset(0, key[0], key[1]), so the first number moves in Y
        // and the second in Z. With the key directly under the crystal this lays eight key blocks
        // in the Y-Z plane, seven of them topped by a crystal.
        Block blueCrystal = LegacyContent.block("power_block_blue");
        int[][] gateKeys = {{0, -1}, {0, -2}, {0, 1}, {0, 2}, {-2, 1}, {-2, 2}, {-2, 0}};
        helper.setBlock(crystalPos.below(), LegacyContent.block("power_key_block"));
        for (int[] key : gateKeys) {
            BlockPos keyPos = crystalPos.below().offset(0, key[0], key[1]);
            helper.setBlock(keyPos, LegacyContent.block("power_key_block"));
            helper.setBlock(keyPos.above(), blueCrystal);
        }
        helper.setBlock(crystalPos, blueCrystal);
        Player activator = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos absoluteCrystal = helper.absolutePos(crystalPos);
        // setPlacedBy is called directly for the centre crystal. The gate must remove that crystal
        // and move the activator to world position (767, 32, 357).
        blueCrystal.setPlacedBy(helper.getLevel(), absoluteCrystal,
                helper.getLevel().getBlockState(absoluteCrystal), activator,
                new ItemStack(blueCrystal));
        helper.assertTrue(helper.getLevel().getBlockState(absoluteCrystal).isAir()
                        && Math.abs(activator.getX() - 767.0D) < 0.001D
                        && Math.abs(activator.getY() - 32.0D) < 0.001D
                        && Math.abs(activator.getZ() - 357.0D) < 0.001D,
                "Recovered seven-key Power Crystal gate does not activate");

        // Constructor hardness: 60 for the arena brick and 3 for its stairs, read at one fixed
        // position.
        BlockPos propertyTest = helper.absolutePos(new BlockPos(0, 1, 0));
        helper.assertTrue(LegacyContent.block("arena_brick_blue")
                        .defaultBlockState().getDestroySpeed(helper.getLevel(), propertyTest) == 60.0F
                        && LegacyContent.block("arena_brick_blue_stairs")
                        .defaultBlockState().getDestroySpeed(helper.getLevel(), propertyTest) == 3.0F,
                "Recovered constructor hardness was not applied");
        // galdungeonreward2 must emit light 6 on the 0–15 scale.
        helper.assertTrue(LegacyContent.block("galdungeonreward2")
                        .defaultBlockState().getLightEmission(helper.getLevel(), propertyTest) == 6,
                "Fractional legacy light values were not converted to 0-15 light");
        // Arena brick must need a pickaxe and the correct tool for drops; the murkplank slab must
        // be axe-mineable but drop without the correct tool.
        helper.assertTrue(LegacyContent.block("arena_brick_blue").defaultBlockState()
                        .is(BlockTags.MINEABLE_WITH_PICKAXE)
                        && LegacyContent.block("arena_brick_blue").defaultBlockState()
                        .requiresCorrectToolForDrops()
                        && LegacyContent.block("murkplank_half").defaultBlockState()
                        .is(BlockTags.MINEABLE_WITH_AXE)
                        && !LegacyContent.block("murkplank_half").defaultBlockState()
                        .requiresCorrectToolForDrops(),
                "Recovered material mining tags or correct-tool rules are incorrect");
        // A double slab broken with no entity must drop one stack of two slab items.
        List<ItemStack> platformDrops = Block.getDrops(LegacyContent.block("factory_platform_half")
                        .defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.DOUBLE),
                helper.getLevel(), helper.absolutePos(new BlockPos(0, 1, 0)), null);
        helper.assertTrue(platformDrops.size() == 1
                        && platformDrops.get(0).is(LegacyContent.item("factory_platform_half"))
                        && platformDrops.get(0).getCount() == 2,
                "Recovered double slabs do not return both slab items");
        // Multiversite ore must drop one fractured_multiversite stack.
        List<ItemStack> multiversiteDrops = Block.getDrops(LegacyContent.block("multiversite_overworld")
                        .defaultBlockState(), helper.getLevel(), helper.absolutePos(new BlockPos(0, 1, 0)), null);
        helper.assertTrue(multiversiteDrops.size() == 1
                        && multiversiteDrops.get(0).is(LegacyContent.item("fractured_multiversite")),
                "Multiversite ore did not preserve its fractured-multiversite drop");
        // ion_bomb must drop nothing.
        helper.assertTrue(Block.getDrops(LegacyContent.block("ion_bomb").defaultBlockState(),
                        helper.getLevel(), helper.absolutePos(new BlockPos(0, 1, 0)), null).isEmpty(),
                "Recovered intentional no-drop blocks now produce loot");
        // Counts SpawnerBlock instances whose registry key is in the namespace; the null guard
        // skips a block with no key.
        long ordinarySpawners = BuiltInRegistries.BLOCK.stream()
                .filter(block -> block instanceof SpawnerBlock)
                .filter(block -> {
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
                    return id != null && isLostInfinity(id);
                })
                .count();
        helper.assertTrue(ordinarySpawners == 76,
                "Expected all 76 custom mob spawners, found " + ordinarySpawners);
        BlockPos spawnerPos = new BlockPos(3, 1, 2);
        helper.setBlock(spawnerPos, LegacyContent.block("spawner_lab_wizard"));
        // The pattern binding spawner makes getSpawner safe to call. Its display entity must be a
        // Lab Wizard and the block must drop nothing.
        helper.assertTrue(helper.getBlockEntity(spawnerPos) instanceof LegacySpawnerBlockEntity spawner
                        && spawner.getSpawner().getOrCreateDisplayEntity(helper.getLevel(),
                        helper.absolutePos(spawnerPos)).getType() == LegacyWorldContent.mobType("labwizard")
                        && Block.getDrops(LegacyContent.block("spawner_lab_wizard").defaultBlockState(),
                        helper.getLevel(), helper.absolutePos(spawnerPos), null).isEmpty(),
                "Recovered Lab Wizard spawner is inert, misconfigured, or drops itself");
        // Killer Vine must create a LegacyMachineBlockEntity while also being a CropBlock.
        helper.setBlock(3, 1, 3, LegacyContent.block("killer_vine"));
        helper.assertTrue(helper.getBlockEntity(new BlockPos(3, 1, 3))
                        instanceof LegacyMachineBlockEntity
                        && LegacyContent.block("killer_vine") instanceof CropBlock,
                "Killer Vine is not both a growth-state crop and block-entity host");
        // Diamonds already near (1,1,1) are discarded, so the delayed check at the end of this
        // test counts only the four the Shipment Filler drops.
        AABB shipmentDropArea = new AABB(helper.absolutePos(new BlockPos(1, 1, 1))).inflate(2.0D);
        for (ItemEntity droppedItem : helper.getLevel().getEntitiesOfClass(
                ItemEntity.class, shipmentDropArea, entity -> entity.getItem().is(Items.DIAMOND))) {
            droppedItem.discard();
        }
        helper.setBlock(1, 1, 1, LegacyContent.block("shipment_filler"));
        // The Shipment Filler's block entity must have 30 slots.
        helper.assertTrue(helper.getBlockEntity(new BlockPos(1, 1, 1))
                        instanceof LegacyMachineBlockEntity machine
                        && machine.inventorySize() == 30,
                "Shipment Filler did not create its recovered 30-slot block entity");
        LegacyMachineBlockEntity shipmentFiller = (LegacyMachineBlockEntity)
                helper.getBlockEntity(new BlockPos(1, 1, 1));
        // Builds a tag in the layout this mod reads: an unknown BurnTime field and an Items list
        // whose one entry has Slot 5 and four diamonds written by LegacyItemStackData.
        CompoundTag persistedMachine = new CompoundTag();
        persistedMachine.putInt("BurnTime", 37);
        CompoundTag persistedStack = LegacyItemStackData.save(new ItemStack(Items.DIAMOND, 4));
        persistedStack.putByte("Slot", (byte) 5);
        ListTag persistedItems = new ListTag();
        persistedItems.add(persistedStack);
        persistedMachine.put("Items", persistedItems);
        // Loading then saving must keep BurnTime 37 even though the machine does not use it, and
        // must put the diamonds in slot 5.
        shipmentFiller.load(persistedMachine);
        CompoundTag rewrittenMachine = shipmentFiller.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.assertTrue(rewrittenMachine.getInt("BurnTime") == 37,
                "Unknown legacy machine fields were not preserved");
        helper.assertTrue(shipmentFiller.getItem(5).is(Items.DIAMOND)
                        && shipmentFiller.getItem(5).getCount() == 4,
                "Legacy machine inventory was not upgraded");
        // The capability lookup passes a null side, and the result must be an IItemHandler
        // reporting 30 slots.
        helper.assertTrue((Object) Capabilities.ItemHandler.BLOCK.getCapability(shipmentFiller.getLevel(),
                        shipmentFiller.getBlockPos(), shipmentFiller.getBlockState(), shipmentFiller, null)
                        instanceof IItemHandler inventoryHandler && inventoryHandler.getSlots() == 30,
                "Shipment Filler does not expose its NeoForge item-handler capability");
        // Replacing the block with air must empty slot 5 at once, and nine blocks must be
        // registered to drop their inventory. The dropped diamonds are counted one tick later at
        // the end of this test.
        helper.setBlock(1, 1, 1, Blocks.AIR);
        helper.assertTrue(LegacyBlockEntities.inventoryDropBlockCount() == 9
                        && shipmentFiller.getItem(5).isEmpty(),
                "Recovered machine inventory-drop behavior is incomplete");
        // Portal Nexus must get a block entity with zero slots.
        helper.setBlock(2, 1, 1, LegacyContent.block("portal_nexus"));
        helper.assertTrue(helper.getBlockEntity(new BlockPos(2, 1, 1))
                        instanceof LegacyMachineBlockEntity nexus && nexus.inventorySize() == 0,
                "Portal Nexus did not create its recovered non-inventory block entity");
        // Vulnerability leaves ordinary damage unchanged and only scales max-health damage.
        Zombie effectEntity = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 3, 1, 1);
        // A zombie has 20 max health, so a 2-point magic hit under Vulnerability must leave
        // exactly 18, showing ordinary damage is not scaled.
        effectEntity.addEffect(new MobEffectInstance(
                LegacyWorldContent.effectHolder("vulnerability"), 200));
        effectEntity.invulnerableTime = 0;
        effectEntity.hurt(effectEntity.damageSources().magic(), 2.0F);
        helper.assertTrue(Math.abs(effectEntity.getHealth() - 18.0F) < 0.01F,
                "Vulnerability incorrectly modified ordinary Minecraft damage");

        effectEntity.setHealth(effectEntity.getMaxHealth());
        Zombie effectAttacker = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 4, 1, 1);
        // The integer argument divides max health: 20 / 10 = 2, and Vulnerability's 1.2 factor
        // makes it 2.4, taking health from 20 to 17.6.
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(effectAttacker, effectEntity, 10, 1.0F);
        helper.assertTrue(Math.abs(effectEntity.getHealth() - 17.6F) < 0.01F,
                "Vulnerability did not apply its recovered 1.2x multiplier inside the max-health pipeline");

        // Ironheart on top of Vulnerability must block the max-health hit entirely while still
        // letting the 2-point magic hit through.
        effectEntity.addEffect(new MobEffectInstance(
                LegacyWorldContent.effectHolder("ironheart"), 200));
        float ironheartHealth = effectEntity.getHealth();
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(effectAttacker, effectEntity, 10, 1.0F);
        helper.assertTrue(effectEntity.getHealth() == ironheartHealth,
                "Ironheart did not block recovered max-health damage");
        effectEntity.invulnerableTime = 0;
        effectEntity.hurt(effectEntity.damageSources().magic(), 2.0F);
        helper.assertTrue(Math.abs(effectEntity.getHealth() - (ironheartHealth - 2.0F)) < 0.01F,
                "Ironheart incorrectly blocked ordinary Minecraft damage");
        effectAttacker.discard();
        // Using the elixir through Item.use on a mock player must grant the ironheart effect.
        Player elixirPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        Item ironheartElixir = LegacyContent.item("ironheart_elixir");
        elixirPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ironheartElixir));
        ironheartElixir.use(elixirPlayer.level(), elixirPlayer, InteractionHand.MAIN_HAND);
        helper.assertTrue(elixirPlayer.hasEffect(LegacyWorldContent.effectHolder("ironheart")),
                "Ironheart Elixir did not grant its recovered effect");
        // Speed at amplifier 2 for 100 ticks must become amplifier 3 for 200 ticks after one
        // inventoryTick of the polarizer.
        Player polarizerPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        Item polarizer = LegacyContent.item("potion_polarizer");
        ItemStack polarizerStack = new ItemStack(polarizer);
        polarizerPlayer.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2));
        polarizer.inventoryTick(polarizerStack, polarizerPlayer.level(), polarizerPlayer, 0, false);
        MobEffectInstance polarizedSpeed = polarizerPlayer.getEffect(MobEffects.MOVEMENT_SPEED);
        helper.assertTrue(polarizedSpeed != null && polarizedSpeed.getAmplifier() == 3
                        && polarizedSpeed.getDuration() == 200,
                "Potion Polarizer did not upgrade a new beneficial effect");

        // Full Vitraliton set at half health with poison. One player tick must grant flight at
        // speed 0.2 and a step height of 2, clear poison, add armored and raise health from 10 to
        // 10.4.
        Player vitralitonPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(vitralitonPlayer, "vitraliton");
        vitralitonPlayer.setHealth(vitralitonPlayer.getMaxHealth() / 2.0F);
        vitralitonPlayer.tickCount = 5;
        vitralitonPlayer.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        LegacyArmorEvents.applyPlayerTick(vitralitonPlayer);
        helper.assertTrue("vitraliton".equals(LegacyArmorItem.equippedFullSet(vitralitonPlayer))
                        && vitralitonPlayer.getAbilities().mayfly
                        && vitralitonPlayer.getAbilities().getFlyingSpeed() == 0.2F
                        && vitralitonPlayer.maxUpStep() == 2.0F,
                "Recovered standard full-set movement/flight bonus is inactive");
        helper.assertTrue(!vitralitonPlayer.hasEffect(MobEffects.POISON)
                        && vitralitonPlayer.hasEffect(LegacyWorldContent.effectHolder("armored"))
                        && Math.abs(vitralitonPlayer.getHealth() - 10.4F) < 0.01F,
                "Vitraliton regeneration or shared cleansing behavior is incorrect");
        // A 5-point magic hit must leave health unchanged while the full set is worn.
        float protectedHealth = vitralitonPlayer.getHealth();
        vitralitonPlayer.invulnerableTime = 0;
        vitralitonPlayer.hurt(vitralitonPlayer.damageSources().magic(), 5.0F);
        helper.assertTrue(vitralitonPlayer.getHealth() == protectedHealth,
                "A complete recovered armor set did not block a normal hit");
        // A second wearer takes Float.MAX_VALUE through hurtInternally and must die, so that path
        // is not blocked by the set.
        Player lethalPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(lethalPlayer, "vitraliton");
        LegacyEffectEvents.hurtInternally(lethalPlayer, lethalPlayer.damageSources().magic(), Float.MAX_VALUE);
        helper.assertTrue(!lethalPlayer.isAlive(),
                "Recovered lethal true damage was canceled by full armor");
        // Removing the boots breaks the set. The next tick must revoke flight and restore flying
        // speed 0.05 and step height 0.6, the player defaults.
        vitralitonPlayer.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        LegacyArmorEvents.applyPlayerTick(vitralitonPlayer);
        helper.assertTrue(!vitralitonPlayer.getAbilities().mayfly
                        && vitralitonPlayer.getAbilities().getFlyingSpeed() == 0.05F
                        && vitralitonPlayer.maxUpStep() == 0.6F,
                "Recovered armor flight was not revoked after breaking the set");

        // Seeds on powered crystallized soil: the block above is cleared and a stack of two seeds
        // is used on the soil's top face through useOn. One gloglobes crop must appear, with one
        // seed left.
        BlockPos farmland = new BlockPos(4, 1, 1);
        helper.setBlock(farmland, LegacyContent.block("crystallized_soil_powered"));
        helper.setBlock(farmland.above(), Blocks.AIR);
        BlockPos absoluteFarmland = helper.absolutePos(farmland);
        Player plantingPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack seedStack = new ItemStack(LegacyContent.item("glowing_seeds"), 2);
        plantingPlayer.setItemInHand(InteractionHand.MAIN_HAND, seedStack);
        UseOnContext plantingContext = new UseOnContext(plantingPlayer, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteFarmland), Direction.UP,
                        absoluteFarmland, false));
        seedStack.getItem().useOn(plantingContext);
        helper.assertTrue(helper.getLevel().getBlockState(absoluteFarmland.above())
                        .is(LegacyContent.block("gloglobes")) && seedStack.getCount() == 1,
                "Recovered seeds did not plant and consume on powered crystallized soil");
        // The cast assumes glowing_seeds is LegacyPlantable; getPlantType must name "crop" and
        // getPlant must give gloglobes for the soil position.
        helper.assertTrue(((LegacyPlantable) seedStack.getItem()).getPlantType(helper.getLevel(), absoluteFarmland)
                        .getName().equals("crop")
                        && ((LegacyPlantable) seedStack.getItem()).getPlant(helper.getLevel(), absoluteFarmland)
                        .is(LegacyContent.block("gloglobes")),
                "Recovered seed did not expose the source planting contract");
        // Count the Shipment Filler's dropped diamonds one tick after it was removed.
        helper.runAfterDelay(1, () -> {
            // Counts diamonds in the box cleared earlier, which must hold exactly the four loaded
            // into slot 5.
            int emittedDiamonds = helper.getLevel().getEntitiesOfClass(ItemEntity.class, shipmentDropArea).stream()
                    .map(ItemEntity::getItem).filter(stack -> stack.is(Items.DIAMOND))
                    .mapToInt(ItemStack::getCount).sum();
            helper.assertTrue(emittedDiamonds == 4,
                    "Recovered machine inventory drops were not emitted (diamonds="
                            + emittedDiamonds + ")");
            helper.succeed();
        });
    }

    /**
     * Elementium bows: tier data, mode cycling, cooldown timing, each bow's volley, each arrow
     * type's impact, gravity, lifetime, block collision, owner immunity and NBT persistence.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredElementiumBowsBehave(final GameTestHelper helper) {
        // The lane is cleared before the mock player is placed, so stray projectiles from earlier
        // runs do not enter the nearby-projectile counts.
        clearElementiumTestLane(helper);
        final Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        // moveToElementiumTestLane faces the player along +X (yaw -90), the direction the impact
        // targets are laid out.
        moveToElementiumTestLane(helper, user);
        user.setDeltaMovement(Vec3.ZERO);
        user.setOnGround(true);

        // Tiers: mk1 stores 4 elements, mk2 5, mk3 7, and the prime bow 0 but marked prime; each
        // call also checks a stack size of one.
        final LegacyElementiumBowItem mk1 = requireElementiumBow(helper, "elementium_bow_mk1", 4, false);
        requireElementiumBow(helper, "elementium_bow_mk2", 5, false);
        final LegacyElementiumBowItem mk3 = requireElementiumBow(helper, "elementium_bow_mk3", 7, false);
        final LegacyElementiumBowItem prime = requireElementiumBow(helper, "prime_elementium_bow", 0, true);

        // A stack with no item data must show only the one description line.
        final ItemStack pristine = new ItemStack(mk1);
        final List<Component> pristineTooltip = new ArrayList<>();
        mk1.appendHoverText(pristine, Item.TooltipContext.of(helper.getLevel()), pristineTooltip,
                TooltipFlag.Default.NORMAL);
        helper.assertTrue(pristineTooltip.size() == 1
                        && "A bow that can switch between elements.".equals(pristineTooltip.get(0).getString()),
                "Pristine Elementium tooltip did not preserve its NBT gate");

        // The first cycle on an empty stack must create the data, set elements_stored to 4 and
        // move elements_data from 0 to 1.
        mk1.cycleMode(pristine, user);
        helper.assertTrue(LegacyItemStackData.getOrCreate(pristine).getInt("elements_data") == 1
                        && LegacyItemStackData.get(pristine).getInt("elements_stored") == 4,
                "Elementium mode packet did not initialize and advance mode");
        // Three more cycles go 1 → 2 → 3 → 0, so with four elements the mode wraps back to 0.
        mk1.cycleMode(pristine, user);
        mk1.cycleMode(pristine, user);
        mk1.cycleMode(pristine, user);
        helper.assertTrue(LegacyItemStackData.get(pristine).getInt("elements_data") == 0, "Elementium mode selection did not wrap");

        // A stack whose data already holds an unrelated key must still get elements_stored 4 on
        // its first cycle, so only the missing key is filled in.
        final ItemStack preTagged = new ItemStack(mk1);
        LegacyItemStackData.getOrCreate(preTagged).putBoolean("Unrelated", true);
        mk1.cycleMode(preTagged, user);
        helper.assertTrue(LegacyItemStackData.get(preTagged).getInt("elements_data") == 1
                        && LegacyItemStackData.get(preTagged).getInt("elements_stored") == 4,
                "Mode selection did not repair only missing element capacity");

        // elements_data 5 on an mk3 must give a model predicate of 0.83 when an entity is given,
        // and 0 with no entity.
        final ItemStack modelStack = new ItemStack(mk3);
        LegacyItemStackData.getOrCreate(modelStack).putInt("elements_data", 5);
        helper.assertTrue(Math.abs(mk3.elementsProperty(modelStack, user) - 0.83F) < 0.0001F
                        && mk3.elementsProperty(modelStack, null) == 0F,
                "Elementium model predicate lost two-decimal truncation");

        // Cooldowns run in milliseconds from lastUse. mk1 is active through 10,500 and off at
        // 10,501, an inclusive 500 ms window with half progress at 10,250; the prime bow's window
        // ends at 11,000, so 1,000 ms.
        final ItemStack ordinaryCooldown = new ItemStack(mk1);
        LegacyItemStackData.getOrCreate(ordinaryCooldown).putLong("lastUse", 10_000L);
        final ItemStack primeCooldown = new ItemStack(prime);
        LegacyItemStackData.getOrCreate(primeCooldown).putLong("lastUse", 10_000L);
        helper.assertTrue(mk1.cooldownActive(ordinaryCooldown, 10_500L) && !mk1.cooldownActive(ordinaryCooldown, 10_501L)
                        && Math.abs(mk1.cooldownProgress(ordinaryCooldown, 10_250L) - 0.5F) < 0.0001F
                        && prime.cooldownActive(primeCooldown, 11_000L) && !prime.cooldownActive(primeCooldown, 11_001L),
                "Elementium millisecond cooldown boundary diverged");

        // The pre-tagged stack, now in mode 1, must show three lines, the second naming Waves and
        // the third the stored count of 4; the prime bow shows two lines.
        final List<Component> taggedTooltip = new ArrayList<>();
        mk1.appendHoverText(preTagged, Item.TooltipContext.of(helper.getLevel()), taggedTooltip,
                TooltipFlag.Default.NORMAL);
        final List<Component> primeTooltip = new ArrayList<>();
        prime.appendHoverText(new ItemStack(prime), Item.TooltipContext.of(helper.getLevel()), primeTooltip,
                TooltipFlag.Default.NORMAL);
        helper.assertTrue(taggedTooltip.size() == 3
                        && "Active Element: Waves".equals(taggedTooltip.get(1).getString())
                        && "Currently has 4 elements stored.".equals(taggedTooltip.get(2).getString())
                        && primeTooltip.size() == 2
                        && primeTooltip.get(0).getString().contains("ALL prior Elementium Elements"),
                "Recovered Elementium tooltip text is incomplete");

        // Parallel arrays, one column per volley: bow id, projectile id, mode, projectile count,
        // launch speed, and whether spread makes the speed check unreliable. Mode -1 marks the
        // prime bow, which is fired untagged.
        final String[] bowIds = {"elementium_bow_mk1", "elementium_bow_mk1", "elementium_bow_mk1", "elementium_bow_mk1",
                "elementium_bow_mk2", "elementium_bow_mk3", "elementium_bow_mk3", "prime_elementium_bow"};
        final String[] projectileIds = {"elementiumair", "elementiumwater", "elementiumearth", "elementiumfire",
                "elementiumshadow", "elementiumblight", "elementiumplague", "elementiumprime"};
        final int[] modes = {0, 1, 2, 3, 4, 5, 6, -1};
        final int[] counts = {1, 8, 1, 1, 1, 1, 1, 8};
        final float[] velocities = {4F, 2F, 2.5F, 2.5F, 2.5F, 2.5F, 2.5F, 2F};
        final boolean[] hasSpread = {false, true, false, false, false, false, false, true};
        for (int index = 0; index < bowIds.length; index++) {
            final LegacyElementiumBowItem bow = (LegacyElementiumBowItem) LegacyContent.item(bowIds[index]);
            final ItemStack bowStack = new ItemStack(bow);
            // Tagged bows get their mode, full element count and a lastUse of 0, so their cooldown
            // expired long ago.
            if (modes[index] >= 0) {
                final CompoundTag tag = LegacyItemStackData.getOrCreate(bowStack);
                tag.putInt("elements_data", modes[index]);
                tag.putInt("elements_stored", bow.elementsStored());
                tag.putLong("lastUse", 0L);
            }
            final List<LegacyProjectile> fired = fireElementiumItem(helper, user, bowStack, projectileIds[index], counts[index]);
            final boolean spreadVolley = hasSpread[index];
            final float expectedVelocity = velocities[index];
            // Every projectile must belong to the user and be 0.25 by 0.25; speed is compared only
            // for unspread volleys, so water and prime skip it. For example mk1 in mode 0 must
            // fire one elementiumair arrow at speed 4.
            helper.assertTrue(fired.stream().allMatch(projectile -> user.getUUID().equals(projectile.getOwnerId())
                            && Math.abs(projectile.getBbWidth() - 0.25F) < 0.0001F
                            && Math.abs(projectile.getBbHeight() - 0.25F) < 0.0001F
                            && (spreadVolley || Math.abs(projectile.getDeltaMovement().length() - expectedVelocity) < 0.0001D))
                            && LegacyItemStackData.getOrCreate(bowStack).getLong("lastUse") > 0L,
                    bowIds[index] + " did not launch its exact recovered volley");
            // An immediate second use of the same stack must fire nothing, so the count near the
            // user stays at the first volley's size.
            bow.use(user.level(), user, InteractionHand.MAIN_HAND);
            helper.assertTrue(elementiumProjectilesNear(helper, user, projectileIds[index]).size() == counts[index],
                    bowIds[index] + " ignored its per-stack cooldown");
            // The volley is removed so the next column starts with no arrows nearby.
            fired.forEach(Entity::discard);
        }

        // Mode 99 has no element: using it must still stamp lastUse and fire no Elementium
        // projectile of any type.
        final ItemStack invalidMode = new ItemStack(mk3);
        LegacyItemStackData.getOrCreate(invalidMode).putInt("elements_data", 99);
        LegacyItemStackData.get(invalidMode).putInt("elements_stored", 7);
        LegacyItemStackData.get(invalidMode).putLong("lastUse", 0L);
        user.setItemInHand(InteractionHand.MAIN_HAND, invalidMode);
        mk3.use(user.level(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(LegacyItemStackData.get(invalidMode).getLong("lastUse") > 0L
                        && allElementiumProjectilesNear(helper, user).isEmpty(),
                "Invalid legacy mode did not enter cooldown without firing");

        // The impact checks call impactElementiumForTest directly with a target, skipping flight.
        final Vec3 impactCenter = Vec3.atCenterOf(helper.absolutePos(new BlockPos(30, ELEMENTIUM_TEST_Y, 16)));
        final Zombie airTarget = spawnReturningTarget(helper, impactCenter, false);
        final LegacyProjectile air = createElementiumProjectile(helper, "elementiumair", user, impactCenter);
        // Air must remove itself and take half of a zombie's 20 max health, leaving 10.
        air.impactElementiumForTest(airTarget);
        helper.assertTrue(air.isRemoved() && Math.abs(airTarget.getHealth() - 10F) < 0.001F,
                "Elementium Air did not deal one-half maximum health (actual=" + airTarget.getHealth() + ")");
        airTarget.discard();

        final Zombie waterTarget = spawnReturningTarget(helper, impactCenter, false);
        final LegacyProjectile water = createElementiumProjectile(helper, "elementiumwater", user, impactCenter);
        // Water takes a quarter: 20 - 5 = 15.
        water.impactElementiumForTest(waterTarget);
        helper.assertTrue(water.isRemoved() && Math.abs(waterTarget.getHealth() - 15F) < 0.001F,
                "Elementium Water did not deal one-quarter maximum health");
        waterTarget.discard();

        // The owner starts at 10 health. Earth must leave the target at 10 and heal the owner by
        // 4, which is 20% of a 20-health player, to 14.
        user.setHealth(10F);
        final Zombie earthTarget = spawnReturningTarget(helper, impactCenter, false);
        final LegacyProjectile earth = createElementiumProjectile(helper, "elementiumearth", user, impactCenter);
        earth.impactElementiumForTest(earthTarget);
        helper.assertTrue(earth.isRemoved() && Math.abs(earthTarget.getHealth() - 10F) < 0.001F
                        && Math.abs(user.getHealth() - 14F) < 0.001F,
                "Elementium Earth lost damage or 20% owner healing");
        earthTarget.discard();

        // Shadow, Blight and Plague must each apply their effect for 300 ticks, at amplifiers 2, 1
        // and 1.
        final String[] effectProjectileIds = {"elementiumshadow", "elementiumblight", "elementiumplague"};
        final String[] effectIds = {"vulnerability", "blighted", "plague"};
        final int[] effectAmplifiers = {2, 1, 1};
        for (int index = 0; index < effectProjectileIds.length; index++) {
            final Zombie effectTarget = spawnReturningTarget(helper, impactCenter, false);
            final LegacyProjectile effectProjectile = createElementiumProjectile(helper, effectProjectileIds[index], user, impactCenter);
            effectProjectile.impactElementiumForTest(effectTarget);
            final MobEffectInstance applied = effectTarget.getEffect(LegacyWorldContent.effectHolder(effectIds[index]));
            helper.assertTrue(effectProjectile.isRemoved() && applied != null && applied.getDuration() == 300
                            && applied.getAmplifier() == effectAmplifiers[index],
                    effectProjectileIds[index] + " did not apply its recovered 300-tick effect");
            effectTarget.discard();
        }

        // Prime with a zombie owner at 10 health and a target three blocks east. The target must
        // gain Blighted, Plague and Vulnerability at amplifier 2 and end near 9.33, and the owner
        // near 7.33, because the area damage includes its owner.
        final Vec3 primeOwnerPosition = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(40, ELEMENTIUM_TEST_Y, 16)));
        final Zombie primeOwner = spawnReturningTarget(helper, primeOwnerPosition, false);
        primeOwner.setHealth(10F);
        final Vec3 primeTargetPosition = primeOwnerPosition.add(3D, 0D, 0D);
        final Zombie primeTarget = spawnReturningTarget(helper, primeTargetPosition, false);
        final LegacyProjectile primeArrow = createElementiumProjectile(helper, "elementiumprime", primeOwner, primeTargetPosition);
        primeArrow.impactElementiumForTest(primeTarget);
        helper.assertTrue(primeArrow.isRemoved()
                        && primeTarget.hasEffect(LegacyWorldContent.effectHolder("blighted"))
                        && primeTarget.hasEffect(LegacyWorldContent.effectHolder("plague"))
                        && primeTarget.getEffect(LegacyWorldContent.effectHolder("vulnerability")).getAmplifier() == 2
                        && Math.abs(primeTarget.getHealth() - 9.333333F) < 0.01F
                        && Math.abs(primeOwner.getHealth() - 7.3333335F) < 0.01F,
                "Prime Elementium lost combined effects, healing, or owner-inclusive area damage (target="
                        + primeTarget.getHealth() + ", owner=" + primeOwner.getHealth() + ", targetMax="
                        + primeTarget.getMaxHealth() + ", ownerMax=" + primeOwner.getMaxHealth() + ')');
        primeTarget.discard();
        primeOwner.discard();

        // Fire hits stone with no direct target. The stone must remain, and a zombie 4.5 blocks
        // away must lose more than 6 health.
        moveToElementiumTestLane(helper, user);
        user.setHealth(user.getMaxHealth());
        final BlockPos fireBlock = new BlockPos(52, ELEMENTIUM_TEST_Y, 16);
        helper.setBlock(fireBlock, Blocks.STONE);
        final Vec3 fireCenter = Vec3.atCenterOf(helper.absolutePos(fireBlock));
        final Zombie fireTarget = spawnReturningTarget(helper, fireCenter.add(4.5D, 0D, 0D), false);
        final LegacyProjectile fire = createElementiumProjectile(helper, "elementiumfire", user, fireCenter);
        fire.impactElementiumForTest(null);
        helper.assertTrue(fire.isRemoved() && helper.getBlockState(fireBlock).is(Blocks.STONE)
                        && fireTarget.getHealth() < fireTarget.getMaxHealth() - 6F,
                "Elementium Fire lost non-terrain explosion or area damage");
        fireTarget.discard();
        helper.setBlock(fireBlock, Blocks.AIR);

        // An Air arrow at rest aged 299 must survive one tick, still read tickCount 299, and gain
        // a downward speed of 0.02.
        final LegacyProjectile gravityArrow = createElementiumProjectile(helper, "elementiumair", user, impactCenter.add(0D, 8D, 0D));
        gravityArrow.setDeltaMovement(Vec3.ZERO);
        gravityArrow.tickCount = 299;
        gravityArrow.tick();
        helper.assertTrue(!gravityArrow.isRemoved() && gravityArrow.tickCount == 299
                        && Math.abs(gravityArrow.getDeltaMovement().y + 0.02D) < 0.0001D,
                "Elementium Air lost its throwable gravity");
        gravityArrow.discard();

        // A Prime arrow aged 300 must be removed on its tick, with tickCount still 300.
        final LegacyProjectile expiryArrow = createElementiumProjectile(helper, "elementiumprime", user, impactCenter.add(0D, 10D, 0D));
        expiryArrow.setDeltaMovement(Vec3.ZERO);
        expiryArrow.tickCount = 300;
        expiryArrow.tick();
        helper.assertTrue(expiryArrow.isRemoved() && expiryArrow.tickCount == 300,
                "Elementium projectile survived the age-300 boundary");

        // Stone at relative Y 62, one above the lane floor; the arrow starts in the block just
        // west moving 2 east and must be removed after one tick.
        final BlockPos collisionBlock = new BlockPos(60, 62, 16);
        helper.setBlock(collisionBlock, Blocks.STONE);
        final LegacyProjectile blockArrow = createElementiumProjectile(helper, "elementiumair", user,
                Vec3.atCenterOf(helper.absolutePos(collisionBlock.offset(-1, 0, 0))));
        blockArrow.setDeltaMovement(2D, 0D, 0D);
        blockArrow.tick();
        helper.assertTrue(blockArrow.isRemoved(), "Elementium arrow did not discard on block collision");
        helper.setBlock(collisionBlock, Blocks.AIR);

        // A zombie owner is spawned at the user's position and the arrow starts one block west at
        // about chest height moving east. At age 0 it must pass without touching the owner.
        final Vec3 collisionOwnerPosition = user.position();
        final Zombie collisionOwner = spawnReturningTarget(helper, collisionOwnerPosition, false);
        collisionOwner.removeEffect(LegacyWorldContent.effectHolder("vulnerability"));
        final LegacyProjectile ownerImmune = createElementiumProjectile(helper, "elementiumshadow", collisionOwner,
                collisionOwner.position().add(-1D, 0.8D, 0D));
        ownerImmune.tickCount = 0;
        ownerImmune.setDeltaMovement(2D, 0D, 0D);
        ownerImmune.tick();
        helper.assertTrue(!ownerImmune.isRemoved()
                        && !collisionOwner.hasEffect(LegacyWorldContent.effectHolder("vulnerability")),
                "Elementium projectile hit its owner before five ticks");
        ownerImmune.discard();
        final LegacyProjectile ownerVulnerable = createElementiumProjectile(helper, "elementiumshadow", collisionOwner,
                collisionOwner.position().add(-1D, 0.8D, 0D));
        // The same setup aged 5 must hit the owner, remove the arrow and apply Vulnerability at
        // amplifier 2, so owner immunity lasts through age 4.
        ownerVulnerable.tickCount = 5;
        ownerVulnerable.setDeltaMovement(2D, 0D, 0D);
        ownerVulnerable.tick();
        helper.assertTrue(ownerVulnerable.isRemoved()
                        && collisionOwner.getEffect(LegacyWorldContent.effectHolder("vulnerability")) != null
                        && collisionOwner.getEffect(LegacyWorldContent.effectHolder("vulnerability")).getAmplifier() == 2,
                "Elementium owner collision did not unlock at five ticks");
        collisionOwner.discard();

        // roundTripProjectile reloads a copy that must keep the owner, a gravity of 0.03 and the
        // 0.25 width.
        final LegacyProjectile persisted = createElementiumProjectile(helper, "elementiumearth", user, impactCenter);
        final LegacyProjectile reloaded = roundTripProjectile(helper, persisted, "elementiumearth");
        helper.assertTrue(user.getUUID().equals(reloaded.getOwnerId())
                        && Math.abs(reloaded.getElementiumGravity() - 0.03D) < 0.0001D
                        && Math.abs(reloaded.getBbWidth() - 0.25F) < 0.0001F,
                "Elementium owner/type behavior did not survive NBT");
        persisted.discard();
        reloaded.discard();
        user.discard();
        helper.succeed();
    }

    /**
     * Cloaking Device, Scramble Device and Container of Collection: kinds, stack limits, tooltips,
     * toggling, cooldowns, projectile reversal and soul charging.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredUtilityToolsBehave(GameTestHelper helper) {
        Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        // Lane start at relative (10, 401, 16), facing +X.
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, UTILITY_TOOL_TEST_Y, 16)));
        user.moveTo(laneStart.x, laneStart.y, laneStart.z, -90.0F, 0.0F);
        helper.assertTrue(
                LegacyContent.item("cloaking_device") instanceof LegacyUtilityToolItem
                        && LegacyContent.item("scramble_device") instanceof LegacyUtilityToolItem
                        && LegacyContent.item("container_of_collection_empty") instanceof LegacyUtilityToolItem,
                "Recovered utility tools still use generic Item placeholders"
        );
        LegacyUtilityToolItem cloaking = (LegacyUtilityToolItem) LegacyContent.item("cloaking_device");
        LegacyUtilityToolItem scramble = (LegacyUtilityToolItem) LegacyContent.item("scramble_device");
        LegacyUtilityToolItem collectionContainer =
                (LegacyUtilityToolItem) LegacyContent.item("container_of_collection_empty");
        // Kinds and stack limits: cloaking device and collection container stack to 64, the
        // scramble device to 1.
        helper.assertTrue(
                cloaking.kind() == LegacyUtilityToolItem.Kind.CLOAKING
                        && scramble.kind() == LegacyUtilityToolItem.Kind.SCRAMBLE
                        && collectionContainer.kind() == LegacyUtilityToolItem.Kind.COLLECTION_CONTAINER
                        && new ItemStack(cloaking).getMaxStackSize() == 64
                        && new ItemStack(scramble).getMaxStackSize() == 1
                        && new ItemStack(collectionContainer).getMaxStackSize() == 64,
                "Utility-tool kind or recovered stack limits diverged"
        );
        // Items that must keep a stack size of 64.
        for (String stackableId : List.of(
                "deviantgunpowder", "holobow", "incarnation_of_the_sword",
                "power_blade", "reinforced_blade", "unpoweredblade")) {
            helper.assertTrue(
                    new ItemStack(LegacyContent.item(stackableId)).getMaxStackSize() == 64,
                    stackableId + " was incorrectly reduced from 64 to 1"
            );
        }
        // Cooldown items that must stack to one.
        for (String cooldownToolId : List.of(
                "droidconstructor", "droidconstructor_mk2", "droidconstructor_mk3",
                "droidrelocator", "droidrelocator_mk2", "droidrelocator_storage",
                "veggi_relocator")) {
            helper.assertTrue(
                    new ItemStack(LegacyContent.item(cooldownToolId)).getMaxStackSize() == 1,
                    cooldownToolId + " lost ItemCooldown's non-stackable limit"
            );
        }

        // A fresh cloaking device must show one tooltip line.
        ItemStack pristineCloak = new ItemStack(cloaking);
        List<Component> pristineTooltip = new ArrayList<>();
        cloaking.appendHoverText(pristineCloak, Item.TooltipContext.of(helper.getLevel()),
                pristineTooltip, TooltipFlag.Default.NORMAL);
        helper.assertTrue(
                pristineTooltip.size() == 1
                        && "Toggle a cloaking mode that avoids radar detection."
                        .equals(pristineTooltip.get(0).getString()),
                "Cloaking Device pristine tooltip lost its legacy NBT gate"
        );
        user.setItemInHand(InteractionHand.MAIN_HAND, pristineCloak);
        // Use must return PASS and set Cloaking true; the model predicate then gives 0.1 with a
        // holder and 0 with none.
        helper.assertTrue(
                cloaking.use(helper.getLevel(), user, InteractionHand.MAIN_HAND).getResult() == InteractionResult.PASS
                        && LegacyItemStackData.getOrCreate(pristineCloak).getBoolean("Cloaking")
                        && cloaking.cloakingProperty(pristineCloak, user) == 0.1F
                        && cloaking.cloakingProperty(pristineCloak, null) == 0.0F,
                "Cloaking Device activation or model predicate diverged"
        );
        // Invisibility is removed and tickCount set to 10 before heldTick, which must grant
        // invisibility for exactly 12 ticks at amplifier 0.
        user.removeEffect(MobEffects.INVISIBILITY);
        user.tickCount = 10;
        cloaking.heldTick(user, pristineCloak);
        MobEffectInstance invisibility = user.getEffect(MobEffects.INVISIBILITY);
        helper.assertTrue(invisibility != null && invisibility.getDuration() == 12
                && invisibility.getAmplifier() == 0,
                "Active Cloaking Device did not refresh exact invisibility");
        // Active cloaking adds a second tooltip line reading CLOAKING.
        List<Component> activeTooltip = new ArrayList<>();
        cloaking.appendHoverText(pristineCloak, Item.TooltipContext.of(helper.getLevel()),
                activeTooltip, TooltipFlag.Default.NORMAL);
        helper.assertTrue(activeTooltip.size() == 2
                        && "CLOAKING".equals(activeTooltip.get(1).getString()),
                "Active Cloaking Device tooltip is incomplete");
        // A second use turns cloaking off; with invisibility removed, heldTick must not apply it
        // again.
        cloaking.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        user.removeEffect(MobEffects.INVISIBILITY);
        cloaking.heldTick(user, pristineCloak);
        helper.assertTrue(
                !LegacyItemStackData.get(pristineCloak).getBoolean("Cloaking")
                        && !user.hasEffect(MobEffects.INVISIBILITY),
                "Disabled Cloaking Device still cloaked its holder"
        );

        // The scramble cooldown is read statically from lastUse: active at 10,500, off at 10,501,
        // half progress at 10,250.
        ItemStack boundary = new ItemStack(scramble);
        LegacyItemStackData.getOrCreate(boundary).putLong("lastUse", 10_000L);
        helper.assertTrue(
                LegacyUtilityToolItem.cooldownActive(boundary, 10_500L)
                        && !LegacyUtilityToolItem.cooldownActive(boundary, 10_501L)
                        && Math.abs(LegacyUtilityToolItem.cooldownProgress(boundary, 10_250L) - 0.5F)
                        < 0.0001F,
                "Scramble Device lost its inclusive 500 ms cooldown"
        );
        List<Component> scrambleTooltip = new ArrayList<>();
        scramble.appendHoverText(boundary, Item.TooltipContext.of(helper.getLevel()),
                scrambleTooltip, TooltipFlag.Default.NORMAL);
        helper.assertTrue(
                scrambleTooltip.size() == 1
                        && "Deflects projectiles in a 30 block radius."
                        .equals(scrambleTooltip.get(0).getString()),
                "Scramble Device tooltip is incomplete"
        );
        // Six entities with distinct velocities — snowball, arrow, small fireball, wandattack,
        // arcblast and a plain item entity — so each one's reversal, or lack of it, can be told
        // apart.
        Snowball throwable = new Snowball(helper.getLevel(), user);
        throwable.setPos(laneStart.add(2.0D, 1.0D, 0.0D));
        throwable.setDeltaMovement(1.0D, 2.0D, 3.0D);
        helper.getLevel().addFreshEntity(throwable);
        Arrow arrow = new Arrow(EntityType.ARROW, helper.getLevel());
        arrow.setOwner(user);
        arrow.setPos(laneStart.add(3.0D, 1.0D, 0.0D));
        arrow.setDeltaMovement(4.0D, 5.0D, 6.0D);
        helper.getLevel().addFreshEntity(arrow);
        // The constructor's movement vector is overridden right away. accelerationPower is set
        // explicitly so it can be checked to stay positive.
        SmallFireball fireball = new SmallFireball(
                helper.getLevel(), user, new Vec3(0.1D, 0.2D, 0.3D));
        // The fireball gets its own position and velocity here, replacing the direction given to
        // its constructor.
        fireball.setPos(laneStart.add(4.0D, 1.0D, 0.0D));
        fireball.setDeltaMovement(7.0D, 8.0D, 9.0D);
        fireball.accelerationPower = 0.1D;
        helper.getLevel().addFreshEntity(fireball);
        LegacyProjectile recovered =
                Objects.requireNonNull(LegacyWorldContent
                        .projectileType("wandattack").create(helper.getLevel()));
        recovered.setPos(laneStart.add(5.0D, 1.0D, 0.0D));
        recovered.setDeltaMovement(10.0D, 11.0D, 12.0D);
        helper.getLevel().addFreshEntity(recovered);
        LegacyProjectile recoveredThrowable =
                Objects.requireNonNull(LegacyWorldContent
                        .projectileType("arcblast").create(helper.getLevel()));
        recoveredThrowable.setPos(laneStart.add(5.5D, 1.0D, 0.0D));
        recoveredThrowable.setDeltaMovement(16.0D, 17.0D, 18.0D);
        helper.getLevel().addFreshEntity(recoveredThrowable);
        ItemEntity nonProjectile = new ItemEntity(
                helper.getLevel(), laneStart.x + 6.0D, laneStart.y + 1.0D,
                laneStart.z, new ItemStack(Items.STICK));
        nonProjectile.setDeltaMovement(13.0D, 14.0D, 15.0D);
        helper.getLevel().addFreshEntity(nonProjectile);
        ItemStack scrambleStack = new ItemStack(scramble);
        user.setItemInHand(InteractionHand.MAIN_HAND, scrambleStack);
        // Using the device must return PASS, negate the snowball, arrow, fireball and arcblast
        // velocities, leave wandattack and the item entity unchanged, keep accelerationPower at
        // 0.1 and stamp lastUse.
        helper.assertTrue(
                scramble.use(helper.getLevel(), user, InteractionHand.MAIN_HAND).getResult()
                        == InteractionResult.PASS
                        && throwable.getDeltaMovement().equals(new Vec3(-1.0D, -2.0D, -3.0D))
                        && arrow.getDeltaMovement().equals(new Vec3(-4.0D, -5.0D, -6.0D))
                        && fireball.getDeltaMovement().equals(new Vec3(-7.0D, -8.0D, -9.0D))
                        && fireball.accelerationPower == 0.1D
                        && recovered.getDeltaMovement().equals(new Vec3(10.0D, 11.0D, 12.0D))
                        && recoveredThrowable.getDeltaMovement()
                        .equals(new Vec3(-16.0D, -17.0D, -18.0D))
                        && nonProjectile.getDeltaMovement()
                        .equals(new Vec3(13.0D, 14.0D, 15.0D))
                        && LegacyItemStackData.getOrCreate(scrambleStack).getLong("lastUse") > 0L,
                "Scramble Device did not reverse every exact projectile family while ignoring other entities"
        );
        // The snowball's velocity is restored and the device used again at once; the cooldown must
        // leave the velocity as set.
        throwable.setDeltaMovement(1.0D, 2.0D, 3.0D);
        scramble.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(throwable.getDeltaMovement().equals(new Vec3(1.0D, 2.0D, 3.0D)),
                "Scramble Device ignored its per-stack cooldown");

        ItemStack pristineContainer = new ItemStack(collectionContainer);
        List<Component> containerTooltip = new ArrayList<>();
        collectionContainer.appendHoverText(pristineContainer,
                Item.TooltipContext.of(helper.getLevel()), containerTooltip,
                TooltipFlag.Default.NORMAL);
        // A fresh container lists two lines, compared as plain strings in order.
        helper.assertTrue(
                containerTooltip.stream().map(Component::getString).toList()
                        .equals(List.of("Collects the souls of creatures you slay.",
                                "Mobs grant 1 soul, Players Grant 50")),
                "Container of Collection pristine tooltip diverged"
        );
        // Soul collection reads the container in selected hotbar slot 0; a zombie never added to
        // the level still counts as one mob soul.
        user.getInventory().selected = 0;
        user.getInventory().setItem(0, pristineContainer);
        Zombie soulMob = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        LegacyUtilityToolItem.collectSoul(user, soulMob);
        helper.assertTrue(LegacyItemStackData.getOrCreate(pristineContainer)
                        .getInt("charge") == 1,
                "First mob soul did not initialize Collection charge");
        Player soulPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        // A player victim adds 50, giving 1 + 50 = 51.
        LegacyUtilityToolItem.collectSoul(user, soulPlayer);
        helper.assertTrue(LegacyItemStackData.get(pristineContainer).getInt("charge") == 51,
                "Player soul did not contribute exactly 50 charge");
        soulPlayer.discard();
        // A second container in inventory slot 9 lies outside hotbar slots 0 to 8. The next soul
        // must go only to slot 0, reaching 52, and leave slot 9 with no item data.
        ItemStack inventoryOnly = new ItemStack(collectionContainer);
        user.getInventory().setItem(9, inventoryOnly);
        LegacyUtilityToolItem.collectSoul(user, soulMob);
        helper.assertTrue(LegacyItemStackData.get(pristineContainer).getInt("charge") == 52
                        && !LegacyItemStackData.has(inventoryOnly),
                "Collection hook did not preserve the hotbar-only rule");

        // Charge 7 gives a third tooltip line reading 7 / 250.
        ItemStack taggedContainer = new ItemStack(collectionContainer);
        LegacyItemStackData.getOrCreate(taggedContainer).putInt("charge", 7);
        List<Component> chargedTooltip = new ArrayList<>();
        collectionContainer.appendHoverText(taggedContainer,
                Item.TooltipContext.of(helper.getLevel()), chargedTooltip,
                TooltipFlag.Default.NORMAL);
        helper.assertTrue(
                chargedTooltip.size() == 3
                        && "Collection Progress: 7 / 250".equals(chargedTooltip.get(2).getString()),
                "Container of Collection charge tooltip diverged"
        );

        // A fresh container replaces slot 0; an ordinary player-attack kill of double max health
        // must not charge it.
        ItemStack markerContainer = new ItemStack(collectionContainer);
        user.getInventory().setItem(0, markerContainer);
        Zombie ordinaryKill = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        ordinaryKill.setPos(laneStart.add(8.0D, 0.0D, 0.0D));
        helper.getLevel().addFreshEntity(ordinaryKill);
        ordinaryKill.hurt(ordinaryKill.damageSources().playerAttack(user),
                ordinaryKill.getMaxHealth() * 2.0F);
        helper.assertTrue(!LegacyItemStackData.has(markerContainer),
                "Container charged outside the legacy max-attack pipeline");
        Zombie maximumKill = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        maximumKill.setPos(laneStart.add(9.0D, 0.0D, 0.0D));
        helper.getLevel().addFreshEntity(maximumKill);
        // With divisor 1 and factor 2 the max-health damage kills the zombie, and that kill must
        // add one charge.
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(
                user, maximumKill, 1, 2.0F);
        helper.assertTrue(LegacyItemStackData.getOrCreate(markerContainer)
                        .getInt("charge") == 1,
                "Recovered max-attack kill did not trigger soul collection");
        // A stack of five at 249: one soul reaches 250 and must turn slot 0 into a single full
        // container.
        ItemStack stackedContainers = new ItemStack(collectionContainer, 5);
        LegacyItemStackData.getOrCreate(stackedContainers).putInt("charge", 249);
        user.getInventory().setItem(0, stackedContainers);
        LegacyUtilityToolItem.collectSoul(user, soulMob);
        ItemStack fullContainer = user.getInventory().getItem(0);
        helper.assertTrue(
                fullContainer.is(LegacyContent.item("container_of_collection_full"))
                        && fullContainer.getCount() == 1,
                "Collection completion did not preserve legacy stack collapse"
        );
        throwable.discard();
        arrow.discard();
        fireball.discard();
        recovered.discard();
        nonProjectile.discard();
        user.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredSecuritySystemBehaves(GameTestHelper helper) {
        // Pass and gate N carry level N - 1, so pass 3 and gate 3 are both level 2. Each pass
        // stacks to 64 and shows one gold tooltip line.
        for (int level = 1; level <= 6; level++) {
            Item item = LegacyContent.item("security_pass_" + level);
            helper.assertTrue(item instanceof LegacySecurityPassItem,
                    "Security Pass " + level + " still uses a generic Item placeholder");
            LegacySecurityPassItem pass = (LegacySecurityPassItem) item;
            ItemStack stack = new ItemStack(pass);
            List<Component> tooltip = new ArrayList<>();
            pass.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.Default.NORMAL);
            helper.assertTrue(pass.securityLevel() == level - 1
                            && stack.getMaxStackSize() == 64
                            && tooltip.size() == 1
                            && "Use on security gates to grant security ".concat("clearance.")
                                .equals(tooltip.get(0).getString())
                            && tooltip.get(0).getStyle().getColor() != null
                            && tooltip.get(0).getStyle().getColor().getValue()
                                == ChatFormatting.GOLD.getColor(),
                    "Security Pass " + level + " level, stack limit, or tooltip diverged");

            Block block = LegacyContent.block("security_gate_" + level);
            helper.assertTrue(block instanceof LegacySecurityBlock
                            && ((LegacySecurityBlock) block).kind() == LegacySecurityBlock.Kind.GATE
                            && ((LegacySecurityBlock) block).securityLevel() == level - 1,
                    "Security Gate " + level + " lost its exact zero-based clearance level");
        }
        // Laser fields keep their number as their level, so neo_laserfield_3 has threshold 3.
        for (int level = 1; level <= 5; level++) {
            Block block = LegacyContent.block("neo_laserfield_" + level);
            helper.assertTrue(block instanceof LegacySecurityBlock
                            && ((LegacySecurityBlock) block).kind() == LegacySecurityBlock.Kind.LASER_FIELD
                            && ((LegacySecurityBlock) block).securityLevel() == level,
                    "Neo Laser Field " + level + " lost its exact one-based threshold");
        }

        // gate.use is called directly at this position; the gate is never placed in the level for
        // these checks.
        BlockPos gatePosition = helper.absolutePos(new BlockPos(10, SECURITY_TEST_Y, 16));
        LegacySecurityBlock gate = (LegacySecurityBlock) LegacyContent.block("security_gate_3");
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(gatePosition), Direction.UP, gatePosition, false);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // Stick in the main hand, pass 6 in the off hand, used with the off hand. The result must
        // be SUCCESS but no clearance is granted, because the gate reads the pass from the main
        // hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(LegacyContent.item("security_pass_6")));
        InteractionResult opposite = gate.use(gate.defaultBlockState(), helper.getLevel(), gatePosition,
                player, InteractionHand.OFF_HAND, hit);
        helper.assertTrue(opposite == InteractionResult.SUCCESS
                        && !player.hasEffect(LegacyWorldContent.effectHolder("security_clearance")),
                "Security Gate stopped preserving the original main-hand-only pass lookup");

        // Pass 2 is level 1, below gate 3's level 2, so no clearance.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("security_pass_2")));
        gate.use(gate.defaultBlockState(), helper.getLevel(), gatePosition, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(!player.hasEffect(LegacyWorldContent.effectHolder("security_clearance")),
                "Under-level Security Pass incorrectly opened Gate 3");

        // Pass 3 matches level 2 and must grant 300 ticks of clearance at amplifier 2.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("security_pass_3")));
        gate.use(gate.defaultBlockState(), helper.getLevel(), gatePosition, player, InteractionHand.MAIN_HAND, hit);
        MobEffectInstance clearance = player.getEffect(LegacyWorldContent.effectHolder("security_clearance"));
        helper.assertTrue(clearance != null
                        && clearance.getDuration() == 300
                        && clearance.getAmplifier() == 2,
                "Gate 3 did not grant exact 300-tick amplifier-2 clearance");

        // Gate 1 with pass 6: the amplifier must follow the gate's level 0, not the pass's level
        // 5.
        player.removeEffect(LegacyWorldContent.effectHolder("security_clearance"));
        LegacySecurityBlock lowerGate = (LegacySecurityBlock) LegacyContent.block("security_gate_1");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("security_pass_6")));
        lowerGate.use(lowerGate.defaultBlockState(), helper.getLevel(), gatePosition, player,
                InteractionHand.MAIN_HAND, hit);
        MobEffectInstance lowerGateClearance = player.getEffect(LegacyWorldContent.effectHolder("security_clearance"));
        helper.assertTrue(lowerGateClearance != null
                        && lowerGateClearance.getDuration() == 300
                        && lowerGateClearance.getAmplifier() == 0,
                "Gate effect amplifier followed pass level instead of the original gate level");

        // warningAt must hold within two blocks of (-180, 18, -478) on every axis; x = -177 is
        // three away and must be outside.
        helper.assertTrue(LegacySecurityBlock.warningAt(new BlockPos(-180, 18, -478))
                        && LegacySecurityBlock.warningAt(new BlockPos(-178, 20, -476))
                        && LegacySecurityBlock.warningAt(new BlockPos(-182, 16, -480))
                        && !LegacySecurityBlock.warningAt(new BlockPos(-177, 18, -478)),
                "Security warning no longer uses the original two-block-expanded coordinate box");

        LegacySecurityBlock laser = (LegacySecurityBlock) LegacyContent.block("neo_laserfield_3");
        LegacySecurityBlock laserFour = (LegacySecurityBlock) LegacyContent.block("neo_laserfield_4");
        BlockPos laserPosition = gatePosition.offset(4, 0, 0);
        // Laser field 3 must have an empty collision shape.
        helper.assertTrue(laser.getCollisionShape(laser.defaultBlockState(), helper.getLevel(), laserPosition,
                        CollisionContext.empty()).isEmpty(),
                "Neo Laser Field regained a collision box");

        // A zombie inside field 3 must have its health set to exactly 0.
        Zombie zombie = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        zombie.setPos(Vec3.atCenterOf(laserPosition));
        helper.getLevel().addFreshEntity(zombie);
        laser.entityInside(laser.defaultBlockState(), helper.getLevel(), laserPosition, zombie);
        helper.assertTrue(zombie.getHealth() == 0.0F, "Neo Laser Field did not directly zero mob health");

        // Clearance at amplifier 2 must survive field 3 but not field 4, so a holder passes
        // thresholds up to amplifier + 1: 2 + 1 = 3 passes and 4 does not.
        Player cleared = helper.makeMockPlayer(GameType.SURVIVAL);
        float clearedHealth = cleared.getHealth();
        cleared.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("security_clearance"), 300, 2));
        laser.entityInside(laser.defaultBlockState(), helper.getLevel(), laserPosition, cleared);
        helper.assertTrue(cleared.getHealth() == clearedHealth,
                "Amplifier-2 clearance did not survive threshold-3 laser field");

        Player underCleared = helper.makeMockPlayer(GameType.SURVIVAL);
        underCleared.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("security_clearance"), 300, 2));
        laserFour.entityInside(laserFour.defaultBlockState(), helper.getLevel(), laserPosition, underCleared);
        helper.assertTrue(underCleared.getHealth() == 0.0F,
                "Amplifier-2 clearance incorrectly survived threshold-4 laser field");
        zombie.discard();
        cleared.discard();
        underCleared.discard();

        player.discard();
        helper.succeed();
    }

    /**
     * Checks the armor set behaviour: tooltips, set bonuses, Max HP reduction, damage reflection,
     * stored damage and the Pickle Man summon.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredArmorPipelinesBehave(GameTestHelper helper) {
        // Each set's helmet tooltip must equal, line by line, the list built by
        // expectedArmorTooltip.
        for (var set : LegacyArmorItem.SET_IDS) {
            var helmet = LegacyContent.item(set + "_helmet");
            List<Component> tooltip = new ArrayList<>();
            helmet.appendHoverText(
                    new ItemStack(helmet),
                    Item.TooltipContext.of(helper.getLevel()),
                    tooltip,
                    TooltipFlag.Default.NORMAL);

            helper.assertTrue(
                    tooltip.stream().map(Component::getString).toList().equals(expectedArmorTooltip(set)),
                    set + " armor tooltip does not match the original");
            if ("vitraliton_prime".equals(set)) {
                helper.assertTrue(
                        tooltip.size() == 10
                                && tooltip.get(2).getString().isEmpty()
                                && tooltip.get(7).getString().isEmpty()
                                && tooltip.get(3).getStyle().isBold()
                                && tooltip.get(8).getStyle().isItalic(),
                        "Vitraliton Prime tooltip lost its exact blank lines or emphasis");
            }
        }

        // celestialheadguard alone must not add armored, and must leave the 20-point reduction
        // input unchanged.
        var armorMath = helper.makeMockPlayer(GameType.SURVIVAL);
        armorMath.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item("celestialheadguard")));
        LegacyArmorEvents.applyPlayerTick(armorMath);
        helper.assertTrue(
                !armorMath.hasEffect(LegacyWorldContent.effectHolder("armored"))
                        && Math.abs(LegacyArmorEvents.applyMaxHealthReduction(armorMath, 20.0F) - 20.0F) < 0.001F,
                "Standalone celestial helmets incorrectly gained Lost armor mechanics");
        // A single vampyreon helmet must add armored but no flight, keeping step height 0.6.
        armorMath.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item("vampyreon_helmet")));
        LegacyArmorEvents.applyPlayerTick(armorMath);
        helper.assertTrue(
                armorMath.hasEffect(LegacyWorldContent.effectHolder("armored"))
                        && !armorMath.getAbilities().mayfly
                        && armorMath.maxUpStep() == 0.6F,
                "A partial Lost armor set lost its source Armored effect without incorrectly "
                        + "granting the full-set bonus");
        // One piece's 2% turns 20 into 19.6.
        helper.assertTrue(
                Math.abs(LegacyArmorEvents.applyMaxHealthReduction(armorMath, 20.0F) - 19.6F) < 0.001F,
                "A single Lost armor piece did not reduce Max HP damage by exactly 2%");
        // Full normal set: 4 × 2% + 7% = 15%, so 20 becomes 17; Nullified must not change that.
        equipSet(armorMath, "vampyreon");
        armorMath.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("nullified"), 200));
        helper.assertTrue(
                Math.abs(LegacyArmorEvents.applyMaxHealthReduction(armorMath, 20.0F) - 17.0F) < 0.001F,
                "Normal full-set Max HP reduction changed under Nullified");
        // Prime set: 4 × 2% + 22% = 30%, so 20 becomes 14.
        equipSet(armorMath, "vampyreon_prime");
        helper.assertTrue(
                Math.abs(LegacyArmorEvents.applyMaxHealthReduction(armorMath, 20.0F) - 14.0F) < 0.001F,
                "Prime full-set Max HP reduction is not exactly 30%");
        // Boots in the head slot with the rest of the set must not count as a full set.
        var wrongSlotSet = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(wrongSlotSet, "vampyreon");
        wrongSlotSet.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item("vampyreon_boots")));
        helper.assertTrue(
                LegacyArmorItem.equippedFullSet(wrongSlotSet) == null,
                "Lost armor accepted the right set's wrong piece in a slot");

        // The first toggle writes setBonus false on the helmet, so the key must exist afterwards;
        // the second writes true.
        var toggleUser = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(toggleUser, "spectros");
        var toggleHelmet = toggleUser.getItemBySlot(EquipmentSlot.HEAD);
        LegacyArmorEvents.toggleSetBonus(toggleUser);
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(toggleHelmet).contains("setBonus")
                        && !LegacyItemStackData.get(toggleHelmet).getBoolean("setBonus"),
                "First V-key armor toggle did not preserve the original default-to-disabled quirk");
        LegacyArmorEvents.toggleSetBonus(toggleUser);
        helper.assertTrue(
                LegacyItemStackData.get(toggleHelmet).getBoolean("setBonus"),
                "Second V-key armor toggle did not re-enable the set");

        // A fresh helmet has no item data; one tick with the active set must create data but no
        // DamageStored key.
        var activeTagUser = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(activeTagUser, "blightcyst_prime");
        var activeTagHelmet = activeTagUser.getItemBySlot(EquipmentSlot.HEAD);
        helper.assertTrue(
                !LegacyItemStackData.has(activeTagHelmet),
                "Fresh Blightcyst Prime helmet unexpectedly had NBT");
        LegacyArmorEvents.applyPlayerTick(activeTagUser);
        helper.assertTrue(
                LegacyItemStackData.has(activeTagHelmet)
                        && !LegacyItemStackData.get(activeTagHelmet).contains("DamageStored"),
                "Active Lost armor did not reproduce ItemLostArmor's helmet-NBT creation quirk");

        // Vitraliton Prime at a quarter health with cluster knives in hotbar slot 0. One tick must
        // move lastUse back 50 ms, 10% of the 500 ms cluster-knife cooldown checked in the knife
        // test.
        var cooldownUser = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(cooldownUser, "vitraliton_prime");
        cooldownUser.setHealth(cooldownUser.getMaxHealth() / 4.0F);
        var wallClockCooldown = new ItemStack(LegacyContent.item("cluster_knives"));
        var cooldownStarted = System.currentTimeMillis();
        LegacyItemStackData.getOrCreate(wallClockCooldown).putLong("lastUse", cooldownStarted);
        cooldownUser.getInventory().setItem(0, wallClockCooldown);
        LegacyArmorEvents.applyPlayerTick(cooldownUser);
        helper.assertTrue(
                LegacyItemStackData.get(wallClockCooldown).getLong("lastUse") == cooldownStarted - 50L,
                "Vitraliton Prime did not reduce the leftmost legacy ICooldown wall-clock item by exactly 10%");

        // Lane at (10, 481, 16); one zombie here is the damage source for several targets.
        var lane = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, ARMOR_PIPELINE_TEST_Y, 16)));
        var damageSource = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        damageSource.setPos(lane);
        helper.getLevel().addFreshEntity(damageSource);
        var trueTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        trueTarget.moveTo(lane.add(2.0, 0.0, 0.0));
        equipSet(trueTarget, "vitraliton");
        // True damage of 5 must take a Vitraliton wearer from 20 to 15, bypassing both immunity
        // and the set's 15% reduction.
        LegacyEffectEvents.dealTrueDamage(damageSource, trueTarget, 5.0F);
        helper.assertTrue(
                Math.abs(trueTarget.getHealth() - 15.0F) < 0.01F,
                "True damage incorrectly received Lost armor's Max HP reductions; actual health="
                        + trueTarget.getHealth());

        var maximumTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        maximumTarget.moveTo(lane.add(4.0, 0.0, 0.0));
        equipSet(maximumTarget, "vitraliton");
        // Divisor 4 gives 20 / 4 = 5, and the 15% full-set reduction cuts it to 4.25, leaving
        // 15.75.
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(damageSource, maximumTarget, 4, 1.0F);
        helper.assertTrue(
                Math.abs(maximumTarget.getHealth() - 15.75F) < 0.01F,
                "Maximum-health damage did not use the exact 15% normal-set reduction");

        var maxReflectSource = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        maxReflectSource.setPos(lane.add(6.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(maxReflectSource);
        var maxReflectTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        maxReflectTarget.moveTo(lane.add(7.0, 0.0, 0.0));
        equipSet(maxReflectTarget, "plasmythic");
        // The same 4.25 hit on Plasmythic sends 35%, 1.4875, back to the zombie: 20 - 1.4875 =
        // 18.5125.
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(maxReflectSource, maxReflectTarget, 4, 1.0F);
        helper.assertTrue(
                Math.abs(maxReflectTarget.getHealth() - 15.75F) < 0.01F
                        && Math.abs(maxReflectSource.getHealth() - 18.5125F) < 0.01F,
                "Plasmythic did not return exactly 35% of post-reduction Max HP damage");
        var trueReflectSource = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        trueReflectSource.setPos(lane.add(9.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(trueReflectSource);
        var trueReflectTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        trueReflectTarget.moveTo(lane.add(10.0, 0.0, 0.0));
        equipSet(trueReflectTarget, "plasmythic");
        // Plain true damage must not be reflected: target at 15, source still at full health.
        LegacyEffectEvents.dealTrueDamage(trueReflectSource, trueReflectTarget, 5.0F);
        helper.assertTrue(
                Math.abs(trueReflectTarget.getHealth() - 15.0F) < 0.01F
                        && trueReflectSource.getHealth() == trueReflectSource.getMaxHealth(),
                "Plasmythic incorrectly reflected standalone True Damage");

        var blightTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        blightTarget.moveTo(lane.add(12.0, 0.0, 0.0));
        equipSet(blightTarget, "blightcyst");
        // Blightcyst stores 25% of the reduced 4.25 hit: 1.0625.
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(damageSource, blightTarget, 4, 1.0F);
        var blightHelmet = blightTarget.getItemBySlot(EquipmentSlot.HEAD);
        var storedAfterMax = LegacyItemStackData.getOrCreate(blightHelmet).getFloat("DamageStored");
        helper.assertTrue(
                Math.abs(storedAfterMax - 1.0625F) < 0.01F,
                "Blightcyst did not store 25% of post-reduction Max HP damage");
        // 2 points of true damage must leave the store unchanged.
        LegacyEffectEvents.dealTrueDamage(damageSource, blightTarget, 2.0F);
        helper.assertTrue(
                Math.abs(LegacyItemStackData.get(blightHelmet).getFloat("DamageStored") - storedAfterMax)
                        < 0.001F,
                "Blightcyst incorrectly stored standalone True Damage");
        var storedVictim = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        storedVictim.setPos(lane.add(14.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(storedVictim);
        // The next max-health attack deals the whole store to the victim and clears it to 0.
        LegacyArmorEvents.applyMaxHealthAttackerReactions(blightTarget, storedVictim, 1.0F);
        helper.assertTrue(
                Math.abs(storedVictim.getHealth() - (storedVictim.getMaxHealth() - storedAfterMax)) < 0.01F
                        && LegacyItemStackData.get(blightHelmet).getFloat("DamageStored") == 0.0F,
                "Blightcyst did not release all stored damage as True Damage");
        var emptyBlight = helper.makeMockPlayer(GameType.SURVIVAL);
        emptyBlight.moveTo(lane.add(16.0, 0.0, 0.0));
        equipSet(emptyBlight, "blightcyst");
        // With nothing stored, attacking takes 30% of 20 = 6, reduced by 15% to 5.1, from the
        // attacker (20 to 14.9), and stores a quarter of 5.1, which is 1.275.
        LegacyArmorEvents.applyMaxHealthAttackerReactions(emptyBlight, storedVictim, 1.0F);
        helper.assertTrue(
                Math.abs(emptyBlight.getHealth() - 14.9F) < 0.01F
                        && Math.abs(LegacyItemStackData.get(emptyBlight.getItemBySlot(EquipmentSlot.HEAD))
                        .getFloat("DamageStored") - 1.275F) < 0.01F,
                "Empty Blightcyst did not self-deal 30% Max HP and store one quarter of the reduced hit");

        // Bionic Veggitron with the set bonus off and Nullified on. A true-damage kill must still
        // summon one Pickle Man whose persistent data names this player under LostInfinityOwner
        // within 18 blocks.
        var bionicUser = helper.makeMockPlayer(GameType.SURVIVAL);
        bionicUser.moveTo(lane.add(18.0, 0.0, 0.0));
        equipSet(bionicUser, "bionic_veggitron");
        LegacyItemStackData.getOrCreate(bionicUser.getItemBySlot(EquipmentSlot.HEAD))
                .putBoolean("setBonus", false);
        bionicUser.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("nullified"), 200));
        var bionicKill = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        bionicKill.setPos(lane.add(19.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(bionicKill);
        LegacyEffectEvents.dealTrueDamage(bionicUser, bionicKill, Float.MAX_VALUE);
        var ownedPickles = helper.getLevel().getEntitiesOfClass(
                LegacyMob.class,
                bionicUser.getBoundingBox().inflate(18.0),
                mob -> mob.getType() == LegacyWorldContent.mobType("pickleman")
                        && mob.getPersistentData().hasUUID("LostInfinityOwner")
                        && bionicUser.getUUID().equals(
                                mob.getPersistentData().getUUID("LostInfinityOwner")));
        helper.assertTrue(
                ownedPickles.size() == 1,
                "Bionic Veggitron kill did not summon a Pickle Man while Nullified/set-disabled");
        // Later true damage to the owner must be blocked entirely, with that Pickle Man removed.
        var protectedBionicHealth = bionicUser.getHealth();
        LegacyEffectEvents.dealTrueDamage(damageSource, bionicUser, 5.0F);
        helper.assertTrue(
                bionicUser.getHealth() == protectedBionicHealth && ownedPickles.get(0).isRemoved(),
                "Owned Pickle Man did not sacrifice itself to block True Damage");
        damageSource.discard();
        maxReflectSource.discard();
        trueReflectSource.discard();
        storedVictim.discard();
        bionicKill.discard();
        armorMath.discard();
        wrongSlotSet.discard();
        toggleUser.discard();
        activeTagUser.discard();
        cooldownUser.discard();
        trueTarget.discard();
        maximumTarget.discard();
        maxReflectTarget.discard();
        trueReflectTarget.discard();
        blightTarget.discard();
        emptyBlight.discard();
        bionicUser.discard();

        helper.succeed();
    }

    /**
     * Verifies the returning weapons as one lifecycle.
     * <ul>
     *   <li>Internal damage bypasses Ironheart.</li>
     *   <li>Razor and Infinity Trident MKII are tracked while in flight, kill an Ironheart target,
     *       and return to the exact stack they were thrown from.</li>
     *   <li>The trident's returning state, gained essence and hit set survive an NBT round trip,
     *       and the reloaded projectile does not damage the same entity again.</li>
     *   <li>A charged MKII begins a target chain, consumes its stored essence, keeps its chain queue
     *       through NBT and chains through every nearby target.</li>
     *   <li>Ionic Chakram splits into eight mini chakrams with one master whose state survives NBT,
     *       and the master restores the inventory item.</li>
     *   <li>A returning weapon whose owner disconnected waits in place instead of being lost.</li>
     * </ul>
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredReturningWeaponsBehave(GameTestHelper helper) {
        // killAllEntities runs before the lane clear, so leftovers anywhere in the test area are
        // removed as well.
        helper.killAllEntities();
        clearReturningTestLane(helper);

        Player razorUser = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToReturningTestLane(helper, razorUser);
        // Target 12 blocks east with Ironheart; hurtInternally for its full max health must return
        // true and kill it.
        Zombie bridgeTarget = spawnReturningTarget(helper, razorUser.position().add(12, 0, 0), true);
        boolean internalBridgeWorks = LegacyEffectEvents.hurtInternally(
                bridgeTarget,
                bridgeTarget.damageSources().magic(),
                bridgeTarget.getMaxHealth()
        );
        helper.assertTrue(internalBridgeWorks && !bridgeTarget.isAlive(),
                "Recovered internal damage did not bypass Ironheart");
        bridgeTarget.discard();

        ItemStack razor = new ItemStack(LegacyContent.item("razor_of_infinity"));
        // fireReturningWeapon finds exactly one recursor within 4 blocks of the thrower.
        LegacyProjectile recursor = fireReturningWeapon(helper, razorUser, razor, "recursor");
        // While in flight the razor stack has empty_data 1 and a returning_flight UUID equal to
        // the projectile's flight id.
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(razor).getInt("empty_data") == 1
                        && LegacyItemStackData.getOrCreate(razor).hasUUID("returning_flight")
                        && LegacyItemStackData.getOrCreate(razor).getUUID("returning_flight")
                                .equals(recursor.getFlightId()),
                "Razor did not enter its uniquely tracked in-flight state"
        );
        // The thrown stack moves to slot 9 and an untouched razor goes in slot 0, so the return
        // must find the tracked stack rather than the first razor in the inventory.
        moveToInventorySlot(razorUser, razor, 9);
        ItemStack untouchedRazor = new ItemStack(LegacyContent.item("razor_of_infinity"));
        razorUser.getInventory().setItem(0, untouchedRazor);
        Zombie razorTarget = spawnReturningTarget(helper, razorUser.position().add(6, 0, 0), true);
        // driveProjectileInto puts the projectile inside the target, so the single tick that
        // follows registers the hit.
        driveProjectileInto(recursor, razorTarget);

        // Tick only the test-owned projectile rather than the whole level.
        recursor.tick();
        // The state is saved only so the failure message can print it.
        CompoundTag razorCollisionState = new CompoundTag();
        recursor.saveWithoutId(razorCollisionState);
        helper.assertTrue(!razorTarget.isAlive(),
                "Razor did not deal max-health internal damage through Ironheart (health="
                        + razorTarget.getHealth()
                        + ", returning=" + recursor.isReturning()
                        + ", projectile=" + recursor.position()
                        + ", projectileBounds=" + recursor.getBoundingBox()
                        + ", target=" + razorTarget.position()
                        + ", targetUuid=" + razorTarget.getUUID()
                        + ", targetBounds=" + razorTarget.getBoundingBox()
                        + ", state=" + razorCollisionState + ")");

        // After the catch the tracked stack must be back to empty_data 0 with no returning_flight,
        // the slot-0 razor untouched, and the projectile removed.
        catchReturningProjectile(recursor, razorUser);
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(razor).getInt("empty_data") == 0
                        && !LegacyItemStackData.getOrCreate(razor).contains("returning_flight")
                        && LegacyItemStackData.getOrCreate(untouchedRazor).getInt("empty_data") == 0
                        && recursor.isRemoved(),
                "Razor did not return to its exact tracked inventory stack"
        );
        razorTarget.discard();
        razorUser.discard();

        Player mk2User = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToReturningTestLane(helper, mk2User);
        ItemStack mk2Trident = new ItemStack(LegacyContent.item("infinity_trident_mk2"));
        // Essence 7 before the throw; the hit adds one, so the projectile holds 8.
        LegacyItemStackData.getOrCreate(mk2Trident).putInt("essence", 7);
        LegacyProjectile upgradedTrident = fireReturningWeapon(helper, mk2User, mk2Trident, "trident");
        moveToInventorySlot(mk2User, mk2Trident, 10);
        Zombie tridentTarget = spawnReturningTarget(helper, mk2User.position().add(6, 0, 0), true);
        driveProjectileInto(upgradedTrident, tridentTarget);
        upgradedTrident.tick();
        helper.assertTrue(!tridentTarget.isAlive(),
                "Infinity Trident MKII did not deal its recovered true damage");

        // The reloaded trident must keep returning state, item id, essence 8, upgraded flag,
        // flight id, return speed and a hit set holding the target, and must not be a split
        // master.
        LegacyProjectile reloadedTrident = roundTripProjectile(helper, upgradedTrident, "trident");
        helper.assertTrue(
                reloadedTrident.isReturning()
                        && "infinity_trident_mk2".equals(reloadedTrident.getWeaponItemId())
                        && reloadedTrident.getStoredEssence() == 8
                        && reloadedTrident.isUpgradedReturningWeapon()
                        && upgradedTrident.getFlightId() != null
                        && upgradedTrident.getFlightId().equals(reloadedTrident.getFlightId())
                        && Math.abs(upgradedTrident.getReturnSpeed() - reloadedTrident.getReturnSpeed()) < 0.0001d
                        && reloadedTrident.hasHitEntity(tridentTarget.getUUID())
                        && !reloadedTrident.isReturnMaster(),
                "Complete returning-trident state did not survive NBT"
        );
        // Restore the target so that a second hit would show up as lost health.
        tridentTarget.setHealth(tridentTarget.getMaxHealth());
        // Death and invulnerability counters are reset with the health, so only a second hit could
        // lower it.
        tridentTarget.deathTime = 0;
        tridentTarget.invulnerableTime = 0;
        // A second contact from the reloaded copy must leave full health, because the target is
        // already in its hit set.
        driveProjectileInto(reloadedTrident, tridentTarget);
        reloadedTrident.tick();
        helper.assertTrue(tridentTarget.getHealth() == tridentTarget.getMaxHealth(),
                "Reloaded trident damaged the same entity more than once");
        reloadedTrident.discard();

        // Catching the original writes essence 8 back to the stack and clears the in-flight
        // markers.
        catchReturningProjectile(upgradedTrident, mk2User);
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(mk2Trident).getInt("empty_data") == 0
                        && !LegacyItemStackData.getOrCreate(mk2Trident).contains("returning_flight")
                        && LegacyItemStackData.getOrCreate(mk2Trident).getInt("essence") == 8,
                "Infinity Trident MKII did not write gained essence back on return"
        );
        tridentTarget.discard();

        ItemStack chargedMk2 = new ItemStack(LegacyContent.item("infinity_trident_mk2"));
        // Essence 10 makes the throw charged. Hitting the first zombie must kill it, queue two
        // chain targets at index 0, clear the upgraded flag and drain the stack's essence to 0.
        LegacyItemStackData.getOrCreate(chargedMk2).putInt("essence", 10);
        LegacyProjectile chainTrident = fireReturningWeapon(helper, mk2User, chargedMk2, "tridentmk2");
        moveToInventorySlot(mk2User, chargedMk2, 12);
        Zombie chainInitial = spawnReturningTarget(helper, mk2User.position().add(6, 0, 0), true);
        Zombie chainSecond = spawnReturningTarget(helper, mk2User.position().add(8, 0, 0), true);
        Zombie chainThird = spawnReturningTarget(helper, mk2User.position().add(10, 0, 0), true);
        driveProjectileInto(chainTrident, chainInitial);
        chainTrident.tick();
        helper.assertTrue(
                !chainInitial.isAlive()
                        && chainTrident.getChainTargetCount() == 2
                        && chainTrident.getChainIndex() == 0
                        && !chainTrident.isUpgradedReturningWeapon()
                        && LegacyItemStackData.getOrCreate(chargedMk2).getInt("essence") == 0,
                "Charged MKII did not begin its recovered target chain (initialHealth="
                        + chainInitial.getHealth()
                        + ", targetCount=" + chainTrident.getChainTargetCount()
                        + ", chainIndex=" + chainTrident.getChainIndex()
                        + ", upgraded=" + chainTrident.isUpgradedReturningWeapon()
                        + ", itemEssence="
                        + LegacyItemStackData.getOrCreate(chargedMk2).getInt("essence")
                        + ")"
        );
        // The chain queue and flight id must survive NBT in a reloaded copy, which is discarded
        // afterwards.
        LegacyProjectile reloadedChain = roundTripProjectile(helper, chainTrident, "tridentmk2");
        helper.assertTrue(
                reloadedChain.getChainTargetCount() == 2
                        && reloadedChain.getChainIndex() == 0
                        && reloadedChain.getFlightId() != null
                        && reloadedChain.getFlightId().equals(chainTrident.getFlightId()),
                "Charged MKII chain queue did not survive NBT"
        );
        reloadedChain.discard();

        // Tick the chain for at most 40 ticks, stopping early once both remaining targets are dead.
        for (int i = 0; i < 40 && !chainTrident.isRemoved()
                && (chainSecond.isAlive() || chainThird.isAlive()); i++) {
            // The original keeps ticking until both remaining zombies die, it is removed, or 40
            // ticks pass.
            chainTrident.tick();
        }
        helper.assertTrue(!chainSecond.isAlive() && !chainThird.isAlive(),
                "Charged MKII did not chain through every nearby target");
        // Caught only if still in flight. Either way the depleted stack must show empty_data 0 and
        // essence 0, while the earlier trident stack still holds 8.
        if (!chainTrident.isRemoved()) {
            catchReturningProjectile(chainTrident, mk2User);
        }
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(chargedMk2).getInt("empty_data") == 0
                        && LegacyItemStackData.getOrCreate(chargedMk2).getInt("essence") == 0
                        && LegacyItemStackData.getOrCreate(mk2Trident).getInt("essence") == 8,
                "Charged MKII did not restore the exact depleted stack"
        );
        chainInitial.discard();
        chainSecond.discard();
        chainThird.discard();
        mk2User.discard();

        Player chakramUser = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToReturningTestLane(helper, chakramUser);
        ItemStack ionicChakram = new ItemStack(LegacyContent.item("ionic_chakram"));
        // A hit must split the Ionic Chakram into eight mini chakrams within 5 blocks of the
        // target, exactly one of them the master, and remove the main one.
        LegacyProjectile mainChakram = fireReturningWeapon(helper, chakramUser, ionicChakram, "ionicchakram");
        moveToInventorySlot(chakramUser, ionicChakram, 11);
        Zombie chakramTarget = spawnReturningTarget(helper, chakramUser.position().add(6, 0, 0), true);
        driveProjectileInto(mainChakram, chakramTarget);
        mainChakram.tick();
        List<LegacyProjectile> splitChakrams = helper.getLevel().getEntitiesOfClass(
                LegacyProjectile.class,
                chakramTarget.getBoundingBox().inflate(5),
                projectile -> isProjectileType(projectile, "minichakram")
        );
        helper.assertTrue(mainChakram.isRemoved()
                        && splitChakrams.size() == 8
                        && splitChakrams.stream().filter(LegacyProjectile::isReturnMaster).count() == 1,
                "Ionic Chakram did not split into eight mini chakrams");
        LegacyProjectile chakramMaster = splitChakrams.stream()
                .filter(LegacyProjectile::isReturnMaster)
                .findFirst()
                .orElseThrow();

        // The master is set returning before the round trip; the reload must keep returning,
        // master, item id and zero essence.
        chakramMaster.beginReturnForTest();
        LegacyProjectile reloadedMaster = roundTripProjectile(helper, chakramMaster, "minichakram");
        helper.assertTrue(reloadedMaster.isReturning()
                        && reloadedMaster.isReturnMaster()
                        && "ionic_chakram".equals(reloadedMaster.getWeaponItemId())
                        && reloadedMaster.getStoredEssence() == 0,
                "Ionic Chakram master state did not survive an NBT round trip");
        // Each split piece is aged to 41 and brought to the owner; the assertion only requires the
        // chakram stack's empty_data to be 0 afterwards.
        for (LegacyProjectile splitChakram : splitChakrams) {
            splitChakram.tickCount = 41;
            catchReturningProjectile(splitChakram, chakramUser);
        }
        helper.assertTrue(LegacyItemStackData.getOrCreate(ionicChakram).getInt("empty_data") == 0,
                "Ionic Chakram master did not restore its inventory item");
        chakramTarget.discard();
        chakramUser.discard();

        // A returning weapon whose owner is gone must wait in place instead of being lost.
        Player disconnectedUser = helper.makeMockPlayer(GameType.SURVIVAL);
        // Owner-gone case: the owner is discarded after the throw and the razor aged to 1201. One
        // tick must leave it unremoved, returning, motionless, and its stack still marked in
        // flight.
        moveToReturningTestLane(helper, disconnectedUser);
        ItemStack disconnectedRazor = new ItemStack(LegacyContent.item("razor_of_infinity"));
        LegacyProjectile waitingRazor = fireReturningWeapon(
                helper,
                disconnectedUser,
                disconnectedRazor,
                "recursor"
        );
        moveToInventorySlot(disconnectedUser, disconnectedRazor, 13);
        disconnectedUser.discard();
        waitingRazor.tickCount = 1201;
        waitingRazor.tick();
        helper.assertTrue(!waitingRazor.isRemoved()
                        && waitingRazor.isReturning()
                        && waitingRazor.getDeltaMovement().lengthSqr() == 0
                        && LegacyItemStackData.getOrCreate(disconnectedRazor).getInt("empty_data") == 1,
                "Returning weapon was lost when its owner disconnected (projectileRemoved="
                        + waitingRazor.isRemoved()
                        + ", returning=" + waitingRazor.isReturning()
                        + ", velocity=" + waitingRazor.getDeltaMovement()
                        + ", tickCount=" + waitingRazor.tickCount
                        + ", itemEmpty=" + LegacyItemStackData.getOrCreate(disconnectedRazor).getInt(
                                "empty_data")
                        + ", ownerRemoved=" + disconnectedUser.isRemoved()
                        + ", ownerAlive=" + disconnectedUser.isAlive() + ")");
        waitingRazor.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredGalaxyKnivesBehave(GameTestHelper helper) {
        clearGalaxyKnifeTestLane(helper);
        Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToGalaxyKnifeTestLane(helper, user);
        // Forms 0 to 3 in order, with each form's base damage as a fraction of the target's max
        // health.
        String[] itemIds = {"moonglow_throwingknife", "novacron_throwingknife", "aurorus_throwingknife",
                "starfire_throwingknife"};
        float[] damageFractions = {0.20F, 0.15F, 0.15F, 0.25F};

        for (int form = 0; form < itemIds.length; form++) {
            // Puts the thrower on the inclusive edge of its form's condition: 80% life for form 0,
            // 20% for form 3, full life otherwise.
            user.setHealth(form == 0
                    ? user.getMaxHealth() * 0.80F
                    : form == 3 ? user.getMaxHealth() * 0.20F : user.getMaxHealth());
            ItemStack knife = new ItemStack(LegacyContent.item(itemIds[form]));
            helper.assertTrue(knife.getItem() instanceof LegacyGalaxyKnifeItem,
                    itemIds[form] + " remained a generic inert item");
            // One projectile per throw, owned by the user, 0.25 by 0.25, with the fresh stack's
            // Knives counter now at 499.
            LegacyProjectile projectile = fireGalaxyKnifeItem(helper, user, knife, 1).get(0);
            helper.assertTrue(projectile.getGalaxyKnifeForm() == form
                            && !projectile.isGalaxyKnifeDamageDoubled()
                            && user.getUUID().equals(projectile.getOwnerId())
                            && Math.abs(projectile.getBbWidth() - 0.25F) < 0.0001F
                            && Math.abs(projectile.getBbHeight() - 0.25F) < 0.0001F
                            && LegacyItemStackData.getOrCreate(knife).getInt("Knives") == 499,
                    itemIds[form] + " did not launch its recovered form/state");

            Zombie target = spawnReturningTarget(helper, user.position().add(6, 0, 0), false);
            // Forms 1 and 2 depend on target health, so the target is set to exactly half.
            if (form == 1 || form == 2) target.setHealth(target.getMaxHealth() * 0.50F);
            float initialHealth = target.getHealth();
            driveGalaxyKnifeInto(projectile, target);
            projectile.tick();
            // For form 0 on a 20-health zombie: 20 - 20 × 0.20 = 16.
            float expectedHealth = initialHealth - target.getMaxHealth() * damageFractions[form];
            helper.assertTrue(projectile.isRemoved() && Math.abs(target.getHealth() - expectedHealth) < 0.001F,
                    itemIds[form] + " failed its inclusive health threshold (form=" + form
                            + ", expected=" + expectedHealth + ", actual=" + target.getHealth() + ")");
            target.discard();
        }

        // Just past each edge — 79% life, 21% life, a target at 51% for form 1 and 49% for form 2
        // — no knife may deal damage, but each must still be removed on impact.
        for (int form = 0; form < itemIds.length; form++) {
            user.setHealth(form == 0
                    ? user.getMaxHealth() * 0.79F
                    : form == 3 ? user.getMaxHealth() * 0.21F : user.getMaxHealth());
            ItemStack inactiveKnife = new ItemStack(LegacyContent.item(itemIds[form]));
            LegacyProjectile inactiveProjectile = fireGalaxyKnifeItem(helper, user, inactiveKnife, 1).get(0);
            Zombie inactiveTarget = spawnReturningTarget(helper, user.position().add(6, 0, 0), false);
            if (form == 1) inactiveTarget.setHealth(inactiveTarget.getMaxHealth() * 0.51F);
            else if (form == 2) inactiveTarget.setHealth(inactiveTarget.getMaxHealth() * 0.49F);
            float inactiveHealth = inactiveTarget.getHealth();
            driveGalaxyKnifeInto(inactiveProjectile, inactiveTarget);
            inactiveProjectile.tick();
            helper.assertTrue(inactiveProjectile.isRemoved()
                            && Math.abs(inactiveTarget.getHealth() - inactiveHealth) < 0.001F,
                    itemIds[form] + " damaged outside its recovered threshold");
            inactiveTarget.discard();
        }

        // Ironheart on the target must block the form 0 knife completely.
        user.setHealth(user.getMaxHealth());
        ItemStack blockedKnife = new ItemStack(LegacyContent.item("moonglow_throwingknife"));
        LegacyProjectile blockedProjectile = fireGalaxyKnifeItem(helper, user, blockedKnife, 1).get(0);
        Zombie ironheartTarget = spawnReturningTarget(helper, user.position().add(6, 0, 0), true);
        driveGalaxyKnifeInto(blockedProjectile, ironheartTarget);
        blockedProjectile.tick();
        helper.assertTrue(blockedProjectile.isRemoved()
                        && ironheartTarget.getHealth() == ironheartTarget.getMaxHealth(),
                "Ironheart failed to block recovered max-health damage");
        ironheartTarget.discard();

        ItemStack persistedKnife = new ItemStack(LegacyContent.item("aurorus_throwingknife"));
        LegacyProjectile persistedProjectile = fireGalaxyKnifeItem(helper, user, persistedKnife, 1).get(0);
        // The reloaded knife keeps form 2, owner and gravity 0.03, and is not doubled.
        LegacyProjectile reloadedKnife = roundTripProjectile(helper, persistedProjectile, "galaxyknife");
        helper.assertTrue(reloadedKnife.getGalaxyKnifeForm() == 2
                        && !reloadedKnife.isGalaxyKnifeDamageDoubled()
                        && user.getUUID().equals(reloadedKnife.getOwnerId())
                        && Math.abs(reloadedKnife.getGalaxyKnifeGravity() - 0.03D) < 0.0001D,
                "Galaxy knife form/owner state did not survive NBT");
        persistedProjectile.discard();
        reloadedKnife.discard();

        // Knives 1 marks the last throw, so the stack must be empty after it.
        ItemStack finalKnife = new ItemStack(LegacyContent.item("starfire_throwingknife"));
        LegacyItemStackData.getOrCreate(finalKnife).putInt("Knives", 1);
        List<LegacyProjectile> finalKnifeProjectiles = fireGalaxyKnifeItem(helper, user, finalKnife, 1);
        helper.assertTrue(finalKnife.isEmpty(), "A Galaxy knife stack was not consumed after its 500th throw");
        finalKnifeProjectiles.forEach(Entity::discard);

        // A stack with data but no Knives key is used up on its first throw instead of starting
        // its count at 500.
        ItemStack preTaggedKnife = new ItemStack(LegacyContent.item("moonglow_throwingknife"));
        LegacyItemStackData.getOrCreate(preTaggedKnife).putBoolean("UnrelatedTag", true);
        List<LegacyProjectile> preTaggedProjectiles = fireGalaxyKnifeItem(helper, user, preTaggedKnife, 1);
        helper.assertTrue(preTaggedKnife.isEmpty(), "A pre-tagged legacy knife incorrectly initialized Knives");
        preTaggedProjectiles.forEach(Entity::discard);

        user.setDeltaMovement(Vec3.ZERO);
        user.setOnGround(true);
        ItemStack clusterKnives = new ItemStack(LegacyContent.item("cluster_knives"));
        // Cluster Knives fire six knives, each doubled with a form from 0 to 3; lastUse must be a
        // long (tag type 4) and the cooldown bar visible.
        List<LegacyProjectile> clusterProjectiles = fireGalaxyKnifeItem(helper, user, clusterKnives, 6);
        helper.assertTrue(clusterKnives.getItem() instanceof LegacyGalaxyKnifeItem
                        && LegacyItemStackData.getOrCreate(clusterKnives).contains("lastUse", 4)
                        && clusterKnives.getItem().isBarVisible(clusterKnives)
                        && clusterProjectiles.stream().allMatch(projectile ->
                        projectile.getGalaxyKnifeForm() >= 0 && projectile.getGalaxyKnifeForm() < 4
                                && projectile.isGalaxyKnifeDamageDoubled()
                                && user.getUUID().equals(projectile.getOwnerId())),
                "Cluster Knives did not launch six doubled random forms");
        LegacyProjectile doubledProjectile = clusterProjectiles.get(0);
        // The doubled flag is not saved: the reload keeps form and owner but reads not doubled.
        LegacyProjectile reloadedDoubled = roundTripProjectile(helper, doubledProjectile, "galaxyknife");
        helper.assertTrue(reloadedDoubled.getGalaxyKnifeForm() == doubledProjectile.getGalaxyKnifeForm()
                        && !reloadedDoubled.isGalaxyKnifeDamageDoubled()
                        && user.getUUID().equals(reloadedDoubled.getOwnerId()),
                "Galaxy knife transient/persistent NBT state diverged");
        reloadedDoubled.discard();

        // The thrower and target are set on the same edges as in the single-knife loop, chosen by
        // the first cluster knife's random form.
        int doubledForm = doubledProjectile.getGalaxyKnifeForm();
        user.setHealth(doubledForm == 0
                ? user.getMaxHealth() * 0.80F
                : doubledForm == 3 ? user.getMaxHealth() * 0.20F : user.getMaxHealth());
        Zombie doubledTarget = spawnReturningTarget(helper, user.position().add(6, 0, 0), false);
        if (doubledForm == 1 || doubledForm == 2) doubledTarget.setHealth(doubledTarget.getMaxHealth() * 0.50F);
        float doubledInitialHealth = doubledTarget.getHealth();
        // Doubled fractions are twice the single-knife ones: 0.40, 0.30 and 0.50.
        float doubledFraction = switch (doubledForm) {
            case 0 -> 0.40F;
            case 1, 2 -> 0.30F;
            case 3 -> 0.50F;
            default -> 0;
        };
        driveGalaxyKnifeInto(doubledProjectile, doubledTarget);
        doubledProjectile.tick();
        helper.assertTrue(doubledProjectile.isRemoved()
                        && Math.abs(doubledTarget.getHealth()
                        - (doubledInitialHealth - doubledTarget.getMaxHealth() * doubledFraction)) < 0.001F,
                "Cluster knife did not apply doubled conditional damage");
        doubledTarget.discard();
        clusterProjectiles.forEach(Entity::discard);

        // Using the same cluster stack again during its cooldown must add no knives.
        int projectilesBeforeCooldownUse = galaxyKnifeProjectilesNear(helper, user).size();
        clusterKnives.getItem().use(user.level(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(galaxyKnifeProjectilesNear(helper, user).size() == projectilesBeforeCooldownUse,
                "Cluster Knives ignored their recovered cooldown");
        // A second cluster stack fires freely while the first stack's bar stays visible, so
        // cooldowns are per stack.
        ItemStack secondClusterStack = new ItemStack(LegacyContent.item("cluster_knives"));
        List<LegacyProjectile> secondStackProjectiles = fireGalaxyKnifeItem(helper, user, secondClusterStack, 6);
        helper.assertTrue(clusterKnives.getItem().isBarVisible(clusterKnives),
                "Using a second Cluster Knives stack cleared the first stack's cooldown");
        secondStackProjectiles.forEach(Entity::discard);
        // lastUse 501 ms in the past puts the first stack just past its 500 ms cooldown; the bar
        // must hide and six more knives fire.
        LegacyItemStackData.getOrCreate(clusterKnives)
                .putLong("lastUse", System.currentTimeMillis() - 500L - 1L);
        helper.assertTrue(!clusterKnives.getItem().isBarVisible(clusterKnives),
                "Cluster Knives' 500 ms per-stack cooldown did not expire");
        List<LegacyProjectile> expiredCooldownProjectiles = fireGalaxyKnifeItem(helper, user, clusterKnives, 6);
        expiredCooldownProjectiles.forEach(Entity::discard);

        user.setHealth(user.getMaxHealth());
        // Airborne thrower with motion (0.25, 0.40, -0.50): the launch velocity must be the look
        // direction scaled to 2 plus that motion.
        user.setDeltaMovement(new Vec3(0.25D, 0.40D, -0.50D));
        user.setOnGround(false);
        Vec3 inheritedMotion = user.getDeltaMovement();
        Vec3 expectedLaunch = user.getLookAngle().normalize().scale(2.0D).add(inheritedMotion);
        ItemStack movingKnifeStack = new ItemStack(LegacyContent.item("aurorus_throwingknife"));
        LegacyProjectile movingKnife = fireGalaxyKnifeItem(helper, user, movingKnifeStack, 1).get(0);
        helper.assertTrue(movingKnife.getDeltaMovement().distanceTo(expectedLaunch) < 0.0001D,
                "Galaxy knife did not inherit airborne shooter motion");
        movingKnife.discard();
        user.setDeltaMovement(Vec3.ZERO);
        user.setOnGround(true);

        // A fresh knife at rest aged 299 must survive one tick with tickCount unchanged and a fall
        // of 0.03.
        LegacyProjectile gravityKnife = Objects.requireNonNull(LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        gravityKnife.configureGalaxyKnife(user, 0, false);
        gravityKnife.setPos(user.getX() + 20.0D, user.getY() + 5.0D, user.getZ());
        gravityKnife.setDeltaMovement(Vec3.ZERO);
        gravityKnife.tickCount = 299;
        gravityKnife.tick();
        helper.assertTrue(!gravityKnife.isRemoved() && gravityKnife.tickCount == 299
                        && Math.abs(gravityKnife.getDeltaMovement().y + 0.03D) < 0.0001D,
                "Galaxy knife did not preserve throwable gravity/lifetime (removed=" + gravityKnife.isRemoved()
                        + ", age=" + gravityKnife.tickCount + ", velocity=" + gravityKnife.getDeltaMovement() + ")");
        // A knife aged 300 must be removed on its tick.
        LegacyProjectile expiryKnife = Objects.requireNonNull(LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        expiryKnife.configureGalaxyKnife(user, 0, false);
        expiryKnife.setPos(user.getX() + 22.0D, user.getY() + 5.0D, user.getZ());
        expiryKnife.setDeltaMovement(Vec3.ZERO);
        expiryKnife.tickCount = 300;
        expiryKnife.tick();
        helper.assertTrue(expiryKnife.isRemoved() && expiryKnife.tickCount == 300,
                "Galaxy knife survived its recovered age-300 boundary");
        gravityKnife.discard();

        // Water at relative Y 142: a knife moving 1 east must keep 0.80 of that and fall 0.03 in
        // one tick.
        BlockPos waterPosition = new BlockPos(28, 142, 16);
        helper.setBlock(waterPosition, Blocks.WATER);
        LegacyProjectile waterKnife = Objects.requireNonNull(LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        waterKnife.configureGalaxyKnife(user, 0, false);
        Vec3 waterCenter = Vec3.atCenterOf(helper.absolutePos(waterPosition));
        waterKnife.setPos(waterCenter.x, waterCenter.y, waterCenter.z);
        waterKnife.setDeltaMovement(1.0D, 0.0D, 0.0D);
        waterKnife.tick();
        helper.assertTrue(!waterKnife.isRemoved()
                        && Math.abs(waterKnife.getDeltaMovement().x - 0.80D) < 0.0001D
                        && Math.abs(waterKnife.getDeltaMovement().y + 0.03D) < 0.0001D,
                "Galaxy knife did not use recovered in-water drag");
        waterKnife.discard();
        helper.setBlock(waterPosition, Blocks.AIR);

        // The user is added to the level here so the following collision checks can hit it.
        helper.assertTrue(helper.getLevel().addFreshEntity(user),
                "Unable to add the mock owner for collision-boundary checks");
        // Owner immunity: aged 4, a knife passing through the owner's middle must stay.
        LegacyProjectile immuneOwnerKnife = Objects.requireNonNull(LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        immuneOwnerKnife.configureGalaxyKnife(user, 0, false);
        immuneOwnerKnife.setPos(user.getX() - 1.0D, user.getY() + user.getBbHeight() * 0.5D, user.getZ());
        immuneOwnerKnife.setDeltaMovement(2.0D, 0.0D, 0.0D);
        immuneOwnerKnife.tickCount = 4;
        immuneOwnerKnife.tick();
        helper.assertTrue(!immuneOwnerKnife.isRemoved(),
                "Galaxy knife collided with its owner before tick five");
        immuneOwnerKnife.discard();
        // Aged 5, the knife must be removed and the owner's health unchanged.
        LegacyProjectile ownerCollisionKnife = Objects.requireNonNull(LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        ownerCollisionKnife.configureGalaxyKnife(user, 0, false);
        ownerCollisionKnife.setPos(user.getX() - 1.0D, user.getY() + user.getBbHeight() * 0.5D, user.getZ());
        ownerCollisionKnife.setDeltaMovement(2.0D, 0.0D, 0.0D);
        ownerCollisionKnife.tickCount = 5;
        float ownerHealth = user.getHealth();
        ownerCollisionKnife.tick();
        helper.assertTrue(ownerCollisionKnife.isRemoved() && user.getHealth() == ownerHealth,
                "Galaxy knife failed its recovered five-tick owner immunity/discard behavior");

        // Form 1 depends on target health, so it must still work with a dead thrower: a
        // half-health zombie loses 20 / 20 × 3 = 3.
        LegacyProjectile deadOwnerKnife = Objects.requireNonNull(LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        deadOwnerKnife.configureGalaxyKnife(user, 1, false);
        Zombie deadOwnerTarget = spawnReturningTarget(helper, user.position().add(6, 0, 0), false);
        deadOwnerTarget.setHealth(deadOwnerTarget.getMaxHealth() * 0.50F);
        float deadOwnerTargetHealth = deadOwnerTarget.getHealth();
        user.setHealth(0.0F);
        driveGalaxyKnifeInto(deadOwnerKnife, deadOwnerTarget);
        deadOwnerKnife.tick();
        helper.assertTrue(deadOwnerKnife.isRemoved()
                        && Math.abs(deadOwnerTarget.getHealth()
                        - (deadOwnerTargetHealth - deadOwnerTarget.getMaxHealth() / 20.0F * 3.0F)) < 0.001F,
                "Dead thrower incorrectly disabled target-health knives");
        deadOwnerTarget.discard();
        user.setHealth(user.getMaxHealth());

        // Stone at relative Y 142; a knife starting just west and moving 2 east must be removed.
        BlockPos collisionBlock = new BlockPos(22, 142, 16);
        helper.setBlock(collisionBlock, Blocks.STONE);
        LegacyProjectile blockKnife = Objects.requireNonNull(LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        blockKnife.configureGalaxyKnife(user, 0, false);
        Vec3 collisionStart = Vec3.atCenterOf(helper.absolutePos(collisionBlock.offset(-1, 0, 0)));
        blockKnife.setPos(collisionStart.x, collisionStart.y, collisionStart.z);
        blockKnife.setDeltaMovement(2.0D, 0.0D, 0.0D);
        blockKnife.tick();
        helper.assertTrue(blockKnife.isRemoved(),
                "Galaxy knife did not discard on solid-block collision");
        helper.setBlock(collisionBlock, Blocks.AIR);

        // An ownerless galaxybomb hits stone; it must be removed, and a zombie three blocks above
        // must keep its health.
        BlockPos orphanCollisionBlock = new BlockPos(32, 222, 16);
        helper.setBlock(orphanCollisionBlock, Blocks.STONE);
        LegacyProjectile orphanBomb = Objects.requireNonNull(LegacyWorldContent
                .projectileType("galaxybomb").create(helper.getLevel()));
        Vec3 orphanStart = Vec3.atCenterOf(helper.absolutePos(orphanCollisionBlock.offset(-1, 0, 0)));
        orphanBomb.setPos(orphanStart.x, orphanStart.y, orphanStart.z);
        orphanBomb.setDeltaMovement(2.0D, 0.0D, 0.0D);
        Zombie orphanBystander = spawnReturningTarget(helper, orphanStart.add(0.0D, 3.0D, 0.0D), false);
        float orphanBystanderHealth = orphanBystander.getHealth();
        orphanBomb.tick();
        helper.assertTrue(orphanBomb.isRemoved()
                        && Math.abs(orphanBystander.getHealth() - orphanBystanderHealth) < 0.001F,
                "Ownerless Galaxy bomb incorrectly created an explosion");
        orphanBystander.discard();
        helper.setBlock(orphanCollisionBlock, Blocks.AIR);

        user.discard();
        helper.succeed();
    }

    /**
     * Nicronium Infuser: block entity, placer tracking, tooltip, fuel reserve rule, non-owner
     * aura, the 1500-tick recipe, burn-out, NBT layout and reload, blocked inputs and outputs,
     * menu routing and drops on removal.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredNicroniumInfuserBehaves(GameTestHelper helper) {
        clearNicroniumInfuserTestArea(helper);
        var infuserBlock = LegacyContent.block("nicronium_infuser");
        var infuserPos = new net.minecraft.core.BlockPos(10, NICRONIUM_INFUSER_TEST_Y, 10);
        helper.setBlock(infuserPos, infuserBlock);
        var infuser = (LegacyNicroniumInfuserBlockEntity) helper.getBlockEntity(infuserPos);
        // Three slots and a BURNING property that starts false.
        helper.assertTrue(infuser != null
            && infuserBlock instanceof xol.lostinfinity.content.LegacyNicroniumInfuserBlock
            && infuser.inventorySize() == 3
            && helper.getBlockState(infuserPos).hasProperty(xol.lostinfinity.content.LegacyNicroniumInfuserBlock.BURNING)
            && !helper.getBlockState(infuserPos).getValue(xol.lostinfinity.content.LegacyNicroniumInfuserBlock.BURNING),
            "Nicronium Infuser remained a generic storage block");

        // Owner 2 blocks and viewer 4 blocks east of the infuser, both added to the level so the
        // aura can reach them.
        var infuserOwner = helper.makeMockPlayer(GameType.SURVIVAL);
        var infuserViewer = helper.makeMockPlayer(GameType.SURVIVAL);
        var infuserWorldPos = helper.absolutePos(infuserPos);
        var infuserFloor = Vec3.atBottomCenterOf(infuserWorldPos);
        infuserOwner.moveTo(infuserFloor.x + 2.0, infuserFloor.y, infuserFloor.z, 0.0F, 0.0F);
        infuserViewer.moveTo(infuserFloor.x + 4.0, infuserFloor.y, infuserFloor.z, 0.0F, 0.0F);
        helper.assertTrue(helper.getLevel().addFreshEntity(infuserOwner)
            && helper.getLevel().addFreshEntity(infuserViewer),
            "Unable to add Nicronium Infuser test players");
        // setPlacedBy called directly must record the owner's UUID as placer.
        infuserBlock.setPlacedBy(helper.getLevel(), infuserWorldPos, helper.getBlockState(infuserPos), infuserOwner, new ItemStack(infuserBlock));
        helper.assertTrue(infuserOwner.getUUID().equals(infuser.placerId()),
            "Nicronium Infuser did not record its placer");
        var tooltip = new java.util.ArrayList<net.minecraft.network.chat.Component>();
        infuserBlock.appendHoverText(new ItemStack(infuserBlock), net.minecraft.world.item.Item.TooltipContext.of(helper.getLevel()), tooltip,
            net.minecraft.world.item.TooltipFlag.Default.NORMAL);
        helper.assertTrue(tooltip.stream().map(net.minecraft.network.chat.Component::getString)
            .anyMatch(line -> line.equals("Infuses Nicronium with energy from Polarcronite.")),
            "Nicronium Infuser lost its recovered tooltip");

        // Slot 0 is input, 1 fuel, 2 output.
        var infuserItems = infuser.itemHandler();
        infuserItems.setStackInSlot(0, new ItemStack(LegacyContent.item("nicronium")));
        infuserItems.setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite")));
        // With one fuel item the first tick lights it (burnTime 1000), uses it up and sets
        // BURNING, but cookTime stays 0.
        tickNicroniumInfuser(helper, infuserPos, infuser);
        helper.assertTrue(infuser.burnTime() == 1000 && infuser.currentBurnTime() == 1000
            && infuser.cookTime() == 0
            && infuserItems.getStackInSlot(1).isEmpty()
            && helper.getBlockState(infuserPos).getValue(xol.lostinfinity.content.LegacyNicroniumInfuserBlock.BURNING),
            "Nicronium Infuser lost the one-fuel reserve quirk");
        // With two more fuel items the next tick cooks (cookTime 1) and gives intangible to the
        // viewer but not the owner.
        infuserItems.setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite"), 2));
        tickNicroniumInfuser(helper, infuserPos, infuser);
        helper.assertTrue(infuser.cookTime() == 1
            && infuserViewer.hasEffect(LegacyWorldContent.effectHolder("intangible"))
            && !infuserOwner.hasEffect(LegacyWorldContent.effectHolder("intangible")),
            "Nicronium Infuser did not resume with reserve fuel or apply its non-owner aura");

        // Ticks 2 through 1499 bring cookTime to 1499 with no output yet.
        for (int tick = 1; tick < 1499; tick++) {
            tickNicroniumInfuser(helper, infuserPos, infuser);
        }
        helper.assertTrue(infuser.cookTime() == 1499 && infuserItems.getStackInSlot(2).isEmpty(),
            "Nicronium Infuser completed before recovered tick 1500");
        // Tick 1500 completes: 1000 + 1000 fuel minus 1500 ticks leaves burnTime 500, one fuel
        // remains, the input is gone and infused nicronium appears.
        tickNicroniumInfuser(helper, infuserPos, infuser);
        helper.assertTrue(infuser.cookTime() == 0 && infuser.burnTime() == 500
            && infuserItems.getStackInSlot(0).isEmpty()
            && infuserItems.getStackInSlot(1).getCount() == 1
            && infuserItems.getStackInSlot(2).is(LegacyContent.item("infused_nicronium")),
            "Nicronium Infuser failed its exact 1500-tick recipe");
        // 500 idle ticks drain burnTime to 0 and BURNING must turn false; the remaining fuel is
        // not lit, since there is no input.
        for (int tick = 0; tick < 500; tick++) {
            tickNicroniumInfuser(helper, infuserPos, infuser);
        }
        helper.assertTrue(infuser.burnTime() == 0
            && !helper.getBlockState(infuserPos).getValue(xol.lostinfinity.content.LegacyNicroniumInfuserBlock.BURNING),
            "Nicronium Infuser active model did not turn off at zero burn time");

        // A second infuser with three fuel is ticked to 1499.
        var nbtPos = new net.minecraft.core.BlockPos(20, NICRONIUM_INFUSER_TEST_Y, 10);
        helper.setBlock(nbtPos, infuserBlock);
        var nbtInfuser = (LegacyNicroniumInfuserBlockEntity) helper.getBlockEntity(nbtPos);
        helper.assertTrue(nbtInfuser != null, "Missing persistence-test Nicronium Infuser");
        nbtInfuser.setPlacer(infuserOwner);
        nbtInfuser.itemHandler().setStackInSlot(0, new ItemStack(LegacyContent.item("nicronium")));
        nbtInfuser.itemHandler().setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite"), 3));
        for (int tick = 0; tick < 1499; tick++) {
            tickNicroniumInfuser(helper, nbtPos, nbtInfuser);
        }
        // The placer must be saved as PlacerMost and PlacerLeast longs, not the int-array form
        // hasUUID reads, with CookTime 1499.
        var nbtData = nbtInfuser.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.assertTrue(nbtData.contains("PlacerMost", Tag.TAG_LONG)
            && nbtData.contains("PlacerLeast", Tag.TAG_LONG)
            && !nbtData.hasUUID("Placer")
            && nbtData.getInt("CookTime") == 1499,
            "Nicronium Infuser did not preserve 1.12 timer/UUID NBT");
        // A new entity from the registered type loads that tag. It must come back with
        // totalCookTime 1500, currentBurnTime 1000, the same placer and one fuel, since lighting
        // and one refuel used two.
        var reloadedInfuser = LegacyBlockEntities.type("nicronium_infuser")
            .create(helper.absolutePos(nbtPos), helper.getBlockState(nbtPos));
        helper.assertTrue(reloadedInfuser instanceof LegacyNicroniumInfuserBlockEntity,
            "Nicronium Infuser type factory reloaded a generic entity");
        var tickingInfuser = (LegacyNicroniumInfuserBlockEntity) reloadedInfuser;
        tickingInfuser.load(nbtData);
        helper.assertTrue(tickingInfuser.cookTime() == 1499 && tickingInfuser.totalCookTime() == 1500
            && tickingInfuser.currentBurnTime() == 1000
            && infuserOwner.getUUID().equals(tickingInfuser.placerId())
            && tickingInfuser.getItem(1).getCount() == 1,
            "Nicronium Infuser lost items, timers, or placer on reload");
        // One serverTick on the reloaded entity finishes the recipe.
        tickingInfuser.serverTick(helper.getLevel(), helper.getBlockState(nbtPos));
        helper.assertTrue(tickingInfuser.getItem(2).is(LegacyContent.item("infused_nicronium"))
            && tickingInfuser.getItem(0).isEmpty(),
            "Reloaded Nicronium Infuser did not finish at tick 1500");

        // Third infuser: dirt as input must not light fuel.
        var blockedPos = new net.minecraft.core.BlockPos(26, NICRONIUM_INFUSER_TEST_Y, 10);
        helper.setBlock(blockedPos, infuserBlock);
        var blockedInfuser = (LegacyNicroniumInfuserBlockEntity) helper.getBlockEntity(blockedPos);
        helper.assertTrue(blockedInfuser != null, "Missing blocked-output Nicronium Infuser");
        var blockedItems = blockedInfuser.itemHandler();
        blockedItems.setStackInSlot(0, new ItemStack(Items.DIRT));
        blockedItems.setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite")));
        tickNicroniumInfuser(helper, blockedPos, blockedInfuser);
        helper.assertTrue(blockedInfuser.burnTime() == 0
            && blockedItems.getStackInSlot(1).getCount() == 1,
            "Nicronium Infuser consumed fuel for an invalid input");
        // Dirt as fuel must not ignite.
        blockedItems.setStackInSlot(0, new ItemStack(LegacyContent.item("nicronium")));
        blockedItems.setStackInSlot(1, new ItemStack(Items.DIRT));
        tickNicroniumInfuser(helper, blockedPos, blockedInfuser);
        helper.assertTrue(blockedInfuser.burnTime() == 0
            && blockedItems.getStackInSlot(1).is(Items.DIRT),
            "Nicronium Infuser accepted invalid ignition fuel");
        // A full output of 64 must keep fuel unlit and input in place, and the handler must refuse
        // output items in slot 2.
        blockedItems.setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite")));
        blockedItems.setStackInSlot(2, new ItemStack(LegacyContent.item("infused_nicronium"), 64));
        tickNicroniumInfuser(helper, blockedPos, blockedInfuser);
        helper.assertTrue(blockedInfuser.burnTime() == 0
            && blockedItems.getStackInSlot(0).is(LegacyContent.item("nicronium"))
            && blockedItems.getStackInSlot(1).getCount() == 1
            && !blockedItems.isItemValid(2, new ItemStack(LegacyContent.item("infused_nicronium"))),
            "Nicronium Infuser ignored a blocked output or exposed output insertion");

        // The first infuser is emptied; the owner gets nicronium in inventory slot 9 and fuel in
        // slot 10.
        infuserItems.setStackInSlot(0, ItemStack.EMPTY);
        infuserItems.setStackInSlot(1, ItemStack.EMPTY);
        infuserItems.setStackInSlot(2, ItemStack.EMPTY);
        infuserOwner.getInventory().setItem(9, new ItemStack(LegacyContent.item("nicronium")));
        infuserOwner.getInventory().setItem(10, new ItemStack(LegacyContent.item("powerful_polarcronite")));
        var infuserMenu = new xol.lostinfinity.content.LegacyNicroniumInfuserMenu(
            0, infuserOwner.getInventory(), infuser, infuser.dataAccess());
        // quickMoveStack on menu indices 3 and 4 must move those into input and fuel. The menu has
        // 39 slots, the fuel slot takes polarcronite only, and the output slot takes nothing.
        var shiftedInput = infuserMenu.quickMoveStack(infuserOwner, 3);
        var shiftedFuel = infuserMenu.quickMoveStack(infuserOwner, 4);
        helper.assertTrue(id("nicronium_infuser").equals(
            net.minecraft.core.registries.BuiltInRegistries.MENU.getKey(LegacyMenus.nicroniumInfuser()))
            && infuserMenu.slots.size() == 39
            && !shiftedInput.isEmpty() && !shiftedFuel.isEmpty()
            && infuserItems.getStackInSlot(0).is(LegacyContent.item("nicronium"))
            && infuserItems.getStackInSlot(1).is(LegacyContent.item("powerful_polarcronite"))
            && infuserMenu.getSlot(1).mayPlace(new ItemStack(LegacyContent.item("powerful_polarcronite")))
            && !infuserMenu.getSlot(1).mayPlace(new ItemStack(Items.DIRT))
            && !infuserMenu.getSlot(2).mayPlace(new ItemStack(LegacyContent.item("infused_nicronium"))),
            "Nicronium Infuser menu registration, slots, or shift-click routing diverged");

        var dropBox = new net.minecraft.world.phys.AABB(helper.absolutePos(infuserPos)).inflate(2.0);
        // Matching drops are counted before removal, so the check compares a difference.
        int beforeDropCount = helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, dropBox).stream()
            .filter(entity -> entity.getItem().is(LegacyContent.item("nicronium"))
                || entity.getItem().is(LegacyContent.item("powerful_polarcronite")))
            .mapToInt(entity -> entity.getItem().getCount()).sum();
        helper.assertTrue(infuserItems.getStackInSlot(0).getCount() == 1
            && infuserItems.getStackInSlot(1).getCount() == 1,
            "Nicronium Infuser removal fixture did not contain exactly one input and one fuel");
        // Removing the block must empty both slots at once; the dropped pair is counted one tick
        // later.
        helper.setBlock(infuserPos, Blocks.AIR);
        helper.assertTrue(infuserItems.getStackInSlot(0).isEmpty()
            && infuserItems.getStackInSlot(1).isEmpty(),
            "Nicronium Infuser did not empty its inventory on removal");
        helper.runAfterDelay(1, () -> {
            int afterDropCount = helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, dropBox).stream()
                .filter(entity -> entity.getItem().is(LegacyContent.item("nicronium"))
                    || entity.getItem().is(LegacyContent.item("powerful_polarcronite")))
                .mapToInt(entity -> entity.getItem().getCount()).sum();
            helper.assertTrue(afterDropCount - beforeDropCount == 2,
                "Nicronium Infuser did not drop its input and fuel "
                    + "(before=" + beforeDropCount + ", after=" + afterDropCount + ")");
            infuserOwner.discard();
            infuserViewer.discard();
            helper.succeed();
        });
    }

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredSapEvaporatorBehaves(GameTestHelper helper) {
        // Sap Evaporator, following the same pattern as the infuser test, plus waking a nearby
        // Grubber on its four-tick pulse.
        clearSapEvaporatorTestArea(helper);
        var block = LegacyContent.block("sap_evaporator");
        var position = new BlockPos(10, SAP_EVAPORATOR_TEST_Y, 10);
        helper.setBlock(position, block);
        var evaporator = (LegacySapEvaporatorBlockEntity) helper.getBlockEntity(position);
        helper.assertTrue(evaporator != null
                        && block instanceof LegacySapEvaporatorBlock
                        && evaporator.inventorySize() == 3
                        && helper.getBlockState(position).hasProperty(LegacySapEvaporatorBlock.BURNING)
                        && !helper.getBlockState(position).getValue(LegacySapEvaporatorBlock.BURNING),
                "Sap Evaporator remained a generic storage block");
        var tooltip = new ArrayList<Component>();
        block.appendHoverText(new ItemStack(block), Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.Default.NORMAL);
        helper.assertTrue(tooltip.stream().map(Component::getString).anyMatch("Boils sap down into syrup."::equals),
                "Sap Evaporator lost its recovered tooltip");

        // A sleeping Grubber with no AI 4 blocks east, not yet open to max-health damage.
        var grubber = Objects.requireNonNull(LegacyWorldContent.mobType("grubber").create(helper.getLevel()));
        grubber.setNoAi(true);
        var local = Vec3.atBottomCenterOf(helper.absolutePos(position));
        grubber.moveTo(local.x + 4, local.y, local.z, 0, 0);
        helper.assertTrue(helper.getLevel().addFreshEntity(grubber)
                        && !grubber.isGrubberAwake()
                        && !grubber.canReceiveRecoveredMaxHealthDamage(grubber),
                "Unable to add a sleeping Sap Evaporator test Grubber");

        var stacks = evaporator.itemHandler();
        stacks.setStackInSlot(0, new ItemStack(LegacyContent.item("jar_of_sap")));
        stacks.setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log")));
        // One sap jar and one pyre log: the first tick lights the log (burnTime 500) and uses it
        // up, but cooking waits.
        tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.burnTime() == 500
                        && evaporator.currentBurnTime() == 500
                        && evaporator.cookTime() == 0
                        && stacks.getStackInSlot(1).isEmpty()
                        && helper.getBlockState(position).getValue(LegacySapEvaporatorBlock.BURNING),
                "Sap Evaporator lost the one-fuel reserve quirk");
        // Two more logs let cooking start.
        stacks.setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log"), 2));

        // Four ticks drop burnTime to 496, raise cookTime to 4 and wake the Grubber.
        for (int i = 0; i < 4; i++) tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.burnTime() == 496
                        && evaporator.cookTime() == 4
                        && grubber.isGrubberAwake()
                        && grubber.canReceiveRecoveredMaxHealthDamage(grubber),
                "Sap Evaporator did not resume or wake nearby Grubbers on its recovered four-tick pulse");

        // Up to tick 99 nothing is produced.
        for (int i = 4; i < 99; i++) tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.cookTime() == 99 && stacks.getStackInSlot(2).isEmpty(),
                "Sap Evaporator completed before recovered tick 100");
        // Tick 100 finishes: burnTime 500 - 100 = 400, both logs still there, syrup in the output.
        tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.cookTime() == 0
                        && evaporator.burnTime() == 400
                        && stacks.getStackInSlot(0).isEmpty()
                        && stacks.getStackInSlot(1).getCount() == 2
                        && stacks.getStackInSlot(2).is(LegacyContent.item("jar_of_syrup")),
                "Sap Evaporator failed its exact 100-tick recipe");
        // 400 idle ticks end the burn and switch the model off.
        for (int i = 0; i < 400; i++) tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.burnTime() == 0
                        && !helper.getBlockState(position).getValue(LegacySapEvaporatorBlock.BURNING),
                "Sap Evaporator active model did not turn off at zero burn time");

        // A second evaporator with two logs is ticked 99 times.
        var persistence = new BlockPos(20, SAP_EVAPORATOR_TEST_Y, 10);
        helper.setBlock(persistence, block);
        var persisted = (LegacySapEvaporatorBlockEntity) helper.getBlockEntity(persistence);
        helper.assertTrue(persisted != null, "Missing persistence-test Sap Evaporator");
        persisted.itemHandler().setStackInSlot(0, new ItemStack(LegacyContent.item("jar_of_sap")));
        persisted.itemHandler().setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log"), 2));
        for (int i = 0; i < 99; i++) tickSapEvaporator(helper, persistence, persisted);
        // Saved tag: BurnTime 402, CookTime 99, TotalCookTime 100 and an Items list (tag type 9).
        var detectedPersistence = persisted.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.assertTrue(detectedPersistence.getInt("BurnTime") == 402
                        && detectedPersistence.getInt("CookTime") == 99
                        && detectedPersistence.getInt("TotalCookTime") == 100
                        && detectedPersistence.contains("Items", 9),
                "Sap Evaporator did not preserve its 1.12 timers/items NBT");

        // Reloading through the registered type keeps the timers, currentBurnTime 500 and one
        // remaining log; one more tick finishes.
        var restored = LegacyBlockEntities.type("sap_evaporator").create(helper.absolutePos(persistence), helper.getBlockState(persistence));
        helper.assertTrue(restored instanceof LegacySapEvaporatorBlockEntity,
                "Sap Evaporator type factory reloaded a generic entity");
        var reloadedEvaporator = (LegacySapEvaporatorBlockEntity) restored;
        reloadedEvaporator.load(detectedPersistence);
        helper.assertTrue(reloadedEvaporator.burnTime() == 402
                        && reloadedEvaporator.cookTime() == 99
                        && reloadedEvaporator.totalCookTime() == 100
                        && reloadedEvaporator.currentBurnTime() == 500
                        && reloadedEvaporator.getItem(1).getCount() == 1,
                "Sap Evaporator lost items or timers on reload");
        reloadedEvaporator.serverTick(helper.getLevel(), helper.getBlockState(persistence));
        helper.assertTrue(reloadedEvaporator.getItem(2).is(LegacyContent.item("jar_of_syrup"))
                        && reloadedEvaporator.getItem(0).isEmpty(),
                "Reloaded Sap Evaporator did not finish at tick 100");

        // Same blocked-input checks as the infuser.
        var blocked = new BlockPos(26, SAP_EVAPORATOR_TEST_Y, 10);
        helper.setBlock(blocked, block);
        var blockedEvaporator = (LegacySapEvaporatorBlockEntity) helper.getBlockEntity(blocked);
        helper.assertTrue(blockedEvaporator != null, "Missing blocked-output Sap Evaporator");
        var blockedStacks = blockedEvaporator.itemHandler();
        blockedStacks.setStackInSlot(0, new ItemStack(Items.DIRT));
        blockedStacks.setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log")));
        tickSapEvaporator(helper, blocked, blockedEvaporator);
        helper.assertTrue(blockedEvaporator.burnTime() == 0
                        && blockedStacks.getStackInSlot(1).getCount() == 1,
                "Sap Evaporator consumed fuel for invalid input");
        blockedStacks.setStackInSlot(0, new ItemStack(LegacyContent.item("jar_of_sap")));
        blockedStacks.setStackInSlot(1, new ItemStack(Items.DIRT));
        tickSapEvaporator(helper, blocked, blockedEvaporator);
        helper.assertTrue(blockedEvaporator.burnTime() == 0
                        && blockedStacks.getStackInSlot(1).is(Items.DIRT),
                "Sap Evaporator accepted invalid ignition fuel");
        blockedStacks.setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log")));
        blockedStacks.setStackInSlot(2, new ItemStack(LegacyContent.item("jar_of_syrup"), 64));
        tickSapEvaporator(helper, blocked, blockedEvaporator);
        // The raw handler accepts dirt in input and fuel slots but not syrup in the output.
        helper.assertTrue(blockedEvaporator.burnTime() == 0
                        && blockedStacks.getStackInSlot(0).is(LegacyContent.item("jar_of_sap"))
                        && blockedStacks.getStackInSlot(1).getCount() == 1
                        && blockedStacks.isItemValid(0, new ItemStack(Items.DIRT))
                        && blockedStacks.isItemValid(1, new ItemStack(Items.DIRT))
                        && !blockedStacks.isItemValid(2, new ItemStack(LegacyContent.item("jar_of_syrup"))),
                "Sap Evaporator output blocking or raw automation rules diverged");
        // The first evaporator is emptied for the menu check.
        stacks.setStackInSlot(0, ItemStack.EMPTY);
        stacks.setStackInSlot(1, ItemStack.EMPTY);
        stacks.setStackInSlot(2, ItemStack.EMPTY);

        // Menu player 2 blocks east, with sap and a log in inventory slots 9 and 10, moved by menu
        // indices 3 and 4.
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(local.x + 2, local.y, local.z, 0, 0);
        helper.assertTrue(helper.getLevel().addFreshEntity(player), "Unable to add Sap Evaporator menu player");
        player.getInventory().setItem(9, new ItemStack(LegacyContent.item("jar_of_sap")));
        player.getInventory().setItem(10, new ItemStack(LegacyContent.item("pyre_log")));
        var sapEvaporatorMenu = new LegacySapEvaporatorMenu(0, player.getInventory(), evaporator, evaporator.dataAccess());
        var movedInput = sapEvaporatorMenu.quickMoveStack(player, 3);
        var movedFuel = sapEvaporatorMenu.quickMoveStack(player, 4);
        helper.assertTrue(id("sap_evaporator").equals(BuiltInRegistries.MENU.getKey(LegacyMenus.sapEvaporator()))
                        && sapEvaporatorMenu.slots.size() == 39
                        && !movedInput.isEmpty()
                        && !movedFuel.isEmpty()
                        && stacks.getStackInSlot(0).is(LegacyContent.item("jar_of_sap"))
                        && stacks.getStackInSlot(1).is(LegacyContent.item("pyre_log"))
                        && sapEvaporatorMenu.getSlot(1).mayPlace(new ItemStack(LegacyContent.item("pyre_log")))
                        && !sapEvaporatorMenu.getSlot(1).mayPlace(new ItemStack(Items.DIRT))
                        && !sapEvaporatorMenu.getSlot(2).mayPlace(new ItemStack(LegacyContent.item("jar_of_syrup"))),
                "Sap Evaporator menu registration, slots, or shift-click routing diverged");

        // Removal empties slots at once. One tick later every item entity within two blocks
        // counts, and the total must be 2.
        helper.setBlock(position, Blocks.AIR);
        var itemArea = new AABB(helper.absolutePos(position)).inflate(2);
        helper.assertTrue(stacks.getStackInSlot(0).isEmpty()
                        && stacks.getStackInSlot(1).isEmpty(),
                "Sap Evaporator did not empty its inventory on removal");
        helper.runAfterDelay(1, () -> {
            int dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class, itemArea)
                    .stream()
                    .mapToInt(item -> item.getItem().getCount())
                    .sum();
            helper.assertTrue(dropped == 2,
                    "Sap Evaporator did not drop its input and fuel (dropped=" + dropped + ")");
            player.discard();
            grubber.discard();
            helper.succeed();
        });
    }

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredCompressionTableBehaves(GameTestHelper helper) {
        // Compression Table: tooltip, recipes, the 500-tick cycle with Dusker pulses, progress
        // resets, NBT, invalid, blocked and overflowing slots, menu routing, and no drops on
        // removal.
        clearCompressionTableTestArea(helper);

        Block tableBlock = LegacyContent.block("compressiontable");
        BlockPos position = new BlockPos(10, COMPRESSION_TABLE_TEST_Y, 10);
        helper.setBlock(position, tableBlock);

        LegacyCompressionTableBlockEntity table =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(position);
        // Three slots; the message prints the entity, block class and slot count.
        helper.assertTrue(
                table != null && tableBlock instanceof LegacyCompressionTableBlock
                        && table.inventorySize() == 3,
                "Compression Table remained a generic storage block "
                        + "(table=" + table + ", block=" + tableBlock.getClass().getSimpleName()
                        + ", slots=" + (table == null ? -1 : table.inventorySize()) + ")"
        );

        // Light emission 15.
        int light = helper.getBlockState(position).getLightEmission(
                helper.getLevel(), helper.absolutePos(position)
        );
        helper.assertTrue(
                light == 15,
                "Compression Table light level diverged (actual=" + light + ")"
        );

        List<Component> tooltip = new ArrayList<>();
        tableBlock.appendHoverText(
                new ItemStack(tableBlock),
                Item.TooltipContext.of(helper.getLevel()),
                tooltip,
                TooltipFlag.Default.NORMAL
        );
        // The tooltip must be these six lines, in this order.
        List<String> expectedTooltip = List.of(
                "Unleashes an extremely powerful shockwave when given a Celestial Emerald.",
                "Per Module Upgrades:",
                "NW: Power Modules | 22% Damage",
                "NE: Efficiency Modules | 16% Reduced Consumption",
                "SE: Depth Modules | 4 Blocks Up/Down",
                "SW: Range Modules | 8 Block Radius"
        );
        helper.assertTrue(
                tooltip.stream().map(Component::getString).toList().equals(expectedTooltip),
                "Compression Table lost its misplaced legacy tooltip"
        );

        // Each of the 17 materials must map ingot to condensed through resultFor.
        String[] generatedMaterials = {
                "astrallium", "crystonium", "detherium", "emberium", "hextorium", "incadium",
                "kylaxium", "noxerium", "olysium", "vellorium", "xerovium", "phytrosium",
                "kyvorium", "biosynthium", "malicium", "etherium", "polarium"
        };
        for (String material : generatedMaterials) {
            ItemStack result = LegacyCompressionTableBlockEntity.resultFor(
                    new ItemStack(LegacyContent.item(material + "_ingot"))
            );
            helper.assertTrue(
                    result.is(LegacyContent.item(material + "_condensed")),
                    "Compression Table recipe missing for " + material
            );
        }
        // Dirt must have no result.
        helper.assertTrue(
                LegacyCompressionTableBlockEntity.resultFor(new ItemStack(Items.DIRT)).isEmpty(),
                "Compression Table invented a condensed Dirt recipe"
        );

        // The automation handler accepts dirt in all three slots.
        ItemStackHandler automationSlots = table.itemHandler();
        helper.assertTrue(
                automationSlots.isItemValid(0, new ItemStack(Items.DIRT))
                        && automationSlots.isItemValid(1, new ItemStack(Items.DIRT))
                        && automationSlots.isItemValid(2, new ItemStack(Items.DIRT)),
                "Compression Table raw automation stopped accepting all three legacy slots"
        );

        // 25 ingots: progress 0 and an empty preview.
        automationSlots.setStackInSlot(
                0, new ItemStack(LegacyContent.item("astrallium_ingot"), 25)
        );
        helper.assertTrue(
                table.progress() == 0 && table.preview().isEmpty(),
                "First Compression Table insertion did not reset progress"
        );
        // After 99 ticks, progress 99 and no Dusker.
        for (int tick = 0; tick < 99; tick++) {
            table.serverTick(helper.getLevel());
        }
        helper.assertTrue(
                table.progress() == 99 && compressionDuskers(helper).isEmpty(),
                "Compression Table advanced or spawned early"
        );
        // Tick 100 spawns one Dusker at the table's X and Z, 13 blocks above.
        table.serverTick(helper.getLevel());
        List<LegacyMob> firstPulse = compressionDuskers(helper);
        BlockPos absoluteTable = helper.absolutePos(position);
        helper.assertTrue(
                table.progress() == 100 && firstPulse.size() == 1
                        && Math.abs(firstPulse.get(0).getX() - absoluteTable.getX()) < 0.001
                        && Math.abs(firstPulse.get(0).getY() - (absoluteTable.getY() + 13)) < 0.001
                        && Math.abs(firstPulse.get(0).getZ() - absoluteTable.getZ()) < 0.001,
                "Compression Table lost its exact tick-100 Dusker pulse"
        );
        // 399 more ticks give progress 499 and four Duskers (ticks 100, 200, 300, 400), with input
        // still 25 and output empty.
        for (int tick = 0; tick < 399; tick++) {
            table.serverTick(helper.getLevel());
        }
        helper.assertTrue(
                table.progress() == 499 && compressionDuskers(helper).size() == 4
                        && automationSlots.getStackInSlot(0).getCount() == 25
                        && automationSlots.getStackInSlot(1).isEmpty(),
                "Compression Table did not preserve its four pre-finish Dusker pulses"
        );
        // Tick 500: progress -1, input consumed, condensed output, preview cleared.
        table.serverTick(helper.getLevel());
        helper.assertTrue(
                table.progress() == -1
                        && automationSlots.getStackInSlot(0).isEmpty()
                        && automationSlots.getStackInSlot(1)
                        .is(LegacyContent.item("astrallium_condensed"))
                        && table.preview().isEmpty(),
                "Compression Table failed its exact 500-tick recipe"
        );

        // updateSlot with progress -1 must not restart the table.
        table.setProgress(-1);
        table.updateSlot(0, new ItemStack(LegacyContent.item("crystonium_ingot"), 25));
        helper.assertTrue(
                table.progress() == -1,
                "Compression Table updateSlot incorrectly reset progress"
        );
        // The next tick sets progress 0 and copies 25 ingots into the preview.
        table.serverTick(helper.getLevel());
        helper.assertTrue(
                table.progress() == 0
                        && table.preview().is(LegacyContent.item("crystonium_ingot"))
                        && table.preview().getCount() == 25,
                "Compression Table did not populate its hidden preview when restarting from -1"
        );

        // Slots 0 and 2 filled, progress 123; the Items list of compounds (tag type 10) must hold
        // 2 entries.
        BlockPos persistencePosition = new BlockPos(15, COMPRESSION_TABLE_TEST_Y, 10);
        helper.setBlock(persistencePosition, tableBlock);
        LegacyCompressionTableBlockEntity persistenceTable =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(persistencePosition);
        helper.assertTrue(persistenceTable != null, "Missing persistence-test Compression Table");
        persistenceTable.updateSlot(0, new ItemStack(LegacyContent.item("etherium_ingot"), 25));
        persistenceTable.updateSlot(2, new ItemStack(LegacyContent.item("etherium_ingot"), 25));
        persistenceTable.setProgress(123);
        CompoundTag savedState = persistenceTable.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.assertTrue(
                savedState.getInt("Progress") == 123 && savedState.getList("Items", 10).size() == 2,
                "Compression Table did not preserve its legacy Items/Progress NBT"
        );

        // The registered type compression_table must reload progress 123, input 25 and preview 25.
        LegacyMachineBlockEntity typeLoadedTable = LegacyBlockEntities.type("compression_table")
                .create(helper.absolutePos(persistencePosition), helper.getBlockState(persistencePosition));
        helper.assertTrue(
                typeLoadedTable instanceof LegacyCompressionTableBlockEntity,
                "Compression Table type factory reloaded a generic entity"
        );
        LegacyCompressionTableBlockEntity reloadedTable =
                (LegacyCompressionTableBlockEntity) typeLoadedTable;
        reloadedTable.load(savedState);
        helper.assertTrue(
                reloadedTable.progress() == 123
                        && reloadedTable.getItem(0).getCount() == 25
                        && reloadedTable.preview().getCount() == 25,
                "Compression Table lost inventory or progress on reload"
        );

        // Dirt as input: after 500 ticks progress -1, both slots empty, and four more Duskers,
        // making 8 in the shared box.
        BlockPos invalidPosition = new BlockPos(20, COMPRESSION_TABLE_TEST_Y, 10);
        helper.setBlock(invalidPosition, tableBlock);
        LegacyCompressionTableBlockEntity invalidTable =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(invalidPosition);
        helper.assertTrue(invalidTable != null, "Missing invalid-input Compression Table");
        invalidTable.itemHandler().setStackInSlot(0, new ItemStack(Items.DIRT, 25));
        for (int tick = 0; tick < 500; tick++) {
            invalidTable.serverTick(helper.getLevel());
        }
        helper.assertTrue(
                invalidTable.progress() == -1
                        && invalidTable.getItem(0).isEmpty()
                        && invalidTable.getItem(1).isEmpty()
                        && compressionDuskers(helper).size() == 8,
                "Compression Table no longer destroys 25 invalid items after a full cycle"
        );

        // Dirt in the output: after 500 ticks progress -1, input kept, preview empty.
        BlockPos blockedPosition = new BlockPos(25, COMPRESSION_TABLE_TEST_Y, 10);
        helper.setBlock(blockedPosition, tableBlock);
        LegacyCompressionTableBlockEntity blockedTable =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(blockedPosition);
        helper.assertTrue(blockedTable != null, "Missing blocked-output Compression Table");
        ItemStackHandler blockedSlots = blockedTable.itemHandler();
        blockedSlots.setStackInSlot(0, new ItemStack(LegacyContent.item("polarium_ingot"), 25));
        blockedSlots.setStackInSlot(1, new ItemStack(Items.DIRT));
        for (int tick = 0; tick < 500; tick++) {
            blockedTable.serverTick(helper.getLevel());
        }
        helper.assertTrue(
                blockedTable.progress() == -1
                        && blockedSlots.getStackInSlot(0).getCount() == 25
                        && blockedSlots.getStackInSlot(1).is(Items.DIRT)
                        && blockedTable.preview().isEmpty(),
                "Compression Table consumed input against an incompatible output"
        );
        // The next tick restarts at 0 with a polarium preview.
        blockedTable.serverTick(helper.getLevel());
        helper.assertTrue(
                blockedTable.progress() == 0
                        && blockedTable.preview().is(LegacyContent.item("polarium_ingot")),
                "Blocked Compression Table did not restart with a preview"
        );

        // Seventeen ticks later, raising input to 30 must keep progress 17.
        for (int tick = 0; tick < 17; tick++) {
            blockedTable.serverTick(helper.getLevel());
        }
        blockedSlots.setStackInSlot(0, new ItemStack(LegacyContent.item("polarium_ingot"), 30));
        helper.assertTrue(
                blockedTable.progress() == 17,
                "Count-only Compression Table input change reset progress"
        );
        // A different item resets progress to 0.
        blockedSlots.setStackInSlot(0, new ItemStack(LegacyContent.item("etherium_ingot"), 25));
        helper.assertTrue(
                blockedTable.progress() == 0,
                "Different Compression Table input did not reset progress"
        );
        // 24 items drops below the 25 needed, so the next tick cancels to -1.
        blockedSlots.setStackInSlot(0, new ItemStack(LegacyContent.item("etherium_ingot"), 24));
        blockedTable.serverTick(helper.getLevel());
        helper.assertTrue(
                blockedTable.progress() == -1,
                "Compression Table did not cancel below 25 input"
        );

        // 64 condensed in the output plus one cycle must give 65.
        BlockPos overflowPosition = new BlockPos(30, COMPRESSION_TABLE_TEST_Y, 10);
        helper.setBlock(overflowPosition, tableBlock);
        LegacyCompressionTableBlockEntity overflowTable =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(overflowPosition);
        helper.assertTrue(overflowTable != null, "Missing overflow-test Compression Table");
        overflowTable.itemHandler().setStackInSlot(
                0, new ItemStack(LegacyContent.item("biosynthium_ingot"), 25)
        );
        overflowTable.itemHandler().setStackInSlot(
                1, new ItemStack(LegacyContent.item("biosynthium_condensed"), 64)
        );
        for (int tick = 0; tick < 500; tick++) {
            overflowTable.serverTick(helper.getLevel());
        }
        helper.assertTrue(
                overflowTable.getItem(1).getCount() == 65,
                "Compression Table started enforcing an output stack cap"
        );

        // The first table is reset and a player added 2 blocks east.
        automationSlots.setStackInSlot(0, ItemStack.EMPTY);
        automationSlots.setStackInSlot(1, ItemStack.EMPTY);
        automationSlots.setStackInSlot(2, ItemStack.EMPTY);
        table.setProgress(-1);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 playerPosition = Vec3.atBottomCenterOf(helper.absolutePos(position));
        player.moveTo(playerPosition.x + 2.0D, playerPosition.y, playerPosition.z, 0.0F, 0.0F);
        helper.assertTrue(helper.getLevel().addFreshEntity(player), "Unable to add Compression Table menu player");
        LegacyCompressionTableMenu menu = new LegacyCompressionTableMenu(
                0, player.getInventory(), table, table.dataAccess()
        );

        // 25 astrallium in slot 9. quickMoveStack on index 2 must return a non-empty stack while
        // both slot 9 and the input slot end empty.
        player.getInventory().setItem(9, new ItemStack(LegacyContent.item("astrallium_ingot"), 25));
        ItemStack reflectedResult = menu.quickMoveStack(player, 2);
        helper.assertTrue(
                !reflectedResult.isEmpty()
                        && automationSlots.getStackInSlot(0).isEmpty()
                        && player.getInventory().getItem(9).isEmpty(),
                "Compression Table no longer preserves the index-2 shift-click bug"
        );

        // Index 3 moves crystonium from slot 10 into input; index 1 over a filled output returns
        // empty and leaves it.
        player.getInventory().setItem(10, new ItemStack(LegacyContent.item("crystonium_ingot"), 25));
        ItemStack normalResult = menu.quickMoveStack(player, 3);
        automationSlots.setStackInSlot(1, new ItemStack(LegacyContent.item("crystonium_condensed")));
        ItemStack brokenOutputResult = menu.quickMoveStack(player, 1);
        // The menu has 38 slots and is still valid; slot 0 accepts ingots but not dirt, and slot 1
        // rejects condensed items.
        helper.assertTrue(
                id("compression_table").equals(BuiltInRegistries.MENU.getKey(LegacyMenus.compressionTable()))
                        && menu.slots.size() == 38
                        && menu.stillValid(player)
                        && menu.getSlot(0).mayPlace(new ItemStack(LegacyContent.item("astrallium_ingot")))
                        && !menu.getSlot(0).mayPlace(new ItemStack(Items.DIRT))
                        && !menu.getSlot(1).mayPlace(new ItemStack(LegacyContent.item("astrallium_condensed")))
                        && !normalResult.isEmpty()
                        && automationSlots.getStackInSlot(0).is(LegacyContent.item("crystonium_ingot"))
                        && brokenOutputResult.isEmpty()
                        && automationSlots.getStackInSlot(1).is(LegacyContent.item("crystonium_condensed")),
                "Compression Table menu registration, slots, or recovered shift-click routing diverged"
        );
        // Index 0 moves the input back to the player.
        ItemStack moveInputResult = menu.quickMoveStack(player, 0);
        helper.assertTrue(
                !moveInputResult.isEmpty()
                        && automationSlots.getStackInSlot(0).isEmpty(),
                "Compression Table input no longer shift-clicks to player"
        );
        // Seven dirt in the first table, then all five tables removed; after one tick no items may
        // appear in the box around them.
        automationSlots.setStackInSlot(0, new ItemStack(Items.DIRT, 7));

        BlockPos[] tablePositions = {
                position, persistencePosition, invalidPosition, blockedPosition, overflowPosition
        };
        compressionDuskers(helper).forEach(Entity::discard);
        for (BlockPos testPosition : tablePositions) {
            helper.setBlock(testPosition, Blocks.AIR);
        }
        // The box is centred on (20, 361, 10) and inflated 16, 4, 8, covering relative x about 4
        // to 36, so all tables from 10 to 30 lie inside.
        AABB dropArea = new AABB(Vec3.atCenterOf(helper.absolutePos(new BlockPos(20, COMPRESSION_TABLE_TEST_Y, 10))),
                Vec3.atCenterOf(helper.absolutePos(new BlockPos(20, COMPRESSION_TABLE_TEST_Y, 10)))).inflate(16.0D, 4.0D, 8.0D);
        player.discard();
        helper.runAfterDelay(1L, () -> {
            helper.assertTrue(
                    helper.getLevel().getEntitiesOfClass(ItemEntity.class, dropArea).isEmpty(),
                    "Compression Table unexpectedly began dropping its legacy inventory on removal"
            );
            helper.succeed();
        });
    }

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredGalaxyWandsBehave(GameTestHelper helper) {
        // Wand lane at Y 261.
        clearGalaxyWeaponTestLane(helper, GALAXY_WAND_TEST_Y);
        Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToGalaxyWeaponTestLane(helper, user, GALAXY_WAND_TEST_Y);
        helper.assertTrue(helper.getLevel().addFreshEntity(user), "Unable to add Galaxy wand test player");
        // Stone one above the lane floor is the aim point; lookAt turns the eyes to its centre.
        BlockPos aimedBlock = new BlockPos(20, 262, 16);
        helper.setBlock(aimedBlock, Blocks.STONE);
        BlockPos absoluteAim = helper.absolutePos(aimedBlock);
        user.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(absoluteAim));

        // Per-form tooltip lines.
        String[] forms = {"moonglow", "novacron", "aurorus", "starfire"};
        String[] conditionText = {
            "While Above 80% Life:",
            "To Targets Below 50% Health:",
            "To Targets Above 50% Health:",
            "While Below 20% Life:"
        };
        String[] damageText = {
            "Deal 15% Max Health Damage",
            "Deal 10% Max Health Damage",
            "Deal 10% Max Health Damage",
            "Deal 20% Max Health Damage"
        };
        for (int form = 0; form < forms.length; form++) {
            Item wand = LegacyContent.item(forms[form] + "_wand");
            ItemStack stack = new ItemStack(wand);
            List<Component> tooltip = new ArrayList<>();
            wand.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.Default.NORMAL);
            // Each wand must be recognised and report its form, stack to one, have 59 durability,
            // and list the shared line plus its form's condition and damage lines.
            helper.assertTrue(
                LegacyGalaxyWeaponItem.isRecoveredWand(wand) && LegacyGalaxyWeaponItem.formOf(wand) == form
                    && stack.getMaxStackSize() == 1 && stack.getMaxDamage() == 59
                    && tooltip.stream().map(Component::getString).anyMatch("In several directions fire projectiles."::equals)
                    && tooltip.stream().map(Component::getString).anyMatch(conditionText[form]::equals)
                    && tooltip.stream().map(Component::getString).anyMatch(damageText[form]::equals),
                forms[form] + " wand lost its wooden-sword or tooltip parity"
            );

            // The thrower is set outside moonglow's and starfire's life conditions, and the
            // aurorus target below half. Damage must still be max/8, 20 / 8 = 2.5, so the wand's
            // area damage ignores those conditions.
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.79f : form == 3 ? user.getMaxHealth() * 0.21f : user.getMaxHealth());
            Zombie inside = spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, GALAXY_WAND_TEST_Y, 16))), false);
            if (form == 2) {
                inside.setHealth(inside.getMaxHealth() * 0.49f);
            }
            // For moonglow a second zombie at x 13 lies outside the area and must be untouched.
            Zombie outside = form == 0 ? spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(13, GALAXY_WAND_TEST_Y, 16))), false) : null;
            float insideHealth = inside.getHealth();
            float outsideHealth = outside == null ? 0.0f : outside.getHealth();
            user.setItemInHand(InteractionHand.MAIN_HAND, stack);
            // PASS, lastUse stamped, bar visible, and exactly one wandattack within 50 blocks.
            InteractionResultHolder<ItemStack> useResult = wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
            List<LegacyProjectile> attacks = projectilesOfTypeNear(helper, user, "wandattack", 50.0);
            helper.assertTrue(
                useResult.getResult() == InteractionResult.PASS
                    && Math.abs(inside.getHealth() - (insideHealth - inside.getMaxHealth() / 8.0f)) < 0.001f
                    && (outside == null || Math.abs(outside.getHealth() - outsideHealth) < 0.001f)
                    && LegacyItemStackData.getOrCreate(stack).getLong("lastUse") > 0L
                    && wand.isBarVisible(stack) && attacks.size() == 1,
                forms[form] + " wand did not preserve unconditional max/8 area damage, bounds, cooldown, or PASS "
                    + "(result=" + useResult.getResult()
                    + ", health=" + inside.getHealth()
                    + ", expected=" + (insideHealth - inside.getMaxHealth() / 8.0f)
                    + ", outside=" + (outside == null ? "n/a" : outside.getHealth() + "/" + outsideHealth)
                    + ", lastUse=" + LegacyItemStackData.getOrCreate(stack).getLong("lastUse")
                    + ", bar=" + wand.isBarVisible(stack)
                    + ", attacks=" + attacks.size() + ")"
            );

            // The visual stores the aim block and caster and is 0.6 by 1.8.
            LegacyProjectile attack = attacks.get(0);
            helper.assertTrue(
                absoluteAim.equals(attack.getWandAimBlock()) && user.getUUID().equals(attack.getWandCasterId())
                    && Math.abs(attack.getBbWidth() - 0.6f) < 0.0001f && Math.abs(attack.getBbHeight() - 1.8f) < 0.0001f,
                forms[form] + " wand visual lost aim/caster/size state"
            );
            // After one tick it records the block above the caster's feet, a yaw equal to the
            // caster's pitch and a pitch equal to the caster's yaw.
            attack.tick();
            helper.assertTrue(
                user.blockPosition().above().equals(attack.getWandPlayerBlock())
                    && Math.abs(attack.getWandYaw() - user.getXRot()) < 0.0001f
                    && Math.abs(attack.getWandPitch() - user.getYRot()) < 0.0001f,
                "Wand visual did not follow its caster or preserve the legacy pitch/yaw swap"
            );

            inside.discard();
            if (outside != null) {
                outside.discard();
            }
            attack.discard();
        }

        // hurtEnemy must return true and cost one durability.
        Item wand = LegacyContent.item("moonglow_wand");
        ItemStack meleeStack = new ItemStack(wand);
        Zombie meleeTarget = spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(16, GALAXY_WAND_TEST_Y, 16))), false);
        helper.assertTrue(wand.hurtEnemy(meleeStack, meleeTarget, user) && meleeStack.getDamageValue() == 1, "Galaxy wand no longer retains ordinary sword durability");
        meleeTarget.discard();

        // The 3000 ms window is inclusive: active at 12,999 and 13,000, off at 13,001.
        ItemStack boundaryStack = new ItemStack(wand);
        LegacyItemStackData.getOrCreate(boundaryStack).putLong("lastUse", 10_000L);
        helper.assertTrue(
            LegacyGalaxyWeaponItem.isWandCooldownActiveForTest(boundaryStack, 12_999L)
                && LegacyGalaxyWeaponItem.isWandCooldownActiveForTest(boundaryStack, 13_000L)
                && !LegacyGalaxyWeaponItem.isWandCooldownActiveForTest(boundaryStack, 13_001L),
            "Galaxy wand cooldown lost its inclusive 3000 ms boundary"
        );

        // An immediate reuse adds no visual and no damage.
        ItemStack cooldownStack = new ItemStack(wand);
        Zombie cooldownTarget = spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, GALAXY_WAND_TEST_Y, 16))), false);
        user.setItemInHand(InteractionHand.MAIN_HAND, cooldownStack);
        wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        float cooledHealth = cooldownTarget.getHealth();
        List<LegacyProjectile> cooldownAttacks = projectilesOfTypeNear(helper, user, "wandattack", 50.0);
        wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(
            cooldownAttacks.size() == 1
                && projectilesOfTypeNear(helper, user, "wandattack", 50.0).size() == 1
                && Math.abs(cooldownTarget.getHealth() - cooledHealth) < 0.001f,
            "Galaxy wand cooldown allowed an immediate repeated use"
        );
        cooldownAttacks.forEach(Entity::discard);
        cooldownTarget.discard();

        // A fresh stack has no cooldown.
        ItemStack independentStack = new ItemStack(wand);
        helper.assertTrue(
            !LegacyGalaxyWeaponItem.isWandCooldownActiveForTest(independentStack, System.currentTimeMillis()),
            "Galaxy wand cooldown leaked between item stacks"
        );
        // lastUse 3001 ms ago makes the stack ready: damage max/8 and lastUse updated.
        long expiredUse = System.currentTimeMillis() - 3_000L - 1L;
        LegacyItemStackData.getOrCreate(cooldownStack).putLong("lastUse", expiredUse);
        Zombie readyTarget = spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, GALAXY_WAND_TEST_Y, 16))), false);
        float readyHealth = readyTarget.getHealth();
        user.setItemInHand(InteractionHand.MAIN_HAND, cooldownStack);
        wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        List<LegacyProjectile> readyAttacks = projectilesOfTypeNear(helper, user, "wandattack", 50.0);
        helper.assertTrue(
            readyAttacks.size() == 1
                && Math.abs(readyTarget.getHealth() - (readyHealth - readyTarget.getMaxHealth() / 8.0f)) < 0.001f
                && LegacyItemStackData.getOrCreate(cooldownStack).getLong("lastUse") > expiredUse,
            "Galaxy wand did not become ready above 3000 ms"
        );
        readyAttacks.forEach(Entity::discard);
        readyTarget.discard();

        // With no block to hit: PASS, lastUse 0, no visual.
        helper.setBlock(aimedBlock, Blocks.AIR);
        ItemStack missStack = new ItemStack(wand);
        user.setItemInHand(InteractionHand.MAIN_HAND, missStack);
        InteractionResultHolder<ItemStack> missResult = wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(
            missResult.getResult() == InteractionResult.PASS && LegacyItemStackData.getOrCreate(missStack).getLong("lastUse") == 0L
                && projectilesOfTypeNear(helper, user, "wandattack", 50.0).isEmpty(),
            "Galaxy wand ray miss consumed cooldown or spawned a visual"
        );

        // Caster and aim are not saved, so the reload reads null and ZERO.
        LegacyProjectile persistedAttack = Objects.requireNonNull(LegacyWorldContent.projectileType("wandattack").create(helper.getLevel()));
        persistedAttack.configureWandAttack(user, absoluteAim);
        persistedAttack.setPos(user.getX(), user.getY() + 1.0, user.getZ());
        LegacyProjectile reloadedAttack = roundTripProjectile(helper, persistedAttack, "wandattack");
        helper.assertTrue(
            reloadedAttack.getWandCasterId() == null && BlockPos.ZERO.equals(reloadedAttack.getWandAimBlock()),
            "Wand visual incorrectly persisted transient legacy state"
        );
        // The casterless reload is removed on its first tick.
        reloadedAttack.tick();
        helper.assertTrue(reloadedAttack.isRemoved(), "Casterless reloaded wand visual did not discard");
        // The original survives at age 29 and is removed at 30.
        persistedAttack.tickCount = 29;
        persistedAttack.tick();
        helper.assertTrue(!persistedAttack.isRemoved(), "Wand visual expired before recovered tick 30");
        persistedAttack.tickCount = 30;
        persistedAttack.tick();
        helper.assertTrue(persistedAttack.isRemoved(), "Wand visual survived recovered tick 30");

        user.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredGalaxyBladesAndBombsBehave(GameTestHelper helper) {
        // Blades and bombs use the weapon lane at Y 221.
        clearGalaxyWeaponTestLane(helper);
        Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToGalaxyWeaponTestLane(helper, user);
        helper.assertTrue(helper.getLevel().addFreshEntity(user), "Unable to add Galaxy arsenal test player");
        String[] names = {"moonglow", "novacron", "aurorus", "starfire"};
        // Blade fractions 1/3, 1/4, 1/4, 1/3; bomb fractions 0.15, 0.10, 0.10, 0.20.
        float[] bladeFractions = {1.0F / 3.0F, 0.25F, 0.25F, 1.0F / 3.0F};
        float[] bombFractions = {0.15F, 0.10F, 0.10F, 0.20F};
        for (int form = 0; form < names.length; form++) {
            Item blade = LegacyContent.item(names[form] + "_blade");
            Item bomb = LegacyContent.item(names[form] + "_bomb");
            Item wand = LegacyContent.item(names[form] + "_wand");
            // Blade, bomb and wand of each form must be recognised with the right form, and bombs
            // must stack to 64.
            helper.assertTrue(LegacyGalaxyWeaponItem.isRecoveredBlade(blade)
                            && LegacyGalaxyWeaponItem.isRecoveredBomb(bomb)
                            && LegacyGalaxyWeaponItem.isRecoveredWand(wand)
                            && LegacyGalaxyWeaponItem.formOf(blade) == form
                            && LegacyGalaxyWeaponItem.formOf(bomb) == form
                            && LegacyGalaxyWeaponItem.formOf(wand) == form
                            && bomb.getDefaultInstance().getMaxStackSize() == 64,
                    "Galaxy arsenal routing failed for " + names[form]);

            // Blades take a third of max health for Moonglow/Starfire and a quarter for Novacron/Aurorus.
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.80F
                    : form == 3 ? user.getMaxHealth() * 0.20F
                    : user.getMaxHealth());
            // On the edge the blade must deal its fraction without using durability; moonglow on a
            // 20-health zombie leaves 20 - 20/3 ≈ 13.33.
            Zombie bladeTarget = spawnReturningTarget(helper, user.position().add(6.0D, 0.0D, 0.0D), false);
            if (form == 1 || form == 2) {
                bladeTarget.setHealth(bladeTarget.getMaxHealth() * 0.50F);
            }
            float beforeBlade = bladeTarget.getHealth();
            ItemStack recoveredBlade = new ItemStack(blade);
            int damage = recoveredBlade.getDamageValue();
            boolean accepted = blade.hurtEnemy(recoveredBlade, bladeTarget, user);
            helper.assertTrue(accepted
                            && recoveredBlade.getDamageValue() == damage
                            && Math.abs(bladeTarget.getHealth()
                            - (beforeBlade - bladeTarget.getMaxHealth() * bladeFractions[form])) < 0.001F,
                    names[form] + " blade failed its inclusive threshold or consumed durability");
            bladeTarget.discard();
            // Just past the edge the blade must do nothing.
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.79F
                    : form == 3 ? user.getMaxHealth() * 0.21F
                    : user.getMaxHealth());
            Zombie unchangedTarget = spawnReturningTarget(helper, user.position().add(6.0D, 0.0D, 0.0D), false);
            if (form == 1) unchangedTarget.setHealth(unchangedTarget.getMaxHealth() * 0.51F);
            else if (form == 2) unchangedTarget.setHealth(unchangedTarget.getMaxHealth() * 0.49F);
            float unchangedHealth = unchangedTarget.getHealth();
            blade.hurtEnemy(new ItemStack(blade), unchangedTarget, user);
            helper.assertTrue(Math.abs(unchangedTarget.getHealth() - unchangedHealth) < 0.001F,
                    names[form] + " blade damaged outside its threshold");
            unchangedTarget.discard();
            user.setHealth(user.getMaxHealth());

            ItemStack recoveredBomb = new ItemStack(bomb);
            // Launch at look × 0.70, form, owner and 0.25 size; a fresh stack's Bombs counter must
            // read 399.
            LegacyProjectile launchedBomb = fireGalaxyWeaponProjectile(helper, user, recoveredBomb, "galaxybomb");
            Vec3 expectedBombVelocity = user.getLookAngle().normalize().scale(0.70D);
            helper.assertTrue(launchedBomb.getGalaxyForm() == form
                            && user.getUUID().equals(launchedBomb.getOwnerId())
                            && Math.abs(launchedBomb.getBbWidth() - 0.25F) < 0.0001F
                            && Math.abs(launchedBomb.getBbHeight() - 0.25F) < 0.0001F
                            && launchedBomb.getDeltaMovement().distanceTo(expectedBombVelocity) < 0.0001D
                            && LegacyItemStackData.getOrCreate(recoveredBomb).getInt("Bombs") == 399,
                    names[form] + " bomb failed launch/form/count parity");
            launchedBomb.discard();

            LegacyProjectile boundBomb = Objects.requireNonNull(
                    LegacyWorldContent.projectileType("galaxybomb")
                            .create(helper.getLevel())
            );
            // A configured bomb's direct damage on the edge, e.g. moonglow 20 - 3 = 17.
            boundBomb.configureGalaxyBomb(user, form);
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.80F
                    : form == 3 ? user.getMaxHealth() * 0.20F
                    : user.getMaxHealth());
            Zombie bombTarget = spawnReturningTarget(helper, user.position().add(8.0D, 0.0D, 0.0D), false);
            if (form == 1 || form == 2) {
                bombTarget.setHealth(bombTarget.getMaxHealth() * 0.50F);
            }
            float beforeBomb = bombTarget.getHealth();
            boolean damaged = boundBomb.applyGalaxyBombDamageForTest(bombTarget);
            helper.assertTrue(damaged && Math.abs(bombTarget.getHealth()
                            - (beforeBomb - bombTarget.getMaxHealth() * bombFractions[form])) < 0.001F,
                    names[form] + " bomb failed its recovered damage");
            bombTarget.discard();
            boundBomb.discard();

            LegacyProjectile unchangedBomb = Objects.requireNonNull(
                    LegacyWorldContent.projectileType("galaxybomb")
                            .create(helper.getLevel())
            );
            // Past the edge the direct damage must return false and change nothing.
            unchangedBomb.configureGalaxyBomb(user, form);
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.79F
                    : form == 3 ? user.getMaxHealth() * 0.21F
                    : user.getMaxHealth());
            Zombie bombUnchanged = spawnReturningTarget(helper, user.position().add(8.0D, 0.0D, 0.0D), false);
            if (form == 1) bombUnchanged.setHealth(bombUnchanged.getMaxHealth() * 0.51F);
            else if (form == 2) bombUnchanged.setHealth(bombUnchanged.getMaxHealth() * 0.49F);
            float unchangedBombHealth = bombUnchanged.getHealth();
            helper.assertTrue(!unchangedBomb.applyGalaxyBombDamageForTest(bombUnchanged)
                            && Math.abs(bombUnchanged.getHealth() - unchangedBombHealth) < 0.001F,
                    names[form] + " bomb damaged outside its threshold");
            bombUnchanged.discard();
            unchangedBomb.discard();
        }

        // Bombs 1 on a stack of two: the throw drops the counter to 0 and the stack to 1.
        Item moonBomb = LegacyContent.item("moonglow_bomb");
        ItemStack countedStack = new ItemStack(moonBomb, 2);
        LegacyItemStackData.getOrCreate(countedStack).putInt("Bombs", 1);
        LegacyProjectile lastCountedBomb = fireGalaxyWeaponProjectile(helper, user, countedStack, "galaxybomb");
        helper.assertTrue(countedStack.getCount() == 1
                        && LegacyItemStackData.getOrCreate(countedStack).getInt("Bombs") == 0,
                "Galaxy bomb stack was not consumed at exactly zero");
        lastCountedBomb.discard();
        // Throwing at counter 0 empties the stack.
        LegacyProjectile finalBomb = fireGalaxyWeaponProjectile(helper, user, countedStack, "galaxybomb");
        helper.assertTrue(countedStack.isEmpty(), "Galaxy bomb stack survived its zero-count consumption");
        finalBomb.discard();

        // A stack with unrelated data must start at a full counter, leaving 399 after one throw.
        ItemStack foreignBomb = new ItemStack(moonBomb);
        LegacyItemStackData.getOrCreate(foreignBomb).putBoolean("UnrelatedTag", true);
        LegacyProjectile foreignBombProjectile = fireGalaxyWeaponProjectile(helper, user, foreignBomb, "galaxybomb");
        helper.assertTrue(foreignBomb.getCount() == 1
                        && LegacyItemStackData.getOrCreate(foreignBomb).getInt("Bombs") == 399,
                "Pre-tagged Galaxy bomb did not recover a safe full counter");
        foreignBombProjectile.discard();

        // Form 2 and thrower survive NBT.
        LegacyProjectile formRoundTrip = Objects.requireNonNull(
                LegacyWorldContent.projectileType("galaxybomb")
                        .create(helper.getLevel())
        );
        formRoundTrip.configureGalaxyBomb(user, 2);
        LegacyProjectile persistedForm = roundTripProjectile(helper, formRoundTrip, "galaxybomb");
        helper.assertTrue(persistedForm.getGalaxyForm() == 2 && user.getUUID().equals(persistedForm.getOwnerId()),
                "Galaxy bomb form/thrower did not survive NBT");
        formRoundTrip.discard();
        persistedForm.discard();

        // At age 299 the bomb falls 0.03 and survives.
        LegacyProjectile gravityBomb = Objects.requireNonNull(
                LegacyWorldContent.projectileType("galaxybomb")
                        .create(helper.getLevel())
        );
        gravityBomb.configureGalaxyBomb(user, 0);
        gravityBomb.setPos(user.getX() + 20.0D, user.getY() + 6.0D, user.getZ());
        gravityBomb.setDeltaMovement(Vec3.ZERO);
        gravityBomb.tickCount = 299;
        gravityBomb.tick();
        helper.assertTrue(!gravityBomb.isRemoved() && Math.abs(gravityBomb.getDeltaMovement().y + 0.03D) < 0.0001D,
                "Galaxy bomb lost throwable gravity before tick 300");
        // At age 300 it is removed.
        gravityBomb.tickCount = 300;
        gravityBomb.tick();
        helper.assertTrue(gravityBomb.isRemoved(),
                "Galaxy bomb survived its recovered tick-300 lifetime");

        // Water drag keeps 0.80 of horizontal speed with a 0.03 fall.
        BlockPos waterRelative = new BlockPos(30, 222, 16);
        helper.setBlock(waterRelative, Blocks.WATER);
        LegacyProjectile waterBomb = Objects.requireNonNull(
                LegacyWorldContent.projectileType("galaxybomb").create(helper.getLevel())
        );
        waterBomb.configureGalaxyBomb(user, 0);
        Vec3 waterCenter = Vec3.atCenterOf(helper.absolutePos(waterRelative));
        waterBomb.setPos(waterCenter.x, waterCenter.y, waterCenter.z);
        waterBomb.setDeltaMovement(1.0D, 0.0D, 0.0D);
        waterBomb.tick();
        helper.assertTrue(Math.abs(waterBomb.getDeltaMovement().x - 0.80D) < 0.0001D
                        && Math.abs(waterBomb.getDeltaMovement().y + 0.03D) < 0.0001D,
                "Galaxy bomb lost recovered in-water drag");
        waterBomb.discard();
        helper.setBlock(waterRelative, Blocks.AIR);

        // The wall bomb must be removed with the stone intact.
        BlockPos wallRelative = new BlockPos(26, 222, 16);
        helper.setBlock(wallRelative, Blocks.STONE);
        LegacyProjectile wallBomb = Objects.requireNonNull(
                LegacyWorldContent.projectileType("galaxybomb")
                        .create(helper.getLevel())
        );
        wallBomb.configureGalaxyBomb(user, 0);
        // The thrower sits just below moonglow's 80% life condition.
        user.setHealth(user.getMaxHealth() * 0.79F);
        Vec3 wallStart = Vec3.atCenterOf(helper.absolutePos(wallRelative.offset(-1, 0, 0)));
        wallBomb.setPos(wallStart.x, wallStart.y, wallStart.z);
        wallBomb.setDeltaMovement(2.0D, 0.0D, 0.0D);
        wallBomb.tick();
        helper.assertTrue(wallBomb.isRemoved()
                        && helper.getBlockState(wallRelative).is(Blocks.STONE),
                "Galaxy bomb did not detonate without terrain damage");
        helper.setBlock(wallRelative, Blocks.AIR);
        user.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredChromaPuzzleBehaves(GameTestHelper helper) {
        // Chroma puzzle: binding two players, roles, tile propagation, solving and the session
        // reset.
        clearChromaTestArea(helper);
        Block controller = LegacyContent.block("chroma_game");
        Block tile = LegacyContent.block("chroma_tile");
        BlockPos controllerPosition = new BlockPos(8, CHROMA_TEST_Y, 8);
        helper.setBlock(controllerPosition, controller);
        // Fills the 6 by 6 board in the +,+ quadrant with amount 0.
        setChromaBoardAmount(helper, controllerPosition, 0);

        // Tiles must carry AMOUNT, defaulting to 0.
        helper.assertTrue(
                tile instanceof LegacyChromaTileBlock
                        && tile.defaultBlockState().hasProperty(LegacyChromaTileBlock.AMOUNT)
                        && tile.defaultBlockState().getValue(LegacyChromaTileBlock.AMOUNT) == 0,
                "Chroma tiles remained generic or lost amount=0..3");
        BlockPos absoluteController = helper.absolutePos(controllerPosition);
        // The controller's block entity has 0 slots.
        LegacyMachineBlockEntity machine = (LegacyMachineBlockEntity) helper.getLevel()
                .getBlockEntity(absoluteController);
        helper.assertTrue(
                machine != null && machine.inventorySize() == 0,
                "Chroma controller did not create its recovered block entity");

        // The first player stands 0.5 blocks east and one block up.
        Player first = helper.makeMockPlayer(GameType.SURVIVAL);
        moveChromaPlayer(helper, first, controllerPosition, 0.5);
        helper.assertTrue(helper.getLevel().addFreshEntity(first), "Unable to add first Chroma test player");
        ItemStack catalyst = new ItemStack(LegacyContent.item("frosted_log"), 2);
        first.setItemInHand(InteractionHand.MAIN_HAND, catalyst);
        // A sneaking use must consume nothing and bind nobody.
        first.setShiftKeyDown(true);
        useChromaBlock(helper, controllerPosition, first);
        helper.assertTrue(
                catalyst.getCount() == 2
                        && machine.chromaFirstPlayerId() == null
                        && machine.chromaSecondPlayerId() == null,
                "Sneaking unexpectedly started the Chroma puzzle");
        // Alone, a normal use must also do nothing.
        first.setShiftKeyDown(false);
        useChromaBlock(helper, controllerPosition, first);
        helper.assertTrue(
                catalyst.getCount() == 2 && machine.chromaFirstPlayerId() == null,
                "Chroma puzzle consumed input without two nearby players");

        // The second player is at 3 blocks and the third at 6.
        Player second = helper.makeMockPlayer(GameType.SURVIVAL);
        Player third = helper.makeMockPlayer(GameType.SURVIVAL);
        moveChromaPlayer(helper, second, controllerPosition, 3.0);
        moveChromaPlayer(helper, third, controllerPosition, 6.0);
        helper.assertTrue(
                helper.getLevel().addFreshEntity(second) && helper.getLevel().addFreshEntity(third),
                "Unable to add remaining Chroma test players");
        // The nearest two are bound, one log is used, and the third player has role 0.
        useChromaBlock(helper, controllerPosition, first);
        helper.assertTrue(
                catalyst.getCount() == 1
                        && first.getUUID().equals(machine.chromaFirstPlayerId())
                        && second.getUUID().equals(machine.chromaSecondPlayerId())
                        && machine.chromaRole(third.getUUID()) == 0,
                "Chroma puzzle did not bind/consume for its nearest pair");
        // Binding must survive NBT into a fresh entity.
        CompoundTag metadata = machine.saveWithFullMetadata(helper.getLevel().registryAccess());
        LegacyMachineBlockEntity restored = Objects.requireNonNull(
                LegacyBlockEntities.type("chroma_game")
                        .create(absoluteController, helper.getLevel().getBlockState(absoluteController)));
        restored.load(metadata);
        helper.assertTrue(
                first.getUUID().equals(restored.chromaFirstPlayerId())
                        && second.getUUID().equals(restored.chromaSecondPlayerId()),
                "Hardened Chroma player binding did not survive NBT");

        // The first role XORs with 1 and the second with 2; amount 2 gives 3 for the first and 0
        // for the second.
        BlockPos truthTile = controllerPosition.offset(3, 0, 3);
        for (int amount = 0; amount < 4; amount++) {
            helper.setBlock(
                    truthTile,
                    tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, amount));
            useChromaBlock(helper, truthTile, first);
            helper.assertTrue(
                    chromaAmount(helper, truthTile) == (amount ^ 1),
                    "First Chroma role failed amount=" + amount);

            helper.setBlock(
                    truthTile,
                    tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, amount));
            useChromaBlock(helper, truthTile, second);
            helper.assertTrue(
                    chromaAmount(helper, truthTile) == (amount ^ 2),
                    "Second Chroma role failed amount=" + amount);
        }

        // An unbound third player leaves the tile unchanged.
        helper.setBlock(
                truthTile,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 2));
        useChromaBlock(helper, truthTile, third);
        helper.assertTrue(
                chromaAmount(helper, truthTile) == 2,
                "An unbound third player changed a Chroma tile");

        // A 3 by 3 of zeros around (12, Y, 12).
        BlockPos pressed = controllerPosition.offset(4, 0, 4);
        for (int xOffset = -1; xOffset <= 1; xOffset++) {
            for (int zOffset = -1; zOffset <= 1; zOffset++) {
                helper.setBlock(
                        pressed.offset(xOffset, 0, zOffset),
                        tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
            }
        }
        // A press sets the centre and four cardinal neighbours to 1 and leaves the diagonals at 0.
        useChromaBlock(helper, pressed, first);
        for (Direction direction : new Direction[] {
                Direction.EAST,
                Direction.WEST,
                Direction.NORTH,
                Direction.SOUTH }) {
            helper.assertTrue(
                    chromaAmount(helper, pressed.relative(direction)) == 1,
                    "Chroma press missed a cardinal neighbour");
        }
        helper.assertTrue(
                chromaAmount(helper, pressed) == 1
                        && chromaAmount(helper, pressed.offset(1, 0, 1)) == 0
                        && chromaAmount(helper, pressed.offset(-1, 0, -1)) == 0,
                "Chroma propagation changed the wrong tile shape");

        // Board at 3 except one tile at 2.
        setChromaBoardAmount(helper, controllerPosition, 3);
        BlockPos unsolvedChange = controllerPosition.offset(6, 0, 6);
        helper.setBlock(
                unsolvedChange,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 2));
        // Using the controller must give no reward, leave that tile, and keep the session.
        first.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        useChromaBlock(helper, controllerPosition, first);
        helper.assertTrue(
                chromaRewardsNear(helper, first).isEmpty()
                        && chromaAmount(helper, unsolvedChange) == 2
                        && first.getUUID().equals(machine.chromaFirstPlayerId()),
                "Unsolved Chroma board rewarded or reset early");

        // With the tile fixed, one map appears.
        helper.setBlock(
                unsolvedChange,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 3));
        useChromaBlock(helper, controllerPosition, first);
        List<ItemEntity> rewards = chromaRewardsNear(helper, first);
        helper.assertTrue(rewards.size() == 1, "Solved Chroma board did not spawn exactly one map");
        ItemEntity reward = rewards.get(0);
        CompoundTag rewardData = LegacyItemStackData.get(reward.getItem());
        CompoundTag clearedMetadata = machine.saveWithFullMetadata(helper.getLevel().registryAccess());
        // map_resolve with MapEntityType 0..7, MapEntityNum 2..5, no motion, and the session
        // cleared in both entity and saved tag.
        helper.assertTrue(
                reward.getItem().is(LegacyContent.item("map_resolve"))
                        && rewardData != null
                        && rewardData.getInt("MapEntityType") >= 0
                        && rewardData.getInt("MapEntityType") <= 7
                        && rewardData.getInt("MapEntityNum") >= 2
                        && rewardData.getInt("MapEntityNum") <= 5
                        && reward.getDeltaMovement().distanceTo(Vec3.ZERO) < 1.0E-4
                        && machine.chromaFirstPlayerId() == null
                        && machine.chromaSecondPlayerId() == null
                        && !clearedMetadata.hasUUID("ChromaFirstPlayer")
                        && !clearedMetadata.hasUUID("ChromaSecondPlayer"),
                "Chroma reward tags, motion, or session reset diverged");

        // The first player no longer changes tiles.
        BlockPos followUp = controllerPosition.offset(2, 0, 2);
        helper.setBlock(
                followUp,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        useChromaBlock(helper, followUp, first);
        helper.assertTrue(
                chromaAmount(helper, followUp) == 0,
                "Cleared Chroma participant retained puzzle authority");

        rewards.forEach(Entity::discard);
        first.discard();
        second.discard();
        third.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredChromaPuzzleEdgesBehave(GameTestHelper helper) {
        // Edge cases: quadrant search, repeat rewards, scan bounds and scan order.
        clearChromaTestArea(helper);
        Block controller = LegacyContent.block("chroma_game");
        Block tile = LegacyContent.block("chroma_tile");
        BlockPos controllerPosition = new BlockPos(8, CHROMA_TEST_Y, 8);
        helper.setBlock(controllerPosition, controller);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        moveChromaPlayer(helper, player, controllerPosition, 0.5);
        helper.assertTrue(helper.getLevel().addFreshEntity(player), "Unable to add Chroma edge-case player");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Quadrants in order +,+ then -,+ then -,- then +,-.
        int[][] quadrants = { { 1, 1 }, { -1, 1 }, { -1, -1 }, { 1, -1 } };
        for (int index = 0; index < quadrants.length; index++) {
            clearChromaBoardsAround(helper, controllerPosition);
            int xDirection = quadrants[index][0];
            int zDirection = quadrants[index][1];
            setChromaBoardAmount(helper, controllerPosition, 3, xDirection, zDirection);
            useChromaBlock(helper, controllerPosition, player);
            List<ItemEntity> rewards = chromaRewardsNear(helper, player);
            helper.assertTrue(
                    rewards.size() == 1,
                    "Solved Chroma board failed quadrant " + xDirection + "," + zDirection);
            // Only in the first quadrant, a second use must give another map, two in total.
            if (index == 0) {
                useChromaBlock(helper, controllerPosition, player);
                rewards = chromaRewardsNear(helper, player);
                helper.assertTrue(
                        rewards.size() == 2,
                        "A solved Chroma board without a session did not remain repeat-rewardable");
            }
            rewards.forEach(Entity::discard);
        }

        // A 0 tile at (+1,+1) next to a solved -,+ board must block the reward, since +,+ is tried
        // first.
        clearChromaBoardsAround(helper, controllerPosition);
        BlockPos priorityChange = controllerPosition.offset(1, 0, 1);
        helper.setBlock(
                priorityChange,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        setChromaBoardAmount(helper, controllerPosition, 3, -1, 1);
        useChromaBlock(helper, controllerPosition, player);
        helper.assertTrue(
                chromaRewardsNear(helper, player).isEmpty(),
                "Chroma direction discovery did not prioritize +,+");
        // Removing that tile lets the -,+ board reward.
        helper.setBlock(priorityChange, Blocks.AIR);
        useChromaBlock(helper, controllerPosition, player);
        List<ItemEntity> fallbackRewards = chromaRewardsNear(helper, player);
        helper.assertTrue(
                fallbackRewards.size() == 1,
                "Chroma did not fall through to the -,+ quadrant");
        fallbackRewards.forEach(Entity::discard);

        // The controller sits on the (-20,-20) corner of the host tile's scan.
        BlockPos boundaryControllerHost = new BlockPos(30, CHROMA_TEST_Y, 30);
        clearChromaControllersAround(helper, boundaryControllerHost);
        BlockPos boundaryController = boundaryControllerHost.offset(-20, 0, -20);
        helper.setBlock(
                boundaryControllerHost,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        helper.setBlock(boundaryController, controller);
        LegacyMachineBlockEntity boundaryMachine = (LegacyMachineBlockEntity) helper.getLevel()
                .getBlockEntity(helper.absolutePos(boundaryController));
        helper.assertTrue(boundaryMachine != null, "Missing Chroma boundary controller entity");
        // Binding the player as first must flip the tile from 0 to 1.
        boundaryMachine.setChromaPlayers(player, null);
        useChromaBlock(helper, boundaryControllerHost, player);
        helper.assertTrue(
                chromaAmount(helper, boundaryControllerHost) == 1,
                "Chroma controller scan excluded its ±20 corner");

        helper.setBlock(boundaryController, Blocks.AIR);
        helper.setBlock(
                boundaryControllerHost,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        // Controllers 21 blocks west and one above must not count, so the tile stays 0.
        BlockPos overXBoundary = boundaryControllerHost.offset(-21, 0, 0);
        BlockPos overYBoundary = boundaryControllerHost.offset(0, 1, 0);
        helper.setBlock(overXBoundary, controller);
        helper.setBlock(overYBoundary, controller);
        ((LegacyMachineBlockEntity) Objects.requireNonNull(helper.getLevel()
                .getBlockEntity(helper.absolutePos(overXBoundary)))).setChromaPlayers(player, null);
        ((LegacyMachineBlockEntity) Objects.requireNonNull(helper.getLevel()
                .getBlockEntity(helper.absolutePos(overYBoundary)))).setChromaPlayers(player, null);
        useChromaBlock(helper, boundaryControllerHost, player);
        helper.assertTrue(
                chromaAmount(helper, boundaryControllerHost) == 0,
                "Chroma controller scan crossed its X/Y boundary");

        // Controllers at (-20,-20) and (-1,-1).
        BlockPos overlapHost = new BlockPos(50, CHROMA_TEST_Y, 50);
        clearChromaControllersAround(helper, overlapHost);
        BlockPos orderedFirstController = overlapHost.offset(-20, 0, -20);
        BlockPos orderedSecondController = overlapHost.offset(-1, 0, -1);
        helper.setBlock(
                overlapHost,
                tile.defaultBlockState().setValue(LegacyChromaTileBlock.AMOUNT, 0));
        helper.setBlock(orderedFirstController, controller);
        helper.setBlock(orderedSecondController, controller);
        LegacyMachineBlockEntity firstOverlapMachine = (LegacyMachineBlockEntity) Objects.requireNonNull(
                helper.getLevel().getBlockEntity(helper.absolutePos(orderedFirstController)));
        LegacyMachineBlockEntity secondOverlapMachine = (LegacyMachineBlockEntity) Objects.requireNonNull(
                helper.getLevel().getBlockEntity(helper.absolutePos(orderedSecondController)));
        // Only the later controller is bound, but the earlier one, reached first in scan order,
        // rejects the player.
        secondOverlapMachine.setChromaPlayers(player, null);
        useChromaBlock(helper, overlapHost, player);
        helper.assertTrue(
                chromaAmount(helper, overlapHost) == 0,
                "An overlapping later Chroma controller bypassed the first controller's rejection");
        // Binding the first controller lets the tile flip.
        firstOverlapMachine.setChromaPlayers(player, null);
        useChromaBlock(helper, overlapHost, player);
        helper.assertTrue(
                chromaAmount(helper, overlapHost) == 1,
                "Chroma controller lookup did not use scan order");
        player.discard();
        helper.succeed();
    }

    /**
     * Fills the default +,+ board.
     */
    private static void setChromaBoardAmount(GameTestHelper helper, BlockPos position, int amount) {
        setChromaBoardAmount(helper, position, amount, 1, 1);
    }

    /**
     * Writes amount into the 6 by 6 block of tiles at steps 1 to 6 along xDirection and
     * zDirection.
     */
    private static void setChromaBoardAmount(
            GameTestHelper helper,
            BlockPos position,
            int amount,
            int xDirection,
            int zDirection) {
        BlockState state = LegacyContent.block("chroma_tile")
                .defaultBlockState()
                .setValue(LegacyChromaTileBlock.AMOUNT, amount);
        for (int xStep = 1; xStep <= 6; xStep++) {
            for (int zStep = 1; zStep <= 6; zStep++) {
                helper.setBlock(position.offset(xDirection * xStep, 0, zDirection * zStep), state);
            }
        }
    }

    /**
     * Clears the four 6 by 6 quadrants, skipping the controller's own row and column.
     */
    private static void clearChromaBoardsAround(GameTestHelper helper, BlockPos position) {
        for (int xOffset = -6; xOffset <= 6; xOffset++) {
            for (int zOffset = -6; zOffset <= 6; zOffset++) {
                if (xOffset != 0 && zOffset != 0) {
                    helper.setBlock(position.offset(xOffset, 0, zOffset), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Reads a tile's AMOUNT; the block must be a Chroma tile.
     */
    private static int chromaAmount(GameTestHelper helper, BlockPos position) {
        return helper.getBlockState(position).getValue(LegacyChromaTileBlock.AMOUNT);
    }

    /**
     * Places the player xOffset east and one up.
     */
    private static void moveChromaPlayer(
            GameTestHelper helper,
            Player player,
            BlockPos position,
            double xOffset) {
        Vec3 base = Vec3.atBottomCenterOf(helper.absolutePos(position));
        player.moveTo(base.x + xOffset, base.y + 1.0, base.z, 0.0F, 0.0F);
    }

    /**
     * Uses a Chroma block and requires every use, changed or not, to consume its action.
     */
    private static void useChromaBlock(GameTestHelper helper, BlockPos position, Player player) {
        BlockPos absolute = helper.absolutePos(position);
        InteractionResult result = LegacyBlockInteraction.use(
                helper.getBlockState(position),
                helper.getLevel(),
                player,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false));
        helper.assertTrue(result.consumesAction(), "Recovered Chroma block did not consume its interaction");
    }

    /**
     * map_resolve item entities within 2 blocks of the player.
     */
    private static List<ItemEntity> chromaRewardsNear(GameTestHelper helper, Player player) {
        return helper.getLevel().getEntitiesOfClass(
                ItemEntity.class,
                new AABB(player.position(), player.position()).inflate(2.0),
                entity -> entity.getItem().is(LegacyContent.item("map_resolve")));
    }

    /**
     * Clears controllers, entities and blocks at Y 180 to 183 around (11, Y, 11).
     */
    private static void clearChromaTestArea(GameTestHelper helper) {
        // Removes leftover controllers, entities and blocks around the board before a test places its own.
        clearChromaControllersAround(helper, new BlockPos(11, CHROMA_TEST_Y, 11));
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(11, CHROMA_TEST_Y, 11)));
        AABB bounds = new AABB(center, center).inflate(24.0, 12.0, 24.0);
        helper.getLevel()
                .getEntities((Entity) null, bounds, entity -> true)
                .forEach(Entity::discard);
        for (int x = 4; x <= 18; x++) {
            for (int y = 180; y <= 183; y++) {
                for (int z = 4; z <= 18; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Removes every Chroma controller within 20 blocks horizontally at the origin's Y.
     */
    private static void clearChromaControllersAround(GameTestHelper helper, BlockPos origin) {
        Block controller = LegacyContent.block("chroma_game");
        for (int xOffset = -20; xOffset <= 20; xOffset++) {
            for (int zOffset = -20; zOffset <= 20; zOffset++) {
                BlockPos candidate = origin.offset(xOffset, 0, zOffset);
                if (helper.getBlockState(candidate).is(controller)) {
                    helper.setBlock(candidate, Blocks.AIR);
                }
            }
        }
    }

    /**
     * Namespace check on a key.
     */
    private static boolean isLostInfinity(ResourceLocation id) {
        return "lostinfinity".equals(id.getNamespace());
    }

    /**
     * Fires a knife, requires PASS, then returns every knife within 5 blocks, whose count must
     * match.
     */
    private static List<LegacyProjectile> fireGalaxyKnifeItem(
            GameTestHelper helper,
            Player user,
            ItemStack weapon,
            int expectedCount) {
        user.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        InteractionResultHolder<ItemStack> result = weapon.getItem().use(user.level(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(
                result.getResult() == InteractionResult.PASS,
                "Galaxy knife use did not preserve the legacy PASS result");
        List<LegacyProjectile> projectiles = galaxyKnifeProjectilesNear(helper, user);
        helper.assertTrue(
                projectiles.size() == expectedCount,
                "Expected " + expectedCount + " Galaxy knife projectiles, found " + projectiles.size());
        return projectiles;
    }

    /**
     * Knives within 5 blocks of the user.
     */
    private static List<LegacyProjectile> galaxyKnifeProjectilesNear(GameTestHelper helper, Player user) {
        return helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(5.0), projectile -> isProjectileType(projectile, "galaxyknife"));
    }

    /**
     * Fires and returns the single projectile of the given type within 60 blocks.
     */
    private static LegacyProjectile fireGalaxyWeaponProjectile(GameTestHelper helper, Player user,
            ItemStack weapon, String projectileId) {
        user.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        InteractionResultHolder<ItemStack> result = weapon.getItem().use(
                user.level(), user, InteractionHand.MAIN_HAND);

        helper.assertTrue(result.getResult() == InteractionResult.PASS,
                projectileId + " launcher did not preserve the legacy PASS result");
        List<LegacyProjectile> projectiles = projectilesOfTypeNear(helper, user, projectileId, 60.0);
        helper.assertTrue(projectiles.size() == 1,
                "Expected one " + projectileId + " projectile, found " + projectiles.size());
        return projectiles.get(0);
    }

    /**
     * Projectiles of one type within the radius.
     */
    private static List<LegacyProjectile> projectilesOfTypeNear(GameTestHelper helper, Player user,
            String projectileId, double radius) {
        return helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(radius), projectile -> isProjectileType(projectile, projectileId));
    }

    /**
     * Fires and returns the single projectile within 4 blocks.
     */
    private static LegacyProjectile fireReturningWeapon(GameTestHelper helper, Player user,
            ItemStack weapon, String projectileId) {
        user.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        weapon.getItem().use(user.level(), user, InteractionHand.MAIN_HAND);
        List<LegacyProjectile> projectiles = helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(4.0), projectile -> isProjectileType(projectile, projectileId));

        helper.assertTrue(projectiles.size() == 1,
                "Expected one " + projectileId + " projectile, found " + projectiles.size());
        return projectiles.get(0);
    }

    /**
     * Lane start, keeping rotation.
     */
    private static void moveToReturningTestLane(GameTestHelper helper, Player player) {
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, RETURNING_TEST_Y, 16)));

        player.moveTo(laneStart.x, laneStart.y, laneStart.z, player.getYRot(), player.getXRot());
    }

    /**
     * Checks the tier and stack size, then returns the bow.
     */
    private static LegacyElementiumBowItem requireElementiumBow(GameTestHelper helper, String itemId,
            int elements, boolean prime) {
        Item item = LegacyContent.item(itemId);
        helper.assertTrue(item instanceof LegacyElementiumBowItem,
                itemId + " remained a generic inert item");
        LegacyElementiumBowItem bow = (LegacyElementiumBowItem) item;
        helper.assertTrue(bow.elementsStored() == elements && bow.isPrime() == prime
                && new ItemStack(bow).getMaxStackSize() == 1,
                itemId + " retained incorrect tier or stack properties");
        return bow;
    }

    /**
     * Lane start facing +X, stopped and on the ground.
     */
    private static void moveToElementiumTestLane(GameTestHelper helper, Player player) {
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, ELEMENTIUM_TEST_Y, 16)));
        player.moveTo(laneStart.x, laneStart.y, laneStart.z, -90.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        player.setOnGround(true);
    }

    /**
     * Discards entities and clears blocks over the Elementium lane.
     */
    private static void clearElementiumTestLane(GameTestHelper helper) {
        Vec3 laneCenter = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(34, ELEMENTIUM_TEST_Y, 16)));
        AABB bounds = new AABB(laneCenter, laneCenter).inflate(34.0, 16.0, 20.0);
        helper.getLevel().getEntities((Entity) null, bounds, entity -> true).forEach(Entity::discard);
        for (int x = 6; x <= 62; x++) {
            for (int y = 60; y <= 72; y++) {
                for (int z = 13; z <= 19; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Fires and returns type-matching projectiles within 8 blocks.
     */
    private static List<LegacyProjectile> fireElementiumItem(GameTestHelper helper, Player user,
            ItemStack stack, String projectileId, int expectedCount) {
        user.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.getItem().use(user.level(), user, InteractionHand.MAIN_HAND);
        List<LegacyProjectile> projectiles = elementiumProjectilesNear(helper, user, projectileId);
        helper.assertTrue(projectiles.size() == expectedCount,
                "Expected " + expectedCount + " " + projectileId + " projectiles, found "
                        + projectiles.size());
        return projectiles;
    }

    /**
     * Elementium projectiles of one type within 8 blocks.
     */
    private static List<LegacyProjectile> elementiumProjectilesNear(GameTestHelper helper, Player user,
            String projectileId) {
        return helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(8.0), projectile -> isProjectileType(projectile, projectileId));
    }

    /**
     * Any Elementium projectile within 8 blocks.
     */
    private static List<LegacyProjectile> allElementiumProjectilesNear(GameTestHelper helper, Player user) {
        return helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(8.0), projectile -> switch (Objects.requireNonNull(
                        BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType())).getPath()) {
                    case "elementiumair", "elementiumwater", "elementiumearth", "elementiumfire",
                            "elementiumshadow", "elementiumblight", "elementiumplague", "elementiumprime" -> true;
                    default -> false;
                });
    }

    /**
     * Creates, owns, places and adds a projectile.
     */
    private static LegacyProjectile createElementiumProjectile(GameTestHelper helper, String projectileId,
            LivingEntity owner, Vec3 position) {
        LegacyProjectile projectile = Objects.requireNonNull(LegacyWorldContent
                .projectileType(projectileId).create(helper.getLevel()));
        projectile.setThrower(owner);
        projectile.setPos(position.x, position.y, position.z);
        helper.getLevel().addFreshEntity(projectile);
        return projectile;
    }

    /**
     * Clears the returning-weapon lane.
     */
    private static void clearReturningTestLane(GameTestHelper helper) {
        Vec3 laneCenter = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(16, RETURNING_TEST_Y, 16)));
        AABB staleEntityBounds = new AABB(laneCenter, laneCenter).inflate(24.0, 16.0, 20.0);
        helper.getLevel().getEntities((Entity) null, staleEntityBounds, entity -> true)
                .forEach(entity -> entity.discard());

        for (int x = 8; x <= 24; x++) {
            for (int y = 100; y <= 102; y++) {
                for (int z = 14; z <= 18; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Knife lane start facing +X.
     */
    private static void moveToGalaxyKnifeTestLane(GameTestHelper helper, Player player) {
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, GALAXY_KNIFE_TEST_Y, 16)));

        player.moveTo(laneStart.x, laneStart.y, laneStart.z, -90.0F, 0.0F);
    }

    /**
     * Clears the knife lane.
     */
    private static void clearGalaxyKnifeTestLane(GameTestHelper helper) {
        Vec3 laneCenter = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, GALAXY_KNIFE_TEST_Y, 16)));
        AABB staleEntityBounds = new AABB(laneCenter, laneCenter).inflate(32.0, 16.0, 20.0);
        helper.getLevel().getEntities((Entity) null, staleEntityBounds, entity -> true)
                .forEach(entity -> entity.discard());

        for (int x = 8; x <= 34; x++) {
            for (int y = 140; y <= 148; y++) {
                for (int z = 14; z <= 18; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Weapon lane start.
     */
    private static void moveToGalaxyWeaponTestLane(GameTestHelper helper, Player player) {
        moveToGalaxyWeaponTestLane(helper, player, GALAXY_WEAPON_TEST_Y);
    }

    /**
     * Lane start facing +X, stopped.
     */
    private static void moveToGalaxyWeaponTestLane(GameTestHelper helper, Player player, int laneY) {
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, laneY, 16)));
        player.moveTo(laneStart.x, laneStart.y, laneStart.z, -90.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        player.setOnGround(true);
    }

    /**
     * Clears the weapon lane.
     */
    private static void clearGalaxyWeaponTestLane(GameTestHelper helper) {
        clearGalaxyWeaponTestLane(helper, GALAXY_WEAPON_TEST_Y);
    }

    /**
     * Clears from laneY - 1 to laneY + 8.
     */
    private static void clearGalaxyWeaponTestLane(GameTestHelper helper, int laneY) {
        Vec3 laneCenter = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(30, laneY, 16)));
        AABB staleEntityBounds = new AABB(laneCenter, laneCenter).inflate(48.0, 16.0, 20.0);
        helper.getLevel().getEntities((Entity) null, staleEntityBounds, entity -> true)
                .forEach(Entity::discard);

        for (int x = 6; x <= 54; x++) {
            for (int y = laneY - 1; y <= laneY + 8; y++) {
                for (int z = 13; z <= 19; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Ticks the infuser, rereading its state.
     */
    private static void tickNicroniumInfuser(GameTestHelper helper, BlockPos position,
            LegacyNicroniumInfuserBlockEntity infuser) {
        infuser.serverTick(helper.getLevel(), helper.getBlockState(position));
    }

    /**
     * Ticks the evaporator, rereading its state.
     */
    private static void tickSapEvaporator(GameTestHelper helper, BlockPos position,
            LegacySapEvaporatorBlockEntity evaporator) {
        evaporator.serverTick(helper.getLevel(), helper.getBlockState(position));
    }

    /**
     * Duskers in the compression box.
     */
    private static List<LegacyMob> compressionDuskers(GameTestHelper helper) {
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(20, 368, 10)));

        return helper.getLevel().getEntitiesOfClass(LegacyMob.class,
                new AABB(center, center).inflate(22.0, 10.0, 12.0),
                mob -> mob.getType() == LegacyWorldContent.mobType("dusker"));
    }

    /**
     * Clears the compression area.
     */
    private static void clearCompressionTableTestArea(GameTestHelper helper) {
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(20, 368, 10)));
        AABB bounds = new AABB(center, center).inflate(24.0, 12.0, 16.0);
        helper.getLevel().getEntities((Entity) null, bounds, entity -> true)
                .forEach(Entity::discard);

        for (int x = 8; x <= 32; x++) {
            for (int y = 361; y <= 362; y++) {
                for (int z = 8; z <= 12; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Clears the sap area.
     */
    private static void clearSapEvaporatorTestArea(GameTestHelper helper) {
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, SAP_EVAPORATOR_TEST_Y, 10)));
        AABB bounds = new AABB(center, center).inflate(24.0, 12.0, 16.0);
        helper.getLevel().getEntities((Entity) null, bounds, entity -> true)
                .forEach(Entity::discard);

        for (int x = 6; x <= 30; x++) {
            for (int y = 340; y <= 348; y++) {
                for (int z = 6; z <= 14; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Clears the infuser area.
     */
    private static void clearNicroniumInfuserTestArea(GameTestHelper helper) {
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, NICRONIUM_INFUSER_TEST_Y, 10)));
        AABB bounds = new AABB(center, center).inflate(24.0, 12.0, 16.0);
        helper.getLevel().getEntities((Entity) null, bounds, entity -> true)
                .forEach(Entity::discard);

        for (int x = 6; x <= 30; x++) {
            for (int y = 300; y <= 304; y++) {
                for (int z = 6; z <= 14; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Empties the hand, then puts the stack in the slot.
     */
    private static void moveToInventorySlot(Player player, ItemStack weapon, int slot) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.getInventory().setItem(slot, weapon);
    }

    /**
     * A no-AI zombie, optionally with Ironheart for 200 ticks.
     */
    private static Zombie spawnReturningTarget(GameTestHelper helper, Vec3 position, boolean ironheart) {
        Zombie target = Objects.requireNonNull(EntityType.ZOMBIE.create(helper.getLevel()));

        target.setNoAi(true);
        target.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        if (ironheart) {
            target.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("ironheart"), 200));
        }
        helper.getLevel().addFreshEntity(target);
        return target;
    }

    /**
     * Moves the projectile into the target with a small +X speed.
     */
    private static void driveProjectileInto(LegacyProjectile projectile, Zombie target) {
        projectile.setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
        projectile.setDeltaMovement(0.25, 0.0, 0.0);
    }

    /**
     * One block west of the target, moving 2 east.
     */
    private static void driveGalaxyKnifeInto(LegacyProjectile projectile, Zombie target) {
        projectile.setPos(target.getX() - 1.0, target.getY() + target.getBbHeight() * 0.5, target.getZ());
        projectile.setDeltaMovement(2.0, 0.0, 0.0);
    }

    /**
     * Brings the projectile beside the owner and ticks it.
     */
    private static void catchReturningProjectile(LegacyProjectile projectile, Player owner) {
        projectile.setPos(owner.getX() + 1.0, owner.getEyeY(), owner.getZ());
        projectile.setDeltaMovement(Vec3.ZERO);
        projectile.tick();
        // Give it one more tick beside the owner if the first one did not catch it.
        if (!projectile.isRemoved()) {
            // A second try if the first tick did not catch it.
            projectile.setPos(owner.getX() + 1.0, owner.getEyeY(), owner.getZ());
            projectile.setDeltaMovement(Vec3.ZERO);
            projectile.tick();
        }
    }

    /**
     * Reloads a projectile into a new, unadded entity.
     */
    private static LegacyProjectile roundTripProjectile(GameTestHelper helper, LegacyProjectile original,
            String projectileId) {
        CompoundTag saved = new CompoundTag();
        original.saveWithoutId(saved);
        LegacyProjectile reloaded = Objects.requireNonNull(LegacyWorldContent
                .projectileType(projectileId).create(helper.getLevel()));
        reloaded.load(saved);
        return reloaded;
    }

    /**
     * Compares the type key with the namespaced id.
     */
    private static boolean isProjectileType(LegacyProjectile projectile, String projectileId) {
        return id(projectileId).equals(BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType()));
    }

    /**
     * Matches type, weight and a group size of one.
     */
    private static boolean hasRecoveredSpawn(Biome biome, MobCategory category, String entityId,
            int weight) {
        if (biome == null) {
            return false;
        }
        return biome.getMobSettings().getMobs(category).unwrap().stream().anyMatch(spawn -> {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(spawn.type);
            return id(entityId).equals(key)
                    && spawn.getWeight().asInt() == weight
                    && spawn.minCount == 1
                    && spawn.maxCount == 1;
        });
    }

    /**
     * Builds the expected tooltip lines for a set.
     */
    private static List<String> expectedArmorTooltip(String set) {
        List<String> common = new ArrayList<>(List.of(
                switch (set) {
                    case "plasmythic", "vitraliton", "vitraliton_prime", "blightcyst",
                            "blightcyst_prime", "bionic_veggitron" -> "Immune to Normal Hits.";
                    default -> "Immune to normal hits.";
                },
                "2% Max HP Damage Reduction Per Piece"));
        // Blank line for vitraliton_prime only.
        if ("vitraliton_prime".equals(set)) {
            common.add("");
        }
        common.add("Set Bonuses:");
        // Prime sets show +22%, the others +7%.
        common.add(set.endsWith("_prime")
                ? "+22% Max HP Damage Reduction"
                : "+7% Max HP Damage Reduction");
        // Set-specific lines.
        List<String> specific = switch (set) {
            case "vampyreon" -> List.of("Steal max life constantly from nearby players.");
            case "vampyreon_prime" -> List.of("Steal max life constantly from creatures in a large radius.",
                    "Drain heavily increases while you are below 50% life.");
            case "graviterium" -> List.of("Enemies you attack with melee hits are marked for 10s.",
                    "Marked enemies are pulled towards you if they get too far.");
            case "plasmythic" -> List.of("Deal 35% of Melee Damage Taken to the Attacker");
            case "spectros" -> List.of("20% Chance to Summon a Spectre When You Deal Max HP Damage");
            case "spectros_prime" -> List.of("33% Chance to Summon a Super Spectre When You Deal Max HP Damage");
            case "vitraliton" -> List.of("Increased % Health Regeneration Based on Missing Health");
            case "vitraliton_prime" -> List.of("Increased % Health Regeneration Based on Missing Health",
                    "75% Chance To Dodge (Infinity) Damage While On Full Life",
                    "",
                    "While restoring life while below half health:",
                    "Rapidly restore cooldowns (prioritizing left to right) of items in your hotbar.");
            case "blightcyst" -> List.of("25% of Max Health Damage Taken is Stored",
                    "Your next Max Health attack deals ALL the stored damage as True Damage.",
                    "Attacking with no damage stored takes life from you to store instead.");
            case "blightcyst_prime" -> List.of("100% of Max Health Damage Taken is Stored",
                    "50% Chance To Store True Damage Instead Of Taking It",
                    "Your next Max Health attack deals ALL the stored damage as True Damage.");
            case "bionic_veggitron" -> List.of("Summon a Pickle Man when you kill an entity.",
                    "When you take Max Health or True Damage:",
                    "Sacrifice it to block the damage.");
            default -> List.of();
        };
        common.addAll(specific);
        return common;
    }

    /**
     * Namespaced id; an invalid path throws.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }

    /**
     * Equips all four pieces of a set.
     */
    private static void equipSet(Player player, String set) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item(set + "_helmet")));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(LegacyContent.item(set + "_chestplate")));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(LegacyContent.item(set + "_leggings")));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(LegacyContent.item(set + "_boots")));
    }
}
