// Stand-in for the host's baked model part (host class; plain pose fields, cubes and named children, draws nothing).
package net.minecraft.client.model.geom;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    /** Hides this part's own cubes but not its children. */
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final PartPose initialPose;
    private final Map<String, ModelPart> children;

    public ModelPart(PartPose initialPose, Map<String, ModelPart> children) {
        this(List.of(), initialPose, children);
    }

    public ModelPart(List<Cube> cubes, PartPose initialPose, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.initialPose = initialPose;
        this.children = Collections.unmodifiableMap(new LinkedHashMap<>(children));
        resetPose();
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** Takes over another part's offset, rotation and scale. */
    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
    }

    /** Returns offset, rotation and scale to the pose the part was baked with. */
    public void resetPose() {
        x = initialPose.x();
        y = initialPose.y();
        z = initialPose.z();
        xRot = initialPose.xRot();
        yRot = initialPose.yRot();
        zRot = initialPose.zRot();
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    /** Moves the pose to this part: offset in sixteenths of a block, then rotation (z, y, x), then scale. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    /** Walks every cube of this part and its descendants, with the pose of the part holding it; path is "" here, "/child/..." below. */
    public void visit(PoseStack poseStack, Visitor visitor) {
        visit(poseStack, visitor, "");
    }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (int index = 0; index < cubes.size(); index++) {
            visitor.visit(poseStack.last(), path, index, cubes.get(index));
        }
        children.forEach((name, child) -> child.visit(poseStack, visitor, path + "/" + name));
        poseStack.popPose();
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, 0xFFFFFFFF);
    }

    /**
     * Ignores visible and skipDraw and draws nothing; the host draws visible parts' cubes and
     * children.
     */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    /** A box in the part's own space, in sixteenths of a block. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        /** Would emit the box's faces; the stand-in draws nothing. */
        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        }
    }
}
