package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import xol.lostinfinity.entity.LegacyCthulhuTentacleEntity;

/**
 * A tentacle of six chained segments, each narrower than the last, rising (y up) from a flat
 * portal disc. The renderer draws body and portal into separate buffers.
 */
final class LegacyCthulhuTentacleModel extends EntityModel<LegacyCthulhuTentacleEntity> {
    private static final int SEGMENTS = 6;

    private final ModelPart body;
    private final ModelPart portal;
    /**
     * Ordered from the base up. Each segment is the child of the one before, so turning one
     * carries every segment above it.
     */
    private final ModelPart[] segments = new ModelPart[SEGMENTS];

    LegacyCthulhuTentacleModel(ModelPart root) {
        this.body = root.getChild("body");
        this.portal = root.getChild("portal");
        ModelPart parent = body;
        for (int index = 0; index < SEGMENTS; index++) {
            // The names must match the segment1 to segment6 chain built in createLayer, or
            // getChild fails.
            parent = parent.getChild("segment" + (index + 1));
            segments[index] = parent;
        }
    }

    static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition parent = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        // Each segment is 10 units tall and 1 unit narrower on every side than the one below; the
        // next one starts where the last one ends.
        for (int index = 0; index < SEGMENTS; index++) {
            // Half-widths run from 6 down to 1, so the base is 12 units across and the tip is 2.
            float half = 6.0F - index;
            parent = parent.addOrReplaceChild("segment" + (index + 1), CubeListBuilder.create()
                    .texOffs(0, index * 12).addBox(-half, 0.0F, -half, half * 2.0F, 10.0F, half * 2.0F),
                    PartPose.offset(0.0F, index == 0 ? 0.0F : 10.0F, 0.0F));
        }
        // The portal is a flat 40 by 40 disc just above the ground, under the tentacle.
        root.addOrReplaceChild("portal", CubeListBuilder.create()
                .texOffs(0, 80).addBox(-20.0F, 0.1F, -20.0F, 40.0F, 0.0F, 40.0F), PartPose.ZERO);
        // The texture is 128 by 128 pixels.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(LegacyCthulhuTentacleEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Poses are reset every frame and rotations are set outright, so nothing builds up from
        // one frame to the next.
        body.resetPose();
        // Each segment lags the one below by half a radian, so a wave runs up the tentacle.
        for (int index = 0; index < SEGMENTS; index++) {
            segments[index].resetPose();
            segments[index].xRot = 0.25F * Mth.sin(ageInTicks * 0.1F - index * 0.5F);
            segments[index].zRot = 0.15F * Mth.cos(ageInTicks * 0.08F - index * 0.5F);
        }
        // Set outright from age, 0.05 radians a tick.
        portal.yRot = ageInTicks * 0.05F;
        // Spawning rises out of the portal and dying sinks back, each over two seconds of clip
        // time; the whole tentacle is 60 units tall.
        if (entity.isRecoveredAnimationPlaying("death")) {
            // Death moves body.y from 0 to -60 and holds it there. Spawn below runs from -60 back
            // to 0. When neither clip plays, body.y keeps its reset value.
            body.y = -60.0F * Math.min(1.0F, entity.getRecoveredAnimationTime("death", ageInTicks) / 2.0F);
        } else if (entity.isRecoveredAnimationPlaying("spawn")) {
            body.y = -60.0F * (1.0F - Math.min(1.0F, entity.getRecoveredAnimationTime("spawn", ageInTicks) / 2.0F));
        }
    }

    /**
     * Body and portal take no color here, so the renderer can give each its own buffer.
     */
    void renderBody(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay) {
        LegacyModelRender.render(body, poseStack, vertices, packedLight, packedOverlay);
    }

    void renderPortal(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay) {
        LegacyModelRender.render(portal, poseStack, vertices, packedLight, packedOverlay);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay, int color) {
        // Draws both parts into one buffer with the given tint.
        LegacyModelRender.render(body, poseStack, vertices, packedLight, packedOverlay, color);
        LegacyModelRender.render(portal, poseStack, vertices, packedLight, packedOverlay, color);
    }
}
