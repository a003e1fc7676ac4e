/*
 * Renders the cryo beam projectile as a textured arrow streak, 1.5 blocks long and always drawn at
 * full brightness, then hands off to the base renderer.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyProjectile;

/** The cryo beam bolt: a full-bright 1.5-block streak of frost along its flight heading. */
final class LegacyCryoBeamRenderer extends EntityRenderer<LegacyProjectile> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/particle/cryo_beam.png");

    LegacyCryoBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero shadow radius means no ground shadow is drawn under the bolt.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LegacyProjectile projectile, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // The previous and current yaw and pitch are passed with partialTick so the helper can
        // smooth the heading between ticks. 0xF000F0 is the packed full-bright light value, used
        // here in place of the world light.
        LegacyProjectileArrowRenderer.arrow(projectile.yRotO, projectile.getYRot(), projectile.xRotO, projectile.getXRot(), partialTick,
                TEXTURE, 1.5F, pose, buffers, 0xF000F0);
        // The base call still receives the real world light for anything it draws, such as a name
        // tag.
        super.render(projectile, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile projectile) {
        return TEXTURE;
    }
}
