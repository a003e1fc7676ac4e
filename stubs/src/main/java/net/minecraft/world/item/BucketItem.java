// Stand-in for Minecraft's bucket item (host class): plain, for building and running the mod.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public BucketItem(Fluid content, Properties properties) {
        // Drops the fluid, unlike Minecraft.
        super(properties);
    }
}
