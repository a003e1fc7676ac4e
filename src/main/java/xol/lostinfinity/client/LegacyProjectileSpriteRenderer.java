/*
 * Draws a projectile as one camera-facing textured quad whose size, animation frame and
 * far-rendering behaviour come from the Definition given at construction. shouldRender either uses
 * a plain distance check or defers to the normal frustum test. render scales and turns the pose to
 * face the camera, writes the quad using the entity's light and restores the pose before calling
 * the base render. getTextureLocation picks the frame from the projectile's tick count.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;

final class LegacyProjectileSpriteRenderer
        extends EntityRenderer<LegacyProjectile> {
    private final LegacyProjectileRenderMetadata.Definition definition;

    LegacyProjectileSpriteRenderer(
            EntityRendererProvider.Context context,
            LegacyProjectileRenderMetadata.Definition definition) {
        super(context);
        this.definition = definition;
    }

    @Override
    public boolean shouldRender(
            LegacyProjectile projectile,
            Frustum frustum,
            double cameraX,
            double cameraY,
            double cameraZ) {
        // Far-rendering projectiles skip the frustum test and are drawn within a squared distance
        // of 100000, a radius of about 316 blocks.
        if (definition.farRender()) {
            double x = cameraX - projectile.getX();
            double y = cameraY - projectile.getY();
            double z = cameraZ - projectile.getZ();
            return x * x + y * y + z * z < 100_000.0D;
        }
        return super.shouldRender(projectile, frustum, cameraX, cameraY, cameraZ);
    }

    @Override
    public void render(
            LegacyProjectile projectile,
            float yaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight) {
        poseStack.pushPose();
        // The definition's scale is halved; a scale of 2 gives a quad 1 block wide and 1 block
        // tall.
        float scale = definition.scale() * 0.5F;
        poseStack.scale(scale, scale, scale);
        // Camera orientation turns the quad toward the viewer, and the half turn about Y flips it
        // so its front side faces the camera.
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));

        PoseStack.Pose pose = poseStack.last();
        VertexConsumer vertices = buffers.getBuffer(
                RenderType.entityCutoutNoCull(getTextureLocation(projectile)));

        // The quad spans x from -0.5 to 0.5 and y from -0.25 to 0.75, so it sits mostly above the
        // entity's origin, with v = 1 on the bottom edge.
        vertex(vertices, pose, packedLight, -0.5F, -0.25F, 0.0F, 1.0F);
        vertex(vertices, pose, packedLight, 0.5F, -0.25F, 1.0F, 1.0F);
        vertex(vertices, pose, packedLight, 0.5F, 0.75F, 1.0F, 0.0F);
        vertex(vertices, pose, packedLight, -0.5F, 0.75F, 0.0F, 0.0F);
        // The pose is popped before super.render so whatever the base renderer draws is not scaled
        // or rotated.
        poseStack.popPose();
        super.render(projectile, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile projectile) {
        return definition.textureForTick(projectile.tickCount);
    }

    private static void vertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            int packedLight,
            float x,
            float y,
            float u,
            float v) {
        // Unlike the portal renderers, this quad takes the entity's packed light split into two
        // 16-bit halves, and its overlay is always NO_OVERLAY.
        vertices.addVertex(pose.pose(), x, y, 0.0F)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & 0xFFFF,
                        OverlayTexture.NO_OVERLAY >>> 16 & 0xFFFF)
                .setUv2(packedLight & 0xFFFF, packedLight >>> 16 & 0xFFFF)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
