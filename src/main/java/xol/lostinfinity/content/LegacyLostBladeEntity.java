/*
 * Implements a flying blade minion bound to a player: while idle it parks at one of six fixed
 * spots around its owner, and when it has a target it is flung at it and damages living entities
 * it touches. Each tick the server reads the mode from the tracked blades item. Standby parks the
 * blade, genocide picks the nearest valid target every 20 ticks, and target mode follows the
 * owner's last hurt mob. Steering updates every 6 ticks, contact damage is limited by a per-entity
 * cooldown, and the client only draws trails. The synched pose picks the parking spot and, added
 * to the tick count, shifts which ticks the timers fire on.
 */
package xol.lostinfinity.content;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.item.LegacyLostBladesItem;

public final class LegacyLostBladeEntity extends LegacyTrackedMinionEntity {
    /**
     * Speed, in blocks per tick, that each steering update normalises the velocity to.
     */
    public static final double VELOCITY = 2.0d;
    /**
     * Minimum wall-clock gap between two hits by this blade on the same entity.
     */
    public static final long ATTACK_COOLDOWN_MILLIS = 400L;

    /**
     * Synched parking-slot index; 0 to 5 are slots, and the default of -1 matches none, so
     * setLocation leaves the blade in place.
     */
    private static final EntityDataAccessor<Integer> POSE =
            SynchedEntityData.defineId(LegacyLostBladeEntity.class, EntityDataSerializers.INT);

    /**
     * Time of the last hit on each entity, in epoch milliseconds; read and written by
     * handleBladeContact.
     */
    private final Map<Entity, Long> attackCooldown = new ConcurrentHashMap<>();
    /**
     * Chase target; it is not synched, and ticking updates it only on the server.
     */
    @Nullable
    private LivingEntity bladeTarget;

