/*
 * A renderer for entities that should never be seen and never cast a shadow.
 */
package xol.lostinfinity.client;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws nothing: the fallback for mob and projectile types that have no visual. */
final class InvisibleEntityRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/particle/generic_dot_white.png");

    InvisibleEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is drawn under the entity.
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // Returning false means the render step is never reached, whatever the camera or frustum.
        return false;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // The texture is only what this method reports; nothing draws with it here.
        return TEXTURE;
    }
}
