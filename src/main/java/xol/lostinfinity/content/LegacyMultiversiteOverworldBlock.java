/*
 * Block that ignores its state and loot parameters and drops exactly one fractured_multiversite
 * item, or nothing when LegacyContent.item returns null for that name.
 */
package xol.lostinfinity.content;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

public final class LegacyMultiversiteOverworldBlock extends Block {
    public LegacyMultiversiteOverworldBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder loot) {
        Item drop = LegacyContent.item("fractured_multiversite");
        return drop == null ? List.of() : List.of(new ItemStack(drop));
    }
}
