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
import xol.lostinfinity.entity.LegacyCelestialStatueEntity;

/** Draws a celestial statue in its type's colour, posed by its JSON poses and turned to its yaw. */
final class LegacyCelestialStatueRenderer extends EntityRenderer<LegacyMob> {
    /**
     * The model is baked from its own layer, not from the context's model set, so it needs no
     * registered layer.
     */
    private final LegacyCelestialStatueModel model = new LegacyCelestialStatueModel(LegacyCelestialStatueModel.createLayer().bakeRoot());

    LegacyCelestialStatueRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 2.0F;
    }

    @Override
    public boolean shouldRender(LegacyMob entity, Frustum frustum, double camX, double camY, double camZ) {
        // The statue stands about 13 blocks tall, far above its entity box.
        return frustum.isVisible(entity.getBoundingBox().inflate(14.0D));
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Any other LegacyMob draws nothing here, not even the base render.
        if (!(entity instanceof LegacyCelestialStatueEntity statue)) {
            return;
        }
        // Only the age drives the pose, and limb swing and head angles stay 0.
        model.setupAnim(statue, 0.0F, 0.0F, statue.tickCount + partialTick, 0.0F, 0.0F);
        pose.pushPose();
        // Flipped and lifted like a living-entity model, whose space points y down.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        pose.scale(-1.0F, -1.0F, 1.0F);
        // 1.501 blocks is 24 model units of a sixteenth, the lift living-entity renderers use to
        // bring the model's feet to the ground.
        pose.translate(0.0D, -1.501D, 0.0D);
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(statue))), light,
                OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /** Types 1 to 3 are purple, blue and pink; any other type, 0 included, is red. */
    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        String colour = switch (entity.getCelestialStatueType()) {
            case 1 -> "purple";
            case 2 -> "blue";
            case 3 -> "pink";
            default -> "red";
        };
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/entity/cthulhu/celestial_" + colour + ".png");
    }
}
