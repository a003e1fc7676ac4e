// Stand-in for the resource viewer's drop entry (host class): plain, a stack, a count range, a chance and conditions.
package jeresources.api.drop;

import java.util.List;

import jeresources.api.conditionals.Conditional;
import net.minecraft.world.item.ItemStack;

public class LootDrop {
    public final ItemStack item;
    public final int minDrop;
    public final int maxDrop;
    public final float chance;
    public final List<Conditional> conditionals;

    public LootDrop(ItemStack item) {
        this(item, item.getCount(), item.getCount(), 1.0F);
    }

    public LootDrop(ItemStack item, float chance) {
        this(item, item.getCount(), item.getCount(), chance);
    }

    public LootDrop(ItemStack item, int minDrop, int maxDrop, Conditional... conditionals) {
        this(item, minDrop, maxDrop, 1.0F, conditionals);
    }

    public LootDrop(ItemStack item, int minDrop, int maxDrop, float chance, Conditional... conditionals) {
        this.item = item;
        this.minDrop = minDrop;
        this.maxDrop = maxDrop;
        this.chance = chance;
        this.conditionals = List.of(conditionals);
    }
}
