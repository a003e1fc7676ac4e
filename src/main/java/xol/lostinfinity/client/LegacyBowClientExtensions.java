/*
 * Registers client item extensions that make a living entity hold the item in the bow-and-arrow
 * arm pose.
 */
package xol.lostinfinity.client;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class LegacyBowClientExtensions {
    private LegacyBowClientExtensions() {
    }

    public static void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack stack) {
                // The pose is the same whatever the entity, hand or stack.
                return HumanoidModel.ArmPose.BOW_AND_ARROW;
            }
        });
    }
}
