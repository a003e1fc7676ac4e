/*
 * Humanoid armor model that shows only the parts for the worn slot and animates extra named parts,
 * such as wings and tentacles, for each armor Kind. The constructor looks up each Kind's extra
 * parts under the head or body once and records them in a name map and a reset list.
 * applyLegacyAnimation then resets those parts to their baked pose, fetches them back by name and
 * writes fresh rotations from the age in ticks. A name used in animation but never tracked fails
 * with IllegalStateException, and a child missing from the baked layer fails at construction.
 */
package xol.lostinfinity.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class LegacyArmorModel extends HumanoidModel<LivingEntity> {
    /**
     * Each constant names its layer subpath under legacy_armor; the two vitraliton kinds share
     * animation code but keep separate layers.
     */
    enum Kind {
        BIONIC_VEGGITRON("bionic_veggitron"),
        BLIGHTCYST("blightcyst"),
        FILTRATION_MASK("filtration_mask"),
        GRAVITERIUM("graviterium"),
        HEADGUARD("headguard"),
        PLASMYTHIC("plasmythic"),
        SPECTROS("spectros"),
        VAMPYREON("vampyreon"),
        VITRALITON("vitraliton"),
        VITRALITON_PRIME("vitraliton_prime");

        private final String layerPath;

        Kind(String layerPath) {
            this.layerPath = layerPath;
        }

        String layerPath() {
            return layerPath;
        }
    }

    private final Kind kind;
    /**
     * Filled only by track and keyed by the same names part() asks for, so collection and
     * animation names must match exactly, case included (VAMPYREON uses lower-case wing names).
     */
    private final Map<String, ModelPart> animated = new HashMap<>();
    /**
     * Holds the parts whose rotations are rewritten each frame; resetting them first keeps axes
     * left over from a previous frame or wearer from carrying into this one.
     */
    private final List<ModelPart> resetBeforeAnimation = new ArrayList<>();

    LegacyArmorModel(ModelPart root, Kind kind) {
        super(root);
        this.kind = kind;
        collectAnimatedParts();
    }

    void applyLegacyVisibility(EquipmentSlot slot) {
        // The head-only items leave every part visible and toggle only the head by slot, so in any
        // other slot the rest of the body stays shown.
        if (kind == Kind.HEADGUARD || kind == Kind.FILTRATION_MASK) {
            setAllVisible(true);
            head.visible = slot == EquipmentSlot.HEAD;
            return;
        }
        // Other kinds hide everything, including the hat overlay, then show the parts for the
        // slot: the head, the torso with both arms, or both legs. FEET and any other slot leave
        // nothing visible.
        setAllVisible(false);
        hat.visible = false;
        switch (slot) {
            case HEAD -> head.visible = true;
            case CHEST -> {
                body.visible = true;
                rightArm.visible = true;
                leftArm.visible = true;
            }
            case LEGS -> {
                rightLeg.visible = true;
                leftLeg.visible = true;
            }
            default -> {
            }
        }
    }

    void applyLegacyAnimation(LivingEntity wearer, float ageInTicks) {
        // Reset first so any axis a case does not write returns to the baked pose.
        resetBeforeAnimation.forEach(ModelPart::resetPose);
        switch (kind) {
            case BIONIC_VEGGITRON -> animateBionic(wearer, ageInTicks);
            case BLIGHTCYST -> animateBlightcyst(ageInTicks);
            case GRAVITERIUM -> {
                // Spins without bound: at 0.75 rad per tick the wing completes a full turn about
                // every 8.4 ticks.
                if (wearer instanceof Player) {
                    part("Wing").zRot = ageInTicks * 0.75F;
                }
            }
            case PLASMYTHIC -> animatePlasmythic(wearer, ageInTicks);
            case SPECTROS -> {
                if (wearer instanceof Player) {
                    ModelPart right = part("WingR");
                    ModelPart left = part("WingL");
                    // The right wing swings between -0.45 and 0.05 rad over about 63 ticks, and
                    // the left mirrors it.
                    right.zRot = (float) (-0.2 - 0.25 * Math.sin(ageInTicks * 0.1F));
                    left.zRot = -right.zRot;
                }
            }
            case VAMPYREON -> animateVampyreon(wearer, ageInTicks);
            case VITRALITON, VITRALITON_PRIME -> {
                if (wearer instanceof Player) {
                    ModelPart right = part("WingR");
                    ModelPart left = part("WingL");
                    // Right wing yaw ranges from -1.2 to 0 rad; the left is negated so both wings
                    // open and close together.
                    right.yRot = (float) (-0.6 - 0.6 * Math.sin(ageInTicks * 0.1F));
                    left.yRot = -right.yRot;
                }
            }
            case FILTRATION_MASK, HEADGUARD -> {
            }
        }
    }

    private void animateBionic(LivingEntity wearer, float ageInTicks) {
        if (!(wearer instanceof Player)) {
            return;
        }
        ModelPart right = part("WingR");
        ModelPart rightSub = part("WingRSub");
        ModelPart left = part("WingL");
        ModelPart leftSub = part("WingLSub");
        // Yaw swings between -1.5 and 0 rad at 0.4 rad per tick and pitch between -0.3 and 0.5 rad
        // more slowly. The sub-wings flap on their own phase, and the left-side parts copy or
        // mirror the right.
        right.yRot = -0.75F - 0.75F * Mth.cos(ageInTicks * 0.4F);
        right.xRot = 0.1F + 0.4F * Mth.cos(ageInTicks * 0.1F);
        rightSub.xRot = 0.25F * Mth.sin(ageInTicks * 0.3F);
        left.yRot = -right.yRot;
        left.xRot = right.xRot;
        leftSub.xRot = rightSub.xRot;
    }

    private void animateBlightcyst(float ageInTicks) {
        // The three body tentacles share one 0.1 rad-per-tick wave, varied by sign and by sine
        // versus cosine so they do not move in step.
        part("Tentacle1").xRot = 0.5F + 0.3F * Mth.sin(ageInTicks * 0.1F);
        part("Tentacle2").xRot = 0.5F - 0.3F * Mth.sin(ageInTicks * 0.1F);
        part("Tentacle3").xRot = 0.5F + 0.3F * Mth.cos(ageInTicks * 0.1F);
        for (int i = 1; i <= 8; i++) {
            // Each head tentacle runs 10 ticks ahead of the one before, which is 1.5 rad of phase
            // at 0.15 rad per tick, giving a travelling ripple.
            part("HeadTentacle" + i).yRot = 0.1F * Mth.sin((ageInTicks + (i - 1) * 10.0F) * 0.15F);
        }
        part("HeadTentacle9").zRot = 0.1F * Mth.sin(ageInTicks * 0.15F);
        part("HeadTentacle10").zRot = 0.1F * Mth.sin((ageInTicks + 20.0F) * 0.15F);
        part("HeadTentacle11").zRot = 0.1F * Mth.sin((ageInTicks + 40.0F) * 0.15F);
        for (int i = 1; i <= 6; i++) {
            part("BodyTent" + i).yRot = 0.15F * Mth.sin((ageInTicks + (i - 1) * 10.0F) * 0.2F);
        }
    }

    private void animatePlasmythic(LivingEntity wearer, float ageInTicks) {
        if (!(wearer instanceof Player)) {
            return;
        }
        ModelPart right = part("WingR");
        ModelPart rightLower = part("WingR2");
        ModelPart left = part("WingL");
        ModelPart leftLower = part("WingL2");
        // Upper wing yaw is -π/6 ± 0.5 rad and pitch π/6 ± 0.3 rad. The lower wings take the upper
        // wings' yaw and exactly the negated pitch, so each pair folds against itself.
        right.yRot = (float) (-Math.PI / 6.0 - 0.5 * Math.cos(ageInTicks * 0.6F));
        right.xRot = (float) (Math.PI / 6.0 + 0.3F * Math.cos(ageInTicks * 0.2F));
        left.yRot = -right.yRot;
        left.xRot = right.xRot;
        rightLower.xRot = (float) (-Math.PI / 6.0 - 0.3F * Math.cos(ageInTicks * 0.2F));
        leftLower.xRot = rightLower.xRot;
        rightLower.yRot = right.yRot;
        leftLower.yRot = left.yRot;
    }

    private void animateVampyreon(LivingEntity wearer, float ageInTicks) {
        if (!(wearer instanceof Player)) {
            return;
        }
        // Lower-case part names match how collectAnimatedParts tracks this kind.
        ModelPart right = part("wingR");
        ModelPart left = part("wingL");
        right.yRot = (float) (-Math.PI / 6.0 - 0.5 * Math.cos(ageInTicks * 0.6F));
        right.xRot = (float) (Math.PI / 6.0 + 0.3F * Math.cos(ageInTicks * 0.2F));
        left.yRot = -right.yRot;
        left.xRot = right.xRot;
    }

    /**
     * Called from the constructor; getChild throws for a missing child, so a layer lacking any of
     * these parts fails as soon as the model is built.
     */
    private void collectAnimatedParts() {
        switch (kind) {
            case BIONIC_VEGGITRON -> {
                ModelPart wingR = body.getChild("WingR");
                ModelPart wingL = body.getChild("WingL");
                track("WingR", wingR);
                track("WingRSub", wingR.getChild("WingRSub"));
                track("WingL", wingL);
                track("WingLSub", wingL.getChild("WingLSub"));
            }
            case BLIGHTCYST -> {
                // HeadTentacle1 to 11 hang from the head: 9 to 11 are animated about Z and the
                // rest about Y.
                for (int i = 1; i <= 11; i++) {
                    track("HeadTentacle" + i, head.getChild("HeadTentacle" + i));
                }
                for (int i = 1; i <= 3; i++) {
                    track("Tentacle" + i, body.getChild("Tentacle" + i));
                }
                ModelPart cageL = body.getChild("CageL");
                ModelPart cageR = body.getChild("CageR");
                // BodyTent1-3 sit under the left cage and 4-6 under the right, but a single name
                // map covers all six.
                for (int i = 1; i <= 3; i++) {
                    track("BodyTent" + i, cageL.getChild("BodyTent" + i));
                }
                for (int i = 4; i <= 6; i++) {
                    track("BodyTent" + i, cageR.getChild("BodyTent" + i));
                }
            }
            case GRAVITERIUM -> track("Wing", body.getChild("Wing"));
            case PLASMYTHIC -> {
                track("WingR", body.getChild("WingR"));
                track("WingR2", body.getChild("WingR2"));
                track("WingL", body.getChild("WingL"));
                track("WingL2", body.getChild("WingL2"));
            }
            case SPECTROS -> {
                track("WingR", body.getChild("WingR"));
                track("WingL", body.getChild("WingL"));
            }
            case VAMPYREON -> {
                track("wingR", body.getChild("wingR"));
                track("wingL", body.getChild("wingL"));
            }
            case VITRALITON, VITRALITON_PRIME -> {
                track("WingR", body.getChild("WingR"));
                track("WingL", body.getChild("WingL"));
            }
            case FILTRATION_MASK, HEADGUARD -> {
            }
        }
    }

    private void track(String name, ModelPart modelPart) {
        animated.put(name, modelPart);
        resetBeforeAnimation.add(modelPart);
    }

    /**
     * Throws instead of returning null, so a mismatch between tracked and animated names shows up
     * on the first animated frame.
     */
    private ModelPart part(String name) {
        ModelPart modelPart = animated.get(name);
        if (modelPart == null) {
            throw new IllegalStateException("Missing legacy armor animation part " + name + " for " + kind);
        }
        return modelPart;
    }
}
