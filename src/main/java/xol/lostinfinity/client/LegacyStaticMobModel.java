/*
 * Turns a list of named parts and cubes into a Minecraft entity model, animates it each frame, and
 * draws it with per-part transparency. createLayer builds the mesh from the part metadata, and the
 * constructor then indexes the baked parts by name so that every other method can reach them
 * through bakedParts. setupAnim has to run before renderToBuffer for the same frame. It resets all
 * parts, decides visibility, fills renderAlpha and alphaOverrides, and poses parts through
 * branches chosen by modelClass or by the mob's id. renderToBuffer then reads that state as it
 * visits each cube. Several fields carry state from one setupAnim call to the next, so each model
 * instance keeps its own easing and shuffled phase orders.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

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

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyMobRenderMetadata;
import xol.lostinfinity.entity.LegacyDeviantEntity;
import xol.lostinfinity.entity.LegacyTitanEntity;

/**
 * Instances are built from baked geometry that matches the LayerDefinition produced by createLayer
 * for the same ModelDefinition, because part lookup goes by the same names.
 */
final class LegacyStaticMobModel extends EntityModel<LegacyMob> {
    /**
     * Top-level parts that renderToBuffer draws one by one, in list order. Names from the
     * definition that were never baked are left out here.
     */
    private final List<ModelPart> renderRoots;
    /**
     * Model-class string that every per-model switch and equality check tests, so one class can
     * serve many mob shapes.
     */
    private final String modelClass;
    /**
     * Name-to-part index filled by resolvePart. The set/get helpers treat a name missing from it
     * as a no-op, so animation code for absent parts does nothing.
     */
    private final Map<String, ModelPart> bakedParts = new HashMap<>();
    // Reverse index from baked part to its name, built up in resolvePart().
    private final Map<ModelPart, String> partNames = new HashMap<>();
    /**
     * Per-part alpha multipliers. They are cleared and refilled on each setupAnim, clamped to 0..1
     * by setAlpha, and read by rootAlpha for root parts and by renderRoot for nested leaves.
     */
    private final Map<String, Float> alphaOverrides = new HashMap<>();
    /**
     * Whole-model alpha picked from the mob id in setupAnim; setupPlasmaExplosion can replace it
     * later in the same call.
     */
    private float renderAlpha = 1.0F;
    /**
     * Reset to 1 on each setupAnim and changed only by setupSandAttack; rootAlpha applies it only
     * to the CubeOutside root.
     */
    private float sandOutsideAlpha = 1.0F;
    /**
     * Alpha for the Acidback "back" root, which flickers while the mob is volatile; the 0.85
     * default is restored each frame.
     */
    private float acidbackBackAlpha = 0.85F;
    /**
     * Alpha shared by the three ThunderOrb roots; stays 0 for any model class other than
     * Thundyron.
     */
    private float thundyronOrbAlpha = 0.0F;
    /**
     * Random permutation of 0..11, fixed for this instance. It decides which tendril gets which
     * phase offset, so two Thundyrons flash their tendrils in different orders.
     */
    private final int[] thundyronTendrilOrder = shuffledOrder(12);
    /**
     * Per-tendril alpha, where index n belongs to "Tendril" + (n + 1); refilled on each setupAnim.
     */
    private final float[] thundyronTendrilAlpha = new float[12];
    /**
     * Set each frame from the deviant mob; when true, renderToBuffer draws four extra offset
     * copies of the model.
     */
    private boolean wolfShimmering = false;
    /**
     * Base alpha of the shimmer copies, oscillating between 0.5 and 0.7 with age.
     */
    private float shimmerAlpha;
    /**
     * Frozen tick used for the Ozor brain pose when it is a decoy or in illusion phase 2.
     * nextInt(12) gives 0..11, so the value is one of 50, 100, ... 600, chosen once per instance.
     */
    private final float ozorDecoyTickOffset = 50.0F + ThreadLocalRandom.current().nextInt(12) * 50.0F;
    /**
     * Shuffled order of the eight Ozor rods, which sets the order of their phase offsets.
     */
    private final int[] ozorRodOrder = shuffledOrder(8);
    /**
     * Shuffled orders for the Scorpwing legs: Leg1..Leg6 on the left side and Leg7..Leg12 on the
     * right.
     */
    private final int[] scorpLeftOrder = shuffledOrder(6);
    private final int[] scorpRightOrder = shuffledOrder(6);
    /**
     * Shuffled order of the ten Titanopod legs, giving each leg a distinct phase.
     */
    private final int[] titanLegOrder = shuffledOrder(10);
    /**
     * Current yaw of the six Rockworm segments, kept between frames so that each segment eases
     * toward its goal instead of jumping.
     */
    private final float[] rockwormSegmentYaw = new float[6];
    /**
     * Eelshark body pitch kept between frames and eased toward a target set by vertical motion.
     */
    private float eelBodyPitch;
    /**
     * Underfin pitches start at 0.26, the lowest value setupUnderfinSource lets them fall to.
     */
    private float underfin1Pitch = 0.26F;
    private float underfin3Pitch = 0.26F;
    /**
     * Screamer pose state. The three pincer angles and the body pitch are captured once from the
     * posed parts, then advanced by small steps on each call.
     */
    private float screamerBodyPitch;
    private float screamerPincer1;
    private float screamerPincer2;
    private float screamerPincer3;
    /**
     * Becomes true after the first setupScreamerSource call copies the starting angles, so the
     * capture happens only once per instance.
     */
    private boolean screamerPoseInitialized;

    /**
     * Needs bakedRoot to be the root baked from createLayer(definition); otherwise parent.getChild
     * lookups in resolvePart find no matching children.
     */
    LegacyStaticMobModel(ModelPart bakedRoot, LegacyMobRenderMetadata.ModelDefinition definition) {
        this.modelClass = definition.modelClass();
        // Name lookup so that resolvePart can find a parent's definition; if two parts share a
        // name, the later one wins here.
        Map<String, LegacyMobRenderMetadata.PartDefinition> defsByName = new HashMap<>();
        for (LegacyMobRenderMetadata.PartDefinition part : definition.parts()) {
            defsByName.put(part.name(), part);
        }

        // Bake every part first. Roots attach to the layer's mesh root,
        // while nested parts are baked below their recovered parent.
        for (LegacyMobRenderMetadata.PartDefinition part : definition.parts()) {
            // resolvePart is called for every part, so any part that is reachable from a root in
            // the mesh ends up in bakedParts and partNames.
            resolvePart(bakedRoot, part, defsByName);
        }

        // A mutable copy of the roots, so the Thundyron tendrils can be appended without changing
        // the definition's list.
        List<String> rootNames = new ArrayList<>(definition.roots());
        if ("ModelThundyron".equals(this.modelClass)) {
            // The twelve Thundyron tendrils render as separate roots.
            for (int i = 1; i <= 12; i++) rootNames.add("Tendril" + i);
        }

        // Maps root names to baked parts and drops names that resolved to nothing, so
        // renderToBuffer never meets a null root.
        this.renderRoots = rootNames.stream()
                .map(bakedParts::get)
                .filter(part -> part != null)
                .toList();
    }

    /**
     * Resolves a part by first resolving its chain of parents, then taking the named child of the
     * resolved parent. Results are memoised, so a shared parent is looked up only once. A name
     * that was already resolved returns its stored part at once, even when a second definition
     * uses the same name.
     */
    private ModelPart resolvePart(ModelPart bakedRoot, LegacyMobRenderMetadata.PartDefinition definition,
            Map<String, LegacyMobRenderMetadata.PartDefinition> defsByName) {
        ModelPart existing = bakedParts.get(definition.name());
        if (existing != null) return existing;
        ModelPart parent;
        if (definition.parent() == null) {
            parent = bakedRoot;
        } else {
            LegacyMobRenderMetadata.PartDefinition parentDef = defsByName.get(definition.parent());
            // A part whose parent name is not among the definitions cannot be placed, so
            // construction fails here with the missing name in the message.
            if (parentDef == null) throw new IllegalStateException("Missing recovered model parent " + definition.parent());
            parent = resolvePart(bakedRoot, parentDef, defsByName);
        }
        ModelPart resolved = parent.getChild(definition.name());
        // Both maps are filled together, which keeps partNames the exact reverse of bakedParts for
        // every resolved part.
        bakedParts.put(definition.name(), resolved);
        partNames.put(resolved, definition.name());
        return resolved;
    }

    /**
     * Fisher–Yates shuffle of 0..size-1. Each step swaps position i with a random index in [0, i],
     * so every permutation is possible. For size 3, [0,1,2] might become [2,0,1], and the result
     * always holds each index exactly once.
     */
    private static int[] shuffledOrder(int size) {
        int[] order = new int[size];
        for (int i = 0; i < size; i++) order[i] = i;
        for (int i = size - 1; i > 0; i--) {
            int j = ThreadLocalRandom.current().nextInt(i + 1);
            int value = order[i];
            order[i] = order[j];
            order[j] = value;
        }
        return order;
    }

    /**
     * Package-visible lookup by exact name; it returns null for names that were not baked.
     */
    ModelPart part(String name) {
        return bakedParts.get(name);
    }

