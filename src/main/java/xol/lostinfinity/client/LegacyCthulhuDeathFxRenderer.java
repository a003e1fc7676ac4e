/*
 * Renders the boss's death effect as a camera-facing sprite whose size, spin and opacity are all
 * derived from the entity's age. The effect is drawn even when its bounding box is off screen.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyMob;

/** The boss's death flash: a full-bright burst that widens by half a block a tick and fades out over 100 ticks. */
final class LegacyCthulhuDeathFxRenderer extends EntityRenderer<LegacyMob> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/entity/cthulhu/death_fx.png");

    LegacyCthulhuDeathFxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(LegacyMob entity, Frustum frustum, double camX, double camY, double camZ) {
        // The burst outgrows the entity box within a few ticks.
        return true;
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Adding partialTick makes growth and fading smooth between ticks rather than stepping
        // once per tick.
        float age = entity.tickCount + partialTick;
        // For example, at age 10 the sprite is 2 + 5 = 7 blocks wide, turned 20 degrees, at alpha
        // 0.9. From age 100 onward the alpha clamps to 0, while the size keeps growing.
        LegacyProjectileArrowRenderer.sprite(entityRenderDispatcher, TEXTURE, 2.0F + age * 0.5F, age * 2.0F,
                Math.max(0.0F, 1.0F - age / 100.0F), pose, buffers, 0xF000F0);
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return TEXTURE;
    }
}
