package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyMob;

/**
 * A swirling black hole sprite, turning 6 degrees a tick, as wide as the 2-block radius it hurts
 * in: it opens over its first two seconds and closes over the last second of its 300 ticks.
 */
final class LegacyCthulhuBlackHoleRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/entity/cthulhu/black_hole.png");

    LegacyCthulhuBlackHoleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = entity.tickCount + partialTick;
        // Grows 0.1 a tick to the 4-block cap at tick 40, shrinks 0.2 a tick from tick 280 and
        // reaches 0 at tick 300. Age 10 gives 1.0, and so does age 295. The max keeps the size
        // from going negative after tick 300.
        float size = Math.max(0.0F, Math.min(4.0F, Math.min(age * 0.1F, (300.0F - age) * 0.2F)));
        // Spins 6 degrees a tick at full opacity, drawn full-bright.
        LegacyProjectileArrowRenderer.sprite(entityRenderDispatcher, TEXTURE, size, age * 6.0F, 1.0F,
                pose, buffers, 0xF000F0);
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }
}
