package xol.lostinfinity.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import xol.lostinfinity.content.LegacyPoisonousBubbleEntity;

/** The same metadata sprite as the acidic concoction, from the "poisonousbubble" row. */
final class LegacyPoisonousBubbleRenderer extends LegacyAcidicConcoctionRenderer<LegacyPoisonousBubbleEntity> {
    LegacyPoisonousBubbleRenderer(EntityRendererProvider.Context context) {
        // Only the metadata row name differs. All drawing is inherited.
        super(context, "poisonousbubble");
    }
}
