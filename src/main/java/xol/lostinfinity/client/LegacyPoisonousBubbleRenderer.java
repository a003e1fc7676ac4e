package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyPoisonousBubbleEntity;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;

/**
 * A camera-facing sprite with the texture and scale of the "poisonousbubble" renderer metadata row; as in the
 * sprite renderer, a scale of 2 is one block across.
 */
final class LegacyPoisonousBubbleRenderer extends EntityRenderer<LegacyPoisonousBubbleEntity> {
    private final LegacyProjectileRenderMetadata.Definition definition = Objects.requireNonNull(
            LegacyProjectileRenderMetadata.get("poisonousbubble"), "Missing poisonousbubble renderer metadata");

    LegacyPoisonousBubbleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(LegacyPoisonousBubbleEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        LegacyProjectileArrowRenderer.sprite(entityRenderDispatcher, getTextureLocation(entity), definition.scale() * 0.5F, 0.0F, 1.0F,
                pose, buffers, light);
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyPoisonousBubbleEntity entity) {
        return definition.textureForTick(entity.tickCount);
    }
}
