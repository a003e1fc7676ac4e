// Stand-in for Minecraft's villager trades (host class): the trade listing type, plain, for building and running the mod.
package net.minecraft.world.entity.npc;

public final class VillagerTrades {
    private VillagerTrades() {
    }

    public interface ItemListing {
    }
}
