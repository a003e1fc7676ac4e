// Stand-in for the recipe viewer's drawable (host interface): plain, a size.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();

    int getHeight();
}
