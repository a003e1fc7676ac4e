/*
 * Builds the box geometry for a trident and a chakram projectile as layer definitions, and renders
 * one baked bone of such a layer. The static create methods describe the cubes; whoever bakes the
 * result passes the baked root and a bone name to the constructor, and that name must match the
 * child added by the create method ("trident" or "ring"). At render time the packed ARGB color is
 * split into float channels and drawing is handed to LegacyModelRender with the selected bone.
 * Every cube goes through the box helper, which sets texture offset, mirror flag and deformation
 * in one place.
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

/**
 * Baked returning-projectile models for the trident and the Ionic Chakram.
 */
final class LegacyReturningProjectileModel extends Model {
    /**
     * About pi/4 radians, an eighth of a full turn and 45 degrees; the chakram
     * side pieces use it with either sign so they mirror each other.
     */
    private static final float EIGHTH_TURN = 0.7854F;

    /**
     * The named child bone, not the layer root it was taken from; only this subtree is drawn.
     */
    private final ModelPart root;

    LegacyReturningProjectileModel(ModelPart root, String boneName) {
        // The render type function is cutout with no back-face culling, so thin boxes stay visible
        // from behind; the renderer obtains its buffer through this via renderType(texture).
        super(RenderType::entityCutoutNoCull);
        this.root = root.getChild(boneName);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Each 0–255 channel is scaled to 0–1; the renderer passes 0xFFFFFFFF, which gives 1.0 for
        // all four channels and leaves the texture colors unchanged.
        float red = FastColor.ARGB32.red(color) / 255.0F;
        float green = FastColor.ARGB32.green(color) / 255.0F;
        float blue = FastColor.ARGB32.blue(color) / 255.0F;
        float alpha = FastColor.ARGB32.alpha(color) / 255.0F;
        LegacyModelRender.render(root, pose, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * One "trident" part with twelve cubes, sampled from a 64x64 texture. A negative deformation
     * shrinks a box on every side while its UV layout keeps the declared size: the first box is
     * declared 4x4x28 but with -1.0 spans only 2x2x26.
     */
    static LayerDefinition createTridentLayer() {
        MeshDefinition mesh = new MeshDefinition();
        CubeListBuilder builder = CubeListBuilder.create();
        box(builder, 0, 0, -2.0F, -2.0F, -14.0F, 4, 4, 28, -1.0F, false);
        // Four 4x4x4 boxes step back along z (9, 5, 1, -3) while u steps by 16 on the v=43 row, so
        // each samples its own patch of the texture.
        box(builder, 0, 43, -2.0F, -2.0F, 9.0F, 4, 4, 4, -0.75F, false);
        box(builder, 16, 43, -2.0F, -2.0F, 5.0F, 4, 4, 4, -0.75F, false);
        box(builder, 32, 43, -2.0F, -2.0F, 1.0F, 4, 4, 4, -0.75F, false);
        box(builder, 48, 43, -2.0F, -2.0F, -3.0F, 4, 4, 4, -0.75F, false);
        // The two 4x4x8 side boxes at x=-7 and x=3 cover -7..-3 and 3..7, mirror images across
        // x=0, with the 4x4x10 box between them.
        box(builder, 0, 0, -7.0F, -2.0F, 14.0F, 4, 4, 8, -1.0F, false);
        box(builder, 36, 0, -2.0F, -2.0F, 14.0F, 4, 4, 10, -1.0F, false);
        box(builder, 0, 0, 3.0F, -2.0F, 14.0F, 4, 4, 8, -1.0F, false);
        box(builder, 0, 13, -6.0F, -1.0F, 20.0F, 2, 2, 4, -0.5F, false);
        box(builder, 0, 13, -1.0F, -1.0F, 22.0F, 2, 2, 4, -0.5F, false);
        box(builder, 0, 13, 4.0F, -1.0F, 20.0F, 2, 2, 4, -0.5F, false);
        box(builder, 0, 33, -8.0F, -2.5F, 12.0F, 16, 5, 4, -1.0F, false);
        // The offset places the part's origin 23 units down and 5 forward inside the baked layer;
        // the renderer translates further before drawing.
        mesh.getRoot().addOrReplaceChild("trident", builder, PartPose.offset(0.0F, 23.0F, 5.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * One "ring" part holding flat cubes plus nine child parts, each turned by an eighth turn
     * about Y, sampled from a 32x32 texture. Children inherit the ring's pose, including its half
     * turn about X.
     */
    static LayerDefinition createChakramLayer() {
        MeshDefinition mesh = new MeshDefinition();
        CubeListBuilder ring = CubeListBuilder.create();
        box(ring, 0, 0, -5.0F, -1.5F, -11.0F, 10, 2, 3, 0.0F, false);
        box(ring, 0, 0, -5.0F, -1.5F, 8.0F, 10, 2, 3, 0.0F, false);
        box(ring, 13, 17, -3.0F, -1.0F, -13.0F, 6, 1, 2, 0.0F, false);
        box(ring, 16, 26, -3.0F, -1.0F, 11.0F, 6, 1, 2, 0.0F, false);
        box(ring, 0, 16, -2.0F, -1.0F, -15.0F, 4, 1, 2, 0.0F, false);
        box(ring, 19, 11, -2.0F, -1.0F, 13.0F, 4, 1, 2, 0.0F, false);
        box(ring, 0, 27, 1.0F, -1.0F, -17.0F, 1, 1, 2, 0.0F, false);
        box(ring, 0, 23, 1.0F, -1.0F, 15.0F, 1, 1, 2, 0.0F, false);
        box(ring, 0, 27, -2.0F, -1.0F, -17.0F, 1, 1, 2, 0.0F, false);
        box(ring, 0, 23, -2.0F, -1.0F, 15.0F, 1, 1, 2, 0.0F, false);
        box(ring, 0, 5, -8.0F, -0.5F, 1.0F, 6, 1, 2, 0.0F, false);
        box(ring, 0, 5, 2.0F, -0.5F, -4.0F, 6, 1, 2, 0.0F, false);
        box(ring, 0, 20, -11.0F, -1.5F, -5.0F, 3, 2, 10, 0.0F, false);
        box(ring, 0, 20, 8.0F, -1.5F, -5.0F, 3, 2, 10, 0.0F, false);
        box(ring, 20, 22, -6.0F, 0.5F, -4.0F, 3, 1, 3, 0.0F, false);
        box(ring, 20, 22, 3.0F, 0.5F, 0.0F, 3, 1, 3, 0.0F, false);
        box(ring, 19, 6, -6.0F, -2.5F, -4.0F, 3, 1, 3, 0.0F, false);
        box(ring, 18, 20, -12.0F, -2.5F, -3.0F, 6, 1, 1, 0.0F, false);
        box(ring, 18, 20, 6.0F, -2.5F, 1.0F, 6, 1, 1, 0.0F, false);
        box(ring, 19, 22, 11.0F, -1.5F, 1.0F, 1, 2, 1, 0.0F, false);
        box(ring, 19, 22, -12.0F, -1.5F, -3.0F, 1, 2, 1, 0.0F, false);
        box(ring, 1, 20, -5.0F, -1.5F, -3.0F, 1, 2, 1, 0.0F, false);
        box(ring, 1, 20, 4.0F, -1.5F, 1.0F, 1, 2, 1, 0.0F, false);
        box(ring, 19, 6, 3.0F, -2.5F, 0.0F, 3, 1, 3, 0.0F, false);

        // 3.1416 is roughly pi, a half turn about X that flips the ring and every child added
        // below.
        PartDefinition ringPart = mesh.getRoot().addOrReplaceChild(
                "ring",
                ring,
                PartPose.offsetAndRotation(0.0F, 23.5F, 0.0F, 3.1416F, 0.0F, 0.0F));
        // cube_r1 and cube_r3 share pivot and box but turn in opposite directions with opposite
        // mirror flags, making a mirrored pair; cube_r2 and cube_r4 do the same with boxes
        // spanning x -2..6 and -6..2.
        addRotatedBox(ringPart, "cube_r1", 0.0F, 0.0F, -0.5F, -EIGHTH_TURN, 0, 11, -4.0F, -1.6F, 8.5F, 8, 2, 3, true);
        addRotatedBox(ringPart, "cube_r2", 0.0F, 0.0F, -2.5F, -EIGHTH_TURN, 0, 11, -2.0F, -1.6F, -9.5F, 8, 2, 3, true);
        addRotatedBox(ringPart, "cube_r3", 0.0F, 0.0F, -0.5F, EIGHTH_TURN, 0, 11, -4.0F, -1.6F, 8.5F, 8, 2, 3, false);
        addRotatedBox(ringPart, "cube_r4", 0.0F, 0.0F, -2.5F, EIGHTH_TURN, 0, 11, -6.0F, -1.6F, -9.5F, 8, 2, 3, false);
        addRotatedBox(ringPart, "cube_r5", 0.0F, 0.0F, -1.5F, EIGHTH_TURN, 0, 8, -5.0F, -0.6F, -0.5F, 8, 1, 2, false);

        // cube_r6 and cube_r7 are a mirrored set: r6 boxes start at x -10, -7, -4 and r7 boxes end
        // at x 10, 7, 4, with opposite Y turns about the same pivot. cube_r8 and cube_r9 follow
        // the same pattern.
        CubeListBuilder r6 = CubeListBuilder.create();
        box(r6, 0, 23, -10.0F, -1.0F, 17.5F, 1, 1, 2, 0.0F, true);
        box(r6, 0, 23, -7.0F, -1.0F, 17.5F, 1, 1, 2, 0.0F, true);
        box(r6, 0, 23, -4.0F, -1.0F, 17.5F, 1, 1, 2, 0.0F, true);
        ringPart.addOrReplaceChild("cube_r6", r6, PartPose.offsetAndRotation(0.0F, 0.0F, -8.5F, 0.0F, EIGHTH_TURN, 0.0F));

        CubeListBuilder r7 = CubeListBuilder.create();
        box(r7, 0, 23, 9.0F, -1.0F, 17.5F, 1, 1, 2, 0.0F, false);
        box(r7, 0, 23, 6.0F, -1.0F, 17.5F, 1, 1, 2, 0.0F, false);
        box(r7, 0, 23, 3.0F, -1.0F, 17.5F, 1, 1, 2, 0.0F, false);
        ringPart.addOrReplaceChild("cube_r7", r7, PartPose.offsetAndRotation(0.0F, 0.0F, -8.5F, 0.0F, -EIGHTH_TURN, 0.0F));

        CubeListBuilder r8 = CubeListBuilder.create();
        box(r8, 0, 27, -5.0F, -1.0F, -5.5F, 1, 1, 2, 0.0F, true);
        box(r8, 0, 27, -8.0F, -1.0F, -5.5F, 1, 1, 2, 0.0F, true);
        box(r8, 0, 27, -11.0F, -1.0F, -5.5F, 1, 1, 2, 0.0F, true);
        ringPart.addOrReplaceChild("cube_r8", r8, PartPose.offsetAndRotation(0.0F, 0.0F, -10.5F, 0.0F, EIGHTH_TURN, 0.0F));

        CubeListBuilder r9 = CubeListBuilder.create();
        box(r9, 0, 27, 4.0F, -1.0F, -5.5F, 1, 1, 2, 0.0F, false);
        box(r9, 0, 27, 7.0F, -1.0F, -5.5F, 1, 1, 2, 0.0F, false);
        box(r9, 0, 27, 10.0F, -1.0F, -5.5F, 1, 1, 2, 0.0F, false);
        ringPart.addOrReplaceChild("cube_r9", r9, PartPose.offsetAndRotation(0.0F, 0.0F, -10.5F, 0.0F, -EIGHTH_TURN, 0.0F));
        return LayerDefinition.create(mesh, 32, 32);
    }

    /**
     * Wraps one zero-deformation box in its own child part, pivoted at the given point and turned
     * only about Y. addOrReplaceChild replaces an existing child of the same name, so each name
     * passed here must be unique within the parent.
     */
    private static void addRotatedBox(PartDefinition parent, String name, float pivotX, float pivotY, float pivotZ,
                                      float yRot, int u, int v, float x, float y, float z, int sizeX, int sizeY,
                                      int sizeZ, boolean mirror) {
        CubeListBuilder builder = CubeListBuilder.create();
        box(builder, u, v, x, y, z, sizeX, sizeY, sizeZ, 0.0F, mirror);
        parent.addOrReplaceChild(name, builder, PartPose.offsetAndRotation(pivotX, pivotY, pivotZ, 0.0F, yRot, 0.0F));
    }

    private static void box(CubeListBuilder builder, int u, int v, float x, float y, float z, int sizeX, int sizeY,
                            int sizeZ, float grow, boolean mirror) {
        // The mirror flag is builder state that later cubes inherit, so it is set on every call to
        // keep one cube's flag from carrying over to the next.
        builder.texOffs(u, v)
                .mirror(mirror)
                .addBox(x, y, z, (float) sizeX, (float) sizeY, (float) sizeZ, new CubeDeformation(grow));
    }
}
