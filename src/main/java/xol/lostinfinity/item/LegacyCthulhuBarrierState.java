/*
 * Tracks which cthulhu mobs are loaded in each level and runs the cthulhu barrier's per-tick
 * cooldown and knockback logic. Join and leave events keep a per-level registry in join order, and
 * the lookups read that same registry under one lock. The sword code calls isHittingBarrier to ask
 * whether a player stands in the barrier shell around the first loaded cthulhu. tickBarrierState
 * counts down four per-flag cooldowns and turns the barrier off once all four are running
 * together.
 */
package xol.lostinfinity.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import xol.lostinfinity.content.LegacyMob;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyCthulhuBarrierState {
    /**
     * Weak level keys let an unloaded level be collected. The explicit synchronized blocks are
     * still needed because each method makes several map calls that must all happen under one
     * lock. Each inner map is keyed by entity id and keeps join order.
     */
    private static final Map<Level, LinkedHashMap<Integer, LegacyMob>> LOADED_CTHULHUS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private LegacyCthulhuBarrierState() {
    }

    /**
     * Lowest priority and the cancel check mean a mob is recorded only if no earlier listener
     * cancelled its join. putIfAbsent keeps the first entry for a repeated id.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof LegacyMob mob) || !isCthulhu(mob)) {
            return;
        }
        synchronized (LOADED_CTHULHUS) {
            LOADED_CTHULHUS.computeIfAbsent(event.getLevel(), __ -> new LinkedHashMap<>())
                    .putIfAbsent(mob.getId(), mob);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof LegacyMob mob) || !isCthulhu(mob)) {
            return;
        }
        synchronized (LOADED_CTHULHUS) {
            LinkedHashMap<Integer, LegacyMob> loaded = LOADED_CTHULHUS.get(event.getLevel());
            if (loaded == null) {
                return;
            }
            loaded.remove(mob.getId());
            // Removing the emptied inner map keeps no entry for a level whose cthulhus have all
            // left.
            if (loaded.isEmpty()) {
                LOADED_CTHULHUS.remove(event.getLevel());
            }
        }
    }

    @Nullable
    public static LegacyMob firstLoadedCthulhu(Level level) {
        synchronized (LOADED_CTHULHUS) {
            LinkedHashMap<Integer, LegacyMob> loaded = LOADED_CTHULHUS.get(level);
            if (loaded == null || loaded.isEmpty()) {
                return null;
            }
            // When several cthulhus are loaded, join order makes the earliest one still loaded the
            // result.
            return loaded.values().iterator().next();
        }
    }

    @Nullable
    public static LegacyMob loadedCthulhuByUuid(Level level, UUID uuid) {
        synchronized (LOADED_CTHULHUS) {
            LinkedHashMap<Integer, LegacyMob> loaded = LOADED_CTHULHUS.get(level);
            if (loaded == null) {
                return null;
            }
            // The scan is linear because the inner map is keyed by entity id, not UUID.
            for (LegacyMob mob : loaded.values()) {
                if (mob.getUUID().equals(uuid)) {
                    return mob;
                }
            }
            return null;
        }
    }

    public static boolean isHittingBarrier(Player player) {
        LegacyMob cthulhu = firstLoadedCthulhu(player.level());
        if (cthulhu == null) {
            return false;
        }
        if (!cthulhu.isCthulhuBarrierActive() || sourcePhase(cthulhu) != 3) {
            return false;
        }

        double distanceToCthulhu = sourceBarrierDistance(cthulhu, player);
        // This is true only for distances from 48 to 52 inclusive, so 50 passes while 47.9 and
        // 52.1 fail. The barrier must also be active and the mob in phase 3.
        return !(distanceToCthulhu < 48.0) && !(distanceToCthulhu > 52.0);
    }

    public static double sourceBarrierDistance(LegacyMob cthulhu, Player player) {
        // X and Z compare the mob's exact position with the corner of the player's block. The Y
        // term uses only the mob's own position, so it stays below one block.
        double deltaX = cthulhu.getX() - player.blockPosition().getX();
        double deltaY = cthulhu.getY() - cthulhu.blockPosition().getY();
        double deltaZ = cthulhu.getZ() - player.blockPosition().getZ();
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
    }

    public static int sourcePhase(LegacyMob cthulhu) {
        return cthulhu.getCthulhuPhase();
    }

    public static void setBarrierCooldown(LegacyMob cthulhu, int flag, int cooldown) {
        // Mobs that are not cthulhus are ignored here, while the getter below reads any mob
        // without this check.
        if (!isCthulhu(cthulhu)) {
            return;
        }
        cthulhu.setCthulhuBarrierCooldown(flag, cooldown);
    }

    public static int getBarrierCooldown(LegacyMob cthulhu, int flag) {
        return cthulhu.getCthulhuBarrierCooldown(flag);
    }

    public static void tickBarrierState(LegacyMob cthulhu) {
        tickBarrierState(cthulhu, cthulhu::applyCthulhuBarrierKnockback);
    }

    /**
     * This runs the same tick logic, but knockback goes only to the given players.
     */
    public static void tickBarrierStateForTest(LegacyMob cthulhu, Iterable<? extends ServerPlayer> players) {
        tickBarrierState(cthulhu, () -> cthulhu.applyCthulhuBarrierKnockbackTo(players));
    }

    private static void tickBarrierState(LegacyMob cthulhu, Runnable barrierKnockback) {
        int cooldown1 = cthulhu.getCthulhuBarrierCooldown(1);
        int cooldown2 = cthulhu.getCthulhuBarrierCooldown(2);
        int cooldown3 = cthulhu.getCthulhuBarrierCooldown(3);
        int cooldown4 = cthulhu.getCthulhuBarrierCooldown(4);
        // When all four flags are cooling down at once, the barrier turns off and slot 5 resets to
        // 0. Zeroing the local copies skips every decrement on that tick. For example, active with
        // 20,5,3,1 turns off with nothing decremented, while 20,0,3,1 stays active and becomes
        // 19,0,2,0.
        if (cthulhu.isCthulhuBarrierActive() && cooldown1 != 0 && cooldown2 != 0 && cooldown3 != 0 && cooldown4 != 0) {
            cthulhu.setCthulhuBarrierActive(false);
            cthulhu.setCthulhuBarrierCooldown(5, 0);
            cooldown1 = 0;
            cooldown2 = 0;
            cooldown3 = 0;
            cooldown4 = 0;
        }

        if (cooldown1 > 0) {
            cthulhu.setCthulhuBarrierCooldown(1, cooldown1 - 1);
        }
        if (cooldown2 > 0) {
            cthulhu.setCthulhuBarrierCooldown(2, cooldown2 - 1);
        }
        if (cooldown3 > 0) {
            cthulhu.setCthulhuBarrierCooldown(3, cooldown3 - 1);
        }
        if (cooldown4 > 0) {
            cthulhu.setCthulhuBarrierCooldown(4, cooldown4 - 1);
        }

        // This check re-reads the flag after the possible switch-off, so knockback is skipped on
        // the tick the barrier turns off.
        if (cthulhu.isCthulhuBarrierActive()) {
            barrierKnockback.run();
        }
    }

    public static void clearForTest(LegacyMob cthulhu) {
        cthulhu.setCthulhuBarrierCooldown(5, 0);
    }

    public static void clearLevelForTest(Level level) {
        synchronized (LOADED_CTHULHUS) {
            LOADED_CTHULHUS.remove(level);
        }
    }

    private static boolean isCthulhu(Entity entity) {
        return entity instanceof LegacyMob mob && "cthulhu".equals(mob.getRecoveredId());
    }
}
