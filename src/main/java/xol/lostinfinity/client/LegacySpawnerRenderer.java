package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import xol.lostinfinity.content.LegacyMobRenderMetadata;
import xol.lostinfinity.content.LegacySpawnerBlockEntity;

/**
 * Shows the spawner's mob inside its cage, as the vanilla spawner does: its texture on two
 * crossed quads, 0.6 blocks tall, spinning 4 degrees a tick. Mobs without a renderer row show
 * nothing.
 */
public final class LegacySpawnerRenderer implements BlockEntityRenderer<LegacySpawnerBlockEntity> {
    public LegacySpawnerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(LegacySpawnerBlockEntity spawner, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
        LegacyMobRenderMetadata.RendererDefinition definition = LegacyMobRenderMetadata.renderer(spawner.getMobId());
        if (definition == null) {
            return;
        }
        pose.pushPose();
        // Centre of the block, lifted 0.2 so the figure sits inside the cage.
        pose.translate(0.5D, 0.2D, 0.5D);
        // 4 degrees a tick is one full turn every 90 ticks; adding partialTick keeps the turn
        // smooth between ticks.
        pose.mulPose(Axis.YP.rotationDegrees((spawner.getLevel().getGameTime() + partialTick) * 4.0F));
        // The no-cull cutout type draws both faces of each quad, so the figure shows from every
        // side.
        LegacyProjectileArrowRenderer.crossedQuads(buffers.getBuffer(RenderType.entityCutoutNoCull(definition.texture())), pose,
                packedLight, 0.3F, 0.6F, 255);
        pose.popPose();
    }
}
