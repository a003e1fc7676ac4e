/*
 * Renders the healing orb as an unrotated, fully opaque, full-bright sprite whose size follows a
 * sine wave of the entity's age.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMob;

/** A full-bright orb sprite, 1.5 blocks across, that pulses by a tenth of its size. */
final class LegacyCthulhuHealingOrbRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/entity/cthulhu/healing_orb.png");

    LegacyCthulhuHealingOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // The sine runs from -1 to 1, so the size swings between 1.35 and 1.65 blocks. One full
        // pulse takes about 21 ticks (2π / 0.3).
        float size = 1.5F * (1.0F + 0.1F * Mth.sin((entity.tickCount + partialTick) * 0.3F));
        // A rotation of 0 keeps the sprite upright, and an alpha of 1 keeps it fully opaque for
        // the whole pulse.
        LegacyProjectileArrowRenderer.sprite(entityRenderDispatcher, TEXTURE, size, 0.0F, 1.0F, pose, buffers, 0xF000F0);
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }
}
