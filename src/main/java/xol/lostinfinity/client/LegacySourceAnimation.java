/*
 * Sets per-frame rotations on the named parts of a LegacyStaticMobModel. apply switches on a
 * legacy model class name, runs that name's formulas and returns true; for an unknown name it
 * returns false and leaves the model alone. Inputs are the usual animation arguments (limb-swing
 * phase and amount, age in ticks, head yaw and pitch in degrees) plus a few values read from the
 * LegacyMob, such as per-mob angles, anger or defending flags, velocity and water contact. Every
 * write goes through small set helpers that look a part up by name and skip it when the model
 * lacks it, while the get helpers read 0 for a missing part. Order inside a branch matters because
 * many parts copy or negate a rotation read back from a part written a few lines earlier. Some
 * branches also read parts they never write, so they depend on rotations already on the model when
 * apply is called; the class itself keeps no state between calls.
 */
package xol.lostinfinity.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMob;

/*
 * Maps legacy model class names to pose updates, applying head and limb rotations and other
 * per-part offsets to a static mob model.
 *
 * Helpers for legacy mob animation values.
 * Contains small helpers that read and write model part rotations and positions,
 * and helpers that derive animation values from mob state and math functions.
 */
final class LegacySourceAnimation {

    /**
     * The class holds only static helpers, so the private constructor keeps it from being
     * instantiated.
     */
    private LegacySourceAnimation() {
    }

