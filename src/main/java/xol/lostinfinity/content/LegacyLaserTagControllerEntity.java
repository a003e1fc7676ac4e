/*
 * Server-side controller entity that tracks registered players, spawn points and scores for one
 * Laser Tag round. Each server-side instance joins a static set on construction, and
 * liveControllers prunes removed ones before returning a snapshot. hitPlayer adds the shooter's
 * points and teleports the target to a random spawn. tick ends the round at GAME_LENGTH by
 * messaging every listed player still in the level and then discarding itself.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Keeps the Laser Tag score: every zap scores the shooter and sends the zapped player to a random
 * spawn. After three minutes the best score is announced and the controller ends.
 */
public final class LegacyLaserTagControllerEntity extends LegacyMob {
    /** The arena and its controller point; a zap counts only for controllers inside it. */
    public static final AABB CONTROLLER_AABB = new AABB(160.0D, 30.0D, 160.0D, 202.0D, 60.0D, 202.0D);
    /**
     * 3600 ticks is three minutes at 20 ticks a second, counted on the entity's own tickCount.
     */
    private static final int GAME_LENGTH = 3600;
    /**
     * All access synchronizes on the set itself.
     */
    private static final Set<LegacyLaserTagControllerEntity> LIVE = new HashSet<>();

    private final List<UUID> players = new ArrayList<>();
    private final List<BlockPos> spawns = new ArrayList<>();
    private final Map<UUID, Integer> scores = new HashMap<>();

    public LegacyLaserTagControllerEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
        if (!level.isClientSide) {
            synchronized (LIVE) {
                LIVE.add(this);
            }
        }
    }

    /** Every server-side controller not yet removed, whatever its level. */
    public static List<LegacyLaserTagControllerEntity> liveControllers() {
        synchronized (LIVE) {
            LIVE.removeIf(LegacyLaserTagControllerEntity::isRemoved);
            return List.copyOf(LIVE);
        }
    }

    public void addPlayerToList(Player player) {
        // Duplicate registrations are ignored, so each UUID appears once.
        if (!this.players.contains(player.getUUID())) this.players.add(player.getUUID());
    }

    public void initLaserTag(List<BlockPos> gameSpawns) {
        this.spawns.clear();
        this.spawns.addAll(gameSpawns);
        // Starting a round clears old scores but keeps the player list.
        this.scores.clear();
    }

    public int score(UUID player) { return this.scores.getOrDefault(player, 0); }

    /** Scores the shooter and respawns the zapped player, listed or not. */
    public void hitPlayer(Player shooter, Player target, int points) {
        this.scores.merge(shooter.getUUID(), points, Integer::sum);
        // With no spawns set, the zapped player stays where they are.
        if (!this.spawns.isEmpty()) {
            BlockPos spawn = this.spawns.get(this.random.nextInt(this.spawns.size()));
            target.teleportTo(spawn.getX(), spawn.getY(), spawn.getZ());
        }
        shooter.sendSystemMessage(Component.literal("Score: " + this.score(shooter.getUUID())));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide || this.tickCount < GAME_LENGTH) return;
        UUID best = null;
        for (UUID player : this.players) {
            // Strict greater-than keeps the earliest listed player on a tie; a player who never
            // scored counts as 0.
            if (best == null || this.score(player) > this.score(best)) best = player;
        }
        // A best player who is not in this level yields the plain message with no winner.
        Player winner = best == null ? null : this.level().getPlayerByUUID(best);
        for (UUID id : this.players) {
            Player player = this.level().getPlayerByUUID(id);
            if (player != null) player.sendSystemMessage(Component.literal(winner == null ? "Laser Tag is over."
                    : "Laser Tag is over. " + winner.getName().getString() + " wins with " + this.score(best) + " points!"));
        }
        this.discard();
    }

    /**
     * The controller takes no damage from any source.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }
}
