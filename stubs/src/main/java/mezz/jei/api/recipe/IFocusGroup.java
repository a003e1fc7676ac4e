// Stand-in for the recipe viewer's focused ingredients (host interface): plain.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
