// Stand-in for Minecraft's item-like (host class): anything that stands for an item, for building and running the mod.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
