// Stand-in for the host's cube grow amount (host class; plain value).
package net.minecraft.client.model.geom.builders;

public final class CubeDeformation {
    public final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
