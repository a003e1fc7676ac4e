/*
 * Stands in for the resource and recipe viewers on the client side. start creates each class that
 * carries the JER annotation and gives it the JER API while no level exists yet. It then makes an
 * overworld client level, sets it on the JER API and posts a logging-in event on the game bus.
 * After that it creates each JEI-annotated plug-in and calls its category, recipe and catalyst
 * hooks in that order. Those hooks receive the inner registration classes, which write into this
 * object's shared lists and maps; print reads them back together with the JER singletons.
 */
package example;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeresources.api.IJERPlugin;
import jeresources.api.JERPlugin;
import jeresources.compatibility.api.JERAPI;
import jeresources.registry.MobRegistry;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;


/**
 * Part of the example loader: plays the resource viewer (JER) and the recipe viewer (JEI) for the
 * mod's plug-ins, found by their annotations, and keeps what the plug-ins hand them.
 */
final class PluginStart {
    /**
     * Categories in the order the plug-ins add them; the same category added twice is kept twice.
     */
    final List<IRecipeCategory<?>> categories = new ArrayList<>();
    /**
     * Recipes gathered per type across every plug-in and call, appended rather than replaced.
     */
    final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();
    /**
     * Keyed by item, so info lines for stacks of one item with different counts or data all land
     * in one list.
     */
    final Map<Item, List<Component>> infoPages = new LinkedHashMap<>();

    /**
     * Plug-ins run in the sorted class-file order that ExampleLoader.annotated returns.
     */
    void start(ExampleLoader loader) throws IOException, URISyntaxException {
        // JER hands its API to its plug-ins while the client starts, before any world exists.
        for (Class<?> type : ExampleLoader.annotated(JERPlugin.class)) {
            ((IJERPlugin) create(type)).receive(JERAPI.getInstance());
        }
        // Then the client joins a world; JEI registers its plug-ins as the client joins.
        ClientLevel world = new ClientLevel(Level.OVERWORLD);
        // The level has to be set before the logging-in event, so any listener that asks JER for
        // its level gets this one.
        JERAPI.getInstance().setLevel(world);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(new LocalPlayer(world)));
        // JEI plug-ins are only created after the logging-in event has been posted.
        for (Class<?> type : ExampleLoader.annotated(JeiPlugin.class)) {
            IModPlugin plugin = (IModPlugin) create(type);
            plugin.registerCategories(new Categories());
            plugin.registerRecipes(new Recipes());
            plugin.registerRecipeCatalysts(new Catalysts());
        }
    }

    /**
     * Needs a no-argument constructor; a missing or inaccessible one ends in IllegalStateException
     * naming the class.
     */
    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create plug-in " + type.getName(), exception);
        }
    }

    void print() {
        System.out.println("JEI: " + categories.size() + " categories, " + infoPages.size() + " items with info pages");
        for (IRecipeCategory<?> category : categories) {
            RecipeType<?> type = category.getRecipeType();
            // Only types that have a category are printed; recipes or catalysts stored under
            // another type are counted nowhere, and getOrDefault prints 0 for an empty category.
            System.out.println("  " + type.uid() + " (" + category.getTitle().getString() + "): "
                    + recipes.getOrDefault(type, List.of()).size() + " recipes, "
                    + catalysts.getOrDefault(type, List.of()).size() + " catalysts");
        }
        JERAPI jer = JERAPI.getInstance();
        System.out.println("JER: " + MobRegistry.getInstance().getMobs().size() + " mob drops, "
                + jer.getWorldGenRegistry().getRegistrations().size() + " world gen, "
                + jer.getPlantRegistry().getRegistrations().size() + " plants");
    }

    /** A drawable of a size that draws nothing. */
    record Blank(int getWidth, int getHeight) implements IDrawableStatic {
    }

    /**
     * Serves as both helper interfaces, with getGuiHelper returning this same object; each
     * drawable is a Blank of fixed size, for example an 18 by 18 slot or a 16 by 16 item stack.
     */
    static final class Helpers implements IJeiHelpers, IGuiHelper {
        @Override public IGuiHelper getGuiHelper() { return this; }
        @Override public IDrawableStatic createBlankDrawable(int width, int height) { return new Blank(width, height); }
        @Override public IDrawableStatic getSlotDrawable() { return new Blank(18, 18); }
        @Override public IDrawableStatic getOutputSlot() { return new Blank(26, 26); }
        @Override public IDrawableStatic getRecipeArrow() { return new Blank(24, 17); }
        @Override public IDrawable createDrawableItemStack(ItemStack stack) { return new Blank(16, 16); }
    }

    final class Categories implements IRecipeCategoryRegistration {
        /**
         * List.of throws NullPointerException if the array holds a null category.
         */
        @Override public void addRecipeCategories(IRecipeCategory<?>... added) { categories.addAll(List.of(added)); }
        @Override public IJeiHelpers getJeiHelpers() { return new Helpers(); }
    }

    final class Recipes implements IRecipeRegistration {
        @Override
        public <T> void addRecipes(RecipeType<T> type, List<T> added) {
            recipes.computeIfAbsent(type, key -> new ArrayList<>()).addAll(added);
        }

        @Override
        public void addItemStackInfo(ItemStack stack, Component... lines) {
            // Every call appends lines, so one item can build up several info lines.
            infoPages.computeIfAbsent(stack.getItem(), key -> new ArrayList<>()).addAll(List.of(lines));
        }
    }

    final class Catalysts implements IRecipeCatalystRegistration {
        @Override
        public void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... types) {
            // Files one catalyst under each given type; with no types nothing is stored, and
            // adding the same catalyst again lists it twice.
            for (RecipeType<?> type : types) {
                catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(catalyst);
            }
        }
    }
}
