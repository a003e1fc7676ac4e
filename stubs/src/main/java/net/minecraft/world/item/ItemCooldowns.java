// Stand-in for Minecraft's item cooldowns (host class): plain; nothing here starts a cooldown, so no item is on one.
package net.minecraft.world.item;

public class ItemCooldowns {
    public boolean isOnCooldown(Item item) {
        return false;
    }
}
