// Stand-in for Minecraft's loot table (host class): plain, for building and running the mod.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
