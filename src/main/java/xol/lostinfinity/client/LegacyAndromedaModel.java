/*
 * Client model for a mob drawn as a chain of segments. createLayer builds a 128x64-textured mesh
 * with five root parts: three body variants, a head whose inner part carries spinning drills, and
 * a tail. The constructor looks those parts up by name, and setupAnim applies pitch and
 * time-driven spins to them. Drawing is done one segment at a time through renderPart, which picks
 * the root part for a segment and turns an alpha into a packed color before passing both to
 * LegacyModelRender.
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
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMob;

final class LegacyAndromedaModel extends EntityModel<LegacyMob> {
    /**
     * Counter for cube child names, shared by every box call during createLayer so each cube gets
     * a distinct name under its parent. Without it, addOrReplaceChild would overwrite a cube added
     * earlier under the same name.
     */
    private static int cubeId;
    private final ModelPart bodyPlate;
    private final ModelPart bodyWire;
    private final ModelPart bodyRotor;
    private final ModelPart head;
    private final ModelPart head2;
    private final ModelPart drill1;
    private final ModelPart drill2;
    private final ModelPart drill3;
    private final ModelPart tail;

    /**
     * Expects the tree built by createLayer. head2 is nested in head and the drills in head2, so
     * each lookup walks that nesting, and getChild throws if a name is absent.
     */
    LegacyAndromedaModel(ModelPart root) {
        bodyPlate = root.getChild("bodyPlate");
        bodyWire = root.getChild("bodyWire");
        bodyRotor = root.getChild("bodyRotor");
        head = root.getChild("head");
        head2 = head.getChild("head2");
        drill1 = head2.getChild("drill1");
        drill2 = head2.getChild("drill2");
        drill3 = head2.getChild("drill3");
        tail = root.getChild("tail");
    }

    static LayerDefinition createLayer() {
        // Reset so names restart at cube0 each time a layer is built.
        cubeId = 0;
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        addBodyPlate(root);
        addBodyWire(root);
        addBodyRotor(root);
        addHead(root);
        addTail(root);
        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * The three body variants share the same 12x12x16 core and 14x14x2 rings at z -6 and 4, so
     * consecutive segments line up. They differ only in the extra pieces.
     */
    private static void addBodyPlate(PartDefinition root) {
        PartDefinition body = root.addOrReplaceChild("bodyPlate", CubeListBuilder.create(), PartPose.offset(0, 16, 0));
        box(body, 0, 0, false, -6, -6, -8, 12, 12, 16);
        box(body, 0, 44, false, -8, -8, -2, 16, 16, 4);
        box(body, 38, 31, false, -7, -7, -6, 14, 14, 2);
        box(body, 38, 31, false, -7, -7, 4, 14, 14, 2);

        // The left and right plates are mirrored copies: the same UVs with mirror set and x
        // reflected. For example, the 1-wide slab at x 7.5 on the left spans -8.5 to -7.5 on the
        // right.
        PartDefinition left = body.addOrReplaceChild("leftPlate", CubeListBuilder.create(), PartPose.offset(0, 7.5f, 0));
        box(left, 0, 29, false, 7.5f, -10, -2.5f, 1, 5, 5);
        box(left, 1, 40, false, 5.5f, -8, 2.5f, 3, 1, 1);
        box(left, 1, 40, false, 5.5f, -8, -3.5f, 3, 1, 1);
        box(left, 10, 40, false, 8.5f, -10, -2.5f, 2, 1, 1);
        box(left, 10, 40, false, 8.5f, -6, -2.5f, 2, 1, 1);
        box(left, 10, 40, false, 8.5f, -6, 1.5f, 2, 1, 1);
        box(left, 10, 40, false, 8.5f, -10, 1.5f, 2, 1, 1);

        PartDefinition right = body.addOrReplaceChild("rightPlate", CubeListBuilder.create(), PartPose.offset(0, 7.5f, 0));
        box(right, 0, 29, true, -8.5f, -10, -2.5f, 1, 5, 5);
        box(right, 1, 40, true, -8.5f, -8, 2.5f, 3, 1, 1);
        box(right, 1, 40, true, -8.5f, -8, -3.5f, 3, 1, 1);
        box(right, 10, 40, true, -10.5f, -10, -2.5f, 2, 1, 1);
        box(right, 10, 40, true, -10.5f, -6, -2.5f, 2, 1, 1);
        box(right, 10, 40, true, -10.5f, -6, 1.5f, 2, 1, 1);
        box(right, 10, 40, true, -10.5f, -10, 1.5f, 2, 1, 1);
    }

    private static void addBodyWire(PartDefinition root) {
        PartDefinition body = root.addOrReplaceChild("bodyWire", CubeListBuilder.create(), PartPose.offset(0, 16, 0));
        box(body, 0, 0, false, -6, -6, -8, 12, 12, 16);
        box(body, 38, 31, false, -7, -7, -6, 14, 14, 2);
        box(body, 38, 31, false, -7, -7, 4, 14, 14, 2);
        box(body, 13, 30, false, -3, -7, -3, 6, 1, 6);
        box(body, 20, 38, false, -1, -8, -2, 2, 1, 4);

        PartDefinition left = body.addOrReplaceChild("wiresLeft", CubeListBuilder.create(), PartPose.offset(0, 3.5f, 0));
        box(left, 0, 0, false, 2, -11.5f, -2, 6, 8, 1);
        box(left, 41, 7, false, 6, -4.5f, -3, 1, 2, 6);
        box(left, 41, 0, false, 6, -1.5f, -3, 1, 1, 6);
        box(left, 0, 0, false, 2, -11.5f, 1, 6, 8, 1);

        // This child holds the right-hand wires, which mirror the left set in x.
        PartDefinition right = body.addOrReplaceChild("wiresLeft2", CubeListBuilder.create(), PartPose.offset(0, 3.5f, 0));
        box(right, 0, 0, true, -8, -11.5f, -2, 6, 8, 1);
        box(right, 41, 7, true, -7, -4.5f, -3, 1, 2, 6);
        box(right, 41, 0, true, -7, -1.5f, -3, 1, 1, 6);
        box(right, 0, 0, true, -8, -11.5f, 1, 6, 8, 1);
    }

    private static void addBodyRotor(PartDefinition root) {
        PartDefinition body = root.addOrReplaceChild("bodyRotor", CubeListBuilder.create(), PartPose.offset(0, 16, 0));
        box(body, 0, 0, false, -6, -6, -8, 12, 12, 16);
        box(body, 38, 31, false, -7, -7, -6, 14, 14, 2);
        box(body, 38, 31, false, -7, -7, 4, 14, 14, 2);

        // The rotor is its own child so setupAnim can spin it about z without turning the rest of
        // bodyRotor. Its twelve teeth sit around an 18x18 disc.
        PartDefinition rotor = body.addOrReplaceChild("rotor", CubeListBuilder.create(), PartPose.ZERO);
        box(rotor, 71, 44, false, -9, -9, -1, 18, 18, 2);
        box(rotor, 58, 48, false, 5, -11, -1, 4, 2, 2);
        box(rotor, 58, 48, false, -2, -11, -1, 4, 2, 2);
        box(rotor, 58, 48, false, -9, -11, -1, 4, 2, 2);
        box(rotor, 58, 54, false, -2, 9, -1, 4, 2, 2);
        box(rotor, 58, 54, false, -9, 9, -1, 4, 2, 2);
        box(rotor, 58, 54, false, 5, 9, -1, 4, 2, 2);
        box(rotor, 41, 56, false, 9, 5, -1, 2, 4, 2);
        box(rotor, 41, 56, false, 9, -2, -1, 2, 4, 2);
        box(rotor, 41, 56, false, 9, -9, -1, 2, 4, 2);
        box(rotor, 41, 49, false, -11, -9, -1, 2, 4, 2);
        box(rotor, 41, 49, false, -11, -2, -1, 2, 4, 2);
        box(rotor, 41, 49, false, -11, 5, -1, 2, 4, 2);
    }

    private static void addHead(PartDefinition root) {
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0, 16, 0));
        // head2 sits at zero offset under head, so it can roll on its own while head carries the
        // pitch. The attachments and drills, as its children, roll with it.
        PartDefinition head2 = head.addOrReplaceChild("head2", CubeListBuilder.create(), PartPose.ZERO);
        box(head2, 88, 22, false, -6, -6, 0, 12, 12, 8);
        box(head2, 88, 1, false, -6, -6, -8, 12, 12, 8);
        box(head2, 38, 31, false, -7, -7, 4, 14, 14, 2);
        box(head2, 45, 17, false, -1, -6.5f, -8, 2, 1, 12);
        box(head2, 41, 51, false, -1, 5.5f, -8, 2, 1, 12);

        PartDefinition attachmentL = head2.addOrReplaceChild("attachmentL", CubeListBuilder.create(), PartPose.offset(0, 7.5f, 0));
        box(attachmentL, 72, 29, false, 7, -9.5f, -1, 4, 4, 2);
        box(attachmentL, 72, 36, false, 6, -9.5f, 1, 5, 1, 1);
        box(attachmentL, 72, 36, false, 6, -6.5f, 1, 5, 1, 1);

        PartDefinition attachmentR = head2.addOrReplaceChild("attachmentR", CubeListBuilder.create(), PartPose.offset(0, 7.5f, 0));
        box(attachmentR, 72, 29, true, -11, -9.5f, -1, 4, 4, 2);
        box(attachmentR, 72, 36, true, -11, -9.5f, 1, 5, 1, 1);
        box(attachmentR, 72, 36, true, -11, -6.5f, 1, 5, 1, 1);

        // The front drill is 4 wide and centred. The two side drills are 2 wide and sit 9 units to
        // each side, one unit further back.
        PartDefinition drill1 = head2.addOrReplaceChild("drill1", CubeListBuilder.create(), PartPose.offset(0, 0, -5));
        addDrill(drill1, 4, 63, 14, 62, 18);
        PartDefinition drill2 = head2.addOrReplaceChild("drill2", CubeListBuilder.create(), PartPose.offset(9, 0, -6));
        addDrill(drill2, 2, 50, 0, 50, 0);
        PartDefinition drill3 = head2.addOrReplaceChild("drill3", CubeListBuilder.create(), PartPose.offset(-9, 0, -6));
        addDrill(drill3, 2, 50, 0, 50, 0);
    }

    /**
     * Centres a square shaft on the part origin. Width 4 gives half 2, so the shaft spans -2 to 2
     * in x and y and -5 to 5 in z. Three 1-deep rings at z -3, 0 and 3 are inflated by 0.2 so they
     * stand slightly proud of the shaft.
     */
    private static void addDrill(PartDefinition drill, int width, int baseU, int baseV, int ringU, int ringV) {
        int half = width / 2;
        box(drill, baseU, baseV, false, -half, -half, -5, width, width, 10);
        box(drill, ringU, ringV, false, -half, -half, -3, width, width, 1, 0.2f);
        box(drill, ringU, ringV, false, -half, -half, 0, width, width, 1, 0.2f);
        box(drill, ringU, ringV, false, -half, -half, 3, width, width, 1, 0.2f);
    }

    private static void addTail(PartDefinition root) {
        PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create(), PartPose.offset(0, 16, 0));
        // Four fins in a 2x2 grid, one per quadrant, each made of a 5-cube, a 3-cube and a 2x2x6
        // tip stepping back in z. The last box is the same ring used on the body.
        box(tail, 65, 0, false, 1, -6, -8, 5, 5, 5);
        box(tail, 112, 55, false, 2, -5, -3, 3, 3, 5);
        box(tail, 112, 46, false, 2.5f, -4.5f, 2, 2, 2, 6);
        box(tail, 65, 0, false, -6, -6, -8, 5, 5, 5);
        box(tail, 112, 55, false, -5, -5, -3, 3, 3, 5);
        box(tail, 112, 46, false, -4.5f, -4.5f, 2, 2, 2, 6);
        box(tail, 65, 0, false, -6, 1, -8, 5, 5, 5);
        box(tail, 112, 55, false, -5, 2, -3, 3, 3, 5);
        box(tail, 112, 46, false, -4.5f, 2.5f, 2, 2, 2, 6);
        box(tail, 65, 0, false, 1, 1, -8, 5, 5, 5);
        box(tail, 112, 55, false, 2, 2, -3, 3, 3, 5);
        box(tail, 112, 46, false, 2.5f, 2.5f, 2, 2, 2, 6);
        box(tail, 38, 31, false, -7, -7, -6, 14, 14, 2);
    }

    /**
     * Shorthand for a box with no inflation.
     */
    private static void box(PartDefinition part, int u, int v, boolean mirror, float x, float y, float z, float width,
            float height, float depth) {
        box(part, u, v, mirror, x, y, z, width, height, depth, 0f);
    }

    private static void box(PartDefinition part, int u, int v, boolean mirror, float x, float y, float z, float width,
            float height, float depth, float inflate) {
        // Each cube becomes its own zero-posed child named from cubeId, which is incremented after
        // use.
        part.addOrReplaceChild("cube" + cubeId++, CubeListBuilder.create()
            .texOffs(u, v)
            .mirror(mirror)
            .addBox(x, y, z, width, height, depth, new CubeDeformation(inflate)), PartPose.ZERO);
    }

    @Override
    public void setupAnim(LegacyMob entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Returns each root part to the pose defined in the layer before the new angles are
        // written.
        bodyPlate.resetPose();
        bodyWire.resetPose();
        bodyRotor.resetPose();
        head.resetPose();
        tail.resetPose();
        // All five root parts take the same pitch, so whichever one a segment draws tilts the same
        // way.
        bodyPlate.xRot = headPitch * Mth.DEG_TO_RAD;
        bodyWire.xRot = headPitch * Mth.DEG_TO_RAD;
        bodyRotor.xRot = headPitch * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        tail.xRot = headPitch * Mth.DEG_TO_RAD;
        // head2 rolls one degree per tick. The drills take ageInTicks directly as radians, about
        // 57 degrees per tick, and as children of head2 that spin adds to head2's roll.
        head2.zRot = ageInTicks * Mth.DEG_TO_RAD;
        drill1.zRot = ageInTicks;
        drill2.zRot = ageInTicks;
        drill3.zRot = ageInTicks;
        // The rotor turns the opposite way at 18 degrees per tick. After 20 ticks it reaches -360
        // degrees, one full turn.
        bodyRotor.getChild("rotor").zRot = -ageInTicks * 18f * Mth.DEG_TO_RAD;
    }

    /**
     * Draws nothing; segments are drawn through renderPart instead.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                               int color) {
    }

    /**
     * The first segment is the head and the last the tail, checked in that order, so a total of 1
     * gives the head. Middle segments cycle by segment % 3; with total 5 the order is head,
     * bodyPlate, bodyWire, bodyRotor, tail.
     */
    void renderPart(int segment, int total, PoseStack poseStack, VertexConsumer buffer, int packedLight,
                    int packedOverlay, float alpha) {
        ModelPart part = segment == 0 ? head : segment == total - 1 ? tail
            : switch (segment % 3) {
                case 0 -> bodyRotor;
                case 1 -> bodyPlate;
                default -> bodyWire;
            };
        // Alpha is scaled to 0 to 255 and clamped, so 0.5 gives round(127.5) = 128. The channel
        // fills all four bytes, so red, green and blue dim along with alpha, giving 0x80808080 for
        // 0.5.
        int channel = Math.max(0, Math.min(255, Math.round(alpha * 255f)));
        int color = (channel << 24) | (channel << 16) | (channel << 8) | channel;
        LegacyModelRender.render(part, poseStack, buffer, packedLight, packedOverlay, color);
    }
}
