package xol.lostinfinity.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMob;

/**
 * Helpers for legacy mob animation values.
 * Contains small helpers that read and write model part rotations and positions,
 * and helpers that derive animation values from mob state and math functions.
 */
final class LegacySourceAnimation {

    // Part lookups tolerate missing parts: getters return 0, setters do nothing.
    private static float getX(LegacyStaticMobModel model, String name) {
        // Returning 0 lets animations run on models that lack the named part without null checks
        // at each call site.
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
     * amount is not clamped, so it extrapolates: from 0 to 10 with amount 2 gives 20.
     */
    private static float lerp(double start, double end, double amount) {
        return (float) (start + (end - start) * amount);
    }

    /**
     * Narrows to float before calling Mth, which uses a lookup table, so results are approximate
     * and very large angles lose precision.
     */
    private static float cos(double angle) {
        return Mth.cos((float) angle);
    }

    private static float sin(double angle) {
        return Mth.sin((float) angle);
    }

    /**
     * If min exceeds max the result is min. A NaN value passes through unchanged because Math.min
     * and Math.max both return NaN.
     */
    private static float clamp(double value, double min, double max) {
        return (float) Math.max(min, Math.min(max, value));
    }

    /**
     * Maps a sine or cosine result from -1..1 onto 0..1: -1 gives 0, 0 gives 0.5, 1 gives 1.
     */
    private static double trig01(double angle) {
        return (angle + 1.0D) * 0.5D;
    }

    private static double radians(double degrees) {
        return Math.toRadians(degrees);
    }

    private static float ghostAngle(LegacyMob mob, int index) {
        return mob.getRecoveredGhostCopyAngle(index);
    }

    private static int ghostMoveAdjustment(LegacyMob mob, int index) {
        return mob.getRecoveredGhostCopyMoveAdjustment(index);
    }

    private static float risingPhantomFaceRotation(LegacyMob mob) {
        return mob.getRecoveredRisingPhantomFaceRotation();
    }

    private static float tentacleAngle(LegacyMob mob) {
        return mob.getTentacleAngle();
    }

    private static int playerLimb(LegacyMob mob) {
        return mob.getPlayerLimbIndex();
    }

    private static int globoonLegOffset(LegacyMob mob, int index) {
        return mob.getRecoveredGloboonLegOffset(index);
    }

    private static float cannonRotation(LegacyMob mob) {
        return mob.getRecoveredCannonRotation();
    }

    private static float rikarusRotationSpeed(LegacyMob mob) {
        return mob.getRecoveredRikarusRotationSpeed();
    }

    private static float clysterAngryFactor(LegacyMob mob) {
        return mob.isSourceClysterAngry() ? 0.6F : 0.1F;
    }

    /**
     * While defending, the value oscillates between 0.25 and 0.75; otherwise it adds nothing.
     */
    private static float reflectalAdditive(LegacyMob mob, float ageInTicks) {
        return mob.isSourceReflectalDefending()
            ? 0.5F + Mth.sin(ageInTicks * 2.0F) * 0.25F
            : 0.0F;
    }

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
     * Arms move four times faster in water, 0.4 against 0.1.
     */
    private static float rockpestArmSpeed(LegacyMob mob) {
        return isInWater(mob) ? 0.4F : 0.1F;
    }

    private static int rikarusForm(LegacyMob mob) {
        return mob.getRecoveredRikarusForm();
    }

    /**
     * Triangle wave with period modulus that starts at 1, falls to -1 at half a period and rises
     * again. With modulus 40: age 0 gives 1, age 10 gives 0, age 20 gives -1, age 30 gives 0.
     */
    private static float triangleWave(float ageInTicks, float modulus) {
        // Java's % keeps the sign of ageInTicks, so the result spans -1..1 only for non-negative
        // ages; age -10 with modulus 40 gives 2. A modulus of 0 yields NaN.
        float centered = ageInTicks % modulus - modulus * 0.5F;
        return (Math.abs(centered) - modulus * 0.25F) / (modulus * 0.25F);
    }

    /**
     * Returns NaN for inputs outside -1..1, so callers must keep ratios within that range.
     */
    private static double acos(double value) {
        return Math.acos(value);
    }

    /**
     * Returns NaN for negative input.
     */
    private static double sqrt(double value) {
        return Math.sqrt(value);
    }
}
