// Stand-in for the resource viewer's world generation registry (host interface): plain.
package jeresources.api;

import jeresources.api.distributions.DistributionBase;
import jeresources.api.drop.LootDrop;
import jeresources.api.restrictions.Restriction;
import net.minecraft.world.item.ItemStack;

public interface IWorldGenRegistry {
    void register(ItemStack block, DistributionBase distribution, Restriction restriction, LootDrop... drops);

    void registerDrops(ItemStack block, LootDrop... drops);
}
