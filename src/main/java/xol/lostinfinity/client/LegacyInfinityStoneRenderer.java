/*
 * Renders a dropped stone as a 0.75-block, full-bright, camera-facing sprite. The sprite bobs on a
 * sine wave of the entity's age, and its texture is chosen from the stone item id the entity
 * reports.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.entity.LegacyInfinityStoneEntity;

/** A dropped infinity stone: its stone item's texture as a full-bright sprite that bobs in place. */
final class LegacyInfinityStoneRenderer extends EntityRenderer<LegacyMob> {
    LegacyInfinityStoneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // The push and pop confine the bob offset to the sprite, so the base render below draws at
        // the entity's unshifted position.
        pose.pushPose();
        // The sprite sits 0.25 blocks up and moves 0.1 either way, so it ranges from 0.15 to 0.35.
        // One bob takes about 63 ticks (2π / 0.1).
        pose.translate(0.0D, 0.25D + 0.1D * Mth.sin((entity.tickCount + partialTick) * 0.1F), 0.0D);
        LegacyProjectileArrowRenderer.sprite(entityRenderDispatcher, getTextureLocation(entity), 0.75F, 0.0F, 1.0F, pose, buffers, 0xF000F0);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        // The path is rebuilt on every call from the entity's stone item id. The cast means this
        // renderer only works for LegacyInfinityStoneEntity; any other LegacyMob throws a
        // ClassCastException here.
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/stone/" + ((LegacyInfinityStoneEntity) entity).getStoneItemId() + ".png");
    }
}
