// Stand-in for NeoForge's client hooks (host class): plain, copies a humanoid model's state onto another.
package net.neoforged.neoforge.client;

import net.minecraft.client.model.HumanoidModel;

public final class ClientHooks {
    private ClientHooks() {
    }

    /** Hands the wearer's pose to a replacement armour model: flags, arm poses and every part's pose. */
    public static void copyModelProperties(HumanoidModel<?> original, HumanoidModel<?> replacement) {
        replacement.attackTime = original.attackTime;
        replacement.riding = original.riding;
        replacement.young = original.young;
        replacement.crouching = original.crouching;
        replacement.rightArmPose = original.rightArmPose;
        replacement.leftArmPose = original.leftArmPose;
        replacement.head.copyFrom(original.head);
        replacement.hat.copyFrom(original.hat);
        replacement.body.copyFrom(original.body);
        replacement.rightArm.copyFrom(original.rightArm);
        replacement.leftArm.copyFrom(original.leftArm);
        replacement.rightLeg.copyFrom(original.rightLeg);
        replacement.leftLeg.copyFrom(original.leftLeg);
    }
}
