/*
 * Draws a flat, translucent, slowly spinning textured square just above a machine block, sized by
 * a growth value kept in the block entity's legacy data. render reads "PortalGrowth" and
 * "PortalRotation", limits both to usable values, turns them into four corner points and passes
 * each to vertex, which writes it at full brightness. Rendering off screen is enabled so the
 * square is still drawn when its block is out of view.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMachineBlockEntity;

public final class LegacyPortalNexusRenderer implements BlockEntityRenderer<LegacyMachineBlockEntity> {
    private static final float MAX_GROWTH = 20.0F;
    private static final ResourceLocation TEXTURE = ResourceLocation.tryBuild(
            "lostinfinity", "textures/particle/summoning_portal.png");

    public LegacyPortalNexusRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            LegacyMachineBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay) {
        CompoundTag data = blockEntity.legacyData();
        double rawGrowth = data.getDouble("PortalGrowth");
        // Growth outside the range is clamped and a non-finite value falls back to the minimum;
        // for example, 30 becomes 20, so half is 10 and the square spans 20 blocks.
        float growth = Double.isFinite(rawGrowth)
                ? Mth.clamp((float) rawGrowth, 0.05F, MAX_GROWTH)
                : 0.05F;
        float rawRotation = data.getFloat("PortalRotation");
        // A non-finite rotation counts as 0, and partialTick adds up to 0.2 radians between ticks
        // so the spin stays smooth between stored updates.
        float rotation = (Float.isFinite(rawRotation) ? rawRotation : 0.0F) + partialTick * 0.2F;
        float cos = Mth.cos(rotation);
        float sin = Mth.sin(rotation);
        float half = growth * 0.5F;
        // Right and forward are perpendicular unit vectors; at rotation 0 they are (1, 0) and (0,
        // 1), so the first corner is (-half, half).
        float rightX = cos;
        float rightZ = -sin;
        float forwardX = sin;
        float forwardZ = cos;
        // Corners of a horizontal square rotated around the block centre.
        float[][] corners = {
                {-rightX * half + forwardX * half, -rightZ * half + forwardZ * half},
                {-rightX * half - forwardX * half, -rightZ * half - forwardZ * half},
                {rightX * half - forwardX * half, rightZ * half - forwardZ * half},
                {rightX * half + forwardX * half, rightZ * half + forwardZ * half}
        };

        VertexConsumer vertices = buffers.getBuffer(
                RenderType.entityTranslucent(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        for (int index = 0; index < corners.length; index++) {
            // Adding 0.5 moves the square's centre from the block corner to the block centre, and
            // y 1.1 lifts it just above the block's top.
            float rx = corners[index][0] + 0.5F;
            float rz = corners[index][1] + 0.5F;
            // Corners 0 to 3 get UVs (0,1), (0,0), (1,0), (1,1), so the whole texture is stretched
            // once across the square.
            float u = index < 2 ? 0.0F : 1.0F;
            float v = index == 0 || index == 3 ? 1.0F : 0.0F;
            vertex(vertices, pose, packedOverlay, rx, 1.1F, rz, u, v);
        }
    }

    private static void vertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            int packedOverlay,
            float x,
            float y,
            float z,
            float u,
            float v) {
        // Alpha 210 of 255 keeps the square partly see-through, light is fixed at 240/240 rather
        // than using packedLight, and the overlay is split into its low and high 16 bits.
        vertices.addVertex(pose.pose(), x, y, z)
                .setColor(255, 255, 255, 210)
                .setUv(u, v)
                .setUv1(packedOverlay & 0xFFFF, packedOverlay >>> 16 & 0xFFFF)
                .setUv2(240, 240)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public boolean shouldRenderOffScreen(LegacyMachineBlockEntity blockEntity) {
        return true;
    }
}