    public LegacyLostBladeEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(POSE, -1);
    }

    public void setBladeOwner(Player player) {
        setMinionOwner(player);
    }

    @Nullable
    public Player getBladeOwner() {
        return getMinionOwner();
    }

    /**
     * Setting the pose also snaps the blade to that slot at once rather than on the next idle
     * tick.
     */
    public void setBladePose(int pose) {
        entityData.set(POSE, pose);
        setLocation();
    }

    public int getBladePose() {
        return entityData.get(POSE);
    }

    public void setBladeActive(boolean active) {
        setActive(active);
    }

    public boolean isBladeActive() {
        return isActive();
    }

    public void setBladeTarget(@Nullable LivingEntity target) {
        bladeTarget = target;
    }

    @Nullable
    public LivingEntity getBladeTarget() {
        return bladeTarget;
    }

    /**
     * Filters the owner's tracked minions down to blades and returns an unmodifiable copy.
     */
    public static Set<LegacyLostBladeEntity> currentBlades(Player player) {
        Set<LegacyLostBladeEntity> result = new HashSet<>();
        for (LegacyTrackedMinionEntity minion : currentMinions(player)) {
            if (minion instanceof LegacyLostBladeEntity blade) {
                result.add(blade);
            }
        }
        return Set.copyOf(result);
    }

    public static void despawnAll(Player player) {
        despawnPrevious(player);
    }

    @Override
    protected void tickTrackedMinion(Player owner) {
        // A removed owner discards the blade before any mode logic runs.
        if (owner.isRemoved()) {
            discard();
            return;
        }

        // Offsetting by pose spreads blades across ticks; for example, pose 2 at tickCount 18
        // gives 20, which fires the retarget below while pose 1 on that tick does not.
        int randomTick = tickCount + getBladePose();
        if (!level().isClientSide) {
            LegacyLostBladesItem.BladeMode mode = getTrackedMode();
            // Standby clears the target, parks the blade and returns early, skipping the shared
            // rotation code at the end.
            if (mode == LegacyLostBladesItem.BladeMode.STANDBY) {
                setActive(false);
                bladeTarget = null;
                setLocation();
                return;
            }

            // Drops a target that is gone, dead, or more than about 31.6 blocks from the owner
            // (squared distance 1000).
            if (bladeTarget != null && (bladeTarget.isRemoved()
                    || bladeTarget.getHealth() <= 0.0f
                    || bladeTarget.position().distanceToSqr(owner.position()) > 1000.0d)) {
                bladeTarget = null;
            }

            // Every 20 offset ticks, genocide keeps the closest valid target it finds. Target mode
            // copies the owner's last hurt mob, replacing the current target even with null. Other
            // modes keep the current target.
            if (randomTick % 20 == 0) {
                switch (mode) {
                    case GENOCIDE -> findClosestTarget(owner);
                    case TARGET -> bladeTarget = owner.getLastHurtMob();
                    default -> {
                    }
                }
            }

            if (randomTick % 6 == 0) {
                if (bladeTarget != null) {
                    // Aims at a random height inside the target's box, so successive passes strike
                    // at different heights.
                    Vec3 targetPosition = new Vec3(
                            bladeTarget.getX(),
                            bladeTarget.getY() + bladeTarget.getBbHeight() * random.nextFloat(),
                            bladeTarget.getZ()
                    );
                    // Normalising then scaling gives a speed close to VELOCITY whatever the
                    // distance; hasImpulse marks the new velocity for sending to clients.
                    setDeltaMovement(fastNormalize(targetPosition.subtract(position())).scale(VELOCITY));
                    hasImpulse = true;
                    setActive(true);
                } else {
                    setActive(false);
                }
            }

            // Three ticks after each aim, X and Z are shifted by up to 1.5 each way and the
            // velocity is renormalised, so the blade swerves instead of flying straight.
            if (randomTick % 6 == 3 && bladeTarget != null) {
                Vec3 current = getDeltaMovement();
                setDeltaMovement(fastNormalize(new Vec3(
                        current.x + getRandomDouble(3.0d),
                        current.y,
                        current.z + getRandomDouble(3.0d)
                )).scale(VELOCITY));
                hasImpulse = true;
            }
        } else if (isActive()) {
            spawnTrailParticles();
        }

        // Runs on both sides: inactive blades follow their parking slot every tick, while active
        // ones have every yaw field zeroed.
        if (!isActive()) {
            setLocation();
        } else {
            yRotO = 0.0f;
            setYRot(0.0f);
            yHeadRot = 0.0f;
            yBodyRot = 0.0f;
        }
    }

    @Override
    protected void tickTrackedMinionWithoutOwner() {
        discard();
    }

    /**
     * Any tracked stack that is not a blades item reads as standby, which parks the blade.
     */
    private LegacyLostBladesItem.BladeMode getTrackedMode() {
        ItemStack tracked = getTrackedItemStack();
        if (tracked.getItem() instanceof LegacyLostBladesItem blades) {
            return blades.getMode(tracked);
        }
        return LegacyLostBladesItem.BladeMode.STANDBY;
    }

    /**
     * Rotates the slot's local offset by the owner's body yaw plus a fan angle, then places the
     * blade there with that yaw and zero pitch. Slots 0 to 2 sit at positive X and 3 to 5 mirror
     * them at negative X, each one further out, higher and at a wider angle. Example: owner yaw 0
     * with pose 0 gives yaw 10, and (0.25, 1.0, -0.5) rotated by -10 degrees is about (0.33, 1.0,
     * -0.45) from the owner's feet.
     */
    private void setLocation() {
        Player owner = getMinionOwner();
        if (owner == null) {
            return;
        }

        Vec3 offset;
        float yaw;
        switch (getBladePose()) {
            case 0 -> {
                offset = new Vec3(0.25d, 1.0d, -0.5d);
                yaw = owner.yBodyRot + 10.0f;
            }
            case 1 -> {
                offset = new Vec3(0.5d, 1.1d, -0.55d);
                yaw = owner.yBodyRot + 20.0f;
            }
            case 2 -> {
                offset = new Vec3(0.75d, 1.2d, -0.6d);
                yaw = owner.yBodyRot + 30.0f;
            }
            case 3 -> {
                offset = new Vec3(-0.25d, 1.0d, -0.5d);
                yaw = owner.yBodyRot - 10.0f;
            }
            case 4 -> {
                offset = new Vec3(-0.5d, 1.1d, -0.55d);
                yaw = owner.yBodyRot - 20.0f;
            }
            case 5 -> {
                offset = new Vec3(-0.75d, 1.2d, -0.6d);
                yaw = owner.yBodyRot - 30.0f;
            }
            default -> {
                return;
            }
        }

        offset = offset.yRot(-yaw * ((float) Math.PI / 180.0f));
        moveTo(owner.getX() + offset.x, owner.getY() + offset.y, owner.getZ() + offset.z, yaw, 0.0f);
        yHeadRot = yaw;
        yBodyRot = yaw;
    }

    /**
     * Searches a box grown by 24 blocks on every side of the owner's box and keeps the candidate
     * whose box is nearest the owner's feet. The first pass uses the level's entity query. The
     * second scans every server entity for living ones in the box that the first pass did not
     * return, with UUIDs preventing repeats. If nothing qualifies, the existing target is left
     * unchanged.
     */
    private void findClosestTarget(Player owner) {
        AABB search = owner.getBoundingBox().inflate(24.0d);
        double closestDistance = Double.MAX_VALUE;
        Set<UUID> considered = new HashSet<>();

        for (LivingEntity candidate : level().getEntitiesOfClass(LivingEntity.class, search, entity -> validateTarget(entity, owner))) {
            considered.add(candidate.getUUID());
            double distance = distanceSquaredToAabb(owner.position(), candidate.getBoundingBox());
            if (distance < closestDistance) {
                closestDistance = distance;
                bladeTarget = candidate;
            }
        }

        if (level() instanceof ServerLevel server) {
            for (Entity entity : server.getAllEntities()) {
                if (!(entity instanceof LivingEntity candidate)
                        || !considered.add(candidate.getUUID())
                        || !search.intersects(candidate.getBoundingBox())
                        || !validateTarget(candidate, owner)) {
                    continue;
                }
                double distance = distanceSquaredToAabb(owner.position(), candidate.getBoundingBox());
                if (distance < closestDistance) {
                    closestDistance = distance;
                    bladeTarget = candidate;
                }
            }
        }
    }

    /**
     * Rejects immaterial legacy mobs, the owner by reference or UUID, removed or dead entities,
     * creative or spectator players, and ownable entities whose owner is this owner; anything else
     * passes.
     */
    private boolean validateTarget(LivingEntity candidate, Player owner) {
        if (candidate instanceof LegacyMob legacyMob && legacyMob.isRecoveredImmaterial()) {
            return false;
        }
        if (candidate == owner || candidate.getUUID().equals(owner.getUUID()) || candidate.isRemoved() || candidate.getHealth() <= 0.0f) {
            return false;
        }
        if (candidate instanceof Player player) {
            return !player.getAbilities().instabuild && !player.isSpectator();
        }
        if (candidate instanceof OwnableEntity ownable) {
            return ownable.getOwner() != owner;
        }
        return true;
    }

    /**
     * Squared distance from a point to the nearest point of a box, 0 when the point is inside;
     * each axis takes the gap beyond the half-size. Example: 3 blocks from the centre on X of a
     * box 1 wide gives a gap of 2.5, contributing 6.25.
     */
    private static double distanceSquaredToAabb(Vec3 start, AABB bounds) {
        Vec3 center = bounds.getCenter();
        Vec3 delta = start.subtract(center);
        double x = Math.max(Math.abs(delta.x) - bounds.getXsize() / 2.0d, 0.0d);
        double y = Math.max(Math.abs(delta.y) - bounds.getYsize() / 2.0d, 0.0d);
        double z = Math.max(Math.abs(delta.z) - bounds.getZsize() / 2.0d, 0.0d);
        return x * x + y * y + z * z;
    }

    /**
     * Multiplies by an approximate inverse square root, so the length comes out close to 1 rather
     * than exactly 1.
     */
    private static Vec3 fastNormalize(Vec3 vector) {
        return vector.scale(Mth.fastInvSqrt(vector.lengthSqr()));
    }

    /**
     * Uniform in [-0.5, 0.5) times the multiplier; with 3.0 that is [-1.5, 1.5).
     */
    private double getRandomDouble(double multiplier) {
        return (-0.5d + random.nextFloat()) * multiplier;
    }

    /**
     * Emits four dots, each randomly orange or white, along the segment from last tick's position
     * to the current one, at fractions 0, 0.25, 0.5 and 0.75. Nothing is drawn unless both
     * particle types are registered.
     */
    private void spawnTrailParticles() {
        SimpleParticleType orange = LegacyWorldContent.particle("generic_dot_orange");
        SimpleParticleType white = LegacyWorldContent.particle("generic_dot_white");
        if (orange == null || white == null) {
            return;
        }
        for (int index = 0; index < 4; index++) {
            double partial = index / 4.0d;
            level().addParticle(
                    random.nextBoolean() ? orange : white,
                    true,
                    Mth.lerp(partial, xo, getX()),
                    Mth.lerp(partial, yo, getY()),
                    Mth.lerp(partial, zo, getZ()),
                    0.0d,
                    0.0d,
                    0.0d
            );
        }
    }

    /**
     * Replaces the default push with a damage attempt, so this override does not shove touched
     * entities.
     */
    protected void doPush(Entity entity) {
        handleBladeContact(entity);
    }

    public void handleBladeContact(Entity entity) {
        // Damage happens only on the server while active, and never to the owner or to immaterial
        // legacy mobs.
        if (level().isClientSide || !isActive() || !(entity instanceof LivingEntity living)
                || entity == getMinionOwner()) {
            return;
        }
        if (entity instanceof LegacyMob legacyMob && legacyMob.isRecoveredImmaterial()) {
            return;
        }

        // Example: a hit at 1000 ms blocks this entity until 1400 ms, so a contact at 1300 ms
        // returns here.
        long now = System.currentTimeMillis();
        Long lastAttack = attackCooldown.get(entity);
        if (lastAttack != null && now - lastAttack < ATTACK_COOLDOWN_MILLIS) {
            return;
        }

        // The victim's velocity is saved before damage and restored after a successful hit that
        // changed its health, cancelling the knockback from that hit.
        Vec3 previousVelocity = entity.getDeltaMovement();
        RecoveredDamageResult result = LegacyEffectEvents.dealMaxHealthResult(
                getMinionOwner(),
                living,
                5,
                1.0f,
                Set.of("Aquatic")
        );
        if (result.didSuccessfulHit() && result.targetHealthChanged()) {
            entity.setDeltaMovement(previousVelocity);
        }
        // The cooldown is stamped even when the hit did not land, so any qualifying contact starts
        // a new 400 ms wait.
        attackCooldown.put(entity, System.currentTimeMillis());
        spawnContactParticles(entity);

        // One contact in six plays the slice sound, at a pitch between 1.5 and 2.5.
        if (random.nextInt(6) == 0) {
            SoundEvent sound = LegacyContent.sound("generic_slice");
            if (sound != null) {
                level().playSound(
                        null,
                        getX(),
                        getY(),
                        getZ(),
                        sound,
                        SoundSource.NEUTRAL,
                        1.0f,
                        1.5f + random.nextFloat()
                );
            }
        }
    }

    /**
     * Sends two sweep particles per hit, at the target's mid-height and spread over half its width
     * and height, to each player within 90 blocks (squared distance 8100). The true flag lets
     * clients show them beyond normal particle range.
     */
    private void spawnContactParticles(Entity target) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }

        double particleY = target.getY() + target.getBbHeight() / 2.0d;
        for (ServerPlayer viewer : server.players()) {
            if (viewer.distanceToSqr(target.getX(), particleY, target.getZ()) > 8100.0d) {
                continue;
            }
            server.sendParticles(
                    viewer,
                    ParticleTypes.SWEEP_ATTACK,
                    true,
                    target.getX(),
                    particleY,
                    target.getZ(),
                    2,
                    target.getBbWidth() / 2.0d,
                    target.getBbHeight() / 2.0d,
                    target.getBbWidth() / 2.0d,
                    0.0d
            );
        }
    }
}
