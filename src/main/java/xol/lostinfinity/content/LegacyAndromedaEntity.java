/*
 * Drives a long serpent minion on the server and records the positions its body segments are drawn
 * from on both client and server. On each server tick it keeps or picks a target near the owner.
 * Then it either steers into the target and coasts through (mode 0) or fires a chaser projectile
 * from a body segment every fourth tick (mode 1), switching modes every 400 ticks. With no target,
 * or in mode 1, it drifts between random waypoints high above the owner, and it is pulled back
 * next to the owner if it strays beyond 96 blocks. Each tick pushes the current position onto a
 * trail, segment points are found by measuring fixed distances back along that trail, and every
 * tenth tick those points damage valid entities nearby.
 */
package xol.lostinfinity.content;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Andromeda: a segmented serpent minion that alternates between charging its target and firing tracers.
 * The server records a position trail for the segments, and every segment deals true damage to nearby targets.
 */
public final class LegacyAndromedaEntity extends LegacyTrackedMinionEntity {
    private static final int SEGMENT_COUNT = 60;
    private static final double OWNER_RANGE = 96.0;
    private static final double SEGMENT_SIZE = 15.0;
    /**
     * Distance along the trail between consecutive segment centres, and also the half-width of
     * each segment's damage box.
     */
    private static final double SEGMENT_SPACING = 7.5;

    /**
     * Newest position first, capped at SEGMENT_COUNT * 8 = 480 entries; kept on both client and
     * server so both can compute segment points.
     */
    private final Deque<Vec3> trail = new ArrayDeque<>();
    private Vec3 moveTarget;
    private Vec3 chargeDirection;
    /**
     * 0 charges the target and 1 fires tracers; flipped every 400 ticks.
     */
    private int attackMode;
    /**
     * Ticks left of a straight coast after passing within 3 blocks of the target; while above
     * zero, steering is suspended.
     */
    private int chargeCooldown;
    /**
     * Countdown from 30 whose reciprocal sets how strongly each charge tick turns toward the
     * target.
     */
    private int turnTick;