    /**
     * Poses the model for one frame and reports whether modelClass was recognised. A known name
     * returns true even when none of its part names exist in the model, because the setters
     * silently skip missing parts. netHeadYaw and headPitch arrive in degrees and are scaled by
     * pi/180 before use; limbSwing is a phase, limbSwingAmount scales the stride and ageInTicks
     * drives idle motion and spins. Rotations are written in radians and overwrite the previous
     * value, so each call recomputes a pose rather than adding to the last frame.
     */
    static boolean apply(String modelClass, LegacyStaticMobModel model, LegacyMob mob, float limbSwing,
            float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // A Java string switch compares with equals, so the name must match exactly, case
        // included; a null modelClass throws NullPointerException here before any part is touched.
        switch (modelClass) {
            // Turns the Cannon and its Pivot about Y by one angle taken from the mob, so the
            // barrel and its mount rotate as a single unit.
            case "ModelCannon":
                {
                    // The mob value is read once and reused so both parts get exactly the same yaw
                    // within the frame.
                    float rot = cannonRotation(mob);
                    setY(model, "Cannon", rot);
                    setY(model, "Pivot", rot);
                    return true;
                }
            // Head-only pose: yaw and pitch in degrees become radians, e.g. netHeadYaw 90 gives 90
            // * 0.0174533 = 1.5708 rad, a quarter turn to the side.
            case "ModelDimensionalMerchant":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                return true;
            // Several armour stages share one pose: the base head, legs and arms are set first,
            // and the mk parts then copy those values back out with the getters.
            case "ModelDroid":
                {
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    // These copies read head after the two lines above wrote it, so head_mk3
                    // matches the base head; moving them earlier would copy the previous frame's
                    // rotation instead.
                    setY(model, "head_mk3", getY(model, "head"));
                    setX(model, "head_mk3", getX(model, "head"));
                    // Standard walking leg: with limbSwingAmount 1 and limbSwing 0, cos(0) * 1.4 *
                    // 1 * 0.5 gives 0.7 rad forward, and the pi shift on the next line puts the
                    // left leg at -0.7 rad, so the legs always swing in opposite directions.
                    setX(model, "right_leg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                    setX(model, "left_leg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                    // The mk2 legs copy the legs just written rather than recomputing the formula,
                    // so any change to the base formula carries over to them.
                    setX(model, "right_leg_mk2", getX(model, "right_leg"));
                    setX(model, "left_leg_mk2", getX(model, "left_leg"));
                    // Continuous roll of 0.5 rad per tick, about one full turn every 12.6 ticks;
                    // the angle keeps growing with age, which is harmless because a rotation
                    // repeats every 2 pi.
                    setZ(model, "body_mk2_rot", ageInTicks * 0.5F);
                    float extra_rot = 0F;
                    float right_aim = 0F;
                    // Every left-arm variant copies left_arm, which this branch never writes, so
                    // they follow whatever X rotation left_arm already holds on the model when
                    // apply runs.
                    setX(model, "left_arm_mk1", getX(model, "left_arm"));
                    setX(model, "left_arm_mk2", getX(model, "left_arm"));
                    setX(model, "left_arm_mk3", getX(model, "left_arm"));
                    setX(model, "left_arm_mk3_blade", getX(model, "left_arm"));
                    // Arm swing uses 2.0 * 0.5, an amplitude of 1.0 rad at full stride; it shares
                    // the right leg's phase, unlike the diagonal pairing used for most bipeds
                    // below.
                    setX(model, "right_arm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                    setX(model, "right_arm_mk1", getX(model, "right_arm"));
                    setX(model, "right_arm_mk3", getX(model, "right_arm"));
                    // Idle claw wobble: cos between -1 and 1 gives a roll between -0.25 and 0.05
                    // rad, repeating about every 63 ticks.
                    setZ(model, "claw", cos(ageInTicks * 0.1F) * 0.15F - 0.1F);
                    return true;
                }
            // A biped with an animated mouth, a tracking head and diagonal walking: each arm
            // swings against the leg on its own side.
            case "ModelFeralMerchant":
                // The lower mouth opens between 0 (sin = 1) and 0.7 rad (sin = -1), cycling about
                // every 21 ticks.
                setX(model, "lower_mouth", 0.35F - 0.35F * sin(ageInTicks * 0.3F));
                // The upper mouth moves half as far the other way, e.g. lower 0.7 gives upper
                // -0.35; it must follow the line above because it reads the value just written.
                setX(model, "upper_mouth", -getX(model, "lower_mouth") * 0.5F);
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                // Right arm takes the pi-shifted phase while the right leg takes the plain one, so
                // at limbSwing 0 and full stride the right arm is at -1.0 rad as the right leg
                // reaches 0.7 rad.
                setX(model, "RightArm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "LeftArm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // Each of the nine angle slots from the mob drives one axis: slots 0-2 the head part,
            // 3-5 one arm, 6-8 one leg, with the other arm and leg mirrored from them.
            case "ModelGhostCopy":
                {
                    // angleModification grows by 0.03 per tick and is multiplied by an integer
                    // per-slot adjustment from the mob; an adjustment of 0 keeps that axis at its
                    // base angle, while 1 adds 3.0 rad at age 100.
                    float angleModification = ageInTicks * 0.03F;
                    // Head base angles are scaled by 1.5 on X and Z but only 0.5 on Y, so the same
                    // slot value turns the head less side to side than it tilts.
                    setX(model, "field_78116_c", ghostAngle(mob, 0) * 1.5F + angleModification * ghostMoveAdjustment(mob, 0));
                    setY(model, "field_78116_c", ghostAngle(mob, 1) * 0.5F + angleModification * ghostMoveAdjustment(mob, 1));
                    setZ(model, "field_78116_c", ghostAngle(mob, 2) * 1.5F + angleModification * ghostMoveAdjustment(mob, 2));
                    // Arm angles are scaled by 4.5, three times the head's factor, so small slot
                    // values still give a wide arm pose.
                    setX(model, "field_178724_i", ghostAngle(mob, 3) * 4.5F + angleModification * ghostMoveAdjustment(mob, 3));
                    setY(model, "field_178724_i", ghostAngle(mob, 4) * 4.5F + angleModification * ghostMoveAdjustment(mob, 4));
                    setZ(model, "field_178724_i", ghostAngle(mob, 5) * 4.5F + angleModification * ghostMoveAdjustment(mob, 5));
                    // The second arm keeps the first arm's pitch but negates yaw and roll,
                    // mirroring it across the body's centre plane; it must come after the three
                    // writes above it.
                    setX(model, "field_178723_h", getX(model, "field_178724_i"));
                    setY(model, "field_178723_h", -getY(model, "field_178724_i"));
                    setZ(model, "field_178723_h", -getZ(model, "field_178724_i"));
                    setX(model, "field_178722_k", ghostAngle(mob, 6) * 1.5F + angleModification * ghostMoveAdjustment(mob, 6));
                    setY(model, "field_178722_k", ghostAngle(mob, 7) * 1.5F + angleModification * ghostMoveAdjustment(mob, 7));
                    setZ(model, "field_178722_k", ghostAngle(mob, 8) * 1.5F + angleModification * ghostMoveAdjustment(mob, 8));
                    // The second leg mirrors the first the same way, keeping X and negating Y and
                    // Z after they are set.
                    setX(model, "field_178721_j", getX(model, "field_178722_k"));
                    setY(model, "field_178721_j", -getY(model, "field_178722_k"));
                    setZ(model, "field_178721_j", -getZ(model, "field_178722_k"));
                    return true;
                }
            // Wings flap in mirror: wingl swings 0.3 plus or minus pi * 0.17 (about 0.534), so
            // from -0.234 to 0.834 rad, and wingr is its exact negation because both use the same
            // cosine.
            case "ModelLostDeviant":
                setY(model, "wingl", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F + 0.3F);
                setY(model, "wingr", cos(ageInTicks * 0.1F) * 3.1415927F * -0.17F - 0.3F);
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                // The body cage spins steadily backwards at 0.15 rad per tick, one turn about
                // every 42 ticks, independent of movement.
                setY(model, "bodycage", ageInTicks * -0.15F);
                return true;
            // All twelve heads receive the same look direction, so the cluster turns as one; the
            // legs use the standard biped walk with 0.7 rad amplitude.
            case "ModelMirrorZombie":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head3", (float) (headPitch * 0.017453293005625408));
                setY(model, "head4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head4", (float) (headPitch * 0.017453293005625408));
                setY(model, "head5", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head5", (float) (headPitch * 0.017453293005625408));
                setY(model, "head6", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head6", (float) (headPitch * 0.017453293005625408));
                setY(model, "head7", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head7", (float) (headPitch * 0.017453293005625408));
                setY(model, "head8", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head8", (float) (headPitch * 0.017453293005625408));
                setY(model, "head9", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head9", (float) (headPitch * 0.017453293005625408));
                setY(model, "head10", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head10", (float) (headPitch * 0.017453293005625408));
                setY(model, "head11", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head11", (float) (headPitch * 0.017453293005625408));
                setY(model, "head12", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head12", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                return true;
            // Walk-only pose with diagonal limb pairs and no head tracking: right leg and left arm
            // share a phase, left leg and right arm the opposite one.
            case "ModelPickleMan":
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "RightArm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "LeftArm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // Pure spin animation with no dependence on movement or look direction.
            case "ModelPlasmaExplosion":
                setY(model, "Core", ageInTicks * 0.3F);
                setZ(model, "ZWing", ageInTicks * 0.1F);
                // XWing starts at pi/2, standing upright at age 0, then spins at 0.1 rad per tick
                // from that offset.
                setX(model, "XWing", 1.5707964F + ageInTicks * 0.1F);
                return true;
            case "ModelPlayerLimb":
                {
                    float spinSpeedX = 0.5F;
                    float spinSpeedZ = 0.6F;
                    playerLimb(mob);
                    return true;
                }
            // Slow drifting planes: the X term cycles about every 628 ticks (2 pi / 0.01), tilting
            // 0.25 rad either side of upright.
            case "ModelRift":
                setX(model, "Planes", 1.5707964F + 0.25F * sin(ageInTicks * 0.01F));
                setZ(model, "Planes", 0.1F * sin(ageInTicks * 0.025F));
                // Y copies the Z just written, so the planes' yaw and roll are always equal; this
                // must stay after the Z line.
                setY(model, "Planes", getZ(model, "Planes"));
                // cube_r1 rocks 0.3 rad around -1.0472 rad (minus pi/3), cycling about every 126
                // ticks.
                setY(model, "cube_r1", -1.0472F + 0.3F * sin(ageInTicks * 0.05F));
                return true;
            // The only branch here that moves a part's position as well as rotating parts: the
            // body sways sideways while arms and head share one pitch.
            case "ModelRisingPhantom":
                {
                    // Head pitch is pi/2 minus the mob's face rotation, so a face rotation of 0
                    // leaves the head pitched a quarter turn and larger values tip it back toward
                    // level.
                    setX(model, "Head", 1.5707964F - risingPhantomFaceRotation(mob));
                    float bodySin = sin(ageInTicks / 10.0F);
                    float bodyCos = cos(ageInTicks / 10.0F);
                    // Sets the body's X position, not its rotation: -cos(age / 10) * 8 moves it
                    // from -8 at age 0 to +8 at about age 31.4 and back.
                    setPX(model, "Body", -bodyCos * 8.0F);
                    // The body also rolls up to 0.349 rad (20 degrees) with sin, a quarter cycle
                    // out of step with the sideways slide.
                    setZ(model, "Body", bodySin * 0.34906587F);
                    // The arm phase lags the body by 5 ticks, i.e. 0.5 rad of the age/10 cycle.
                    float armCos = cos((ageInTicks - 5.0F) / 10.0F);
                    // Both arms copy the head pitch set at the top of the branch, so they lift and
                    // drop with the head.
                    setX(model, "RightArm", getX(model, "Head"));
                    setX(model, "LeftArm", getX(model, "Head"));
                    setZ(model, "RightArm", armCos * 0.34906587F);
                    // The left arm copies the right arm's roll unnegated, so both arms lean to the
                    // same side rather than mirroring.
                    setZ(model, "LeftArm", getZ(model, "RightArm"));
                    // Three tentacles share one 0.4 rad swing: the first two move opposite each
                    // other and the third, using cos, runs a quarter cycle apart.
                    setX(model, "Tentacle1", 0.4F * sin(ageInTicks * 0.1F));
                    setX(model, "Tentacle2", -0.4F * sin(ageInTicks * 0.1F));
                    setX(model, "Tentacle3", 0.4F * cos(ageInTicks * 0.1F));
                    return true;
                }
            // Both cubes spin together at 0.02 rad per tick, one turn about every 314 ticks.
            case "ModelSandAttack":
                setY(model, "CubeInside", ageInTicks * 0.02F);
                setY(model, "CubeOutside", ageInTicks * 0.02F);
                return true;
            // The platform spins at 0.5 rad per tick regardless of the mob's state.
            case "ModelSkybooster":
                setY(model, "Platform", ageInTicks * 0.5F);
                return true;
            // RotGroup2 spins at 0.05 rad per tick and RotGroup1 at half that in the opposite
            // direction.
            case "ModelSkycrab":
                setY(model, "RotGroup2", ageInTicks * 0.05F);
                setY(model, "RotGroup1", ageInTicks * -0.025F);
                // Leg roll runs from -0.7 (sin = -1) up to 0; Leg2 copies it and Legs 3 and 4
                // negate it, so the two sides close and open together in mirror.
                setZ(model, "Leg1", -0.35F + 0.35F * sin(ageInTicks * 0.1F));
                setZ(model, "Leg2", getZ(model, "Leg1"));
                setZ(model, "Leg3", -getZ(model, "Leg1"));
                setZ(model, "Leg4", -getZ(model, "Leg1"));
                // The constant equals pi/2 minus 0.35, so this yaw runs from 0.871 up to exactly
                // pi/2 at the top of the sine.
                setY(model, "Leg5", (float) (1.220796332755361 + 0.35F * sin(ageInTicks * 0.1F)));
                // Leg6 copies Leg5's yaw and Legs 7 and 8 negate it; all three must follow the
                // Leg5 write.
                setY(model, "Leg6", getY(model, "Leg5"));
                setY(model, "Leg7", -getY(model, "Leg5"));
                setY(model, "Leg8", -getY(model, "Leg5"));
                return true;
            // Eight legs per side: left legs get a lifted roll and a slow forward swing, right
            // legs are negated copies of arml1.
            case "ModelSlimeStrider":
                {
                    // lift is the absolute sine times 0.4, scaled by stride, so it lies between 0
                    // and 0.4 * limbSwingAmount and is 0 when standing still.
                    float lift = Math.abs(sin(limbSwing * 0.6662F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    // Base roll 0.58119464 plus lift, e.g. stride 0.5 at peak sine gives 0.581 +
                    // 0.2 = 0.781 rad.
                    setZ(model, "arml1", 0.58119464F + lift);
                    setZ(model, "arml2", 0.58119464F + lift);
                    setZ(model, "arml3", 0.58119464F + lift);
                    setZ(model, "arml4", 0.58119464F + lift);
                    setZ(model, "arml5", 0.58119464F + lift);
                    setZ(model, "arml6", 0.58119464F + lift);
                    setZ(model, "arml7", 0.58119464F + lift);
                    setZ(model, "arml8", 0.58119464F + lift);
                    // Every right leg negates arml1's roll rather than its own counterpart; since
                    // all left legs share one value the result is a full mirror.
                    setZ(model, "armr1", -(getZ(model, "arml1")));
                    setZ(model, "armr2", -(getZ(model, "arml1")));
                    setZ(model, "armr3", -(getZ(model, "arml1")));
                    setZ(model, "armr4", -(getZ(model, "arml1")));
                    setZ(model, "armr5", -(getZ(model, "arml1")));
                    setZ(model, "armr6", -(getZ(model, "arml1")));
                    setZ(model, "armr7", -(getZ(model, "arml1")));
                    setZ(model, "armr8", -(getZ(model, "arml1")));
                    // Swing uses a slow cycle (0.1162 per unit of limbSwing, about 54 units per
                    // cycle) with 0.9 rad amplitude at full stride, set after the rolls because
                    // the rolls do not depend on it.
                    setX(model, "arml1", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml2", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml3", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml4", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml5", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml6", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml7", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml8", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    // Right-leg pitch negates arml1, so the two rows swing in opposite directions;
                    // this block must follow the left-leg pitch writes.
                    setX(model, "armr1", -(getX(model, "arml1")));
                    setX(model, "armr2", -(getX(model, "arml1")));
                    setX(model, "armr3", -(getX(model, "arml1")));
                    setX(model, "armr4", -(getX(model, "arml1")));
                    setX(model, "armr5", -(getX(model, "arml1")));
                    setX(model, "armr6", -(getX(model, "arml1")));
                    setX(model, "armr7", -(getX(model, "arml1")));
                    setX(model, "armr8", -(getX(model, "arml1")));
                    // Head1 turns 0.1 rad plus or minus 0.094 about Y, and head2 mirrors it by
                    // negation.
                    setY(model, "head1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.03F + 0.1F);
                    setY(model, "head2", -getY(model, "head1"));
                    return true;
                }
            // Floating biped whose arms sway on the age clock instead of stride, with a tracking
            // head and fast wing flap.
            case "ModelSpectre":
                // Right arm pitches up to 0.471 rad (pi * 0.15) each way, about every 63 ticks.
                setX(model, "RightArm", -(cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F));
                // Adding 100 ticks shifts the left arm's phase by 10 rad, about 3.72 rad within
                // the cycle, so the arms are well out of step.
                setX(model, "LeftArm", -(cos((ageInTicks + 100.0F) * 0.1F) * 3.1415927F * 0.15F));
                setY(model, "Head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Head", (float) (headPitch * 0.017453293005625408));
                // Uses Math.cos in double precision; the wing yaws between -1.485 (cos = 1) and
                // -0.085 (cos = -1) around a -pi/4 rest, cycling about every 10.5 ticks.
                setY(model, "WingR", (float) (-0.7853981852531433 - 0.699999988079071 * Math.cos(ageInTicks * 0.6F)));
                // WingL negates the WingR yaw written just above, giving a mirrored flap.
                setY(model, "WingL", -getY(model, "WingR"));
                return true;
            // Zombie-style pose: arms held forward near -pi/2 and gently bobbing, head tracking
            // and a normal walk.
            case "ModelTNTZombie":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                // The arm pitch is -(pi/2 + 0.471 * cos), so it ranges from -2.042 to -1.100 rad,
                // always raised forward.
                setX(model, "RightArm", -(1.5707964F + cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F));
                setX(model, "LeftArm", -(1.5707964F + cos((ageInTicks + 100.0F) * 0.1F) * 3.1415927F * 0.15F));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                return true;
            // One angle from the mob drives every tentacle so they curl together.
            case "ModelTentacleTrap":
                {
                    float angle = tentacleAngle(mob);
                    setX(model, "Tentacle", angle);
                    setX(model, "Tentacle2", angle);
                    setX(model, "Tentacle3", angle);
                    // The Tentacles group turns about Y at twice the per-tentacle curl, e.g. 0.5
                    // rad of curl gives 1.0 rad of yaw.
                    setY(model, "Tentacles", angle * 2.0F);
                    return true;
                }
            // Orb and OrbInner turn together at 0.05 rad per tick while the ring spins four times
            // faster.
            case "ModelTotem":
                setY(model, "Orb", ageInTicks * 0.05F);
                setY(model, "OrbInner", getY(model, "Orb"));
                setY(model, "OrbRing", ageInTicks * 0.2F);
                return true;
            // p2, p3 and eye share one motion: roll from a cosine at rate 0.05 and yaw from a sine
            // at rate 0.03, both 0.314 rad (pi * 0.1) in amplitude; the differing rates keep the
            // combined path from repeating quickly.
            case "ModelTrialObserver":
                setZ(model, "p2", cos(ageInTicks * 0.05F) * 3.1415927F * 0.1F);
                setZ(model, "p3", cos(ageInTicks * 0.05F) * 3.1415927F * 0.1F);
                setZ(model, "eye", cos(ageInTicks * 0.05F) * 3.1415927F * 0.1F);
                setY(model, "p2", sin(ageInTicks * 0.03F) * 3.1415927F * 0.1F);
                setY(model, "p3", sin(ageInTicks * 0.03F) * 3.1415927F * 0.1F);
                setY(model, "eye", sin(ageInTicks * 0.03F) * 3.1415927F * 0.1F);
                return true;
            // Minimal biped: head tracking and legs only, arms untouched.
            case "ModelUnstableMerchant":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                return true;
            // Three left wing segments share one roll of up to 0.471 rad and each right segment
            // negates wingl1; since the left segments are equal the mirror is exact.
            case "ModelXScreacher":
                setZ(model, "wingl1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setZ(model, "wingr1", -getZ(model, "wingl1"));
                setZ(model, "wingl2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setZ(model, "wingr2", -getZ(model, "wingl1"));
                setZ(model, "wingl3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setZ(model, "wingr3", -getZ(model, "wingl1"));
                return true;
            // Biped whose right arm carries extra pieces: armr2 follows the arm with an offset and
            // armr3 to armr5 spin.
            case "ModelAlestria":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                // armr2 adds pi/6 (30 degrees) to armr's swing, so it must come after armr is set;
                // at rest it sits at 0.5236 rad.
                setX(model, "armr2", 0.5235988F + getX(model, "armr"));
                // armr3 and armr4 counter-spin at 0.1 rad per tick, and armr5 spins five times as
                // fast.
                setY(model, "armr3", -ageInTicks * 0.1F);
                setY(model, "armr4", ageInTicks * 0.1F);
                setY(model, "armr5", ageInTicks * 0.5F);
                return true;
            // Armoured biped: legs and their t-pieces walk together, and every head piece,
            // including glass and bars, takes the same look direction.
            case "ModelArash":
                setX(model, "rightleg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "leftleg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "rightlegt", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "leftlegt", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "headglass", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headglass", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbase", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbase", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar1", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar1", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar3", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar4", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar1p2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar1p2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar2p2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar2p2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar3p2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar3p2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar4p2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar4p2", (float) (headPitch * 0.017453293005625408));
                // Arm, t-piece and pipe parts on each side share one swing; right parts use the
                // pi-shifted phase so each arm opposes its own leg.
                setX(model, "rightarm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "leftarm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "rightarmt", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "leftarmt", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "rightarmpipe1", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "leftarmpipe1", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "rightarmpipe2", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "leftarmpipe2", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                // The three sword pieces follow the right arm's swing plus a 30 degree (0.5236
                // rad) forward tilt, so at rest they point slightly forward.
                setX(model, "sword1", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F + 0.5235988F);
                setX(model, "sword2", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F + 0.5235988F);
                setX(model, "sword3", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F + 0.5235988F);
                return true;
            // Three groups of bars spin about different axes at 0.1, 0.2 and 0.3 rad per tick,
            // giving full turns about every 62.8, 31.4 and 20.9 ticks.
            case "ModelArenaEvent":
                setX(model, "bar1p1", ageInTicks * 0.1F);
                setX(model, "bar1p2", ageInTicks * 0.1F);
                setX(model, "bar1p3", ageInTicks * 0.1F);
                setZ(model, "bar2p1", ageInTicks * 0.2F);
                setZ(model, "bar2p2", ageInTicks * 0.2F);
                setZ(model, "bar2p3", ageInTicks * 0.2F);
                setY(model, "bar3p1", ageInTicks * 0.3F);
                setY(model, "bar3p2", ageInTicks * 0.3F);
                setY(model, "bar3p3", ageInTicks * 0.3F);
                return true;
            // The orb turns on Y while its ring turns on X at twice the rate; eight flaps breathe
            // on one shared cosine.
            case "ModelAtlasSpire":
                setY(model, "orb", ageInTicks * 0.1F);
                setX(model, "orbring", ageInTicks * 0.2F);
                // flap1 pitches 0.3 plus or minus 0.157, from 0.143 to 0.457 rad, and flap2 is its
                // exact negative; flaps 3 and 4 do the same with double amplitude around 0.5.
                setX(model, "flap1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F);
                setX(model, "flap2", -1.0F * (cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F));
                setX(model, "flap3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.5F);
                setX(model, "flap4", -1.0F * (cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.5F));
                // flaps 5 to 8 repeat the same pattern as roll instead of pitch, so the four sides
                // open together.
                setZ(model, "flap5", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F);
                setZ(model, "flap7", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.5F);
                setZ(model, "flap6", -1.0F * (cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F));
                setZ(model, "flap8", -1.0F * (cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.5F));
                return true;
            // Standard biped on the bipedHead and limb part names: 0.7 rad leg and 1.0 rad arm
            // amplitude with diagonal pairing.
            case "ModelAzross":
                setY(model, "bipedHead", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "bipedHead", (float) (headPitch * 0.017453293005625408));
                setX(model, "bipedRightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "bipedLeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "bipedRightArm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "bipedLeftArm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // Legs omit the usual 1.4 factor, so they swing only 0.5 rad at full stride while the
            // arms keep 1.0 rad.
            case "ModelBarul":
                setY(model, "Head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Head", (float) (headPitch * 0.017453293005625408));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * limbSwingAmount * 0.5F);
                setX(model, "LeftArm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "RightArm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                // Three tail segments rock 0.1 rad around -0.55; the second moves against the
                // first and the third, using cos, is a quarter cycle apart.
                setX(model, "Tail", -0.55F + 0.1F * sin(ageInTicks * 0.1F));
                setX(model, "Tail2", -0.55F - 0.1F * sin(ageInTicks * 0.1F));
                setX(model, "Tail3", -0.55F + 0.1F * cos(ageInTicks * 0.1F));
                return true;
            // Idle motion on the age clock: the body bobs 0.35 plus or minus 0.1 and the legs move
            // even when the mob stands still, since they ignore limbSwing.
            case "ModelCryonus":
                setY(model, "Head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Head", (float) (headPitch * 0.017453293005625408));
                setX(model, "Body", 0.35F + 0.1F * sin(ageInTicks * 0.1F));
                // LeftLeg uses sin and RightLeg cos at the same 0.3 rate, putting the legs a
                // quarter cycle apart, each from 0.15 to 0.55 rad.
                setX(model, "LeftLeg", 0.35F + 0.2F * sin(ageInTicks * 0.3F));
                setX(model, "RightLeg", 0.35F + 0.2F * cos(ageInTicks * 0.3F));
                setX(model, "RightArm", 0.3F * sin(ageInTicks * 0.05F));
                setX(model, "LeftArm", -0.3F * sin(ageInTicks * 0.05F));
                // The wand spins on Z at 0.1 rad per tick.
                setZ(model, "Wand2", ageInTicks * 0.1F);
                return true;
            // Seven head parts share the head's look; legs and the left arm walk, while the right
            // arm pieces are copied from armr.
            case "ModelDarrio":
                {
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                    setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head3", (float) (headPitch * 0.017453293005625408));
                    setY(model, "head4", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head4", (float) (headPitch * 0.017453293005625408));
                    setY(model, "head5", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head5", (float) (headPitch * 0.017453293005625408));
                    setY(model, "head6", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head6", (float) (headPitch * 0.017453293005625408));
                    setY(model, "head7", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head7", (float) (headPitch * 0.017453293005625408));
                    setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                    setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                    setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                    float rotSpeed = 0F;
                    // armr2 and armr3 copy armr, which this branch never sets, so they follow
                    // whatever pitch armr already holds on the model.
                    setX(model, "armr2", getX(model, "armr"));
                    setX(model, "armr3", getX(model, "armr"));
                    return true;
                }
            // Three heads share the look direction; the lower body and eight back fins undulate on
            // the age clock in double precision.
            case "ModelDeviantWither":
                setY(model, "head1", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head1", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head3", (float) (headPitch * 0.017453293005625408));
                // Lower body pitch runs from 0 to 0.6 rad (0.3 plus or minus 0.3) about every 63
                // ticks.
                setX(model, "LowerBody_r1", (float)(0.30000001192092896D + 0.30000001192092896D * Math.sin(ageInTicks * 0.1F)));
                // Each fin step adds 20 ticks, i.e. 2 rad of phase, so fins 4, 3, 2, 1 on the
                // right and 1, 2, 3, 4 on the left ripple in sequence, each pitching between -0.8
                // and 0.2 rad.
                setX(model, "BackFinR4_r1", (float)(-0.30000001192092896D + 0.5D * Math.sin(ageInTicks * 0.1F)));
                setX(model, "BackFinR3_r1", (float)(-0.30000001192092896D + 0.5D * Math.sin((ageInTicks + 20.0F) * 0.1F)));
                setX(model, "BackFinR2_r1", (float)(-0.30000001192092896D + 0.5D * Math.sin((ageInTicks + 40.0F) * 0.1F)));
                setX(model, "BackFinR1_r1", (float)(-0.30000001192092896D + 0.5D * Math.sin((ageInTicks + 60.0F) * 0.1F)));
                setX(model, "BackFinL1_r1", (float)(-0.30000001192092896D + 0.5D * Math.sin(ageInTicks * 0.1F)));
                setX(model, "BackFinL2_r1", (float)(-0.30000001192092896D + 0.5D * Math.sin((ageInTicks + 20.0F) * 0.1F)));
                setX(model, "BackFinL3_r1", (float)(-0.30000001192092896D + 0.5D * Math.sin((ageInTicks + 40.0F) * 0.1F)));
                setX(model, "BackFinL4_r1", (float)(-0.30000001192092896D + 0.5D * Math.sin((ageInTicks + 60.0F) * 0.1F)));
                return true;
            // Floating biped with rotating plates and paired wings; idle arm roll and walking arm
            // pitch are written on separate axes so neither overwrites the other.
            case "ModelElara":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "hair", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "hair", (float) (headPitch * 0.017453293005625408));
                setX(model, "legR", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legL", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                // hplate1 and hplate2 take the leg swing on X and then a slow counter-spin on Y,
                // about one turn every 126 ticks.
                setX(model, "hplate1", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "hplate2", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setY(model, "hplate1", ageInTicks * 0.05F);
                setY(model, "hplate2", ageInTicks * -0.05F);
                setY(model, "bodyhplate", ageInTicks * -0.3F);
                setX(model, "vplate3", ageInTicks * -0.2F);
                setX(model, "vplate2", ageInTicks * 0.05F);
                setX(model, "vplate1", ageInTicks * 0.05F);
                // Right arm pieces and weapons roll outward on the age clock, each with its own
                // rest angle (20, 16 and 12 degrees) plus a shared 0.157 rad sway.
                setZ(model, "armR", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.34906587F);
                setZ(model, "armR2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.27925268F);
                setZ(model, "armR3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.20943952F);
                setZ(model, "wep1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.20943952F);
                setZ(model, "wep2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.20943952F);
                // Left arm rolls negate the matching right ones, so they must follow those writes.
                setZ(model, "armL", -getZ(model, "armR"));
                setZ(model, "armL2", -getZ(model, "armR2"));
                setZ(model, "armL3", -getZ(model, "armR3"));
                // Walking pitch on the same arm parts uses the X axis, so it combines with the
                // roll set above instead of replacing it.
                setX(model, "armR", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armR2", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armR3", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "wep1", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "wep2", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armL", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armL2", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armL3", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                // wingL yaws -0.7 plus or minus 0.534, from -1.234 to -0.166 rad.
                setY(model, "wingL", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F - 0.7F);
                // wingR is 3.14 minus wingL, i.e. reflected about roughly pi/2 rather than simply
                // negated; e.g. wingL -0.7 gives wingR 3.84 rad.
                setY(model, "wingR", 3.14F - getY(model, "wingL"));
                return true;
            // Biped walk on the biped part names plus mouth and side tentacles moving on the age
            // clock.
            case "ModelKalikos":
                setX(model, "bipedRightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "bipedLeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "bipedRightArm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "bipedLeftArm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                // The four mouth tentacles take sin, -sin, cos and -cos at one rate, so each is a
                // quarter cycle from the next, with 0.1 rad pitch.
                setX(model, "MouthTentacle1", 0.1F * sin(ageInTicks * 0.1F));
                setX(model, "MouthTentacle2", -0.1F * sin(ageInTicks * 0.1F));
                setX(model, "MouthTentacle3", 0.1F * cos(ageInTicks * 0.1F));
                setX(model, "MouthTentacle4", -0.1F * cos(ageInTicks * 0.1F));
                // Their yaw uses a slower 0.075 rate in the reverse order, so pitch and yaw drift
                // in and out of step.
                setY(model, "MouthTentacle4", 0.05F * sin(ageInTicks * 0.075F));
                setY(model, "MouthTentacle3", -0.05F * sin(ageInTicks * 0.075F));
                setY(model, "MouthTentacle2", 0.05F * cos(ageInTicks * 0.075F));
                setY(model, "MouthTentacle1", -0.05F * cos(ageInTicks * 0.075F));
                // Each left tentacle sets yaw and roll to the same 0.1 rad sine, and the second
                // one runs opposite the first.
                setY(model, "lefttentacle1", 0.1F * sin(ageInTicks * 0.1F));
                setZ(model, "lefttentacle1", 0.1F * sin(ageInTicks * 0.1F));
                setY(model, "lefttentacle2", -0.1F * sin(ageInTicks * 0.1F));
                setZ(model, "lefttentacle2", -0.1F * sin(ageInTicks * 0.1F));
                // Right tentacles copy the left values unnegated, so both sides lean the same way.
                setY(model, "righttentacle1", getY(model, "lefttentacle1"));
                setZ(model, "righttentacle1", getZ(model, "lefttentacle1"));
                setY(model, "righttentacle2", getY(model, "lefttentacle2"));
                setZ(model, "righttentacle2", getZ(model, "lefttentacle2"));
                return true;
            // Four wings: roll is set first from one sine, then yaw, each written to LT and copied
            // or negated onto the others.
            case "ModelLivorax":
                // WingLT rolls from -0.9 to -0.3 rad; WingLB and WingRT negate it while WingRB
                // copies it, so the wings pair crosswise.
                setZ(model, "WingLT", -0.6F + 0.3F * sin(ageInTicks * 0.2F));
                setZ(model, "WingLB", -getZ(model, "WingLT"));
                setZ(model, "WingRB", getZ(model, "WingLT"));
                setZ(model, "WingRT", -getZ(model, "WingLT"));
                // Yaw swings 0.8 rad at a faster 0.3 rate; WingLB copies it while the right wings
                // negate it.
                setY(model, "WingLT", 0.8F * sin(ageInTicks * 0.3F));
                setY(model, "WingRT", -getY(model, "WingLT"));
                setY(model, "WingLB", getY(model, "WingLT"));
                setY(model, "WingRB", -getY(model, "WingLT"));
                // The face drifts with yaw and pitch on different rates (0.1 and 0.075), 0.15 rad
                // each.
                setY(model, "Face", 0.15F * sin(ageInTicks * 0.1F));
                setX(model, "Face", 0.15F * cos(ageInTicks * 0.075F));
                return true;
            // Biped with a spinning head piece and two right-arm pieces swaying on the age clock;
            // the left arm and legs walk.
            case "ModelNuxuro":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                // headrot spins backwards at 0.1 rad per tick on top of the tracked head yaw.
                setY(model, "headrot", ageInTicks * -0.1F);
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armr4", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setX(model, "armr3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                return true;
            // Rods pitch in a travelling wave and the body and rotors spin; Head2's yaw copies
            // Head, which this branch never writes.
            case "ModelOzor":
                setY(model, "Head2", getY(model, "Head"));
                // Each rod is 15 ticks later than the previous one, 2.25 rad of phase at rate
                // 0.15, and pitches 0.6109 plus or minus 0.5, from 0.111 to 1.111 rad.
                setX(model, "Rod1", 0.6109F + 0.5F * sin(0.15F * (ageInTicks + 0.0F)));
                setX(model, "Rod2", 0.6109F + 0.5F * sin(0.15F * (ageInTicks + 15.0F)));
                setX(model, "Rod3", 0.6109F + 0.5F * sin(0.15F * (ageInTicks + 30.0F)));
                setX(model, "Rod4", 0.6109F + 0.5F * sin(0.15F * (ageInTicks + 45.0F)));
                setX(model, "Rod5", 0.6109F + 0.5F * sin(0.15F * (ageInTicks + 60.0F)));
                setX(model, "Rod6", 0.6109F + 0.5F * sin(0.15F * (ageInTicks + 75.0F)));
                setX(model, "Rod7", 0.6109F + 0.5F * sin(0.15F * (ageInTicks + 90.0F)));
                setX(model, "Rod8", 0.6109F + 0.5F * sin(0.15F * (ageInTicks + 105.0F)));
                // Body2 copies the body's slow 0.05 rad per tick spin, so both halves turn
                // together.
                setY(model, "Body", ageInTicks * 0.05F);
                setY(model, "Body2", getY(model, "Body"));
                // Rotor and Rotor3 spin forward at 0.3 rad per tick while Rotor2 and Rotor4 spin
                // backward at the same rate.
                setY(model, "Rotor", ageInTicks * 0.3F);
                setY(model, "Rotor2", ageInTicks * -0.3F);
                setY(model, "Rotor3", getY(model, "Rotor"));
                setY(model, "Rotor4", getY(model, "Rotor2"));
                // Rods 9 to 16 copy rods 1 to 8 one for one, so this block must follow the rod
                // writes above.
                setX(model, "Rod9", getX(model, "Rod1"));
                setX(model, "Rod10", getX(model, "Rod2"));
                setX(model, "Rod11", getX(model, "Rod3"));
                setX(model, "Rod12", getX(model, "Rod4"));
                setX(model, "Rod13", getX(model, "Rod5"));
                setX(model, "Rod14", getX(model, "Rod6"));
                setX(model, "Rod15", getX(model, "Rod7"));
                setX(model, "Rod16", getX(model, "Rod8"));
                return true;
            // Four crystals turn together at 0.03 rad per tick while three shapes turn at three
            // different rates, two of them backwards.
            case "ModelRestorationCrystal":
                setY(model, "crys1", ageInTicks * 0.03F);
                setY(model, "crys2", ageInTicks * 0.03F);
                setY(model, "crys3", ageInTicks * 0.03F);
                setY(model, "crys4", ageInTicks * 0.03F);
                setY(model, "shape1", ageInTicks * -0.01F);
                setY(model, "shape2", ageInTicks * 0.02F);
                setY(model, "shape3", ageInTicks * -0.03F);
                return true;
            // The arm spin speed comes from the mob per tick; legs turn slowly on Y and walk on X.
            case "ModelRikarus":
                {
                    // rotSpeed is multiplied by the total age, so the arm angle is age times
                    // speed; if the mob's speed changes, the angle changes at once, e.g. age 100
                    // with speed 0.1 then 0.2 goes from 10 to 20 rad.
                    float rotSpeed = rikarusRotationSpeed(mob);
                    setY(model, "arm2", ageInTicks * rotSpeed);
                    setY(model, "arm3", ageInTicks * rotSpeed);
                    setY(model, "arm4", ageInTicks * rotSpeed);
                    setY(model, "arm5", ageInTicks * rotSpeed);
                    // Leg yaw on the age clock and leg pitch from the stride are on different
                    // axes, so both apply; all four legs step in the same phase.
                    setY(model, "leg1", ageInTicks * 0.03F);
                    setY(model, "leg2", ageInTicks * 0.03F);
                    setY(model, "leg3", ageInTicks * 0.03F);
                    setY(model, "leg4", ageInTicks * 0.03F);
                    setX(model, "leg1", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                    setX(model, "leg2", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                    setX(model, "leg3", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                    setX(model, "leg4", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    setY(model, "hood", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "hood", (float) (headPitch * 0.017453293005625408));
                    byte form = (byte)rikarusForm(mob);
                    setY(model, "spin1", ageInTicks * -(0.1F + form / 10));
                    setY(model, "spin2", ageInTicks * -(0.1F + form / 10));
                    return true;
                }
            // Eye and Orb spin in opposite directions (0.2 and -0.1 rad per tick) while sharing
            // one 0.1 rad roll wobble.
            case "ModelThundyron":
                setY(model, "Eye", ageInTicks * 0.2F);
                setZ(model, "Eye", 0.1F * sin(ageInTicks * 0.2F));
                setY(model, "Orb", ageInTicks * -0.1F);
                setZ(model, "Orb", 0.1F * sin(ageInTicks * 0.2F));
                return true;
            // Like the armoured biped above but with five sword pieces that follow the right arm
            // with no forward offset.
            case "ModelUrogo":
                setX(model, "rightleg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "leftleg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "rightlegt", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "leftlegt", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "headglass", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headglass", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbase", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbase", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar1", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar1", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar3", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar4", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar1p2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar1p2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar2p2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar2p2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar3p2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar3p2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbar4p2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbar4p2", (float) (headPitch * 0.017453293005625408));
                setX(model, "rightarm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "leftarm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "rightarmt", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "leftarmt", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "rightarmpipe1", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "leftarmpipe1", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "rightarmpipe2", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "leftarmpipe2", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "sword1", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "sword2", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "sword3", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "sword4", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "sword5", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // Biped with three head casings tracking the look, four left-arm pieces sharing the
            // left swing, and three bobbles swaying 0.471 rad on the age clock.
            case "ModelVelo":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "headcase", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headcase", (float) (headPitch * 0.017453293005625408));
                setY(model, "headcase2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headcase2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headcase3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headcase3", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armlp", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml2", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml3", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "bobble1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setX(model, "bobble2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setX(model, "bobble3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                return true;
            // Body pitch from Math.sin in double precision: 0.1 plus or minus 0.2, from -0.1 to
            // 0.3 rad, about every 31 ticks.
            case "ModelWitherSkullling":
                setX(model, "Body", (float)(0.10000000149011612D + 0.20000000298023224D * Math.sin(ageInTicks * 0.2F)));
                return true;
            // A slower stride (0.5662) with no 0.5 factor: limbs swing 1.2 rad at full stride,
            // each arm matching the opposite leg.
            case "ModelZenon":
                {
                    float limbRange = 1.2F;
                    float limbSpeed = 0.5662F;
                    setX(model, "LeftArm", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setX(model, "RightArm", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "LeftLeg", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "RightLeg", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    return true;
                }
            // Standard biped: head tracking, 0.7 rad legs and 1.0 rad arms in diagonal pairs.
            case "ModelArcheologist":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // Biped legs with an idle jaw and tail: jaw pitch 0.05 to 0.75 rad, tail 0.099 to
            // 0.599 rad on a slower cycle.
            case "ModelBloodhunter":
                setY(model, "bipedHead", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "bipedHead", (float) (headPitch * 0.017453293005625408));
                setX(model, "jaw_bottom", cos(ageInTicks * 0.2F) * 0.35F + 0.4F);
                setX(model, "tail", cos(ageInTicks * 0.1F) * 0.25F + 0.3491F);
                setX(model, "bipedRightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "bipedLeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                return true;
            // Standard biped with head tracking and diagonal limb pairs.
            case "ModelContestNPC":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // Five heads share the look direction; limbs use the standard biped walk.
            case "ModelGrandmaster":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head3", (float) (headPitch * 0.017453293005625408));
                setY(model, "head4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head4", (float) (headPitch * 0.017453293005625408));
                setY(model, "head5", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head5", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // The spin part turns at 0.05 rad per tick and the inside and outside shells
            // counter-rotate together at -0.02.
            case "ModelCthulhuHealingOrb":
                setY(model, "spin", ageInTicks * 0.05F);
                setY(model, "inside", ageInTicks * -0.02F);
                setY(model, "outside", ageInTicks * -0.02F);
                return true;
            // Six legs split into left and right sets, each given the lifted roll and the slow
            // pitch swing, plus a back fin and two head layers tracking the look.
            case "ModelDeviantAmalgam":
                {
                    // Back fins pitch 0.3 plus or minus 0.157 rad on the age clock.
                    setX(model, "backfins", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F);
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    setY(model, "headoutside", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "headoutside", (float) (headPitch * 0.017453293005625408));
                    // lift is between 0 and 0.4 * limbSwingAmount, added to a negative base roll
                    // here so left legs lift from -0.581 toward zero.
                    float lift = Math.abs(sin(limbSwing * 0.6662F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    setZ(model, "legfl", -0.58119464F + lift);
                    setZ(model, "legflt", -0.58119464F + lift);
                    setZ(model, "legflm", -0.58119464F + lift);
                    // Right legs negate the left formula, so at lift 0.2 they sit at 0.381 rad
                    // against -0.381 on the left.
                    setZ(model, "legfr", -1.0F * (-0.58119464F + lift));
                    setZ(model, "legfrt", -1.0F * (-0.58119464F + lift));
                    setZ(model, "legfrm", -1.0F * (-0.58119464F + lift));
                    // All six legs share one pitch with no negation, so the two sides step forward
                    // together.
                    setX(model, "legfl", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legflt", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legflm", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legfr", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legfrt", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legfrm", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    return true;
                }
            // Wings beat on a 0.4 rate: rightWing uses sin while the two outer segments use cos, a
            // quarter cycle later, each from -0.8 to 0 rad.
            case "ModelDeviantBat":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "rightWing", -0.4F + 0.4F * sin(ageInTicks * 0.4F));
                setY(model, "rightWing2", -0.4F + 0.4F * cos(ageInTicks * 0.4F));
                setY(model, "rightWing3", -0.4F + 0.4F * cos(ageInTicks * 0.4F));
                // Left wings negate their right counterparts and must follow them.
                setY(model, "leftWing", -getY(model, "rightWing"));
                setY(model, "leftWing2", -getY(model, "rightWing2"));
                setY(model, "leftWing3", -getY(model, "rightWing3"));
                return true;
            // A slow heavy gait: rate 0.2662 and full 1.4 amplitude with no 0.5 factor; front legs
            // swing together and back legs together, opposite the front.
            case "ModelDeviantBear":
                setX(model, "legfl", cos(limbSwing * 0.2662F) * 1.4F * limbSwingAmount);
                setX(model, "legfr", cos(limbSwing * 0.2662F) * 1.4F * limbSwingAmount);
                setX(model, "legbl", cos(limbSwing * 0.2662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legbr", cos(limbSwing * 0.2662F + 3.1415927F) * 1.4F * limbSwingAmount);
                // Ears and nose take the same pitch and yaw as the head so they stay attached as
                // it turns.
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "earl", (float) (headPitch * 0.017453293005625408));
                setY(model, "earl", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "earr", (float) (headPitch * 0.017453293005625408));
                setY(model, "earr", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "nose", (float) (headPitch * 0.017453293005625408));
                setY(model, "nose", (float) (netHeadYaw * 0.017453293005625408));
                return true;
            // vrod parts roll steadily at 0.1333 rad per tick, one turn about every 47 ticks.
            case "ModelDeviantBlaze":
                setZ(model, "vrod1", ageInTicks * 0.13333334F);
                setZ(model, "vrod1p2", ageInTicks * 0.13333334F);
                setZ(model, "vrod2", ageInTicks * 0.13333334F);
                setZ(model, "vrod2p2", ageInTicks * 0.13333334F);
                // Each rod pair spins on Y, rods 1 and 3 backwards and 2 and 4 forwards at 0.2 rad
                // per tick, while tilting up to 0.534 rad on Z.
                setY(model, "rod1", ageInTicks * -0.2F);
                setY(model, "rod1p2", ageInTicks * -0.2F);
                setZ(model, "rod1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setZ(model, "rod1p2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setY(model, "rod2", ageInTicks * 0.2F);
                setY(model, "rod2p2", ageInTicks * 0.2F);
                setZ(model, "rod2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setZ(model, "rod2p2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setY(model, "rod3", ageInTicks * -0.2F);
                setY(model, "rod3p2", ageInTicks * -0.2F);
                // Rods 3 and 4 use sin for the tilt instead of cos, putting them a quarter cycle
                // after rods 1 and 2.
                setZ(model, "rod3", sin(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setZ(model, "rod3p2", sin(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setY(model, "rod4", ageInTicks * 0.2F);
                setY(model, "rod4p2", ageInTicks * 0.2F);
                setZ(model, "rod4", sin(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setZ(model, "rod4p2", sin(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                return true;
            // Eight-leg spider gait: a fixed splayed base pose is written first, then per-pair
            // swing and lift are added on top of it.
            case "ModelDeviantCaveSpider":
                {
                    // Base roll and yaw are written as constants every frame; the later additions
                    // read them back, so without this reset the additions would pile up frame
                    // after frame.
                    setZ(model, "leg7", 0.7853982F);
                    setZ(model, "leg6", -0.7853982F);
                    setZ(model, "leg5", 0.58119464F);
                    setZ(model, "leg4", -0.58119464F);
                    setZ(model, "leg3", 0.58119464F);
                    setZ(model, "leg2", -0.58119464F);
                    setZ(model, "leg1", 0.7853982F);
                    setZ(model, "leg0", -0.7853982F);
                    setY(model, "leg7", 0.7853982F);
                    setY(model, "leg6", -0.7853982F);
                    setY(model, "leg5", 0.3926991F);
                    setY(model, "leg4", -0.3926991F);
                    setY(model, "leg3", -0.3926991F);
                    setY(model, "leg2", 0.3926991F);
                    setY(model, "leg1", -0.7853982F);
                    setY(model, "leg0", 0.7853982F);
                    // Swing uses double the stride rate with phases 0, pi, pi/2 and 3pi/2 for the
                    // four leg pairs, so pairs move in a staggered order; e.g. limbSwing 0 and
                    // full stride give swing76 = -0.4 and swing54 = +0.4.
                    float swing76 = -(cos(limbSwing * 0.6662F * 2.0F + 0.0F) * 0.4F) * limbSwingAmount;
                    float swing54 = -(cos(limbSwing * 0.6662F * 2.0F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    float swing32 = -(cos(limbSwing * 0.6662F * 2.0F + 1.5707964F) * 0.4F) * limbSwingAmount;
                    float swing10 = -(cos(limbSwing * 0.6662F * 2.0F + 4.71238911151886D) * 0.4F) * limbSwingAmount;
                    // Lift uses the absolute sine, so it is never negative; limbSwing 0 gives
                    // lift76 = 0 and lift32 = 0.4 * limbSwingAmount.
                    float lift76 = Math.abs(sin(limbSwing * 0.6662F + 0.0F) * 0.4F) * limbSwingAmount;
                    float lift54 = Math.abs(sin(limbSwing * 0.6662F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    float lift32 = Math.abs(sin(limbSwing * 0.6662F + 1.5707964F) * 0.4F) * limbSwingAmount;
                    float lift10 = Math.abs(sin(limbSwing * 0.6662F + 4.71238911151886D) * 0.4F) * limbSwingAmount;
                    // Each pair adds the swing to one leg and subtracts it from its partner, e.g.
                    // leg7 yaw 0.785 - 0.4 = 0.385 and leg6 yaw -0.785 + 0.4 = -0.385.
                    setY(model, "leg7", getY(model, "leg7") + swing76);
                    setY(model, "leg6", getY(model, "leg6") + -swing76);
                    setY(model, "leg5", getY(model, "leg5") + swing54);
                    setY(model, "leg4", getY(model, "leg4") + -swing54);
                    setY(model, "leg3", getY(model, "leg3") + swing32);
                    setY(model, "leg2", getY(model, "leg2") + -swing32);
                    setY(model, "leg1", getY(model, "leg1") + swing10);
                    setY(model, "leg0", getY(model, "leg0") + -swing10);
                    // Lift raises each leg's roll outward the same way, added on one side and
                    // subtracted on the mirror side.
                    setZ(model, "leg7", getZ(model, "leg7") + lift76);
                    setZ(model, "leg6", getZ(model, "leg6") + -lift76);
                    setZ(model, "leg5", getZ(model, "leg5") + lift54);
                    setZ(model, "leg4", getZ(model, "leg4") + -lift54);
                    setZ(model, "leg3", getZ(model, "leg3") + lift32);
                    setZ(model, "leg2", getZ(model, "leg2") + -lift32);
                    setZ(model, "leg1", getZ(model, "leg1") + lift10);
                    setZ(model, "leg0", getZ(model, "leg0") + -lift10);
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    return true;
                }
            // Three heads follow the look, the body is held at pi/2 pitch, and the legs walk at
            // full 1.4 amplitude.
            case "ModelDeviantChicken":
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                // head2 and head3 copy the head after it is set, rather than recomputing the
                // conversion.
                setX(model, "head2", getX(model, "head"));
                setY(model, "head2", getY(model, "head"));
                setX(model, "head3", getX(model, "head"));
                setY(model, "head3", getY(model, "head"));
                setX(model, "body", 1.5707964F);
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                // Wings roll -0.5 plus or minus 0.157 rad; each right wing negates wingl, and all
                // left wings share that value.
                setZ(model, "wingl", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F - 0.5F);
                setZ(model, "wingr", -getZ(model, "wingl"));
                setZ(model, "wingl2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F - 0.5F);
                setZ(model, "wingr2", -getZ(model, "wingl"));
                setZ(model, "wingl2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F - 0.5F);
                setZ(model, "wingr2", -getZ(model, "wingl"));
                setZ(model, "wingl3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F - 0.5F);
                setZ(model, "wingr3", -getZ(model, "wingl"));
                return true;
            // Two horns follow the head; front legs (lf*) all share one slow swing and back legs
            // (lb*) take the opposite phase.
            case "ModelDeviantCow":
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "h1", (float) (headPitch * 0.017453293005625408));
                setY(model, "h1", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "h2", (float) (headPitch * 0.017453293005625408));
                setY(model, "h2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "lfl", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lflt", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lflf", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lfr", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lfrt", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lfrf", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lbl", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lblt", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lblf", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lbr", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lbrt", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lbrf", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                return true;
            // Four leg groups of three parts each: roll comes from the lift, pitch from a slow
            // swing, with the right side and the back set negated.
            case "ModelDeviantCreeper":
                {
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                    float lift = Math.abs(sin(limbSwing * 0.6662F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    // Left front and left back legs share the roll -0.581 plus lift; all six
                    // right-side parts then negate legbl, so they must follow it.
                    setZ(model, "legfl", -0.58119464F + lift);
                    setZ(model, "legflt", -0.58119464F + lift);
                    setZ(model, "legflm", -0.58119464F + lift);
                    setZ(model, "legbl", -0.58119464F + lift);
                    setZ(model, "legblt", -0.58119464F + lift);
                    setZ(model, "legblm", -0.58119464F + lift);
                    setZ(model, "legbr", -getZ(model, "legbl"));
                    setZ(model, "legbrt", -getZ(model, "legbl"));
                    setZ(model, "legbrm", -getZ(model, "legbl"));
                    setZ(model, "legfr", -getZ(model, "legbl"));
                    setZ(model, "legfrt", -getZ(model, "legbl"));
                    setZ(model, "legfrm", -getZ(model, "legbl"));
                    // Front legs on both sides share one pitch; the back legs then negate legfl,
                    // so back legs always swing opposite the front.
                    setX(model, "legfl", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legflt", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legflm", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legfr", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legfrt", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legfrm", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "legbr", -getX(model, "legfl"));
                    setX(model, "legbrt", -getX(model, "legfl"));
                    setX(model, "legbrm", -getX(model, "legfl"));
                    setX(model, "legbl", -getX(model, "legfl"));
                    setX(model, "legblt", -getX(model, "legfl"));
                    setX(model, "legblm", -getX(model, "legfl"));
                    return true;
                }
            // The globe spins on X at 0.5 rad per tick while rolling up to 0.534 rad on Z; the
            // trader's legs walk and its head tracks.
            case "ModelDeviantDimTrader":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "rightleg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "leftleg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setZ(model, "globe", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setX(model, "globe", ageInTicks * 0.5F);
                return true;
            // Crown and horns follow the head's look; the body leans 0.3 plus or minus 0.157 rad
            // on the age clock.
            case "ModelDeviantEnderman":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "crown", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "crown", (float) (headPitch * 0.017453293005625408));
                setY(model, "horn1", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "horn1", (float) (headPitch * 0.017453293005625408));
                setY(model, "horn2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "horn2", (float) (headPitch * 0.017453293005625408));
                setX(model, "rightleg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "leftleg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "rightarm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "leftarm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "body", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F);
                return true;
            // Legs leg0 and leg1 walk; four arm parts wave on a shared sine at rate 0.2 around
            // fixed rest rolls.
            case "ModelDeviantEvoker":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "leg0", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "leg1", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                // Each arm's yaw and roll move together by 0.3 rad, while leftarm2 and rightarm2
                // move the opposite way, e.g. at sin = 1 leftarm rolls 2.220 and leftarm2 0.573
                // rad.
                setY(model, "leftarm", 0.3F * sin(ageInTicks * 0.2F));
                setZ(model, "leftarm", 1.9199F + 0.3F * sin(ageInTicks * 0.2F));
                setY(model, "leftarm2", -0.3F * sin(ageInTicks * 0.2F));
                setZ(model, "leftarm2", 0.8727F - 0.3F * sin(ageInTicks * 0.2F));
                setY(model, "rightarm", 0.3F * sin(ageInTicks * 0.2F));
                setZ(model, "rightarm", -1.8762F + 0.3F * sin(ageInTicks * 0.2F));
                setY(model, "rightarm2", -0.3F * sin(ageInTicks * 0.2F));
                setZ(model, "rightarm2", -1.0472F - 0.3F * sin(ageInTicks * 0.2F));
                return true;
            case "ModelDeviantGhast":
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 1.0F) + 0.4F);
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 2.0F) + 0.4F);
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 3.0F) + 0.4F);
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 4.0F) + 0.4F);
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 5.0F) + 0.4F);
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 6.0F) + 0.4F);
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 7.0F) + 0.4F);
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 8.0F) + 0.4F);
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 9.0F) + 0.4F);
                setX(model, "leg1", 0.2F * sin(ageInTicks * 0.3F + 10.0F) + 0.4F);
                // Fins roll up to 0.471 rad on a 0.1 rate, the right fin negating the left.
                setZ(model, "finl", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setZ(model, "finr", -getZ(model, "finl"));
                return true;
            // Legs use a linear triangle wave on limbSwing instead of a cosine, giving an even
            // back-and-forth stride of up to 1.5 rad.
            case "ModelDeviantGolem":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                // At limbSwing 0 the wave is 1, so legl is -1.5 * limbSwingAmount and legr +1.5;
                // at 3.25 both are 0, and at 6.5 they have swapped sides.
                setX(model, "legl", -1.5F * triangleWave(limbSwing, 13.0F) * limbSwingAmount);
                setX(model, "legr", 1.5F * triangleWave(limbSwing, 13.0F) * limbSwingAmount);
                // The heart rolls continuously at 0.1 rad per tick while its yaw swings a full
                // plus or minus 1 rad.
                setZ(model, "heart", ageInTicks * 0.1F);
                setY(model, "heart", sin(ageInTicks * 0.05F));
                // Wings yaw up to 0.1 rad, the right negating the left.
                setY(model, "wingl", cos(ageInTicks * 0.1F) * 0.1F);
                setY(model, "wingr", -getY(model, "wingl"));
                return true;
            // Four arms share one 0.5 rad sine on pitch and yaw, with signs flipped so each arm
            // leans into a different quadrant.
            case "ModelDeviantGuardian":
                setX(model, "arm1", 0.5F * sin(ageInTicks * 0.1F));
                setY(model, "arm1", 0.5F * sin(ageInTicks * 0.1F));
                setX(model, "arm3", -getX(model, "arm1"));
                setY(model, "arm3", getY(model, "arm1"));
                setX(model, "arm2", getX(model, "arm1"));
                setY(model, "arm2", -getY(model, "arm1"));
                setX(model, "arm4", -getX(model, "arm1"));
                setY(model, "arm4", -getY(model, "arm1"));
                // Tail parts sway on three different rates, 0.1, 0.2 and 0.3, so the tail never
                // settles into one repeating shape quickly.
                setY(model, "tailpart0", 0.3F * cos(ageInTicks * 0.1F));
                setY(model, "tailpart1", 0.3F * sin(ageInTicks * 0.2F));
                setY(model, "tailpart2", 0.3F * cos(ageInTicks * 0.3F));
                return true;
            // Front legs walk with full 1.4 amplitude; the neck bobs and the hind legs combine a
            // raised rest pose with a side-to-side swing.
            case "ModelDeviantHorse":
                {
                    float limbRange = 1.4F;
                    float limbSpeed = 0.6662F;
                    setX(model, "Leg1A", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setX(model, "Leg2A", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    // Neck pitch is 1.1781 plus or minus 0.3 on a slow 0.05 rate, about every 126
                    // ticks.
                    setX(model, "Neck", 1.1781F + 0.3F * sin(0.05F * ageInTicks));
                    // Hind leg rest pitch is -1.3838, and the sine swing adds up to 0.7 rad at
                    // full stride.
                    setX(model, "Leg4A", -1.3838F + sin(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                    // The roll is half that swing, at most 0.35 rad, so the leg also sways
                    // sideways as it steps.
                    setZ(model, "Leg4A", 0.5F * sin(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                    // Leg3A keeps Leg4A's pitch but negates its roll, mirroring the sway.
                    setX(model, "Leg3A", getX(model, "Leg4A"));
                    setZ(model, "Leg3A", -getZ(model, "Leg4A"));
                    return true;
                }
            // Full-amplitude gait (1.4 rad, no 0.5 factor) with each arm opposite its leg; the
            // mask follows the head.
            case "ModelDeviantHusk":
                {
                    float limbRange = 1.4F;
                    float limbSpeed = 0.6662F;
                    setX(model, "LeftArm", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setX(model, "RightArm", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "LeftLeg", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "RightLeg", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setY(model, "mask", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    setX(model, "mask", (float) (headPitch * 0.017453293005625408));
                    return true;
                }
            // Legs walk in diagonal pairs at full amplitude; neck, nose and ears share one idle
            // nod, and the mouth and flaps move on their own cycles.
            case "ModelDeviantLlama":
                setX(model, "legbr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legbl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                // Neck pitch is 0.314 - 0.314 * cos, so it runs from 0 (cos = 1) to 0.628 rad.
                setX(model, "neck", -(-0.31415927F + cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F));
                // Six parts copy the neck pitch just written, so the head pieces move as a block.
                setX(model, "neck2", getX(model, "neck"));
                setX(model, "nose", getX(model, "neck"));
                setX(model, "ear1", getX(model, "neck"));
                setX(model, "ear2", getX(model, "neck"));
                setX(model, "ear1p2", getX(model, "neck"));
                setX(model, "ear2p2", getX(model, "neck"));
                // Mouth pitch is 0.5236 - 0.5 * cos(age * 0.5), from 0.024 to 1.024 rad, about
                // every 12.6 ticks.
                setX(model, "mouth1", -1.0F * (-0.5235988F + cos(ageInTicks * 0.5F) * 0.5F));
                setX(model, "mouth2", getX(model, "mouth1"));
                // flapl yaws 0.5236 plus or minus 0.5 rad and flapr mirrors it.
                setY(model, "flapl", 0.5F * cos(ageInTicks * 0.1F) + 0.5235988F);
                setY(model, "flapr", -getY(model, "flapl"));
                return true;
            // Seven inner parts copy the outer shell's pitch; this branch never sets outer, so
            // they follow whatever value it already holds.
            case "ModelDeviantMagmacube":
                {
                    int counter = 1;
                    setX(model, "inner", getX(model, "outer"));
                    setX(model, "eye", getX(model, "outer"));
                    setX(model, "mouth", getX(model, "outer"));
                    setX(model, "extl1", getX(model, "outer"));
                    setX(model, "extl2", getX(model, "outer"));
                    setX(model, "extr1", getX(model, "outer"));
                    setX(model, "extr2", getX(model, "outer"));
                    return true;
                }
            // Same pose as the cow branch: two horns with the head, front legs together and back
            // legs in the opposite phase.
            case "ModelDeviantMooshroom":
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "h1", (float) (headPitch * 0.017453293005625408));
                setY(model, "h1", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "h2", (float) (headPitch * 0.017453293005625408));
                setY(model, "h2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "lfl", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lflt", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lflf", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lfr", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lfrt", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lfrf", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                setX(model, "lbl", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lblt", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lblf", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lbr", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lbrt", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                setX(model, "lbrf", cos(limbSwing * 0.1162F + 3.1415927F) * 0.9F * limbSwingAmount);
                return true;
            // Winged feline: wings roll and yaw in mirror, six tail parts sway, legs walk in
            // diagonal pairs and the mouth opens on the age clock.
            case "ModelDeviantOcelote":
                // WingL rolls from 0 to 0.9 rad and yaws -0.2 plus or minus 0.25; WingR negates
                // both.
                setZ(model, "WingL", 0.45F + 0.45F * sin(ageInTicks * 0.2F));
                setY(model, "WingL", -0.2F + 0.25F * sin(ageInTicks * 0.1F));
                setZ(model, "WingR", -getZ(model, "WingL"));
                setY(model, "WingR", -getY(model, "WingL"));
                // Odd tail parts swing around 1.25 rad on a 0.2 rate (tail3 reversed, tail5 a
                // quarter cycle on), while even parts swing around 0.1 rad on a slower 0.1 rate.
                setX(model, "tail", 1.25F + 0.3F * sin(ageInTicks * 0.2F));
                setX(model, "tail2", 0.1F + 0.3F * sin(ageInTicks * 0.1F));
                setX(model, "tail3", 1.25F - 0.3F * sin(ageInTicks * 0.2F));
                setX(model, "tail4", 0.1F + 0.3F * sin(ageInTicks * 0.1F));
                setX(model, "tail5", 1.25F + 0.3F * cos(ageInTicks * 0.2F));
                setX(model, "tail6", 0.1F + 0.3F * sin(ageInTicks * 0.1F));
                // Legs have no extra factor, so they swing 1.0 rad at full stride; back left pairs
                // with front right.
                setX(model, "backLegL", cos(limbSwing * 0.6662F) * limbSwingAmount);
                setX(model, "backLegR", cos(limbSwing * 0.6662F + 3.1415927F) * limbSwingAmount);
                setX(model, "frontLegL", cos(limbSwing * 0.6662F + 3.1415927F) * limbSwingAmount);
                setX(model, "frontLegR", cos(limbSwing * 0.6662F) * limbSwingAmount);
                // The mouth opens from 0 to 0.7 rad about every 126 ticks.
                setX(model, "mouth", 0.35F + 0.35F * sin(ageInTicks * 0.05F));
                return true;
            // Quadruped gait: leg0 and leg3 share a phase and leg1 and leg2 take the opposite, 1.4
            // rad at full stride.
            case "ModelDeviantPig":
                {
                    float limbRange = 1.4F;
                    float limbSpeed = 0.6662F;
                    setX(model, "leg0", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setX(model, "leg1", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "leg2", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "leg3", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    return true;
                }
            // Biped walk plus ears, limb fins and back spines moving on the age clock.
            case "ModelDeviantPiglin":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                // Left ear roll is 0.2 * (cos - 1.047), from -0.409 to -0.009 rad; arml2 and legl2
                // use the same shape 30 and 60 ticks later (3 and 6 rad of phase).
                setZ(model, "earl", 0.2F * (cos(ageInTicks * 0.1F) - 1.0471976F));
                setZ(model, "arml2", 0.2F * (cos((ageInTicks + 30.0F) * 0.1F) - 1.0471976F));
                setZ(model, "legl2", 0.2F * (cos((ageInTicks + 60.0F) * 0.1F) - 1.0471976F));
                // Right counterparts negate the left values written above.
                setZ(model, "earr", -getZ(model, "earl"));
                setZ(model, "armr2", -getZ(model, "arml2"));
                setZ(model, "legr2", -getZ(model, "legl2"));
                // Back spines stand at pi/2 and tilt 0.5 rad, back1 with +cos and back2 and back3
                // with -cos, so they lean apart.
                setX(model, "back1", 0.5F * cos(ageInTicks * 0.1F) + 1.5707964F);
                setX(model, "back2", 0.5F * -cos(ageInTicks * 0.1F) + 1.5707964F);
                setX(model, "back3", 0.5F * -cos(ageInTicks * 0.1F) + 1.5707964F);
                return true;
            // Same quadruped gait and head tracking as the pig: diagonal pairs at 1.4 rad.
            case "ModelDeviantSheep":
                {
                    float limbRange = 1.4F;
                    float limbSpeed = 0.6662F;
                    setX(model, "leg0", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setX(model, "leg1", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "leg2", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "leg3", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    return true;
                }
            // Both fins and the head bar spin forward at 0.3 rad per tick, about one turn every 21
            // ticks.
            case "ModelDeviantShulker":
                setX(model, "finl", ageInTicks * 0.3F);
                setX(model, "finr", ageInTicks * 0.3F);
                setX(model, "headbar", ageInTicks * 0.3F);
                return true;
            // Head tracking and a 0.7 rad leg walk; arms are left unchanged.
            case "ModelDeviantSkeleton":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "rightleg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "leftleg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                return true;
            // Front segment parts roll backwards at 0.05 rad per tick and rear segment parts
            // forwards at the same rate, so the two halves counter-rotate.
            case "ModelDeviantSkyworm":
                setZ(model, "b1", ageInTicks * -0.05F);
                setZ(model, "s1", ageInTicks * -0.05F);
                setZ(model, "b1finr", ageInTicks * -0.05F);
                setZ(model, "b1finl", ageInTicks * -0.05F);
                setZ(model, "b2", ageInTicks * 0.05F);
                setZ(model, "s2", ageInTicks * 0.05F);
                setZ(model, "b2finr", ageInTicks * 0.05F);
                setZ(model, "b2finl", ageInTicks * 0.05F);
                // The tail fin pitches up to 0.471 rad and tailfin2 copies it.
                setX(model, "tailfin1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setX(model, "tailfin2", getX(model, "tailfin1"));
                return true;
            // Same scheme as the slime strider with twelve legs per side: left legs get lift roll
            // and slow swing, right legs negate arml1.
            case "ModelDeviantSlimeStrider":
                {
                    // lift lies between 0 and 0.4 * limbSwingAmount, added to a 0.581 rad base
                    // roll on every left leg.
                    float lift = Math.abs(sin(limbSwing * 0.6662F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    setZ(model, "arml1", 0.58119464F + lift);
                    setZ(model, "arml2", 0.58119464F + lift);
                    setZ(model, "arml3", 0.58119464F + lift);
                    setZ(model, "arml4", 0.58119464F + lift);
                    setZ(model, "arml5", 0.58119464F + lift);
                    setZ(model, "arml6", 0.58119464F + lift);
                    setZ(model, "arml7", 0.58119464F + lift);
                    setZ(model, "arml8", 0.58119464F + lift);
                    setZ(model, "arml9", 0.58119464F + lift);
                    setZ(model, "arml10", 0.58119464F + lift);
                    setZ(model, "arml11", 0.58119464F + lift);
                    setZ(model, "arml12", 0.58119464F + lift);
                    // Right rolls negate arml1, which must already hold its new value.
                    setZ(model, "armr1", -(getZ(model, "arml1")));
                    setZ(model, "armr2", -(getZ(model, "arml1")));
                    setZ(model, "armr3", -(getZ(model, "arml1")));
                    setZ(model, "armr4", -(getZ(model, "arml1")));
                    setZ(model, "armr5", -(getZ(model, "arml1")));
                    setZ(model, "armr6", -(getZ(model, "arml1")));
                    setZ(model, "armr7", -(getZ(model, "arml1")));
                    setZ(model, "armr8", -(getZ(model, "arml1")));
                    setZ(model, "armr9", -(getZ(model, "arml1")));
                    setZ(model, "armr10", -(getZ(model, "arml1")));
                    setZ(model, "armr11", -(getZ(model, "arml1")));
                    setZ(model, "armr12", -(getZ(model, "arml1")));
                    // Slow pitch swing, 0.9 rad at full stride, written after the rolls.
                    setX(model, "arml1", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml2", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml3", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml4", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml5", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml6", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml7", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml8", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml9", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml10", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml11", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "arml12", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    // Right legs take the negated pitch so the two rows step against each other.
                    setX(model, "armr1", -(getX(model, "arml1")));
                    setX(model, "armr2", -(getX(model, "arml1")));
                    setX(model, "armr3", -(getX(model, "arml1")));
                    setX(model, "armr4", -(getX(model, "arml1")));
                    setX(model, "armr5", -(getX(model, "arml1")));
                    setX(model, "armr6", -(getX(model, "arml1")));
                    setX(model, "armr7", -(getX(model, "arml1")));
                    setX(model, "armr8", -(getX(model, "arml1")));
                    setX(model, "armr9", -(getX(model, "arml1")));
                    setX(model, "armr10", -(getX(model, "arml1")));
                    setX(model, "armr11", -(getX(model, "arml1")));
                    setX(model, "armr12", -(getX(model, "arml1")));
                    // Head parts yaw 0.1 plus or minus 0.094 rad in mirror.
                    setY(model, "head1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.03F + 0.1F);
                    setY(model, "head2", -getY(model, "head1"));
                    return true;
                }
            // Three arm pairs roll on a fast 0.5 rate, each pair 10 ticks (5 rad) later than the
            // previous, left negating right.
            case "ModelDeviantSnowman":
                setZ(model, "armr", cos(ageInTicks * 0.5F) * 3.1415927F * 0.15F);
                setZ(model, "arml", -getZ(model, "armr"));
                setZ(model, "armr2", cos((ageInTicks + 10.0F) * 0.5F) * 3.1415927F * 0.15F);
                setZ(model, "arml2", -getZ(model, "armr2"));
                setZ(model, "armr3", cos((ageInTicks + 20.0F) * 0.5F) * 3.1415927F * 0.15F);
                setZ(model, "arml3", -getZ(model, "armr3"));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                // Lower body parts spin backwards at 0.2 rad per tick while wobbling up to 0.471
                // rad on Z; the inner top spins forward.
                setY(model, "bodybot3", ageInTicks * -0.2F);
                setY(model, "bodybot2", ageInTicks * -0.2F);
                setY(model, "bodytopinside", ageInTicks * 0.2F);
                setZ(model, "bodybot3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setZ(model, "bodybot2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                return true;
            // Spider with horns and pincers following the head, eight legs split into a lifted
            // group and a mirrored group, and fins on the age clock.
            case "ModelDeviantSpider":
                {
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    setY(model, "horn1", (float) (netHeadYaw * 0.017453293005625408));
                    // Horns take the head look but are pitched back by pi/4 on top of it, e.g.
                    // headPitch 0 leaves them at -0.785 rad.
                    setX(model, "horn1", (float) (headPitch * 0.017453293005625408 - 0.7853981852531433));
                    setY(model, "horn2", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "horn2", (float) (headPitch * 0.017453293005625408 - 0.7853981852531433));
                    setY(model, "pincer1", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "pincer1", (float) (headPitch * 0.017453293005625408));
                    setY(model, "pincer2", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "pincer2", (float) (headPitch * 0.017453293005625408));
                    setY(model, "pincer3", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "pincer3", (float) (headPitch * 0.017453293005625408));
                    setY(model, "pincer4", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "pincer4", (float) (headPitch * 0.017453293005625408));
                    // Legs 4 to 7 roll 0.581 plus lift, and legs 1, 2, 3 and 8 negate leg4.
                    float lift = Math.abs(sin(limbSwing * 0.6662F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    setZ(model, "leg6", 0.58119464F + lift);
                    setZ(model, "leg7", 0.58119464F + lift);
                    setZ(model, "leg4", 0.58119464F + lift);
                    setZ(model, "leg5", 0.58119464F + lift);
                    setZ(model, "leg1", -getZ(model, "leg4"));
                    setZ(model, "leg8", -getZ(model, "leg4"));
                    setZ(model, "leg2", -getZ(model, "leg4"));
                    setZ(model, "leg3", -getZ(model, "leg4"));
                    // Pitch groups differ from roll groups: legs 6, 7, 2, 3 share one swing and
                    // legs 1, 8, 4, 5 negate leg6.
                    setX(model, "leg6", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "leg7", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "leg2", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "leg3", cos(limbSwing * 0.1162F) * 0.9F * limbSwingAmount);
                    setX(model, "leg1", -getX(model, "leg6"));
                    setX(model, "leg8", -getX(model, "leg6"));
                    setX(model, "leg4", -getX(model, "leg6"));
                    setX(model, "leg5", -getX(model, "leg6"));
                    // Four fins pitch 0.485 plus or minus 0.314 rad in step.
                    setX(model, "fin1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.48539817F);
                    setX(model, "fin2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.48539817F);
                    setX(model, "fin3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.48539817F);
                    setX(model, "fin4", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.48539817F);
                    return true;
                }
            // All eight tentacles copy tentacle1, pitching from 0 to 1.4 rad together about every
            // 63 ticks.
            case "ModelDeviantSquid":
                setX(model, "tentacle1", 0.7F + 0.7F * sin(ageInTicks * 0.1F));
                setX(model, "tentacle2", getX(model, "tentacle1"));
                setX(model, "tentacle3", getX(model, "tentacle1"));
                setX(model, "tentacle4", getX(model, "tentacle1"));
                setX(model, "tentacle5", getX(model, "tentacle1"));
                setX(model, "tentacle6", getX(model, "tentacle1"));
                setX(model, "tentacle7", getX(model, "tentacle1"));
                setX(model, "tentacle8", getX(model, "tentacle1"));
                return true;
            // Standard biped with a staff part rolling at 0.2 rad per tick.
            case "ModelDeviantStray":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setZ(model, "staff2", ageInTicks * 0.2F);
                return true;
            // Two heads track the look; three right-arm parts share one sway, the left arm negates
            // it, and two wing pairs flap in mirror.
            case "ModelDeviantVex":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                // The right arm pitches up to 0.471 rad on the age clock; its copies must follow
                // it.
                setX(model, "armr", -(cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F));
                setX(model, "armr2", getX(model, "armr"));
                setX(model, "armr3", getX(model, "armr"));
                setX(model, "arml", -(getX(model, "armr")));
                // Wing yaw is -(pi/4 + 0.471 * cos(age * 0.4)), from -1.257 to -0.314 rad; wingr
                // and wingr2 negate it.
                setY(model, "wingl", -(0.7853982F + cos(ageInTicks * 0.4F) * 3.1415927F * 0.15F));
                setY(model, "wingl2", getY(model, "wingl"));
                setY(model, "wingr", -(getY(model, "wingl")));
                setY(model, "wingr2", -(getY(model, "wingl")));
                return true;
            // Walking legs, mirrored wings and a two-part hat counter-spinning at 0.2 rad per
            // tick.
            case "ModelDeviantWitch":
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                // Math.sin in double: wingr yaws from -1 to 0 rad and wingl is its exact negation.
                setY(model, "wingr", (float)(-0.5D + Math.sin(ageInTicks * 0.1D) * 0.5D));
                setY(model, "wingl", (float)(0.5D - Math.sin(ageInTicks * 0.1D) * 0.5D));
                setY(model, "hatspin", ageInTicks * -0.2F);
                setY(model, "hatspin2", ageInTicks * 0.2F);
                return true;
            // Standard biped plus a second arm pair that uses sin instead of cos, so it swings a
            // quarter cycle out of step with the main arms.
            case "ModelDeviantWitherSkeleton":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "RightArm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "LeftArm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "RightArm2", sin(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "LeftArm2", sin(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // Same quadruped gait as the pig: diagonal pairs at 1.4 rad with head tracking.
            case "ModelDeviantWolf":
                {
                    float limbRange = 1.4F;
                    float limbSpeed = 0.6662F;
                    setX(model, "leg0", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setX(model, "leg1", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "leg2", cos(limbSwing * limbSpeed + 3.1415927F) * limbRange * limbSwingAmount);
                    setX(model, "leg3", cos(limbSwing * limbSpeed) * limbRange * limbSwingAmount);
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    return true;
                }
            // Zombie pose: two heads track the look, legs walk and arms hold forward near -pi/2
            // with an idle bob.
            case "ModelDeviantZombie":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                // Arms pitch from -2.042 to -1.100 rad; the left one is 100 ticks (10 rad) out of
                // phase and each extra arm part copies its side.
                setX(model, "armr", -(1.5707964F + cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F));
                setX(model, "armr2", getX(model, "armr"));
                setX(model, "arml", -(1.5707964F + cos((ageInTicks + 100.0F) * 0.1F) * 3.1415927F * 0.15F));
                setX(model, "arml2", getX(model, "arml"));
                return true;
            // Wings buzz at 1.5 rad per tick, a full flap about every 4.2 ticks, rolling up to
            // 0.471 rad in mirror.
            case "ModelFungfly":
                setZ(model, "WingL", cos(ageInTicks * 1.5F) * 3.1415927F * 0.15F);
                setZ(model, "WingR", -getZ(model, "WingL"));
                return true;
            // The whole body turns with the look yaw while the neck takes pitch; limbs swing 1.05
            // rad around slanted rest angles.
            case "ModelMushmerra":
                {
                    // Arms rest at -pi/8 and legs at +pi/8; at limbSwing 0 and full stride the
                    // right arm reaches 1.05 - 0.393 = 0.657 rad.
                    float armInitial = -0.3926991F;
                    float legInitial = 0.3926991F;
                    setY(model, "Body_1", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "Neck_1", (float) (headPitch * 0.017453293005625408));
                    setX(model, "Arm_Right_1", cos(limbSwing * 0.6662F) * 1.05F * limbSwingAmount + armInitial);
                    setX(model, "Arm_Left_1", cos(limbSwing * 0.6662F + 3.1415927F) * 1.05F * limbSwingAmount + armInitial);
                    setX(model, "Leg_Right_1", cos(limbSwing * 0.6662F) * 1.05F * limbSwingAmount + legInitial);
                    setX(model, "Leg_Left_1", cos(limbSwing * 0.6662F + 3.1415927F) * 1.05F * limbSwingAmount + legInitial);
                    return true;
                }
            // Identical to the mushmerra branch above, on the same part names.
            case "ModelMushmerraClone":
                {
                    float armInitial = -0.3926991F;
                    float legInitial = 0.3926991F;
                    setY(model, "Body_1", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "Neck_1", (float) (headPitch * 0.017453293005625408));
                    setX(model, "Arm_Right_1", cos(limbSwing * 0.6662F) * 1.05F * limbSwingAmount + armInitial);
                    setX(model, "Arm_Left_1", cos(limbSwing * 0.6662F + 3.1415927F) * 1.05F * limbSwingAmount + armInitial);
                    setX(model, "Leg_Right_1", cos(limbSwing * 0.6662F) * 1.05F * limbSwingAmount + legInitial);
                    setX(model, "Leg_Left_1", cos(limbSwing * 0.6662F + 3.1415927F) * 1.05F * limbSwingAmount + legInitial);
                    return true;
                }
            // Two legs in opposite phase with 0.8 rad amplitude and nothing else animated.
            case "ModelShroomite":
                setX(model, "Leg_Left_1", cos(limbSwing * 0.6662F) * 0.8F * limbSwingAmount);
                setX(model, "Leg_Right_1", cos(limbSwing * 0.6662F + 3.1415927F) * 0.8F * limbSwingAmount);
                return true;
            // Nine heads track the look, three wing parts per side beat in mirror, twelve leg
            // parts idle in unison, and tail and tentacles sway on the age clock.
            case "ModelGalaxyBeast":
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head3", (float) (headPitch * 0.017453293005625408));
                setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head4", (float) (headPitch * 0.017453293005625408));
                setY(model, "head4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head5", (float) (headPitch * 0.017453293005625408));
                setY(model, "head5", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head6", (float) (headPitch * 0.017453293005625408));
                setY(model, "head6", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head7", (float) (headPitch * 0.017453293005625408));
                setY(model, "head7", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head8", (float) (headPitch * 0.017453293005625408));
                setY(model, "head8", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head9", (float) (headPitch * 0.017453293005625408));
                setY(model, "head9", (float) (netHeadYaw * 0.017453293005625408));
                // Wing roll reaches 0.534 rad; every right wing part negates wingL.
                setZ(model, "wingL", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setZ(model, "wingLC1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setZ(model, "wingLC2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.17F);
                setZ(model, "wingR", -getZ(model, "wingL"));
                setZ(model, "wingRC1", -getZ(model, "wingL"));
                setZ(model, "wingRC2", -getZ(model, "wingL"));
                // All leg parts pitch 0.785 plus or minus 0.157 rad on a slow 0.06 rate, ignoring
                // stride, so the legs drift while the mob stands or moves.
                setX(model, "legfr", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legfrt", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legfrb", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legbr", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legbrt", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legbrb", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legfl", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legflt", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legflb", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legbl", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legblt", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                setX(model, "legblb", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F + 0.7853982F);
                // Tail segments share one sway but sit progressively lower: about -0.2, -0.549,
                // -0.758 and then -0.985 rad for the last three.
                setX(model, "tail1", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F - 0.2F);
                setX(model, "tail2", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F - 0.34906587F - 0.2F);
                setX(model, "tail3", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F - 0.55850536F - 0.2F);
                setX(model, "tail4", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F - 0.7853982F - 0.2F);
                setX(model, "tail5", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F - 0.7853982F - 0.2F);
                setX(model, "tail6", cos(ageInTicks * 0.06F) * 3.1415927F * 0.05F - 0.7853982F - 0.2F);
                // Nine tentacles pitch 0.55 plus or minus 0.157 rad in step.
                setX(model, "tentacle1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle4", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle5", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle6", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle7", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle8", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle9", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                return true;
            // Angles are built in degrees with lerp and converted to radians; trig01 maps sin from
            // -1..1 to 0..1 first.
            case "ModelGalaxyDragon":
                // At sin = 0 the amount is 0.5, giving 0 degrees; at sin = 1 it is 15 degrees,
                // 0.262 rad. Tail_3 runs 5 ticks behind Tail_2, 1 rad on the age/5 cycle.
                setY(model, "Tail_2", (float) (lerp(-15.0, 15.0, trig01(sin((ageInTicks - 5.0F) / 5.0F))) * 0.017453293005625408));
                setY(model, "Tail_3", (float) (lerp(-15.0, 15.0, trig01(sin((ageInTicks - 10.0F) / 5.0F))) * 0.017453293005625408));
                // The jaw moves between 32.5 degrees (sin = -1, 0.567 rad) and 25.5 degrees (sin =
                // 1, 0.445 rad) on a slower age/7 cycle.
                setX(model, "JawBottom", (float) (lerp(32.5, 25.5, trig01(sin((ageInTicks + 10.0F) / 7.0F))) * 0.017453293005625408));
                return true;
            // Five tentacles sway together, five heads track the look, and the weapon and shield
            // follow the right and left arm swings.
            case "ModelGalaxyGladiator":
                setX(model, "tentacle1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle4", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle5", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head3", (float) (headPitch * 0.017453293005625408));
                setY(model, "head4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head4", (float) (headPitch * 0.017453293005625408));
                setY(model, "head5", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head5", (float) (headPitch * 0.017453293005625408));
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "weapon", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "shield", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            case "ModelGalaxyGulper":
                {
                    // Twelve bone sets ripple 2 ticks apart (0.2 rad): each lbone rolls 0.55 to
                    // 1.05 rad, its rbone negates it and its fbone takes the same value as pitch.
                    setZ(model, "lbone1", 0.8F + 0.25F * sin((ageInTicks + 0.0F) * 0.1F));
                    setZ(model, "rbone1", -getZ(model, "lbone1"));
                    setX(model, "fbone1", getZ(model, "lbone1"));
                    setZ(model, "lbone2", 0.8F + 0.25F * sin((ageInTicks + 2.0F) * 0.1F));
                    setZ(model, "rbone2", -getZ(model, "lbone2"));
                    setX(model, "fbone2", getZ(model, "lbone2"));
                    setZ(model, "lbone3", 0.8F + 0.25F * sin((ageInTicks + 4.0F) * 0.1F));
                    setZ(model, "rbone3", -getZ(model, "lbone3"));
                    setX(model, "fbone3", getZ(model, "lbone3"));
                    setZ(model, "lbone4", 0.8F + 0.25F * sin((ageInTicks + 6.0F) * 0.1F));
                    setZ(model, "rbone4", -getZ(model, "lbone4"));
                    setX(model, "fbone4", getZ(model, "lbone4"));
                    setZ(model, "lbone5", 0.8F + 0.25F * sin((ageInTicks + 8.0F) * 0.1F));
                    setZ(model, "rbone5", -getZ(model, "lbone5"));
                    setX(model, "fbone5", getZ(model, "lbone5"));
                    setZ(model, "lbone6", 0.8F + 0.25F * sin((ageInTicks + 10.0F) * 0.1F));
                    setZ(model, "rbone6", -getZ(model, "lbone6"));
                    setX(model, "fbone6", getZ(model, "lbone6"));
                    setZ(model, "lbone7", 0.8F + 0.25F * sin((ageInTicks + 12.0F) * 0.1F));
                    setZ(model, "rbone7", -getZ(model, "lbone7"));
                    setX(model, "fbone7", getZ(model, "lbone7"));
                    setZ(model, "lbone8", 0.8F + 0.25F * sin((ageInTicks + 14.0F) * 0.1F));
                    setZ(model, "rbone8", -getZ(model, "lbone8"));
                    setX(model, "fbone8", getZ(model, "lbone8"));
                    setZ(model, "lbone9", 0.8F + 0.25F * sin((ageInTicks + 16.0F) * 0.1F));
                    setZ(model, "rbone9", -getZ(model, "lbone9"));
                    setX(model, "fbone9", getZ(model, "lbone9"));
                    setZ(model, "lbone10", 0.8F + 0.25F * sin((ageInTicks + 18.0F) * 0.1F));
                    setZ(model, "rbone10", -getZ(model, "lbone10"));
                    setX(model, "fbone10", getZ(model, "lbone10"));
                    setZ(model, "lbone11", 0.8F + 0.25F * sin((ageInTicks + 20.0F) * 0.1F));
                    setZ(model, "rbone11", -getZ(model, "lbone11"));
                    setX(model, "fbone11", getZ(model, "lbone11"));
                    setZ(model, "lbone12", 0.8F + 0.25F * sin((ageInTicks + 22.0F) * 0.1F));
                    setZ(model, "rbone12", -getZ(model, "lbone12"));
                    setX(model, "fbone12", getZ(model, "lbone12"));
                    // Three spine parts share one slow 0.35 rad sway around 0.6, 0.43 and 0.17 rad
                    // rest pitches.
                    setX(model, "spine1", 0.6F + 0.35F * sin(ageInTicks * 0.05F));
                    setX(model, "spine2", 0.43F + 0.35F * sin(ageInTicks * 0.05F));
                    setX(model, "spine3", 0.17F + 0.35F * sin(ageInTicks * 0.05F));
                    float degreeAge = ageInTicks % 360.0F;
                    float rad = (float)radians(degreeAge);
                    return true;
                }
            // Tentacles and five heads as on the gladiator; only the left arm walks and the globe
            // turns at 0.02 rad per tick.
            case "ModelGalaxySorcerer":
                setX(model, "tentacle1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle4", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setX(model, "tentacle5", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.55F);
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head3", (float) (headPitch * 0.017453293005625408));
                setY(model, "head4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head4", (float) (headPitch * 0.017453293005625408));
                setY(model, "head5", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head5", (float) (headPitch * 0.017453293005625408));
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setY(model, "globe", ageInTicks * 0.02F);
                return true;
            // Same flap pattern as the atlas spire with a slower orb spin and no ring.
            case "ModelGalaxySpire":
                setY(model, "orb", ageInTicks * 0.02F);
                setX(model, "flap1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F);
                setX(model, "flap2", -1.0F * (cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F));
                setX(model, "flap3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.5F);
                setX(model, "flap4", -1.0F * (cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.5F));
                setZ(model, "flap5", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F);
                setZ(model, "flap7", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.5F);
                setZ(model, "flap6", -1.0F * (cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F + 0.3F));
                setZ(model, "flap8", -1.0F * (cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F + 0.5F));
                return true;
            // Five heads track the look with an extra pi/6 pitch, three stars roll together from
            // different starting angles, and two limb sets walk.
            case "ModelStarfiend":
                setY(model, "head1", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head1", (float) (headPitch * 0.017453293005625408 + 0.5235987901687622));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408 + 0.5235987901687622));
                setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head3", (float) (headPitch * 0.017453293005625408 + 0.5235987901687622));
                setY(model, "head4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head4", (float) (headPitch * 0.017453293005625408 + 0.5235987901687622));
                setY(model, "head5", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head5", (float) (headPitch * 0.017453293005625408 + 0.5235987901687622));
                setZ(model, "star", ageInTicks * 0.02F);
                // The stars share the 0.02 rad per tick roll, so their fixed offsets are kept as
                // they turn.
                setZ(model, "star2", ageInTicks * 0.02F + 2.09F);
                setZ(model, "star3", ageInTicks * 0.02F + 4.11879F);
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                // The second legs and arms repeat the first set's formulas, so both sets move in
                // step.
                setX(model, "legr2", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl2", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armr2", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml2", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // Head, inner head and six horns share the look yaw; each horn pair has a fixed
            // backward pitch offset of pi/4, pi/6 and 0.122 rad.
            case "ModelAspect":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "headinside", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headinside", (float) (headPitch * 0.017453293005625408));
                setY(model, "horn1", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "horn1", (float) (headPitch * 0.017453293005625408 - 0.7853981852531433));
                setY(model, "horn2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "horn2", (float) (headPitch * 0.017453293005625408 - 0.7853981852531433));
                setY(model, "horn3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "horn3", (float) (headPitch * 0.017453293005625408 - 0.5235987901687622));
                setY(model, "horn4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "horn4", (float) (headPitch * 0.017453293005625408 - 0.5235987901687622));
                setY(model, "horn5", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "horn5", (float) (headPitch * 0.017453293005625408 - 0.12217304855585098));
                setY(model, "horn6", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "horn6", (float) (headPitch * 0.017453293005625408 - 0.12217304855585098));
                // The back fin pitches -0.524 plus or minus 0.471 rad on the age clock while its
                // yaw follows the head.
                setX(model, "backfin", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F - 0.5235988F);
                setY(model, "backfin", (float) (netHeadYaw * 0.017453293005625408));
                return true;
            // Four eyes roll at 0.2 rad per tick; three arm parts copy arm_t1's pitch, which this
            // branch never writes, so they follow its existing value.
            case "ModelClinger":
                setZ(model, "eye1", ageInTicks * 0.2F);
                setZ(model, "eye2", ageInTicks * 0.2F);
                setZ(model, "eye3", ageInTicks * 0.2F);
                setZ(model, "eye4", ageInTicks * 0.2F);
                setX(model, "arm_r3", getX(model, "arm_t1"));
                setX(model, "arm_l1", getX(model, "arm_t1"));
                setX(model, "arm_l3", getX(model, "arm_t1"));
                return true;
            // Standard biped walk with no head tracking.
            case "ModelCyclos":
                {
                    setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                    setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                    setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                    setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                    float rot = 0.1F;
                    return true;
                }
            // Four floaters spin together at 0.6 rad per tick, about one turn every 10.5 ticks.
            case "ModelGloop":
                setY(model, "floater1", ageInTicks * 0.6F);
                setY(model, "floater2", ageInTicks * 0.6F);
                setY(model, "floater3", ageInTicks * 0.6F);
                setY(model, "floater4", ageInTicks * 0.6F);
                return true;
            // Four head parts roll at 0.133 rad per tick; each weapon follows its arm swing plus
            // 1.396 rad (80 degrees).
            case "ModelLabWarrior":
                setZ(model, "head1", ageInTicks * 0.13333334F);
                setZ(model, "head2", ageInTicks * 0.13333334F);
                setZ(model, "head3", ageInTicks * 0.13333334F);
                setZ(model, "head4", ageInTicks * 0.13333334F);
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "wepr", (float) (1.3962634404500325 + cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F));
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "wepl", (float) (1.3962634404500325 + cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F));
                return true;
            // Head parts spin as on the warrior; three staff parts follow the right arm plus 0.698
            // rad (40 degrees).
            case "ModelLabWizard":
                setZ(model, "head1", ageInTicks * 0.13333334F);
                setZ(model, "head2", ageInTicks * 0.13333334F);
                setZ(model, "head3", ageInTicks * 0.13333334F);
                setZ(model, "head4", ageInTicks * 0.13333334F);
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "staff1", (float) (0.6981317202250162 + cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F));
                setX(model, "staff2", (float) (0.6981317202250162 + cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F));
                setX(model, "staff3", (float) (0.6981317202250162 + cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F));
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // The body rolls 0.3 rad slowly, both legs share one pitch between 0.15 and 0.75 rad,
            // and four wing parts beat on one sine.
            case "ModelNat":
                setZ(model, "Body", 0.3F * sin(ageInTicks * 0.05F));
                setX(model, "Leg1", 0.45F + 0.3F * sin(ageInTicks * 0.1F));
                setX(model, "Leg2", getX(model, "Leg1"));
                // WingL pitch swings 0.5 rad at rate 0.4 and its roll is set equal to it; right
                // wings keep the pitch but negate the roll.
                setX(model, "WingL", 0.5F * sin(ageInTicks * 0.4F));
                setZ(model, "WingL", getX(model, "WingL"));
                setX(model, "WingL2", getX(model, "WingL"));
                setZ(model, "WingL2", getX(model, "WingL"));
                setX(model, "WingR", getX(model, "WingL"));
                setZ(model, "WingR", -getX(model, "WingL"));
                setX(model, "WingR2", getX(model, "WingL"));
                setZ(model, "WingR2", -getX(model, "WingL"));
                return true;
            // Three heads and a glass part track the look; legs and arms are copied from a lead
            // part per side, and lantern, orb and shields move on the age clock.
            case "ModelPuzzleMaster":
                setY(model, "Head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Head", (float) (headPitch * 0.017453293005625408));
                setY(model, "Head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Head2", (float) (headPitch * 0.017453293005625408));
                setY(model, "Head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Head3", (float) (headPitch * 0.017453293005625408));
                setY(model, "Glass", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Glass", (float) (headPitch * 0.017453293005625408));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "RightLeg2", getX(model, "RightLeg"));
                setX(model, "RightLeg3", getX(model, "RightLeg"));
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg2", getX(model, "LeftLeg"));
                setX(model, "LeftLeg3", getX(model, "LeftLeg"));
                // Arms hang slightly back and sway 0.471 rad: the right around -0.1, the left
                // around -0.25 and 100 ticks (5 rad at rate 0.05) later.
                setX(model, "RightArm", -(0.1F + cos(ageInTicks * 0.05F) * 3.1415927F * 0.15F));
                setX(model, "RightArm2", getX(model, "RightArm"));
                setX(model, "RightArm3", getX(model, "RightArm"));
                setX(model, "LeftArm", -(0.25F + cos((ageInTicks + 100.0F) * 0.05F) * 3.1415927F * 0.15F));
                setX(model, "LeftArm2", getX(model, "LeftArm"));
                setX(model, "LeftArm3", getX(model, "LeftArm"));
                // The lantern chain swings 0.5 rad at rate 0.2; two more links copy it.
                setX(model, "ChainLantern", 0.5F * sin(ageInTicks * 0.2F));
                setX(model, "ChainLantern2", getX(model, "ChainLantern"));
                setX(model, "ChainLantern3", getX(model, "ChainLantern"));
                setZ(model, "Orb", ageInTicks * 0.25F);
                setZ(model, "Orb2", getZ(model, "Orb"));
                setZ(model, "Orb3", getZ(model, "Orb"));
                // Shield and its odd copies spin forward at 0.25 rad per tick, Shield2 and its
                // copies backward at 0.4.
                setX(model, "Shield", ageInTicks * 0.25F);
                setX(model, "Shield2", ageInTicks * -0.4F);
                setX(model, "Shield3", getX(model, "Shield"));
                setX(model, "Shield4", getX(model, "Shield2"));
                setX(model, "Shield5", getX(model, "Shield"));
                setX(model, "Shield6", getX(model, "Shield2"));
                return true;
            // Four-legged walker: Leg1 uses cos and Leg2 sin of the same phase, each with a pitch
            // up to 0.7 rad and a roll of half that.
            case "ModelSentry":
                setX(model, "Leg1", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setZ(model, "Leg1", 0.5F * cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "Leg2", sin(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setZ(model, "Leg2", 0.5F * sin(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                // Legs 3 and 4 keep the pitch of 1 and 2 but negate the roll, mirroring the
                // sideways sway.
                setX(model, "Leg3", getX(model, "Leg1"));
                setZ(model, "Leg3", -getZ(model, "Leg1"));
                setX(model, "Leg4", getX(model, "Leg2"));
                setZ(model, "Leg4", -getZ(model, "Leg2"));
                setY(model, "Tower", ageInTicks * 0.1F);
                return true;
            // Four copies of head, legs and arms: each lead part is computed once and the others
            // copy it, so all four figures move as one.
            case "ModelTornIndividual":
                setY(model, "Head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Head", (float) (headPitch * 0.017453293005625408));
                setY(model, "Head2", getY(model, "Head"));
                setX(model, "Head2", getX(model, "Head"));
                setY(model, "Head3", getY(model, "Head"));
                setX(model, "Head3", getX(model, "Head"));
                setY(model, "Head4", getY(model, "Head"));
                setX(model, "Head4", getX(model, "Head"));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "RightLeg2", getX(model, "RightLeg"));
                setX(model, "RightLeg3", getX(model, "RightLeg"));
                setX(model, "RightLeg4", getX(model, "RightLeg"));
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg2", getX(model, "LeftLeg"));
                setX(model, "LeftLeg3", getX(model, "LeftLeg"));
                setX(model, "LeftLeg4", getX(model, "LeftLeg"));
                // Arms are held forward near -pi/2 with a 0.471 rad bob; the left is 100 ticks
                // later in phase.
                setX(model, "RightArm", -(1.5707964F + cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F));
                setX(model, "RightArm2", getX(model, "RightArm"));
                setX(model, "RightArm3", getX(model, "RightArm"));
                setX(model, "RightArm4", getX(model, "RightArm"));
                setX(model, "LeftArm", -(1.5707964F + cos((ageInTicks + 100.0F) * 0.1F) * 3.1415927F * 0.15F));
                setX(model, "LeftArm2", getX(model, "LeftArm"));
                setX(model, "LeftArm3", getX(model, "LeftArm"));
                setX(model, "LeftArm4", getX(model, "LeftArm"));
                return true;
            // The body spins at 0.2 rad per tick; legs 1 and 2 pitch in opposition and legs 3 and
            // 4 roll in opposition, each 0.5 rad.
            case "ModelVectosect":
                setY(model, "Body", ageInTicks * 0.2F);
                setX(model, "leg1", 0.5F * sin(ageInTicks * 0.2F));
                setX(model, "leg2", -(getX(model, "leg1")));
                setZ(model, "leg3", 0.5F * sin(ageInTicks * 0.2F));
                setZ(model, "leg4", -(getZ(model, "leg3")));
                return true;
            // Same spin scheme as the healing orb: spin forward, inside and outside backward
            // together.
            case "ModelAuraOfAllegiance":
                setY(model, "spin", ageInTicks * 0.05F);
                setY(model, "inside", ageInTicks * -0.02F);
                setY(model, "outside", ageInTicks * -0.02F);
                return true;
            // Four rotors spin together at 0.6 rad per tick.
            case "ModelBombDrone":
                setY(model, "Rotor1", ageInTicks * 0.6F);
                setY(model, "Rotor2", ageInTicks * 0.6F);
                setY(model, "Rotor3", ageInTicks * 0.6F);
                setY(model, "Rotor4", ageInTicks * 0.6F);
                return true;
            // Leg, arm, body, head and six spine parts: the head pitch compensates for the body's
            // lean and the spines sway in mirrored pairs.
            case "ModelCaveTerror":
                // Leg pitch and roll run on different stride rates, 0.3662 and 0.2662, with 0.5
                // and 0.4 rad amplitudes at full stride.
                setX(model, "LeftLeg", cos(limbSwing * 0.3662F + 3.1415927F) * limbSwingAmount * 0.5F);
                setZ(model, "LeftLeg", 0.8F * cos(limbSwing * 0.2662F + 3.1415927F) * limbSwingAmount * 0.5F);
                // RightLeg copies the pitch and negates the roll, and RightArm mirrors LeftArm's
                // roll of -0.4 to 0 rad.
                setX(model, "RightLeg", getX(model, "LeftLeg"));
                setZ(model, "RightLeg", -getZ(model, "LeftLeg"));
                setZ(model, "LeftArm", -0.2F + 0.2F * sin(ageInTicks * 0.2F));
                setZ(model, "RightArm", -getZ(model, "LeftArm"));
                // Body pitch runs from 0 to 1.2 rad about every 63 ticks.
                setX(model, "Body", 0.6F + 0.6F * sin(ageInTicks * 0.1F));
                setY(model, "Head", (float) (netHeadYaw * 0.017453293005625408));
                // Subtracting the body pitch keeps the head's facing steady as the body leans,
                // e.g. headPitch 0 and body 0.6 give head pitch -0.6.
                setX(model, "Head", (float) (headPitch * 0.017453293005625408 - getX(model, "Body")));
                // All six spines first copy spine1's 0.3 rad pitch; their yaws are then set
                // pairwise, with spines 2, 3 and 6 negating 1, 4 and 5.
                setX(model, "spine1", 0.3F * sin(ageInTicks * 0.05F));
                setX(model, "spine2", getX(model, "spine1"));
                setX(model, "spine3", getX(model, "spine1"));
                setX(model, "spine4", getX(model, "spine1"));
                setX(model, "spine5", getX(model, "spine1"));
                setX(model, "spine6", getX(model, "spine1"));
                setY(model, "spine1", 0.55F + 0.3F * sin(ageInTicks * 0.15F));
                setY(model, "spine4", 0.55F + 0.3F * cos(ageInTicks * 0.15F));
                setY(model, "spine5", 0.55F - 0.3F * sin(ageInTicks * 0.15F));
                setY(model, "spine2", -(getY(model, "spine1")));
                setY(model, "spine3", -(getY(model, "spine4")));
                setY(model, "spine6", -(getY(model, "spine5")));
                return true;
            // Body leans 0.1 to 0.5 rad; heads follow the look plus half the body lean, strands
            // ripple and arm segments fold in mirror.
            case "ModelDoomsday":
                setX(model, "Body", 0.3F + cos(ageInTicks * 0.05F) * 0.2F);
                setY(model, "Head", (float) (netHeadYaw * 0.017453293005625408));
                // Adding half the body pitch keeps the head partly tilted with the body, e.g. body
                // 0.4 adds 0.2 rad.
                setX(model, "Head", (float) (headPitch * 0.017453293005625408 + getX(model, "Body") / 2.0F));
                setX(model, "Head2", getX(model, "Head"));
                setY(model, "Head2", getY(model, "Head"));
                // Strands 1 to 6 pitch 0 to 0.2 rad in 10-tick (1 rad) steps; strands 7 to 10 roll
                // in 15-tick steps.
                setX(model, "Strand1", 0.1F + cos(ageInTicks * 0.1F) * 0.1F);
                setX(model, "Strand2", 0.1F + cos((ageInTicks + 10.0F) * 0.1F) * 0.1F);
                setX(model, "Strand3", 0.1F + cos((ageInTicks + 20.0F) * 0.1F) * 0.1F);
                setX(model, "Strand4", 0.1F + cos((ageInTicks + 30.0F) * 0.1F) * 0.1F);
                setX(model, "Strand5", 0.1F + cos((ageInTicks + 40.0F) * 0.1F) * 0.1F);
                setX(model, "Strand6", 0.1F + cos((ageInTicks + 50.0F) * 0.1F) * 0.1F);
                setZ(model, "Strand7", 0.1F + cos(ageInTicks * 0.1F) * 0.1F);
                setZ(model, "Strand8", 0.1F + cos((ageInTicks + 15.0F) * 0.1F) * 0.1F);
                setZ(model, "Strand9", 0.1F + cos((ageInTicks + 30.0F) * 0.1F) * 0.1F);
                setZ(model, "Strand10", 0.1F + cos((ageInTicks + 45.0F) * 0.1F) * 0.1F);
                // LeftArm yaws 0.349 plus or minus 0.07 and three lower segments roll around fixed
                // angles; right segments negate their left counterparts after them.
                setY(model, "LeftArm", 0.3491F + sin(ageInTicks * 0.08F) * 0.07F);
                setY(model, "RightArm", -getY(model, "LeftArm"));
                setZ(model, "LeftArm2", -2.3562F + sin(ageInTicks * 0.11F) * 0.1F);
                setZ(model, "LeftArm3", -1.5708F - sin(ageInTicks * 0.11F) * 0.1F);
                setZ(model, "LeftArm4", -1.0472F + cos(ageInTicks * 0.11F) * 0.1F);
                setZ(model, "RightArm2", -getZ(model, "LeftArm2"));
                setZ(model, "RightArm3", -getZ(model, "LeftArm3"));
                setZ(model, "RightArm4", -getZ(model, "LeftArm4"));
                return true;
            // Body pitch 0.2 to 1.2 rad, three-segment wings with shrinking amplitude, twelve legs
            // in two mirrored rows and four face tendrils a quarter cycle apart.
            case "ModelScorpwing":
                setX(model, "body", 0.7F + cos(ageInTicks * 0.05F) * 0.5F);
                // Wing segment yaw amplitudes fall from 0.5 to 0.2 to 0.1 rad outward; right
                // segments negate left.
                setY(model, "leftWing", cos(ageInTicks * 0.1F) * 0.5F);
                setY(model, "leftWingMid", cos(ageInTicks * 0.1F) * 0.2F);
                setY(model, "leftWingTip", cos(ageInTicks * 0.1F) * 0.1F);
                setY(model, "rightWing", -getY(model, "leftWing"));
                setY(model, "rightWingMid", -getY(model, "leftWingMid"));
                setY(model, "rightWingTip", -getY(model, "leftWingTip"));
                // Legs 1 to 6 yaw around 0.45 and legs 7 to 12 around -0.45, 0.25 rad each; each
                // pair is 5 ticks (1.25 rad) later than the one before.
                setY(model, "Leg1", 0.45F + 0.25F * sin(0.25F * (ageInTicks + 0.0F)));
                setY(model, "Leg7", -0.45F + 0.25F * sin(0.25F * (ageInTicks + 0.0F)));
                setY(model, "Leg2", 0.45F + 0.25F * sin(0.25F * (ageInTicks + 5.0F)));
                setY(model, "Leg8", -0.45F + 0.25F * sin(0.25F * (ageInTicks + 5.0F)));
                setY(model, "Leg3", 0.45F + 0.25F * sin(0.25F * (ageInTicks + 10.0F)));
                setY(model, "Leg9", -0.45F + 0.25F * sin(0.25F * (ageInTicks + 10.0F)));
                setY(model, "Leg4", 0.45F + 0.25F * sin(0.25F * (ageInTicks + 15.0F)));
                setY(model, "Leg10", -0.45F + 0.25F * sin(0.25F * (ageInTicks + 15.0F)));
                setY(model, "Leg5", 0.45F + 0.25F * sin(0.25F * (ageInTicks + 20.0F)));
                setY(model, "Leg11", -0.45F + 0.25F * sin(0.25F * (ageInTicks + 20.0F)));
                setY(model, "Leg6", 0.45F + 0.25F * sin(0.25F * (ageInTicks + 25.0F)));
                setY(model, "Leg12", -0.45F + 0.25F * sin(0.25F * (ageInTicks + 25.0F)));
                setX(model, "FaceTendril1", cos(ageInTicks * 0.2F) * 0.2F);
                setX(model, "FaceTendril2", sin(ageInTicks * 0.2F) * 0.2F);
                setX(model, "FaceTendril3", -sin(ageInTicks * 0.2F) * 0.2F);
                setX(model, "FaceTendril4", -cos(ageInTicks * 0.2F) * 0.2F);
                return true;
            // Fast buzzing wings and arms that sway on pitch and yaw in exact mirror.
            case "ModelScreamer":
                {
                    float wingSpeed = 2.5F;
                    float wingRange = 0.12F;
                    float armSpeed = 0.15F;
                    float armRangeZ = 0.1F;
                    float armRangeY = 0.15F;
                    float armInitial = 0.61F;
                    float pincerInitial = 0.61F - getX(model, "Body");
                    // Wing speed 2.5 rad per tick gives a beat about every 2.5 ticks; the pi shift
                    // makes WingRight roll the exact negative of WingLeft.
                    setZ(model, "WingLeft", cos(ageInTicks * wingSpeed) * wingRange);
                    setZ(model, "WingRight", cos(ageInTicks * wingSpeed + 3.1415927F) * wingRange);
                    // ArmLeft rolls 0.51 to 0.71 rad; ArmRight's pi shift and subtracted rest make
                    // it the exact negative of the left on both roll and yaw.
                    setZ(model, "ArmLeft", cos(ageInTicks * armSpeed) * armRangeZ + armInitial);
                    setZ(model, "ArmRight", cos(ageInTicks * armSpeed + 3.1415927F) * armRangeZ - armInitial);
                    setY(model, "ArmLeft", cos(ageInTicks * armSpeed) * armRangeY);
                    setY(model, "ArmRight", cos(ageInTicks * armSpeed + 3.1415927F) * armRangeY);
                    int ageInTicksInt = (int)ageInTicks;
                    return true;
                }
            // Both mouth parts pitch from -1.4 to 0 rad; the body turns at 0.05 rad per tick.
            case "ModelSkyre":
                setX(model, "Mouth1", -0.7F + 0.7F * sin(ageInTicks * 0.1F));
                setX(model, "Mouth2", getX(model, "Mouth1"));
                setY(model, "Body", ageInTicks * 0.05F);
                return true;
            case "ModelTorpedon":
                {
                    // Tail1 rolls steadily at 0.05 rad per tick while swaying 0.5 rad on yaw, and
                    // the further segments sway less.
                    setZ(model, "Tail1", ageInTicks * 0.05F);
                    setY(model, "Tail1", 0.5F * sin(ageInTicks * 0.1F));
                    setY(model, "T1P2", 0.4F * sin(ageInTicks * 0.1F));
                    setY(model, "T1P2", 0.3F * sin(ageInTicks * 0.1F));
                    setY(model, "T1P3", 0.2F * sin(ageInTicks * 0.1F));
                    float mouthSpeed = 0.075F;
                    // MouthR yaws from -0.6 to 0 rad and MouthR2 mirrors it.
                    setY(model, "MouthR", -0.3F + 0.3F * sin(ageInTicks * 0.1F));
                    setY(model, "MouthR2", -getY(model, "MouthR"));
                    return true;
                }
            // Large fins and small tail fins roll in mirror, the middle and end of the body sway a
            // quarter cycle apart, and three tail parts pitch together.
            case "ModelNebulaGiant":
                {
                    float largeFinSpeed = 0.1F;
                    float largeFinRange = 0.6F;
                    float smallFinSpeed = 1.1F;
                    float smallFinRange = 0.15F;
                    float middleBodySpeed = 0.1F;
                    float middleBodyRange = 0.3F;
                    float tailSpeed = 0.15F;
                    float tailRange = 0.3F;
                    // Large fins roll 0.6 rad on a slow 0.1 rate while the tail fins flutter 0.15
                    // rad at 1.1 rad per tick.
                    setZ(model, "FinLeft", cos(ageInTicks * largeFinSpeed) * largeFinRange);
                    setZ(model, "FinRight", -cos(ageInTicks * largeFinSpeed) * largeFinRange);
                    setZ(model, "TailfinLeft", cos(ageInTicks * smallFinSpeed) * smallFinRange);
                    setZ(model, "TailfinRight", -cos(ageInTicks * smallFinSpeed) * smallFinRange);
                    // BodyMiddle uses cos and BodyEnd sin at the same rate, so the end lags the
                    // middle by a quarter cycle.
                    setY(model, "BodyMiddle", cos(ageInTicks * middleBodySpeed) * middleBodyRange);
                    setY(model, "BodyEnd", sin(ageInTicks * middleBodySpeed) * middleBodyRange);
                    // Tail parts pitch pi/8 plus or minus 0.3 rad.
                    setX(model, "TailP1", cos(ageInTicks * tailSpeed) * tailRange + 0.3926991F);
                    setX(model, "TailP2", cos(ageInTicks * tailSpeed) * tailRange + 0.3926991F);
                    setX(model, "TailP3", cos(ageInTicks * tailSpeed) * tailRange + 0.3926991F);
                    return true;
                }
            // Four tendrils sway on pitch and roll with the same value, tilting diagonally, and
            // four three-part legs ripple on the age clock.
            case "ModelNebulaGrunt":
                {
                    float tendrilSpeed = 0.2F;
                    float tendrilRange = 0.2F;
                    float legSpeed = 0.1F;
                    float legRange = 0.95F;
                    float legSpeedMiddle = 0.05F;
                    float legRangeMiddle = 0.3F;
                    float legSpeedTip = 0.1F;
                    float legRangeTip = 0.4F;
                    // Tendrils take cos, sin, -cos and -sin, each a quarter cycle after the
                    // previous, at 0.2 rad amplitude.
                    setX(model, "Tendril1", cos(ageInTicks * tendrilSpeed) * tendrilRange);
                    setX(model, "Tendril2", sin(ageInTicks * tendrilSpeed) * tendrilRange);
                    setX(model, "Tendril3", cos(ageInTicks * tendrilSpeed + 3.1415927F) * tendrilRange);
                    setX(model, "Tendril4", sin(ageInTicks * tendrilSpeed + 3.1415927F) * tendrilRange);
                    setZ(model, "Tendril1", cos(ageInTicks * tendrilSpeed) * tendrilRange);
                    setZ(model, "Tendril2", sin(ageInTicks * tendrilSpeed) * tendrilRange);
                    setZ(model, "Tendril3", cos(ageInTicks * tendrilSpeed + 3.1415927F) * tendrilRange);
                    setZ(model, "Tendril4", sin(ageInTicks * tendrilSpeed + 3.1415927F) * tendrilRange);
                    // Leg roots roll 0.95 rad, each leg 5 ticks later (0.5 rad of phase); middle
                    // segments move the other way at half the rate, so they are 0.25 rad apart.
                    setZ(model, "Leg1", sin(ageInTicks * legSpeed) * legRange);
                    setZ(model, "Leg2", sin((ageInTicks + 5.0F) * legSpeed) * legRange);
                    setZ(model, "Leg3", sin((ageInTicks + 10.0F) * legSpeed) * legRange);
                    setZ(model, "Leg4", sin((ageInTicks + 15.0F) * legSpeed) * legRange);
                    setZ(model, "Leg1P2", -sin(ageInTicks * legSpeedMiddle) * legRangeMiddle);
                    setZ(model, "Leg2P2", -sin((ageInTicks + 5.0F) * legSpeedMiddle) * legRangeMiddle);
                    setZ(model, "Leg3P2", -sin((ageInTicks + 10.0F) * legSpeedMiddle) * legRangeMiddle);
                    setZ(model, "Leg4P2", -sin((ageInTicks + 15.0F) * legSpeedMiddle) * legRangeMiddle);
                    setZ(model, "Leg1P3", sin(ageInTicks * legSpeedTip) * legRangeTip);
                    setZ(model, "Leg2P3", sin((ageInTicks + 5.0F) * legSpeedTip) * legRangeTip);
                    setZ(model, "Leg3P3", sin((ageInTicks + 10.0F) * legSpeedTip) * legRangeTip);
                    setZ(model, "Leg4P3", sin((ageInTicks + 15.0F) * legSpeedTip) * legRangeTip);
                    return true;
                }
            // Arm segments yaw 0.4 rad in two phases 5 ticks (1 rad) apart; the bottom spins and
            // wobbles, with Bottom2 copying it.
            case "ModelNebulaWizard":
                {
                    float armSpeed = 0.2F;
                    float armRange = 0.4F;
                    setY(model, "ArmLeft1", cos(ageInTicks * armSpeed) * armRange);
                    setY(model, "ArmLeft3", cos(ageInTicks * armSpeed) * armRange);
                    setY(model, "ArmLeft2", cos((ageInTicks + 5.0F) * armSpeed) * armRange);
                    setY(model, "ArmLeft4", cos((ageInTicks + 5.0F) * armSpeed) * armRange);
                    setY(model, "ArmRight1", cos(ageInTicks * armSpeed) * armRange);
                    setY(model, "ArmRight3", cos(ageInTicks * armSpeed) * armRange);
                    setY(model, "ArmRight2", cos((ageInTicks + 5.0F) * armSpeed) * armRange);
                    setY(model, "ArmRight4", cos((ageInTicks + 5.0F) * armSpeed) * armRange);
                    setY(model, "Bottom", 0.1F * ageInTicks);
                    setZ(model, "Bottom", 0.2F * sin(ageInTicks * 0.2F));
                    setY(model, "Bottom2", getY(model, "Bottom"));
                    setZ(model, "Bottom2", getZ(model, "Bottom"));
                    return true;
                }
            // Eight legs with two sub-segments each ripple in 5-tick steps, and the glow orb yaws
            // on a slow sine.
            case "ModelCrabulon":
                {
                    float tentacleSpeed = 0.1F;
                    float tentacleRange = 0.95F;
                    float tentacleSpeedMiddle = 0.05F;
                    float tentacleRangeMiddle = 0.3F;
                    float tentacleSpeedTip = 0.1F;
                    float tentacleRangeTip = 0.4F;
                    float cubeSpeed = 0.04F;
                    // Legs 1, 3, 8, 7 take positive sines and 2, 4, 5, 6 negative ones, stepped 5
                    // ticks (0.5 rad) apart, each up to 0.95 rad.
                    setX(model, "Leg1", sin(ageInTicks * tentacleSpeed) * tentacleRange);
                    setX(model, "Leg3", sin((ageInTicks + 5.0F) * tentacleSpeed) * tentacleRange);
                    setX(model, "Leg8", sin((ageInTicks + 10.0F) * tentacleSpeed) * tentacleRange);
                    setX(model, "Leg7", sin((ageInTicks + 15.0F) * tentacleSpeed) * tentacleRange);
                    setX(model, "Leg2", -sin((ageInTicks + 20.0F) * tentacleSpeed) * tentacleRange);
                    setX(model, "Leg4", -sin((ageInTicks + 25.0F) * tentacleSpeed) * tentacleRange);
                    setX(model, "Leg5", -sin((ageInTicks + 30.0F) * tentacleSpeed) * tentacleRange);
                    setX(model, "Leg6", -sin((ageInTicks + 35.0F) * tentacleSpeed) * tentacleRange);
                    // Middle segments use half the rate and reversed sign with 0.3 rad; tip
                    // segments use the root rate with 0.4 rad and the root's sign.
                    setX(model, "Leg1Sub", -sin(ageInTicks * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setX(model, "Leg1Sub5", -sin((ageInTicks + 5.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setX(model, "Leg1Sub15", -sin((ageInTicks + 10.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setX(model, "Leg1Sub13", -sin((ageInTicks + 15.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setX(model, "Leg1Sub3", sin((ageInTicks + 20.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setX(model, "Leg1Sub7", sin((ageInTicks + 25.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setX(model, "Leg1Sub9", sin((ageInTicks + 30.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setX(model, "Leg1Sub11", sin((ageInTicks + 35.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setX(model, "Leg1Sub2", sin(ageInTicks * tentacleSpeedTip) * tentacleRangeTip);
                    setX(model, "Leg1Sub6", sin((ageInTicks + 5.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setX(model, "Leg1Sub16", sin((ageInTicks + 10.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setX(model, "Leg1Sub14", sin((ageInTicks + 15.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setX(model, "Leg1Sub4", -sin((ageInTicks + 20.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setX(model, "Leg1Sub8", -sin((ageInTicks + 25.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setX(model, "Leg1Sub10", -sin((ageInTicks + 30.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setX(model, "Leg1Sub12", -sin((ageInTicks + 35.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    // The orb yaws a full plus or minus 1 rad on a rate of 0.04, about every 157
                    // ticks.
                    setY(model, "GlowOrb", sin(ageInTicks * cubeSpeed));
                    return true;
                }
            // Body sway, back tendrils and head fins move on the age clock; the int ageOffset of 4
            // is added to ageInTicks as a float.
            case "ModelDoublerang":
                {
                    float tailSpeed = 0.2F;
                    float tailRange = 0.35F;
                    float tendrilSpeed = 0.1F;
                    float tendrilRange = 0.6F;
                    float tipRange = 0.29F;
                    float finSpeedY = 0.35F;
                    float finRangeY = 0.35F;
                    float finSpeedZ = 0.15F;
                    float finRangeZ = 0.2F;
                    float swingScalar = 0.0002F;
                    int ageOffset = 4;
                    // The body middle yaws up to 0.35 rad at rate 0.2.
                    setY(model, "BodyMiddle", -sin(ageInTicks * tailSpeed) * tailRange);
                    // Top tendrils lead and bottom ones run 4 ticks (0.4 rad) later in the
                    // opposite sign; the second segments repeat this with 0.29 rad.
                    setX(model, "BackTop1", sin(ageInTicks * tendrilSpeed) * tendrilRange);
                    setX(model, "BackBot1", -sin((ageInTicks + ageOffset) * tendrilSpeed) * tendrilRange);
                    setX(model, "BackTop2", sin(ageInTicks * tendrilSpeed) * tipRange);
                    setX(model, "BackBot2", -sin((ageInTicks + ageOffset) * tendrilSpeed) * tipRange);
                    // Head fins sway on yaw at rate 0.35 and roll at 0.15, the bottom fin 4 ticks
                    // behind the top.
                    setY(model, "HeadFinTop", sin(ageInTicks * finSpeedY) * finRangeY);
                    setY(model, "HeadFinBottom", sin((ageInTicks + ageOffset) * finSpeedY) * finRangeY);
                    setZ(model, "HeadFinTop", sin(ageInTicks * finSpeedZ) * finRangeZ);
                    setZ(model, "HeadFinBottom", sin((ageInTicks + ageOffset) * finSpeedZ) * finRangeZ);
                    return true;
                }
            case "ModelEelshark":
                {
                    float bodySpeed = 0.1F;
                    float bodyRange = 0.1F;
                    int ageOffset = 2;
                    // Body end and tail share one 0.1 rad yaw sway about every 63 ticks.
                    setY(model, "BodyEnd", sin(ageInTicks * bodySpeed) * bodyRange);
                    setY(model, "Tail", sin(ageInTicks * bodySpeed) * bodyRange);
                    return true;
                }
            case "ModelGlowfish":
                {
                    float tailSpeed = 0.15F;
                    float tailRange = 0.5F;
                    float frontFinSpeed = 0.15F;
                    float frontFinRange = 0.4F;
                    float rearFinSpeed = 0.65F;
                    float rearFinRange = 0.3F;
                    int ageOffset = 4;
                    // Both body ends follow cos while the middle follows -sin, putting the middle
                    // a quarter cycle off the ends, 0.5 rad each.
                    setY(model, "BodyEnd", cos(ageInTicks * tailSpeed) * tailRange);
                    setY(model, "BodyEnd2", cos(ageInTicks * tailSpeed) * tailRange);
                    setY(model, "BodyMiddle", -sin(ageInTicks * tailSpeed) * tailRange);
                    // Front fins roll 0.4 rad in mirror, 4 ticks (0.6 rad) ahead; tail fins
                    // flutter at 0.65 rad per tick, the second pair a quarter cycle later.
                    setZ(model, "FinLeft", sin((ageInTicks + ageOffset) * frontFinSpeed) * frontFinRange);
                    setZ(model, "FinRight", -sin((ageInTicks + ageOffset) * frontFinSpeed) * frontFinRange);
                    setZ(model, "TailfinLeft", sin(ageInTicks * rearFinSpeed) * rearFinRange);
                    setZ(model, "TailfinRight", -sin(ageInTicks * rearFinSpeed) * rearFinRange);
                    setZ(model, "TailfinLeft2", cos(ageInTicks * rearFinSpeed) * rearFinRange);
                    setZ(model, "TailfinRight2", -cos(ageInTicks * rearFinSpeed) * rearFinRange);
                    return true;
                }
            case "ModelLongfin":
                {
                    float tailSpeed = 0.15F;
                    float tailRange = 0.5F;
                    float bodyRange = 0.2F;
                    float frontFinSpeed = 0.15F;
                    float frontFinRange = 0.4F;
                    float rearFinSpeed = 0.65F;
                    float rearFinRange = 0.3F;
                    float swingScalar = 0.0005F;
                    int ageOffset = 4;
                    // The body middle yaws 0.2 rad, front fins roll 0.4 rad in mirror 4 ticks
                    // ahead, and tail fins flutter 0.3 rad in mirror.
                    setY(model, "BodyMiddle", -sin(ageInTicks * tailSpeed) * bodyRange);
                    setZ(model, "FinLeft", sin((ageInTicks + ageOffset) * frontFinSpeed) * frontFinRange);
                    setZ(model, "FinRight", -sin((ageInTicks + ageOffset) * frontFinSpeed) * frontFinRange);
                    setZ(model, "TailfinLeft", sin(ageInTicks * rearFinSpeed) * rearFinRange);
                    setZ(model, "TailfinRight", -sin(ageInTicks * rearFinSpeed) * rearFinRange);
                    return true;
                }
            case "ModelOctobrella":
                {
                    float tentacleSpeed = 0.1F;
                    float tentacleRange = 0.95F;
                    float tentacleSpeedMiddle = 0.05F;
                    float tentacleRangeMiddle = 0.3F;
                    float tentacleSpeedTip = 0.1F;
                    float tentacleRangeTip = 0.4F;
                    float cubeSpeed = 0.04F;
                    float swingScalar = 0.00005F;
                    // Legs 2 to 4 roll with positive sines and 5 to 8 negative, each 5 ticks (0.5
                    // rad) apart with 0.95 rad amplitude.
                    setZ(model, "Leg2", sin((ageInTicks + 5.0F) * tentacleSpeed) * tentacleRange);
                    setZ(model, "Leg3", sin((ageInTicks + 10.0F) * tentacleSpeed) * tentacleRange);
                    setZ(model, "Leg4", sin((ageInTicks + 15.0F) * tentacleSpeed) * tentacleRange);
                    setZ(model, "Leg5", -sin((ageInTicks + 20.0F) * tentacleSpeed) * tentacleRange);
                    setZ(model, "Leg6", -sin((ageInTicks + 25.0F) * tentacleSpeed) * tentacleRange);
                    setZ(model, "Leg7", -sin((ageInTicks + 30.0F) * tentacleSpeed) * tentacleRange);
                    setZ(model, "Leg8", -sin((ageInTicks + 35.0F) * tentacleSpeed) * tentacleRange);
                    // Middle segments use half the rate and reversed sign; tip segments use the
                    // root rate with 0.4 rad amplitude.
                    setZ(model, "Leg1P2", -sin(ageInTicks * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setZ(model, "Leg2P2", -sin((ageInTicks + 5.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setZ(model, "Leg3P2", -sin((ageInTicks + 10.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setZ(model, "Leg4P2", -sin((ageInTicks + 15.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setZ(model, "Leg5P2", sin((ageInTicks + 20.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setZ(model, "Leg6P2", sin((ageInTicks + 25.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setZ(model, "Leg7P2", sin((ageInTicks + 30.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setZ(model, "Leg8P2", sin((ageInTicks + 35.0F) * tentacleSpeedMiddle) * tentacleRangeMiddle);
                    setZ(model, "Leg1P3", sin(ageInTicks * tentacleSpeedTip) * tentacleRangeTip);
                    setZ(model, "Leg2P3", sin((ageInTicks + 5.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setZ(model, "Leg3P3", sin((ageInTicks + 10.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setZ(model, "Leg4P3", sin((ageInTicks + 15.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setZ(model, "Leg5P3", -sin((ageInTicks + 20.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setZ(model, "Leg6P3", -sin((ageInTicks + 25.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setZ(model, "Leg7P3", -sin((ageInTicks + 30.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    setZ(model, "Leg8P3", -sin((ageInTicks + 35.0F) * tentacleSpeedTip) * tentacleRangeTip);
                    // The glow cube yaws a full plus or minus 1 rad about every 157 ticks.
                    setY(model, "GlowCube", sin(ageInTicks * cubeSpeed));
                    return true;
                }
            case "ModelRayfish":
                {
                    float bodySpeed = 0.1F;
                    float bodyRange = 0.15F;
                    float smallFinSpeed = 0.3F;
                    float smallFinRange = 0.3F;
                    float bigFinSpeed = 0.05F;
                    float bigFinRange = 0.45F;
                    float swingScalar = 0.0001F;
                    int ageOffsetSmallFin = 4;
                    int ageOffsetBigFin = 12;
                    // TailFin1 leads TailFin2 by 4 ticks (1.2 rad) in the opposite sign, each 0.3
                    // rad.
                    setY(model, "TailFin1", sin((ageInTicks + ageOffsetSmallFin) * smallFinSpeed) * smallFinRange);
                    setY(model, "TailFin2", -sin(ageInTicks * smallFinSpeed) * smallFinRange);
                    // Top fins lead bottom fins by 12 ticks (0.6 rad) with opposite sign, each
                    // 0.45 rad, on a slow 0.05 rate.
                    setY(model, "TopFin", sin((ageInTicks + ageOffsetBigFin) * bigFinSpeed) * bigFinRange);
                    setY(model, "TopFin2", sin((ageInTicks + ageOffsetBigFin) * bigFinSpeed) * bigFinRange);
                    setY(model, "TopFin3", sin((ageInTicks + ageOffsetBigFin) * bigFinSpeed) * bigFinRange);
                    setY(model, "BottomFin", -sin(ageInTicks * bigFinSpeed) * bigFinRange);
                    setY(model, "BottomFin2", -sin(ageInTicks * bigFinSpeed) * bigFinRange);
                    setY(model, "BottomFin3", -sin(ageInTicks * bigFinSpeed) * bigFinRange);
                    return true;
                }
            case "ModelRibshark":
                {
                    float bodySpeed = 0.3F;
                    float bodyRange = 0.3F;
                    // Middle body follows cos and tail end sin, so the tail lags a quarter cycle;
                    // both 0.3 rad at rate 0.3.
                    setY(model, "MiddleBody", cos(ageInTicks * bodySpeed) * bodyRange);
                    setY(model, "TailEnd", sin(ageInTicks * bodySpeed) * bodyRange);
                    return true;
                }
            // Standard biped with head tracking and diagonal limb pairs.
            case "ModelTreasureHunter":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            case "ModelUnderfin":
                {
                    float frontFinSpeed = 0.45F;
                    float frontFinRange = 0.3F;
                    float rearFinSpeed = 0.25F;
                    float rearFinRange = 0.45F;
                    float swingScalar = 0.0003F;
                    int ageOffset = 4;
                    // Front fins swing 0.3 rad at rate 0.45, the second fin of each side 4 ticks
                    // (1.8 rad) later; rear body parts sway 0.45 rad in opposition.
                    setY(model, "FinLeft2", sin((ageInTicks + ageOffset) * frontFinSpeed) * frontFinRange);
                    setY(model, "FinRight1", -sin(ageInTicks * frontFinSpeed) * frontFinRange);
                    setY(model, "FinRight2", -sin((ageInTicks + ageOffset) * frontFinSpeed) * frontFinRange);
                    setY(model, "BodyEndTop", sin(ageInTicks * rearFinSpeed) * rearFinRange);
                    setY(model, "BodyEndBottom", -sin((ageInTicks + ageOffset) * rearFinSpeed) * rearFinRange);
                    return true;
                }
            // Head parts and four antennae track the look, the antennae pitched an extra pi/6; six
            // legs walk.
            case "ModelAcidback":
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbelow", (float) (headPitch * 0.017453293005625408));
                setY(model, "headbelow", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "antenna", (float) (headPitch * 0.017453293005625408 + 0.5235987901687622));
                setY(model, "antenna", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "antenna2", (float) (headPitch * 0.017453293005625408 + 0.5235987901687622));
                setY(model, "antenna2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "antenna3", (float) (headPitch * 0.017453293005625408 + 0.5235987901687622));
                setY(model, "antenna3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "antenna4", (float) (headPitch * 0.017453293005625408 + 0.5235987901687622));
                setY(model, "antenna4", (float) (netHeadYaw * 0.017453293005625408));
                // Back and front legs walk in diagonal pairs at 1.4 rad; the middle pair shares a
                // pi/2 phase, a quarter cycle between the others.
                setX(model, "legbr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legbl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legmr", cos(limbSwing * 0.6662F + 1.5707964F) * 1.4F * limbSwingAmount);
                setX(model, "legml", cos(limbSwing * 0.6662F + 1.5707964F) * 1.4F * limbSwingAmount);
                return true;
            // Arms roll 0.058 to 0.258 rad and legs 0.058 to 0.458 rad, a quarter cycle apart;
            // left parts negate right.
            case "ModelAugmenticon":
                setZ(model, "RightArm", cos(ageInTicks * 0.1F) * 0.1F + 0.15799388F);
                setZ(model, "LeftArm", -getZ(model, "RightArm"));
                setZ(model, "RightLeg", sin(ageInTicks * 0.1F) * 0.2F + 0.25799388F);
                setZ(model, "LeftLeg", -getZ(model, "RightLeg"));
                return true;
            // The plant sways on pitch and roll at rates 0.05 and 0.03, 0.314 rad each, so its
            // path drifts without quickly repeating.
            case "ModelBlisterweed":
                setX(model, "Plant", cos(ageInTicks * 0.05F) * 3.1415927F * 0.1F);
                setZ(model, "Plant", cos(ageInTicks * 0.03F) * 3.1415927F * 0.1F);
                return true;
            // Two head halves open and close: headL rolls 0.062 to 0.662 rad, headL2 copies it and
            // both right halves negate it.
            case "ModelChomper":
                setZ(model, "headL", cos(ageInTicks * 0.1F) * 0.3F + 0.3617994F);
                setZ(model, "headL2", getZ(model, "headL"));
                setZ(model, "headR", -getZ(model, "headL"));
                setZ(model, "headR2", -getZ(model, "headL"));
                // Legs and arms walk; each second arm part copies its arm.
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armr2", getX(model, "armr"));
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "arml2", getX(model, "arml"));
                return true;
            // Sixteen needles pitch -1.309 plus or minus 0.1 rad, each 5 ticks (0.5 rad) later, so
            // the wave spans 7.5 rad, slightly more than one cycle.
            case "ModelClusterweed":
                setX(model, "Needle1", -1.309F + 0.1F * sin((ageInTicks + 0.0F) * 0.1F));
                setX(model, "Needle2", -1.309F + 0.1F * sin((ageInTicks + 5.0F) * 0.1F));
                setX(model, "Needle3", -1.309F + 0.1F * sin((ageInTicks + 10.0F) * 0.1F));
                setX(model, "Needle4", -1.309F + 0.1F * sin((ageInTicks + 15.0F) * 0.1F));
                setX(model, "Needle5", -1.309F + 0.1F * sin((ageInTicks + 20.0F) * 0.1F));
                setX(model, "Needle6", -1.309F + 0.1F * sin((ageInTicks + 25.0F) * 0.1F));
                setX(model, "Needle7", -1.309F + 0.1F * sin((ageInTicks + 30.0F) * 0.1F));
                setX(model, "Needle8", -1.309F + 0.1F * sin((ageInTicks + 35.0F) * 0.1F));
                setX(model, "Needle9", -1.309F + 0.1F * sin((ageInTicks + 40.0F) * 0.1F));
                setX(model, "Needle10", -1.309F + 0.1F * sin((ageInTicks + 45.0F) * 0.1F));
                setX(model, "Needle11", -1.309F + 0.1F * sin((ageInTicks + 50.0F) * 0.1F));
                setX(model, "Needle12", -1.309F + 0.1F * sin((ageInTicks + 55.0F) * 0.1F));
                setX(model, "Needle13", -1.309F + 0.1F * sin((ageInTicks + 60.0F) * 0.1F));
                setX(model, "Needle14", -1.309F + 0.1F * sin((ageInTicks + 65.0F) * 0.1F));
                setX(model, "Needle15", -1.309F + 0.1F * sin((ageInTicks + 70.0F) * 0.1F));
                setX(model, "Needle16", -1.309F + 0.1F * sin((ageInTicks + 75.0F) * 0.1F));
                return true;
            // Four legs walk in diagonal pairs; four rotor parts spin at a speed set by the anger
            // flag and two fins pitch around 2.18 rad.
            case "ModelClyster":
                setX(model, "legbr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legbl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                // The angle is age times 0.6 when angry and 0.1 otherwise, so a change of state
                // changes the angle at once, e.g. at age 100 from 10 to 60 rad.
                setX(model, "rot1", ageInTicks * clysterAngryFactor(mob));
                setX(model, "rot2", getX(model, "rot1"));
                setX(model, "rot3", getX(model, "rot1"));
                setX(model, "rot4", getX(model, "rot1"));
                // The fin pitches 2.182 plus or minus 0.15 rad and fin2 copies it.
                setX(model, "fin1", cos(ageInTicks * 0.1F) * 0.15F + 2.1816616F);
                setX(model, "fin2", getX(model, "fin1"));
                return true;
            // Four legs walk in diagonal pairs at full 1.4 rad amplitude.
            case "ModelCrawker":
                setX(model, "legbr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legbl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                return true;
            // The spiral turns at 0.1 rad per tick.
            case "ModelCrusher":
                setY(model, "spiral", ageInTicks * 0.1F);
                return true;
            // Slow gait (rate 0.2662) with 0.5 rad legs in diagonal pairs; the mouth opens -0.15
            // to 0.55 rad and three angler parts sway 30 ticks (3 rad) apart.
            case "ModelDoomDog":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "mouth", cos(ageInTicks * 0.05F) * 0.35F + 0.2F);
                setX(model, "leg_back_right", cos(limbSwing * 0.2662F) * 0.5F * limbSwingAmount);
                setX(model, "leg_back_left", cos(limbSwing * 0.2662F + 3.1415927F) * 0.5F * limbSwingAmount);
                setX(model, "leg_front_right", cos(limbSwing * 0.2662F + 3.1415927F) * 0.5F * limbSwingAmount);
                setX(model, "leg_front_left", cos(limbSwing * 0.2662F) * 0.5F * limbSwingAmount);
                setX(model, "angler1", 0.15F * sin(ageInTicks * 0.1F));
                setX(model, "angler2", 0.15F * sin((ageInTicks + 30.0F) * 0.1F));
                setX(model, "angler3", 0.15F * sin((ageInTicks + 60.0F) * 0.1F));
                return true;
            case "ModelDoublejaw":
                // MouthL rolls -0.7 to 0 and MouthR negates it; the second pieces copy their
                // sides.
                setZ(model, "MouthL", -0.35F + 0.35F * sin(ageInTicks * 0.1F));
                setZ(model, "MouthR", -getZ(model, "MouthL"));
                setZ(model, "MouthL2", getZ(model, "MouthL"));
                setZ(model, "MouthR2", getZ(model, "MouthR"));
                // Top pitches up to 3 rad and yaws up to 2 rad on very slow rates; bottom negates
                // both.
                setX(model, "top", 3.0F * sin(ageInTicks * 0.01F));
                setY(model, "top", 2.0F * sin(ageInTicks * 0.02F));
                setX(model, "bottom", -getX(model, "top"));
                setY(model, "bottom", -getY(model, "top"));
                return true;
            case "ModelDrippler":
                // Wings roll -0.9 to 0.3 rad in mirror; both eyes share one small yaw and pitch
                // drift.
                setZ(model, "WingL", -0.3F + 0.6F * sin(ageInTicks * 0.3F));
                setZ(model, "WingR", -getZ(model, "WingL"));
                setY(model, "eyeL", 0.2F * sin(ageInTicks * 0.1F));
                setX(model, "eyeL", 0.2F * cos(ageInTicks * 0.075F));
                setY(model, "eyeR", getY(model, "eyeL"));
                setX(model, "eyeR", getX(model, "eyeL"));
                return true;
            // Two leg pairs walk at 1.4 rad; legr and legl2 share a phase opposite legl and legr2.
            case "ModelDusker":
                setX(model, "legr2", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legl2", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                return true;
            case "ModelDuskerQueen":
                {
                    // The mouth pitches -0.85 to -0.05 rad; the legs then use the same
                    // reset-then-add spider gait as the cave spider.
                    setX(model, "Mouth", -0.45F + 0.4F * sin(ageInTicks * 0.1F));
                    // Base rolls and yaws are rewritten every frame so the additions below start
                    // from fixed values and do not accumulate.
                    setZ(model, "leg7", 0.7853982F);
                    setZ(model, "leg6", -0.7853982F);
                    setZ(model, "leg5", 0.58119464F);
                    setZ(model, "leg4", -0.58119464F);
                    setZ(model, "leg3", 0.58119464F);
                    setZ(model, "leg2", -0.58119464F);
                    setZ(model, "leg1", 0.7853982F);
                    setZ(model, "leg0", -0.7853982F);
                    setY(model, "leg7", 0.7853982F);
                    setY(model, "leg6", -0.7853982F);
                    setY(model, "leg5", 0.3926991F);
                    setY(model, "leg4", -0.3926991F);
                    setY(model, "leg3", -0.3926991F);
                    setY(model, "leg2", 0.3926991F);
                    setY(model, "leg1", -0.7853982F);
                    setY(model, "leg0", 0.7853982F);
                    // Swing at double stride rate with four phase offsets; lift is an absolute
                    // sine, so it never pushes a leg below its base roll direction.
                    float swing76 = -(cos(limbSwing * 0.6662F * 2.0F + 0.0F) * 0.4F) * limbSwingAmount;
                    float swing54 = -(cos(limbSwing * 0.6662F * 2.0F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    float swing32 = -(cos(limbSwing * 0.6662F * 2.0F + 1.5707964F) * 0.4F) * limbSwingAmount;
                    float swing10 = -(cos(limbSwing * 0.6662F * 2.0F + 4.71238911151886D) * 0.4F) * limbSwingAmount;
                    float lift76 = Math.abs(sin(limbSwing * 0.6662F + 0.0F) * 0.4F) * limbSwingAmount;
                    float lift54 = Math.abs(sin(limbSwing * 0.6662F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    float lift32 = Math.abs(sin(limbSwing * 0.6662F + 1.5707964F) * 0.4F) * limbSwingAmount;
                    float lift10 = Math.abs(sin(limbSwing * 0.6662F + 4.71238911151886D) * 0.4F) * limbSwingAmount;
                    // Swing and lift are added to the base just written, one leg of each pair with
                    // the positive value and its partner with the negative.
                    setY(model, "leg7", getY(model, "leg7") + swing76);
                    setY(model, "leg6", getY(model, "leg6") + -swing76);
                    setY(model, "leg5", getY(model, "leg5") + swing54);
                    setY(model, "leg4", getY(model, "leg4") + -swing54);
                    setY(model, "leg3", getY(model, "leg3") + swing32);
                    setY(model, "leg2", getY(model, "leg2") + -swing32);
                    setY(model, "leg1", getY(model, "leg1") + swing10);
                    setY(model, "leg0", getY(model, "leg0") + -swing10);
                    setZ(model, "leg7", getZ(model, "leg7") + lift76);
                    setZ(model, "leg6", getZ(model, "leg6") + -lift76);
                    setZ(model, "leg5", getZ(model, "leg5") + lift54);
                    setZ(model, "leg4", getZ(model, "leg4") + -lift54);
                    setZ(model, "leg3", getZ(model, "leg3") + lift32);
                    setZ(model, "leg2", getZ(model, "leg2") + -lift32);
                    setZ(model, "leg1", getZ(model, "leg1") + lift10);
                    setZ(model, "leg0", getZ(model, "leg0") + -lift10);
                    return true;
                }
            // Standard biped with head tracking and diagonal limb pairs.
            case "ModelEssenceDweller":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftArm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "RightArm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            // The bottom turns at 0.1 rad per tick and the top at 0.2 rad per tick the other way.
            case "ModelEssenceIdol":
                setY(model, "bottom", ageInTicks * 0.1F);
                setY(model, "top", ageInTicks * -0.2F);
                return true;
            // Two wing pairs buzz at 2.5 rad per tick, rolling up to 0.471 rad; right wings negate
            // wingL.
            case "ModelExplosect":
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setZ(model, "wingL", cos(ageInTicks * 2.5F) * 3.1415927F * 0.15F);
                setZ(model, "wingR", -getZ(model, "wingL"));
                setZ(model, "wingL2", cos(ageInTicks * 2.5F) * 3.1415927F * 0.15F);
                setZ(model, "wingR2", -getZ(model, "wingL"));
                return true;
            // Wings roll up to 1.1 rad (pi * 0.35) about every 21 ticks, right negating left.
            case "ModelFlapper":
                setZ(model, "wingL", cos(ageInTicks * 0.3F) * 3.1415927F * 0.35F);
                setZ(model, "wingR", -getZ(model, "wingL"));
                return true;
            // Four wings share one yaw from -1.5 to 0 rad.
            case "ModelFlashfly":
                setY(model, "Wing1", -0.75F + 0.75F * sin(ageInTicks * 0.2F));
                setY(model, "Wing2", getY(model, "Wing1"));
                setY(model, "Wing3", getY(model, "Wing1"));
                setY(model, "Wing4", getY(model, "Wing1"));
                return true;
            // The lower head part tracks the look; the left leg and both arms walk.
            case "ModelFlurky":
                setY(model, "headbottom", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headbottom", (float) (headPitch * 0.017453293005625408));
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "arml", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "armr", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            case "ModelFlutterbee":
                // Wings buzz at 1.5 rad per tick in mirror; six legs pitch 0.349 plus or minus
                // 0.2, each 15 ticks (4.5 rad) later.
                setZ(model, "WingL", cos(ageInTicks * 1.5F) * 3.1415927F * 0.15F);
                setZ(model, "WingL2", getZ(model, "WingL"));
                setZ(model, "WingR", -getZ(model, "WingL"));
                setZ(model, "WingR2", -getZ(model, "WingL"));
                setX(model, "Leg1", 0.3491F + 0.2F * sin(0.3F * (ageInTicks + 0.0F)));
                setX(model, "Leg2", 0.3491F + 0.2F * sin(0.3F * (ageInTicks + 15.0F)));
                setX(model, "Leg3", 0.3491F + 0.2F * sin(0.3F * (ageInTicks + 30.0F)));
                setX(model, "Leg4", 0.3491F + 0.2F * sin(0.3F * (ageInTicks + 45.0F)));
                setX(model, "Leg5", 0.3491F + 0.2F * sin(0.3F * (ageInTicks + 60.0F)));
                setX(model, "Leg6", 0.3491F + 0.2F * sin(0.3F * (ageInTicks + 75.0F)));
                return true;
            case "ModelFlutterfyre":
                // Wings buzz in mirror; six tail parts copy tail1's 0.157 rad pitch sway.
                setZ(model, "wingL", cos(ageInTicks * 1.5F) * 3.1415927F * 0.15F);
                setZ(model, "wingR", -getZ(model, "wingL"));
                setX(model, "tail1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.05F);
                setX(model, "tail2", getX(model, "tail1"));
                setX(model, "tail3", getX(model, "tail1"));
                setX(model, "tail4", getX(model, "tail1"));
                setX(model, "tail5", getX(model, "tail1"));
                setX(model, "tail6", getX(model, "tail1"));
                return true;
            case "ModelFyreweed":
                // The bulb sways on pitch and roll at different rates; five more bulbs and two
                // vines copy both values, so the plant moves as one.
                setX(model, "bulb", cos(ageInTicks * 0.05F) * 3.1415927F * 0.1F);
                setZ(model, "bulb", cos(ageInTicks * 0.03F) * 3.1415927F * 0.1F);
                setX(model, "bulb6", getX(model, "bulb"));
                setZ(model, "bulb6", getZ(model, "bulb"));
                setX(model, "bulb5", getX(model, "bulb"));
                setZ(model, "bulb5", getZ(model, "bulb"));
                setX(model, "bulb4", getX(model, "bulb"));
                setZ(model, "bulb4", getZ(model, "bulb"));
                setX(model, "bulb3", getX(model, "bulb"));
                setZ(model, "bulb3", getZ(model, "bulb"));
                setX(model, "bulb2", getX(model, "bulb"));
                setZ(model, "bulb2", getZ(model, "bulb"));
                setX(model, "vine1", getX(model, "bulb"));
                setZ(model, "vine1", getZ(model, "bulb"));
                setX(model, "vine2", getX(model, "bulb"));
                setZ(model, "vine2", getZ(model, "bulb"));
                return true;
            case "ModelGalacticTerror":
                // MouthL yaws -1.4 to 0 and MouthR mirrors it; tail segments sway with amplitudes
                // falling from 0.5 to 0.2 rad.
                setY(model, "MouthL", -0.7F + 0.7F * sin(ageInTicks * 0.1F));
                setY(model, "MouthR", -getY(model, "MouthL"));
                setY(model, "Tail1", 0.5F * sin(ageInTicks * 0.1F));
                setY(model, "Tail2", 0.4F * sin(ageInTicks * 0.1F));
                setY(model, "Tail3", 0.3F * sin(ageInTicks * 0.1F));
                setY(model, "Tail4", 0.2F * sin(ageInTicks * 0.1F));
                return true;
            case "ModelGiantFyreweed":
                // The root sways like the small plant; four side bulbs move 0.2 rad around plus or
                // minus 0.811, each 50 ticks (5 rad) apart, two on roll and two on pitch.
                setX(model, "root", cos(ageInTicks * 0.05F) * 3.1415927F * 0.1F);
                setZ(model, "root", cos(ageInTicks * 0.03F) * 3.1415927F * 0.1F);
                setZ(model, "sidebulb1", -0.8109F + 0.2F * cos(ageInTicks * 0.1F));
                setZ(model, "sidebulb2", 0.8109F + 0.2F * cos((ageInTicks + 50.0F) * 0.1F));
                setX(model, "sidebulb3", -0.8109F + 0.2F * cos((ageInTicks + 100.0F) * 0.1F));
                setX(model, "sidebulb4", 0.8109F + 0.2F * cos((ageInTicks + 150.0F) * 0.1F));
                return true;
            // Head tracking, a mouth opening -0.15 to 0.55 rad, and four legs in diagonal pairs at
            // full amplitude.
            case "ModelGlangler":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setX(model, "mouth", cos(ageInTicks * 0.05F) * 0.35F + 0.2F);
                setX(model, "leg_back_right", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "leg_back_left", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "leg_front_right", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "leg_front_left", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                return true;
            case "ModelGloboon":
                // Each leg adds its own integer tick offset from the mob; pitch and roll use rates
                // 0.1 and 0.11, so each leg tip traces a slowly drifting loop of up to 0.3 rad.
                setX(model, "Leg1", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 0)) * 0.1F));
                setZ(model, "Leg1", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 0)) * 0.11F));
                setX(model, "Leg2", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 1)) * 0.1F));
                setZ(model, "Leg2", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 1)) * 0.11F));
                setX(model, "Leg3", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 2)) * 0.1F));
                setZ(model, "Leg3", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 2)) * 0.11F));
                setX(model, "Leg4", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 3)) * 0.1F));
                setZ(model, "Leg4", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 3)) * 0.11F));
                setX(model, "Leg5", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 4)) * 0.1F));
                setZ(model, "Leg5", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 4)) * 0.11F));
                setX(model, "Leg6", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 5)) * 0.1F));
                setZ(model, "Leg6", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 5)) * 0.11F));
                setX(model, "Leg7", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 6)) * 0.1F));
                setZ(model, "Leg7", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 6)) * 0.11F));
                setX(model, "Leg8", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 7)) * 0.1F));
                setZ(model, "Leg8", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 7)) * 0.11F));
                setX(model, "Leg9", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 8)) * 0.1F));
                setZ(model, "Leg9", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 8)) * 0.11F));
                setX(model, "Leg10", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 9)) * 0.1F));
                setZ(model, "Leg10", 0.3F * sin((ageInTicks + globoonLegOffset(mob, 9)) * 0.11F));
                return true;
            // The outer head copies the head's look after it is set; limbs use the standard biped
            // walk.
            case "ModelGlobro":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "headouter", getY(model, "head"));
                setX(model, "headouter", getX(model, "head"));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftArm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "RightArm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                return true;
            case "ModelGlochipper":
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                // Wings flap on yaw at 2 rad per tick, up to 0.471 rad, and are held at -0.436 rad
                // pitch; the right wing mirrors the left.
                setY(model, "wing_left", cos(ageInTicks * 2.0F) * 3.1415927F * 0.15F);
                setY(model, "wing_right", -getY(model, "wing_left"));
                setX(model, "wing_left", -0.436F);
                setX(model, "wing_right", -0.436F);
                // The right arm pitches -0.55 plus or minus 0.15 rad and the other three arm parts
                // copy it.
                setX(model, "arm_right", cos(ageInTicks * 0.3F) * 0.15F - 0.55F);
                setX(model, "arm_right2", getX(model, "arm_right"));
                setX(model, "arm_left", getX(model, "arm_right"));
                setX(model, "arm_left2", getX(model, "arm_right"));
                return true;
            // Same four-leg scheme as the sentry: legs 1 and 2 a quarter cycle apart, 3 and 4
            // copying pitch and negating roll.
            case "ModelGlomite":
                setX(model, "Leg1", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setZ(model, "Leg1", 0.5F * cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "Leg2", sin(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setZ(model, "Leg2", 0.5F * sin(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "Leg3", getX(model, "Leg1"));
                setZ(model, "Leg3", -getZ(model, "Leg1"));
                setX(model, "Leg4", getX(model, "Leg2"));
                setZ(model, "Leg4", -getZ(model, "Leg2"));
                return true;
            case "ModelGnawer":
                setX(model, "legbr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legbl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                // Three mouth parts mirror mouthbr, which this branch never writes: top-right
                // negates its roll, top-left negates its pitch and keeps its roll, bottom-left
                // keeps its pitch and negates its roll.
                setZ(model, "mouthtr", -getZ(model, "mouthbr"));
                setX(model, "mouthtl", -getX(model, "mouthbr"));
                setZ(model, "mouthtl", getZ(model, "mouthbr"));
                setX(model, "mouthbl", getX(model, "mouthbr"));
                setZ(model, "mouthbl", -getZ(model, "mouthbr"));
                return true;
            case "ModelGorger":
                // MouthL rolls -0.7 to 0 and leaves roll 0.5 rad, each mirrored on the right.
                setZ(model, "MouthL", -0.35F + 0.35F * sin(ageInTicks * 0.1F));
                setZ(model, "MouthR", -getZ(model, "MouthL"));
                setZ(model, "LeafL", 0.5F * sin(ageInTicks * 0.2F));
                setZ(model, "LeafR", -getZ(model, "LeafL"));
                return true;
            case "ModelGrappler":
                {
                    // The eye points along the mob's velocity, taken from its delta movement.
                    double x = velocityX(mob);
                    double y = velocityY(mob);
                    double z = velocityZ(mob);
                    // A zero-length vector would make the divisions below 0/0; returning early
                    // leaves the eye's rotation as it was.
                    if (x * x + y * y + z * z == 0.0D) {
                        return true;
                    }
                    // Each acos is the angle between the velocity and one axis, in [0, pi]; moving
                    // straight along +x gives x_angle 0 and y_angle and z_angle pi/2.
                    double x_angle = acos(x / sqrt(x * x + y * y + z * z));
                    double y_angle = acos(y / sqrt(x * x + y * y + z * z));
                    double z_angle = acos(z / sqrt(x * x + y * y + z * z));
                    setZ(model, "eye", (float)z_angle);
                    // Pitch adds pi/2 to the angle from the y axis, so level motion gives pi and
                    // straight-down motion (y = -1, angle pi) gives 3pi/2.
                    setX(model, "eye", (float)(y_angle + 1.5707963705062866D));
                    setY(model, "eye", (float)x_angle);
                    return true;
                }
            case "ModelGravhead":
                {
                    // Legs walk and two rings turn at 0.1 rad per tick.
                    float rotSpeed = 0.1F;
                    setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                    setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                    setY(model, "ring2", ageInTicks * rotSpeed);
                    setY(model, "ring3", ageInTicks * rotSpeed);
                    return true;
                }
            case "ModelGrubber":
                // HeadCageLeft negates HeadCageRight's yaw, which this branch never writes, so it
                // mirrors whatever value that part already holds.
                setY(model, "HeadCageLeft", -getY(model, "HeadCageRight"));
                return true;
            case "ModelHanger":
                // Head tracking; four legs and their tops walk in diagonal pairs, each top copying
                // its leg's phase.
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "legbr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legbl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legbrt", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legblt", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfrt", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legflt", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                return true;
            case "ModelHurler":
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legr2", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl2", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                // Head segments chain their pitch: head swings 0.149 to 0.549 rad and each later
                // segment adds a fixed bend, e.g. at cos = 1 head 0.549, head2 0.985, head3 1.247.
                setX(model, "head", cos(ageInTicks * 0.15F) * 0.2F + 0.34906587F);
                // Fins on each segment copy that segment, so they must follow its write.
                setX(model, "headfin1", getX(model, "head"));
                setX(model, "headfin2", getX(model, "head"));
                setX(model, "head2", getX(model, "head") + 0.43633F);
                setX(model, "headfin3", getX(model, "head2"));
                setX(model, "headfin4", getX(model, "head2"));
                setX(model, "head3", getX(model, "head2") + 0.2618F);
                setX(model, "head4", getX(model, "head3"));
                return true;
            // Four legs in diagonal pairs at full amplitude.
            case "ModelHypnosaur":
                setX(model, "legbr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legbl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                return true;
            case "ModelLeer":
                // ArmLeft2 yaws 0.7 to 1.7 rad; the right arms negate their left counterparts, and
                // ArmLeft1 is never written here, so ArmRight1 mirrors its existing value.
                setY(model, "ArmLeft2", 1.2F - 0.5F * sin(ageInTicks * 0.1F));
                setY(model, "ArmRight1", -getY(model, "ArmLeft1"));
                setY(model, "ArmRight2", -getY(model, "ArmLeft2"));
                return true;
            case "ModelLurcher":
                // Tail1 and its segments yaw around 0.5 with amplitudes 0.5, 0.4 and 0.3, and
                // pitch around 0.2 with 0.2, 0.15 and 0.1.
                setY(model, "Tail1", 0.5F + 0.5F * sin(ageInTicks * 0.1F));
                setY(model, "T1P2", 0.5F + 0.4F * sin(ageInTicks * 0.1F));
                setY(model, "T1P3", 0.5F + 0.3F * sin(ageInTicks * 0.1F));
                setX(model, "Tail1", 0.2F + 0.2F * sin(ageInTicks * 0.15F));
                setX(model, "T1P2", 0.2F + 0.15F * sin(ageInTicks * 0.15F));
                setX(model, "T1P3", 0.2F + 0.1F * sin(ageInTicks * 0.15F));
                // Tail2 mirrors Tail1's yaw but keeps its pitch, and Tails 3 and 4 repeat the
                // pattern with a reversed sine and a -0.2 pitch rest.
                setY(model, "Tail2", -getY(model, "Tail1"));
                setY(model, "T2P2", -getY(model, "T1P2"));
                setY(model, "T2P3", -getY(model, "T1P3"));
                setX(model, "Tail2", getX(model, "Tail1"));
                setX(model, "T2P2", getX(model, "T1P2"));
                setX(model, "T2P3", getX(model, "T1P3"));
                setY(model, "Tail3", 0.5F - 0.5F * sin(ageInTicks * 0.1F));
                setY(model, "T3P2", 0.5F - 0.4F * sin(ageInTicks * 0.1F));
                setY(model, "T3P3", 0.5F - 0.3F * sin(ageInTicks * 0.1F));
                setX(model, "Tail3", -0.2F + 0.2F * sin(ageInTicks * 0.15F));
                setX(model, "T3P2", -0.2F + 0.15F * sin(ageInTicks * 0.15F));
                setX(model, "T3P3", -0.2F + 0.1F * sin(ageInTicks * 0.15F));
                setY(model, "Tail4", -getY(model, "Tail3"));
                setY(model, "T4P2", -getY(model, "T3P2"));
                setY(model, "T4P3", -getY(model, "T3P3"));
                setX(model, "Tail4", getX(model, "Tail3"));
                setX(model, "T4P2", getX(model, "T3P2"));
                setX(model, "T4P3", getX(model, "T3P3"));
                // The eye drifts on yaw and pitch at different rates, 0.15 rad each.
                setY(model, "Eye", 0.15F * sin(ageInTicks * 0.1F));
                setX(model, "Eye", 0.15F * cos(ageInTicks * 0.075F));
                return true;
            case "ModelMinimite":
                {
                    // Spider gait as on the cave spider: fixed base first, then swing and lift
                    // added, plus head tracking and pincers.
                    setZ(model, "leg7", 0.7853982F);
                    setZ(model, "leg6", -0.7853982F);
                    setZ(model, "leg5", 0.58119464F);
                    setZ(model, "leg4", -0.58119464F);
                    setZ(model, "leg3", 0.58119464F);
                    setZ(model, "leg2", -0.58119464F);
                    setZ(model, "leg1", 0.7853982F);
                    setZ(model, "leg0", -0.7853982F);
                    setY(model, "leg7", 0.7853982F);
                    setY(model, "leg6", -0.7853982F);
                    setY(model, "leg5", 0.3926991F);
                    setY(model, "leg4", -0.3926991F);
                    setY(model, "leg3", -0.3926991F);
                    setY(model, "leg2", 0.3926991F);
                    setY(model, "leg1", -0.7853982F);
                    setY(model, "leg0", 0.7853982F);
                    // Swing pairs use phases 0, pi, pi/2 and 3pi/2 at double stride rate; lift
                    // uses the absolute sine at single rate.
                    float swing76 = -(cos(limbSwing * 0.6662F * 2.0F + 0.0F) * 0.4F) * limbSwingAmount;
                    float swing54 = -(cos(limbSwing * 0.6662F * 2.0F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    float swing32 = -(cos(limbSwing * 0.6662F * 2.0F + 1.5707964F) * 0.4F) * limbSwingAmount;
                    float swing10 = -(cos(limbSwing * 0.6662F * 2.0F + 4.71238911151886D) * 0.4F) * limbSwingAmount;
                    float lift76 = Math.abs(sin(limbSwing * 0.6662F + 0.0F) * 0.4F) * limbSwingAmount;
                    float lift54 = Math.abs(sin(limbSwing * 0.6662F + 3.1415927F) * 0.4F) * limbSwingAmount;
                    float lift32 = Math.abs(sin(limbSwing * 0.6662F + 1.5707964F) * 0.4F) * limbSwingAmount;
                    float lift10 = Math.abs(sin(limbSwing * 0.6662F + 4.71238911151886D) * 0.4F) * limbSwingAmount;
                    // Additions read back the base values written above, so removing that reset
                    // would make the legs drift each frame.
                    setY(model, "leg7", getY(model, "leg7") + swing76);
                    setY(model, "leg6", getY(model, "leg6") + -swing76);
                    setY(model, "leg5", getY(model, "leg5") + swing54);
                    setY(model, "leg4", getY(model, "leg4") + -swing54);
                    setY(model, "leg3", getY(model, "leg3") + swing32);
                    setY(model, "leg2", getY(model, "leg2") + -swing32);
                    setY(model, "leg1", getY(model, "leg1") + swing10);
                    setY(model, "leg0", getY(model, "leg0") + -swing10);
                    setZ(model, "leg7", getZ(model, "leg7") + lift76);
                    setZ(model, "leg6", getZ(model, "leg6") + -lift76);
                    setZ(model, "leg5", getZ(model, "leg5") + lift54);
                    setZ(model, "leg4", getZ(model, "leg4") + -lift54);
                    setZ(model, "leg3", getZ(model, "leg3") + lift32);
                    setZ(model, "leg2", getZ(model, "leg2") + -lift32);
                    setZ(model, "leg1", getZ(model, "leg1") + lift10);
                    setZ(model, "leg0", getZ(model, "leg0") + -lift10);
                    setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                    setX(model, "head", (float) (headPitch * 0.017453293005625408));
                    // Pincers yaw 0.1 rad on a 0.2 rate in mirror.
                    setY(model, "pincerL", 0.1F * sin(ageInTicks * 0.2F));
                    setY(model, "pincerR", -getY(model, "pincerL"));
                    return true;
                }
            case "ModelNightshyre":
                // Head tracking plus two rotators counter-spinning at 0.2 rad per tick.
                setY(model, "Head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Head", (float) (headPitch * 0.017453293005625408));
                setY(model, "rotator1", ageInTicks * 0.2F);
                setY(model, "rotator2", ageInTicks * -0.2F);
                return true;
            case "ModelOrbiter":
                // Orbit spins on yaw at 0.2 rad per tick and tilts with sin and cos on rates 0.1
                // and 0.15; Orbit2 copies all three axes.
                setY(model, "Orbit", ageInTicks * 0.2F);
                setX(model, "Orbit", sin(ageInTicks * 0.1F));
                setZ(model, "Orbit", cos(ageInTicks * 0.15F));
                setY(model, "Orbit2", getY(model, "Orbit"));
                setX(model, "Orbit2", getX(model, "Orbit"));
                setZ(model, "Orbit2", getZ(model, "Orbit"));
                // Body yaw swings a full plus or minus 1 rad and its roll 0.35 rad on one slow
                // sine; Body2 copies both.
                setY(model, "Body", sin(ageInTicks * 0.05F));
                setZ(model, "Body", 0.35F * sin(ageInTicks * 0.05F));
                setY(model, "Body2", getY(model, "Body"));
                setZ(model, "Body2", getZ(model, "Body"));
                return true;
            case "ModelPhaser":
                // Four head parts track the look while two more roll in opposite directions at 0.5
                // rad per tick; two leg pairs walk at full amplitude.
                setX(model, "headR", (float) (headPitch * 0.017453293005625408));
                setY(model, "headR", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headR2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headR2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headL", (float) (headPitch * 0.017453293005625408));
                setY(model, "headL", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "headL2", (float) (headPitch * 0.017453293005625408));
                setY(model, "headL2", (float) (netHeadYaw * 0.017453293005625408));
                setZ(model, "headR3", ageInTicks * 0.5F);
                setZ(model, "headL3", ageInTicks * -0.5F);
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legr2", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legl2", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                return true;
            case "ModelRavager":
                // Only head pitch is tracked; limbs use the standard biped walk.
                setX(model, "Head", (float) (headPitch * 0.017453293005625408));
                setX(model, "RightLeg", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftLeg", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "LeftArm", cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F);
                setX(model, "RightArm", cos(limbSwing * 0.6662F + 3.1415927F) * 2.0F * limbSwingAmount * 0.5F);
                // Three head parts mirror HeadBR, which this branch never writes, using the same
                // sign pattern as the gnawer's mouth.
                setZ(model, "HeadTR", -getZ(model, "HeadBR"));
                setX(model, "HeadTL", -getX(model, "HeadBR"));
                setZ(model, "HeadTL", getZ(model, "HeadBR"));
                setX(model, "HeadBL", getX(model, "HeadBR"));
                setZ(model, "HeadBL", -getZ(model, "HeadBR"));
                return true;
            case "ModelReflectal":
                {
                    // Four legs walk in diagonal pairs at full amplitude.
                    setX(model, "legbr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                    setX(model, "legbl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                    setX(model, "legfr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                    setX(model, "legfl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                    // The additive is 0 unless the mob is defending; the flaps then rise from
                    // their 15 degree rest (0.262 rad) to between 0.512 and 1.012 rad.
                    float additive = reflectalAdditive(mob, ageInTicks);
                    setX(model, "flap1", 0.2617994F + additive);
                    setX(model, "flap2", 0.2617994F + additive);
                    return true;
                }
            case "ModelRibrex":
                // Rib arms yaw -0.9 to 0.1 rad: R3 at phase 0, R1 2.5 ticks (0.5 rad) later, R2 5
                // ticks (1 rad) later.
                setY(model, "ribarmR3", cos(ageInTicks * 0.2F) * 0.5F - 0.4F);
                setY(model, "ribarmR2", cos((ageInTicks + 5.0F) * 0.2F) * 0.5F - 0.4F);
                setY(model, "ribarmR1", cos((ageInTicks + 2.5F) * 0.2F) * 0.5F - 0.4F);
                // The left side pairs crosswise: L1 negates R3 and L3 negates R1.
                setY(model, "ribarmL1", -getY(model, "ribarmR3"));
                setY(model, "ribarmL2", -getY(model, "ribarmR2"));
                setY(model, "ribarmL3", -getY(model, "ribarmR1"));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                return true;
            case "ModelRockpest":
                // Five heads track the look; legs walk and arms roll up to 0.471 rad at a speed
                // set by water contact.
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head3", (float) (headPitch * 0.017453293005625408));
                setY(model, "head4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head4", (float) (headPitch * 0.017453293005625408));
                setY(model, "head5", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head5", (float) (headPitch * 0.017453293005625408));
                setX(model, "legr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F);
                setX(model, "legl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F);
                // Speed is 0.4 in water and 0.1 otherwise, multiplied by total age, so entering
                // water moves the arm phase at once, e.g. at age 100 from 10 to 40 rad.
                setZ(model, "arml", cos(ageInTicks * rockpestArmSpeed(mob)) * 3.1415927F * 0.15F);
                setZ(model, "armr", -getZ(model, "arml"));
                setZ(model, "arml2", cos(ageInTicks * rockpestArmSpeed(mob)) * 3.1415927F * 0.15F);
                setZ(model, "armr2", -getZ(model, "arml2"));
                return true;
            case "ModelRockslug":
                {
                    // Eight face tendrils pitch 0.2 rad, each 15 ticks (4.5 rad) later.
                    setX(model, "faceTendril1", 0.2F * sin(0.3F * (ageInTicks + 0.0F)));
                    setX(model, "faceTendril2", 0.2F * sin(0.3F * (ageInTicks + 15.0F)));
                    setX(model, "faceTendril3", 0.2F * sin(0.3F * (ageInTicks + 30.0F)));
                    setX(model, "faceTendril4", 0.2F * sin(0.3F * (ageInTicks + 45.0F)));
                    setX(model, "faceTendril5", 0.2F * sin(0.3F * (ageInTicks + 60.0F)));
                    setX(model, "faceTendril6", 0.2F * sin(0.3F * (ageInTicks + 75.0F)));
                    setX(model, "faceTendril7", 0.2F * sin(0.3F * (ageInTicks + 90.0F)));
                    setX(model, "faceTendril8", 0.2F * sin(0.3F * (ageInTicks + 105.0F)));
                    float dist = 0.0F;
                    return true;
                }
            case "ModelScreacher":
                // Same as the x-screacher: three left wings share one roll and each right wing
                // negates wingl1.
                setZ(model, "wingl1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setZ(model, "wingr1", -getZ(model, "wingl1"));
                setZ(model, "wingl2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setZ(model, "wingr2", -getZ(model, "wingl1"));
                setZ(model, "wingl3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setZ(model, "wingr3", -getZ(model, "wingl1"));
                return true;
            case "ModelShimmer":
                // Three leg pairs roll up to 0.471 rad in mirror at rate 0.3; three spines pitch
                // -0.611 plus or minus 0.314 rad.
                setZ(model, "legl1", cos(ageInTicks * 0.3F) * 3.1415927F * 0.15F);
                setZ(model, "legr1", -getZ(model, "legl1"));
                setZ(model, "legl2", cos(ageInTicks * 0.3F) * 3.1415927F * 0.15F);
                setZ(model, "legr2", -getZ(model, "legl2"));
                setZ(model, "legl3", cos(ageInTicks * 0.3F) * 3.1415927F * 0.15F);
                setZ(model, "legr3", -getZ(model, "legl3"));
                setX(model, "spine1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F - 0.61086524F);
                setX(model, "spine2", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F - 0.61086524F);
                setX(model, "spine3", cos(ageInTicks * 0.1F) * 3.1415927F * 0.1F - 0.61086524F);
                return true;
            case "ModelSightwalker":
                // Stride rate 0.9662: LeftLeg pitches up to 0.25 and rolls up to 0.275 rad at full
                // stride, and RightLeg uses sin, a quarter cycle apart.
                setX(model, "LeftLeg", cos(limbSwing * 0.9662F + 3.1415927F) * 0.5F * limbSwingAmount * 0.5F);
                setZ(model, "LeftLeg", 0.5F * cos(limbSwing * 0.9662F + 3.1415927F) * 1.1F * limbSwingAmount * 0.5F);
                setX(model, "RightLeg", sin(limbSwing * 0.9662F + 3.1415927F) * 0.5F * limbSwingAmount * 0.5F);
                setZ(model, "RightLeg", 0.5F * sin(limbSwing * 0.9662F + 3.1415927F) * 1.1F * limbSwingAmount * 0.5F);
                return true;
            case "ModelSnapper":
                // Leg pitch runs at 1.5 and roll at 0.9 per unit of limbSwing, 0.7 and 0.56 rad at
                // full stride; legs 3 and 4 copy pitch and negate roll.
                setX(model, "Leg1", cos(limbSwing * 1.5F + 3.1415927F) * limbSwingAmount * 0.7F);
                setZ(model, "Leg1", 0.8F * cos(limbSwing * 0.9F + 3.1415927F) * limbSwingAmount * 0.7F);
                setX(model, "Leg2", sin(limbSwing * 1.5F + 3.1415927F) * limbSwingAmount * 0.7F);
                setZ(model, "Leg2", 0.8F * sin(limbSwing * 0.9F + 3.1415927F) * limbSwingAmount * 0.7F);
                setX(model, "Leg3", getX(model, "Leg1"));
                setZ(model, "Leg3", -getZ(model, "Leg1"));
                setX(model, "Leg4", getX(model, "Leg2"));
                setZ(model, "Leg4", -getZ(model, "Leg2"));
                // Four mouth parts share one pitch from 0.1 to 1.4 rad.
                setX(model, "Mouth1", 0.75F + 0.65F * sin(ageInTicks * 0.1F));
                setX(model, "Mouth2", getX(model, "Mouth1"));
                setX(model, "Mouth3", getX(model, "Mouth1"));
                setX(model, "Mouth4", getX(model, "Mouth1"));
                return true;
            case "ModelSpinovern":
                // The wing pair rolls up to 0.471 rad in mirror; both mouth parts pitch 0.308 to
                // 0.608 rad.
                setZ(model, "wingl1", cos(ageInTicks * 0.1F) * 3.1415927F * 0.15F);
                setZ(model, "wingr1", -getZ(model, "wingl1"));
                setX(model, "mouth", cos(ageInTicks * 0.1F) * 0.15F + 0.45799387F);
                setX(model, "mouth2", getX(model, "mouth"));
                return true;
            case "ModelSpyker":
                // Five heads track the look, four legs walk in diagonal pairs, and ten spikes roll
                // a full plus or minus 1 rad.
                setX(model, "head", (float) (headPitch * 0.017453293005625408));
                setY(model, "head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head2", (float) (headPitch * 0.017453293005625408));
                setY(model, "head2", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head3", (float) (headPitch * 0.017453293005625408));
                setY(model, "head3", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head4", (float) (headPitch * 0.017453293005625408));
                setY(model, "head4", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "head5", (float) (headPitch * 0.017453293005625408));
                setY(model, "head5", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "legbr", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                setX(model, "legbl", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfr", cos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount);
                setX(model, "legfl", cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount);
                // Spike pairs are spaced by pi/3 of phase (0, pi/3, 2pi/3, pi, 4pi/3) on a 0.05
                // rate, so the roll travels around the body.
                setZ(model, "spike", cos(ageInTicks * 0.05F + 2.094395160675049D));
                setZ(model, "spike2", cos(ageInTicks * 0.05F + 2.094395160675049D));
                setZ(model, "spike3", cos(ageInTicks * 0.05F + 3.1415927F));
                setZ(model, "spike4", cos(ageInTicks * 0.05F + 3.1415927F));
                setZ(model, "spike9", cos(ageInTicks * 0.05F + 4.188790321350098D));
                setZ(model, "spike10", cos(ageInTicks * 0.05F + 4.188790321350098D));
                setZ(model, "spike5", cos(ageInTicks * 0.05F + 1.0471976F));
                setZ(model, "spike6", cos(ageInTicks * 0.05F + 1.0471976F));
                setZ(model, "spike7", cos(ageInTicks * 0.05F));
                setZ(model, "spike8", cos(ageInTicks * 0.05F));
                return true;
            case "ModelTentaclon":
                // Mouths 1 to 4 pitch -1.2 to 0 rad and mouths 5 to 8 move in opposition over the
                // same range.
                setX(model, "Mouth1", -0.6F + 0.6F * sin(ageInTicks * 0.1F));
                setX(model, "Mouth2", getX(model, "Mouth1"));
                setX(model, "Mouth3", getX(model, "Mouth1"));
                setX(model, "Mouth4", getX(model, "Mouth1"));
                setX(model, "Mouth5", -0.6F - 0.6F * sin(ageInTicks * 0.1F));
                setX(model, "Mouth6", getX(model, "Mouth5"));
                setX(model, "Mouth7", getX(model, "Mouth5"));
                setX(model, "Mouth8", getX(model, "Mouth5"));
                // Each tentacle pair shares pitch and mirrors yaw; pairs use sin, cos and reversed
                // sin to stay out of step.
                setX(model, "Tentacle1", 0.3F * sin(ageInTicks * 0.075F));
                setY(model, "Tentacle1", 0.2F + 0.2F * sin(ageInTicks * 0.1F));
                setX(model, "Tentacle2", getX(model, "Tentacle1"));
                setY(model, "Tentacle2", -getY(model, "Tentacle1"));
                setX(model, "Tentacle3", 0.4F * cos(ageInTicks * 0.075F));
                setY(model, "Tentacle3", 0.2F + 0.2F * cos(ageInTicks * 0.1F));
                setX(model, "Tentacle4", getX(model, "Tentacle3"));
                setY(model, "Tentacle4", -getY(model, "Tentacle3"));
                setX(model, "Tentacle5", -0.2F - 0.4F * sin(ageInTicks * 0.075F));
                setY(model, "Tentacle5", 0.2F - 0.2F * sin(ageInTicks * 0.1F));
                setX(model, "Tentacle6", getX(model, "Tentacle5"));
                setY(model, "Tentacle6", -getY(model, "Tentacle5"));
                return true;
            case "ModelTerrorFly":
                // WingL2 runs a quarter cycle after WingL, both 0.5 rad at 0.7 rad per tick; right
                // wings negate the left.
                setZ(model, "WingL", cos(ageInTicks * 0.7F) * 0.5F);
                setZ(model, "WingL2", sin(ageInTicks * 0.7F) * 0.5F);
                setZ(model, "WingR", -getZ(model, "WingL"));
                setZ(model, "WingR2", -getZ(model, "WingL2"));
                // Mouth halves roll -1 to 0 rad in mirror; antennae roll and yaw on different
                // rates, mirrored on the right.
                setZ(model, "MouthL", -0.5F + 0.5F * sin(ageInTicks * 0.2F));
                setZ(model, "MouthR", -getZ(model, "MouthL"));
                setZ(model, "AntennaL", 0.15F + 0.3F * sin(0.2F * ageInTicks));
                setY(model, "AntennaL", 0.15F + 0.3F * cos(0.15F * ageInTicks));
                setZ(model, "AntennaR", -getZ(model, "AntennaL"));
                setY(model, "AntennaR", -getY(model, "AntennaL"));
                return true;
            case "ModelTetherbug":
                // Twelve teeth pitch 0.4 rad, each 5 ticks (1.5 rad) later, so the wave spans
                // about 2.6 cycles.
                setX(model, "Tooth1", 0.4F * sin((ageInTicks + 0.0F) * 0.3F));
                setX(model, "Tooth2", 0.4F * sin((ageInTicks + 5.0F) * 0.3F));
                setX(model, "Tooth3", 0.4F * sin((ageInTicks + 10.0F) * 0.3F));
                setX(model, "Tooth4", 0.4F * sin((ageInTicks + 15.0F) * 0.3F));
                setX(model, "Tooth5", 0.4F * sin((ageInTicks + 20.0F) * 0.3F));
                setX(model, "Tooth6", 0.4F * sin((ageInTicks + 25.0F) * 0.3F));
                setX(model, "Tooth7", 0.4F * sin((ageInTicks + 30.0F) * 0.3F));
                setX(model, "Tooth8", 0.4F * sin((ageInTicks + 35.0F) * 0.3F));
                setX(model, "Tooth9", 0.4F * sin((ageInTicks + 40.0F) * 0.3F));
                setX(model, "Tooth10", 0.4F * sin((ageInTicks + 45.0F) * 0.3F));
                setX(model, "Tooth11", 0.4F * sin((ageInTicks + 50.0F) * 0.3F));
                setX(model, "Tooth12", 0.4F * sin((ageInTicks + 55.0F) * 0.3F));
                return true;
            case "ModelTitanopod":
                // Only the eye's pitch is tracked; nothing else is posed.
                setX(model, "Eye", (float) (headPitch * 0.017453293005625408));
                return true;
            case "ModelWeaver":
                // Head tracking; four legs follow the sentry pattern at rates 0.5662 and 0.3662,
                // and arms roll and yaw in mirror.
                setY(model, "Head", (float) (netHeadYaw * 0.017453293005625408));
                setX(model, "Head", (float) (headPitch * 0.017453293005625408));
                setX(model, "Leg1", cos(limbSwing * 0.5662F + 3.1415927F) * limbSwingAmount * 0.5F);
                setZ(model, "Leg1", 0.8F * cos(limbSwing * 0.3662F + 3.1415927F) * limbSwingAmount * 0.5F);
                setX(model, "Leg2", sin(limbSwing * 0.5662F + 3.1415927F) * limbSwingAmount * 0.5F);
                setZ(model, "Leg2", 0.8F * sin(limbSwing * 0.3662F + 3.1415927F) * limbSwingAmount * 0.5F);
                setX(model, "Leg3", getX(model, "Leg1"));
                setZ(model, "Leg3", -getZ(model, "Leg1"));
                setX(model, "Leg4", getX(model, "Leg2"));
                setZ(model, "Leg4", -getZ(model, "Leg2"));
                setZ(model, "ArmL", 0.7F * sin(ageInTicks * 0.05F));
                setY(model, "ArmL2", 0.4F * sin(ageInTicks * 0.1F));
                setZ(model, "ArmR", -getZ(model, "ArmL"));
                setY(model, "ArmR2", -getY(model, "ArmL2"));
                return true;
            case "ModelWisp":
                // The cube spins at 0.1 rad per tick; the body spins on pitch at 0.05 while its
                // roll swings up to 3 rad.
                setY(model, "Cube", ageInTicks * 0.1F);
                setX(model, "Body", ageInTicks * 0.05F);
                setZ(model, "Body", 3.0F * sin(ageInTicks * 0.02F));
                return true;
            // Unknown names fall through here without touching the model, so the caller can tell a
            // name was not handled.
            default:
                return false;
        }
    }

    // Part lookups tolerate missing parts: getters return 0, setters do nothing.
    private static float getX(LegacyStaticMobModel model, String name) {
        // A null part means the model has no part of that name; returning 0 lets copies such as
        // head_mk3 from head fall back to zero rather than throw.
        ModelPart part = model.part(name);
        return part == null ? 0.0F : part.xRot;
    }

    private static float getY(LegacyStaticMobModel model, String name) {
        ModelPart part = model.part(name);
        return part == null ? 0.0F : part.yRot;
    }

    private static float getZ(LegacyStaticMobModel model, String name) {
        ModelPart part = model.part(name);
        return part == null ? 0.0F : part.zRot;
    }

    /**
     * Same null rule as the rotation getters, but reads the part's x position rather than its
     * rotation.
     */
    private static float getPX(LegacyStaticMobModel model, String name) {
        ModelPart part = model.part(name);
        return part == null ? 0.0F : part.x;
    }

    private static float getPY(LegacyStaticMobModel model, String name) {
        ModelPart part = model.part(name);
        return part == null ? 0.0F : part.y;
    }

    private static float getPZ(LegacyStaticMobModel model, String name) {
        ModelPart part = model.part(name);
        return part == null ? 0.0F : part.z;
    }

    /**
     * Assigns rather than adds, so each frame replaces the previous angle; branches that build on
     * a value read it back with a getter after setting a base.
     */
    private static void setX(LegacyStaticMobModel model, String name, float value) {
        ModelPart part = model.part(name);
        if (part != null) {
            part.xRot = value;
        }
    }

    private static void setY(LegacyStaticMobModel model, String name, float value) {
        ModelPart part = model.part(name);
        if (part != null) {
            part.yRot = value;
        }
    }

    private static void setZ(LegacyStaticMobModel model, String name, float value) {
        ModelPart part = model.part(name);
        if (part != null) {
            part.zRot = value;
        }
    }

    /**
     * Moves the part's x position instead of rotating it; a missing part is skipped like the
     * rotation setters.
     */
    private static void setPX(LegacyStaticMobModel model, String name, float value) {
        ModelPart part = model.part(name);
        if (part != null) {
            part.x = value;
        }
    }

    private static void setPY(LegacyStaticMobModel model, String name, float value) {
        ModelPart part = model.part(name);
        if (part != null) {
            part.y = value;
        }
    }

    private static void setPZ(LegacyStaticMobModel model, String name, float value) {
        ModelPart part = model.part(name);
        if (part != null) {
            part.z = value;
        }
    }

    /**
     * No clamping: amount 0 gives start, 1 gives end, and values outside 0..1 extrapolate, e.g.
     * lerp(-15, 15, 0.75) = -15 + 30 * 0.75 = 7.5.
     */
    private static float lerp(double start, double end, double amount) {
        return (float) (start + (end - start) * amount);
    }

    /**
     * Narrows the double angle to float before Mth.cos, which lets callers pass double
     * expressions; Mth's table-based result can differ slightly from the Math.cos used in a few
     * branches.
     */
    private static float cos(double angle) {
        return Mth.cos((float) angle);
    }

    private static float sin(double angle) {
        return Mth.sin((float) angle);
    }

    /**
     * Limits value to min..max, e.g. clamp(1.5, 0, 1) gives 1; it assumes min is not above max.
     */
    private static float clamp(double value, double min, double max) {
        return (float) Math.max(min, Math.min(max, value));
    }

    /**
     * Maps a wave in -1..1 to 0..1: -1 gives 0, 0 gives 0.5 and 1 gives 1.
     */
    private static double trig01(double wave) {
        return (wave + 1.0D) * 0.5D;
    }

    /**
     * Converts degrees to radians, e.g. 180 gives pi.
     */
    private static double radians(double degrees) {
        return Math.toRadians(degrees);
    }

    /**
     * Reads one of the per-mob base angles; apply uses indexes 0 through 8.
     */
    private static float ghostAngle(LegacyMob mob, int index) {
        return mob.getRecoveredGhostCopyAngle(index);
    }

    /**
     * Integer multiplier for the age-driven drift of the same slot; 0 disables the drift.
     */
    private static int ghostMoveAdjustment(LegacyMob mob, int index) {
        return mob.getRecoveredGhostCopyMoveAdjustment(index);
    }

    private static float risingPhantomFaceRotation(LegacyMob mob) {
        return mob.getRecoveredRisingPhantomFaceRotation();
    }

    private static float tentacleAngle(LegacyMob mob) {
        return mob.getTentacleAngle();
    }

    /**
     * Returns the mob's limb index as an int.
     */
    private static int playerLimb(LegacyMob mob) {
        return mob.getPlayerLimbIndex();
    }

    /**
     * Per-leg tick offset; apply asks for indexes 0 through 9 and adds the result to ageInTicks.
     */
    private static int globoonLegOffset(LegacyMob mob, int index) {
        return mob.getRecoveredGloboonLegOffset(index);
    }

    private static float cannonRotation(LegacyMob mob) {
        return mob.getRecoveredCannonRotation();
    }

    private static float rikarusRotationSpeed(LegacyMob mob) {
        return mob.getRecoveredRikarusRotationSpeed();
    }

    /**
     * Spin rate per tick for the rotor parts: 0.6 when the mob reports anger, 0.1 otherwise.
     */
    private static float clysterAngryFactor(LegacyMob mob) {
        return mob.isSourceClysterAngry() ? 0.6F : 0.1F;
    }

    /**
     * When defending, returns 0.5 plus 0.25 * sin(age * 2), between 0.25 and 0.75 with a period of
     * about 3.14 ticks; otherwise 0.
     */
    private static float reflectalAdditive(LegacyMob mob, float ageInTicks) {
        return mob.isSourceReflectalDefending()
            ? 0.5F + Mth.sin(ageInTicks * 2.0F) * 0.25F
            : 0.0F;
    }

    /**
     * Components of the entity's movement vector for this tick, used as a direction by the
     * grappler branch.
     */
    private static double velocityX(LegacyMob mob) {
        return mob.getDeltaMovement().x;
    }

    private static double velocityY(LegacyMob mob) {
        return mob.getDeltaMovement().y;
    }

    private static double velocityZ(LegacyMob mob) {
        return mob.getDeltaMovement().z;
    }

    private static boolean isInWater(LegacyMob mob) {
        return mob.isInWater();
    }

    /**
     * Arm oscillation rate: 0.4 in water, 0.1 on land.
     */
    private static float rockpestArmSpeed(LegacyMob mob) {
        return isInWater(mob) ? 0.4F : 0.1F;
    }

    private static int rikarusForm(LegacyMob mob) {
        return mob.getRecoveredRikarusForm();
    }

    /**
     * apply passes limbSwing here despite the parameter name. For input in [0, modulus) the result
     * falls linearly from 1 to -1 at modulus / 2 and climbs back to 1; Java's % keeps a negative
     * input's sign, so -1 with modulus 13 gives about 1.31, and a zero modulus gives NaN.
     */
    private static float triangleWave(float ageInTicks, float modulus) {
        float centered = ageInTicks % modulus - modulus * 0.5F;
        return (Math.abs(centered) - modulus * 0.25F) / (modulus * 0.25F);
    }

    /**
     * Math.acos returns NaN outside [-1, 1]; the grappler passes a component divided by the
     * vector's length, which lies in that range.
     */
    private static double acos(double value) {
        return Math.acos(value);
    }

    private static double sqrt(double value) {
        return Math.sqrt(value);
    }
}
