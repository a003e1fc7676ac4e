/*
 * Keeps a minion circling above its owner, and every 40 ticks on the server it spawns a tentacle
 * trap on whoever last hurt the owner. targetTrapMap links each target's UUID to its trap's UUID.
 * A target gets a new trap only after its old one is gone from the level or marked removed.
 */
package xol.lostinfinity.content;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class LegacyAbyssalCrabulonEntity extends LegacyTrackedMinionEntity {
    /**
     * Held only in this instance's memory. An entry is removed when its trap turns out to be
     * missing, and then replaced by the new trap.
     */
    private final Map<UUID, UUID> targetTrapMap = new HashMap<>();

    public LegacyAbyssalCrabulonEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void tickTrackedMinion(Player owner) {
        // The angle is in radians and advances 0.01 per tick, so one orbit of radius 1 takes about
        // 628 ticks. The bob adds 0 to 0.5 blocks on top of the 2-block height.
        float orbit = tickCount * 0.01F;
        float bob = Mth.abs(Mth.sin(tickCount * 0.05F)) * 0.5F;
        this.moveTo(owner.getX() + Mth.sin(orbit), owner.getY() + 2.0 + bob, owner.getZ() + Mth.cos(orbit), 0.0F, 0.0F);
        // Position is set on both sides before this check, so only trap spawning is limited to the
        // server.
        if (level().isClientSide || tickCount % 40 != 0) return;
        if (!(level() instanceof ServerLevel server)) return;
        LivingEntity target = owner.getLastHurtByMob();
        if (target == null || !target.isAlive() || target == owner || target instanceof LegacyAbyssalCrabulonEntity) return;
        // A tentacle trap is never picked as a target, so traps do not get traps of their own.
        if (target instanceof LegacyMob mob && "tentacletrap".equals(mob.getRecoveredId())) return;
        // 400 is 20 blocks squared.
        if (owner.distanceToSqr(target) > 400.0) return;
        UUID targetId = target.getUUID();
        UUID trapId = targetTrapMap.get(targetId);
        if (trapId != null) {
            Entity existing = server.getEntity(trapId);
            if (existing != null && !existing.isRemoved()) return;
            targetTrapMap.remove(targetId);
        }
        EntityType<LegacyMob> trapType = LegacyWorldContent.mobType("tentacletrap");
        if (trapType == null) return;
        LegacyMob trap = trapType.create(server);
        if (trap == null) return;
        trap.moveTo(target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
        trap.setRecoveredOwner(owner);
        trap.setTarget(target);
        server.addFreshEntity(trap);
        targetTrapMap.put(targetId, trap.getUUID());
        SoundEvent sound = LegacyContent.sound("skycrab_hurt");
        // Pitch is drawn between 0.8 and 1.2.
        if (sound != null) server.playSound(null, BlockPos.containing(target.position()), sound, SoundSource.HOSTILE, 1.5F, 0.8F + level().random.nextFloat() * 0.4F);
    }
}
