/*
 * Builds, poses and draws a large multi-part creature model. createLayer assembles a tree of named
 * parts, each carrying its cubes as extra zero-pose children, and the constructor walks the baked
 * tree to keep a reference to every named part and index it under animation bone names. Each frame
 * setupAnim returns every indexed part to its baked pose and unit scale, then applies whichever
 * clips the entity reports as playing from one JSON animation resource. Drawing starts at body1,
 * the single child of the root, and goes through LegacyModelRender, with or without an unpacked
 * colour tint.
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

import xol.lostinfinity.entity.LegacyCthulhuEntity;

final class LegacyCthulhuModel extends EntityModel<LegacyCthulhuEntity> {
	/**
	 * One resource holds every clip; apply selects a clip inside it by id such as "idle" or
	 * "spawn".
	 */
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("lostinfinity", "animation/cthulhu/cthulhu.json");

	/**
	 * Numbers every cube child created by box across the whole mesh; createLayer sets it to 0
	 * first, so each build yields the same names, starting with "cube_0_0_400".
	 */
	private static int cubeCounter;

	private final ModelPart body1;
	private final ModelPart body2;
	private final ModelPart wingLeft1;
	private final ModelPart wingLeft2;
	private final ModelPart wingRight1;
	private final ModelPart wingRight2;
	private final ModelPart armLeft1;
	private final ModelPart armLeft2;
	private final ModelPart fingerLeft1;
	private final ModelPart fingerLeft2;
	private final ModelPart fingerLeft3;
	private final ModelPart fingerLeft4;
	private final ModelPart armRight1;
	private final ModelPart armRight2;
	private final ModelPart fingerRight1;
	private final ModelPart fingerRight2;
	private final ModelPart fingerRight3;
	private final ModelPart fingerRight4;
	private final ModelPart body3;
	private final ModelPart tentaclesLeft;
	private final ModelPart tentaclesRight;
	private final ModelPart head;
	private final ModelPart headDetail;
	private final ModelPart headTentacleLeft1;
	private final ModelPart headTentacleLeft2;
	private final ModelPart headTentacleLeft3;
	private final ModelPart headTentacleLeft4;
	private final ModelPart headTentacleRight1;
	private final ModelPart headTentacleRight2;
	private final ModelPart headTentacleRight3;
	private final ModelPart headTentacleRight4;
	private final Map<String, ModelPart> indexedParts;

	/**
	 * The getChild chain must follow the nesting built in createLayer exactly, e.g.
	 * headTentacleLeft2 hangs under headTentacleLeft1, not under head.
	 */
	LegacyCthulhuModel(ModelPart root) {
		this.body1 = root.getChild("body1");
		this.body2 = this.body1.getChild("body2");
		this.wingLeft1 = this.body2.getChild("wingLeft1");
		this.wingLeft2 = this.wingLeft1.getChild("wingLeft2");
		this.wingRight1 = this.body2.getChild("wingRight1");
		this.wingRight2 = this.wingRight1.getChild("wingRight2");
		this.armLeft1 = this.body2.getChild("armLeft1");
		this.armLeft2 = this.armLeft1.getChild("armLeft2");
		this.fingerLeft1 = this.armLeft2.getChild("fingerLeft1");
		this.fingerLeft2 = this.armLeft2.getChild("fingerLeft2");
		this.fingerLeft3 = this.armLeft2.getChild("fingerLeft3");
		this.fingerLeft4 = this.armLeft2.getChild("fingerLeft4");
		this.armRight1 = this.body2.getChild("armRight1");
		this.armRight2 = this.armRight1.getChild("armRight2");
		this.fingerRight1 = this.armRight2.getChild("fingerRight1");
		this.fingerRight2 = this.armRight2.getChild("fingerRight2");
		this.fingerRight3 = this.armRight2.getChild("fingerRight3");
		this.fingerRight4 = this.armRight2.getChild("fingerRight4");
		this.body3 = this.body2.getChild("body3");
		this.tentaclesLeft = this.body3.getChild("tentaclesLeft");
		this.tentaclesRight = this.body3.getChild("tentaclesRight");
		this.head = this.body3.getChild("head");
		this.headDetail = this.head.getChild("headDetail");
		this.headTentacleLeft1 = this.head.getChild("headTentacleLeft1");
		this.headTentacleLeft2 = this.headTentacleLeft1.getChild("headTentacleLeft2");
		this.headTentacleLeft3 = this.head.getChild("headTentacleLeft3");
		this.headTentacleLeft4 = this.headTentacleLeft3.getChild("headTentacleLeft4");
		this.headTentacleRight1 = this.head.getChild("headTentacleRight1");
		this.headTentacleRight2 = this.headTentacleRight1.getChild("headTentacleRight2");
		this.headTentacleRight3 = this.head.getChild("headTentacleRight3");
		this.headTentacleRight4 = this.headTentacleRight3.getChild("headTentacleRight4");

		// Keys are the animation file's bone names, which differ from the mesh names, e.g.
		// "head3_r1" reaches headDetail. All 31 source names contain underscores, so each part
		// ends up under two distinct keys and the map holds 62 entries.
		this.indexedParts = new HashMap<>();
		index("Body_1", this.body1);
		index("Body_2", this.body2);
		index("Wing_Left_1", this.wingLeft1);
		index("Wing_Left_2", this.wingLeft2);
		index("Wing_Right_1", this.wingRight1);
		index("Wing_Right_2", this.wingRight2);
		index("Arm_Left_1", this.armLeft1);
		index("Arm_Left_2", this.armLeft2);
		index("Finger_Left_1", this.fingerLeft1);
		index("Finger_Left_2", this.fingerLeft2);
		index("Finger_Left_3", this.fingerLeft3);
		index("Finger_Left_4", this.fingerLeft4);
		index("Arm_Right_1", this.armRight1);
		index("Arm_Right_2", this.armRight2);
		index("Finger_Right_1", this.fingerRight1);
		index("Finger_Right_2", this.fingerRight2);
		index("Finger_Right_3", this.fingerRight3);
		index("Finger_Right_4", this.fingerRight4);
		index("Body_3", this.body3);
		index("Tentacles_Left_1", this.tentaclesLeft);
		index("Tentacles_Right_1", this.tentaclesRight);
		index("Head_1", this.head);
		index("head3_r1", this.headDetail);
		index("Head_Tentacle_Left_1", this.headTentacleLeft1);
		index("Head_Tentacle_Left_2", this.headTentacleLeft2);
		index("Head_Tentacle_Left_3", this.headTentacleLeft3);
		index("Head_Tentacle_Left_4", this.headTentacleLeft4);
		index("Head_Tentacle_Right_1", this.headTentacleRight1);
		index("Head_Tentacle_Right_2", this.headTentacleRight2);
		index("Head_Tentacle_Right_3", this.headTentacleRight3);
		index("Head_Tentacle_Right_4", this.headTentacleRight4);
	}

	// Registers the part under its source name and a lower-case, underscore-free alias.
	private void index(String sourceName, ModelPart part) {
		this.indexedParts.put(sourceName, part);
		// e.g. "Wing_Left_1" is also stored as "wingleft1", so the map answers both spellings with
		// the same part.
		this.indexedParts.put(normalize(sourceName), part);
	}

	/**
	 * Copies each character except '_' in lower case, so "Head_Tentacle_Right_4" becomes
	 * "headtacleright4" minus nothing else: "headtentacleright4".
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

	/**
	 * Every named part is created with only a pose; box then hangs its cubes on it as zero-pose
	 * children. Texture offsets are measured against the 512 by 1024 texture size passed at the
	 * end.
	 */
	static LayerDefinition createLayer() {
		cubeCounter = 0;
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		PartDefinition body1 = part(root, "body1", 0.0F, 29.0F, 0.0F, 0.0F, 0.0F, 0.0F);
		box(body1, 0, 400, false, -32.0F, -71.0F, -30.0F, 64.0F, 71.0F, 49.0F);

		// Rotations are radians, so 0.2618 tilts body2 about 15 degrees around X relative to
		// body1, whose pivot it sits 64 units above.
		PartDefinition body2 = part(body1, "body2", 0.0F, -64.0F, 0.0F, 0.2618F, 0.0F, 0.0F);
		box(body2, 0, 526, false, -42.0F, -72.0F, -34.0F, 84.0F, 72.0F, 72.0F);

		PartDefinition wingLeft1 = part(body2, "wingLeft1", 18.0F, -57.0F, 29.0F, -0.1317F, 0.0387F, 0.4271F);
		box(wingLeft1, 424, 579, false, -11.0F, -141.0F, -14.0F, 22.0F, 149.0F, 22.0F);
		PartDefinition wingLeft2 = part(wingLeft1, "wingLeft2", 1.0F, -133.0F, 0.0F, -1.8442F, 0.1969F, 0.2179F);
		box(wingLeft2, 440, 379, false, -9.0F, -167.0F, -11.0F, 18.0F, 175.0F, 16.0F);
		// A zero width makes this a flat sheet in the Y-Z plane, 249 tall and 142 deep, at x =
		// 0.25.
		box(wingLeft2, 0, 0, false, 0.25F, -199.0F, -8.0F, 0.0F, 249.0F, 142.0F);

		// The right side mirrors the left: X offset and the Y and Z rotations are negated and
		// cubes use the mirror flag; symmetric cubes keep their origin, and the sheet moves from
		// 0.25 to -0.25.
		PartDefinition wingRight1 = part(body2, "wingRight1", -18.0F, -57.0F, 29.0F, -0.1317F, -0.0387F, -0.4271F);
		box(wingRight1, 424, 579, true, -11.0F, -141.0F, -14.0F, 22.0F, 149.0F, 22.0F);
		PartDefinition wingRight2 = part(wingRight1, "wingRight2", -1.0F, -133.0F, 0.0F, -1.8442F, -0.1969F, -0.2179F);
		box(wingRight2, 440, 379, true, -9.0F, -167.0F, -11.0F, 18.0F, 175.0F, 16.0F);
		box(wingRight2, 0, 0, true, -0.25F, -199.0F, -8.0F, 0.0F, 249.0F, 142.0F);

		PartDefinition armLeft1 = part(body2, "armLeft1", 41.0F, -62.0F, 27.0F, 0.0F, 0.0F, 0.0F);
		box(armLeft1, 0, 796, false, -7.636F, -17.2797F, -21.4969F, 84.0F, 32.0F, 32.0F);
		// The forearm pivot at x = 70.364 lies inside the end of the upper arm cube, which spans
		// -7.636 to 76.364.
		PartDefinition armLeft2 = part(armLeft1, "armLeft2", 70.364F, -2.2797F, -4.4969F, 0.0F, 0.0F, 0.0F);
		box(armLeft2, 0, 870, false, 1.0F, -22.0F, -24.0F, 108.0F, 46.0F, 46.0F);
		box(armLeft2, 221, 761, false, 5.0F, -48.0F, -17.0F, 86.0F, 26.0F, 33.0F);
		addFingers(armLeft2, false);

		PartDefinition armRight1 = part(body2, "armRight1", -41.0F, -62.0F, 27.0F, 0.0F, 0.0F, 0.0F);
		// A mirrored cube's origin is reflected: the left cube spans -7.636 to 76.364, so the
		// right one starts at -(-7.636 + 84) = -76.364.
		box(armRight1, 0, 796, true, -76.364F, -17.2797F, -21.4969F, 84.0F, 32.0F, 32.0F);
		PartDefinition armRight2 = part(armRight1, "armRight2", -70.364F, -2.2797F, -4.4969F, 0.0F, 0.0F, 0.0F);
		box(armRight2, 0, 870, true, -109.0F, -22.0F, -24.0F, 108.0F, 46.0F, 46.0F);
		box(armRight2, 221, 761, true, -91.0F, -48.0F, -17.0F, 86.0F, 26.0F, 33.0F);
		addFingers(armRight2, true);

		PartDefinition body3 = part(body2, "body3", 0.0F, -59.75F, 2.25F, 0.3927F, 0.0F, 0.0F);
		box(body3, 0, 680, false, -34.0F, -48.0F, -31.0F, 68.0F, 48.0F, 53.0F);

		PartDefinition tentaclesLeft = part(body3, "tentaclesLeft", 32.0F, -48.0F, -6.0F, 0.0F, 0.0F, 0.7854F);
		// Another zero-width sheet, 48 by 53, standing in the Y-Z plane at the pivot.
		box(tentaclesLeft, 254, 489, false, 0.0F, -48.0F, -25.0F, 0.0F, 48.0F, 53.0F);
		PartDefinition tentaclesRight = part(body3, "tentaclesRight", -32.0F, -48.0F, -6.0F, 0.0F, 0.0F, -0.7854F);
		box(tentaclesRight, 254, 489, true, 0.0F, -48.0F, -25.0F, 0.0F, 48.0F, 53.0F);

		// 0.7854 radians tilts the head 45 degrees about X relative to body3.
		PartDefinition head = part(body3, "head", 0.0F, -39.0F, -25.0F, 0.7854F, 0.0F, 0.0F);
		box(head, 275, 829, false, -19.0F, -19.0F, -37.0F, 38.0F, 20.0F, 62.0F);
		PartDefinition headDetail = part(head, "headDetail", 0.0F, -19.0F, -37.0F, 0.3927F, 0.0F, 0.0F);
		box(headDetail, 333, 650, false, -9.0F, 0.0F, -30.0F, 18.0F, 10.0F, 11.0F);
		box(headDetail, 333, 617, false, -9.0F, 0.0F, -19.0F, 18.0F, 10.0F, 19.0F);

		PartDefinition headLeft1 = part(head, "headTentacleLeft1", 17.0F, -10.0F, -16.0F, 0.0F, 0.7854F, 0.0F);
		box(headLeft1, 205, 689, false, -3.0F, -5.0F, -6.0F, 25.0F, 12.0F, 12.0F);
		PartDefinition headLeft2 = part(headLeft1, "headTentacleLeft2", 22.0F, 0.0F, 0.0F, 0.1388F, 0.2383F, 0.3561F);
		box(headLeft2, 289, 691, false, -6.0F, -3.0F, -4.0F, 34.0F, 8.0F, 8.0F);

		PartDefinition headLeft3 = part(head, "headTentacleLeft3", 13.0F, -7.0F, -30.0F, 0.2074F, 1.169F, 0.2248F);
		box(headLeft3, 205, 689, false, -3.0F, -5.0F, -6.0F, 25.0F, 12.0F, 12.0F);
		PartDefinition headLeft4 = part(headLeft3, "headTentacleLeft4", 22.0F, 0.0F, 0.0F, 0.1189F, 0.2437F, 0.3123F);
		box(headLeft4, 289, 691, false, -6.0F, -3.0F, -4.0F, 34.0F, 8.0F, 8.0F);

		// The right head tentacles are built 3 and 4 before 1 and 2; this only shifts cube
		// numbering, since the constructor finds parts by name.
		PartDefinition headRight3 = part(head, "headTentacleRight3", -13.0F, -7.0F, -30.0F, 0.2074F, -1.169F, -0.2248F);
		box(headRight3, 205, 689, true, -22.0F, -5.0F, -6.0F, 25.0F, 12.0F, 12.0F);
		PartDefinition headRight4 = part(headRight3, "headTentacleRight4", -22.0F, 0.0F, 0.0F, 0.1351F, -0.2382F, -0.3564F);
		box(headRight4, 289, 691, true, -28.0F, -3.0F, -4.0F, 34.0F, 8.0F, 8.0F);

		PartDefinition headRight1 = part(head, "headTentacleRight1", -17.0F, -10.0F, -16.0F, 0.0F, -0.7854F, 0.0F);
		box(headRight1, 205, 689, true, -22.0F, -5.0F, -6.0F, 25.0F, 12.0F, 12.0F);
		PartDefinition headRight2 = part(headRight1, "headTentacleRight2", -22.0F, 0.0F, 0.0F, 0.1351F, -0.2382F, -0.3564F);
		box(headRight2, 289, 691, true, -28.0F, -3.0F, -4.0F, 34.0F, 8.0F, 8.0F);

		// Texture width 512, height 1024.
		return LayerDefinition.create(mesh, 512, 1024);
	}

	/**
	 * Builds three fingers in a row at X = ±105 and Y = -17, spaced 17 apart along Z, plus a
	 * fourth set lower and forward at (±98, 10, -31). Each finger gets a solid cube and a
	 * zero-depth sheet.
	 */
	private static void addFingers(PartDefinition arm, boolean right) {
		float[] z = {-18.0F, -1.0F, 16.0F};
		for (int index = 0; index < z.length; index++) {
			// e.g. right = true and index 0 give "fingerRight1"; the loop covers 1 to 3 and the
			// fourth is named separately below.
			String name = (right ? "fingerRight" : "fingerLeft") + (index + 1);
			PartDefinition finger = part(arm, name, right ? -105.0F : 105.0F, -17.0F, z[index], 0.0F, 0.0F, 0.0F);
			// Right-hand origins reflect the left ones: -5 with width 54 spans -5 to 49, so the
			// mirrored cube starts at -49; likewise the sheet's 21 + 74 gives -95.
			box(finger, 256, 719, right, right ? -49.0F : -5.0F, -8.0F, -7.0F, 54.0F, 14.0F, 14.0F);
			box(finger, 2, 973, right, right ? -95.0F : 21.0F, -18.0F, 0.25F, 74.0F, 43.0F, 0.0F);
		}
		PartDefinition fourth = part(arm, right ? "fingerRight4" : "fingerLeft4", right ? -98.0F : 98.0F, 10.0F, -31.0F, 0.0F, 0.0F, 0.0F);
		box(fourth, 256, 719, right, right ? -49.0F : -5.0F, -8.0F, -7.0F, 54.0F, 14.0F, 14.0F);
		box(fourth, 2, 973, right, right ? -95.0F : 21.0F, -18.0F, 0.25F, 74.0F, 43.0F, 0.0F);
	}

	/**
	 * An empty cube list means the part itself has no geometry; it only holds a pose for its
	 * children and for animation.
	 */
	private static PartDefinition part(PartDefinition parent, String name, float x, float y, float z, float xRot, float yRot, float zRot) {
		return parent.addOrReplaceChild(name, CubeListBuilder.create(), PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot));
	}

	/**
	 * Each cube becomes its own child so cubes in one part can differ in mirror and texture
	 * offset. The counter keeps names unique, because addOrReplaceChild would replace an earlier
	 * child under the same name. These children are never indexed, so they move only with their
	 * parent.
	 */
	private static void box(PartDefinition part, int u, int v, boolean mirror, float x, float y, float z, float width, float height, float depth) {
		part.addOrReplaceChild("cube_" + (cubeCounter++) + "_" + u + "_" + v, CubeListBuilder.create()
				.texOffs(u, v)
				.mirror(mirror)
				.addBox(x, y, z, width, height, depth, new CubeDeformation(0.0F)), PartPose.ZERO);
	}

	/**
	 * Both keys of a part point to the same object, so each part is reset twice per frame with the
	 * same result. Scales are set to 1 explicitly so scaling left by a previous frame's clip does
	 * not carry over.
	 */
	@Override
	public void setupAnim(LegacyCthulhuEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		for (ModelPart part : this.indexedParts.values()) {
			part.resetPose();
			part.xScale = 1.0F;
			part.yScale = 1.0F;
			part.zScale = 1.0F;
		}
		// Clips are applied in this fixed order, so when several play at once, later ones are
		// applied after earlier ones on the same parts.
		apply(entity, "idle", ageInTicks);
		apply(entity, "cast_1", ageInTicks);
		apply(entity, "cast_2", ageInTicks);
		apply(entity, "break_idle", ageInTicks);
		apply(entity, "break", ageInTicks);
		apply(entity, "recover", ageInTicks);
		apply(entity, "spawn", ageInTicks);
	}

	/**
	 * A clip the entity does not report as playing is skipped and leaves the pose unchanged;
	 * otherwise its time comes from the entity, given ageInTicks.
	 */
	private void apply(LegacyCthulhuEntity entity, String id, float ageInTicks) {
		if (entity.isRecoveredAnimationPlaying(id)) {
			LegacyJsonAnimation.apply(ANIMATION, id, entity.getRecoveredAnimationTime(id, ageInTicks), this.indexedParts);
		}
	}

	/**
	 * Drawing starts at body1, the only part under the root, so the whole tree below it is drawn
	 * with no colour tint.
	 */
	void render(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay) {
		LegacyModelRender.render(this.body1, poseStack, vertices, packedLight, packedOverlay);
	}

	/**
	 * Each ARGB channel from 0 to 255 is scaled to 0.0 to 1.0, e.g. 0xFF808080 gives alpha 1.0 and
	 * red, green and blue about 0.502 (128 / 255).
	 */
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay, int color) {
		float red = FastColor.ARGB32.red(color) / 255.0F;
		float green = FastColor.ARGB32.green(color) / 255.0F;
		float blue = FastColor.ARGB32.blue(color) / 255.0F;
		float alpha = FastColor.ARGB32.alpha(color) / 255.0F;
		LegacyModelRender.render(this.body1, poseStack, vertices, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
