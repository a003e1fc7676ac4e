package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import xol.lostinfinity.content.LegacyProjectileRenderMetadata;

/**
 * A camera-facing sprite with the texture and scale of a renderer metadata row, "acidicconcoction"
 * unless a subclass names another; as in the sprite renderer, a scale of 2 is one block across.
 */
class LegacyAcidicConcoctionRenderer<T extends Entity> extends EntityRenderer<T> {
    private final LegacyProjectileRenderMetadata.Definition definition;

    LegacyAcidicConcoctionRenderer(EntityRendererProvider.Context context) {
        this(context, "acidicconcoction");
    }

    LegacyAcidicConcoctionRenderer(EntityRendererProvider.Context context, String id) {
        super(context);
        // The metadata row is looked up once, when the renderer is built. A missing row therefore
        // fails while renderers load, not on the first frame.
        this.definition = Objects.requireNonNull(LegacyProjectileRenderMetadata.get(id), "Missing " + id + " renderer metadata");
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Halving the scale turns a metadata scale of 2 into a sprite size of 1.0, which is one
        // block across.
        LegacyProjectileArrowRenderer.sprite(entityRenderDispatcher, getTextureLocation(entity), definition.scale() * 0.5F, 0.0F, 1.0F,
                pose, buffers, light);
        // The base render adds what every entity shows, such as its name tag.
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // The frame is chosen by the entity's age in ticks, so an animated row changes frames as
        // the entity ages.
        return definition.textureForTick(entity.tickCount);
    }
}
