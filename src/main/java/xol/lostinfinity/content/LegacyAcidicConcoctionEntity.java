/*
 * Thrown flask that bursts on the server when it strikes anything but its thrower. It sends poison
 * particles to nearby players, plays a sound, gives ultraheavy to nearby living entities, lays a
 * disk of acidic_concoction_gel around the impact and removes itself. shootFromRotationLegacy
 * turns pitch and yaw into a direction, shootLegacy normalises, jitters and scales it, and then
 * the thrower's clamped motion is added. A flask that hits nothing is discarded after 300 ticks.
 * The ForTest methods expose these private steps so tests can call them directly.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LegacyAcidicConcoctionEntity extends ThrowableProjectile {
    /**
     * A column is inside the disk when x² + z² ≤ 100.
     */
    public static final int GEL_RADIUS = 10;
    public static final int ULTRAHEAVY_DURATION_TICKS = 200;
    public static final int ULTRAHEAVY_AMPLIFIER = 2;
    public static final int MAX_LIFETIME_TICKS = 300;
    public static final int PARTICLE_COUNT = 15;
    /**
     * Compared squared, as 8100, against each player's distanceToSqr.
     */
    public static final double PARTICLE_RANGE = 90.0;
    /**
     * Multiplied by the inaccuracy, so inaccuracy 1 gives a standard deviation of 0.0075 per axis
     * on the unit direction.
     */
    public static final double LEGACY_GAUSSIAN_SPREAD = 0.0075;

    public LegacyAcidicConcoctionEntity(EntityType<? extends LegacyAcidicConcoctionEntity> type, Level level) {
        super(type, level);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount >= MAX_LIFETIME_TICKS) discard();
    }

    protected void onHit(HitResult hit) {
        if (level().isClientSide) return;
        Entity owner = getOwner();
        // A hit on the owner returns without discarding, so the flask flies on past its thrower.
        if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() == owner) {
            return;
        }
        if (level() instanceof ServerLevel server) sendExplosionParticles(server);
        SoundEvent explosion = LegacyContent.sound("flask_explode");
        if (explosion != null) level().playSound(null, getX(), getY(), getZ(), explosion, SoundSource.NEUTRAL, 1.0F, 0.8F + random.nextFloat() * 0.4F);

        Holder<MobEffect> ultraheavyHolder = LegacyWorldContent.effectHolder("ultraheavy");
        if (ultraheavyHolder != null) {
            // The box reaches 10 blocks in every direction from the flask. Amplifier 2 is level
            // III of ultraheavy, lasting 200 ticks.
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(10.0))) {
                if (living != owner && ultraheavyHolder != null) living.addEffect(new MobEffectInstance(ultraheavyHolder, ULTRAHEAVY_DURATION_TICKS, ULTRAHEAVY_AMPLIFIER));
            }
        }
        spreadGel(level(), blockPosition());
        discard();
    }

    protected double getDefaultGravity() {
        // This is 0.05, written as the double value of the float 0.05F.
        return 0.05000000074505806;
    }

    public void shootFromRotationLegacy(Entity thrower, float pitch, float yaw, float pitchOffset, float velocity, float inaccuracy) {
        // 0.017453292 turns degrees into radians. pitchOffset tilts only the vertical part, so
        // pitch 0 and yaw 0 give the direction (0, 0, 1).
        float x = -Mth.sin(yaw * 0.017453292F) * Mth.cos(pitch * 0.017453292F);
        float y = -Mth.sin((pitch + pitchOffset) * 0.017453292F);
        float z = Mth.cos(yaw * 0.017453292F) * Mth.cos(pitch * 0.017453292F);
        this.shootLegacy(x, y, z, velocity, inaccuracy, random);
        if (thrower == null) return;
        Vec3 movement = thrower.getDeltaMovement();
        double movementX = finiteClamped(movement.x, 32.0);
        double movementY = finiteClamped(movement.y, 32.0);
        double movementZ = finiteClamped(movement.z, 32.0);
        // The thrower's motion is added after aiming, and its vertical part only while the thrower
        // is in the air.
        this.setDeltaMovement(this.getDeltaMovement().add(movementX, thrower.onGround() ? 0.0 : movementY, movementZ));
    }

    public void impactForTest(HitResult hit) {
        onHit(hit);
    }

    public float legacyGravityForTest() {
        return (float)getGravity();
    }

    public static int spreadGelForTest(Level level, BlockPos origin) {
        return spreadGel(level, origin);
    }

    public static boolean placeGelColumnForTest(Level level, BlockPos start) {
        return placeGelColumn(level, start);
    }

    /**
     * Counts the same disk that spreadGel scans, without touching the world. Radius 10 gives 317
     * columns, the most spreadGel can return.
     */
    public static int gelDiskColumnCountForTest() {
        int columns = 0;
        for (int x = -GEL_RADIUS; x <= GEL_RADIUS; ++x) {
            for (int z = -GEL_RADIUS; z <= GEL_RADIUS; ++z) if (x * x + z * z <= GEL_RADIUS * GEL_RADIUS) ++columns;
        }
        return columns;
    }

    private static int spreadGel(Level level, BlockPos origin) {
        int placed = 0;
        for (int x = -GEL_RADIUS; x <= GEL_RADIUS; ++x) {
            for (int z = -GEL_RADIUS; z <= GEL_RADIUS; ++z) {
                // Short-circuit evaluation means placeGelColumn only runs for offsets inside the
                // circle. The count includes only columns where setBlock succeeded.
                if (x * x + z * z <= GEL_RADIUS * GEL_RADIUS && placeGelColumn(level, origin.offset(x, 0, z))) ++placed;
            }
        }
        return placed;
    }

    // Steps down through air or up out of solid blocks, at most five times, looking for a spot on a full block.
    private static boolean placeGelColumn(Level level, BlockPos start) {
        BlockPos.MutableBlockPos cursor = start.mutable();
        if (canPlaceGel(level, cursor)) return setGel(level, cursor);
        boolean found = false;
        int distance = 0;
        // Each pass checks the cursor before it moves, so only positions up to four steps away are
        // tested. Example: starting in air with a full block three below, pass 1 moves down, pass
        // 2 fails one below and moves again, and pass 3 finds two below placeable.
        while (!found && distance < 5) {
            ++distance;
            if (canPlaceGel(level, cursor)) found = true;
            else {
                BlockState current = level.getBlockState(cursor);
                BlockState below = level.getBlockState(cursor.below());
                // Air above a non-full block such as a slab fits neither branch, so the cursor
                // stays where it is and that column gets no gel.
                if (current.isAir() && below.isAir()) cursor.move(0, -1, 0);
                else if (!current.isAir()) cursor.move(0, 1, 0);
            }
        }
        return found && setGel(level, cursor);
    }

    private static boolean canPlaceGel(Level level, BlockPos pos) {
        BlockPos below = pos.below();
        // Stricter than canSurvive, which accepts any non-air block below. Here the block below
        // must have a full collision cube.
        return level.getBlockState(pos).isAir() && level.getBlockState(below).isCollisionShapeFullBlock(level, below);
    }

    private static boolean setGel(Level level, BlockPos pos) {
        Block gel = LegacyContent.block("acidic_concoction_gel");
        // Flag 3 notifies neighbours and sends the change to clients. The result is false when the
        // block is not found or setBlock refuses the change.
        return gel != null && level.setBlock(pos, gel.defaultBlockState(), 3);
    }

    private void sendExplosionParticles(ServerLevel server) {
        SimpleParticleType particle = LegacyWorldContent.particle("poison_explosion");
        if (particle == null) return;
        double rangeSquared = PARTICLE_RANGE * PARTICLE_RANGE;
        for (ServerPlayer viewer : server.players()) {
            if (viewer.distanceToSqr(this) > rangeSquared) continue;
            // A fresh source for each viewer gives every player their own scatter and leaves the
            // entity's random untouched.
            RandomSource visualRandom = RandomSource.create();
            for (int i = 0; i < PARTICLE_COUNT; ++i) {
                double x = getX() + (-0.5 + visualRandom.nextDouble()) * 15.0;
                double y = getY() + (-0.5 + visualRandom.nextDouble()) * 2.0;
                double z = getZ() + (-0.5 + visualRandom.nextDouble()) * 15.0;
                // Particles fill a 15 by 2 by 15 box. Count 0 with zero offsets and zero speed
                // sends one still particle, and true forces long-range display.
                server.sendParticles(viewer, particle, true, x, y, z, 0, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    private void shootLegacy(double x, double y, double z, float velocity, float inaccuracy, RandomSource spreadRandom) {
        double length = Math.sqrt(x * x + y * y + z * z);
        // A zero-length or non-finite direction falls back to straight along +Z instead of
        // dividing by it.
        if (!Double.isFinite(length) || length < 1.0E-12) {
            x = 0.0;
            y = 0.0;
            z = 1.0;
        } else {
            x /= length;
            y /= length;
            z /= length;
        }
        // Velocity may be negative but is capped at magnitude 64, inaccuracy is clamped to 0..64,
        // and non-finite values become 0.
        float safeVelocity = Float.isFinite(velocity) ? Mth.clamp(velocity, -64.0F, 64.0F) : 0.0F;
        float safeInaccuracy = Float.isFinite(inaccuracy) ? Mth.clamp(inaccuracy, 0.0F, 64.0F) : 0.0F;
        // Jitter is added to the unit vector before scaling, so the spread grows with velocity.
        x += spreadRandom.nextGaussian() * LEGACY_GAUSSIAN_SPREAD * safeInaccuracy;
        y += spreadRandom.nextGaussian() * LEGACY_GAUSSIAN_SPREAD * safeInaccuracy;
        z += spreadRandom.nextGaussian() * LEGACY_GAUSSIAN_SPREAD * safeInaccuracy;
        x *= safeVelocity;
        y *= safeVelocity;
        z *= safeVelocity;
        this.setDeltaMovement(x, y, z);
        double horizontal = Math.sqrt(x * x + z * z);
        this.setYRot((float)(Mth.atan2(x, z) * 57.2957763671875));
        this.setXRot((float)(Mth.atan2(y, horizontal) * 57.2957763671875));
        // The previous-rotation fields copy the new angles, so the first frame does not
        // interpolate from a stale rotation.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    private static double finiteClamped(double value, double limit) {
        if (!Double.isFinite(value)) return 0.0;
        return Mth.clamp(value, -limit, limit);
    }
}