    public LegacyAndromedaEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        // No gravity and no block collision, so position changes only through the velocity set in
        // the tick methods and through teleports.
        this.noPhysics = true;
    }

    @Override
    protected void tickTrackedMinion(Player owner) {
        if (this.level().isClientSide) {
            this.recordTrail();
            return;
        }
        if (this.tickCount % 400 == 0) attackMode = (attackMode + 1) % 2;
        LivingEntity target = validTarget(owner, this.getTarget());
        if (target == null) {
            target = this.findClosestTarget(owner);
            this.setTarget(target);
        }
        if (target != null) {
            if (attackMode == 0) {
                this.tickCharge(target);
            } else if (this.tickCount % 4 == 0) {
                this.spawnTracer((ServerLevel) this.level(), owner, target);
            }
        }
        if (target == null || attackMode != 0) this.tickHomeMovement(owner);
        // Beyond 96 blocks it is moved to within 16 blocks of the owner horizontally, keeping its
        // own height, and the waypoint is dropped so a new one is chosen.
        if (this.distanceToSqr(owner) > OWNER_RANGE * OWNER_RANGE) {
            this.moveTo(owner.getX() + this.random.nextDouble() * 32.0 - 16.0, this.getY(), owner.getZ() + this.random.nextDouble() * 32.0 - 16.0, this.getYRot(), this.getXRot());
            moveTarget = null;
        }
        this.recordTrail();
        if (this.tickCount % 10 == 0) this.damageSegmentTargets(owner);
    }

    private LivingEntity validTarget(Player owner, LivingEntity candidate) {
        // Range is measured from the owner, not from the serpent.
        if (candidate == null || !candidate.isAlive() || candidate == owner || candidate == this || candidate.distanceToSqr(owner) > OWNER_RANGE * OWNER_RANGE || candidate.isSpectator()) return null;
        if (candidate instanceof LegacyMob mob && (mob.isRecoveredImmaterial() || mob.isRecoveredOwnedBy(owner))) return null;
        return candidate;
    }

    private LivingEntity findClosestTarget(Player owner) {
        // The search box is a cube around the owner; validTarget trims it to the 96-block sphere,
        // and the candidate nearest the serpent wins.
        return this.level().getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(OWNER_RANGE), candidate -> validTarget(owner, candidate) != null).stream().min((left, right) -> Double.compare(this.distanceToSqr(left), this.distanceToSqr(right))).orElse(null);
    }

    private void tickCharge(LivingEntity target) {
        Vec3 targetPosition = target.position().add(0, target.getBbHeight() / 2.0, 0);
        if (chargeCooldown > 0) {
            if (chargeDirection == null) {
                // The coast direction is captured once per pass as a unit vector, so coasting runs
                // at 1 block per tick.
                chargeDirection = this.getDeltaMovement().lengthSqr() < 1.0E-8 ? this.getLookAngle() : this.getDeltaMovement().normalize();
            }
            this.setDeltaMovement(chargeDirection);
            this.hasImpulse = true;
            chargeCooldown--;
            if (chargeCooldown == 0) chargeDirection = null;
            turnTick = 30;
            return;
        }
        Vec3 desired = targetPosition.subtract(this.position());
        if (desired.lengthSqr() < 1.0E-8) return;
        Vec3 current = this.getDeltaMovement().lengthSqr() < 1.0E-8 ? desired.normalize() : this.getDeltaMovement().normalize();
        // The blend weight is 1/turnTick: 1/30 when the countdown restarts, 1/2 at turnTick 2, and
        // 1 at turnTick 1, where the heading snaps straight at the target.
        float turn = Mth.clamp(turnTick <= 0 ? 1F / 30F : 1F / turnTick, 0F, 1F);
        Vec3 direction = current.scale(1.0 - turn).add(desired.normalize().scale(turn));
        direction = direction.lengthSqr() < 1.0E-8 ? desired.normalize() : direction.normalize();
        // Speed is at least 2 blocks per tick, or 1.5 times the target's speed if that is higher.
        double targetSpeed = Math.max(target.getDeltaMovement().length() * 1.5, 2.0);
        this.setDeltaMovement(direction.scale(targetSpeed));
        this.hasImpulse = true;
        if (this.distanceToSqr(targetPosition) < 3.0 * 3.0) chargeCooldown = 30;
        if (--turnTick <= 0) turnTick = 30;
    }

    private void tickHomeMovement(Player owner) {
        // A new waypoint is chosen when none exists, when it is reached within 6 blocks, or when
        // it is over 96 blocks away; it lies up to 64 blocks from the owner horizontally and 52 to
        // 68 blocks above.
        if (moveTarget == null || this.distanceToSqr(moveTarget) < 6.0 * 6.0 || this.distanceToSqr(moveTarget) > OWNER_RANGE * OWNER_RANGE) {
            moveTarget = new Vec3(owner.getX() + this.random.nextDouble() * 128.0 - 64.0, owner.getY() + 60.0 + this.random.nextDouble() * 16.0 - 8.0, owner.getZ() + this.random.nextDouble() * 128.0 - 64.0);
        }
        Vec3 direction = moveTarget.subtract(this.position());
        if (direction.lengthSqr() > 6.0 * 6.0) {
            this.setDeltaMovement(direction.normalize());
            this.hasImpulse = true;
        }
    }

    private void spawnTracer(ServerLevel server, Player owner, LivingEntity target) {
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("andromeda_chaser");
        if (type == null) return;
        LegacyProjectile tracer = type.create(server);
        if (tracer == null) return;
        // This runs only on ticks divisible by 4, so each shot starts one segment further down the
        // body, cycling through all 60 every 240 ticks.
        Vec3 origin = this.getSegmentPoint((this.tickCount / 4) % SEGMENT_COUNT);
        Vec3 direction = target.position().add(0, target.getBbHeight() / 2.0, 0).subtract(origin);
        tracer.configureAndromedaChaser(this, owner, target, origin, direction.lengthSqr() < 1.0E-8 ? new Vec3(0, 0, 1) : direction.normalize());
        server.addFreshEntity(tracer);
    }

    private void recordTrail() {
        Vec3 current = this.position();
        if (trail.isEmpty()) {
            // The first call fills the trail with the current position, so segment lookups have a
            // full-length trail at once.
            for (int index = 0; index < SEGMENT_COUNT * 8; index++) trail.addLast(current);
            return;
        }
        trail.addFirst(current);
        while (trail.size() > SEGMENT_COUNT * 8) trail.removeLast();
    }

    public Vec3 getSegmentPoint(int segment) {
        if (trail.isEmpty()) return this.position();
        Vec3[] points = trail.toArray(Vec3[]::new);
        // Segment n sits (n + 1) * 7.5 blocks back along the path, so segment 0 is at 7.5 and
        // segment 59 at 450; when the path is shorter, the oldest point is returned.
        double targetDistance = (Math.max(0, segment) + 1.0) * SEGMENT_SPACING;
        double travelled = 0.0;
        Vec3 previous = points[0];
        for (int index = 1; index < points.length; index++) {
            Vec3 next = points[index];
            double segmentDistance = previous.distanceTo(next);
            // Zero-length steps are skipped, which keeps the interpolation fraction from dividing
            // by zero.
            if (segmentDistance > 1.0E-7 && travelled + segmentDistance >= targetDistance) {
                return previous.lerp(next, (targetDistance - travelled) / segmentDistance);
            }
            travelled += segmentDistance;
            previous = next;
        }
        return previous;
    }

    public int getSegmentCount() { return SEGMENT_COUNT; }
    public float getSegmentScale() { return (float) SEGMENT_SIZE; }

    private void damageSegmentTargets(Player owner) {
        Set<UUID> damaged = new HashSet<>();
        for (int index = 0; index < SEGMENT_COUNT; index++) {
            Vec3 point = this.getSegmentPoint(index);
            AABB area = new AABB(point, point).inflate(SEGMENT_SPACING);
            // The UUID is added inside the filter, so an entity inside several segment boxes is
            // hit once per pass.
            List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, area, candidate -> validTarget(owner, candidate) != null && damaged.add(candidate.getUUID()));
            for (LivingEntity target : targets) {
                // Damage is twice the target's maximum health.
                LegacyEffectEvents.dealTrueDamageResult(owner, target, target.getMaxHealth() * 2.0F, Set.of("Aquatic"));
            }
        }
    }
}
