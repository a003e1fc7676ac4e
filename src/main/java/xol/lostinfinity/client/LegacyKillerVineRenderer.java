/*
 * Draws a flat band from the vine block toward each nearby living entity whose UUID appears in a
 * node of the block entity's "VineNodes" list. render first gives up on an empty list. It then
 * gathers every living entity in a 30-block cube around the tendril root and checks each one
 * against every node, so a victim named by two nodes gets two bands. Each band's far end is set by
 * that node's own Growth. Vertices go through LegacyProjectileArrowRenderer.vertex in block-local
 * coordinates, so the band starts at the block itself.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyMachineBlockEntity;

/**
 * Draws a killer vine's tendrils: one vertical band from the block toward each victim in its
 * "VineNodes", reaching Growth/20 of the way, so a vine reaches its victim as the pull begins.
 */
public final class LegacyKillerVineRenderer implements BlockEntityRenderer<LegacyMachineBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/particle/killer_vine.png");

    public LegacyKillerVineRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(LegacyMachineBlockEntity blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
        // Only a killer vine keeps nodes.
        ListTag nodes = blockEntity.legacyData().getList("VineNodes", Tag.TAG_COMPOUND);
        // Returning here skips the entity search entirely for blocks that hold no nodes.
        if (nodes.isEmpty()) {
            return;
        }
        // Same 15-block reach as the vine's own search, around the tendril root 0.7 up the block.
        Vec3 root = new Vec3(blockEntity.getBlockPos().getX() + 0.5D, blockEntity.getBlockPos().getY() + 0.7D,
                blockEntity.getBlockPos().getZ() + 0.5D);
        AABB area = new AABB(root.x - 15.0D, root.y - 15.0D, root.z - 15.0D, root.x + 15.0D, root.y + 15.0D, root.z + 15.0D);
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose last = pose.last();
        // The cost is entities times nodes. A listed victim outside the cube gets no band, even if
        // its node is still present.
        for (LivingEntity victim : blockEntity.getLevel().getEntitiesOfClass(LivingEntity.class, area)) {
            for (int index = 0; index < nodes.size(); index++) {
                CompoundTag node = nodes.getCompound(index);
                // A node with no "Entity" UUID never matches anyone.
                if (!node.hasUUID("Entity") || !victim.getUUID().equals(node.getUUID("Entity"))) {
                    continue;
                }
                // The target is the victim's mid-height. Growth 10 scales the offset by 0.5, so
                // for a victim centre 8 blocks from the root the band reaches 4 blocks. Growth 0
                // collapses the band to the root.
                Vec3 reach = victim.position().add(0.0D, victim.getBbHeight() * 0.5D, 0.0D).subtract(root)
                        .scale(node.getInt("Growth") / 20.0D);
                float x = (float) reach.x;
                float y = (float) reach.y;
                float z = (float) reach.z;
                // The near edge spans y 0.55 to 0.85, which centres it on the 0.7 root height. The
                // far edge is the same edge shifted by the reach, with u running from 0 at the
                // block to 1 at the victim.
                LegacyProjectileArrowRenderer.vertex(vertices, last, packedLight, 0.5F, 0.55F, 0.5F, 0.0F, 1.0F, 255);
                LegacyProjectileArrowRenderer.vertex(vertices, last, packedLight, 0.5F + x, 0.55F + y, 0.5F + z, 1.0F, 1.0F, 255);
                LegacyProjectileArrowRenderer.vertex(vertices, last, packedLight, 0.5F + x, 0.85F + y, 0.5F + z, 1.0F, 0.0F, 255);
                LegacyProjectileArrowRenderer.vertex(vertices, last, packedLight, 0.5F, 0.85F, 0.5F, 0.0F, 0.0F, 255);
            }
        }
    }

    @Override
    public boolean shouldRenderOffScreen(LegacyMachineBlockEntity blockEntity) {
        // Tendrils reach up to 15 blocks from the block.
        return true;
    }
}
