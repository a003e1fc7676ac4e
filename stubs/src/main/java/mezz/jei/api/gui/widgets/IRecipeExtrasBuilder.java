// Stand-in for the recipe viewer's builder of extra recipe widgets (host interface): plain.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.network.chat.Component;

public interface IRecipeExtrasBuilder {
    void addDrawable(IDrawable drawable, int x, int y);

    void addText(Component text, int x, int y, int maxWidth, int maxHeight);
}
