/*
 * Builds the armor mesh for one armor kind on a 64 by 64 texture. The seven base parts hang from
 * the root, and the head and body are kept as parents for the extra parts of each kind. Extra
 * parts are placed relative to their parent, so they follow it when it turns.
 */
package xol.lostinfinity.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Armor layers: the seven humanoid parts grown by one unit, plus the extra parts that
 * LegacyArmorModel looks up and animates for each kind, under the same parents and names.
 */
final class LegacyArmorLayerDefinitions {
    /**
     * Every box grows by one unit on each face, so the 8 by 8 by 8 head box covers 10 by 10 by 10.
     */
    private static final CubeDeformation ARMOR = new CubeDeformation(1.0F);

    private LegacyArmorLayerDefinitions() {
    }

    static LayerDefinition create(LegacyArmorModel.Kind kind) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", box(0, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8), PartPose.ZERO);
        root.addOrReplaceChild("hat", box(32, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8), PartPose.ZERO);
        PartDefinition body = root.addOrReplaceChild("body", box(16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4), PartPose.ZERO);
        // The arm pivots sit at the shoulders, 5 units out on each side; the legs pivot 1.9 units
        // out, 12 units down.
        root.addOrReplaceChild("right_arm", box(40, 16, -3.0F, -2.0F, -2.0F, 4, 12, 4), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", box(40, 16, -1.0F, -2.0F, -2.0F, 4, 12, 4), PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", box(0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4), PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", box(0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4), PartPose.offset(1.9F, 12.0F, 0.0F));
        switch (kind) {
            case BIONIC_VEGGITRON -> {
                // Each sub-wing is a child of its first wing, so it swings with that wing.
                wing(wing(body, "WingR", false), "WingRSub", false);
                wing(wing(body, "WingL", true), "WingLSub", true);
            }
            case BLIGHTCYST -> {
                // Eight tentacles ring the head and three more hang from its back.
                for (int i = 1; i <= 11; i++) {
                    // For the first eight the angle steps by a quarter of pi, giving a ring of
                    // radius 4: i = 1 gives offset (0, -6, 4) and i = 3 gives (4, -6, 0). For 9 to
                    // 11 the angle is unused and x becomes -2, 0 and 2.
                    double angle = (i - 1) * Math.PI / 4.0;
                    head.addOrReplaceChild("HeadTentacle" + i, box(0, 48, -1.0F, 0.0F, -1.0F, 2, 6, 2), i <= 8
                            ? PartPose.offset((float) Math.sin(angle) * 4.0F, -6.0F, (float) Math.cos(angle) * 4.0F)
                            : PartPose.offset((i - 10) * 2.0F, -2.0F, 4.0F));
                }
                // The three body tentacles sit at x -2.5, 0 and 2.5, 4 units down and 2 units
                // back.
                for (int i = 1; i <= 3; i++) {
                    body.addOrReplaceChild("Tentacle" + i, box(8, 48, -1.0F, 0.0F, 0.0F, 2, 8, 2),
                            PartPose.offset((i - 2) * 2.5F, 4.0F, 2.0F));
                }
                PartDefinition cageL = body.addOrReplaceChild("CageL", box(16, 48, 0.0F, 0.0F, -3.0F, 1, 8, 6), PartPose.offset(4.0F, 2.0F, 0.0F));
                PartDefinition cageR = body.addOrReplaceChild("CageR", box(16, 48, -1.0F, 0.0F, -3.0F, 1, 8, 6), PartPose.offset(-4.0F, 2.0F, 0.0F));
                // BodyTent 1 to 3 hang from CageL and 4 to 6 from CageR; z cycles -2, 0, 2, so
                // both i = 1 and i = 4 sit at -2.
                for (int i = 1; i <= 6; i++) {
                    (i <= 3 ? cageL : cageR).addOrReplaceChild("BodyTent" + i, box(30, 48, -0.5F, 0.0F, -0.5F, 1, 6, 1),
                            PartPose.offset(0.0F, 8.0F, ((i - 1) % 3 - 1) * 2.0F));
                }
            }
            // A single flat 16 by 16 plane with no depth, centred on the back.
            case GRAVITERIUM -> body.addOrReplaceChild("Wing", box(32, 48, -8.0F, -8.0F, 0.0F, 16, 16, 0), PartPose.offset(0.0F, 5.0F, 3.0F));
            case PLASMYTHIC -> {
                wing(body, "WingR", false);
                wing(body, "WingL", true);
                // The second pair of wings sits 4 units lower than the first, reaching 10 units:
                // WingR2 toward -x and WingL2 toward +x.
                body.addOrReplaceChild("WingR2", box(0, 32, -10.0F, 0.0F, 0.0F, 10, 8, 0), PartPose.offset(-1.0F, 6.0F, 2.5F));
                body.addOrReplaceChild("WingL2", box(0, 32, 0.0F, 0.0F, 0.0F, 10, 8, 0), PartPose.offset(1.0F, 6.0F, 2.5F));
            }
            case SPECTROS, VITRALITON, VITRALITON_PRIME -> {
                wing(body, "WingR", false);
                wing(body, "WingL", true);
            }
            case VAMPYREON -> {
                // These names are lower-case, unlike the WingR and WingL of the other kinds.
                wing(body, "wingR", false);
                wing(body, "wingL", true);
            }
            // These kinds keep only the seven base parts.
            case FILTRATION_MASK, HEADGUARD -> {
            }
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** A flat wing reaching 12 units sideways from the back; left wings reach +x, right wings -x. */
    private static PartDefinition wing(PartDefinition parent, String name, boolean left) {
        // A left wing spans x 0 to 12 from a pivot at +1, and a right wing spans -12 to 0 from a
        // pivot at -1.
        return parent.addOrReplaceChild(name, box(0, 32, left ? 0.0F : -12.0F, -4.0F, 0.0F, 12, 10, 0),
                PartPose.offset(left ? 1.0F : -1.0F, 2.0F, 2.5F));
    }

    private static CubeListBuilder box(int u, int v, float x, float y, float z, int width, int height, int depth) {
        return CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, width, height, depth, ARMOR);
    }
}
