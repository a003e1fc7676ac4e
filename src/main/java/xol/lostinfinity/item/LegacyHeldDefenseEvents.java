/*
 * On each server tick of a player whose charging effect is down to its last tick, finishes the
 * black hole charge if the main hand holds the_black_hole, then removes the effect.
 */
package xol.lostinfinity.item;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import xol.lostinfinity.content.LegacyWorldContent;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyHeldDefenseEvents {
    private LegacyHeldDefenseEvents() {
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) {
            return;
        }
        Holder<MobEffect> charging = LegacyWorldContent.effectHolder("charging");
        MobEffectInstance effect = charging == null ? null : player.getEffect(charging);
        // A duration of 1 or less marks the final tick; a missing effect or an unregistered
        // charging effect exits early.
        if (effect == null || effect.getDuration() > 1) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        if (!"the_black_hole".equals(LegacyHeldDefenseItem.itemId(stack))) {
            return;
        }
        // The charge finishes before the effect is removed, and the removal stops the same effect
        // from triggering a second finish. With any other main-hand item, the effect simply runs
        // out.
        LegacyHeldDefenseItem.finishBlackHoleCharge(stack, player);
        player.removeEffect(charging);
    }
}
