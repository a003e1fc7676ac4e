/*
 * Draws a tentacle entity as two layers from one baked model: an opaque cutout body and a
 * translucent portal. The model's animation is driven by the entity's tick count plus the partial
 * tick. The pose is scaled by the entity's size and, when the entity is inverted, mirrored
 * vertically. A push/pop pair wraps that transform so it does not reach the base renderer. A mob
 * that is not a tentacle entity is never drawn, and it never passes the visibility check.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.entity.LegacyCthulhuTentacleEntity;

/**
 * Renders the tentacle body and its translucent portal, scaled by the
 * entity's size and flipped when the tentacle is inverted.
 */
final class LegacyCthulhuTentacleRenderer extends EntityRenderer<LegacyMob> {

    private static final ResourceLocation TEXTURE =
            texture("textures/entity/cthulhu/tentacle.png");
    private static final ResourceLocation PORTAL_TEXTURE =
            texture("textures/particle/tentacle_portal.png");

    private final LegacyCthulhuTentacleModel model;

    LegacyCthulhuTentacleRenderer(EntityRendererProvider.Context context) {
        super(context);
        LayerDefinition definition = LegacyCthulhuTentacleModel.createLayer();
        this.model = new LegacyCthulhuTentacleModel(definition.bakeRoot());
        // A zero shadow radius means no ground shadow is drawn under the tentacle.
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(
            LegacyMob entity, Frustum frustum, double cameraX, double cameraY, double cameraZ
    ) {
        if (!(entity instanceof LegacyCthulhuTentacleEntity tentacle)) {
            return false;
        }
        // The culling box grows by twice the size on every side; for example, size 3 widens it by
        // 6 blocks each way, so a model larger than its hitbox stays drawn while part of it is on
        // screen.
        return frustum.isVisible(entity.getBoundingBox().inflate(2.0D * tentacle.getSize()));
    }

    @Override
    public void render(
            LegacyMob entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight
    ) {
        if (!(entity instanceof LegacyCthulhuTentacleEntity tentacle)) {
            return;
        }

        // Adding the partial tick to the tick count gives the animation a fractional age, so
        // motion is smooth between ticks; the other animation inputs are fixed at zero.
        model.setupAnim(tentacle, 0.0F, 0.0F, tentacle.tickCount + partialTick, 0.0F, 0.0F);
        poseStack.pushPose();
        float size = tentacle.getSize();
        // Inverted tentacles shift up by the box height first and then mirror Y, so the flipped
        // model hangs from the top of the box instead of pointing below it.
        if (tentacle.isInverted()) {
            poseStack.translate(0.0F, tentacle.getBbHeight(), 0.0F);
            poseStack.scale(size, -size, size);
        } else {
            poseStack.scale(size, size, size);
        }

        // Backface culling is off for the body, so the negative Y scale, which reverses triangle
        // winding, still leaves its faces visible.
        VertexConsumer body = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        model.renderBody(poseStack, body, packedLight, OverlayTexture.NO_OVERLAY);

        // The portal uses the same transformed pose as the body, but with a translucent render
        // type and its own texture.
        VertexConsumer portal = bufferSource.getBuffer(RenderType.entityTranslucent(PORTAL_TEXTURE));
        model.renderPortal(poseStack, portal, packedLight, OverlayTexture.NO_OVERLAY);
        // The pose is popped before the base render so anything drawn there is neither scaled nor
        // flipped.
        poseStack.popPose();
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }

    /**
     * Every texture id here is built in the "lostinfinity" namespace.
     */
    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }
}
