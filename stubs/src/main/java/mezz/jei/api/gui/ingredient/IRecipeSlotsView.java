// Stand-in for the recipe viewer's view of laid-out slots (host interface): plain.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
