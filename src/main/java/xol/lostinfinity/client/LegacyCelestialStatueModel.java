/*
 * Builds, poses and draws a large jointed statue model. createLayer lays out a tree of empty pivot
 * parts, with each box as its own unposed child. The constructor walks that tree by the same names
 * and records each pivot under two keys: its animation-file name and a lowercase form without
 * underscores. Each frame, setupAnim resets every recorded part and then lets LegacyJsonAnimation
 * move them for any of four poses the entity reports as playing. Rendering starts at body1, the
 * single root-level part, so the whole tree is drawn.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;

import xol.lostinfinity.entity.LegacyCelestialStatueEntity;

final class LegacyCelestialStatueModel extends EntityModel<LegacyCelestialStatueEntity> {
    /**
     * Counts boxes while a layer is built; it only makes child names unique and is reset at the
     * start of each createLayer.
     */
    private static int cubeCounter;
    /**
     * The animation file that holds the clips pose_1 to pose_4 used in setupAnim.
     */
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "lostinfinity",
            "animation/cthulhu/celestial_statue.json");

    private final ModelPart body1;
    private final ModelPart body2;
    private final ModelPart head;
    private final ModelPart armLeftShoulder;
    private final ModelPart armLeft1;
    private final ModelPart armLeft2;
    private final ModelPart armLeft3;
    /**
     * Holds fingerLeft1 to fingerLeft5 in order; index 0 is finger 1.
     */
    private final ModelPart[] fingersLeft;
    private final ModelPart armRightShoulder;
    private final ModelPart armRight1;
    private final ModelPart armRight2;
    private final ModelPart armRight3;
    private final ModelPart[] fingersRight;
    private final ModelPart legLeft1;
    private final ModelPart legLeft2;
    private final ModelPart legLeft3;
    private final ModelPart legRight1;
    private final ModelPart legRight2;
    private final ModelPart legRight3;
    /**
     * Maps animation bone names to parts; only pivot parts are stored, not the per-box children
     * made by box.
     */
    private final Map<String, ModelPart> indexedParts;

    /**
     * The getChild chain must follow the parent links set up in createLayer, for example head
     * hangs under body2, not under body1.
     */
    LegacyCelestialStatueModel(ModelPart root) {
        body1 = root.getChild("body1");
        body2 = body1.getChild("body2");
        head = body2.getChild("head");
        armLeftShoulder = body2.getChild("armLeftShoulder");
        armLeft1 = armLeftShoulder.getChild("armLeft1");
        armLeft2 = armLeft1.getChild("armLeft2");
        armLeft3 = armLeft2.getChild("armLeft3");
        fingersLeft = new ModelPart[5];
        for (int index = 0; index < fingersLeft.length; index++) {
            fingersLeft[index] = armLeft3.getChild("fingerLeft" + (index + 1));
        }
        armRightShoulder = body2.getChild("armRightShoulder");
        armRight1 = armRightShoulder.getChild("armRight1");
        armRight2 = armRight1.getChild("armRight2");
        armRight3 = armRight2.getChild("armRight3");
        fingersRight = new ModelPart[5];
        for (int index = 0; index < fingersRight.length; index++) {
            fingersRight[index] = armRight3.getChild("fingerRight" + (index + 1));
        }
        legLeft1 = body1.getChild("legLeft1");
        legLeft2 = legLeft1.getChild("legLeft2");
        legLeft3 = legLeft2.getChild("legLeft3");
        legRight1 = body1.getChild("legRight1");
        legRight2 = legRight1.getChild("legRight2");
        legRight3 = legRight2.getChild("legRight3");

        // Each part goes in under two keys, so names such as "Body_1" and "body1" in the animation
        // both resolve.
        indexedParts = new HashMap<>();
        index("Body_1", body1);
        index("Body_2", body2);
        index("Head", head);
        index("Armleft_Shoulder", armLeftShoulder);
        index("Armleft_1", armLeft1);
        index("Armleft_2", armLeft2);
        index("Armleft_3", armLeft3);
        index("Armright_Shoulder", armRightShoulder);
        index("Armright_1", armRight1);
        index("Armright_2", armRight2);
        index("Armright_3", armRight3);
        // Finger n is stored as "Finger_Left_n" and "Finger_Right_n", taken from the same array
        // slot.
        for (int index = 0; index < 5; index++) {
            index("Finger_Left_" + (index + 1), fingersLeft[index]);
            index("Finger_Right_" + (index + 1), fingersRight[index]);
        }
        index("Leg_Left_1", legLeft1);
        index("Leg_Left_2", legLeft2);
        index("Leg_Left_3", legLeft3);
        index("Leg_Right_1", legRight1);
        index("Leg_Right_2", legRight2);
        index("Leg_Right_3", legRight3);
    }

    /**
     * For example "Armleft_Shoulder" is stored both as written and as "armleftshoulder".
     */
    private void index(String sourceName, ModelPart part) {
        indexedParts.put(sourceName, part);
        indexedParts.put(normalize(sourceName), part);
    }

    /**
     * Removes every underscore and lowercases each remaining char: "Leg_Right_3" becomes
     * "legright3".
     */
    private static String normalize(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            if (character != '_') {
                result.append(Character.toLowerCase(character));
            }
        }
        return result.toString();
    }

    static LayerDefinition createLayer() {
        // Resetting here makes box names start at cube_0 again each time the layer is built.
        cubeCounter = 0;
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body1 = part(root, "body1", 0.0F, -15.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(body1, 0, 103, false, -21.0F, -101.0F, -15.0F, 42.0F, 34.0F, 32.0F);

        // The pivot of body2 sits 100.25 units above body1's pivot, and every box below is given
        // relative to its own part's pivot.
        PartDefinition body2 = part(body1, "body2", 0.0F, -100.25F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(body2, 0, 0, false, -29.5F, -57.75F, -15.0F, 59.0F, 57.0F, 32.0F);
        box(body2, 103, 183, false, -15.5F, -61.75F, -11.0F, 31.0F, 10.0F, 26.0F);

        PartDefinition head = part(body2, "head", 0.0F, -61.75F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(head, 155, 99, false, -16.5F, -40.0F, -19.0F, 33.0F, 40.0F, 40.0F);

        // The right side mirrors this one: pivot X is negated (49 to -49) and the Z turn flips
        // sign (-1.3526 to 1.3526).
        PartDefinition armLeftShoulder = part(body2, "armLeftShoulder", 49.0F, -45.75F, 0.0F, 0.0F, 0.0F, -1.3526F);
        box(armLeftShoulder, 73, 227, false, -15.706F, -38.4944F, -21.0F, 24.0F, 52.0F, 45.0F);
        PartDefinition armLeft1 = part(armLeftShoulder, "armLeft1", -12.75F, 2.5254F, 2.0F, 0.0F, 0.0F, -1.789F);
        box(armLeft1, 327, 11, false, -5.0F, -30.5F, -5.0F, 10.0F, 35.0F, 10.0F);
        box(armLeft1, 194, 35, false, -9.0F, -30.5F, -9.0F, 18.0F, 35.0F, 18.0F);
        PartDefinition armLeft2 = part(armLeft1, "armLeft2", -0.2985F, -29.9152F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(armLeft2, 271, 64, false, -12.706F, -42.4944F, -13.0F, 26.0F, 44.0F, 26.0F);
        // A turn of 1.5708 radians about Y sets the hand a quarter turn from the forearm; the
        // right hand uses -1.5708.
        PartDefinition armLeft3 = part(armLeft2, "armLeft3", 0.0F, -40.0F, 0.0F, 0.0F, 1.5708F, 0.0F);
        box(armLeft3, 354, 153, false, -5.706F, -36.4944F, -7.0F, 12.0F, 44.0F, 14.0F);
        box(armLeft3, 227, 185, false, -8.706F, -37.4944F, -10.0F, 18.0F, 44.0F, 20.0F);
        // The fingers are children of armLeft3, so they follow every move of the hand and the arm
        // above it.
        addLeftFingers(armLeft3);

        PartDefinition armRightShoulder = part(body2, "armRightShoulder", -49.0F, -45.75F, 0.0F, 0.0F, 0.0F, 1.3526F);
        box(armRightShoulder, 73, 227, true, -8.294F, -38.4944F, -21.0F, 24.0F, 52.0F, 45.0F);
        PartDefinition armRight1 = part(armRightShoulder, "armRight1", 11.7737F, 2.309F, 2.0F, 0.0F, 0.0F, 1.789F);
        box(armRight1, 327, 11, false, -5.0F, -31.5F, -5.0F, 10.0F, 35.0F, 10.0F);
        box(armRight1, 194, 34, true, -9.0F, -31.5F, -9.0F, 18.0F, 35.0F, 18.0F);
        PartDefinition armRight2 = part(armRight1, "armRight2", 0.2985F, -30.9152F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(armRight2, 271, 64, true, -13.294F, -42.4944F, -13.0F, 26.0F, 44.0F, 26.0F);
        PartDefinition armRight3 = part(armRight2, "armRight3", 0.0F, -40.0F, 0.0F, 0.0F, -1.5708F, 0.0F);
        box(armRight3, 354, 153, true, -6.294F, -36.4944F, -7.0F, 12.0F, 44.0F, 14.0F);
        box(armRight3, 227, 185, true, -9.294F, -37.4944F, -10.0F, 18.0F, 44.0F, 20.0F);
        addRightFingers(armRight3);

        // Left and right legs are mirror images. The left (mirror true) puts its box from -18 to
        // 3, so 3 to 24 in body space from pivot 21, with the knee at 21 - 7 = 14. The right gives
        // -24 to -3, with its knee at -14.
        addLeg(body1, "legLeft1", "legLeft2", "legLeft3", 21.0F, -71.0F, 2.0F, true);
        addLeg(body1, "legRight1", "legRight2", "legRight3", -21.0F, -71.0F, 2.0F, false);

        return LayerDefinition.create(mesh, 512, 512);
    }

    private static void addLeftFingers(PartDefinition arm) {
        finger(arm, "fingerLeft1", -4.0F, -36.0F, -5.0F, 122, 99, -1.706F, -19.4944F, 4, 22);
        finger(arm, "fingerLeft2", 1.0F, -36.0F, -5.0F, 201, 234, -1.706F, -23.4944F, 4, 26);
        finger(arm, "fingerLeft3", 6.0F, -36.0F, -5.0F, 175, 237, -1.706F, -21.4944F, 4, 24);
        finger(arm, "fingerLeft4", 10.0F, -31.0F, -5.0F, 99, 173, -0.706F, -16.4944F, 4, 20);
        finger(arm, "fingerLeft5", -8.0F, -35.0F, -5.0F, 97, 243, -1.706F, -16.4944F, 3, 18);
    }

    private static void addRightFingers(PartDefinition arm) {
        finger(arm, "fingerRight1", 4.0F, -36.0F, -5.0F, 122, 99, -2.294F, -19.4944F, 4, 22);
        finger(arm, "fingerRight2", -1.0F, -36.0F, -5.0F, 201, 234, -2.294F, -23.4944F, 4, 26);
        finger(arm, "fingerRight3", -6.0F, -36.0F, -5.0F, 175, 237, -2.294F, -21.4944F, 4, 24);
        finger(arm, "fingerRight4", -10.0F, -31.0F, -5.0F, 99, 173, -3.294F, -16.4944F, 4, 20);
        finger(arm, "fingerRight5", 8.0F, -35.0F, -5.0F, 97, 243, -1.294F, -16.4944F, 3, 18);
    }

    /**
     * Every finger is a 6-deep box centred on Z (z from -3 to 3), hung from its own unrotated
     * pivot.
     */
    private static void finger(PartDefinition parent, String name, float pivotX, float pivotY, float pivotZ,
            int u, int v, float x, float y, int width, int height) {
        PartDefinition finger = part(parent, name, pivotX, pivotY, pivotZ, 0.0F, 0.0F, 0.0F);
        // The mirror flag comes from the name, so only parts whose names start with "fingerRight"
        // get mirrored UVs.
        box(finger, u, v, name.startsWith("fingerRight"), x, y, -3.0F, width, height, 6.0F);
    }

    private static void addLeg(PartDefinition parent, String firstName, String secondName, String thirdName,
            float x, float y, float z, boolean mirror) {
        PartDefinition first = part(parent, firstName, x, y, z, 0.0F, 0.0F, 0.0F);
        // The X start flips with mirror so the thigh box sits on the outer side of the hip pivot.
        box(first, 0, 174, mirror, mirror ? -18.0F : -3.0F, -10.0F, -13.0F, 21.0F, 48.0F, 26.0F);

        PartDefinition second = part(first, secondName, mirror ? -7.0F : 7.0F, 38.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(second, 309, 141, mirror, -5.0F, -4.0F, -5.0F, 10.0F, 57.0F, 10.0F);
        box(second, 0, 254, mirror, -8.0F, -4.0F, -8.0F, 16.0F, 57.0F, 16.0F);

        // The foot pivot is 51 units below the knee, near the bottom of the 57-tall shin boxes
        // that start at -4.
        PartDefinition third = part(second, thirdName, 0.0F, 51.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        box(third, 270, 82, mirror, -12.0F, -1.0F, -16.0F, 24.0F, 22.0F, 30.0F);
    }

    /**
     * Pivot parts carry no cubes; they exist only to hold a pose and their children.
     */
    private static PartDefinition part(PartDefinition parent, String name, float x, float y, float z,
            float xRot, float yRot, float zRot) {
        return parent.addOrReplaceChild(
                name,
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot));
    }

    /**
     * Each box becomes its own child at PartPose.ZERO, so it draws in its parent's space and moves
     * with it.
     */
    private static void box(PartDefinition parent, int u, int v, boolean mirror, float x, float y, float z,
            float width, float height, float depth) {
        // The counter keeps names unique, because addOrReplaceChild would otherwise replace an
        // earlier box sharing the same name, such as one in the same part with the same texture
        // offsets.
        parent.addOrReplaceChild(
                "cube_" + (cubeCounter++) + "_" + u + "_" + v,
                CubeListBuilder.create()
                        .texOffs(u, v)
                        .mirror(mirror)
                        .addBox(x, y, z, width, height, depth, new CubeDeformation(0.0F)),
                PartPose.ZERO);
    }

    @Override
    public void setupAnim(LegacyCelestialStatueEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Each part appears twice in the map, so it is reset twice, which leaves the same result.
        for (ModelPart part : indexedParts.values()) {
            part.resetPose();
            // Scales are set back to 1 because resetPose restores only the pose, and an animation
            // may have changed the scale.
            part.xScale = 1.0F;
            part.yScale = 1.0F;
            part.zScale = 1.0F;
        }
        // Clips are checked in order pose_1 to pose_4; when several are playing, each one acts on
        // parts already changed by the ones before it.
        for (int index = 1; index <= 4; index++) {
            String id = "pose_" + index;
            if (entity.isRecoveredAnimationPlaying(id)) {
                // The entity turns ageInTicks into a time within this clip, and the map lets the
                // animation find bones by either key.
                LegacyJsonAnimation.apply(ANIMATION, id, entity.getRecoveredAnimationTime(id, ageInTicks), indexedParts);
            }
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay, int color) {
        float red = FastColor.ARGB32.red(color) / 255.0F;
        float green = FastColor.ARGB32.green(color) / 255.0F;
        float blue = FastColor.ARGB32.blue(color) / 255.0F;
        float alpha = FastColor.ARGB32.alpha(color) / 255.0F;
        // The color split is the same as in the other models, and only body1 is passed because
        // every other part hangs below it.
        LegacyModelRender.render(body1, poseStack, vertices, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
