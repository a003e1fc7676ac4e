package xol.lostinfinity.gametest;

import java.util.List;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import xol.lostinfinity.content.LegacyRecoveredCraftingRecipes;

/**
 * Without the class-name prefix, the template path below resolves under the lostinfinity namespace
 * exactly as written.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("lostinfinity")
public final class PortSmokeTests {
    private static final int RETURNING_TEST_Y = 101;
    private static final int ELEMENTIUM_TEST_Y = 61;
    private static final int GALAXY_KNIFE_TEST_Y = 141;
    private static final int CHROMA_TEST_Y = 181;
    private static final int GALAXY_WEAPON_TEST_Y = 221;
    private static final int GALAXY_WAND_TEST_Y = 261;
    private static final int NICRONIUM_INFUSER_TEST_Y = 301;
    private static final int SAP_EVAPORATOR_TEST_Y = 341;
    private static final int COMPRESSION_TABLE_TEST_Y = 361;
    private static final int UTILITY_TOOL_TEST_Y = 401;
    private static final int SECURITY_TEST_Y = 441;
    private static final int ARMOR_PIPELINE_TEST_Y = 481;

    private PortSmokeTests() {
    }

    @GameTest(template = "contest/holodeckpiece", batch = "compatibility", timeoutTicks = 100)
    public static void recoveredJavaMachineRecipesAreExposedToJei(GameTestHelper helper) {
        List<LegacyRecoveredCraftingRecipes.JeiRecipe> recipes = LegacyRecoveredCraftingRecipes.jeiRecipes();
        // The count must match exactly, so adding or removing any recovered recipe fails this test
        // until the 229 is updated on purpose.
        helper.assertTrue(recipes.size() == 229,
                "Recovered machine recipe view changed size: " + recipes.size());

        // Ids are compared with equals, so each one must match a machineId exactly, including
        // case.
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
        // Each check below passes if at least one entry of that machine matches, not all of them.
        // Every entry for the machine must still have enough inputs and outputs for the get calls,
        // or the lambda throws instead of reporting the message.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "compressiontable".equals(recipe.machineId())
                        && recipe.inputs().get(0).getCount() == 25
                        && recipe.processingTicks() == 500),
                "JEI compression entries lost the source input count or time");
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "nicronium_infuser".equals(recipe.machineId())
                        && recipe.processingTicks() == 1500),
                "JEI Nicronium Infuser entry lost the source processing time");
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "pickchargingtable".equals(recipe.machineId())
                        && recipe.inputs().get(1).getCount() == 10
                        && recipe.outputs().get(0).getCount() == 1),
                "JEI pick charging entries lost the ten-crystal source contract");
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "mystery_box".equals(recipe.machineId())
                        && recipe.outputs().size() == 12),
                "JEI mystery box entry lost its twelve random loot outcomes");

        // Trades share the machineId field with machines, so trader ids sit in the same list.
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
        // The size check comes first so that, through short-circuiting, a black-market entry with
        // fewer inputs yields false here instead of throwing from get(1).
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "blackmarket".equals(recipe.machineId())
                        && recipe.inputs().size() == 2
                        && recipe.inputs().get(0).getCount() == 1
                        && recipe.inputs().get(1).getCount() == 1),
                "JEI black-market trade lost its two-input contract");
        helper.assertTrue(recipes.stream().anyMatch(recipe -> "zirconia_musky".equals(recipe.machineId())
                        && recipe.inputs().get(0).getCount() == 10
                        && recipe.outputs().get(0).getCount() == 4),
                "JEI Zirconia trade lost its source stack counts");
        // Without succeed the test would run until the 100-tick timeout and fail.
        helper.succeed();
    }

}
