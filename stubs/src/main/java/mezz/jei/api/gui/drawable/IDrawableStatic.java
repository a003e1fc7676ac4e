// Stand-in for the recipe viewer's fixed drawable (host interface): plain.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
