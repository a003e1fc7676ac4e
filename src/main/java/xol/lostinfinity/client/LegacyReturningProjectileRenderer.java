/*
 * Draws the returning-weapon projectiles; the Kind passed at construction decides between a flat
 * camera-facing quad (RAZOR) and a baked box model (every other kind). The constructor bakes
 * TRIDENT_LAYER or CHAKRAM_LAYER through the context, so definitions must be registered for those
 * locations. render isolates its transforms in a pushed pose, sends the work to renderRazor or
 * renderModel, then pops before the base renderer runs. getTextureLocation chooses the texture per
 * kind and, for TRIDENT, per entity.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyProjectile;

/**
 * Projectile renderer for the Lost Infinity weapon-returning entities.
 *
 * <p>The razor is drawn as a camera-facing sprite. Trident and chakram
 * projectiles use baked box models; chakrams spin with the entity's age.</p>
 */
final class LegacyReturningProjectileRenderer extends EntityRenderer<LegacyProjectile> {
    static final ModelLayerLocation TRIDENT_LAYER = new ModelLayerLocation(
            location("legacy/returning_trident"), "main");
    static final ModelLayerLocation CHAKRAM_LAYER = new ModelLayerLocation(
            location("legacy/ionic_chakram"), "main");

    private static final ResourceLocation RAZOR_TEXTURE =
            location("textures/projectiles/infinity_razor.png");
    private static final ResourceLocation TRIDENT_TEXTURE =
            location("textures/entity/infinity_trident.png");
    private static final ResourceLocation TRIDENT_MK2_TEXTURE =
            location("textures/entity/infinity_trident_mk2.png");
    private static final ResourceLocation CHAKRAM_TEXTURE =
            location("textures/3d/ionic_chakram.png");

    /**
     * Fixed for the renderer's lifetime; each kind gets its own renderer instance.
     */
    private final Kind kind;
    /**
     * Null only for RAZOR, which is drawn without a model.
     */
    @Nullable
    private final LegacyReturningProjectileModel model;

    LegacyReturningProjectileRenderer(EntityRendererProvider.Context context, Kind kind) {
        super(context);
        this.kind = kind;
        // The switch expression covers every Kind, so adding a constant forces a new case here and
        // in getTextureLocation. The bone names must match the parts added by the model's create
        // methods.
        this.model = switch (kind) {
            case RAZOR -> null;
            case TRIDENT, TRIDENT_MK2 -> new LegacyReturningProjectileModel(
                    context.bakeLayer(TRIDENT_LAYER), "trident");
            case IONIC_CHAKRAM, MINI_CHAKRAM -> new LegacyReturningProjectileModel(
                    context.bakeLayer(CHAKRAM_LAYER), "ring");
        };
    }

    @Override
    public void render(LegacyProjectile entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource bufferSource, int packedLight) {
        // The push/pop pair keeps the rotations and translations below from reaching the base
        // renderer's own drawing.
        pose.pushPose();
        if (kind == Kind.RAZOR) {
            renderRazor(pose, bufferSource, packedLight);
        } else {
            renderModel(entity, entityYaw, partialTick, pose, bufferSource, packedLight);
        }
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, bufferSource, packedLight);
    }

    private void renderRazor(PoseStack pose, MultiBufferSource bufferSource, int packedLight) {
        // Applying the camera orientation makes the quad face the viewer; the extra half turn
        // about Y shows its front side rather than its back.
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        PoseStack.Pose entry = pose.last();
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(RAZOR_TEXTURE));
        // The quad spans x -0.5..0.5 and y -0.25..0.75, so it sits mostly above the entity origin;
        // v is 1 at the bottom edge so the texture appears upright.
        vertex(buffer, entry, packedLight, -0.5F, -0.25F, 0.0F, 1.0F);
        vertex(buffer, entry, packedLight, 0.5F, -0.25F, 1.0F, 1.0F);
        vertex(buffer, entry, packedLight, 0.5F, 0.75F, 1.0F, 0.0F);
        vertex(buffer, entry, packedLight, -0.5F, 0.75F, 0.0F, 0.0F);
    }

    private void renderModel(LegacyProjectile entity, float entityYaw, float partialTick, PoseStack pose,
                             MultiBufferSource bufferSource, int packedLight) {
        if (model == null) {
            return;
        }
        // Lowers the model by 0.75 before rotating, so the spin turns about the shifted origin.
        pose.translate(0.0F, -0.75F, 0.0F);
        if (kind == Kind.IONIC_CHAKRAM || kind == Kind.MINI_CHAKRAM) {
            // Eight degrees per tick, smoothed by partialTick; for example tickCount 10 with
            // partialTick 0.5 gives 9.5 * 8 = 76 degrees, a full turn every 45 ticks.
            float spin = ((entity.tickCount - 1) + partialTick) * 8.0F;
            pose.mulPose(Axis.YP.rotationDegrees(spin));
        } else {
            // Non-spinning models are turned only by the yaw passed in, around Y.
            pose.mulPose(Axis.YP.rotationDegrees(entityYaw));
        }

        ResourceLocation texture = getTextureLocation(entity);
        VertexConsumer buffer = bufferSource.getBuffer(model.renderType(texture));
        model.renderToBuffer(pose, buffer, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile entity) {
        return switch (kind) {
            case RAZOR -> RAZOR_TEXTURE;
            // A plain TRIDENT switches to the MK2 texture when the entity reports an upgraded
            // weapon, while TRIDENT_MK2 always uses it.
            case TRIDENT -> entity.isUpgradedReturningWeapon() ? TRIDENT_MK2_TEXTURE : TRIDENT_TEXTURE;
            case TRIDENT_MK2 -> TRIDENT_MK2_TEXTURE;
            case IONIC_CHAKRAM, MINI_CHAKRAM -> CHAKRAM_TEXTURE;
        };
    }

    /**
     * Packed overlay and light ints are split into low and high 16-bit halves for the two UV
     * channels; the normal points up, transformed by the pose entry.
     */
    private static void vertex(VertexConsumer buffer, PoseStack.Pose entry, int packedLight,
                               float x, float y, float u, float v) {
        buffer.addVertex(entry.pose(), x, y, 0.0F)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & 0xFFFF, OverlayTexture.NO_OVERLAY >>> 16 & 0xFFFF)
                .setUv2(packedLight & 0xFFFF, packedLight >>> 16 & 0xFFFF)
                .setNormal(entry, 0.0F, 1.0F, 0.0F);
    }

    private static ResourceLocation location(String path) {
        // tryBuild yields null for an invalid path; requireNonNull turns that into an error during
        // class initialization instead of a null texture later.
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }

    enum Kind {
        RAZOR,
        TRIDENT,
        TRIDENT_MK2,
        IONIC_CHAKRAM,
        MINI_CHAKRAM
    }
}
