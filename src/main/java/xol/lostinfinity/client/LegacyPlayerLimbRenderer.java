package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import xol.lostinfinity.content.LegacyMob;

/**
 * One severed player part, lying flat: limb index 0 is the head, 1 the body, 2 and 3 the right and
 * left arm, 4 and 5 the right and left leg. It wears its owner's skin when the owner is a client
 * player.
 */
final class LegacyPlayerLimbRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation DEFAULT_SKIN = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png");

    private final PlayerModel<LivingEntity> model;

    LegacyPlayerLimbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        // Quarter-block shadow radius, unlike the shadowless ghost.
        this.shadowRadius = 0.25F;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        ModelPart[] parts = {model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        // The limb index must be 0 to 5; any other value throws.
        ModelPart limb = parts[entity.getPlayerLimbIndex()];
        // The model is shared by every limb this renderer draws, so any rotation left by an
        // earlier draw is cleared first.
        limb.resetPose();
        // The part is moved to the model origin, so it lies at the entity position.
        limb.x = 0.0F;
        limb.y = 0.0F;
        limb.z = 0.0F;
        pose.pushPose();
        // Faces the entity's yaw before the part is tipped over.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        pose.translate(0.0D, 0.125D, 0.0D);
        // The 90° turn about x lays the upright part flat.
        pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        // This is the usual model-space flip.
        pose.scale(-1.0F, -1.0F, 1.0F);
        // Uses the world light passed in, so the part darkens with its surroundings.
        limb.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))), light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        // The owner is looked up each frame. Without a client-player owner, the default slim skin
        // is used.
        return entity.getRecoveredOwner() instanceof AbstractClientPlayer owner ? owner.getSkin().texture() : DEFAULT_SKIN;
    }
}
