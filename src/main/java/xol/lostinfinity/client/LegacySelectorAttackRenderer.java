/*
 * Renders the selector strike as a translucent, full-bright slim player model whose right arm
 * chops down in a ten-tick cycle, turned to follow the projectile's interpolated yaw.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import xol.lostinfinity.content.LegacyProjectile;

/**
 * The selector strike is a spectral, player-sized afterimage swinging its right arm down every ten
 * ticks while it jumps between targets. (Its caster is known to the server only.)
 */
final class LegacySelectorAttackRenderer extends EntityRenderer<LegacyProjectile> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/particle/spectral.png");

    private final PlayerModel<LivingEntity> model;

    LegacySelectorAttackRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        // A zero radius means no ground shadow is drawn under the afterimage.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LegacyProjectile projectile, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Fraction of the current ten-tick swing, from 0 up to just under 1. For example,
        // tickCount 23 with partialTick 0.5 gives 3.5 / 10 = 0.35, so the arm sits at -2.8 + 0.35
        // * 2.5 = -1.925 rad.
        float swing = ((projectile.tickCount + partialTick) % 10.0F) / 10.0F;
        model.setAllVisible(true);
        for (ModelPart part : new ModelPart[] {model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg}) {
            // One model is shared by every strike this renderer draws, so all parts are reset each
            // frame before the arm is posed.
            part.resetPose();
        }
        // The arm goes from raised overhead (-2.8 rad) to forward (-0.3 rad) in each swing.
        model.rightArm.xRot = Mth.lerp(swing, -2.8F, -0.3F);
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - Mth.lerp(partialTick, projectile.yRotO, projectile.getYRot())));
        // Flipping x and y and dropping by about 1.5 blocks matches the transform vanilla uses for
        // living entities, so the model stands upright with its feet at the entity position.
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.translate(0.0D, -1.501D, 0.0D);
        // 0xF000F0 is full-bright light, so the light passed in is ignored. The colour is 60%
        // opaque, with a tint of red 0.8, green 0.6 and blue 1.0.
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(getTextureLocation(projectile))), 0xF000F0,
                OverlayTexture.NO_OVERLAY, FastColor.ARGB32.colorFromFloat(0.6F, 0.8F, 0.6F, 1.0F));
        pose.popPose();
        super.render(projectile, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile projectile) {
        return TEXTURE;
    }
}
