/*
 * Defines and draws a hammer model made of one part, "Hammer", which holds eleven boxes on a 128
 * by 128 texture. createLayer builds the mesh and the constructor looks the part up from the baked
 * root by the same name, so the two must stay in step. Each frame, setupAnim only restores the
 * part's default pose and makes it visible. renderToBuffer then splits the packed color and passes
 * the part to LegacyModelRender.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.Entity;

final class LegacyAvengerModel extends EntityModel<Entity> {
    private final ModelPart hammer;

    LegacyAvengerModel(ModelPart root) {
        // The name must match the child added in createLayer, or the lookup finds nothing and
        // construction fails.
        hammer = root.getChild("Hammer");
    }

    static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The two boxes with CubeDeformation(-4.0F) are pulled in by 4 on every face, so a 9 by 19
        // by 31 box draws as 1 by 11 by 23 (each side loses 8).
        CubeListBuilder cubes = CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.0F, -1.5F, -2.0F, 4.0F, 19.0F, 4.0F)
                .texOffs(75, 63).addBox(-3.0F, -1.5F, -5.0F, 6.0F, 2.0F, 10.0F)
                .texOffs(58, 59).addBox(-3.0F, 9.5F, -2.0F, 1.0F, 4.0F, 4.0F)
                .texOffs(58, 59).addBox(2.0F, 9.5F, -2.0F, 1.0F, 4.0F, 4.0F)
                .texOffs(53, 69).addBox(-2.5F, 1.5F, -2.5F, 5.0F, 1.0F, 5.0F)
                .texOffs(53, 69).addBox(-2.5F, 3.5F, -2.5F, 5.0F, 1.0F, 5.0F)
                .texOffs(45, 7).addBox(-10.5F, -17.0F, -15.5F, 9.0F, 19.0F, 31.0F, new CubeDeformation(-4.0F))
                .texOffs(45, 7).addBox(1.5F, -17.0F, -15.5F, 9.0F, 19.0F, 31.0F, new CubeDeformation(-4.0F))
                .texOffs(0, 0).addBox(-6.0F, -13.5F, -12.0F, 12.0F, 12.0F, 24.0F)
                .texOffs(0, 37).addBox(4.0F, -14.0F, -12.5F, 1.0F, 13.0F, 25.0F)
                .texOffs(0, 37).addBox(-5.0F, -14.0F, -12.5F, 1.0F, 13.0F, 25.0F);
        // The part pivots 17.5 units down and turns 1.5708 radians (about a quarter turn) around
        // Z, so the shaft lies on its side.
        root.addOrReplaceChild("Hammer", cubes, PartPose.offsetAndRotation(0.0F, 17.5F, 0.0F, 0.0F, 0.0F, 1.5708F));
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The pose is reset every frame, so nothing done to the part elsewhere carries over into
        // the next render.
        hammer.resetPose();
        hammer.visible = true;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay, int color) {
        // The packed ARGB int is split into 0..1 floats for the renderer; for example 0xFF8040FF
        // gives alpha 1.0, red about 0.5, green 0.25, blue 1.0.
        float red = FastColor.ARGB32.red(color) / 255.0F;
        float green = FastColor.ARGB32.green(color) / 255.0F;
        float blue = FastColor.ARGB32.blue(color) / 255.0F;
        float alpha = FastColor.ARGB32.alpha(color) / 255.0F;
        LegacyModelRender.render(hammer, poseStack, vertices, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
