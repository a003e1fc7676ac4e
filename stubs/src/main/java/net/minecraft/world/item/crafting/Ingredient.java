// Stand-in for Minecraft's recipe ingredient (host class): the stand-in keeps no recipes, so only the empty one, for building and running the mod.
package net.minecraft.world.item.crafting;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient();

    private Ingredient() {
    }
}
