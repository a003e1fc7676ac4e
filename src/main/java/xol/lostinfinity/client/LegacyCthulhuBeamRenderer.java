package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.entity.LegacyCthulhuBeamEntity;

/**
 * The boss beam: a ray of the beam's range along its synced direction. Until it strikes at tick 14
 * it is a faint thin warning line; then a full-bright band 1.5 blocks wide, which fades over the
 * last six ticks before the beam is removed at tick 40.
 */
final class LegacyCthulhuBeamRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/projectiles/cthulhu/beam.png");

    LegacyCthulhuBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    /**
     * The ray runs the beam's full range, far past the entity box, so culling by that box would
     * hide it while it is in view. It is always drawn instead.
     */
    @Override
    public boolean shouldRender(LegacyMob entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Any other mob given this renderer draws nothing.
        if (!(entity instanceof LegacyCthulhuBeamEntity beam)) {
            return;
        }
        Vec3 direction = beam.getBeamDirection();
        // The end is relative to the entity, because the pose already sits at its position.
        Vec3 end = direction.scale(LegacyCthulhuBeamEntity.RANGE);
        // A vertical beam has no horizontal side, so its flat band is laid along x instead.
        Vec3 flat = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        flat = flat.lengthSqr() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : flat.normalize();
        // Whole ticks, without partial tick, so the warning line turns into the band on a tick
        // boundary.
        boolean firing = entity.tickCount >= 14;
        float half = firing ? 0.75F : 0.05F;
        // Integer fade: tick 37 gives 255 * 3 / 6 = 127 and tick 40 gives 0. The max keeps alpha
        // from going negative after that.
        int alpha = !firing ? 128 : entity.tickCount < 34 ? 255 : Math.max(0, 255 * (40 - entity.tickCount) / 6);
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityTranslucent(TEXTURE));
        PoseStack.Pose last = pose.last();
        // Two bands crossed along the ray, one upright and one flat, so it shows from every side.
        for (Vec3 side : new Vec3[] {new Vec3(0.0D, half, 0.0D), flat.scale(half)}) {
            // Each band is one quad from the start to the end, offset by -side and +side. u runs
            // along the ray and v runs across it.
            LegacyProjectileArrowRenderer.vertex(vertices, last, 0xF000F0, (float) -side.x, (float) -side.y, (float) -side.z, 0.0F, 1.0F, alpha);
            LegacyProjectileArrowRenderer.vertex(vertices, last, 0xF000F0, (float) (end.x - side.x), (float) (end.y - side.y),
                    (float) (end.z - side.z), 1.0F, 1.0F, alpha);
            LegacyProjectileArrowRenderer.vertex(vertices, last, 0xF000F0, (float) (end.x + side.x), (float) (end.y + side.y),
                    (float) (end.z + side.z), 1.0F, 0.0F, alpha);
            LegacyProjectileArrowRenderer.vertex(vertices, last, 0xF000F0, (float) side.x, (float) side.y, (float) side.z, 0.0F, 0.0F, alpha);
        }
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }
}
