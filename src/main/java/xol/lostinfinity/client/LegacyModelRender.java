/*
 * Static helpers that other client models call instead of ModelPart.render directly. Every
 * overload ends in the same part.render call, so colour handling stays in one place. The private
 * constructor stops the class from being instantiated.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.FastColor;

/**
 * Routes legacy model rendering, including float RGBA colours, to ModelPart's
 * packed-colour render call.
 */
final class LegacyModelRender {
    private LegacyModelRender() {}

    static void render(ModelPart part, PoseStack poseStack, VertexConsumer consumer,
            int packedLight, int packedOverlay) {
        part.render(poseStack, consumer, packedLight, packedOverlay);
    }

    static void render(ModelPart part, PoseStack poseStack, VertexConsumer consumer,
            int packedLight, int packedOverlay, int color) {
        part.render(poseStack, consumer, packedLight, packedOverlay, color);
    }

    static void render(ModelPart part, PoseStack poseStack, VertexConsumer consumer,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // colorFromFloat takes alpha first, then red, green and blue, so opaque white (1, 1, 1, 1)
        // packs to 0xFFFFFFFF.
        part.render(poseStack, consumer, packedLight, packedOverlay,
                FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
    }
}
