// Stand-in for Minecraft's recipe manager (host class): plain; no recipes are loaded here.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.List;

public class RecipeManager {
    public Collection<RecipeHolder<?>> getRecipes() {
        return List.of();
    }
}
