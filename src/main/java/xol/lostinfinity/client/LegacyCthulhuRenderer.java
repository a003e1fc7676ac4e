package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.entity.LegacyCthulhuEntity;

/** Draws the boss model, posed by its JSON animations and turned to the body yaw. */
final class LegacyCthulhuRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/entity/cthulhu/cthulhu.png");

    /**
     * The model is baked once per renderer and shared by every boss it draws. setupAnim reposes it
     * before each draw.
     */
    private final LegacyCthulhuModel model = new LegacyCthulhuModel(LegacyCthulhuModel.createLayer().bakeRoot());

    LegacyCthulhuRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 4.0F;
    }

    @Override
    public boolean shouldRender(LegacyMob entity, Frustum frustum, double camX, double camY, double camZ) {
        // The model stands about 14 blocks tall and spreads its wings far outside the entity box.
        return frustum.isVisible(entity.getBoundingBox().inflate(16.0D));
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Only the boss entity has this model. Any other mob given this renderer draws nothing.
        if (!(entity instanceof LegacyCthulhuEntity cthulhu)) {
            return;
        }
        // Only the age drives the pose; limb swing and head angles go in as 0.
        model.setupAnim(cthulhu, 0.0F, 0.0F, cthulhu.tickCount + partialTick, 0.0F, 0.0F);
        // The push and pop keep the turn and flip from reaching the name tag that super.render
        // draws.
        pose.pushPose();
        // Model space points y down with the ground at 24 units, so it is flipped and lifted as
        // living-entity models are.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        pose.scale(-1.0F, -1.0F, 1.0F);
        // 24 model units make 1.5 blocks at 16 units a block.
        pose.translate(0.0D, -1.501D, 0.0D);
        // NoCull draws both faces of every part. The all-ones color leaves the texture untinted
        // and opaque.
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }
}
