/*
 * Builds and animates a blocky sea-creature model in two variants, where the leviathan form adds
 * six glow pins on the upper jaw and spined fins on the tail. createLayer assembles the mesh as a
 * tree of named parts with each cube as its own child, and the constructor looks those names up in
 * the baked root, so both sides must agree. setupAnim sets jaw and fin rotations from entity state
 * and age every frame. Head, body and tail have separate render calls so a renderer can position
 * each piece itself.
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
import net.minecraft.util.Mth;

import xol.lostinfinity.entity.LegacyFloatingEntity;

final class LegacySeaCreatureModel extends EntityModel<LegacyFloatingEntity> {
    /**
     * Numbers generated cube names; it is static, shared by every build, and reset at the start of
     * createLayer so each layer's names begin at zero.
     */
    private static int cubeCounter;

    /**
     * Selects the jaw rules in setupAnim; the mesh shape itself comes from the root passed in.
     */
    private final boolean leviathan;
    private final ModelPart head;
    private final ModelPart bodyNoFin;
    private final ModelPart bodyFin;
    private final ModelPart bodyTail;
    private final ModelPart jawTop;
    private final ModelPart jawBottom;
    private final ModelPart finLeft;
    private final ModelPart finRight;

    /**
     * ModelPart.getChild throws on a name the root lacks, so root must come from a layer built by
     * createLayer.
     */
    LegacySeaCreatureModel(ModelPart root, boolean leviathan) {
        this.leviathan = leviathan;
        this.head = root.getChild("head");
        this.bodyNoFin = root.getChild("bodyNoFin");
        this.bodyFin = root.getChild("bodyFin");
        this.bodyTail = root.getChild("bodyTail");
        this.jawTop = head.getChild("jawTop");
        this.jawBottom = head.getChild("jawBottom");
        this.finLeft = bodyFin.getChild("finLeft");
        this.finRight = bodyFin.getChild("finRight");
    }

    static LayerDefinition createLayer(boolean leviathan) {
        cubeCounter = 0;
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        addHead(root, leviathan);
        addBody(root);
        addTail(root, leviathan);

        // The texture sheet is 128 by 64; every u, v offset passed to box indexes into it.
        return LayerDefinition.create(mesh, 128, 64);
    }

    private static void addHead(PartDefinition root, boolean leviathan) {
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0.0F, 16.0F, 0.0F));
        // Both jaws share the pivot (0, 3.5, 7) under the head, so rotating them in opposite
        // directions opens the mouth around one hinge.
        PartDefinition jawTop = head.addOrReplaceChild("jawTop", CubeListBuilder.create(), PartPose.offset(0.0F, 3.5F, 7.0F));

        box(jawTop, 78, 3, false, -6.0F, -7.0F, -13.0F, 12.0F, 7.0F, 13.0F);
        box(jawTop, 63, 28, false, -2.0F, -8.0F, -14.0F, 4.0F, 7.0F, 1.0F);
        box(jawTop, 41, 29, false, -2.0F, -8.0F, -13.0F, 4.0F, 1.0F, 12.0F);
        box(jawTop, 81, 3, false, -1.0F, -11.0F, -11.0F, 1.0F, 3.0F, 3.0F);
        box(jawTop, 81, 3, false, -1.0F, -11.0F, -5.0F, 1.0F, 3.0F, 3.0F);
        box(jawTop, 39, 36, false, 4.0F, 0.0F, -12.25F, 1.0F, 3.0F, 1.0F);
        box(jawTop, 39, 36, false, 2.0F, 0.0F, -12.25F, 1.0F, 3.0F, 1.0F);
        box(jawTop, 39, 36, false, -5.0F, 0.0F, -12.25F, 1.0F, 3.0F, 1.0F);
        box(jawTop, 39, 36, false, -3.0F, 0.0F, -12.25F, 1.0F, 3.0F, 1.0F);

        if (leviathan) {
            // Pins come in mirrored pairs: the partner negates x and yaw and sets the mirror flag,
            // e.g. glowPin1 at x 4.5, yaw 0.4363 pairs with glowPin4 at x -4.5, yaw -0.4363.
            addGlowPin(jawTop, "glowPin1", 4.5F, -7.0F, -1.5F, -0.4363F, 0.4363F, false);
            addGlowPin(jawTop, "glowPin4", -4.5F, -7.0F, -1.5F, -0.4363F, -0.4363F, true);
            addGlowPin(jawTop, "glowPin2", 3.5F, -7.0F, -6.5F, -0.4363F, 0.8727F, false);
            addGlowPin(jawTop, "glowPin5", -3.5F, -7.0F, -6.5F, -0.4363F, -0.8727F, true);
            addGlowPin(jawTop, "glowPin3", 2.5F, -7.0F, -11.5F, -0.6109F, 1.2217F, false);
            addGlowPin(jawTop, "glowPin6", -2.5F, -7.0F, -11.5F, -0.6109F, -1.2217F, true);
        }

        PartDefinition jawBottom = head.addOrReplaceChild("jawBottom", CubeListBuilder.create(), PartPose.offset(0.0F, 3.5F, 7.0F));
        box(jawBottom, 9, 51, false, -5.0F, 2.0F, -11.0F, 10.0F, 2.0F, 11.0F);
        box(jawBottom, 62, 26, false, -6.0F, 0.0F, -12.0F, 12.0F, 2.0F, 12.0F);
        box(jawBottom, 46, 37, false, 4.5F, -2.0F, -11.5F, 1.0F, 2.0F, 1.0F);
        box(jawBottom, 46, 37, false, 4.5F, -2.0F, -9.5F, 1.0F, 2.0F, 1.0F);
        box(jawBottom, 46, 37, false, 4.5F, -2.0F, -7.5F, 1.0F, 2.0F, 1.0F);
        box(jawBottom, 46, 37, false, 4.5F, -2.0F, -5.5F, 1.0F, 2.0F, 1.0F);
        box(jawBottom, 46, 37, false, -5.5F, -2.0F, -9.5F, 1.0F, 2.0F, 1.0F);
        box(jawBottom, 46, 37, false, -5.5F, -2.0F, -7.5F, 1.0F, 2.0F, 1.0F);
        box(jawBottom, 46, 37, false, -5.5F, -2.0F, -5.5F, 1.0F, 2.0F, 1.0F);
        box(jawBottom, 46, 37, false, -5.5F, -2.0F, -11.5F, 1.0F, 2.0F, 1.0F);
        box(jawBottom, 46, 37, false, -3.5F, -2.0F, -11.5F, 1.0F, 2.0F, 1.0F);
        box(jawBottom, 46, 37, false, 2.5F, -2.0F, -11.5F, 1.0F, 2.0F, 1.0F);
    }

    private static void addGlowPin(PartDefinition parent, String name, float x, float y, float z, float xRot, float yRot, boolean mirror) {
        PartDefinition pin = parent.addOrReplaceChild(name, CubeListBuilder.create(), PartPose.offsetAndRotation(x, y, z, xRot, yRot, 0.0F));
        // A 1x8x1 stalk with a 2x4x2 bulb stacked above it, both relative to the pin's rotated
        // pivot.
        box(pin, 102, 27, mirror, -0.5F, -6.0F, -0.5F, 1.0F, 8.0F, 1.0F);
        box(pin, 119, 9, mirror, -1.0F, -10.0F, -1.0F, 2.0F, 4.0F, 2.0F);
    }

    private static void addBody(PartDefinition root) {
        PartDefinition bodyNoFin = root.addOrReplaceChild("bodyNoFin", CubeListBuilder.create(), PartPose.offset(0.0F, 16.0F, 0.0F));
        // bodyNoFin carries side bumps and no fin children; bodyFin leaves the bumps out and gets
        // the two animated fins, and renderBody picks one of the two.
        addBodyCore(bodyNoFin, true);

        PartDefinition bodyFin = root.addOrReplaceChild("bodyFin", CubeListBuilder.create(), PartPose.offset(0.0F, 16.0F, 0.0F));
        addBodyCore(bodyFin, false);

        // Fins pivot at the body's sides, x = ±8, so the yaw set in setupAnim swings them around
        // their roots.
        PartDefinition left = bodyFin.addOrReplaceChild("finLeft", CubeListBuilder.create(), PartPose.offset(8.0F, 0.5F, 0.0F));
        box(left, 41, 26, false, -0.5F, -2.5F, -2.5F, 1.0F, 5.0F, 5.0F);
        box(left, 75, 40, false, 0.0F, -1.5F, -1.5F, 6.0F, 3.0F, 3.0F);
        box(left, 3, 44, false, 6.0F, -1.0F, -1.0F, 3.0F, 2.0F, 2.0F);
        box(left, 0, 27, false, 6.0F, -7.0F, 0.0F, 16.0F, 14.0F, 1.0F);

        PartDefinition right = bodyFin.addOrReplaceChild("finRight", CubeListBuilder.create(), PartPose.offset(-8.0F, 0.5F, 0.0F));
        // The right fin reflects the left: each x range is negated, e.g. 0..6 becomes -6..0, and
        // textures are mirrored.
        box(right, 41, 26, true, -0.5F, -2.5F, -2.5F, 1.0F, 5.0F, 5.0F);
        box(right, 75, 40, true, -6.0F, -1.5F, -1.5F, 6.0F, 3.0F, 3.0F);
        box(right, 3, 44, true, -9.0F, -1.0F, -1.0F, 3.0F, 2.0F, 2.0F);
        box(right, 0, 27, true, -22.0F, -7.0F, 0.0F, 16.0F, 14.0F, 1.0F);
    }

    private static void addBodyCore(PartDefinition body, boolean sideDetails) {
        box(body, 0, 0, false, -8.0F, -4.5F, -8.0F, 16.0F, 10.0F, 16.0F);
        if (sideDetails) {
            box(body, 0, 0, false, 8.0F, -1.5F, -3.0F, 1.0F, 4.0F, 6.0F);
            box(body, 0, 0, true, -9.0F, -1.5F, -3.0F, 1.0F, 4.0F, 6.0F);
            box(body, 0, 49, false, 7.5F, -2.0F, -3.5F, 1.0F, 5.0F, 7.0F);
            box(body, 0, 49, true, -8.5F, -2.0F, -3.5F, 1.0F, 5.0F, 7.0F);
        }
        box(body, 19, 27, false, -1.0F, -7.5F, -8.0F, 1.0F, 3.0F, 16.0F);
        box(body, 0, 46, false, -7.0F, 5.5F, -8.0F, 14.0F, 2.0F, 16.0F);
    }

    private static void addTail(PartDefinition root, boolean leviathan) {
        PartDefinition tail = root.addOrReplaceChild("bodyTail", CubeListBuilder.create(), PartPose.offset(0.0F, 16.0F, 0.0F));
        box(tail, 45, 46, false, -8.0F, -4.5F, -15.0F, 16.0F, 10.0F, 6.0F);
        box(tail, 81, 3, false, -1.0F, -7.5F, -14.0F, 1.0F, 3.0F, 3.0F);
        box(tail, 81, 3, false, -1.0F, -6.5F, -8.0F, 1.0F, 3.0F, 3.0F);
        // Negative deformation pulls every face inward by that amount, so the later tail segments
        // at -0.5 and -1.0 taper the tail.
        box(tail, 45, 46, false, -8.0F, -4.5F, -10.0F, 16.0F, 10.0F, 6.0F, -0.5F);
        box(tail, 45, 46, false, -8.0F, -4.5F, -6.0F, 16.0F, 10.0F, 6.0F, -1.0F);
        box(tail, 50, 0, false, -4.0F, -2.5F, -3.0F, 8.0F, 5.0F, 10.0F);
        box(tail, 64, 16, false, 1.0F, -1.5F, 7.0F, 2.0F, 2.0F, 8.0F);
        box(tail, 64, 16, true, -3.0F, -1.5F, 7.0F, 2.0F, 2.0F, 8.0F);
        box(tail, 84, 56, false, -7.0F, 5.5F, -15.0F, 14.0F, 2.0F, 6.0F);
        box(tail, 84, 56, false, -7.0F, 4.5F, -10.0F, 14.0F, 2.0F, 6.0F, -0.5F);

        // The plain variant ends here; the nested top and bottom fins are built for the leviathan
        // alone.
        if (!leviathan) {
            return;
        }

        PartDefinition finTop = tail.addOrReplaceChild("finTop", CubeListBuilder.create(), PartPose.offset(0.0F, -2.5F, -1.0F));
        // Rotations are radians about x: 0.6109 is about 35 degrees and 2.1817 about 125 degrees.
        PartDefinition topFront = finTop.addOrReplaceChild("finTopFront", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -9.0F, 13.0F, 0.6109F, 0.0F, 0.0F));
        box(topFront, 94, 25, false, -1.0F, -7.0F, -7.0F, 1.0F, 14.0F, 16.0F);

        PartDefinition topSpine = finTop.addOrReplaceChild("finTopSpine", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -9.0F, 13.0F, 2.1817F, 0.0F, 0.0F));
        box(topSpine, 120, 25, false, -1.0F, -16.0F, -1.0F, 2.0F, 14.0F, 2.0F);

        PartDefinition finBottom = tail.addOrReplaceChild("finBottom", CubeListBuilder.create(), PartPose.offset(0.0F, 2.5F, -1.0F));
        PartDefinition bottomSpine = finBottom.addOrReplaceChild("finBottomSpine", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -14.0F, 13.0F, -2.1817F, 0.0F, 0.0F));
        box(bottomSpine, 112, 25, false, -1.0F, -11.0F, 18.0F, 2.0F, 14.0F, 2.0F);

        PartDefinition bottomFront = finBottom.addOrReplaceChild("finBottomFront", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -14.0F, 13.0F, -0.6109F, 0.0F, 0.0F));
        box(bottomFront, 94, 25, false, -1.0F, 12.0F, 6.0F, 1.0F, 14.0F, 16.0F);
    }

    private static void box(PartDefinition part, int u, int v, boolean mirror, float x, float y, float z, float width, float height, float depth) {
        box(part, u, v, mirror, x, y, z, width, height, depth, 0.0F);
    }

    /**
     * Each cube becomes its own child part with a zero pose, so it follows its parent's pivot and
     * rotation.
     */
    private static void box(PartDefinition part, int u, int v, boolean mirror, float x, float y, float z, float width, float height, float depth, float deformation) {
        CubeListBuilder builder = CubeListBuilder.create()
                .texOffs(u, v)
                .mirror(mirror)
                .addBox(x, y, z, width, height, depth, new CubeDeformation(deformation));
        // The counter keeps names distinct. jawTop calls box twice with u 81, v 3, and without the
        // counter the second addOrReplaceChild would replace the first cube. Names look like
        // "cube_3_81_3".
        part.addOrReplaceChild("cube_" + (cubeCounter++) + "_" + u + "_" + v, builder, PartPose.ZERO);
    }

    @Override
    public void setupAnim(LegacyFloatingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Parts keep their rotation between frames, so the jaws are reset to closed first and
        // opened only when a case below applies.
        this.jawTop.xRot = 0.0F;
        this.jawBottom.xRot = 0.0F;
        if (leviathan) {
            // Phase 2 opens the jaws part way, about 20 degrees up and 25 down. Phase 0 with phase
            // data 1 opens them to 45 degrees each, and any other phase leaves them closed.
            switch (entity.getLeviathanPhase()) {
                case 2 -> {
                    this.jawTop.xRot = -0.34906587F;
                    this.jawBottom.xRot = 0.43633235F;
                }
                case 0 -> {
                    if (entity.getLeviathanPhaseData() == 1) {
                        this.jawTop.xRot = -0.7853982F;
                        this.jawBottom.xRot = 0.7853982F;
                    }
                }
                default -> {
                }
            }
        } else if (entity.getSeaSerpentAnimation() == 1) {
            this.jawTop.xRot = -0.7853982F;
            this.jawBottom.xRot = 0.7853982F;
        }

        // sin(age / 10) repeats every 20π, about 63 ticks, and already lies in -1..1, so the clamp
        // leaves it unchanged.
        float animPercent = Mth.clamp(Mth.sin(ageInTicks / 10.0F), -1.0F, 1.0F);
        // (s + 1) / 2 maps the sine to 0..1, and yaw is lerped from about -30 to -80 degrees. At
        // age 0, s is 0, giving about -0.96 rad, or -55 degrees.
        this.finLeft.yRot = Mth.lerp((animPercent + 1.0F) * 0.5F, -0.5235988F, -1.3962634F);
        // Negated so the two fins swing symmetrically.
        this.finRight.yRot = -this.finLeft.yRot;
    }

    void renderHead(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay) {
        LegacyModelRender.render(head, poseStack, vertices, packedLight, packedOverlay);
    }

    void renderBody(boolean withFins, PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay) {
        LegacyModelRender.render(withFins ? bodyFin : bodyNoFin, poseStack, vertices, packedLight, packedOverlay);
    }

    void renderTail(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay) {
        LegacyModelRender.render(bodyTail, poseStack, vertices, packedLight, packedOverlay);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay, int color) {
        // Splits the packed ARGB colour into 0..1 channel factors, e.g. a red byte of 128 gives
        // about 0.502, and the head is drawn with these factors.
        float red = FastColor.ARGB32.red(color) / 255.0F;
        float green = FastColor.ARGB32.green(color) / 255.0F;
        float blue = FastColor.ARGB32.blue(color) / 255.0F;
        float alpha = FastColor.ARGB32.alpha(color) / 255.0F;
        LegacyModelRender.render(head, poseStack, vertices, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
