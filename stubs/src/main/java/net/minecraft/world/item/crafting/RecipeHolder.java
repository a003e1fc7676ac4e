// Stand-in for Minecraft's recipe holder (host class): a recipe and its id, plain, for building and running the mod.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T>(ResourceLocation id, T value) {
}
