/*
 * Draws a laser beam for a projectile as a strip of 90 one-block textured quads that runs from the
 * entity toward its laser target. The beam's height grows with the charge value. render reads the
 * charge and partial tick as a time value and checks the position and direction. It then works out
 * the height, picks the texture and fade, and sends the corners through quad and vertex at full
 * brightness.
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

final class LegacyLaserGunBeamRenderer extends EntityRenderer<LegacyProjectile> {
    private static final ResourceLocation BEAM = texture("textures/particle/laser_beam.png");
    private static final ResourceLocation END = texture("textures/particle/laser_beam_blue_bright.png");

    LegacyLaserGunBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(LegacyProjectile entity, Frustum frustum, double camX, double camY, double camZ) {
        // Frustum culling is skipped, because the beam reaches 90 blocks from the entity, far past
        // its own bounding box.
        return true;
    }

    @Override
    public void render(LegacyProjectile entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        float tick = entity.getLaserCharge() + partialTick;
        // Nothing is drawn until the charge plus partial tick passes 2.
        if (tick <= 2.0F) return;

        Vec3 vector = entity.getLaserTargetPosition().subtract(entity.position());
        // Rejects non-finite coordinates and targets closer than 1e-4 blocks (squared length below
        // 1e-8), where normalize would give no usable direction.
        if (!isFinite(entity.position()) || !isFinite(vector) || vector.lengthSqr() < 0.00000001D) {
            return;
        }
        vector = vector.normalize();
        if (!isFinite(vector)) {
            return;
        }

        float length = 0.08F;
        float lengthGrowth = 0.004F;
        // The height grows linearly until 22 and faster after that. At tick 20 it is 0.004 * 20 =
        // 0.08. At tick 30 it is (0.004 + 0.003 * 15) * 8 + 0.08 = 0.472. The clamp below caps it
        // at 1.6.
        if (tick > 22.0F) {
            float acceleratingLengthGrowth = 0.003F;
            length = (lengthGrowth + acceleratingLengthGrowth * (tick / 2.0F)) * (tick - 22.0F) + length;
        } else {
            length = lengthGrowth * tick;
        }
        length = Mth.clamp(length, 0.0F, 1.6F);
        if (length <= 0.0F) return;

        // The bright end texture is used only while the time value is strictly between 34 and 38.
        ResourceLocation texture = tick > 34.0F && tick < 38.0F ? END : BEAM;
        var consumer = buffer.getBuffer(RenderType.entityTranslucent(texture));
        // Fade starts at 32 and drops by 0.125 per tick, so at 36 the alpha factor is 0.5, and at
        // 40 and later it is 0.
        float fade = tick > 32.0F ? Mth.clamp(1.0F - 0.125F * (tick - 32.0F), 0.0F, 1.0F) : 1.0F;
        PoseStack.Pose pose = poseStack.last();
        // Coordinates are relative to the entity, since they are not offset by its position.
        // Segment i runs from i to i + 1 blocks along the unit direction.
        for (int i = 0; i < 90; i++) {
            Vec3 start = vector.scale(i);
            Vec3 end = vector.scale(i + 1.0D);
            // The bottom edge is set so that each quad spans the beam height centred 0.5 above the
            // beam line at that point.
            double b0 = start.y - length / 2.0D + 0.5D;
            double b1 = end.y - length / 2.0D + 0.5D;
            quad(consumer, pose,
                    start.x, b0 + length, start.z,
                    start.x, b0, start.z,
                    end.x, b1, end.z,
                    end.x, b1 + length, end.z,
                    fade);
        }
    }

    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer consumer, PoseStack.Pose pose,
            double x1, double y1, double z1,
            double x2, double y2, double z2,
            double x3, double y3, double z3,
            double x4, double y4, double z4,
            float alpha) {
        // Corners go top-start, bottom-start, bottom-end, top-end, so the texture's V axis runs
        // across the beam's height.
        vertex(consumer, pose, x1, y1, z1, 0.0F, 1.0F, alpha);
        vertex(consumer, pose, x2, y2, z2, 0.0F, 0.0F, alpha);
        vertex(consumer, pose, x3, y3, z3, 1.0F, 0.0F, alpha);
        vertex(consumer, pose, x4, y4, z4, 1.0F, 1.0F, alpha);
    }

    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer consumer, PoseStack.Pose pose,
            double x, double y, double z, float u, float v, float alpha) {
        // Vertices are white, tinted only by alpha. The no-overlay value is split into its low and
        // high 16 bits, and light (240, 240) makes the beam fully bright.
        consumer.addVertex(pose.pose(), (float) x, (float) y, (float) z)
                .setColor(255, 255, 255, Mth.floor(alpha * 255.0F))
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & '\uffff', OverlayTexture.NO_OVERLAY >>> 16 & '\uffff')
                .setUv2(240, 240)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile entity) {
        return BEAM;
    }

    private static boolean isFinite(Vec3 vector) {
        // Gives false for null and for any NaN or infinite component.
        return vector != null
                && Double.isFinite(vector.x)
                && Double.isFinite(vector.y)
                && Double.isFinite(vector.z);
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }
}
