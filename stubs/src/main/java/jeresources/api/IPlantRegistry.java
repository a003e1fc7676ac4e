// Stand-in for the resource viewer's plant registry (host interface): plain.
package jeresources.api;

import jeresources.api.drop.PlantDrop;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public interface IPlantRegistry {
    void registerWithSoil(ItemStack plant, BlockState soil, PlantDrop... drops);
}
