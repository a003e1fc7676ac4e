// Stand-in for the host's vertex sink that models draw into (host interface; plain, draws nothing).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/**
 * Every method returns this and keeps nothing, unlike the game's consumers, which store the vertex
 * data for drawing.
 */
public interface VertexConsumer {
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setUv1(int u, int v) {
        return this;
    }

    default VertexConsumer setUv2(int u, int v) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}
