// Stand-in for Minecraft's hit result (host class): plain, the kind of hit, for building and running the mod.
package net.minecraft.world.phys;

public abstract class HitResult {
    /**
     * The location is dropped here; Minecraft keeps it for getLocation().
     */
    protected HitResult(Vec3 location) {
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
