/*
 * Draws a translucent textured square for a projectile entity, 0.5 units across, in the local pose
 * the dispatcher provides. The square stands upright across the owning player's horizontal look
 * direction and spins about that direction as the entity's tick count grows. Nothing is drawn when
 * the entity has no owner id or that player is not in the entity's level. Frustum culling is
 * bypassed and the shadow is disabled.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyProjectile;

/** Renders the wormhole portal effect as a quad spinning around the caster's horizontal look direction. */
final class LegacyWormholePortalRenderer extends EntityRenderer<LegacyProjectile> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity",
            "textures/particle/wormhole_portal.png");

    LegacyWormholePortalRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(LegacyProjectile entity, Frustum culler,
            double x, double y, double z) {
        // Returning true skips the frustum test, so render runs whenever the dispatcher reaches
        // this entity.
        return true;
    }

    @Override
    public void render(LegacyProjectile entity, float yaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        if (entity.getOwnerId() == null)
            return;
        Player owner = entity.level().getPlayerByUUID(entity.getOwnerId());
        if (owner == null)
            return;

        // Dropping the vertical part of the look leaves a horizontal axis; looking straight up or
        // down makes it near zero, so +Z is used instead to keep the quad from collapsing.
        Vec3 look = owner.getLookAngle().normalize();
        Vec3 forward = new Vec3(look.x, 0.0D, look.z);
        if (forward.lengthSqr() < 1.0E-8D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // A horizontal vector perpendicular to forward, e.g. forward (0,0,1) gives side (1,0,0).
        Vec3 side = new Vec3(forward.z, 0.0D, -forward.x);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // Angle in radians: one radian every 10 ticks, so a full turn takes about 63 ticks.
        double angle = entity.tickCount / 10.0D;
        side = rotate(side, forward, angle);
        up = rotate(up, forward, angle);
        float half = 0.25F;

        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // Corners run top-left, bottom-left, bottom-right, top-right around the centre, each 0.25
        // out along side and up.
        Vec3 a = side.scale(-half).add(up.scale(half));
        Vec3 b = side.scale(-half).add(up.scale(-half));
        Vec3 c = side.scale(half).add(up.scale(-half));
        Vec3 d = side.scale(half).add(up.scale(half));
        vertex(consumer, pose, a, 0.0F, 1.0F, packedLight);
        vertex(consumer, pose, b, 0.0F, 0.0F, packedLight);
        vertex(consumer, pose, c, 1.0F, 0.0F, packedLight);
        vertex(consumer, pose, d, 1.0F, 1.0F, packedLight);
    }

    /**
     * Rodrigues' rotation of vector about axis by angle; the result is a pure rotation only when
     * axis has unit length.
     */
    private static Vec3 rotate(Vec3 vector, Vec3 axis, double angle) {
        double cosine = Math.cos(angle);
        double sine = Math.sin(angle);
        return vector.scale(cosine)
                .add(axis.cross(vector).scale(sine))
                .add(axis.scale(axis.dot(vector) * (1.0D - cosine)));
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 offset, float u, float v,
            int packedLight) {
        // Alpha 178 of 255 gives roughly 70% opacity; overlay and packed light are split into
        // their low and high 16-bit halves, and the normal is fixed at straight up.
        consumer.addVertex(pose.pose(), (float) offset.x, (float) offset.y, (float) offset.z)
                .setColor(255, 255, 255, 178)
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & 0xFFFF, OverlayTexture.NO_OVERLAY >>> 16 & 0xFFFF)
                .setUv2(packedLight & 0xFFFF, packedLight >>> 16 & 0xFFFF)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile entity) {
        return TEXTURE;
    }
}
