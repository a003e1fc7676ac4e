/*
 * Renders the pickle man and spectre mobs with one static model class chosen per Kind. Textures
 * are swapped by kind and prime state, and the pickle man alone is also scaled as it spawns and
 * steps.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyMobRenderMetadata;
import xol.lostinfinity.content.LegacyPickleManEntity;
import xol.lostinfinity.content.LegacySpectreEntity;

final class LegacyArmorMinionRenderer extends MobRenderer<LegacyMob, LegacyStaticMobModel> {
    private static final ResourceLocation PICKLE_TEXTURE = location("textures/entity/pickleman.png");
    private static final ResourceLocation SPECTRE_TEXTURE = location("textures/entity/spectre.png");
    private static final ResourceLocation PRIME_SPECTRE_TEXTURE = location("textures/entity/spectre_prime.png");
    private final Kind kind;

    LegacyArmorMinionRenderer(EntityRendererProvider.Context context, Kind kind, ModelLayerLocation layer) {
        // The model definition is looked up by the Kind's model class name; 0.5 is the shadow
        // radius.
        super(context, new LegacyStaticMobModel(context.bakeLayer(layer), LegacyMobRenderMetadata.model(kind.modelClass)), 0.5F);
        this.kind = kind;
    }

    @Override
    protected void scale(LegacyMob entity, PoseStack poseStack, float partialTickTime) {
        if (kind == Kind.PICKLE_MAN && entity instanceof LegacyPickleManEntity pickleMan) {
            // Grows from nothing over the first 20 ticks (tick 10 gives 0.05 * 10 = 0.5), then
            // hands over to the entity's own step scale; other kinds keep the default scale.
            float scale = pickleMan.tickCount < 20 ? 0.05F * pickleMan.tickCount : pickleMan.getMyStepScale();
            poseStack.scale(scale, scale, scale);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        // Only a prime spectre gets the prime texture; a non-prime spectre and every pickle man
        // fall back to their base texture.
        if (kind == Kind.SPECTRE && entity instanceof LegacySpectreEntity spectre && spectre.isPrime()) {
            return PRIME_SPECTRE_TEXTURE;
        }
        return kind == Kind.PICKLE_MAN ? PICKLE_TEXTURE : SPECTRE_TEXTURE;
    }

    enum Kind {
        PICKLE_MAN("pickleman", "ModelPickleMan"),
        SPECTRE("spectre", "ModelSpectre");

        private final String id;
        private final String modelClass;

        Kind(String id, String modelClass) {
            this.id = id;
            this.modelClass = modelClass;
        }

        String modelClass() {
            return modelClass;
        }

        /**
         * Linear search by id that returns null for an unknown id rather than throwing, so callers
         * must check the result.
         */
        static Kind fromId(String id) {
            for (Kind kind : values()) {
                if (kind.id.equals(id)) {
                    return kind;
                }
            }
            return null;
        }
    }

    /**
     * tryBuild returns null for an invalid path, and requireNonNull turns that into an immediate
     * failure while the static fields load.
     */
    private static ResourceLocation location(String path) {
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }
}
