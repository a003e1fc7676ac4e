/*
 * Draws a projectile as a yellow beacon-style beam whose length is the distance between two stored
 * blocks, the wand user's block and the aim block. shouldRender and render both reject non-finite
 * positions. render also rejects non-finite tick and angle values and beams longer than 256
 * blocks. It then tilts the pose by the stored yaw and pitch and draws a beacon beam of that
 * length.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyProjectile;

final class LegacyWandAttackRenderer extends EntityRenderer<LegacyProjectile> {

    /**
     * The colour is built from floats in the order alpha 1, red 1, green 0.9, blue 0.2, which
     * gives an opaque yellow.
     */
    private static final int BEAM_COLOR = FastColor.ARGB32.colorFromFloat(1.0f, 1.0f, 0.9f, 0.2f);

    /**
     * Beams whose block distance is more than 256 are not drawn; the check compares squared
     * values.
     */
    private static final double MAX_BEAM_DISTANCE = 256.0;

    LegacyWandAttackRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(LegacyProjectile projectile, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // The frustum is never consulted. Visibility depends only on finite values and distance:
        // 100000 squared is about 316 blocks.
        if (!isFinite(projectile.position())) {
            return false;
        }

        double dx = cameraX - projectile.getX();
        double dy = cameraY - projectile.getY();
        double dz = cameraZ - projectile.getZ();
        double distanceSqr = dx * dx + dy * dy + dz * dz;
        return Double.isFinite(distanceSqr) && distanceSqr < 100000.0;
    }

    @Override
    public void render(
            LegacyProjectile projectile,
            float yaw,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight) {
        if (!Float.isFinite(partialTick)
                || !Float.isFinite(projectile.getWandYaw())
                || !Float.isFinite(projectile.getWandPitch())
                || !isFinite(projectile.position())) {
            return;
        }

        BlockPos aim = projectile.getWandAimBlock();
        BlockPos player = projectile.getWandPlayerBlock();
        // distSqr gives the squared block distance. An aim block 3 and 4 blocks off on two axes is
        // 25 squared, which is a distance of 5 and a beam height of 5.
        double distanceSqr = aim.distSqr(player);
        if (!Double.isFinite(distanceSqr) || distanceSqr < 0.0 || distanceSqr > MAX_BEAM_DISTANCE * MAX_BEAM_DISTANCE) {
            return;
        }

        double distance = Math.sqrt(distanceSqr);

        pose.pushPose();
        // The pose is raised one block, then rotated by yaw about Y and pitch about X. This tilts
        // the beacon beam, which is normally vertical.
        pose.translate(0.0d, 1.0d, 0.0d);
        pose.mulPose(Axis.YN.rotationDegrees(projectile.getWandYaw()));
        pose.mulPose(Axis.XP.rotationDegrees(projectile.getWandPitch()));
        projectile.setPos(player.getX(), player.getY(), player.getZ());

        // The beam starts at offset 0 and its height is the distance cut down to an int. The inner
        // radius is 0.1 and the glow radius is 0.2. A fixed game time of 10000 means the beam's
        // animation does not follow the world clock.
        BeaconRenderer.renderBeaconBeam(
                pose,
                buffers,
                BeaconRenderer.BEAM_LOCATION,
                partialTick,
                1.0f,
                10000L,
                0,
                (int) distance,
                BEAM_COLOR,
                0.1f,
                0.2f);

        pose.popPose();
        super.render(projectile, yaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile projectile) {
        return BeaconRenderer.BEAM_LOCATION;
    }

    private static boolean isFinite(Vec3 value) {
        // A null vector, or one with any NaN or infinite component, counts as not finite.
        return value != null
                && Double.isFinite(value.x)
                && Double.isFinite(value.y)
                && Double.isFinite(value.z);
    }

}
