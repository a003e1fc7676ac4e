/*
 * Renders a LegacyMob as a slim player model drawn at 60% opacity and full brightness, with no
 * shadow. The model is animated from the mob's tick age, then both arms are overridden. The whole
 * figure bobs on a sine wave, and the pose changes are popped before the base renderer runs.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMob;

/** A translucent spectral player figure that drifts up and down, arms held out before it. */
final class LegacyMultiverseGhostRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/particle/spectral.png");

    private final PlayerModel<LegacyMob> model;

    LegacyMultiverseGhostRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = entity.tickCount + partialTick;
        // The arm angles below are set after setupAnim, so they replace whatever angles it
        // computed.
        model.setupAnim(entity, 0.0F, 0.0F, age, 0.0F, entity.getXRot());
        // Arms reach forward, about 80 degrees up from hanging.
        model.rightArm.xRot = -1.4F;
        model.leftArm.xRot = -1.4F;
        pose.pushPose();
        // The bob is 0.15 blocks each way, with a period of about 2π/0.08 ≈ 79 ticks.
        pose.translate(0.0D, 0.15D * Mth.sin(age * 0.08F), 0.0D);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        // Player model space points y down, so the figure is flipped before it is drawn.
        pose.scale(-1.0F, -1.0F, 1.0F);
        // Moves the model's 1.5-block-high origin down so the feet sit at the entity position.
        pose.translate(0.0D, -1.501D, 0.0D);
        // 0xF000F0 is full block and sky light, so the ghost ignores world darkness.
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(TEXTURE)), 0xF000F0, OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.colorFromFloat(0.6F, 1.0F, 1.0F, 1.0F));
        // Popping first lets super.render draw the name tag with the unbobbed pose.
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }
}
