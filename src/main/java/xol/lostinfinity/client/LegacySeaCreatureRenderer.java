/*
 * Draws a floating sea creature as a chain of separately posed model pieces, one for each body
 * segment the entity reports. render first rejects non-finite input and interpolates the entity
 * position. It then moves each segment to its point relative to that position, turns it along
 * bodyDirection through orient, scales it, and draws a head, tail or body piece. shouldRender
 * widens the visibility test in proportion to body size, so a long body is still drawn when the
 * entity's own box is off screen. The leviathan flag selects the model layout, texture, shadow
 * size and fin pattern.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.entity.LegacyFloatingEntity;

final class LegacySeaCreatureRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation LEVIATHAN_TEXTURE = texture("textures/entity/sea/leviathan.png");
    private static final ResourceLocation SEA_SERPENT_TEXTURE = texture("textures/entity/sea/sea_serpent.png");

    private final boolean leviathan;
    private final LegacySeaCreatureModel model;

    LegacySeaCreatureRenderer(EntityRendererProvider.Context context, boolean leviathan) {
        super(context);
        this.leviathan = leviathan;
        LayerDefinition definition = LegacySeaCreatureModel.createLayer(leviathan);
        this.model = new LegacySeaCreatureModel(definition.bakeRoot(), leviathan);
        this.shadowRadius = leviathan ? 2.5F : 1.0F;
    }

    @Override
    public boolean shouldRender(LegacyMob entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!(entity instanceof LegacyFloatingEntity seaCreature)) {
            return false;
        }
        // The inflation grows with segment scale times segment count: scale 2 with 10 segments
        // adds 15 blocks on every side of the bounding box.
        double radius = seaCreature.getSeaBodyScale() * seaCreature.getSeaBodySegmentCount() * 0.75D;
        return frustum.isVisible(entity.getBoundingBox().inflate(radius));
    }

    @Override
    public void render(LegacyMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (!(entity instanceof LegacyFloatingEntity seaCreature)) {
            return;
        }
        if (!Float.isFinite(partialTick) || !isFinite(entity.position())) {
            return;
        }

        ResourceLocation texture = getTextureLocation(entity);
        net.minecraft.client.renderer.RenderType renderType = net.minecraft.client.renderer.RenderType.entityCutoutNoCull(texture);
        VertexConsumer vertexConsumer = buffers.getBuffer(renderType);
        // Only age in ticks plus the partial tick drives the animation; the other motion arguments
        // are zeroed.
        this.model.setupAnim(seaCreature, 0.0F, 0.0F, entity.tickCount + partialTick, 0.0F, 0.0F);

        // The pose stack's origin sits at this interpolated position, so subtracting it from each
        // interpolated segment point gives that segment's offset from the rendered entity.
        Vec3 entityPos = new Vec3(
                Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()),
                Mth.lerp(partialTick, entity.zo, entity.getZ())
        );
        if (!isFinite(entityPos)) {
            return;
        }

        int segmentCount = seaCreature.getSeaBodySegmentCount();
        float scale = seaCreature.getSeaBodyScale();
        // Outside 1 to 256 segments or a scale in (0, 64], nothing is drawn at all, and the base
        // render below is skipped too.
        if (segmentCount <= 0 || segmentCount > 256 || !Float.isFinite(scale) || scale <= 0.0F || scale > 64.0F) {
            return;
        }
        for (int segment = 0; segment < segmentCount; segment++) {
            Vec3 point = seaCreature.getSeaBodyPoint(segment, partialTick);
            Vec3 direction = bodyDirection(seaCreature, segment, partialTick);
            // A bad segment is skipped on its own; the remaining segments are still drawn.
            if (!isFinite(point) || !isFinite(direction)) {
                continue;
            }

            Vec3 local = point.subtract(entityPos);
            if (!isFinite(local)) {
                continue;
            }

            // Push and pop keep each segment's translation, rotation and scale from carrying into
            // the next segment.
            poseStack.pushPose();
            poseStack.translate(local.x, local.y, local.z);
            orient(poseStack, direction);
            poseStack.scale(scale, scale, scale);
            // With a single segment, index 0 is both first and last, so only the head is drawn.
            if (segment == 0) {
                this.model.renderHead(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            } else if (segment == segmentCount - 1) {
                this.model.renderTail(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            } else {
                // A leviathan gets fins on every even body segment (2, 4, ...), while a sea
                // serpent gets them only on segment 1.
                boolean withFins = leviathan ? segment % 2 == 0 : segment == 1;
                this.model.renderBody(withFins, poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            }
            poseStack.popPose();
        }

        // Runs after all segments so the base renderer's extras are drawn on top of the body.
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    // Direction toward the previous segment, else away from the next one, else the look vector.
    private static Vec3 bodyDirection(LegacyFloatingEntity seaCreature, int segment, float partialTick) {
        if (segment > 0) {
            Vec3 current = seaCreature.getSeaBodyPoint(segment, partialTick);
            Vec3 towardHead = seaCreature.getSeaBodyPoint(segment - 1, partialTick).subtract(current);
            double lengthSqr = towardHead.lengthSqr();
            // A squared length of at most 1.0E-6 (length 0.001) means the two points nearly
            // coincide and normalizing would give no usable direction, so the next fallback is
            // tried.
            if (isFinite(towardHead) && Double.isFinite(lengthSqr) && lengthSqr > 1.0E-6D) {
                return towardHead.normalize();
            }
        }
        if (segment + 1 < seaCreature.getSeaBodySegmentCount()) {
            Vec3 current = seaCreature.getSeaBodyPoint(segment, partialTick);
            Vec3 fromTail = current.subtract(seaCreature.getSeaBodyPoint(segment + 1, partialTick));
            double lengthSqr = fromTail.lengthSqr();
            if (isFinite(fromTail) && Double.isFinite(lengthSqr) && lengthSqr > 1.0E-6D) {
                return fromTail.normalize();
            }
        }
        Vec3 look = seaCreature.getLookAngle();
        double lengthSqr = look.lengthSqr();
        // The final fallback is +Z when even the look vector is unusable.
        return isFinite(look) && Double.isFinite(lengthSqr) && lengthSqr > 1.0E-6D ? look.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
    }

    private static void orient(PoseStack poseStack, Vec3 direction) {
        if (!isFinite(direction)) {
            return;
        }
        // Yaw comes from the negated horizontal components; for example, direction (-1, 0, 0)
        // gives atan2(1, 0) = π/2.
        float yaw = (float)Mth.atan2((float)-direction.x, (float)-direction.z);
        // The clamp keeps rounding from pushing asin's argument past ±1, which would yield NaN.
        // Pitch is applied after yaw, so it tilts about the already turned X axis.
        float pitch = (float)Math.asin(Mth.clamp((float)direction.y, -1.0F, 1.0F));
        poseStack.mulPose(Axis.YP.rotation(yaw));
        poseStack.mulPose(Axis.XP.rotation(pitch));
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return leviathan ? LEVIATHAN_TEXTURE : SEA_SERPENT_TEXTURE;
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }

    /**
     * A null vector counts as not finite, so each caller treats it like NaN.
     */
    private static boolean isFinite(Vec3 vector) {
        return vector != null && Double.isFinite(vector.x) && Double.isFinite(vector.y) && Double.isFinite(vector.z);
    }
}
