/*
 * Draws the aura as one camera-facing sprite through the shared sprite helper and casts no shadow.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMob;

/** The aura shows as its resolve cube, half a block across, bobbing and turning slowly. */
final class LegacyAuraOfAllegianceRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/stone/cube_resolve.png");

    LegacyAuraOfAllegianceRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Adding partialTick keeps the bob and the turn smooth between ticks.
        float age = entity.tickCount + partialTick;
        pose.pushPose();
        // Bobs up to 0.1 block either way, and one full bob takes about 63 ticks, since sin(age
        // times 0.1) repeats every 2 pi over 0.1.
        pose.translate(0.0D, 0.1D * Mth.sin(age * 0.1F), 0.0D);
        // Passing 0.5 where the acidic renderer passes half its scale gives a sprite half a block
        // across; the turn argument grows by 3 each tick.
        LegacyProjectileArrowRenderer.sprite(entityRenderDispatcher, TEXTURE, 0.5F, age * 3.0F, 1.0F, pose, buffers, light);
        pose.popPose();
        // The bob is popped first, so the base render gets the pose without the shift.
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }
}
