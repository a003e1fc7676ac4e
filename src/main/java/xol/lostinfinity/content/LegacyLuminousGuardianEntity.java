/*
 * Drives a guardian minion with no gravity that circles its owner and, every 20 ticks on the
 * server, fires a laser projectile at one randomly chosen living entity near it. Movement runs on
 * both sides each tick. Targeting gathers candidates from a level query and then a full entity
 * scan, merged by UUID.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class LegacyLuminousGuardianEntity extends LegacyTrackedMinionEntity {
    public LegacyLuminousGuardianEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void tickTrackedMinion(Player owner) {
        // Orbit of radius 1, two blocks above the owner: the angle advances 0.01 radians per tick,
        // a full turn in about 628 ticks, and the bob of plus or minus 0.5 repeats about every 126
        // ticks.
        float orbit = tickCount * 0.01f;
        float bob = (float) Math.sin(tickCount * 0.05f) * 0.5f;
        moveTo(
                owner.getX() + Math.sin(orbit),
                owner.getY() + 2.0d + bob,
                owner.getZ() + Math.cos(orbit),
                0.0f,
                0.0f
        );

        if (level().isClientSide || tickCount % 20 != 0 || !(level() instanceof ServerLevel server)) {
            return;
        }

        // Candidates are living entities in a box reaching 15 blocks around the guardian's block,
        // except its owner, itself and immaterial legacy mobs.
        AABB search = new AABB(blockPosition()).inflate(15.0d);
        List<LivingEntity> targets = new ArrayList<>();
        Set<UUID> seen = new HashSet<>();
        for (LivingEntity candidate : level().getEntitiesOfClass(
                LivingEntity.class,
                search,
                target -> !target.getUUID().equals(owner.getUUID())
                        && !target.getUUID().equals(getUUID())
                        && !(target instanceof LegacyMob mob && mob.isRecoveredImmaterial())
        )) {
            if (seen.add(candidate.getUUID())) {
                targets.add(candidate);
            }
        }

        // The second pass adds entities in the same level that intersect the box but were not
        // returned by the query; seen prevents duplicates.
        for (Entity entity : server.getAllEntities()) {
            if (!(entity instanceof LivingEntity candidate)
                    || candidate.level() != level()
                    || !seen.add(candidate.getUUID())
                    || !search.intersects(candidate.getBoundingBox())
                    || candidate.getUUID().equals(owner.getUUID())
                    || candidate.getUUID().equals(getUUID())
                    || (candidate instanceof LegacyMob mob && mob.isRecoveredImmaterial())) {
                continue;
            }
            targets.add(candidate);
        }

        if (targets.isEmpty()) {
            return;
        }
        // Shuffling and then taking the first entry picks a uniformly random target.
        Collections.shuffle(targets);
        LivingEntity target = targets.get(0);

        // If the laser type is not registered or cannot be created, nothing is fired this cycle.
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("luminousguardianlaser");
        if (type == null) {
            return;
        }
        LegacyProjectile laser = type.create(server);
        if (laser == null) {
            return;
        }
        laser.configureLuminousGuardianLaser(this, owner, target.position());
        server.addFreshEntity(laser);
    }
}
