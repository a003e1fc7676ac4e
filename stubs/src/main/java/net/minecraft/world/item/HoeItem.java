// Stand-in for Minecraft's hoe (host class): plain, for building and running the mod.
package net.minecraft.world.item;

/**
 * Not a digger, unlike Minecraft's hoe.
 */
public class HoeItem extends TieredItem {
    public HoeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
