package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyNicroniumInfuserBlock;

/** While the infuser burns, a full-bright glow of two crossed quads turns and pulses above it. */
public final class LegacyNicroniumInfuserRenderer implements BlockEntityRenderer<LegacyMachineBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/particle/nicronium_glow.png");

    public LegacyNicroniumInfuserRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(LegacyMachineBlockEntity blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
        // The burning flag lives in the block state, which is what reaches the client.
        if (!blockEntity.getBlockState().getValue(LegacyNicroniumInfuserBlock.BURNING)) {
            return;
        }
        // Adding partialTick keeps the spin and pulse smooth between ticks.
        float time = blockEntity.getLevel().getGameTime() + partialTick;
        // The glow turns 2 degrees a tick and its opacity swings between about 0.4 and 0.8.
        int alpha = Math.round(255.0F * (0.6F + 0.2F * Mth.sin(time * 0.15F)));
        // Push and pop keep the rotation from leaking into later block entities.
        pose.pushPose();
        // Centred on the block's top face.
        pose.translate(0.5D, 1.0D, 0.5D);
        pose.mulPose(Axis.YP.rotationDegrees(time * 2.0F));
        // One block wide and one tall, drawn full-bright.
        LegacyProjectileArrowRenderer.crossedQuads(buffers.getBuffer(RenderType.entityTranslucent(TEXTURE)), pose, 0xF000F0, 0.5F, 1.0F, alpha);
        pose.popPose();
    }
}
