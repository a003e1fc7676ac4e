/*
 * Draws a beam of vertical translucent quads from an active portal node toward the nexus position
 * stored in its data, stopping at the edge of that nexus's portal square. render draws nothing
 * unless the block is an active PortalNodeBlock, a nexus position is stored and the level exists.
 * It then checks the distance, that the target chunk is loaded and holds a
 * LegacyMachineBlockEntity, and reads that entity's "PortalGrowth" with the same 0.05 to 20 clamp
 * the nexus square uses. Each beam segment is one block long and two blocks tall.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyGatewayBlocks;
import xol.lostinfinity.content.LegacyMachineBlockEntity;

public final class LegacyPortalNodeRenderer
        implements BlockEntityRenderer<LegacyMachineBlockEntity> {
    private static final double MAX_RENDER_DISTANCE = 64.0D;
    private static final ResourceLocation TEXTURE = ResourceLocation.tryBuild(
            "lostinfinity", "textures/particle/portal_beam.png");

    public LegacyPortalNodeRenderer(BlockEntityRendererProvider.Context context) {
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
        BlockState nodeState = blockEntity.getBlockState();
        if (!(nodeState.getBlock() instanceof LegacyGatewayBlocks.PortalNodeBlock)
                || !nodeState.getValue(LegacyGatewayBlocks.PortalNodeBlock.ACTIVE)
                || !data.contains("PortalNexusPos")
                || blockEntity.getLevel() == null) {
            return;
        }

        // The nexus position is stored as a packed long and decoded here.
        BlockPos targetPos = BlockPos.of(data.getLong("PortalNexusPos"));
        // The target aims at the horizontal centre of the nexus block, while the origin is the
        // node's block corner, which is where the pose's origin sits.
        Vec3 target = new Vec3(
                targetPos.getX() + 0.5D,
                targetPos.getY(),
                targetPos.getZ() + 0.5D);
        Vec3 origin = new Vec3(
                blockEntity.getBlockPos().getX(),
                blockEntity.getBlockPos().getY(),
                blockEntity.getBlockPos().getZ());
        Vec3 delta = target.subtract(origin);
        double distance = delta.length();
        // Targets more than 64 blocks away, or a non-finite distance, draw nothing.
        if (!Double.isFinite(distance) || distance > MAX_RENDER_DISTANCE) {
            return;
        }
        // The chunk is checked as loaded before reading its block entity, and a target that is not
        // a machine block entity draws nothing.
        if (!blockEntity.getLevel().hasChunkAt(targetPos)
                || !(blockEntity.getLevel().getBlockEntity(targetPos)
                instanceof LegacyMachineBlockEntity nexus)) {
            return;
        }
        double rawGrowth = nexus.legacyData().getDouble("PortalGrowth");
        double growth = Double.isFinite(rawGrowth)
                ? Math.max(0.05D, Math.min(20.0D, rawGrowth))
                : 0.05D;
        // A node inside the portal's half-width would have no beam length left, so nothing is
        // drawn.
        if (distance <= growth * 0.5D) {
            return;
        }

        Vec3 direction = delta.normalize();
        VertexConsumer vertices = buffers.getBuffer(
                RenderType.entityTranslucent(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // One vertical quad per block of distance, stopping at the portal's edge.
        int segments = Math.max(0,
                (int) Math.floor((distance - growth * 0.5D) / 1.0D));
        for (int index = 0; index < segments; index++) {
            Vec3 start = direction.scale(index);
            Vec3 end = direction.scale(index + 1.0D);
            // Vertices go top-start, bottom-start, bottom-end, top-end, with v = 1 on the top
            // edge, forming one upright quad along the direction.
            vertex(vertices, pose, packedOverlay,
                    new Vec3(start.x, start.y + 2.0D, start.z), 0.0F, 1.0F);
            vertex(vertices, pose, packedOverlay, start, 0.0F, 0.0F);
            vertex(vertices, pose, packedOverlay, end, 1.0F, 0.0F);
            vertex(vertices, pose, packedOverlay,
                    new Vec3(end.x, end.y + 2.0D, end.z), 1.0F, 1.0F);
        }
    }

    private static void vertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            int packedOverlay,
            Vec3 position,
            float u,
            float v) {
        // Alpha 190 makes the beam slightly more transparent than the square, and light is fixed
        // at full brightness.
        vertices.addVertex(pose.pose(), (float) position.x, (float) position.y,
                        (float) position.z)
                .setColor(255, 255, 255, 190)
                .setUv(u, v)
                .setUv1(packedOverlay & 0xFFFF, packedOverlay >>> 16 & 0xFFFF)
                .setUv2(240, 240)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public boolean shouldRenderOffScreen(LegacyMachineBlockEntity blockEntity) {
        // Kept true so the beam, which can reach 64 blocks, is still drawn when the node itself is
        // off screen.
        return true;
    }
}
