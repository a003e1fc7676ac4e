/*
 * Hooks two living-entity events on the NeoForge game bus for the mod's own mobs. Drops are
 * cancelled for deviant entities that die in a dimension whose path is celestialvoid. A death
 * handler running at highest priority turns deaths into revivals at full health while a mob still
 * has a starfiend scale stage, a spare life, an uncharged cthulhu essence or a mutation step left.
 */
package xol.lostinfinity.content;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import xol.lostinfinity.entity.LegacyDeviantEntity;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyMobEvents {
    private LegacyMobEvents() {
    }

    @SubscribeEvent
    public static void onDeviantDrops(LivingDropsEvent event) {
        // Only the dimension path is compared, so a celestialvoid dimension in any namespace
        // matches.
        if (event.getEntity() instanceof LegacyDeviantEntity
            && event.getEntity().level().dimension().location().getPath().equals("celestialvoid")) {
            event.setCanceled(true);
        }
    }

    // Cancels death while the mob still has extra lives, scale stages or mutations left.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        // Highest priority lets this run first; an already cancelled death or a client-side event
        // is left alone.
        if (event.isCanceled()
            || event.getEntity().level().isClientSide
            || !(event.getEntity() instanceof LegacyMob mob)) {
            return;
        }
        // Each starfiend death advances the scale type by one instead of dying; from 0 it takes
        // nine revivals to reach 9, after which the life handling below applies.
        if ("starfiend".equals(mob.getRecoveredId())
            && mob.getStarfiendScaleType() != 9) {
            mob.setStarfiendScaleType((byte) (mob.getStarfiendScaleType() + 1));
            // setHealth clamps Float.MAX_VALUE to the mob's maximum health, giving a full heal.
            mob.setHealth(Float.MAX_VALUE);
            event.setCanceled(true);
            return;
        }
        int maximum = mob.getRecoveredNumberOfLives();
        int used = mob.getRecoveredLivesUsed();
        // Mobs with no extra lives configured die normally.
        if (maximum <= 0) {
            return;
        }
        // used equal to maximum means every spare life is spent; the checks below are the last
        // chances before a true death.
        if (used == maximum) {
            if ("cthulhu".equals(mob.getRecoveredId())
                && !mob.isCthulhuEssenceCharged()) {
                mob.setHealth(Float.MAX_VALUE);
                // Lives used stays at the maximum, so each later death reaches this branch again
                // until the essence is charged.
                mob.setRecoveredLivesUsed(maximum);
                event.setCanceled(true);
                return;
            }
            if (mob instanceof LegacyDeviantEntity deviant
                && deviant.getMutation() != 0
                && !deviant.atMaxMutation()) {
                deviant.increaseMutation();
                // Resetting lives used gives each new mutation level a full set of lives again.
                deviant.setRecoveredLivesUsed(0);
                deviant.updateSupermutationAI();
                mob.setHealth(Float.MAX_VALUE);
                event.setCanceled(true);
                return;
            }
            // The event is left uncancelled here, so the mob dies after the true-death action
            // runs.
            mob.runRecoveredTrueDeathActionOnce();
            return;
        }
        // When no life can be consumed, the death goes ahead.
        if (!mob.consumeRecoveredLife()) {
            return;
        }
        mob.level().broadcastEntityEvent(mob, (byte) 2);
        mob.setHealth(Float.MAX_VALUE);
        event.setCanceled(true);
    }
}
