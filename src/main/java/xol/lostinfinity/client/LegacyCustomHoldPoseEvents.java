/*
 * Before each player is rendered, checks the items in both hands and gives the matching model arm
 * the vanilla bow-and-arrow pose. The primary hand maps to the right arm and the secondary hand to
 * the left arm. At most one arm is changed per render.
 */
package xol.lostinfinity.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import xol.lostinfinity.item.LegacyCustomHoldPose;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;
import xol.lostinfinity.item.LegacyToolItem;

/**
 * Items with a custom hold pose borrow the vanilla bow pose for the arm
 * holding them.
 */
@EventBusSubscriber(modid = "lostinfinity", value = Dist.CLIENT)
public final class LegacyCustomHoldPoseEvents {

    private LegacyCustomHoldPoseEvents() {
    }

    @SubscribeEvent
    public static void beforePlayerRender(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        InteractionHand primaryHand = InteractionHand.MAIN_HAND;
        InteractionHand secondaryHand = InteractionHand.OFF_HAND;

        Minecraft minecraft = Minecraft.getInstance();
        // The swap happens only for this client's own player whose main arm is the left one. In
        // that case the off-hand item drives the right arm and the main-hand item drives the left.
        // Every other player keeps main hand to right arm.
        if (player instanceof LocalPlayer && player == minecraft.player
                && player.getMainArm() == HumanoidArm.LEFT) {
            primaryHand = InteractionHand.OFF_HAND;
            secondaryHand = InteractionHand.MAIN_HAND;
        }

        // Once the primary hand qualifies, the secondary hand is not checked, so the left arm is
        // posed only when the primary hand has no custom-pose item.
        if (hasCustomPose(player, primaryHand)) {
            ((PlayerModel<?>) event.getRenderer().getModel()).rightArmPose =
                    HumanoidModel.ArmPose.BOW_AND_ARROW;
        } else if (hasCustomPose(player, secondaryHand)) {
            ((PlayerModel<?>) event.getRenderer().getModel()).leftArmPose =
                    HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
    }

    /**
     * An item qualifies in any of three ways: it implements the hold-pose type, it is a recovered
     * ability item that reports a custom hold pose, or the tool item check accepts it.
     */
    private static boolean hasCustomPose(Player player, InteractionHand hand) {
        Item item = player.getItemInHand(hand).getItem();
        return item instanceof LegacyCustomHoldPose
                || item instanceof LegacyRecoveredAbilityItem ability && ability.hasCustomHoldPose()
                || LegacyToolItem.hasCustomHoldPose(item);
    }
}
