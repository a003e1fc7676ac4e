/*
 * For a machine block entity whose stored data marks eternal mode as active with ticks remaining,
 * draws a ring of 24 vertical beam strips around the block centre at the stored radius. Each strip
 * is a stack of 2-block-tall quads, starting at Y -1 and reaching 257, whose alpha fades toward
 * the top. The ring turns slightly as the active tick count grows. It is lit at full brightness
 * and is drawn even when the block itself is off screen.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMachineBlockEntity;

/**
 * Renders a slowly rotating ring of beam segments around an active eternal
 * beacon, fading out with height through an alpha gradient.
 */
public final class LegacyEternalBeaconRenderer implements BlockEntityRenderer<LegacyMachineBlockEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.tryBuild(
            "lostinfinity", "textures/particle/eternal_beacon_beam.png");

    public LegacyEternalBeaconRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            LegacyMachineBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        CompoundTag data = blockEntity.legacyData();
        // Missing keys read as false or zero from the tag, so a block with no eternal data draws
        // nothing.
        if (!data.getBoolean("EternalActive") || data.getInt("EternalTickRemaining") <= 0) {
            return;
        }

        // A radius of zero or a missing radius becomes 1, and the largest radius is 100 blocks.
        float radius = Mth.clamp(data.getInt("EternalRadius"), 1, 100);
        // The tick is capped at 60, so rotation grows by 0.25 degrees per tick and reaches at most
        // (60 - 1 + 1) * 0.25 = 15 degrees.
        float ticks = Mth.clamp(data.getInt("EternalActiveTick"), 0, 60);
        float rotation = (ticks - 1.0F + partialTick) * 0.25F * Mth.DEG_TO_RAD;
        VertexConsumer vertices = bufferSource.getBuffer(RenderType.entityTranslucent(TEXTURE));
        PoseStack.Pose lastPose = poseStack.last();

        // 24 segments of 15 degrees each
        for (int i = 0; i < 24; i++) {
            // Each segment spans a chord between two points on the circle; with radius 10 the
            // chord is about 2 * 10 * sin(7.5°) ≈ 2.6 blocks.
            double startAngle = rotation + i * 0.2617994F;
            double endAngle = rotation + (i + 1) * 0.2617994F;
            // Sine gives X and cosine gives Z; the 0.5 offset centres the ring on the middle of
            // the block in block-local coordinates.
            float x0 = 0.5F + (float) Math.sin(startAngle) * radius;
            float z0 = 0.5F + (float) Math.cos(startAngle) * radius;
            float x1 = 0.5F + (float) Math.sin(endAngle) * radius;
            float z1 = 0.5F + (float) Math.cos(endAngle) * radius;

            // Each segment gets 128 quads. Alpha is (256 - y) / 256 clamped to 1, so y = -1 is
            // fully opaque, y = 127 gives about 0.504 or channel 129, and y = 255 gives channel 1.
            for (float y = -1.0F; y < 256.0F; y += 2.0F) {
                float alpha = Mth.clamp((256.0F - y) / 256.0F, 0.0F, 1.0F);
                int alphaChannel = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
                // The four vertices go bottom end, bottom start, top start, top end to form one
                // quad. U runs 0 to 1 across the segment and V runs 0 to 1 over each 2-block step,
                // so the texture repeats per quad.
                beamVertex(vertices, lastPose, packedOverlay, x1, y, z1, 1.0F, 0.0F, alphaChannel);
                beamVertex(vertices, lastPose, packedOverlay, x0, y, z0, 0.0F, 0.0F, alphaChannel);
                beamVertex(vertices, lastPose, packedOverlay, x0, y + 2.0F, z0, 0.0F, 1.0F, alphaChannel);
                beamVertex(vertices, lastPose, packedOverlay, x1, y + 2.0F, z1, 1.0F, 1.0F, alphaChannel);
            }
        }
    }

    private static void beamVertex(
            VertexConsumer vertices, PoseStack.Pose pose, int overlay,
            float x, float y, float z, float u, float v, int alpha
    ) {
        vertices.addVertex(pose.pose(), x, y, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setUv1(overlay & 0xffff, overlay >>> 16 & 0xffff)
                .setUv2(240, 240)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public boolean shouldRenderOffScreen(LegacyMachineBlockEntity blockEntity) {
        // Rendering continues when the block is outside the view, since the ring can reach up to
        // 100 blocks away from it.
        return true;
    }
}
