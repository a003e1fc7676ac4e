/*
 * Renders lost blade mobs through LegacyLostBladeModel at a quarter of their size and with no
 * shadow. Before the vanilla culling check, it asks LegacyLostBladeVisuals whether to hide a
 * blade. That answer depends on whether the blade is active, whether the local player owns it, and
 * whether the camera is in first person.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyLostBladeEntity;
import xol.lostinfinity.content.LegacyLostBladeVisuals;
import xol.lostinfinity.content.LegacyMob;

final class LegacyLostBladeRenderer extends MobRenderer<LegacyMob, LegacyLostBladeModel> {
    /**
     * This must be the layer location that the blade's layer definition is registered under,
     * because bakeLayer looks it up by this key. requireNonNull fails class initialisation if
     * tryBuild rejects the path.
     */
    static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity",
                    "legacy/model_lost_blade")), "main");

    LegacyLostBladeRenderer(EntityRendererProvider.Context context) {
        // The third argument sets the shadow radius to 0.
        super(context, new LegacyLostBladeModel(context.bakeLayer(LAYER)), 0.0F);
    }

    @Override
    protected void scale(LegacyMob entity, PoseStack poseStack, float partialTick) {
        // A uniform 0.25 scale on every axis shrinks the model to a quarter of its size.
        float scale = 0.25F;
        poseStack.scale(scale, scale, scale);
    }

    @Override
    public boolean shouldRender(LegacyMob entity, Frustum frustum,
            double camX, double camY, double camZ) {
        // A LegacyMob that is not a blade skips this check and gets only the vanilla culling.
        if (entity instanceof LegacyLostBladeEntity legacyBlade) {
            Minecraft minecraft = Minecraft.getInstance();
            if (!LegacyLostBladeVisuals.shouldRender(
                    legacyBlade.isBladeActive(),
                    legacyBlade.getBladeOwner() == minecraft.player,
                    minecraft.options.getCameraType().isFirstPerson())) {
                return false;
            }
        }
        return super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        return LegacyLostBladeVisuals.TEXTURE;
    }
}
