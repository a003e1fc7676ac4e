// Stand-in for the host's item model property (host interface): plain, a value read from a stack and its holder.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    /**
     * No clamping call, unlike the host.
     */
    float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity holder, int seed);
}
