// Stand-in for Minecraft's spawn placement type (host interface): plain, for building and running the mod.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
