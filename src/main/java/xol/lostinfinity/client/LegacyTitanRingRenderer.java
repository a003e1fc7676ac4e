/*
 * Renders a projectile as the spinning ring model. The constructor bakes LAYER into a
 * LegacyTitanRingModel. render lowers, spins and scales the pose, tints only the alpha from the
 * projectile, and then lets the base renderer run.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Objects;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;

import xol.lostinfinity.content.LegacyProjectile;

final class LegacyTitanRingRenderer extends EntityRenderer<LegacyProjectile> {

    /**
     * bakeLayer in the constructor looks up this location, so a layer definition must already be
     * registered under it.
     */
    static final ModelLayerLocation LAYER = new ModelLayerLocation(location("legacy/titan_ring"), "main");

    private static final ResourceLocation TEXTURE = location("textures/entity/titan_ring.png");

    private final LegacyTitanRingModel model;

    LegacyTitanRingRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new LegacyTitanRingModel(context.bakeLayer(LAYER));
    }

    @Override
    public void render(
            LegacyProjectile projectile,
            float yaw,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight) {
        pose.pushPose();
        // The model is lowered by 0.75 before spinning and scaling, so this offset is in unscaled
        // units.
        pose.translate(0, -0.75f, 0);
        // 8 degrees of spin per tick
        float spin = ((projectile.tickCount - 1) + partialTick) * 8.0f;
        pose.mulPose(Axis.YP.rotationDegrees(spin));
        pose.scale(0.7f, 0.7f, 0.7f);
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(TEXTURE));
        // The alpha argument comes first, followed by white RGB, so only transparency follows the
        // projectile's ring alpha.
        int color = FastColor.ARGB32.colorFromFloat(projectile.getTitanRingAlpha(), 1.0f, 1.0f, 1.0f);
        this.model.renderToBuffer(pose, consumer, packedLight, OverlayTexture.NO_OVERLAY, color);
        // The pose is popped before super.render so that the base renderer's drawing does not
        // inherit the offset, spin or scale.
        pose.popPose();
        super.render(projectile, yaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile projectile) {
        return TEXTURE;
    }

    private static ResourceLocation location(String path) {
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }

}
