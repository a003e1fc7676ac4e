/*
 * Draws rift mobs as a translucent model at five times scale, animated by age plus partialTick.
 * The texture cycles through three frames on a 15-tick cycle, with a boss set chosen when the
 * recovered id is "cthulhu_rift". Alpha comes from the entity when it is one of the two rift
 * classes and is otherwise 1.0, then travels to the model packed into the color argument.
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
import net.minecraft.util.FastColor;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyRiftEntity;
import xol.lostinfinity.entity.LegacyCthulhuRiftEntity;

final class LegacyRiftRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation RIFT_1 = texture("textures/entity/rift/rift1.png");
    private static final ResourceLocation RIFT_2 = texture("textures/entity/rift/rift2.png");
    private static final ResourceLocation RIFT_3 = texture("textures/entity/rift/rift3.png");
    private static final ResourceLocation BOSS_RIFT_1 = texture("textures/entity/rift/boss_rift1.png");
    private static final ResourceLocation BOSS_RIFT_2 = texture("textures/entity/rift/boss_rift2.png");
    private static final ResourceLocation BOSS_RIFT_3 = texture("textures/entity/rift/boss_rift3.png");

    private final LegacyRiftModel model;

    LegacyRiftRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The layer is built and baked directly instead of through context.bakeLayer, so no layer
        // location has to be registered, and each renderer gets its own baked copy.
        LayerDefinition layer = LegacyRiftModel.createLayer();
        this.model = new LegacyRiftModel(layer.bakeRoot());
        this.shadowRadius = 0.5F;
    }

    @Override
    public boolean shouldRender(LegacyMob entity, Frustum camera, double camX, double camY, double camZ) {
        // The rift is drawn at five times scale, so frustum culling by its bounds is skipped.
        return true;
    }

    @Override
    public void render(LegacyMob entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // Age plus partialTick makes the model animation advance smoothly between ticks.
        float animationTicks = entity.tickCount + partialTick;
        model.setupAnim(entity, 0.0F, 0.0F, animationTicks, 0.0F, 0.0F);

        ResourceLocation texture = textureFor(entity);
        float alpha = alphaFor(entity);
        pose.pushPose();
        pose.scale(5.0F, 5.0F, 5.0F);
        // A translucent render type is needed so an alpha below 1.0 actually blends the rift with
        // what is behind it.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(texture));
        model.renderToBuffer(pose, buffer, packedLight, OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.colorFromFloat(alpha, 1.0F, 1.0F, 1.0F));
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return textureFor(entity);
    }

    private static ResourceLocation textureFor(LegacyMob entity) {
        boolean boss = "cthulhu_rift".equals(entity.getRecoveredId());
        // Frames over tickCount % 15: remainders 0, 2, 4, 6 use frame 2; 1 and 5 use frame 3; 3
        // and 7–14 use frame 1. For example, tick 17 gives 2, which is frame 2.
        return switch (entity.tickCount % 15) {
            case 0, 2, 4, 6 -> boss ? BOSS_RIFT_2 : RIFT_2;
            case 1, 5 -> boss ? BOSS_RIFT_3 : RIFT_3;
            default -> boss ? BOSS_RIFT_1 : RIFT_1;
        };
    }

    private static float alphaFor(LegacyMob entity) {
        // Only these two classes supply an alpha; any other LegacyMob drawn here stays fully
        // opaque.
        if (entity instanceof LegacyRiftEntity rift) {
            return rift.getAlpha();
        }
        if (entity instanceof LegacyCthulhuRiftEntity cthulhuRift) {
            return cthulhuRift.getAlpha();
        }
        return 1.0F;
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }
}
