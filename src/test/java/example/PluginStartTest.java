/*
 * Checks what the mod's JEI and JER plug-ins have handed the recipe viewers once the example
 * loader has started: recipe categories with their recipes, information pages on items, and the
 * mob, world-generation and plant registrations for the joined world. Each test reads either the
 * started loader's plug-in record or the JER and mob registry singletons, and compares them with
 * values built from the mod's own data or fixed ids. The singletons are shared, and the last test
 * rebinds the JER level to a new client level, which any test reading them afterwards would see.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jeresources.compatibility.api.JERAPI;
import jeresources.compatibility.api.MobRegistryImpl;
import jeresources.registry.MobRegistry;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

import xol.lostinfinity.compat.jer.LegacyJerPlugin;
import xol.lostinfinity.content.LegacyRecoveredCraftingRecipes;

/** The example loader's plug-in part: what the mod's JEI and JER plug-ins hand the viewers. */
class PluginStartTest {
    @Test
    void everyMachinesRecipesReachItsOneCategory() throws Exception {
        PluginStart jei = ExampleLoader.started().plugins;
        // Sorted keys make both maps print in the same order when the comparison fails.
        Map<String, List<String>> expected = new TreeMap<>();
        for (LegacyRecoveredCraftingRecipes.JeiRecipe recipe : LegacyRecoveredCraftingRecipes.jeiRecipes()) {
            // Each recipe is grouped under the category id built from its machine id, so a machine
            // id of nicronium_infuser expects lostinfinity:recovered_nicronium_infuser; recipes
            // are compared by their string form.
            expected.computeIfAbsent("lostinfinity:recovered_" + recipe.machineId(), key -> new ArrayList<>()).add(recipe.toString());
        }
        Map<String, List<String>> reached = new TreeMap<>();
        for (IRecipeCategory<?> category : jei.categories) {
            List<Object> recipes = jei.recipes.getOrDefault(category.getRecipeType(), List.of());
            // Categories without recipes are left out, so an empty category is neither required
            // nor reported.
            if (!recipes.isEmpty()) {
                reached.put(category.getRecipeType().uid().toString(), recipes.stream().map(String::valueOf).toList());
            }
        }
        // Passing means every machine's recipes, in their order, reached exactly the one category
        // named for that machine.
        assertEquals(expected, reached);
        // The distinct recipe types must equal the category count, so no two categories read the
        // same recipe list.
        assertEquals(jei.categories.size(), jei.categories.stream().map(IRecipeCategory::getRecipeType).distinct().count());
    }

    @Test
    void infoPagesReachTheItemsUnderTheIdsTheGameCodeUses() throws Exception {
        PluginStart jei = ExampleLoader.started().plugins;
        // Item path to page key suffix; the suffix does not follow the path, as spacetime_trigger
        // to minigames.spacetimetrigger shows.
        Map<String, String> pages = Map.of("firefeather", "unknown.firefeather", "cursedemerald", "unknown.cursedemerald",
                "starlitglobe", "unknown.starlitglobe", "spacetime_trigger", "minigames.spacetimetrigger",
                "concentrated_acid_bucket", "misc.acidbucket");
        for (Map.Entry<String, String> page : pages.entrySet()) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lostinfinity", page.getKey()));
            // Each item needs exactly one page whose text reads as the full translation key; the
            // item path is the failure message.
            assertEquals(List.of("description.lostinfinity.jei." + page.getValue()),
                    jei.infoPages.getOrDefault(item, List.of()).stream().map(Component::getString).toList(), page.getKey());
        }
    }

    @Test
    void mobDropsWorldGenAndPlantsAreRegisteredOnceInTheJoinedWorld() throws Exception {
        ExampleLoader.started();
        JERAPI jer = JERAPI.getInstance();
        List<MobRegistryImpl.Registration> mobs = MobRegistry.getInstance().getMobs();
        // World-gen entries are flattened to block plus drop items so a duplicate shows up as an
        // equal string.
        List<String> worldGen = jer.getWorldGenRegistry().getRegistrations().stream().map(entry -> entry.block() + " " + entry.drops().stream().map(drop -> drop.item).toList()).toList();
        List<String> plants = jer.getPlantRegistry().getRegistrations().stream().map(entry -> entry.plant().toString()).toList();
        assertFalse(mobs.isEmpty() || worldGen.isEmpty() || plants.isEmpty(), mobs.size() + " " + worldGen + " " + plants);
        // Every registered mob's entity must sit in the level JER currently holds.
        assertTrue(mobs.stream().allMatch(mob -> mob.entity().level() == jer.getLevel()));
        assertEquals(worldGen.size(), worldGen.stream().distinct().count(), worldGen::toString);
        assertEquals(plants.size(), plants.stream().distinct().count(), plants::toString);
    }

    @Test
    void noWorldRegistersNothingAndAnotherWorldRebindsTheMobsWithoutDuplicates() throws Exception {
        ExampleLoader.started();
        JERAPI jer = JERAPI.getInstance();
        int mobs = MobRegistry.getInstance().getMobs().size();
        int worldGen = jer.getWorldGenRegistry().getRegistrations().size();
        jer.setLevel(null);
        // With no level, registration reports false and the mob count stays as it was.
        assertFalse(LegacyJerPlugin.registerForCurrentWorld());
        assertEquals(mobs, MobRegistry.getInstance().getMobs().size());

        ClientLevel next = new ClientLevel(Level.OVERWORLD);
        jer.setLevel(next);
        // The new level is set before the login event is posted, and every mob must then be bound
        // to it.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(new LocalPlayer(next)));
        // An unchanged count means the old world's mobs were replaced rather than added to.
        assertEquals(mobs, MobRegistry.getInstance().getMobs().size());
        assertTrue(MobRegistry.getInstance().getMobs().stream().allMatch(mob -> mob.entity().level() == next));
        // World-gen entries are not registered a second time on the new join.
        assertEquals(worldGen, jer.getWorldGenRegistry().getRegistrations().size());
    }
}
