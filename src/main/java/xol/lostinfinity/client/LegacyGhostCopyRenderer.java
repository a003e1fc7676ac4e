package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyMob;

/**
 * A ghost copy is the copied player's model in their skin, tinted and fading; the recovered
 * sprite renderer already draws exactly that, so this renderer hands each call to it.
 */
final class LegacyGhostCopyRenderer extends EntityRenderer<LegacyMob> {
    private final LegacyRecoveredMobSpriteRenderer copy;

    LegacyGhostCopyRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The delegate is built from the same context. The ghost's shadow comes from this
        // renderer's zero radius.
        this.copy = new LegacyRecoveredMobSpriteRenderer(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // super.render is not called; the delegate's own render covers everything that is drawn.
        copy.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return copy.getTextureLocation(entity);
    }
}
