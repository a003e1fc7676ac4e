// Stand-in for Minecraft's spawn placement types (host class): plain, for building and running the mod.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    public static final SpawnPlacementType NO_RESTRICTIONS = new SpawnPlacementType() {
    };

    private SpawnPlacementTypes() {
    }
}
