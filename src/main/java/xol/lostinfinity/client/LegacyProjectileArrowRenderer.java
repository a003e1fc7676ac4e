package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;

/**
 * Draws arrow-kind projectiles as two crossed quads along their heading. Its static arrow and
 * sprite drawers are shared by the other flat projectile and effect renderers.
 */
final class LegacyProjectileArrowRenderer extends EntityRenderer<LegacyProjectile> {
    /**
     * Supplies the length, the per-tick texture and the far-render flag.
     */
    private final LegacyProjectileRenderMetadata.Definition definition;

    LegacyProjectileArrowRenderer(EntityRendererProvider.Context context, LegacyProjectileRenderMetadata.Definition definition) {
        super(context);
        this.definition = definition;
    }

    @Override
    public boolean shouldRender(LegacyProjectile projectile, Frustum frustum, double camX, double camY, double camZ) {
        // Far-render projectiles skip culling within about 316 blocks, as in the sprite renderer.
        return definition.farRender() ? projectile.distanceToSqr(camX, camY, camZ) < 100_000.0D
                : super.shouldRender(projectile, frustum, camX, camY, camZ);
    }

    @Override
    public void render(LegacyProjectile projectile, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        arrow(projectile.yRotO, projectile.getYRot(), projectile.xRotO, projectile.getXRot(), partialTick,
                getTextureLocation(projectile), definition.scale(), pose, buffers, light);
        super.render(projectile, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile projectile) {
        // Chosen by tickCount, so animated textures advance one frame per tick.
        return definition.textureForTick(projectile.tickCount);
    }

    /**
     * Two quads crossed along the heading, length blocks long and a fifth of that wide; yaw and
     * pitch are interpolated between the last and current tick.
     */
    static void arrow(float yawO, float yaw, float pitchO, float pitch, float partialTick, ResourceLocation texture,
            float length, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        // The -90 lines the quads' x axis up with the heading. Interpolation keeps the turn smooth
        // between ticks.
        pose.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTick, yawO, yaw) - 90.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTick, pitchO, pitch)));
        // No culling, so both faces of each quad show.
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        float half = length * 0.5F;
        // This is the half-width. A length of 1 gives quads 1 long and 0.2 wide.
        float width = length * 0.1F;
        for (int i = 0; i < 2; i++) {
            // The turns accumulate, so the two quads sit at 90° and 180°, at right angles. popPose
            // undoes both.
            pose.mulPose(Axis.XP.rotationDegrees(90.0F));
            PoseStack.Pose last = pose.last();
            vertex(vertices, last, light, -half, -width, 0.0F, 0.0F, 1.0F, 255);
            vertex(vertices, last, light, half, -width, 0.0F, 1.0F, 1.0F, 255);
            vertex(vertices, last, light, half, width, 0.0F, 1.0F, 0.0F, 255);
            vertex(vertices, last, light, -half, width, 0.0F, 0.0F, 0.0F, 255);
        }
        pose.popPose();
    }

    /**
     * A translucent camera-facing quad size blocks across, turned spin degrees about the view
     * axis; like the other sprites it spans -0.25 to 0.75 of its height around the origin.
     */
    static void sprite(EntityRenderDispatcher dispatcher, ResourceLocation texture, float size, float spin, float alpha,
            PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Scaling comes before the camera turn, so size applies evenly on every axis.
        pose.scale(size, size, size);
        pose.mulPose(dispatcher.cameraOrientation());
        // With the camera orientation, this makes the quad face the viewer.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(spin));
        PoseStack.Pose last = pose.last();
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityTranslucent(texture));
        // Alpha is clamped to 0–255. An alpha of 0.5 gives 128.
        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        vertex(vertices, last, light, -0.5F, -0.25F, 0.0F, 0.0F, 1.0F, a);
        vertex(vertices, last, light, 0.5F, -0.25F, 0.0F, 1.0F, 1.0F, a);
        vertex(vertices, last, light, 0.5F, 0.75F, 0.0F, 1.0F, 0.0F, a);
        vertex(vertices, last, light, -0.5F, 0.75F, 0.0F, 0.0F, 0.0F, a);
        pose.popPose();
    }

    /**
     * Two upright quads crossed about the y axis, each half blocks either side of it and height
     * tall from the origin up.
     */
    static void crossedQuads(VertexConsumer vertices, PoseStack pose, int light, float half, float height, int alpha) {
        // The 90° turns accumulate on the caller's pose, leaving it turned 180° about y. Callers
        // must push and pop around this call.
        for (int i = 0; i < 2; i++) {
            pose.mulPose(Axis.YP.rotationDegrees(90.0F));
            PoseStack.Pose last = pose.last();
            vertex(vertices, last, light, -half, 0.0F, 0.0F, 0.0F, 1.0F, alpha);
            vertex(vertices, last, light, half, 0.0F, 0.0F, 1.0F, 1.0F, alpha);
            vertex(vertices, last, light, half, height, 0.0F, 1.0F, 0.0F, alpha);
            vertex(vertices, last, light, -half, height, 0.0F, 0.0F, 0.0F, alpha);
        }
    }

    static void vertex(VertexConsumer vertices, PoseStack.Pose pose, int light, float x, float y, float z, float u, float v, int alpha) {
        // The tint is white, so the texture shows as-is. Overlay and packed light are split into
        // their low and high 16-bit halves. Every vertex gets the same up normal, transformed by
        // the pose.
        vertices.addVertex(pose.pose(), x, y, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & 0xFFFF, OverlayTexture.NO_OVERLAY >>> 16 & 0xFFFF)
                .setUv2(light & 0xFFFF, light >>> 16 & 0xFFFF)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
