// Stand-in for Minecraft's recipe manager (host class): the loaded recipes, plain, for building and running the mod.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }

    /** Replaces the loaded recipes with these. */
    public void replaceRecipes(Collection<RecipeHolder<?>> loaded) {
        recipes.clear();
        recipes.addAll(loaded);
    }
}
