/*
 * Builds and draws a ring model made of four identical pieces set a quarter turn apart.
 * createLayer defines the mesh for a 64x64 texture, and the constructor keeps the baked "ring"
 * child of that layer. renderToBuffer converts a packed ARGB colour into float channels and passes
 * them, with the ring part, to LegacyModelRender.render.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FastColor;

final class LegacyTitanRingModel extends Model {

    /**
     * This angle is a quarter of pi radians, which is 45 degrees.
     */
    private static final float EIGHTH_TURN = 0.7854f;

    private final ModelPart root;

    LegacyTitanRingModel(ModelPart bakedRoot) {
        super(RenderType::entityTranslucent);
        // Only the "ring" child is kept, so the baked root has to come from the layer that
        // createLayer describes.
        this.root = bakedRoot.getChild("ring");
    }

    @Override
    public void renderToBuffer(
            PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        // Each 8-bit channel is mapped to the range 0 to 1; for example, an alpha of 128 becomes
        // about 0.502.
        float red = FastColor.ARGB32.red(color) / 255.0f;
        float green = FastColor.ARGB32.green(color) / 255.0f;
        float blue = FastColor.ARGB32.blue(color) / 255.0f;
        float alpha = FastColor.ARGB32.alpha(color) / 255.0f;
        LegacyModelRender.render(this.root, pose, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    static LayerDefinition createLayer() {
        MeshDefinition definition = new MeshDefinition();
        PartDefinition root = definition.getRoot();
        PartDefinition ring = root.addOrReplaceChild(
                "ring",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0, 18, 0, 0, 0, -3.1416f));

        // Turning by 0, −pi/2, pi and pi/2 about Y puts the same geometry on all four sides. Each
        // piece's boxes span z 12 to 22 from the centre.
        addPiece(ring, "piece1", 0.0f);
        addPiece(ring, "piece2", -1.5708f);
        addPiece(ring, "piece3", 3.1416f);
        addPiece(ring, "piece4", 1.5708f);

        return LayerDefinition.create(definition, 64, 64);
    }

    private static void addPiece(PartDefinition ring, String name, float rotationY) {
        // Each piece has a 16x3x4 main bar at z 12, with smaller posts and studs on top and spikes
        // reaching out to z 22.
        PartDefinition piece = ring.addOrReplaceChild(
                name,
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-8, -3, 12, 16, 3, 4, deformation())
                        .texOffs(0, 9).addBox(4, -6, 12.5f, 3, 3, 3, deformation())
                        .texOffs(0, 9).addBox(-7, -6, 12.5f, 3, 3, 3, deformation())
                        .texOffs(10, 8).addBox(-4, -5, 13, 8, 1, 2, deformation())
                        .texOffs(50, 0).addBox(4, -2, 16, 2, 2, 2, deformation())
                        .texOffs(50, 0).addBox(-6, -2, 16, 2, 2, 2, deformation())
                        .texOffs(57, 3).addBox(-5.5f, -1.5f, 18, 1, 1, 2, deformation())
                        .texOffs(57, 3).addBox(-0.5f, -1.5f, 20, 1, 1, 2, deformation())
                        .texOffs(57, 3).addBox(4.5f, -1.5f, 18, 1, 1, 2, deformation())
                        .texOffs(41, 1).addBox(-1, -2, 16, 2, 2, 4, deformation()),
                PartPose.offsetAndRotation(0, 0, 0, 0, rotationY, 0));

        // This child is pivoted at (0,−1.5,14) and turned −45 degrees about Y relative to its
        // piece, so its 12-long bar running toward x −16 is set at an angle to the main bar.
        piece.addOrReplaceChild(
                "diagonal",
                CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-16, -1, 2.5f, 12, 2, 4, deformation())
                        .texOffs(29, 11).addBox(-13, -1.5f, 2, 1, 3, 5, deformation())
                        .texOffs(29, 11).addBox(-8, -1.5f, 2, 1, 3, 5, deformation()),
                PartPose.offsetAndRotation(0, -1.5f, 14, 0, -EIGHTH_TURN, 0));
    }

    /**
     * Zero deformation draws every box at its exact size; a new instance is made on each call.
     */
    private static CubeDeformation deformation() {
        return new CubeDeformation(0);
    }

}
