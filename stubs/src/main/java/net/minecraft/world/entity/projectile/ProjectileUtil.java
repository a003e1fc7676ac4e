// Stand-in for Minecraft's projectile helpers (host class): plain, for building and running the mod.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity the projectile's box meets along its motion this tick, else a miss at the end of the move. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position();
        Vec3 motion = projectile.getDeltaMovement();
        Vec3 to = from.add(motion);
        AABB swept = projectile.getBoundingBox().inflate(Math.abs(motion.x) + 1.0, Math.abs(motion.y) + 1.0, Math.abs(motion.z) + 1.0);
        Entity nearest = null;
        Vec3 nearestHit = null;
        for (Entity candidate : projectile.level().getEntities(projectile, swept, filter)) {
            AABB box = candidate.getBoundingBox().inflate(0.3);
            Vec3 hit = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (hit != null && (nearestHit == null || from.distanceToSqr(hit) < from.distanceToSqr(nearestHit))) {
                nearest = candidate;
                nearestHit = hit;
            }
        }
        return nearest != null ? new EntityHitResult(nearest, nearestHit)
                : BlockHitResult.miss(to, Direction.getNearest(motion.x, motion.y, motion.z), projectile.blockPosition());
    }
}
