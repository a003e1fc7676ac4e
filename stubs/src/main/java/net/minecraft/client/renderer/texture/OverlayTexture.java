// Stand-in for the host's hurt/flash overlay texture (host class): plain packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u 0, v 10: the overlay row that leaves a model's colours unchanged. */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