    /**
     * Builds the mesh tree from flat part metadata. It first groups the children under their
     * parent's name, then recursively adds each parentless part. A part whose parent name never
     * appears in the list is not reachable from a root and so is never added.
     */
    static LayerDefinition createLayer(LegacyMobRenderMetadata.ModelDefinition model) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        Map<String, LegacyMobRenderMetadata.PartDefinition> parts = new HashMap<>();
        Map<String, List<LegacyMobRenderMetadata.PartDefinition>> children = new HashMap<>();
        for (LegacyMobRenderMetadata.PartDefinition part : model.parts()) {
            parts.put(part.name(), part);
            if (part.parent() != null) {
                // computeIfAbsent creates the child list on the first child of each parent;
                // children keep their order from the metadata.
                children.computeIfAbsent(part.parent(), ignored -> new ArrayList<>()).add(part);
            }
        }
        for (LegacyMobRenderMetadata.PartDefinition part : model.parts()) {
            if (part.parent() == null) addPart(root, part, children);
        }
        // Texture size comes from the definition, and cube UVs from texOffs are interpreted
        // against it.
        return LayerDefinition.create(mesh, model.textureWidth(), model.textureHeight());
    }

    /**
     * Adds one part with all its cubes and its pivot and rotation, then recurses into the parts
     * listed under its name. addOrReplaceChild means a repeated name under the same parent
     * replaces the earlier one.
     */
    private static void addPart(PartDefinition parent, LegacyMobRenderMetadata.PartDefinition part,
            Map<String, List<LegacyMobRenderMetadata.PartDefinition>> children) {
        CubeListBuilder cubes = CubeListBuilder.create();
        for (LegacyMobRenderMetadata.CubeDefinition cube : part.cubes()) {
            // texOffs and mirror are set before each addBox, so every cube carries its own UV
            // origin and mirroring.
            cubes.texOffs(cube.textureU(), cube.textureV())
                    .mirror(cube.mirror())
                    .addBox(cube.x(), cube.y(), cube.z(), cube.width(), cube.height(), cube.depth(),
                            new CubeDeformation(cube.deformation()));
        }
        // The pivot and rotation stored here become the rest pose that ModelPart.resetPose returns
        // to at the start of each setupAnim.
        PartDefinition created = parent.addOrReplaceChild(part.name(), cubes,
                PartPose.offsetAndRotation(part.pivotX(), part.pivotY(), part.pivotZ(),
                        part.rotationX(), part.rotationY(), part.rotationZ()));
        for (LegacyMobRenderMetadata.PartDefinition child : children.getOrDefault(part.name(), List.of())) {
            addPart(created, child, children);
        }
    }

    /**
     * Runs the whole per-frame pipeline in a fixed order: reset, visibility, alpha, shared
     * animation, then per-class poses. Later steps overwrite earlier ones for the same part, so
     * the supplemental animation at the end has the final say.
     */
    @Override
    public void setupAnim(LegacyMob mob, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Each part goes back to its rest pose and becomes visible again, so rotations and hidden
        // flags from the last frame do not carry over. Code below that uses += relies on this
        // reset.
        for (ModelPart part : bakedParts.values()) {
            part.resetPose();
            part.visible = true;
        }
        // Model-class visibility runs before the id-specific cage rules, so those rules can hide
        // parts even after this step has shown them.
        applySourceRenderVisibility(mob, ageInTicks);
        if (mob instanceof LegacyDeviantEntity deviant) {
            if ("deviantamalgam".equals(mob.getRecoveredId())) {
                // Deviant Amalgam shows its "headoutside" cage only while the entity says the cage
                // is visible.
                ModelPart cage = bakedParts.get("headoutside");
                if (cage != null) cage.visible = deviant.getCageVisible();
            }
            // Deviant and Titan creepers hide their second body and head when the cage is not
            // visible, using the same two part names.
            if ("deviantcreeper".equals(mob.getRecoveredId()) && !deviant.getCageVisible()) {
                ModelPart body = bakedParts.get("body2");
                ModelPart head = bakedParts.get("head2");
                if (body != null) body.visible = false;
                if (head != null) head.visible = false;
            }
        }
        if (mob instanceof LegacyTitanEntity titan
                && ("titancreeper".equals(mob.getRecoveredId()) && !titan.isCageVisible())) {
            ModelPart body = bakedParts.get("body2");
            ModelPart head = bakedParts.get("head2");
            if (body != null) body.visible = false;
            if (head != null) head.visible = false;
        }
        // Whole-model alpha by mob id. For example, vilebulb gives 0.6 + 0.2*sin(age*0.1), which
        // stays between 0.4 and 0.8, and any unlisted id draws fully opaque.
        renderAlpha = switch (mob.getRecoveredId()) {
            case "mushmerra_clone" -> mob.getMushmerraAlpha();
            case "galacticterror" -> mob.getGalacticTerrorRenderAlpha();
            case "ozordecoy" -> mob.getOzorDecoyAlpha();
            case "gloop", "gloopmother" -> 0.8F;
            case "vilebulb" -> 0.6F + 0.2F * Mth.sin(ageInTicks * 0.1F);
            case "risingphantom" -> risingPhantomAlpha(mob, ageInTicks);
            default -> 1.0F;
        };
        // Alpha overrides are rebuilt after renderAlpha is set; the two are combined later in
        // rootAlpha and renderRoot.
        setupSourceAlphaOverrides(mob, ageInTicks);
        acidbackBackAlpha = 0.85F;
        if ("acidback".equals(mob.getRecoveredId()) && mob.isSourceAcidbackVolatile()) {
            // A volatile Acidback alternates every three ticks: tickCount % 6 of 0..2 gives 0.2,
            // and 3..5 gives 0.85.
            acidbackBackAlpha = (mob.tickCount % 6 < 3) ? 0.2F : 0.85F;
        }
        thundyronOrbAlpha = 0.0F;
        // Tendril alphas are zeroed on each frame, so only a Thundyron model gets non-zero values
        // from the loop below.
        Arrays.fill(thundyronTendrilAlpha, 0.0F);
        if ("ModelThundyron".equals(modelClass)) {
            thundyronOrbAlpha = Mth.clamp(mob.getRecoveredThundyronAlpha(), 0.0F, 1.0F);
            // Tendrils pulse four times faster while the mob has more than 75 remaining lives.
            float speed = mob.getRecoveredRemainingLives() > 75 ? 0.8F : 0.2F;
            for (int i = 0; i < thundyronTendrilOrder.length; i++) {
                int tendril = thundyronTendrilOrder[i];
                // The tendril at order slot i is offset by 10*i ticks. Negative sine values clamp
                // to 0, so each tendril is invisible for about half its cycle. At age 0 the first
                // slot gets sin(0) = 0 and starts hidden.
                thundyronTendrilAlpha[tendril] = Mth.clamp(0.9F * Mth.sin(speed * (ageInTicks + i * 10.0F)), 0.0F, 1.0F);
            }
        }
        sandOutsideAlpha = 1.0F;
        wolfShimmering = mob instanceof LegacyDeviantEntity deviant && deviant.isDeviantWolfShimmering();
        // Shimmer base alpha is 0.6 ± 0.1, changing every tick.
        shimmerAlpha = 0.6F + 0.1F * Mth.sin(ageInTicks);

        // The shared animation runs before the class-specific setups below, which can then
        // overwrite any parts it posed.
        LegacySourceAnimation.apply(modelClass, this, mob, limbSwing, limbSwingAmount, ageInTicks,
                netHeadYaw, headPitch);
        if ("ModelDeviantEvoker".equals(modelClass)) setupDeviantEvokerAnimation(ageInTicks);
        if ("ModelGrubber".equals(modelClass)) setupGrubber(mob, limbSwing, limbSwingAmount);
        if ("ModelRestorationCrystal".equals(modelClass)) setupRestorationCrystal(ageInTicks);
        if ("ModelPickleMan".equals(modelClass)) setupPickleMan(limbSwing, limbSwingAmount);
        if ("ModelSpectre".equals(modelClass)) setupSpectre(ageInTicks, netHeadYaw, headPitch);
        if ("ModelMushmerra".equals(modelClass) || "ModelMushmerraClone".equals(modelClass)) {
            setupMushmerra(limbSwing, limbSwingAmount, netHeadYaw, headPitch);
        }
        if ("ModelTentacleTrap".equals(modelClass)) setupTentacleTrap(mob);
        if ("ModelPlasmaExplosion".equals(modelClass)) setupPlasmaExplosion(ageInTicks);
        if ("ModelSandAttack".equals(modelClass)) setupSandAttack(ageInTicks);
        if ("ModelXScreacher".equals(modelClass)) setupXScreacher(ageInTicks);
        setupSupplementalSourceAnimation(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    /**
     * Chooses which alternative parts are visible for models that swap whole forms or pieces,
     * based on mob state or age.
     */
    private void applySourceRenderVisibility(LegacyMob mob, float ageInTicks) {
        switch (modelClass) {
            case "ModelVycellia" -> {
                ModelPart easy = bakedParts.get("Form1");
                ModelPart hard = bakedParts.get("Form2");
                boolean easyMode = mob.isSourceVycelliaEasy();
                if (easy != null) easy.visible = easyMode;
                if (hard != null) hard.visible = !easyMode;
            }
            case "ModelDroid" -> {
                // Only the "droid" id reads a grade; any other mob using this model is treated as
                // grade 0, the first form.
                int grade = "droid".equals(mob.getRecoveredId()) ? mob.getDroidGrade() : 0;
                // Grade gates, traced for grade 1: the mk1 arms, mk2 legs and body, and
                // left_arm_mk2 are shown, and all mk3 parts are hidden. Grade 2 hides the mk1 arms
                // and left_arm_mk2 and shows the mk3 set.
                setVisible("left_arm_mk1", grade <= 1);
                setVisible("right_arm_mk1", grade <= 1);
                setVisible("left_leg_mk2", grade >= 1);
                setVisible("right_leg_mk2", grade >= 1);
                setVisible("body_mk2", grade >= 1);
                setVisible("left_arm_mk2", grade == 1);
                setVisible("right_arm_mk3", grade >= 2);
                setVisible("left_arm_mk3", grade >= 2);
                setVisible("head_mk3", grade >= 2);
                setVisible("left_arm_mk3_blade", grade >= 2);
            }
            case "ModelThundyron" -> {
                // The orb index is clamped to 0..2, so exactly one ThunderOrb part is visible even
                // when the mob reports an out-of-range value.
                int orb = Mth.clamp(mob.getRecoveredThundyronOrb(), 0, 2);
                setVisible("ThunderOrb1", orb == 0);
                setVisible("ThunderOrb2", orb == 1);
                setVisible("ThunderOrb3", orb == 2);
            }
            // head2 is shown for three ticks out of every six; for negative ages the remainder is
            // negative, so it stays hidden.
            case "ModelDeviantVex" -> setVisible("head2", Mth.floor(ageInTicks) % 6 >= 3);
            default -> {
            }
        }
    }

    /**
     * Sets visibility only when the part exists, so names missing from this model are ignored.
     */
    private void setVisible(String name, boolean visible) {
        ModelPart part = bakedParts.get(name);
        if (part != null) part.visible = visible;
    }

    /**
     * Final per-class animation pass, run after every other step in setupAnim so its rotations
     * take effect; classes with no case keep the earlier pose.
     */
    private void setupSupplementalSourceAnimation(LegacyMob mob, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        switch (modelClass) {
            case "ModelDroid" -> setupDroidSource(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            case "ModelDarrio" -> setupDarrioSource(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            case "ModelOzor" -> setupOzorSource(mob, ageInTicks, netHeadYaw);
            case "ModelVycellia" -> setupVycelliaSource(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            case "ModelGalaxyGulper" -> setupGalaxyGulperMouth(ageInTicks);
            case "ModelDeviantGuardian" -> setupDeviantGuardianSpines(ageInTicks);
            case "ModelScorpwing" -> setupScorpwingSource(ageInTicks);
            case "ModelTitanopod" -> setupTitanopodSource(ageInTicks, netHeadYaw, headPitch);
            case "ModelDeviantMagmacube" -> setupDeviantMagmacube(mob, ageInTicks);
            case "ModelClinger" -> setupClingerSource(mob, ageInTicks);
            case "ModelGnawer" -> setupGnawerSource(mob, limbSwing, limbSwingAmount, ageInTicks);
            case "ModelHypnosaur" -> setupHypnosaurSource(mob, ageInTicks);
            case "ModelRavager" -> setupRavagerSource(mob, ageInTicks);
            case "ModelTetherbug" -> setupTetherbugSource(mob, limbSwing, limbSwingAmount, ageInTicks);
            case "ModelCrawker" -> setupCrawkerSource(mob, limbSwing, limbSwingAmount, ageInTicks);
            case "ModelFlurky" -> setupFlurkySource(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            case "ModelTorpedon" -> setupTorpedonSource(mob, ageInTicks);
            case "ModelEelshark" -> setupEelsharkSource(mob, limbSwingAmount, ageInTicks);
            case "ModelLongfin" -> setupLongfinSource(limbSwing, ageInTicks);
            case "ModelRayfish" -> setupRayfishSource(limbSwing, ageInTicks);
            case "ModelUnderfin" -> setupUnderfinSource(limbSwing, ageInTicks);
            case "ModelScreamer" -> setupScreamerSource(mob, ageInTicks);
            case "ModelRockworm" -> setupRockwormSource(mob, ageInTicks);
            case "ModelStickler" -> setupSticklerSource(mob);
            case "ModelShroomite" -> setupShroomiteSource(mob);
            case "ModelWhisper" -> setupWhisperSource(mob, limbSwing, limbSwingAmount, ageInTicks);
            default -> {
            }
        }
    }

    private void setupWhisperSource(LegacyMob mob, float limbSwing, float limbSwingAmount, float ageInTicks) {
        // When sacrificed, the four legs twist; otherwise the Body sways
        // and the legs swing in two mirrored pairs.
        if (mob.isSourceWhisperSacrificed()) {
            // The sacrificed twist spins at 2.5 radians per tick of age. X and Z both take the
            // same cosine term, so those two axes move together.
            float twist = ageInTicks * 2.5F;
            float legX = Mth.cos(twist) * 0.15F;
            float legY = Mth.sin(twist) * 0.15F;
            float legZ = Mth.cos(twist) * 0.15F;
            for (String leg : new String[]{"Leg1", "Leg2", "Leg3", "Leg4"}) setRotation(leg, legX, legY, legZ);
            return;
        }
        // Body sways with walking; at limbSwingAmount 0 the sway is 0.
        setX("Body", -Mth.sin(limbSwing * 0.1662F + (float) Math.PI) * limbSwingAmount * 0.3F);
        // Leg3/Leg4 and Leg1/Leg2 swing as mirrored pairs.
        float legARotY = Mth.cos(limbSwing * 0.3662F + (float) Math.PI) * limbSwingAmount * 0.5F;
        float legARotZ = Mth.cos(limbSwing * 0.2662F + (float) Math.PI) * 0.8F * limbSwingAmount * 0.5F;
        float legBRotY = Mth.sin(limbSwing * 0.3662F + (float) Math.PI) * limbSwingAmount * 0.5F;
        float legBRotZ = Mth.sin(limbSwing * 0.2662F + (float) Math.PI) * 0.8F * limbSwingAmount * 0.5F;
        // Legs 3 and 4 share one X value, and so do legs 1 and 2; within each pair the Z value is
        // negated, which mirrors the pair across the body.
        setX("Leg3", legARotY); setZ("Leg3", legARotZ);
        setX("Leg1", legBRotY); setZ("Leg1", legBRotZ);
        setX("Leg4", legARotY); setZ("Leg4", -legARotZ);
        setX("Leg2", legBRotY); setZ("Leg2", -legBRotZ);
    }

    /**
     * Rebuilds per-part alpha overrides for the current frame. The map is cleared first, so parts
     * lose last frame's overrides and only the current class's entries remain.
     */
    private void setupSourceAlphaOverrides(LegacyMob mob, float ageInTicks) {
        alphaOverrides.clear();
        switch (modelClass) {
            case "ModelStarfiend" -> {
                // Each star pulses with a 20-tick phase gap. 0.3 + 0.6*sin ranges from -0.3 to
                // 0.9, and setAlpha clamps it, so the stars fade out fully for part of each cycle.
                setAlpha("star", 0.3F + 0.6F * Mth.sin(ageInTicks * 0.1F));
                setAlpha("star2", 0.3F + 0.6F * Mth.sin((ageInTicks + 20.0F) * 0.1F));
                setAlpha("star3", 0.3F + 0.6F * Mth.sin((ageInTicks + 40.0F) * 0.1F));
            }
            // The Ozor mirage pulses between 0.25 and 0.75, and a decoy also scales it by the
            // decoy's own alpha.
            case "ModelOzor" -> setAlpha("Mirage", ("ozordecoy".equals(mob.getRecoveredId()) ? mob.getOzorDecoyAlpha() : 1.0F)
                    * (0.5F + 0.25F * Mth.sin(ageInTicks * 0.2F)));
            case "ModelGalaxySpire" -> setAlpha("orb", 0.6F + 0.2F * Mth.sin(ageInTicks * 0.1F));
            case "ModelGalaxySorcerer" -> {
                float alpha = 0.6F + 0.2F * Mth.sin(ageInTicks * 0.1F);
                for (String part : new String[]{"tentacle4","tentacle5","tentacle2","bodyinside","globe","tentacle1","tentacle3"})
                    setAlpha(part, alpha);
            }
            case "ModelGalaxyGulper" -> {
                // Bone triplets i share one alpha, 0.4 ± 0.2, phase-shifted by 2 ticks per index
                // so a wave runs along the twelve bones.
                for (int i = 1; i <= 12; i++) {
                    float alpha = 0.4F + 0.2F * Mth.sin((ageInTicks + i * 2.0F) * 0.1F);
                    setAlpha("lbone" + i, alpha);
                    setAlpha("rbone" + i, alpha);
                    setAlpha("fbone" + i, alpha);
                }
            }
            case "ModelGalaxyBeast" -> {
                float alpha = 0.6F + 0.2F * Mth.sin(ageInTicks * 0.1F);
                setAlpha("bodyL", alpha);
                for (int i = 1; i <= 9; i++) setAlpha("tentacle" + i, alpha);
                setAlpha("neck4", alpha); setAlpha("neck3", alpha); setAlpha("neck1", alpha);
            }
            case "ModelGalaxyGladiator" -> {
                float alpha = 0.6F + 0.2F * Mth.sin(ageInTicks * 0.1F);
                for (String part : new String[]{"tentacle4","tentacle5","tentacle2","bodyinside","weapon","tentacle1","tentacle3"})
                    setAlpha(part, alpha);
            }
            case "ModelGloboon" -> {
                setAlpha("GlowCube", 0.75F);
                for (int i = 1; i <= 10; i++) setAlpha("Leg" + i, 0.25F);
            }
            case "ModelGlobro" -> setAlpha("headouter", 0.75F);
            case "ModelGlomite" -> setAlpha("Bulbs", 0.75F);
            // 0.8 + sin ranges from -0.2 to 1.8 and is clamped, so all roots stay fully opaque for
            // part of the cycle and vanish for a short part.
            case "ModelGlangler" -> setAllRootAlpha(0.8F + Mth.sin(ageInTicks * 0.05F));
            case "ModelDeviantMagmacube" -> {
                setAlpha("middle", 0.65F);
                for (String part : new String[]{"extr1", "outer", "extr2", "extl2", "extl1"}) {
                    setAlpha(part, 0.45F);
                }
                setAlpha("inner", 0.8F);
            }
            case "ModelDroid" -> setAlpha("left_arm_mk2", 0.8F + 0.15F * Mth.sin(ageInTicks));
            case "ModelUrogo" -> {
                float alpha = 0.5F + 0.3F * Mth.sin(ageInTicks * 0.3F);
                for (String part : new String[]{"sword5","sword3","sword4","sword1","headglass","bodyupperplate","sword2","rightlegt","leftarm","headbase","leftlegt","headbar2","rightarmt","headbar1","headbar3","headbar1p2","headbar4","headbar2p2","leftarmpipe1","body","rightarmpipe1","headbar3p2","bodyupper","bodyupperpipe","headbar4p2","head","leftarmt","rightleg","leftarmpipe2","rightarmpipe2"}) {
                    setAlpha(part, alpha);
                }
                alphaOverrides.remove("rightarm"); alphaOverrides.remove("leftleg");
            }
            case "ModelRikarus" -> {
                float alpha = 0.5F + 0.3F * Mth.sin(ageInTicks * 0.3F);
                setAlpha("spin1", alpha); setAlpha("spin2", alpha);
            }
            // 0.3 + 0.5*sin goes below zero, so the roots disappear entirely for part of each
            // cycle once clamped.
            case "ModelLostDeviant" -> setAllRootAlpha(0.3F + 0.5F * Mth.sin(ageInTicks * 0.3F));
            case "ModelFyreweed" -> { for (String p : new String[]{"bulb2","bulb6","vine2"}) setAlpha(p, 0.75F); }
            case "ModelClyster" -> setAllRootAlpha(0.9F);
            case "ModelDoomDog" -> setAllRootAlpha(0.8F + Mth.sin(ageInTicks * 0.05F));
            case "ModelExplosect" -> {
                for (String p : new String[]{"wingL","wingL2","wingR","wingR2"}) setAlpha(p, 0.6F);
                setAlpha("head", 0.8F);
            }
            case "ModelFlutterbee" -> { for (String p : new String[]{"WingR","WingL","WingL2","WingR2"}) setAlpha(p, 0.85F); }
            case "ModelFlutterfyre" -> setAlpha("bodylight", 0.8F);
            case "ModelSlimeStrider", "ModelDeviantSlimeStrider" -> setAllRootAlpha(0.85F);
            case "ModelDeviantHusk" -> setAlpha("mask", 0.5F + 0.25F * Mth.sin(ageInTicks * 0.3F));
            case "ModelDeviantSlime" -> {
                setAlpha("inner", 0.8F); setAlpha("middle", 0.65F); setAlpha("outer", 0.45F);
            }
            case "ModelDeviantVex" -> {
                for (String p : new String[]{"body2","wingr","head2","wingl2","wingr2","armr2","body","armr3","wingl","armr"}) setAlpha(p, 0.7F);
            }
            case "ModelDeviantCreeper" -> {
                for (String p : new String[]{"body2","legfl","legflm","legfrm","legbl","legfrt","legfr","legbr","legbrm"}) setAlpha(p, 0.75F);
                setAlpha("head2", 0.75F);
            }
            case "ModelNebulaGrunt" -> {
                // Nebula alpha comes from the mob; the glow orb is kept at three quarters of the
                // body's value.
                float alpha = mob.getNebulaModelAlpha();
                setAlpha("Body", alpha); setAlpha("GlowOrb", alpha * 0.75F);
            }
            case "ModelNebulaGiant" -> setAlpha("BodyFront", mob.getNebulaModelAlpha());
            case "ModelNebulaWizard" -> {
                float alpha = mob.getNebulaModelAlpha();
                setAlpha("Body", alpha);
                setAlpha("BodyDuplicate", alpha * (0.5F + 0.5F * Mth.sin(ageInTicks * 0.2F)));
            }
            case "ModelCaveTerror" -> setAllRootAlpha(0.5F + 0.4F * Mth.sin(ageInTicks * 0.2F));
            case "ModelDoomsday" -> setAlpha("Head2", 0.5F + 0.5F * Mth.sin(ageInTicks * 0.1F));
            case "ModelArash" -> { for (String p : new String[]{"sword3", "sword1", "sword2"}) setAlpha(p, 0.99F); }
            case "ModelArenaEvent" -> setAllRootAlpha(0.75F);
            case "ModelAspect" -> setAlpha("head", 0.3F + 0.5F * Mth.sin(ageInTicks * 0.05F));
            case "ModelVectosect" -> setAlpha("bubble", 0.75F);
            case "ModelTornIndividual" -> {
                // The three forms use the same pulse at different raw phase offsets of 0, 60 and
                // 120.
                setAlpha("Form2", 0.5F + 0.25F * Mth.sin(ageInTicks));
                setAlpha("Form3", 0.5F + 0.25F * Mth.sin(ageInTicks + 60.0F));
                setAlpha("Form4", 0.5F + 0.25F * Mth.sin(ageInTicks + 120.0F));
            }
            case "ModelReflectal" -> setAllRootAlpha(0.9F);
            case "ModelSpyker" -> setAllRootAlpha(0.9F);
            case "ModelPhaser" -> {
                // a and b are half a cycle apart, so the right-side parts fade in while the
                // left-side parts fade out. Each goes from -0.25 to 1.75 before clamping.
                float a = 0.75F + Mth.sin(ageInTicks * 0.05F);
                float b = 0.75F + Mth.sin(ageInTicks * 0.05F + (float) Math.PI);
                for (String p : new String[]{"legr", "headR2", "bodyR", "headR", "bodyR2", "legr2"}) setAlpha(p, a);
                for (String p : new String[]{"legl2", "headL2", "bodyL2", "bodyL", "legl", "headL"}) setAlpha(p, b);
            }
            // A plain sine, so the model is fully transparent while the sine is negative, about
            // half of each cycle.
            case "ModelShimmer" -> setAllRootAlpha(Mth.sin(ageInTicks * 0.05F));
            case "ModelOrbiter" -> {
                setAlpha("Orbit2", 0.5F + 0.5F * Mth.sin(ageInTicks * 0.1F));
                setAlpha("Body2", 0.5F + 0.5F * Mth.sin(ageInTicks * 0.1F));
            }
            case "ModelRockslug" -> setAlpha("Crystal", 0.35F);
            case "ModelCrabulon" -> setAlpha("GlowOrb", 0.75F);
            case "ModelOctobrella" -> setAlpha("GlowCube", 0.75F);
            default -> {
            }
        }
    }

    /**
     * Alpha fades in over the first 20 ticks of tickCount and out after tick 60, using age/20 as
     * the ramp. At age 10 the value is 0.5*0.9 = 0.45; at age 70 it is (4 - 3.5)*0.9 = 0.45; from
     * age 80 on it is 0.
     */
    private static float risingPhantomAlpha(LegacyMob mob, float ageInTicks) {
        float partialTick = ageInTicks / 20.0F;
        if (mob.tickCount < 20) {
            return Mth.clamp(Math.min(1.0F, partialTick) * 0.9F, 0.0F, 1.0F);
        }
        if (mob.tickCount > 60) {
            return Mth.clamp(Math.min(1.0F, 4.0F - partialTick) * 0.9F, 0.0F, 1.0F);
        }
        return 0.9F;
    }

    /**
     * Stores an override only for parts this model baked, clamped to 0..1, so overrides listed for
     * other models are ignored.
     */
    private void setAlpha(String partName, float alpha) {
        if (bakedParts.containsKey(partName)) alphaOverrides.put(partName, Mth.clamp(alpha, 0.0F, 1.0F));
    }

    /**
     * Gives each render root the same override. The root's name is found by scanning bakedParts
     * for that exact part instance, and rootAlpha then uses this value in place of renderAlpha.
     */
    private void setAllRootAlpha(float alpha) {
        for (ModelPart root : renderRoots) {
            String key = bakedParts.entrySet().stream()
                    .filter(entry -> entry.getValue() == root).map(Map.Entry::getKey).findFirst().orElse(null);
            if (key != null) setAlpha(key, alpha);
        }
    }

    private void setupDroidSource(LegacyMob mob, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // 0.017453292 is π/180, which turns the degree angles passed to setupAnim into radians.
        float yaw = netHeadYaw * 0.017453292F;
        float pitch = headPitch * 0.017453292F;
        // setRotation with a null z leaves the head's Z rotation at its rest value.
        setRotation("head", pitch, yaw, null);
        // head_mk3 copies the head's angles after they are set, so the order of these two lines
        // matters.
        copyX("head_mk3", "head"); copyY("head_mk3", "head");
        float leg = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F;
        float leftLeg = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount * 0.5F;
        setX("right_leg", leg); setX("left_leg", leftLeg);
        setX("right_leg_mk2", leg); setX("left_leg_mk2", leftLeg);
        setZ("body_mk2_rot", ageInTicks * 0.5F);
        // The left arm swings opposite to the right, and attack time pulls it back by a further
        // 0.1 radian per unit.
        float arm = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F
            - 0.1F * mob.getDroidAttackTime();
        setX("left_arm", arm); setX("left_arm_mk1", arm); setX("left_arm_mk2", arm);
        setX("left_arm_mk3", arm); setX("left_arm_mk3_blade", arm);
        float rightArm = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        setX("right_arm", rightArm); setX("right_arm_mk1", rightArm); setX("right_arm_mk3", rightArm);
        // The gravity arm spins only when grade and target level are both 2; otherwise it keeps
        // its rest yaw.
        if (mob.getDroidGrade() == 2 && mob.getDroidTargetLevel() == 2) setY("right_arm_gravity", ageInTicks * 0.3F);
        setZ("claw", Mth.cos(ageInTicks * 0.1F) * 0.15F - 0.1F);
    }

    private void setupDarrioSource(LegacyMob mob, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        float yaw = netHeadYaw * 0.017453292F;
        float pitch = headPitch * 0.017453292F;
        // All seven heads share one yaw and pitch, so they turn together.
        for (String head : new String[]{"head", "head2", "head3", "head4", "head5", "head6", "head7"}) { setY(head, yaw); setX(head, pitch); }
        setX("legr", Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
        setX("legl", Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount * 0.5F);
        setX("arml", Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
        float arm = mob.isSourceDarrioSpinning() ? 0.8F : 0.0F;
        // While spinning, armr turns 0.8 radian per tick of age; armr2 and armr3 copy it after it
        // is set.
        setX("armr", ageInTicks * arm); copyX("armr2", "armr"); copyX("armr3", "armr");
    }

    private void setupOzorSource(LegacyMob mob, float ageInTicks, float netHeadYaw) {
        ModelPart mirage = bakedParts.get("Mirage");
        if (mirage != null) {
            // The mirage's x and z positions are replaced with small drifts, not added to its
            // pivot.
            mirage.x = -0.05F * Mth.sin(ageInTicks * 0.15F);
            mirage.z = 0.05F * Mth.sin(ageInTicks * 0.1F);
        }
        // A decoy, or phase 2, uses the frozen per-instance tick, so its rods, body and rotors
        // hold one pose instead of animating.
        float brainTick = mob.getSourceOzorIllusionPhase() == 2 || "ozordecoy".equals(mob.getRecoveredId())
                ? ozorDecoyTickOffset : ageInTicks;
        setY("Head", netHeadYaw * 0.017453292F);
        copyY("Head2", "Head");
        for (int i = 0; i < ozorRodOrder.length; i++) {
            // The rod at order slot i lags the previous slot by 15 ticks, oscillating around
            // 0.6109 with amplitude 0.5.
            setX("Rod" + (ozorRodOrder[i] + 1), 0.6109F + 0.5F * Mth.sin(0.15F * (brainTick + 15.0F * i)));
        }
        setY("Body", brainTick * 0.05F);
        copyY("Body2", "Body");
        // The rotors turn in opposite directions at the same rate; Rotor3 and Rotor4 then copy
        // them.
        setY("Rotor", brainTick * 0.3F); setY("Rotor2", brainTick * -0.3F);
        copyY("Rotor3", "Rotor"); copyY("Rotor4", "Rotor2");
        // Rod9..Rod16 copy Rod1..Rod8 and so must run after the rod loop has set them.
        for (int i = 1; i <= 8; i++) copyX("Rod" + (i + 8), "Rod" + i);
    }

    private void setupVycelliaSource(LegacyMob mob, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        float walk = limbSwing * 0.6662F;
        // Easy and hard forms animate disjoint sets of parts, matching the form that
        // applySourceRenderVisibility left visible.
        if (mob.isSourceVycelliaEasy()) {
            // The four claws are 50 ticks apart around a rest angle of -0.4363. Claw1 swings with
            // a positive sign and the others with a negative one.
            setX("Claw1", -0.4363F + 0.3F * Mth.sin(ageInTicks * 0.1F));
            setX("Claw2", -0.4363F - 0.3F * Mth.sin((ageInTicks + 50.0F) * 0.1F));
            setX("Claw3", -0.4363F - 0.3F * Mth.sin((ageInTicks + 100.0F) * 0.1F));
            setX("Claw4", -0.4363F - 0.3F * Mth.sin((ageInTicks + 150.0F) * 0.1F));
            setY("Head", netHeadYaw * 0.017453292F); setX("Head", headPitch * 0.017453292F);
            setX("RightLeg", Mth.cos(walk) * 1.4F * limbSwingAmount * 0.5F);
            setX("LeftLeg", Mth.cos(walk + (float) Math.PI) * 1.4F * limbSwingAmount * 0.5F);
            setX("LeftArm", Mth.cos(walk) * 2.0F * limbSwingAmount * 0.5F);
            setX("RightArm", Mth.cos(walk + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F);
            setZ("WebBall", ageInTicks * 0.3F); setY("WebBall", Mth.sin(ageInTicks * 0.2F));
        } else {
            int[] phases = {0, 50, 100, 150, 25, 75, 125, 175};
            String[] claws = {"Claw4", "Claw5", "Claw6", "Claw7", "Claw8", "Claw9", "Claw10", "Claw11"};
            for (int i = 0; i < claws.length; i++) {
                // Only slot 0 (Claw4) and slot 4 (Claw8) swing with a positive sign; the other six
                // are inverted.
                float sign = (i == 0 || i == 4) ? 1.0F : -1.0F;
                setX(claws[i], -0.4363F + sign * 0.3F * Mth.sin((ageInTicks + phases[i]) * 0.1F));
            }
            setY("Head2", netHeadYaw * 0.017453292F); setX("Head2", headPitch * 0.017453292F);
            float leftRot = Mth.cos(walk) * 2.0F * limbSwingAmount * 0.5F;
            float rightRot = Mth.cos(walk + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
            setX("LeftArm2", leftRot); setX("RightArm2", rightRot);
            // outer uses cosine and inner uses sine of the same phase, so the two leg groups are a
            // quarter cycle apart. Each leg's Z tilt is half its X swing, negated on the mirrored
            // side.
            float outer = Mth.cos(walk + (float) Math.PI) * 1.4F * limbSwingAmount * 0.5F;
            float inner = Mth.sin(walk + (float) Math.PI) * 1.4F * limbSwingAmount * 0.5F;
            float outerZ = 0.5F * outer;
            float innerZ = 0.5F * inner;
            for (String leg : new String[]{"SpidLeg1", "SpidLeg4"}) { setX(leg, outer); setZ(leg, outerZ); }
            for (String leg : new String[]{"SpidLeg7", "SpidLeg6"}) { setX(leg, outer); setZ(leg, -outerZ); }
            for (String leg : new String[]{"SpidLeg3", "SpidLeg2"}) { setX(leg, inner); setZ(leg, innerZ); }
            for (String leg : new String[]{"SpidLeg5", "SpidLeg8"}) { setX(leg, inner); setZ(leg, -innerZ); }
            setZ("WebBall2", ageInTicks * 0.3F);
        }
    }

    private void setupGalaxyGulperMouth(float ageInTicks) {
        // When the per-degree age exceeds 180°, the mandibles open by
        // 0.52 * sin(age); otherwise they fold shut. Z is mirrored to give
        // a symmetric jaw.
        float cycleDegrees = ageInTicks % 360.0F;
        // Over 180..360 the sine is negative, so mouth is negative. At 270 degrees mouth is -0.52,
        // which sets mouth_left X to 0.52 and Z to -0.52. A negative age gives a negative
        // remainder, so the jaws stay shut.
        if (cycleDegrees > 180.0F) {
            float mouth = 0.52F * Mth.sin(0.017453292F * cycleDegrees);
            setX("mouth_left", -mouth); setZ("mouth_left", mouth);
            setX("mouth_right", -mouth); setZ("mouth_right", -mouth);
            setX("mouth_middle", -mouth);
        } else {
            for (String jaw : new String[]{"mouth_left", "mouth_right", "mouth_middle"}) {
                setX(jaw, 0.0F); setZ(jaw, 0.0F);
            }
        }
    }

    private void setupDeviantGuardianSpines(float ageInTicks) {
        // 4 base + 4 mid + 4 tip spine plates oscillate on a per-index
        // phase offset.
        int[] baseX = {0, 1, 4, 5}; int[] midY = {2, 3, 6, 7};
        for (int i = 0; i < 4; i++) {
            // Each plate index lags the previous one by 15 ticks. The X and Y plates swing by
            // ±0.25 and the Z tip plates by ±0.1.
            float phase = (ageInTicks + i * 15.0F) * 0.1F;
            setX("spikepart" + baseX[i], 0.25F * Mth.sin(phase));
            setY("spikepart" + midY[i], 0.25F * Mth.sin(phase));
            setZ("spikepart" + (8 + i), 0.1F * Mth.sin(phase));
        }
    }

    private void setupScorpwingSource(float ageInTicks) {
        // Body tilts on X; both wings flap in mirrored Y; the 12 legs sway
        // in shuffled order; face tendrils slowly drift via cos/sin.
        setX("body", 0.7F + Mth.cos(ageInTicks * 0.05F) * 0.5F);
        // One flap value drives both wings, negated on the right, with the swing shrinking from
        // 0.5 to 0.2 to 0.1 from base to tip.
        float flap = Mth.cos(ageInTicks * 0.1F);
        setY("leftWing", flap * 0.5F); setY("leftWingMid", flap * 0.2F); setY("leftWingTip", flap * 0.1F);
        setY("rightWing", -flap * 0.5F); setY("rightWingMid", -flap * 0.2F); setY("rightWingTip", -flap * 0.1F);
        for (int i = 0; i < 6; i++) {
            // Order slot i lags by 5 ticks. Left legs swing around +0.45 and right legs around
            // -0.45 with the same sine, and the shuffled orders decide which leg takes each slot.
            float v = 0.25F * (ageInTicks + 5.0F * i);
            setY("Leg" + (scorpLeftOrder[i] + 1), 0.45F + 0.25F * Mth.sin(v));
            setY("Leg" + (scorpRightOrder[i] + 7), -0.45F + 0.25F * Mth.sin(v));
        }
        setX("FaceTendril1", Mth.cos(ageInTicks * 0.2F) * 0.2F);
        setX("FaceTendril2", Mth.sin(ageInTicks * 0.2F) * 0.2F);
        setX("FaceTendril3", -Mth.sin(ageInTicks * 0.2F) * 0.2F);
        setX("FaceTendril4", -Mth.cos(ageInTicks * 0.2F) * 0.2F);
    }

    private void setupTitanopodSource(float ageInTicks, float netHeadYaw, float headPitch) {
        for (int i = 0; i < titanLegOrder.length; i++) {
            String leg = "Leg" + (titanLegOrder[i] + 1);
            // Leg slot i lags by one tick. X and Z use slightly different frequencies (0.1 and
            // 0.11), so a leg's path slowly drifts instead of repeating.
            setX(leg, 0.3F * Mth.sin((ageInTicks + i) * 0.1F));
            setZ(leg, 0.3F * Mth.sin((ageInTicks + i) * 0.11F));
        }
        setY("Eye", netHeadYaw * 0.017453292F);
        setX("Eye", headPitch * 0.017453292F);
    }

    private void setupDeviantMagmacube(LegacyMob mob, float ageInTicks) {
        // All nine parts spin on X during the first half of each cycle;
        // the cycle shortens with the mutation level.
        int movetime = "deviantmagmacube".equals(mob.getRecoveredId())
            ? 40 - 8 * mob.getRecoveredMutation() : 30;
        // The cycle length is kept at 1 or more, because mutation levels of 5 and above would make
        // 40 - 8*mutation zero or negative, and a zero divisor in the modulo below gives NaN.
        movetime = Math.max(1, movetime);
        // With mutation 2 the cycle is 24 ticks: while age % 24 is at most 12 all parts are
        // rotated by the raw age in radians, and in the other half they snap back to 0.
        float spin = (ageInTicks % movetime) <= movetime / 2.0F ? ageInTicks : 0.0F;
        for (String limb : new String[]{"outer","middle","inner","eye","mouth","extl1","extl2","extr1","extr2"})
            setX(limb, spin);
        float swell = Math.abs(Mth.sin(ageInTicks * 0.1F));
        // These set the x position of the side parts, not a rotation, replacing their pivot x with
        // 0..0.4 pushed out to each side.
        setPartX("extl1", 0.2F * swell); setPartX("extl2", 0.4F * swell);
        setPartX("extr1", -0.2F * swell); setPartX("extr2", -0.4F * swell);
    }

    private void setupClingerSource(LegacyMob mob, float ageInTicks) {
        // 4 eye plates spin on Z; when angry the 5 arm joints all sway on
        // a shared X.
        float eye = ageInTicks * 0.2F;
        for (String p : new String[]{"eye1", "eye2", "eye3", "eye4"}) setZ(p, eye);
        // An angry Clinger swings its arms around π/6 by ±0.5; a calm one holds them at 1.62.
        float arm = mob.isSourceAngry()
            ? 0.5235988F + Mth.cos(ageInTicks * 0.35F) * 0.5F : 1.62F;
        for (String p : new String[]{"arm_t1", "arm_r1", "arm_r3", "arm_l1", "arm_l3"}) setX(p, arm);
    }

    private void setupGnawerSource(LegacyMob mob, float limbSwing, float limbSwingAmount,
            float ageInTicks) {
        // Four-legged walk cycle; when angry the mouth parts open and the
        // tendrils wobble.
        float s = limbSwing * 0.6662F;
        // Diagonal legs move together (back-right with front-left), giving a trot.
        setX("legbr", Mth.cos(s) * 1.4F * limbSwingAmount);
        setX("legbl", Mth.cos(s + (float) Math.PI) * 1.4F * limbSwingAmount);
        setX("legfr", Mth.cos(s + (float) Math.PI) * 1.4F * limbSwingAmount);
        setX("legfl", Mth.cos(s) * 1.4F * limbSwingAmount);
        // When angry the mouth opens 0.6..0.8; when calm every mouth part and tendril is set to 0.
        float mouth = mob.isSourceAngry() ? Mth.cos(ageInTicks * 0.1F) * 0.1F + 0.7F : 0.0F;
        for (String p : new String[]{"mouthbr"}) { setX(p, mouth); setZ(p, mouth); }
        setX("tendril1", mob.isSourceAngry() ? Mth.cos(ageInTicks * 0.1F) * 0.1F : 0.0F);
        setX("tendril3", mob.isSourceAngry() ? Mth.cos((ageInTicks + 2.0F) * 0.1F) * 0.1F : 0.0F);
        setX("tendril2", mob.isSourceAngry() ? Mth.sin(ageInTicks * 0.1F) * 0.1F : 0.0F);
        setX("tendril4", mob.isSourceAngry() ? Mth.sin((ageInTicks + 2.0F) * 0.1F) * 0.1F : 0.0F);
        // Each mouth corner gets the same magnitude with its own signs on X and Z, so the four
        // corners open outward symmetrically.
        setX("mouthtr", -mouth); setZ("mouthtr", -mouth);
        setX("mouthtl", -mouth); setZ("mouthtl", mouth);
        setX("mouthbl", mouth); setZ("mouthbl", -mouth);
    }

    private void setupHypnosaurSource(LegacyMob mob, float ageInTicks) {
        // Angry → cage parts rock on Z.
        float rot = mob.isSourceAngry() ? Mth.cos(ageInTicks * 0.1F) * (float) Math.PI * 0.15F : 0.0F;
        for (String p : new String[]{"headbar", "headcage1", "headcage2", "headeye1", "headeye2"}) setZ(p, rot);
    }

    private void setupRavagerSource(LegacyMob mob, float ageInTicks) {
        // Angry → 4 head segments tilt outward; 4 spiked tendrils
        // oscillate on phase-shifted X.
        float head = mob.isSourceAngry() ? Mth.cos(ageInTicks * 0.1F) * 0.25F + 0.5F : 0.0F;
        float t1 = mob.isSourceAngry() ? Mth.cos(ageInTicks * 0.1F) * 0.1F : 0.0F;
        float t2 = mob.isSourceAngry() ? Mth.cos((ageInTicks + 2.0F) * 0.1F) * 0.1F : 0.0F;
        float t3 = mob.isSourceAngry() ? Mth.sin(ageInTicks * 0.1F) * 0.1F : 0.0F;
        float t4 = mob.isSourceAngry() ? Mth.sin((ageInTicks + 2.0F) * 0.1F) * 0.1F : 0.0F;
        setX("HeadBR", head); setZ("HeadBR", head);
        setX("SpikedTendril1", t1); setX("SpikedTendril2", t2);
        setX("SpikedTendril3", t3); setX("SpikedTendril4", t4);
        setX("HeadTR", -head); setZ("HeadTR", -head);
        setX("HeadTL", -head); setZ("HeadTL", head);
        setX("HeadBL", head); setZ("HeadBL", -head);
    }

    private void setupTetherbugSource(LegacyMob mob, float limbSwing, float limbSwingAmount, float ageInTicks) {
        // 12 jaw teeth always waggle on a phase-offset sin; legs and plates
        // only animate when angry, the belly plate swaying at half the back
        // plate's angle in the opposite direction.
        for (int i = 0; i < 12; i++) {
            // Tooth n lags the previous tooth by 5 ticks, which sends a ripple along the jaw.
            setX("Tooth" + (i + 1), 0.4F * Mth.sin((ageInTicks + i * 5.0F) * 0.3F));
        }
        float s = limbSwing * 0.6662F;
        if (mob.isSourceAngry()) {
            float outer = Mth.cos(s + (float) Math.PI) * 1.4F * limbSwingAmount * 0.5F;
            float inner = Mth.sin(s + (float) Math.PI) * 1.4F * limbSwingAmount * 0.5F;
            // As in the spider legs elsewhere, outer and inner are a quarter cycle apart, with Z
            // tilt at half the X swing and mirrored on legs 3 and 4.
            float outerZ = 0.5F * outer, innerZ = 0.5F * inner;
            setX("Leg1", outer); setZ("Leg1", outerZ);
            setX("Leg2", inner); setZ("Leg2", innerZ);
            setX("Leg3", outer); setZ("Leg3", -outerZ);
            setX("Leg4", inner); setZ("Leg4", -innerZ);
            float back = -0.3F + 0.3F * Mth.sin(ageInTicks * 0.1F);
            setX("BackPlate", back);
            // The belly plate moves at half the back plate's angle, in the opposite direction.
            setX("BellyPlate", -back * 0.5F);
        } else {
            for (String leg : new String[]{"Leg1", "Leg2", "Leg3", "Leg4"}) {
                // When calm every leg is rotated by π on X and the plates are zeroed.
                setX(leg, (float) Math.PI); setZ(leg, 0.0F);
            }
            setX("BackPlate", 0.0F); setX("BellyPlate", 0.0F);
        }
    }

    private void setupCrawkerSource(LegacyMob mob, float limbSwing, float limbSwingAmount, float ageInTicks) {
        // 4 legs sway in a walk cycle with limbSwingAmount; while attacking
        // the eyes pulse with a cos curve, otherwise they stay open (rot=0).
        float s = limbSwing * 0.6662F;
        setX("legbr", Mth.cos(s) * 1.4F * limbSwingAmount);
        setX("legbl", Mth.cos(s + (float) Math.PI) * 1.4F * limbSwingAmount);
        setX("legfr", Mth.cos(s + (float) Math.PI) * 1.4F * limbSwingAmount);
        setX("legfl", Mth.cos(s) * 1.4F * limbSwingAmount);
        // A negative elapsed value leaves the eyes at 0; from 0 upward the eyes swing around -π/6
        // with amplitude 0.5.
        int elapsed = mob.getSourceAttackElapsed();
        float eye = elapsed >= 0
            ? -0.5235988F + Mth.cos(elapsed * 0.5F) * 0.5F : 0.0F;
        setX("eye1", eye); setX("eye1p2", eye);
        // The second eye pair takes the negated angle, so the two eyes move in mirror image.
        setX("eye2", -eye); setX("eye2p2", -eye);
    }

    private void setupFlurkySource(LegacyMob mob, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        setY("headbottom", netHeadYaw * 0.017453292F); setX("headbottom", headPitch * 0.017453292F);
        // The three head-top parts share a single pulse rotation only while
        // attacking; otherwise rot=0.
        int elapsed = mob.getSourceAttackElapsed();
        // Same pulse as the Crawker eyes but five times slower, 0.1 per elapsed tick instead of
        // 0.5.
        float attackPulse = elapsed >= 0
            ? -0.5235988F + Mth.cos(elapsed * 0.1F) * 0.5F : 0.0F;
        setX("headtop", attackPulse); setX("headtop2", attackPulse); setX("headtop3", attackPulse);
        float s = limbSwing * 0.6662F;
        setX("legr", Mth.cos(s) * 1.4F * limbSwingAmount * 0.5F);
        setX("legl", Mth.cos(s + (float) Math.PI) * 1.4F * limbSwingAmount * 0.5F);
        setX("arml", Mth.cos(s) * 2.0F * limbSwingAmount * 0.5F);
        setX("armr", Mth.cos(s + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F);
    }

    private void setupTorpedonSource(LegacyMob mob, float ageInTicks) {
        // Tail1 rolls without limit as age grows, while the segments behind it sway by shrinking
        // amounts of 0.5, 0.3 and 0.2.
        setZ("Tail1", ageInTicks * 0.05F);
        setY("Tail1", 0.5F * Mth.sin(ageInTicks * 0.1F));
        setY("T1P2", 0.3F * Mth.sin(ageInTicks * 0.1F));
        setY("T1P3", 0.2F * Mth.sin(ageInTicks * 0.1F));
        // Anger makes the body roll ten times faster, 0.75 instead of 0.075 per tick.
        float speed = mob.isSourceAngry() ? 0.75F : 0.075F;
        setZ("Body", -ageInTicks * speed);
        float wriggle = -0.3F + 0.3F * Mth.sin(ageInTicks * 0.1F);
        setY("MouthR", wriggle); setY("MouthR2", -wriggle);
    }

    private void setupEelsharkSource(LegacyMob mob, float limbSwingAmount, float ageInTicks) {
        // Any limb movement speeds the body wave from 0.1 to 0.28 and doubles its amplitude to
        // 0.2.
        float speed = limbSwingAmount > 0.0F ? 0.28F : 0.1F;
        float amount = limbSwingAmount > 0.0F ? 0.2F : 0.1F;
        setY("BodyMiddle", Mth.cos((ageInTicks + 2.0F) * speed) * amount);
        setY("BodyEnd", Mth.sin(ageInTicks * speed) * amount);
        setY("Tail", Mth.sin(ageInTicks * speed) * amount);
        double yMotion = mob.getDeltaMovement().y;
        // Pitch moves 0.02 per call toward -0.4 while rising, toward 0.4 while falling, and back
        // toward 0 when level. From 0, five calls while rising give -0.1.
        if (yMotion > 0.0D) eelBodyPitch = Math.max(-0.4F, eelBodyPitch - 0.02F);
        else if (yMotion < 0.0D) eelBodyPitch = Math.min(0.4F, eelBodyPitch + 0.02F);
        else if (eelBodyPitch > 0.0F) eelBodyPitch = Math.max(0.0F, eelBodyPitch - 0.02F);
        else eelBodyPitch = Math.min(0.0F, eelBodyPitch + 0.02F);
        setX("BodyFront", eelBodyPitch);
    }

    private void setupLongfinSource(float limbSwing, float ageInTicks) {
        float tailSpeed = 0.15F, finSpeed = 0.15F, tailfinSpeed = 0.65F;
        if (limbSwing > 0.0F) {
            // limbSwing grows as the mob moves, so every speed rises with it. A limbSwing of 100
            // adds 0.05 to each speed.
            float add = limbSwing * 0.0005F;
            tailSpeed += add; finSpeed += add; tailfinSpeed += add;
        }
        setY("BodyEnd", Mth.sin(ageInTicks * tailSpeed) * 0.5F);
        setY("BodyMiddle", -Mth.sin(ageInTicks * tailSpeed) * 0.2F);
        float fin = Mth.sin((ageInTicks + 4.0F) * finSpeed) * 0.4F;
        setZ("FinLeft", fin); setZ("FinRight", -fin);
        float tailfin = Mth.sin(ageInTicks * tailfinSpeed) * 0.3F;
        setZ("TailfinLeft", tailfin); setZ("TailfinRight", -tailfin);
    }

    private void setupRayfishSource(float limbSwing, float ageInTicks) {
        float wiggle = 0.3F, extra = 0.05F;
        if (limbSwing > 0.0F) { wiggle += limbSwing * 0.0001F; extra += limbSwing * 0.0001F; }
        setY("BodyMiddle", Mth.sin(ageInTicks * 0.1F) * 0.15F);
        float tail = Mth.sin((ageInTicks + 4.0F) * wiggle) * 0.3F;
        // The two tail fins use the same frequency four ticks apart, and the second is inverted.
        setY("TailFin1", tail); setY("TailFin2", -Mth.sin(ageInTicks * wiggle) * 0.3F);
        float fin = Mth.sin((ageInTicks + 12.0F) * extra) * 0.45F;
        for (String top : new String[]{"TopFin", "TopFin2", "TopFin3"}) setY(top, fin);
        fin = -Mth.sin(ageInTicks * extra) * 0.45F;
        for (String bottom : new String[]{"BottomFin", "BottomFin2", "BottomFin3"}) setY(bottom, fin);
    }

    private void setupUnderfinSource(float limbSwing, float ageInTicks) {
        float wiggle = 0.45F, extra = 0.25F;
        if (limbSwing > 0.0F) {
            wiggle += limbSwing * 0.0003F; extra += limbSwing * 0.0003F;
            // Under limb motion the two underfins tilt 0.01 per call up to 0.75; at rest they fall
            // back by 0.01 per call to 0.26.
            underfin1Pitch = Math.min(0.75F, underfin1Pitch + 0.01F);
            underfin3Pitch = Math.min(0.75F, underfin3Pitch + 0.01F);
        } else {
            underfin1Pitch = Math.max(0.26F, underfin1Pitch - 0.01F);
            underfin3Pitch = Math.max(0.26F, underfin3Pitch - 0.01F);
        }
        setX("Underfin1", underfin1Pitch); setX("Underfin3", underfin3Pitch);
        float fin = Mth.sin(ageInTicks * wiggle) * 0.3F;
        setY("FinLeft", fin); setY("FinLeft2", Mth.sin((ageInTicks + 4.0F) * wiggle) * 0.3F);
        setY("FinRight1", -fin); setY("FinRight2", -Mth.sin((ageInTicks + 4.0F) * wiggle) * 0.3F);
        fin = Mth.sin(ageInTicks * extra) * 0.45F;
        setY("BodyEndTop", fin); setY("BodyEndBottom", -Mth.sin((ageInTicks + 4.0F) * extra) * 0.45F);
    }

    private void setupScreamerSource(LegacyMob mob, float ageInTicks) {
        // The first call copies the current pincer and body angles, which at that point already
        // include any changes made earlier in this setupAnim.
        if (!screamerPoseInitialized) {
            screamerPincer1 = getX("Pincer1");
            screamerPincer2 = getX("Pincer2");
            screamerPincer3 = getX("Pincer3");
            screamerBodyPitch = getX("Body");
            screamerPoseInitialized = true;
        }
        setZ("WingLeft", Mth.cos(ageInTicks * 2.5F) * 0.12F);
        setZ("WingRight", Mth.cos(ageInTicks * 2.5F + (float) Math.PI) * 0.12F);
        setZ("ArmLeft", Mth.cos(ageInTicks * 0.15F) * 0.1F + 0.61F);
        setZ("ArmRight", Mth.cos(ageInTicks * 0.15F + (float) Math.PI) * 0.1F - 0.61F);
        setY("ArmLeft", Mth.cos(ageInTicks * 0.15F) * 0.15F);
        setY("ArmRight", Mth.cos(ageInTicks * 0.15F + (float) Math.PI) * 0.15F);
        // Pincers travel from where they are toward 0.61 minus the current body pitch.
        float initialPincer = 0.61F - screamerBodyPitch;
        // Pincer state machine driven by flags stored on the mob. A move starts with +0.005 steps
        // until Pincer3 reaches the target, then -0.003 steps until Pincer3 reaches 0, where both
        // flags are cleared.
        if (mob.isSourceScreamerPincerMoving()) {
            if (mob.isSourceScreamerPincerMovingUp()) {
                screamerPincer1 -= 0.003F; screamerPincer2 -= 0.003F; screamerPincer3 -= 0.003F;
            } else {
                screamerPincer1 += 0.005F; screamerPincer2 += 0.005F; screamerPincer3 += 0.005F;
            }
            if (screamerPincer3 <= 0.0F) {
                mob.setSourceScreamerPincerMoving(false); mob.setSourceScreamerPincerMovingUp(false);
            } else if (screamerPincer3 >= initialPincer) {
                mob.setSourceScreamerPincerMovingUp(true);
            }
        } else if (Mth.floor(ageInTicks) % 100 == 0 && ThreadLocalRandom.current().nextBoolean()) {
            mob.setSourceScreamerPincerMoving(true);
            screamerPincer1 += 0.005F; screamerPincer2 += 0.005F; screamerPincer3 += 0.005F;
        }
        setX("Pincer1", screamerPincer1); setX("Pincer2", screamerPincer2); setX("Pincer3", screamerPincer3);
        double yMotion = mob.getDeltaMovement().y;
        // Body pitch eases by 0.05 per call toward -0.4 while rising, 0.4 while falling, and 0
        // when level; the new value is written to Body and used by the next call's pincer target.
        if (yMotion > 0.0D) screamerBodyPitch = Math.max(-0.4F, screamerBodyPitch - 0.05F);
        else if (yMotion < 0.0D) screamerBodyPitch = Math.min(0.4F, screamerBodyPitch + 0.05F);
        else if (screamerBodyPitch > 0.0F) screamerBodyPitch = Math.max(0.0F, screamerBodyPitch - 0.05F);
        else screamerBodyPitch = Math.min(0.0F, screamerBodyPitch + 0.05F);
        setX("Body", screamerBodyPitch);
    }

    private void setupRockwormSource(LegacyMob mob, float ageInTicks) {
        // Segment 0 is "Body" and segments 1..5 are "Body2".."Body6", each eased toward its own
        // goal yaw.
        for (int i = 0; i < rockwormSegmentYaw.length; i++) {
            float goal;
            if (mob.isRockwormAwake()) {
                goal = switch (i) {
                    case 0 -> 0.1F * Mth.sin(ageInTicks * 0.1F);
                    case 1, 2 -> 0.2F * Mth.sin(ageInTicks * 0.1F);
                    default -> -0.4F * Mth.sin(ageInTicks * 0.1F);
                };
            } else {
                // A sleeping worm wants its head straight and the other five segments turned to
                // 0.6.
                goal = i == 0 ? 0.0F : 0.6F;
            }
            float current = rockwormSegmentYaw[i];
            // Yaw steps by 0.005 per call until it is within 0.01 of the goal. Only an awake worm
            // then snaps exactly onto the goal. Starting from 0, a sleeping segment needs 119
            // calls to get within 0.01 of 0.6.
            if (Math.abs(current - goal) > 0.01F) {
                current += current < goal ? 0.005F : -0.005F;
            } else if (mob.isRockwormAwake()) {
                current = goal;
            }
            rockwormSegmentYaw[i] = current;
            setY("Body" + (i == 0 ? "" : String.valueOf(i + 1)), current);
        }
    }

    private void setupSticklerSource(LegacyMob mob) {
        // An angry Stickler has its body flipped by π on X.
        setX("Body", mob.isSourceAngry() ? (float) Math.PI : 0.0F);
    }

    private void setupShroomiteSource(LegacyMob mob) {
        // Sets the Body_1 y position, so a burrowed Shroomite sits at 12.5 instead of 14.
        setPartY("Body_1", mob.isShroomiteBurrowed() ? 12.5F : 14.0F);
    }

    /**
     * Sets X and Y always and Z only when given, so callers can keep the rest roll.
     */
    private void setRotation(String name, float x, float y, Float z) {
        setX(name, x); setY(name, y); if (z != null) setZ(name, z);
    }
    /**
     * The copy helpers read the source's current angle, so they must run after the source has been
     * posed in this frame.
     */
    private void copyX(String target, String source) { setX(target, getX(source)); }
    private void copyY(String target, String source) { setY(target, getY(source)); }
    private void setX(String name, float value) { ModelPart p = bakedParts.get(name); if (p != null) p.xRot = value; }
    private void setY(String name, float value) { ModelPart p = bakedParts.get(name); if (p != null) p.yRot = value; }
    private void setZ(String name, float value) { ModelPart p = bakedParts.get(name); if (p != null) p.zRot = value; }
    /**
     * Reads default to 0 for unknown parts, so copying from a missing part zeroes the target.
     */
    private float getX(String name) { ModelPart p = bakedParts.get(name); return p == null ? 0.0F : p.xRot; }
    private float getY(String name) { ModelPart p = bakedParts.get(name); return p == null ? 0.0F : p.yRot; }
    /**
     * These replace the part's position fields, not its rotation, and need resetPose to restore
     * them on the next frame.
     */
    private void setPartX(String name, float value) { ModelPart p = bakedParts.get(name); if (p != null) p.x = value; }
    private void setPartY(String name, float value) { ModelPart p = bakedParts.get(name); if (p != null) p.y = value; }


    /**
     * The four arms share one sway of ±0.3, with the inner and outer arms moving opposite ways
     * around fixed Z angles.
     */
    private void setupDeviantEvokerAnimation(float ageInTicks) {
        float sway = Mth.sin(ageInTicks * 0.2F) * 0.3F;

        // findPart matches names without regard to case, so this works whatever case the metadata
        // uses.
        ModelPart leftarm = findPart("leftarm");
        ModelPart leftarm2 = findPart("leftarm2");
        ModelPart rightarm = findPart("rightarm");
        ModelPart rightarm2 = findPart("rightarm2");

        if (leftarm != null) {
            leftarm.xRot = 0.0F;
            leftarm.yRot = sway;
            leftarm.zRot = 1.9199F + sway;
        }
        if (leftarm2 != null) {
            leftarm2.xRot = 0.0F;
            leftarm2.yRot = -sway;
            leftarm2.zRot = 0.8727F - sway;
        }
        if (rightarm != null) {
            rightarm.xRot = 0.0F;
            rightarm.yRot = sway;
            rightarm.zRot = -1.8762F + sway;
        }
        if (rightarm2 != null) {
            rightarm2.xRot = 0.0F;
            rightarm2.yRot = -sway;
            rightarm2.zRot = -1.0472F - sway;
        }
    }

    /**
     * Walk cycle: each leg swings opposite to the arm on its own side and opposite to the other
     * leg.
     */
    private void setupPickleMan(float limbSwing, float limbSwingAmount) {
        float swing = limbSwing * 0.6662F;
        float legAmount = 1.4F * limbSwingAmount * 0.5F;
        float armAmount = 2.0F * limbSwingAmount * 0.5F;

        ModelPart rightLeg = findPart("RightLeg");
        ModelPart leftLeg = findPart("LeftLeg");
        ModelPart rightArm = findPart("RightArm");
        ModelPart leftArm = findPart("LeftArm");

        if (rightLeg != null) {
            rightLeg.xRot = Mth.cos(swing) * legAmount;
        }
        if (leftLeg != null) {
            leftLeg.xRot = Mth.cos(swing + (float) Math.PI) * legAmount;
        }
        if (rightArm != null) {
            rightArm.xRot = Mth.cos(swing + (float) Math.PI) * armAmount;
        }
        if (leftArm != null) {
            leftArm.xRot = Mth.cos(swing) * armAmount;
        }
    }

    private void setupSpectre(float ageInTicks, float netHeadYaw, float headPitch) {
        ModelPart head = findPart("Head");
        ModelPart rightArm = findPart("RightArm");
        ModelPart leftArm = findPart("LeftArm");
        ModelPart rightWing = findPart("WingR");
        ModelPart leftWing = findPart("WingL");

        if (head != null) {
            head.yRot = netHeadYaw * 0.017453292F;
            head.xRot = headPitch * 0.017453292F;
        }
        if (rightArm != null) {
            rightArm.xRot = -Mth.cos(ageInTicks * 0.1F) * (float) Math.PI * 0.15F;
        }
        if (leftArm != null) {
            leftArm.xRot = -Mth.cos((ageInTicks + 100.0F) * 0.1F) * (float) Math.PI * 0.15F;
        }
        if (rightWing != null) {
            // The right wing beats around -π/4 by ±0.7, and the left wing takes the negated yaw so
            // the two stay mirrored.
            rightWing.yRot = -0.7853982F - 0.7F * Mth.cos(ageInTicks * 0.6F);
        }
        // The left wing is set only when the right wing exists, because its value is copied from
        // the right wing's yaw.
        if (leftWing != null && rightWing != null) {
            leftWing.yRot = -rightWing.yRot;
        }
    }

    /**
     * Head yaw turns the whole body, and head pitch tilts only the neck.
     */
    private void setupMushmerra(float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
        float swing = limbSwing * 0.6662F;
        float armOffset = -0.3926991F;
        float legOffset = 0.3926991F;

        ModelPart body = findPart("Body_1");
        ModelPart neck = findPart("Neck_1");
        ModelPart rightArm = findPart("Arm_Right_1");
        ModelPart leftArm = findPart("Arm_Left_1");
        ModelPart rightLeg = findPart("Leg_Right_1");
        ModelPart leftLeg = findPart("Leg_Left_1");

        if (body != null) {
            body.yRot = netHeadYaw * 0.017453292F;
        }
        if (neck != null) {
            neck.xRot = headPitch * 0.017453292F;
        }
        if (rightArm != null) {
            // Arms hang π/8 back and legs π/8 forward, each swinging ±1.05*limbSwingAmount in
            // opposite pairs.
            rightArm.xRot = Mth.cos(swing) * 1.05F * limbSwingAmount + armOffset;
        }
        if (leftArm != null) {
            leftArm.xRot = Mth.cos(swing + (float) Math.PI) * 1.05F * limbSwingAmount + armOffset;
        }
        if (rightLeg != null) {
            rightLeg.xRot = Mth.cos(swing) * 1.05F * limbSwingAmount + legOffset;
        }
        if (leftLeg != null) {
            leftLeg.xRot = Mth.cos(swing + (float) Math.PI) * 1.05F * limbSwingAmount + legOffset;
        }
    }

    private void setupTentacleTrap(LegacyMob mob) {
        // The angle comes from the entity, and the base turns at twice that angle.
        float angle = mob.getTentacleAngle();

        for (String name : new String[]{"Tentacle", "Tentacle2", "Tentacle3"}) {
            ModelPart tentacle = bakedParts.get(name);
            if (tentacle != null) {
                tentacle.xRot = angle;
            }
        }

        ModelPart base = bakedParts.get("Tentacles");
        if (base != null) {
            base.yRot = angle * 2.0F;
        }
    }

    private void setupPlasmaExplosion(float ageInTicks) {
        ModelPart core = bakedParts.get("Core");
        ModelPart zWing = bakedParts.get("ZWing");
        ModelPart xWing = bakedParts.get("XWing");

        if (core != null) {
            core.yRot = ageInTicks * 0.3F;
        }
        if (zWing != null) {
            zWing.zRot = ageInTicks * 0.1F;
        }
        if (xWing != null) {
            xWing.xRot = (float) Math.PI / 2.0F + ageInTicks * 0.1F;
        }

        // Replaces the renderAlpha chosen earlier in setupAnim with a pulse between 0.6 and 0.9.
        renderAlpha = 0.75F + 0.15F * Mth.sin(ageInTicks * 0.3F);
    }

    private void setupSandAttack(float ageInTicks) {
        ModelPart inside = bakedParts.get("CubeInside");
        ModelPart outside = bakedParts.get("CubeOutside");

        // Both cubes turn at 0.02 radian per tick of age.
        float interpolatedAge = ageInTicks * 0.02F;
        if (inside != null) {
            inside.yRot = interpolatedAge;
        }
        if (outside != null) {
            outside.yRot = interpolatedAge;
        }

        // The outer cube's alpha pulses between 0.25 and 0.75; rootAlpha reads it only for
        // CubeOutside.
        sandOutsideAlpha = 0.5F + 0.25F * Mth.sin(ageInTicks * 0.5F);
    }

    private void setupXScreacher(float ageInTicks) {
        // Left wings roll by +flap and right wings by -flap, up to 0.15π either way.
        float flap = Mth.cos(ageInTicks * 0.1F) * (float) Math.PI * 0.15F;

        for (String name : new String[]{"wingl1", "wingl2", "wingl3"}) {
            ModelPart wing = bakedParts.get(name);
            if (wing != null) {
                wing.zRot = flap;
            }
        }

        for (String name : new String[]{"wingr1", "wingr2", "wingr3"}) {
            ModelPart wing = bakedParts.get(name);
            if (wing != null) {
                wing.zRot = -flap;
            }
        }
    }

    /**
     * Finds a part by name without regard to case, by scanning every entry. normalizedName and the
     * key lowercase give the same string, so both tests match the same entry. If two names differ
     * only in case, which one is returned depends on HashMap iteration order.
     */
    private ModelPart findPart(String name) {
        String target = name.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, ModelPart> entry : bakedParts.entrySet()) {
            if (normalizedName(entry.getValue()).equals(target)
                    || entry.getKey().toLowerCase(Locale.ROOT).equals(target)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Reverse lookup by identity scan; returns an empty string when the part is not in bakedParts.
     */
    private String normalizedName(ModelPart part) {
        for (Map.Entry<String, ModelPart> entry : bakedParts.entrySet()) {
            if (entry.getValue() == part) {
                return entry.getKey().toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    private void setupRestorationCrystal(float ageInTicks) {
        // The facets turn at 0.03 radian per tick, and the three shapes at -0.01, 0.02 and -0.03.
        float rotation = ageInTicks * 0.03F;

        // Spin all 4 crystal facets
        for (String name : new String[]{"crys1", "crys2", "crys3", "crys4"}) {
            ModelPart crys = bakedParts.get(name);
            if (crys != null) crys.yRot = rotation;
        }

        // Spin the shapes at different speeds
        ModelPart shape1 = bakedParts.get("shape1");
        ModelPart shape2 = bakedParts.get("shape2");
        ModelPart shape3 = bakedParts.get("shape3");
        if (shape1 != null) shape1.yRot = ageInTicks * -0.01F;
        if (shape2 != null) shape2.yRot = ageInTicks * 0.02F;
        if (shape3 != null) shape3.yRot = ageInTicks * -0.03F;
    }
    /**
     * Poses the eight legs "leg0".."leg7" in mirrored pairs (7/6, 5/4, 3/2, 1/0), then sets the
     * head cage angle from the entity.
     */
    private void setupGrubber(LegacyMob grubber, float limbSwing, float limbSwingAmount) {
        ModelPart[] walkingLegs = new ModelPart[8];
        for (int i = 0; i < walkingLegs.length; i++) {
            walkingLegs[i] = bakedParts.get("leg" + i);
        }
        if (grubber.isGrubberAwake()) {
            // Awake rest angles: each pair gets equal and opposite Z and Y values, ±π/4 for the
            // outer pairs and ±π/8-related values for the middle ones.
            walkingLegs[7].zRot = 0.7853982F;
            walkingLegs[6].zRot = -0.7853982F;
            walkingLegs[5].zRot = 0.58119464F;
            walkingLegs[4].zRot = -0.58119464F;
            walkingLegs[3].zRot = 0.58119464F;
            walkingLegs[2].zRot = -0.58119464F;
            walkingLegs[1].zRot = 0.7853982F;
            walkingLegs[0].zRot = -0.7853982F;
            walkingLegs[7].yRot = 0.7853982F;
            walkingLegs[6].yRot = -0.7853982F;
            walkingLegs[5].yRot = 0.3926991F;
            walkingLegs[4].yRot = -0.3926991F;
            walkingLegs[3].yRot = -0.3926991F;
            walkingLegs[2].yRot = 0.3926991F;
            walkingLegs[1].yRot = -0.7853982F;
            walkingLegs[0].yRot = 0.7853982F;
            float armSwing = limbSwing * 0.6662F;
            // The yaw terms use twice the walk frequency, with the four pairs a quarter cycle
            // apart (0, π, π/2, 3π/2).
            float yaw0 = -(Mth.cos(armSwing * 2.0F) * 0.4F) * limbSwingAmount;
            float yaw1 = -(Mth.cos(armSwing * 2.0F + (float) Math.PI) * 0.4F) * limbSwingAmount;
            float yaw2 = -(Mth.cos(armSwing * 2.0F + (float) Math.PI / 2.0F) * 0.4F) * limbSwingAmount;
            float yaw3 = -(Mth.cos(armSwing * 2.0F + 4.712389F) * 0.4F) * limbSwingAmount;
            // Roll uses the absolute sine, so the walk only adds lift. One leg of each pair gets
            // the roll added and the other gets it subtracted.
            float roll0 = Math.abs(Mth.sin(armSwing) * 0.4F) * limbSwingAmount;
            float roll1 = Math.abs(Mth.sin(armSwing + (float) Math.PI) * 0.4F) * limbSwingAmount;
            float roll2 = Math.abs(Mth.sin(armSwing + (float) Math.PI / 2.0F) * 0.4F) * limbSwingAmount;
            float roll3 = Math.abs(Mth.sin(armSwing + 4.712389F) * 0.4F) * limbSwingAmount;
            walkingLegs[7].yRot += yaw0;
            walkingLegs[6].yRot -= yaw0;
            walkingLegs[5].yRot += yaw1;
            walkingLegs[4].yRot -= yaw1;
            walkingLegs[3].yRot += yaw2;
            walkingLegs[2].yRot -= yaw2;
            walkingLegs[1].yRot += yaw3;
            walkingLegs[0].yRot -= yaw3;
            walkingLegs[7].zRot += roll0;
            walkingLegs[6].zRot -= roll0;
            walkingLegs[5].zRot += roll1;
            walkingLegs[4].zRot -= roll1;
            walkingLegs[3].zRot += roll2;
            walkingLegs[2].zRot -= roll2;
            walkingLegs[1].zRot += roll3;
            walkingLegs[0].zRot -= roll3;
        } else {
            // A sleeping Grubber folds its odd-numbered legs to yaw 0.7 and its even-numbered legs
            // to -0.7.
            walkingLegs[1].yRot = 0.7F;
            walkingLegs[3].yRot = walkingLegs[1].yRot;
            walkingLegs[5].yRot = walkingLegs[1].yRot;
            walkingLegs[7].yRot = walkingLegs[1].yRot;
            walkingLegs[0].yRot = -walkingLegs[1].yRot;
            walkingLegs[2].yRot = -walkingLegs[1].yRot;
            walkingLegs[4].yRot = -walkingLegs[1].yRot;
            walkingLegs[6].yRot = -walkingLegs[1].yRot;
        }
        ModelPart cageRight = bakedParts.get("HeadCageRight");
        ModelPart cageLeft = bakedParts.get("HeadCageLeft");
        // The left cage takes the negated angle of the right, so the two covers open
        // symmetrically.
        cageRight.yRot = grubber.getGrubberEyeCoverAngle();
        cageLeft.yRot = -cageRight.yRot;
    }

    /**
     * Draws every render root with the frame's color, and when shimmering draws four extra
     * translucent copies shifted along X. Relies on the alpha state that setupAnim filled for this
     * frame.
     */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertices, int packedLight,
            int packedOverlay, int color) {
        // The packed ARGB color is split into 0..1 floats so that alpha can be multiplied by
        // per-part values before it is packed again per cube.
        float red = FastColor.ARGB32.red(color) / 255.0F;
        float green = FastColor.ARGB32.green(color) / 255.0F;
        float blue = FastColor.ARGB32.blue(color) / 255.0F;
        float alpha = FastColor.ARGB32.alpha(color) / 255.0F;
        for (ModelPart part : renderRoots) {
            renderRoot(part, poseStack, vertices, packedLight, packedOverlay, red, green, blue, alpha);
        }
        if (wolfShimmering) {
            // Offsets -2, -1, 1 and 2 shift copies by up to 0.05 on X. Offset ±1 gets shimmerAlpha
            // - 0.2 (0.3..0.5), offset ±2 gets shimmerAlpha - 0.4 (0.1..0.3), and neither goes
            // below 0.05.
            for (int offset = -2; offset <= 2; offset++) {
                if (offset == 0) continue;
                // Each copy's translation is pushed and popped, so it does not build up across
                // offsets or leak to later draws.
                poseStack.pushPose();
                poseStack.translate(offset * 0.025F, 0.0, 0.0);
                float layerAlpha = Math.max(0.05F, shimmerAlpha - 0.2F * Math.abs(offset));
                for (ModelPart part : renderRoots) {
                    renderRoot(part, poseStack, vertices, packedLight, packedOverlay, red, green, blue, alpha * layerAlpha);
                }
                poseStack.popPose();
            }
        }
    }

    /**
     * Walks every cube under one root and works out its visibility and alpha from the root's name
     * and the cube's path. A root missing from partNames is not drawn.
     */
    private void renderRoot(ModelPart part, PoseStack poseStack, VertexConsumer vertices, int packedLight,
            int packedOverlay, float red, float green, float blue, float alpha) {
        String rootName = partNames.get(part);
        if (rootName == null) return;
        float rootAlpha = rootAlpha(part, alpha);
        // The path is empty for cubes on the root itself and otherwise a slash-led chain of child
        // names, which isVisible and leafName parse.
        part.visit(poseStack, (pose, path, cubeIndex, cube) -> {
            if (!isVisible(rootName, path)) return;
            String leaf = leafName(rootName, path);
            Float override = alphaOverrides.get(leaf);
            // A nested leaf's override multiplies the root alpha; for the root's own cubes the
            // override is skipped, since rootAlpha has already applied it.
            float finalAlpha = (override == null || leaf.equals(rootName)) ? rootAlpha : rootAlpha * override;
            cube.compile(pose, vertices, packedLight, packedOverlay,
                    FastColor.ARGB32.colorFromFloat(Mth.clamp(finalAlpha, 0.0F, 1.0F), red, green, blue));
        });
    }

    /**
     * A cube is drawn only when the root is visible, every named part on its path is visible, and
     * the last part is not marked skipDraw. Path names not found in bakedParts do not block
     * drawing.
     */
    private boolean isVisible(String rootName, String path) {
        ModelPart root = bakedParts.get(rootName);
        if (root == null || !root.visible) return false;
        if (path.isEmpty()) return !root.skipDraw;
        String[] parts = path.substring(1).split("/");
        for (String partName : parts) {
            ModelPart part = bakedParts.get(partName);
            if (part != null && !part.visible) return false;
        }
        ModelPart leaf = bakedParts.get(parts[parts.length - 1]);
        return leaf == null || !leaf.skipDraw;
    }

    /**
     * Takes the text after the last slash, or the root's name for an empty path.
     */
    private static String leafName(String rootName, String path) {
        if (path.isEmpty()) return rootName;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Sets alpha in a fixed order of precedence: the frame color times renderAlpha, then a root
     * override that replaces renderAlpha, then the class-specific cases, which replace both. For
     * Thundyron, Tendril3 takes thundyronTendrilAlpha[2] times the frame alpha.
     */
    private float rootAlpha(ModelPart part, float alpha) {
        float finalAlpha = alpha * renderAlpha;
        String key = bakedParts.entrySet().stream().filter(entry -> entry.getValue() == part)
                .map(Map.Entry::getKey).findFirst().orElse(null);
        if (key != null && alphaOverrides.containsKey(key)) {
            finalAlpha = alpha * alphaOverrides.get(key);
        }
        if ("ModelSandAttack".equals(modelClass) && part == bakedParts.get("CubeOutside")) {
            finalAlpha = alpha * sandOutsideAlpha;
        } else if ("ModelAcidback".equals(modelClass) && part == bakedParts.get("back")) {
            finalAlpha = alpha * acidbackBackAlpha;
        } else if ("ModelThundyron".equals(modelClass)) {
            if (part == bakedParts.get("Orb")) {
                finalAlpha = alpha * 0.75F;
            } else if (part == bakedParts.get("ThunderOrb1") || part == bakedParts.get("ThunderOrb2")
                    || part == bakedParts.get("ThunderOrb3")) {
                finalAlpha = alpha * thundyronOrbAlpha;
            } else {
                for (int i = 1; i <= 12; i++) {
                    if (part == bakedParts.get("Tendril" + i)) {
                        finalAlpha = alpha * thundyronTendrilAlpha[i - 1];
                        break;
                    }
                }
            }
        }
        // The result is clamped, so overrides and pulses that go outside 0..1 still produce a
        // valid color.
        return Mth.clamp(finalAlpha, 0.0F, 1.0F);
    }
}
