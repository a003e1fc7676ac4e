// Stand-in for the recipe viewer's ingredient roles (host enum): plain.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT
}
