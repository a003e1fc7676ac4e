package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Two crossed flat planes, one block across, that turn slowly and pulse. Typed on Entity so both
 * rift mobs and rift projectiles can pose it.
 */
final class LegacyRiftModel extends EntityModel<Entity> {
    private final ModelPart rift;

    LegacyRiftModel(ModelPart root) {
        // The name must match the child added in createLayer.
        this.rift = root.getChild("rift");
    }

    static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Zero-depth and zero-width boxes are flat planes, crossed so the rift shows from any side.
        mesh.getRoot().addOrReplaceChild("rift", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-8.0F, 0.0F, 0.0F, 16.0F, 16.0F, 0.0F)
                .texOffs(0, 0).addBox(0.0F, 0.0F, -8.0F, 0.0F, 16.0F, 16.0F), PartPose.ZERO);
        // A 16 by 16 face with zero depth uses a 2 * 0 + 2 * 16 = 32 by 0 + 16 = 16 UV block, so
        // the 32 by 16 texture holds both planes from offset (0, 0).
        return LayerDefinition.create(mesh, 32, 16);
    }

    @Override
    public void setupAnim(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // One turn takes about 126 ticks, and the size swells by up to 5% every 31 ticks.
        rift.yRot = ageInTicks * 0.05F;
        // The scale stays between 0.95 and 1.05, so the rift shrinks as much as it swells.
        float pulse = 1.0F + 0.05F * Mth.sin(ageInTicks * 0.2F);
        rift.xScale = pulse;
        rift.yScale = pulse;
        rift.zScale = pulse;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay, int color) {
        LegacyModelRender.render(rift, poseStack, vertices, packedLight, packedOverlay, color);
    }
}
