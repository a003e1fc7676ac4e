/*
 * Model for the lost blade mob. It wraps one root part baked from a layer that
 * LegacyStaticMobModel builds from the model metadata. setupAnim sets that part's rotation from
 * the entity's state each frame. renderToBuffer unpacks the colour and passes it to
 * LegacyModelRender.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyLostBladeEntity;
import xol.lostinfinity.content.LegacyLostBladeVisuals;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyMobRenderMetadata;

final class LegacyLostBladeModel extends EntityModel<LegacyMob> {
    private static final String MODEL_CLASS = "ModelLostBlade";
    private static final String ROOT_PART = "lostBlade";
    private final ModelPart lostBlade;

    LegacyLostBladeModel(ModelPart root) {
        this.lostBlade = root.getChild(ROOT_PART);
    }

    static LayerDefinition createLayer() {
        return LegacyStaticMobModel.createLayer(LegacyMobRenderMetadata.model(MODEL_CLASS));
    }

    @Override
    public void setupAnim(LegacyMob entity, float walkAnimation, float walkSpeed,
            float ageInTicks, float headYaw, float headPitch) {
        // Any other LegacyMob gets all three rotations reset, so no angle set by an earlier call
        // carries over.
        if (!(entity instanceof LegacyLostBladeEntity legacyBlade)) {
            this.lostBlade.xRot = 0.0F;
            this.lostBlade.yRot = 0.0F;
            this.lostBlade.zRot = 0.0F;
            return;
        }
        // An active blade points along its velocity. The yaw comes from the horizontal direction,
        // and the pitch comes from the vertical speed against the horizontal speed. For example, a
        // motion of (0, 0, 1) gives a yaw of atan2(0, 1) = 0 and a pitch of 0.
        if (legacyBlade.isBladeActive()) {
            Vec3 delta = legacyBlade.getDeltaMovement();
            double horizontalSpeed = delta.x * delta.x + delta.z * delta.z;
            // Inverting the fast inverse square root gives an approximate horizontal speed,
            // sqrt(x² + z²).
            double horizontalDistance = 1.0D / Mth.fastInvSqrt(horizontalSpeed);
            this.lostBlade.xRot = (float) Mth.atan2(-delta.y, horizontalDistance);
            this.lostBlade.yRot = (float) Mth.atan2(-delta.x, delta.z);
            this.lostBlade.zRot = 0.0F;
            return;
        }
        // A blade on standby lies tipped by a quarter turn about X. Its roll comes from the
        // current blade pose.
        this.lostBlade.xRot = (float) Math.PI / 2.0F;
        this.lostBlade.yRot = 0.0F;
        this.lostBlade.zRot = LegacyLostBladeVisuals.standbyRollRadians(legacyBlade.getBladePose());
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
            int packedLight, int packedOverlay, int color) {
        // Splits the packed ARGB colour into 0..1 floats. The float overload of LegacyModelRender
        // packs them back into one int.
        float red = FastColor.ARGB32.red(color) / 255.0F;
        float green = FastColor.ARGB32.green(color) / 255.0F;
        float blue = FastColor.ARGB32.blue(color) / 255.0F;
        float alpha = FastColor.ARGB32.alpha(color) / 255.0F;
        LegacyModelRender.render(this.lostBlade, poseStack, vertexConsumer,
                packedLight, packedOverlay, red, green, blue, alpha);
    }
}
