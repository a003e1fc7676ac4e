/*
 * Draws the luminous guardian laser as 20 one-block segments running from the projectile toward
 * its target. Each segment is made of two slanted textured quads, whose height grows with the
 * entity's age in ticks. render checks the time, the endpoints and the direction. It takes the
 * height from beamHeight, builds a horizontal perpendicular, and writes the quads through quad and
 * vertex at full brightness. Unlike the gun beam, it uses tickCount, a fixed alpha of 255 and no
 * fade.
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
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyProjectile;

final class LegacyLuminousGuardianLaserRenderer extends EntityRenderer<LegacyProjectile> {
    private static final ResourceLocation BEAM = texture("textures/particle/luminous_beam.png");
    private static final ResourceLocation END = texture("textures/particle/luminous_beam_end.png");

    LegacyLuminousGuardianLaserRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(LegacyProjectile entity, Frustum frustum, double camX, double camY, double camZ) {
        // The frustum is ignored, and the beam is drawn whenever the entity's position is finite.
        return isFinite(entity.position());
    }

    @Override
    public void render(LegacyProjectile entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        float tick = entity.tickCount + partialTick;
        // Rejects a NaN or infinite time and the first two ticks.
        if (!Float.isFinite(tick) || tick <= 2.0F) return;

        Vec3 start = entity.position();
        Vec3 end = entity.getLuminousTargetPosition();
        if (!isFinite(start) || !isFinite(end)) {
            return;
        }
        Vec3 vector = end.subtract(start);
        double vectorLengthSquared = vector.lengthSqr();
        // The squared length is checked on its own, because very large finite components can
        // overflow to infinity when squared.
        if (!isFinite(vector) || !Double.isFinite(vectorLengthSquared)
                || vectorLengthSquared < 0.00000001D) {
            return;
        }
        vector = vector.normalize();
        if (!isFinite(vector)) {
            return;
        }

        float length = beamHeight(tick);
        if (length <= 0.0F) return;
        // The end texture is shown only while the time is strictly between 7 and 21.
        ResourceLocation texture = tick > 7.0F && tick < 21.0F ? END : BEAM;
        var consumer = buffer.getBuffer(RenderType.entityTranslucent(texture));
        int distance = 20;
        float halfWidth = 0.13F;
        // Turns the direction's horizontal part a quarter turn, so that (1, 0, 0) becomes (0, 0,
        // 1). A straight vertical beam has no horizontal part, so it falls back to the X axis.
        Vec3 perpendicular = new Vec3(-vector.z, 0.0D, vector.x);
        if (perpendicular.lengthSqr() < 0.00000001D) {
            perpendicular = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            perpendicular = perpendicular.normalize();
        }
        if (!isFinite(perpendicular)) {
            return;
        }

        // Each quad runs from its -halfWidth edge at height length to its +halfWidth edge at the
        // segment's own y, which makes it a slanted ribbon 0.26 wide. The second quad offsets
        // along world Z instead of along the perpendicular.
        for (int i = 0; i < distance; i++) {
            Vec3 segmentStart = vector.scale(i);
            Vec3 segmentEnd = vector.scale(i + 1.0D);
            quad(consumer, poseStack.last(),
                    segmentStart.add(perpendicular.scale(-halfWidth)), segmentStart.y + length,
                    segmentEnd.add(perpendicular.scale(-halfWidth)), segmentEnd.y + length,
                    segmentEnd.add(perpendicular.scale(halfWidth)), segmentEnd.y,
                    segmentStart.add(perpendicular.scale(halfWidth)), segmentStart.y,
                    255);
            quad(consumer, poseStack.last(),
                    segmentStart.add(new Vec3(0.0D, 0.0D, -halfWidth)), segmentStart.y + length,
                    segmentEnd.add(new Vec3(0.0D, 0.0D, -halfWidth)), segmentEnd.y + length,
                    segmentEnd.add(new Vec3(0.0D, 0.0D, halfWidth)), segmentEnd.y,
                    segmentStart.add(new Vec3(0.0D, 0.0D, halfWidth)), segmentStart.y,
                    255);
        }
    }

    private static float beamHeight(float tick) {
        // Same curve as the gun beam, with the bend at 7 instead of 22. At tick 5 it is 0.004 * 5
        // = 0.02. At tick 10 it is (0.004 + 0.003 * 5) * 3 + 0.08 = 0.137. The clamp caps it at
        // 1.6.
        float length = 0.08F;
        float lengthGrowth = 0.004F;
        if (tick > 7.0F) {
            float acceleratingLengthGrowth = 0.003F;
            length = (lengthGrowth + acceleratingLengthGrowth * (tick / 2.0F)) * (tick - 7.0F) + length;
        } else {
            length = lengthGrowth * tick;
        }
        return Mth.clamp(length, 0.0F, 1.6F);
    }

    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer consumer, PoseStack.Pose pose,
            Vec3 p1, double y1, Vec3 p2, double y2, Vec3 p3, double y3, Vec3 p4, double y4, int alpha) {
        // The UV corners go (0,1), (1,1), (1,0), (0,0) in the order the points are passed.
        vertex(consumer, pose, p1.x, y1, p1.z, 0.0F, 1.0F, alpha);
        vertex(consumer, pose, p2.x, y2, p2.z, 1.0F, 1.0F, alpha);
        vertex(consumer, pose, p3.x, y3, p3.z, 1.0F, 0.0F, alpha);
        vertex(consumer, pose, p4.x, y4, p4.z, 0.0F, 0.0F, alpha);
    }

    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer consumer, PoseStack.Pose pose,
            double x, double y, double z, float u, float v, int alpha) {
        // Vertices are opaque white with no overlay. The overlay is split into low and high 16
        // bits, and light (240, 240) makes them fully bright.
        consumer.addVertex(pose.pose(), (float) x, (float) y, (float) z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & '\uffff', OverlayTexture.NO_OVERLAY >>> 16 & '\uffff')
                .setUv2(240, 240)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile entity) {
        return BEAM;
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }

    private static boolean isFinite(Vec3 vector) {
        return vector != null
                && Double.isFinite(vector.x)
                && Double.isFinite(vector.y)
                && Double.isFinite(vector.z);
    }
}
