// Stand-in for the host's beacon renderer (host class): plain, the beam texture and a beam drawer that draws nothing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public final class BeaconRenderer {
    public static final ResourceLocation BEAM_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

    private BeaconRenderer() {
    }

    public static void renderBeaconBeam(PoseStack poseStack, MultiBufferSource bufferSource, ResourceLocation texture, float partialTick,
            float textureScale, long gameTime, int yOffset, int height, int color, float beamRadius, float glowRadius) {
    }
}
