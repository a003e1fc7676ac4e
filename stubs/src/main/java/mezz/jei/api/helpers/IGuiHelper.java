// Stand-in for the recipe viewer's drawable factory (host interface): plain.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
    IDrawableStatic createBlankDrawable(int width, int height);

    IDrawableStatic getSlotDrawable();

    IDrawableStatic getOutputSlot();

    IDrawableStatic getRecipeArrow();

    IDrawable createDrawableItemStack(ItemStack stack);
}
