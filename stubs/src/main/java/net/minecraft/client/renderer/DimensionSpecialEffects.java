// Stand-in for the host's per-dimension sky and fog effects (host class): plain, keeps its settings.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness);

    public abstract boolean isFoggyAt(int x, int z);

    /**
     * The settings are readable only through this text; the host has getters.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[clouds " + cloudLevel + ", ground " + hasGround + ", sky " + skyType
                + ", bright lightmap " + forceBrightLightmap + ", constant ambient " + constantAmbientLight + "]";
    }

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
