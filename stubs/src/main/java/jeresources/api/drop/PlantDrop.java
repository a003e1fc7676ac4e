// Stand-in for the resource viewer's plant drop entry (host class): plain, a stack and a count range.
package jeresources.api.drop;

import net.minecraft.world.item.ItemStack;

public class PlantDrop {
    public final ItemStack item;
    public final int minDrop;
    public final int maxDrop;

    public PlantDrop(ItemStack item, int minDrop, int maxDrop) {
        this.item = item;
        this.minDrop = minDrop;
        this.maxDrop = maxDrop;
    }
}
