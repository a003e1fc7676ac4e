/*
 * Draws an Andromeda entity as a chain of model segments, each placed at a world point the entity
 * supplies and turned to face along the chain. shouldRender culls by entity type and by a
 * 256-block radius. render lerps the entity origin for the partial tick and poses the shared model
 * once. For each segment it then translates to the segment's offset from that origin, orients it
 * with bodyDirection and orient, scales it and draws it translucent. Segments near the owning
 * player fade out, but only on that player's own client, and any non-finite value skips either the
 * whole draw or the single segment.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyAndromedaEntity;
import xol.lostinfinity.content.LegacyMob;

/**
 * Registered against LegacyMob but draws only LegacyAndromedaEntity instances; any other mob fails
 * the type check in both shouldRender and render.
 */
final class LegacyAndromedaRenderer extends EntityRenderer<LegacyMob> {
    static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("lostinfinity", "andromeda"), "main");
    private static final ResourceLocation TEXTURE = texture("textures/entity/andromeda.png");
    private final LegacyAndromedaModel model;

    LegacyAndromedaRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new LegacyAndromedaModel(context.bakeLayer(LAYER));
        // A zero radius turns off the shadow the base renderer would otherwise draw under the
        // entity origin.
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(LegacyMob entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        if (!(entity instanceof LegacyAndromedaEntity)) {
            return false;
        }
        Vec3 position = entity.position();
        // Compared squared: 256 * 256 = 65536, so an entity 300 blocks away (90000) is culled, and
        // a NaN distance fails the finiteness test.
        double distance = entity.distanceToSqr(camX, camY, camZ);
        return isFinite(position) && Double.isFinite(distance) && distance < 256.0 * 256.0;
    }

    @Override
    public void render(LegacyMob entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        if (!(entity instanceof LegacyAndromedaEntity andromeda)) {
            return;
        }
        if (!Float.isFinite(partialTick)) {
            return;
        }
        Player myOwner = andromeda.getMinionOwner();
        Player clientPlayer = Minecraft.getInstance().player;
        // Interpolates from last tick's position (xo, yo, zo) to the current one so motion stays
        // smooth between ticks; segment offsets below are measured from this point.
        Vec3 worldOrigin = new Vec3(
                Mth.lerp(partialTick, andromeda.xo, andromeda.getX()),
                Mth.lerp(partialTick, andromeda.yo, andromeda.getY()),
                Mth.lerp(partialTick, andromeda.zo, andromeda.getZ())
        );
        if (!isFinite(worldOrigin)) {
            return;
        }
        float scale = andromeda.getSegmentScale();
        // Bounds the scale to (0, 64] and the count to 1..256 so an out-of-range value cannot blow
        // up geometry or loop length; failing either check skips the whole entity.
        if (!Float.isFinite(scale) || scale <= 0.0F || scale > 64.0F) {
            return;
        }
        int segments = andromeda.getSegmentCount();
        if (segments <= 0 || segments > 256) {
            return;
        }
        // Posed once per frame with age = tickCount + partialTick, and every segment is drawn from
        // this same pose.
        model.setupAnim(andromeda, 0.0F, 0.0F, andromeda.tickCount + partialTick, 0.0F, 0.0F);
        VertexConsumer vertices = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        for (int index = 0; index < segments; index++) {
            Vec3 point = andromeda.getSegmentPoint(index);
            if (!isFinite(point)) {
                continue;
            }
            Vec3 offset = point.subtract(worldOrigin);
            if (!isFinite(offset)) {
                continue;
            }
            // Segments fade near the owner: within 15 blocks alpha is 0, from 15 to 30 it rises
            // linearly, and beyond 30 it stays 1. This applies only when the owner is this
            // client's player, so other viewers always see full opacity. Example: 20 blocks gives
            // (400 - 225) / 675 ≈ 0.26.
            float visibility = 1.0F;
            if (myOwner != null && myOwner == clientPlayer && isFinite(myOwner.position())) {
                double distanceSquared = point.distanceToSqr(myOwner.position());
                if (Double.isFinite(distanceSquared) && distanceSquared <= 30.0 * 30.0) {
                    visibility = Mth.clamp((float) (distanceSquared - 15.0 * 15.0) / (30.0F * 30.0F - 15.0F * 15.0F), 0.0F, 1.0F);
                }
            }
            if (!Float.isFinite(visibility)) {
                continue;
            }

            // Each segment gets its own push/pop so translations and rotations never build up
            // across segments; the early pop below keeps the stack balanced when a direction is
            // rejected.
            poseStack.pushPose();
            poseStack.translate(offset.x, offset.y, offset.z);
            Vec3 direction = bodyDirection(andromeda, index, segments);
            if (!isFinite(direction)) {
                poseStack.popPose();
                continue;
            }
            orient(poseStack, direction);
            poseStack.scale(scale, scale, scale);
            model.renderPart(index, segments, poseStack, vertices, packedLight, OverlayTexture.NO_OVERLAY, visibility);
            poseStack.popPose();
        }
    }

    /**
     * Returns a unit vector from this segment toward the previous one; failing that, from the next
     * segment toward this one; then the entity look vector; and finally +Z. A candidate is
     * rejected if it is non-finite or shorter than 0.001 (squared length 1e-6), which covers two
     * segments at the same point. Segment 0 has no previous, so it starts with the second rule.
     */
    private static Vec3 bodyDirection(LegacyAndromedaEntity entity, int index, int segments) {
        if (index > 0) {
            Vec3 behind = entity.getSegmentPoint(index - 1).subtract(entity.getSegmentPoint(index));
            double lengthSqr = behind.lengthSqr();
            if (isFinite(behind) && Double.isFinite(lengthSqr) && lengthSqr > 1.0E-6) {
                return behind.normalize();
            }
        }
        if (index + 1 < segments) {
            Vec3 front = entity.getSegmentPoint(index).subtract(entity.getSegmentPoint(index + 1));
            double lengthSqr = front.lengthSqr();
            if (isFinite(front) && Double.isFinite(lengthSqr) && lengthSqr > 1.0E-6) {
                return front.normalize();
            }
        }
        Vec3 look = entity.getLookAngle();
        double lookLengthSqr = look.lengthSqr();
        return isFinite(look) && Double.isFinite(lookLengthSqr) && lookLengthSqr > 1.0E-6 ? look.normalize() : new Vec3(0.0, 0.0, 1.0);
    }

    /**
     * Turns the pose so the model's axis follows direction: yaw about Y from atan2(-x, -z), then
     * pitch about X from asin(y). Example: direction (0, 0, 1) gives a yaw of a half turn (±π) and
     * a pitch of 0. Clamping y to [-1, 1] keeps asin from returning NaN for a slightly over-long
     * vector.
     */
    private static void orient(PoseStack pose, Vec3 direction) {
        if (!isFinite(direction)) {
            return;
        }
        float yaw = (float) Mth.atan2((float) -direction.x, (float) -direction.z);
        float pitch = (float) Math.asin(Mth.clamp((float) direction.y, -1.0F, 1.0F));
        pose.mulPose(Axis.YP.rotation(yaw));
        pose.mulPose(Axis.XP.rotation(-pitch));
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }

    /**
     * Null counts as not finite, so callers can pass segment points straight from the entity
     * without a separate null check.
     */
    private static boolean isFinite(Vec3 vector) {
        return vector != null && Double.isFinite(vector.x) && Double.isFinite(vector.y) && Double.isFinite(vector.z);
    }
}
