/*
 * Draws storm and thunder bomb mobs with a static model that grows from nothing to full size over
 * their first 40 ticks. The thunder flag selects the texture and the shadow radius, 0.5 for
 * thunder and 0.25 for storm.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyMobRenderMetadata;

final class LegacySpecialBombRenderer extends MobRenderer<LegacyMob, LegacyStaticMobModel> {
    private static final ResourceLocation STORM_TEXTURE = location("textures/entity/storm_bomb.png");
    private static final ResourceLocation THUNDER_TEXTURE = location("textures/entity/thunder_bomb.png");

    private final boolean thunder;

    LegacySpecialBombRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, boolean thunder) {
        super(context,
                new LegacyStaticMobModel(context.bakeLayer(layer), LegacyMobRenderMetadata.model("ModelSpecialBomb")),
                thunder ? 0.5F : 0.25F);
        this.thunder = thunder;
    }

    @Override
    protected void scale(LegacyMob mob, PoseStack poseStack, float partialTick) {
        float age = mob.tickCount;
        // The scale is age times 0.0375, reaching 1.5 at 40 ticks; at 20 ticks it is 0.75. At age
        // 0 the scale is 0, so the bomb is not visible. partialTick is not used, so the growth
        // steps once per tick.
        float scale = age >= 40.0F ? 1.5F : age * 0.0375F;
        poseStack.scale(scale, scale, scale);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob mob) {
        return thunder ? THUNDER_TEXTURE : STORM_TEXTURE;
    }

    private static ResourceLocation location(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }
}
