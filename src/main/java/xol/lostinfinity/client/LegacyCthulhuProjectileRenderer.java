/*
 * Draws three projectile entity kinds: missiles as an arrow-like model built from textured quads,
 * and meteors and turret bullets as camera-facing squares at different sizes. The render method
 * picks a path by instanceof, and each path pushes and pops the pose stack so its transforms do
 * not reach the base renderer's call afterwards. Meteors skip frustum culling and use a plain
 * distance test instead. All geometry goes through the shared vertex helpers, but missile quads
 * use a fixed light value rather than the world light passed in.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import xol.lostinfinity.entity.LegacyCthulhuMeteorEntity;
import xol.lostinfinity.entity.LegacyCthulhuMissileEntity;
import xol.lostinfinity.entity.LegacyCthulhuTurretBulletEntity;

final class LegacyCthulhuProjectileRenderer extends EntityRenderer<Entity> {
    /**
     * Converts model units to blocks, so the 16-unit missile shaft becomes 16 × 0.05625 = 0.9
     * blocks long.
     */
    private static final float MODEL_SCALE = 0.05625F;

    private static final ResourceLocation TURRET_BULLET = texture("textures/projectiles/cthulhu/turret_bullet.png");
    private static final ResourceLocation MISSILE = texture("textures/projectiles/cthulhu/missile.png");
    private static final ResourceLocation METEOR = texture("textures/projectiles/cthulhu/meteor.png");

    LegacyCthulhuProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(Entity entity, Frustum frustum, double x, double y, double z) {
        // The x, y, z arguments are the camera position, so this is the squared camera distance;
        // 100 × 100 × 10 = 100000 gives a reach of about 316 blocks, whatever the frustum says.
        if (entity instanceof LegacyCthulhuMeteorEntity) {
            double dx = x - entity.getX();
            double dy = y - entity.getY();
            double dz = z - entity.getZ();
            double maxDistanceSqr = 100.0D * 100.0D * 10.0D;
            return dx * dx + dy * dy + dz * dz < maxDistanceSqr;
        }
        return super.shouldRender(entity, frustum, x, y, z);
    }

    @Override
    public void render(Entity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int light) {
        // An entity of none of these types draws no geometry here but still reaches the base
        // render call.
        if (entity instanceof LegacyCthulhuMissileEntity) {
            renderArrow(entity, partialTick, poseStack, buffer);
        } else if (entity instanceof LegacyCthulhuMeteorEntity) {
            renderBillboard(entity, METEOR, 30.0F, poseStack, buffer, light);
        } else if (entity instanceof LegacyCthulhuTurretBulletEntity) {
            renderBillboard(entity, TURRET_BULLET, 1.0F, poseStack, buffer, light);
        }
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
    }

    private void renderBillboard(Entity entity, ResourceLocation texture, float scale, PoseStack poseStack,
            MultiBufferSource buffer, int light) {
        poseStack.pushPose();
        // The halving makes the unit-wide quad 15 blocks wide for a meteor and half a block for a
        // turret bullet.
        poseStack.scale(scale * 0.5F, scale * 0.5F, scale * 0.5F);
        // Applying the camera orientation turns the quad to face the viewer, and the 180° yaw flip
        // brings its textured front round toward the camera.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
        // The quad spans y from -0.25 to 0.75, so it sits mostly above the entity's origin; v runs
        // from 1 at the bottom to 0 at the top so the texture is upright.
        vertex(consumer, pose, light, -0.5F, -0.25F, 0.0F, 0.0F, 1.0F);
        vertex(consumer, pose, light, 0.5F, -0.25F, 0.0F, 1.0F, 1.0F);
        vertex(consumer, pose, light, 0.5F, 0.75F, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, light, -0.5F, 0.75F, 0.0F, 0.0F, 0.0F);
        poseStack.popPose();
    }

    private void renderArrow(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        poseStack.pushPose();
        // Lerping the previous and current rotations by partialTick smooths turns between ticks;
        // the -90° aligns the model's x axis with the heading.
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTick, entity.yRotO, entity.getYRot()) - 90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTick, entity.xRotO, entity.getXRot())));
        // The 45° roll turns the four fins drawn below into an X shape rather than a plus.
        poseStack.mulPose(Axis.XP.rotationDegrees(45.0F));
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        poseStack.translate(-4.0F, 0.0F, 0.0F);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(MISSILE));
        PoseStack.Pose pose = poseStack.last();
        // Two quads at x = -7 with opposite winding and opposite x normals form the tail cap, so
        // it shows from both sides.
        quad(consumer, pose, -7.0F, -2.0F, -2.0F, 0.0F, 0.15625F,
                -7.0F, -2.0F, 2.0F, 0.15625F, 0.15625F,
                -7.0F, 2.0F, 2.0F, 0.15625F, 0.3125F,
                -7.0F, 2.0F, -2.0F, 0.0F, 0.3125F,
                -1.0F, 0.0F, 0.0F);
        quad(consumer, pose, -7.0F, 2.0F, -2.0F, 0.0F, 0.15625F,
                -7.0F, 2.0F, 2.0F, 0.15625F, 0.15625F,
                -7.0F, -2.0F, 2.0F, 0.15625F, 0.3125F,
                -7.0F, -2.0F, -2.0F, 0.0F, 0.3125F,
                1.0F, 0.0F, 0.0F);
        // Each pass adds another 90° about x, so the four fins land at quarter turns; the z offset
        // is in the already scaled model space.
        for (int i = 0; i < 4; i++) {
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.translate(0.0F, 0.0F, MODEL_SCALE);
            pose = poseStack.last();
            quad(consumer, pose, -8.0F, -2.0F, 0.0F, 0.0F, 0.0F,
                    8.0F, -2.0F, 0.0F, 0.5F, 0.0F,
                    8.0F, 2.0F, 0.0F, 0.5F, 0.15625F,
                    -8.0F, 2.0F, 0.0F, 0.0F, 0.15625F,
                    0.0F, 0.0F, 1.0F);
        }
        poseStack.popPose();
    }

    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, float x0, float y0, float z0, float u0,
            float v0, float x1, float y1, float z1, float u1, float v1, float x2, float y2, float z2, float u2,
            float v2, float x3, float y3, float z3, float u3, float v3, float normalX, float normalY, float normalZ) {
        // 0xF000F0 packs 0xF0 into both the low and high halves, so missile quads are drawn fully
        // bright regardless of world light.
        vertex(consumer, pose, 0xF000F0, x0, y0, z0, u0, v0, normalX, normalY, normalZ);
        vertex(consumer, pose, 0xF000F0, x1, y1, z1, u1, v1, normalX, normalY, normalZ);
        vertex(consumer, pose, 0xF000F0, x2, y2, z2, u2, v2, normalX, normalY, normalZ);
        vertex(consumer, pose, 0xF000F0, x3, y3, z3, u3, v3, normalX, normalY, normalZ);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, int light, float x, float y, float z,
            float u, float v) {
        // Billboard vertices get a fixed upward normal.
        vertex(consumer, pose, light, x, y, z, u, v, 0.0F, 1.0F, 0.0F);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, int light, float x, float y, float z,
            float u, float v, float normalX, float normalY, float normalZ) {
        // Packed ints are split into low and high 16 bits for the overlay and light slots; for
        // example 0xF000F0 becomes (0xF0, 0xF0).
        consumer.addVertex(pose.pose(), x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & 0xFFFF, OverlayTexture.NO_OVERLAY >>> 16 & 0xFFFF)
                .setUv2(light & 0xFFFF, light >>> 16 & 0xFFFF)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    @Override
    public ResourceLocation getTextureLocation(Entity entity) {
        // Anything that is neither a missile nor a meteor falls through to the turret bullet
        // texture.
        if (entity instanceof LegacyCthulhuMissileEntity) {
            return MISSILE;
        }
        if (entity instanceof LegacyCthulhuMeteorEntity) {
            return METEOR;
        }
        return TURRET_BULLET;
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }
}
