package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyMob;

/** A swirling black hole sprite that opens over its first two seconds and turns 6 degrees a tick. */
final class LegacyCthulhuBlackHoleRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/entity/cthulhu/black_hole.png");

    LegacyCthulhuBlackHoleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = entity.tickCount + partialTick;
        // Grows to 4 blocks across by tick 40, then holds.
        LegacyProjectileArrowRenderer.sprite(entityRenderDispatcher, TEXTURE, Math.min(4.0F, age * 0.1F), age * 6.0F, 1.0F,
                pose, buffers, 0xF000F0);
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }
}
