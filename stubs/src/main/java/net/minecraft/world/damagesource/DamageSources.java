// Stand-in for Minecraft's damage source factory (host class): plain, for building and running the mod.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource generic() {
        return new DamageSource("generic", null, null);
    }

    public DamageSource magic() {
        return new DamageSource("magic", null, null);
    }
}
