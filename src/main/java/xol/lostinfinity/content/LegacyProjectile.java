/*
 * Server-side projectile entity whose behaviour is picked by the path of its entity-type registry
 * id, both each tick and on impact. tick() clears non-finite motion, runs the base entity tick and
 * discards the entity at its lifetime tick. It then gives tickKind() a chance to act, and kinds
 * that do not handle their own movement sweep along their motion for an entity, fall back to a
 * block ray, call impact(), then move and apply drag and gravity. Kinds are set up through the
 * configure methods and through persistent-data keys written by shooters, and
 * addAdditionalSaveData writes only the owner, the galaxy form and the returning-weapon state.
 * Returning weapons share a hit-UUID set and a chain queue between impactReturning and
 * tickReturning, and give the thrown stack back by matching a flight UUID. The getters at the end
 * expose synced and derived values that rendering reads.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.item.LegacyCthulhuBarrierState;
import xol.lostinfinity.item.LegacyDeviationToolItem;

/**
 * The mod's projectile: a plain entity with a thrower, keyed by its registry id. It flies as the
 * old throwable did (move, then drag, then gravity; removed at exactly its lifetime) and its impact
 * branch is picked by id. A projectile whose thrower cannot be resolved deals no damage.
 */
public class LegacyProjectile extends Entity {
    /**
     * Save key for the owner UUID. The live entity reference is not saved; getThrower resolves it
     * again after a load.
     */
    private static final String OWNER_TAG = "LostInfinityOwner";
    /**
     * Kinds routed through the returning-weapon path: a lifetime of -1 so they never expire,
     * impactReturning instead of the normal impact branches, tickReturning every tick, and the
     * extra save fields.
     */
    private static final Set<String> RETURNING_IDS = Set.of("recursor", "trident", "tridentmk2", "ionicchakram", "minichakram");
    // The persistent keys under which shooters store the entity a projectile homes on.
    private static final List<String> HOMING_KEYS = List.of("ShulkerTarget", "TracerTarget", "SkyStrikeTarget");
    /**
     * Synced to clients for the wandattack visual. Yaw, pitch and the player block are refreshed
     * every server tick while a caster is set; the aim block is written once, in
     * configureWandAttack.
     */
    private static final EntityDataAccessor<Float> DATA_WAND_YAW = SynchedEntityData.defineId(LegacyProjectile.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_WAND_PITCH = SynchedEntityData.defineId(LegacyProjectile.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<BlockPos> DATA_WAND_PLAYER_BLOCK = SynchedEntityData.defineId(LegacyProjectile.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<BlockPos> DATA_WAND_AIM_BLOCK = SynchedEntityData.defineId(LegacyProjectile.class, EntityDataSerializers.BLOCK_POS);
    /**
     * Persisted identity of the thrower. It stays set when the cached reference is dropped, so
     * getThrower can look the entity up again.
     */
    @Nullable
    private UUID ownerId;
    /**
     * Cached live thrower. getThrower clears it once the entity is removed or sits in another
     * level.
     */
    @Nullable
    private Entity thrower;
    @Nullable
    private LivingEntity secondaryThrower;
    /**
     * Filled lazily by getRecoveredId and then reused for every kind check.
     */
    @Nullable
    private String recoveredId;
    // Galaxy knife and bomb form; the doubled flag is transient.
    private int galaxyForm;
    /**
     * When set, applyGalaxyDamage doubles the knife's share; addAdditionalSaveData does not write
     * it, so a reloaded knife deals single damage.
     */
    private boolean galaxyKnifeDoubled;
    // Returning weapons.
    private boolean returning, returnMaster, upgradedReturning;
    /**
     * Matched against the returning_flight UUID on the thrown stack by restoreWeapon.
     */
    @Nullable
    private UUID flightId;
    /**
     * Item id of the thrown weapon; only infinity_trident_mk2 gets its essence written back on
     * return.
     */
    private String weaponItemId = "";
    private int storedEssence, chainIndex;
    /**
     * Blocks per tick on the way home. It is saved, and a save without the key loads as 2.
     */
    private double returnSpeed = 2.0D;
    /**
     * Entities already struck on this flight. The sweep skips them until the weapon turns back,
     * and impactReturning ignores repeats, so each entity takes at most one outbound hit.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    /**
     * The tridentmk2 chain queue, walked in order from chainIndex by tickReturning.
     */
    private final List<UUID> chainTargets = new ArrayList<>();
    // Transient state of the configured kinds: none of it is saved.
    private int selectionType;
    @Nullable
    private ServerPlayer selectorCaster;
    /**
     * selectorOriginId is an entity network id, resolved through level().getEntity rather than by
     * UUID.
     */
    private int selectorOriginId, selectorCharactersData;
    @Nullable
    private SelectorNode selectorTargets;
    @Nullable
    private Player wandCaster;
    @Nullable
    private LivingEntity debtTarget;
    private boolean debtExecuted;
    @Nullable
    private LivingEntity chaseTarget;
    @Nullable
    private Entity damageSource;
    @Nullable
    private Vec3 luminousTarget;
    /**
     * Integer.MIN_VALUE means unset, and the altitude check in tickKind is skipped until
     * configureMicroRocket gives a real height.
     */
    private int microRocketBaseY = Integer.MIN_VALUE;

    public LegacyProjectile(EntityType<? extends LegacyProjectile> type, Level level) { super(type, level); }

    /** Takes up to count lives from the mob, phase rules included, stopping early when none are left. */
    public static void takeAwayRecoveredLives(LegacyMob mob, int count) {
        // The body is empty because consumeRecoveredLife is the loop condition. With count 4, if
        // the third call returns false the loop stops after three calls.
        for (int index = 0; index < count && mob.consumeRecoveredLife(); index++) {
        }
    }

    /**
     * Kind key taken from the path of the entity type's registry id. An unregistered type yields
     * an empty id, which no named case matches, so the default branches handle it.
     */
    public String getRecoveredId() {
        if (this.recoveredId == null) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this.getType());
            this.recoveredId = key == null ? "" : key.getPath();
        }
        return this.recoveredId;
    }

    // ---- owner ----

    public void setThrower(@Nullable Entity thrower) {
        this.thrower = thrower;
        // Keeps the UUID in step with the reference, so the owner can be saved and resolved again
        // later.
        this.ownerId = thrower == null ? null : thrower.getUUID();
    }

    public void setOwner(@Nullable Entity owner) { this.setThrower(owner); }

    /**
     * Only the UUID is kept; the entity is looked up later by getThrower, and only on the server.
     */
    public void setOwner(@Nullable UUID owner) {
        this.ownerId = owner;
        this.thrower = null;
    }

    /** A second entity credited with the shot, e.g. the mob a floating entity fires for. */
    public void setSecondaryThrower(@Nullable LivingEntity secondary) { this.secondaryThrower = secondary; }

    @Nullable
    public UUID getOwnerId() { return this.ownerId; }

    /** The live thrower in this projectile's level, looked up again by UUID after a reload. */
    @Nullable
    public Entity getThrower() {
        // A cached thrower that was removed or changed level is dropped first. The lookup below
        // searches only this server level, so a thrower in another dimension reads as null.
        if (this.thrower != null && (this.thrower.isRemoved() || this.thrower.level() != this.level())) this.thrower = null;
        // Runs only on a ServerLevel. On the client, a thrower known only by UUID stays null, and
        // the visual getters that use it fall back to their defaults.
        if (this.thrower == null && this.ownerId != null && this.level() instanceof ServerLevel server) {
            this.thrower = server.getEntity(this.ownerId);
        }
        return this.thrower;
    }

    // ---- legacy throwable flight ----

    public double getLegacyThrowableGravity() {
        // getDouble reads 0 for a missing key, so contains is checked before the stored value is
        // trusted. A non-finite value falls back to the id defaults: elementiumair 0.02; other
        // elementium, galaxy, genericbomb and launchedknife 0.03; everything else 0.
        double stored = this.getPersistentData().getDouble("ProjectileGravity");
        if (this.getPersistentData().contains("ProjectileGravity") && Double.isFinite(stored)) return stored;
        String id = this.getRecoveredId();
        if ("elementiumair".equals(id)) return 0.02D;
        return id.startsWith("elementium") || id.startsWith("galaxy") || id.equals("genericbomb") || id.equals("launchedknife") ? 0.03D : 0.0D;
    }

    /**
     * On every non-returning flight tick, motion is multiplied by this (or by the water drag in
     * water) and then gravity is subtracted from y.
     */
    public double getLegacyThrowableAirDrag() { return 0.99D; }

    public double getLegacyThrowableWaterDrag() { return 0.80D; }

    /** Removal happens only when tickCount equals this, so an age already past it never expires. */
    public int getLegacyThrowableLifetime() {
        // -1 can never equal tickCount, so returning weapons never expire here; they end only in
        // tickReturning. For example, wandattack is discarded on the tick its count is 30.
        return switch (this.getRecoveredId()) {
            case "selector" -> 1000;
            case "wandattack" -> 30;
            case "debtcollector" -> 100;
            case "luminousguardianlaser" -> 40;
            default -> RETURNING_IDS.contains(this.getRecoveredId()) ? -1 : 300;
        };
    }

    /**
     * Both aliases read the same id-based or stored gravity as the flight itself.
     */
    public double getElementiumGravity() { return this.getLegacyThrowableGravity(); }

    public double getGalaxyKnifeGravity() { return this.getLegacyThrowableGravity(); }

    /** Aims along (x, y, z) at the given speed, scattered by inaccuracy as the old throwables were. */
    public void shootLegacyThrowable(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z);
        // A zero vector cannot be normalised, so an aim of (0, 0, 0) fires along +Z.
        direction = direction.lengthSqr() < 1.0E-8D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
        // The scatter is Gaussian per axis with standard deviation 0.0075 × inaccuracy, added to
        // the unit direction before scaling. With inaccuracy 0 and velocity 1.5 the speed is
        // exactly 1.5 along the aim.
        direction = direction.add(this.random.nextGaussian() * 0.0075D * inaccuracy, this.random.nextGaussian() * 0.0075D * inaccuracy,
                this.random.nextGaussian() * 0.0075D * inaccuracy).scale(velocity);
        this.setDeltaMovement(direction);
        // Turns the entity to face its new motion so yaw and pitch match the launch.
        this.faceMotion();
    }

    /** Fires along the player's look and adds the player's own motion, vertical only when airborne. */
    public void shootGalaxyThrowable(Player player, float velocity, float inaccuracy) {
        Vec3 look = player.getLookAngle();
        this.shootLegacyThrowable(look.x, look.y, look.z, velocity, inaccuracy);
        Vec3 motion = player.getDeltaMovement();
        // The player's horizontal motion is always added; vertical motion is added only when
        // airborne, so jumping throws higher while standing does not.
        this.setDeltaMovement(this.getDeltaMovement().add(motion.x, player.onGround() ? 0.0D : motion.y, motion.z));
    }

    /**
     * Yaw is atan2(x, z) and pitch is atan2(y, horizontal length), in degrees. Motion (1, 0, 1)
     * gives yaw 45 and pitch 0.
     */
    private void faceMotion() {
        Vec3 motion = this.getDeltaMovement();
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        this.setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        this.setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
    }

    /**
     * Turns NaN or infinite values read from persistent data into 0, so stored directions cannot
     * push positions to non-finite values.
     */
    private static double finite(double value) { return Double.isFinite(value) ? value : 0.0D; }

    @Override
    public void tick() {
        // A NaN or infinite motion from a bad save or a broken caller is dropped instead of
        // moving the entity somewhere unreachable.
        Vec3 motion = this.getDeltaMovement();
        if (!Double.isFinite(motion.x) || !Double.isFinite(motion.y) || !Double.isFinite(motion.z)) {
            this.setDeltaMovement(Vec3.ZERO);
        }
        super.tick();
        // The expiry check runs on both sides, before any kind logic. Once tickCount has passed
        // the lifetime it can never match again.
        if (this.tickCount == this.getLegacyThrowableLifetime()) {
            this.discard();
            return;
        }
        // Clients stop here after the base tick and the expiry check; hits, kind logic and motion
        // are server-only. A kind that moved or acted by itself skips the sweep and the move
        // below.
        if (this.level().isClientSide || this.tickKind() || this.isRemoved()) {
            return;
        }
        motion = this.getDeltaMovement();
        // Captured once for the sweep filter lambda, which excludes this entity, dead entities,
        // other mod projectiles, the thrower for ticks 0 to 4, and already-hit entities while
        // outbound.
        Entity owner = this.getThrower();
        // The thrower is passed through for the first five ticks.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, entity -> entity != this && entity.isAlive()
                && !(entity instanceof LegacyProjectile) && (entity != owner || this.tickCount >= 5)
                && (this.returning || !this.hitEntities.contains(entity.getUUID())));
        // A block ray is cast only when no entity lies on the move vector. Fluid.NONE lets it pass
        // through water.
        if (hit.getType() != HitResult.Type.ENTITY) {
            hit = this.level().clip(new ClipContext(this.position(), this.position().add(motion), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        }
        if (hit.getType() != HitResult.Type.MISS) {
            // impact may discard the entity; if so, nothing else runs this tick.
            this.impact(hit);
            if (this.isRemoved()) return;
        }
        // Motion is read again because impact, or a returning weapon's steering, may have changed
        // it.
        motion = this.getDeltaMovement();
        // setPos moves without collision, so the ray above is the only terrain check.
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        // A returning weapon's speed is set each tick by tickReturning, so drag and gravity are
        // skipped for it.
        if (this.returning) return;
        double drag = this.isInWater() ? this.getLegacyThrowableWaterDrag() : this.getLegacyThrowableAirDrag();
        // Drag applies to all three axes before gravity: motion (1, 0, 0) in air with gravity 0.03
        // becomes (0.99, -0.03, 0).
        this.setDeltaMovement(motion.x * drag, motion.y * drag - this.getLegacyThrowableGravity(), motion.z * drag);
    }

    /** Per-kind work before the flight; true when the kind moves itself this tick. */
    private boolean tickKind() {
        // Shooters write the kind's settings and counters into persistent data; the handlers below
        // read them by key.
        CompoundTag data = this.getPersistentData();
        Entity owner = this.getThrower();
        switch (this.getRecoveredId()) {
            // A selector never flies; all of its work happens in tickSelector.
            case "selector" -> { this.tickSelector(); return true; }
            case "wandattack" -> {
                // The caster is not saved, so a reloaded visual ends on its first tick.
                if (this.wandCaster == null) {
                    this.discard();
                    return true;
                }
                // above() lifts the caster's block position by one, to the block just above their
                // feet block.
                this.entityData.set(DATA_WAND_PLAYER_BLOCK, this.wandCaster.blockPosition().above());
                // The old visual swapped the two angles, and the renderer expects that.
                this.entityData.set(DATA_WAND_YAW, this.wandCaster.getXRot());
                this.entityData.set(DATA_WAND_PITCH, this.wandCaster.getYRot());
                return true;
            }
            // Pins the collector to its target every tick. On tick 50 or later, once, and only
            // with a living thrower, the target takes Float.MAX_VALUE internal magic damage and
            // has its health set to 0 if it is still alive. The 100-tick lifetime then discards
            // it.
            case "debtcollector" -> {
                if (this.debtTarget != null) this.setPos(this.debtTarget.position());
                if (!this.debtExecuted && this.tickCount >= 50 && this.debtTarget != null && owner instanceof LivingEntity) {
                    this.debtExecuted = true;
                    LegacyEffectEvents.hurtInternally(this.debtTarget, this.damageSources().magic(), Float.MAX_VALUE);
                    if (this.debtTarget.isAlive()) this.debtTarget.setHealth(0.0F);
                }
                return true;
            }
            case "luminousguardianlaser" -> {
                // Acts once, on tick 20: inflating a point by 1.5 gives a 3-block cube around the
                // stored target. Each living entity in the cube, other than the owner, the
                // guardian and mobs owned by the owner, takes true damage of a quarter of its max
                // health.
                if (this.tickCount == 20 && this.luminousTarget != null && owner instanceof LivingEntity living) {
                    for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, new AABB(this.luminousTarget, this.luminousTarget).inflate(1.5D),
                            target -> target != owner && target != this.damageSource && !(target instanceof LegacyMob mob && mob.isRecoveredOwnedBy(owner)))) {
                        LegacyMaxAttack.dealTrueDamage(living, target, target.getMaxHealth() * 0.25F);
                    }
                }
                return true;
            }
            case "cthulhu_spear" -> {
                // The ray holds where it was cast, along its motion, and acts on its own fortieth
                // tick: a Cthulhu on its line within 64 blocks has all four sword timers set.
                int age = data.getInt("SpearAge") + 1;
                // The age is kept in persistent data, counted separately from tickCount.
                data.putInt("SpearAge", age);
                if (age == 40) {
                    // Vec3.normalize returns zero for very short vectors, so a motionless spear's
                    // 64-block line collapses onto its own position.
                    Vec3 end = this.position().add(this.getDeltaMovement().normalize().scale(64.0D));
                    // The box is only a coarse filter; the clip test keeps only mobs whose
                    // bounding box the segment actually crosses.
                    for (LegacyMob mob : this.level().getEntitiesOfClass(LegacyMob.class, new AABB(this.position(), end),
                            mob -> mob.getBoundingBox().clip(this.position(), end).isPresent())) {
                        LegacyCthulhuBarrierState.setBarrierCooldown(mob, 5, 100);
                    }
                    this.discard();
                }
                return true;
            }
            case "plasma_bomb" -> {
                // An ownerless quake is malformed and simply ends.
                if (owner == null) {
                    this.discard();
                    return true;
                }
                // A missing PlasmaTimer reads 0, so the first tick pulses. Each pulse hits
                // entities within 3 blocks, other than the owner, with divisor 4. While repeats
                // remain, the bomb steps 3 × the stored direction and the timer restarts at 5,
                // which the decrement stores as 4. With PlasmaRepeats 2, the pulses land on ticks
                // 1, 6 and 11, and the third pulse discards the bomb.
                int timer = data.getInt("PlasmaTimer");
                if (timer <= 0) {
                    for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(3.0D), target -> target != owner)) {
                        LegacyMaxAttack.dealMaxHealth(owner, target, 4);
                    }
                    int repeats = data.getInt("PlasmaRepeats");
                    if (repeats <= 0) {
                        this.discard();
                        return true;
                    }
                    Vec3 direction = new Vec3(finite(data.getDouble("PlasmaDirX")), finite(data.getDouble("PlasmaDirY")), finite(data.getDouble("PlasmaDirZ")));
                    this.setPos(this.position().add(direction.scale(3.0D)));
                    data.putInt("PlasmaRepeats", repeats - 1);
                    timer = 5;
                }
                data.putInt("PlasmaTimer", timer - 1);
                return true;
            }
            case "fracturebomb" -> {
                // Without CosmicBomb the kind flies as a plain bomb. Even a cosmic bomb keeps its
                // normal flight, since both paths return false.
                if (!data.getBoolean("CosmicBomb")) return false;
                int timer = data.getInt("CosmicTimer");
                int repeats = data.getInt("CosmicRepeats");
                // Once the timer has run out and repeats remain, one child is placed 2 blocks
                // along the direction with repeats - 1 and timer 5. This bomb's repeats are then
                // zeroed, so it spawns only once. CosmicRepeats 3 yields three children in a line,
                // each made five ticks after its parent's spawn.
                if (timer <= 0 && repeats > 0) {
                    Vec3 direction = new Vec3(finite(data.getDouble("CosmicDirX")), finite(data.getDouble("CosmicDirY")), finite(data.getDouble("CosmicDirZ")));
                    // A zero stored direction would not normalise, so the chain runs along +X
                    // instead.
                    direction = direction.lengthSqr() < 1.0E-8D ? new Vec3(1.0D, 0.0D, 0.0D) : direction.normalize();
                    // create can return null, in which case no child is spawned but this bomb's
                    // repeats are still cleared.
                    LegacyProjectile child = (LegacyProjectile) this.getType().create(this.level());
                    if (child != null) {
                        child.setThrower(owner);
                        child.setPos(this.position().add(direction.scale(2.0D)));
                        CompoundTag childData = child.getPersistentData();
                        childData.putBoolean("CosmicBomb", true);
                        childData.putInt("CosmicTimer", 5);
                        childData.putInt("CosmicRepeats", repeats - 1);
                        childData.putDouble("CosmicDirX", direction.x);
                        childData.putDouble("CosmicDirY", direction.y);
                        childData.putDouble("CosmicDirZ", direction.z);
                        this.level().addFreshEntity(child);
                    }
                    data.putInt("CosmicRepeats", 0);
                }
                data.putInt("CosmicTimer", timer - 1);
                return false;
            }
            case "creeping_vine_pod" -> {
                // Motion is reset from the stored direction every tick and capped at length 1.
                // Drag and gravity from the previous tick therefore never build up: the pod flies
                // straight at constant speed.
                if (data.contains("PodDirectionX")) {
                    Vec3 direction = new Vec3(finite(data.getDouble("PodDirectionX")), finite(data.getDouble("PodDirectionY")), finite(data.getDouble("PodDirectionZ")));
                    this.setDeltaMovement(direction.lengthSqr() > 1.0D ? direction.normalize() : direction);
                }
                return false;
            }
            case "plasmaslicer" -> {
                // The slicer stays at the midpoint of its two linked entities and skips normal
                // flight.
                this.tickPlasmaSlicer(data);
                return true;
            }
            case "micro_rocket" -> {
                // Bursts once the rocket is more than 40 blocks above the launcher height: a
                // launcher at y 64 means a burst above y 104.
                if (this.microRocketBaseY != Integer.MIN_VALUE && this.getY() > this.microRocketBaseY + 40) this.explodeMicroRocket();
                return false;
            }
            case "andromeda_chaser" -> {
                // The chaser steers at speed 1 toward its target's middle; without a live target
                // it keeps its current motion.
                this.steerToward(this.chaseTarget, 1.0D);
                return false;
            }
            default -> {
                // A homing projectile keeps its speed and turns toward its stored target each tick.
                for (String key : HOMING_KEYS) {
                    // The speed passed in is the current length, so homing only turns the
                    // projectile. Each present key steers in turn, and the last key with a live
                    // target decides the direction.
                    if (data.hasUUID(key) && this.level() instanceof ServerLevel server) this.steerToward(server.getEntity(data.getUUID(key)), this.getDeltaMovement().length());
                }
                // Non-returning default kinds always fall through to the plain flight.
                return RETURNING_IDS.contains(this.getRecoveredId()) && this.tickReturning(owner);
            }
        }
    }

    /**
     * Aims at the target's mid-height. Speed is capped by the remaining distance so the next move
     * stops at the aim point instead of overshooting: at 0.5 blocks away with speed 2, the motion
     * length is 0.5.
     */
    private void steerToward(@Nullable Entity target, double speed) {
        if (target == null || !target.isAlive()) return;
        Vec3 toward = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D).subtract(this.position());
        if (toward.lengthSqr() > 1.0E-8D) this.setDeltaMovement(toward.normalize().scale(Math.min(speed, toward.length())));
    }

    private void tickPlasmaSlicer(CompoundTag data) {
        // Both endpoint UUIDs must be stored and both entities loaded in this level; otherwise the
        // slicer stays where it is.
        if (!(this.level() instanceof ServerLevel server) || !data.hasUUID("PlasmaEmitter") || !data.hasUUID("PlasmaReceiver")) return;
        Entity emitter = server.getEntity(data.getUUID("PlasmaEmitter"));
        Entity receiver = server.getEntity(data.getUUID("PlasmaReceiver"));
        if (emitter == null || receiver == null) return;
        double distance = emitter.distanceTo(receiver);
        // A link longer than 64 blocks cannot be real; the slicer leaves stabilisation instead.
        if (!Double.isFinite(distance) || distance > 64.0D) {
            data.putFloat("StableDistance", 0.0F);
            data.putInt("CollapseTimer", 0);
            return;
        }
        // Sits at the midpoint of emitter and receiver, averaging their two positions.
        this.setPos(emitter.position().add(receiver.position()).scale(0.5D));
        if (!Float.isFinite(data.getFloat("StableDistance"))) data.putFloat("StableDistance", (float) distance);
    }

    // ---- impact ----

    /** Runs the impact branch for this id, exactly as a collision would. */
    @Nullable
    public RecoveredDamageResult impactRecoveredForTest(HitResult hit) { return this.impact(hit); }

    /**
     * Runs the same impact path as impactRecoveredForTest.
     */
    @Nullable
    public RecoveredDamageResult impactArcSonicForTest(HitResult hit) { return this.impact(hit); }

    @Nullable
    public RecoveredDamageResult impactSelectionLaserForTest(HitResult hit) { return this.impact(hit); }

    /**
     * A null target becomes an upward block hit at the current position, which drives the
     * no-target branch of impact.
     */
    public void impactElementiumForTest(@Nullable LivingEntity target) {
        this.impact(target == null ? new BlockHitResult(this.position(), Direction.UP, this.blockPosition(), false) : new EntityHitResult(target));
    }

    /**
     * Uses the same bomb fractions, with doubling off, as the galaxybomb impact.
     */
    public boolean applyGalaxyBombDamageForTest(LivingEntity target) { return this.applyGalaxyDamage(target, new float[] {0.15F, 0.10F, 0.10F, 0.20F}, false); }

    /**
     * The branches are checked in a fixed order. A result is returned only by the arcblast, sonic,
     * selectionlaser, death_shot and generic branches, and null by every other path.
     */
    @Nullable
    private RecoveredDamageResult impact(HitResult hit) {
        String id = this.getRecoveredId();
        Entity owner = this.getThrower();
        Entity hitEntity = hit instanceof EntityHitResult entityHit ? entityHit.getEntity() : null;
        LivingEntity target = hitEntity instanceof LivingEntity living ? living : null;
        // Relocator kinds hand any hit, entity or block, to the deviation tool and then end.
        if (id.equals("deviantsucker") || id.equals("deviantdeployer")) {
            LegacyDeviationToolItem.impactRelocatorProjectile(this, hitEntity);
            this.discard();
            return null;
        }
        // Only a block hit takes the bloom path for sonicattack; an entity hit falls through to
        // the player-only branch further down.
        if (id.equals("sonicattack") && hit instanceof BlockHitResult blockHit) {
            this.mutateBloom(blockHit.getBlockPos());
            this.discard();
            return null;
        }
        // Returning weapons are never discarded here. A block hit turns them around, and entity
        // hits are handled in impactReturning.
        if (RETURNING_IDS.contains(id)) {
            this.impactReturning(owner, target);
            return null;
        }
        if (id.equals("galaxybomb")) {
            if (owner != null) {
                // Every living entity within 4 blocks except the thrower is checked against the
                // bomb's form. An ownerless bomb deals nothing and just vanishes.
                for (LivingEntity nearby : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(4.0D), entity -> entity != owner)) {
                    this.applyGalaxyDamage(nearby, new float[] {0.15F, 0.10F, 0.10F, 0.20F}, false);
                }
            }
            this.discard();
            return null;
        }
        if (id.equals("micro_rocket")) {
            this.explodeMicroRocket();
            return null;
        }
        // Shooters may hand over the divisor of the max-health share (4 otherwise) and a blast
        // radius; the blast spares the terrain, as elementiumfire's does.
        CompoundTag settings = this.getPersistentData();
        // Denom is preferred over SkullDenom, with 4 used when neither is set. A missing
        // ExplosionRadius reads 0, which turns the blast off.
        int denom = settings.contains("Denom") ? settings.getInt("Denom") : settings.contains("SkullDenom") ? settings.getInt("SkullDenom") : 4;
        float radius = settings.getFloat("ExplosionRadius");
        if (owner != null && radius > 0.0F) {
            // The explosion's own effect and the max-health pass are separate. The pass has no
            // filter, so the thrower is included whenever it stands inside the box.
            this.level().explode(this, this.getX(), this.getY(), this.getZ(), radius, false, Level.ExplosionInteraction.NONE);
            for (LivingEntity nearby : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(radius))) {
                LegacyMaxAttack.dealMaxHealth(owner, nearby, denom);
            }
        }
        // Every branch below hurts something, so a projectile without a thrower ends here.
        if (owner == null || target == null) {
            // Only elementiumfire does anything without a struck living target, bursting on a
            // block or non-living hit; every other kind just ends.
            if (id.equals("elementiumfire") && owner != null) this.impactElementium(owner, null);
            this.discard();
            return null;
        }
        RecoveredDamageResult result = null;
        // Every id starting with elementium goes here, including elements impactElementium does
        // not know.
        if (id.startsWith("elementium")) {
            this.impactElementium(owner, target);
        } else if (id.equals("galaxyknife")) {
            // From the fifth tick a knife may strike its thrower, but only to end there.
            if (target != owner) this.applyGalaxyDamage(target, new float[] {0.20F, 0.15F, 0.15F, 0.25F}, this.galaxyKnifeDoubled);
        } else if (id.equals("arcblast")) {
            Holder<MobEffect> shocked = LegacyWorldContent.effectHolder("shocked");
            // Shocked works as a toggle. A shocked target takes multiplier 5 and loses the effect;
            // an unshocked one takes 3 and is shocked for 100 ticks. If the effect is not
            // registered, the multiplier is always 3.
            boolean wasShocked = shocked != null && target.hasEffect(shocked);
            result = LegacyMaxAttack.dealMaxHealth(owner, target, 4, wasShocked ? 5.0F : 3.0F);
            if (shocked != null && wasShocked) target.removeEffect(shocked);
            else if (shocked != null) target.addEffect(new MobEffectInstance(shocked, 100, 0));
        } else if (id.equals("sonicattack") || id.equals("x_sonicattack")) {
            // Only players are hit; a reverberance blade in the main hand cuts it to a quarter and
            // doubles the blade's charge, up to 250.
            if (!(target instanceof Player player)) return null;
            // Main hand only: a blade held in the off hand gives no protection.
            ItemStack held = player.getMainHandItem();
            if (held.is(LegacyContent.item("sword_of_reverberance"))) {
                CompoundTag data = LegacyItemStackData.getOrCreate(held);
                // The charge doubles but is capped: 100 becomes 200, 200 becomes 250, and 0 stays
                // 0.
                data.putInt("sword_charge", Math.min(250, data.getInt("sword_charge") * 2));
                result = LegacyMaxAttack.dealMaxHealth(owner, target, 4);
            } else {
                // Without the blade the divisor is 1 with multiplier 5, against 4 with the default
                // multiplier when the blade is held.
                result = LegacyMaxAttack.dealMaxHealth(owner, target, 1, 5.0F);
            }
        } else if (id.equals("selectionlaser")) {
            // The thrower, and targets whose name group differs from the configured type, take
            // nothing. This branch returns without discarding, so the laser flies on.
            if (target == owner || selectionGroup(target) != this.selectionType) return null;
            result = LegacyMaxAttack.dealMaxHealth(owner, target, 2, 3.0F);
        } else if (id.equals("death_shot")) {
            // True damage equal to the target's full max health, credited to the thrower.
            result = LegacyMaxAttack.dealTrueDamage(owner, target, target.getMaxHealth());
        } else {
            // The entity struck directly takes the share times DirectDamage or SkyStrikeMultiplier,
            // and the effects its shooter handed over: vulnerability level n is amplifier n - 1.
            float multiplier = settings.contains("DirectDamage") ? settings.getFloat("DirectDamage") : settings.contains("SkyStrikeMultiplier") ? settings.getFloat("SkyStrikeMultiplier") : 1.0F;
            // damageSource, set by the chaser and laser configurations, is credited instead of the
            // thrower. Without DirectDamage or SkyStrikeMultiplier the multiplier is 1.
            result = LegacyMaxAttack.dealMaxHealth(this.damageSource != null ? this.damageSource : owner, target, denom, multiplier);
            // The amplifier is the level minus one: VulnerabilityLevel 3 applies amplifier 2 for
            // 300 ticks.
            if (settings.contains("VulnerabilityLevel")) addEffect(target, "vulnerability", settings.getInt("VulnerabilityLevel") - 1);
            // Poison lasts 300 ticks at the stored amplifier.
            if (settings.contains("PoisonAmplifier")) target.addEffect(new MobEffectInstance(MobEffects.POISON, 300, settings.getInt("PoisonAmplifier")));
        }
        this.discard();
        return result;
    }

    private void impactElementium(Entity owner, @Nullable LivingEntity target) {
        // The text after the prefix selects the element: elementiumprime gives prime.
        String element = this.getRecoveredId().substring("elementium".length());
        // Fire works with or without a target: a 3-power blast that spares terrain, then divisor-2
        // damage within 5 blocks, with no filter, so the thrower is included if close.
        if (element.equals("fire")) {
            // A blast that spares the terrain, hurting everything around it.
            this.level().explode(this, this.getX(), this.getY(), this.getZ(), 3.0F, false, Level.ExplosionInteraction.NONE);
            for (LivingEntity nearby : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(5.0D))) {
                LegacyMaxAttack.dealMaxHealth(owner, nearby, 2);
            }
            this.discard();
            return;
        }
        // Every other element needs a struck living target.
        if (target == null) return;
        switch (element) {
            case "air" -> LegacyMaxAttack.dealMaxHealth(owner, target, 2);
            case "water" -> LegacyMaxAttack.dealMaxHealth(owner, target, 4);
            case "earth" -> {
                LegacyMaxAttack.dealMaxHealth(owner, target, 2);
                // Earth and prime heal a living thrower by a fifth of its max health, so 40 max
                // health heals 8.
                if (owner instanceof LivingEntity living) living.heal(living.getMaxHealth() * 0.2F);
            }
            // Shadow, blight and plague only apply a 300-tick effect and deal no direct damage.
            case "shadow" -> addEffect(target, "vulnerability", 2);
            case "blight" -> addEffect(target, "blighted", 1);
            case "plague" -> addEffect(target, "plague", 1);
            case "prime" -> {
                LegacyMaxAttack.dealMaxHealth(owner, target, 5);
                if (owner instanceof LivingEntity living) living.heal(living.getMaxHealth() * 0.2F);
                // The owner's burst that follows reaches the owner too; the effects land last.
                for (LivingEntity nearby : this.level().getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(4.0D))) {
                    LegacyMaxAttack.dealMaxHealth(owner, nearby, 3);
                }
                addEffect(target, "vulnerability", 2);
                addEffect(target, "blighted", 1);
                addEffect(target, "plague", 1);
            }
            // Unknown elements do nothing.
            default -> {
            }
        }
    }

    /**
     * Every effect lasts 300 ticks; an effect id that is not registered is skipped without error.
     */
    private static void addEffect(LivingEntity target, String id, int amplifier) {
        Holder<MobEffect> effect = LegacyWorldContent.effectHolder(id);
        if (effect != null) target.addEffect(new MobEffectInstance(effect, 300, amplifier));
    }

    /** Forms: 0 thrower at or above 80% health, 1 target at or below half, 2 target at or above half, 3 thrower at or below 20%. */
    private boolean applyGalaxyDamage(LivingEntity target, float[] fractions, boolean doubled) {
        // Needs a living thrower and a form from 0 to 3; otherwise it returns false without
        // dealing damage.
        if (!(this.getThrower() instanceof LivingEntity owner) || this.galaxyForm < 0 || this.galaxyForm > 3) return false;
        // Ratios of current to max health. A target at 10 of 40 has ratio 0.25, which meets form
        // 1's limit of 0.5.
        float targetRatio = target.getHealth() / target.getMaxHealth();
        float ownerRatio = owner.getHealth() / owner.getMaxHealth();
        boolean active = switch (this.galaxyForm) {
            case 0 -> ownerRatio >= 0.80F;
            case 1 -> targetRatio <= 0.50F;
            case 2 -> targetRatio >= 0.50F;
            default -> ownerRatio <= 0.20F;
        };
        if (!active) return false;
        // The share becomes the multiplier on divisor 20. A doubled form-3 knife gives 0.25 × 2 =
        // 0.5, so the multiplier is 10.
        float share = fractions[this.galaxyForm] * (doubled ? 2.0F : 1.0F);
        return LegacyMaxAttack.dealMaxHealth(owner, target, 20, share * 20.0F).didSuccessfulHit();
    }

    private void mutateBloom(BlockPos position) {
        // Only a mutant_bloom block is changed; update flag 3 notifies neighbours and clients.
        if (!this.level().getBlockState(position).is(LegacyContent.block("mutant_bloom"))) return;
        this.level().setBlock(position, LegacyContent.block("forgebloom").defaultBlockState(), 3);
        // The fungus drops from the centre of the block space just above the converted block.
        this.level().addFreshEntity(new ItemEntity(this.level(), position.getX() + 0.5D, position.getY() + 1.0D, position.getZ() + 0.5D,
                new ItemStack(LegacyContent.item("mutant_fungus"))));
        Holder<MobEffect> plague = LegacyWorldContent.effectHolder("plague");
        if (plague == null) return;
        // Players within 2 blocks of the block get plague for 200 ticks; other mobs are not
        // affected.
        for (Player player : this.level().getEntitiesOfClass(Player.class, new AABB(position).inflate(2.0D))) {
            player.addEffect(new MobEffectInstance(plague, 200, 0));
        }
    }

    /**
     * Divisor-4 damage within 3 blocks, sparing the thrower. An ownerless rocket deals nothing but
     * is still discarded.
     */
    private void explodeMicroRocket() {
        Entity owner = this.getThrower();
        if (owner != null) {
            for (LivingEntity nearby : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(3.0D), entity -> entity != owner)) {
                LegacyMaxAttack.dealMaxHealth(owner, nearby, 4);
            }
        }
        this.discard();
    }

    // ---- returning weapons ----

    public void configureReturningWeapon(Player player, String itemId, boolean upgraded, int essence, UUID flight) {
        // Sets up a returning weapon. The flight UUID must match the one stamped on the thrown
        // stack, or restoreWeapon finds nothing.
        this.setThrower(player);
        this.weaponItemId = itemId;
        this.upgradedReturning = upgraded;
        this.storedEssence = essence;
        this.flightId = flight;
    }

    private void impactReturning(@Nullable Entity owner, @Nullable LivingEntity target) {
        if (target == null) {
            this.returning = true;
            return;
        }
        // A weapon on its way home deals no damage. add returns false for an entity already
        // struck, so a repeat hit is ignored.
        if (this.returning || owner == null || !this.hitEntities.add(target.getUUID())) return;
        String id = this.getRecoveredId();
        // Trident takes 0.9 of max health unless upgraded, chakrams take 0.5, and everything else
        // takes the whole of max health as internal magic damage.
        float share = id.equals("trident") && !this.upgradedReturning ? 0.9F : id.contains("chakram") ? 0.5F : 1.0F;
        LegacyEffectEvents.hurtInternally(target, this.damageSources().magic(), target.getMaxHealth() * share);
        // Only an upgraded weapon counts kills, one essence per killed target.
        if (this.upgradedReturning && !target.isAlive()) this.storedEssence++;
        // An ionic chakram always splits on its first living hit and is then discarded.
        if (id.equals("ionicchakram")) {
            this.splitChakram(target);
            return;
        }
        // A tridentmk2 kill with no chain pending queues every living entity within 8 blocks of
        // the victim that is neither the thrower nor already struck. Later kills find the list
        // non-empty, so it is built once per flight.
        if (id.equals("tridentmk2") && this.chainTargets.isEmpty() && !target.isAlive()) {
            for (LivingEntity next : this.level().getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(8.0D),
                    next -> next != owner && next.isAlive() && !this.hitEntities.contains(next.getUUID()))) {
                this.chainTargets.add(next.getUUID());
            }
            this.chainIndex = 0;
        }
        // With nothing queued the weapon turns home; with a chain pending it stays outbound so
        // tickReturning can jump it from target to target.
        if (this.chainTargets.isEmpty()) this.returning = true;
    }

    private void splitChakram(LivingEntity target) {
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("minichakram");
        // Eight minis spread at 45-degree steps. If the mini type is not registered none spawn,
        // but this chakram is still discarded.
        for (int index = 0; type != null && index < 8; index++) {
            LegacyProjectile mini = type.create(this.level());
            if (mini == null) continue;
            // index 2 gives π/2, so that mini moves at (0, 0, 0.5).
            double angle = Math.PI * index / 4.0D;
            mini.setThrower(this.getThrower());
            mini.weaponItemId = this.weaponItemId;
            mini.flightId = this.flightId;
            // Only index 0 may give the weapon back when it reaches the player.
            mini.returnMaster = index == 0;
            // Each mini starts with the split target already counted as hit, so it cannot strike
            // that entity again on the way out.
            mini.hitEntities.add(target.getUUID());
            mini.setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ());
            mini.setDeltaMovement(Math.cos(angle) * 0.5D, 0.0D, Math.sin(angle) * 0.5D);
            this.level().addFreshEntity(mini);
        }
        this.discard();
    }

    /** True when the returning weapon steered itself; false lets the plain flight run. */
    private boolean tickReturning(@Nullable Entity owner) {
        // Outbound flight gives up after 1200 ticks, or after 40 for a mini chakram.
        if (!this.returning && (this.tickCount > 1200 || (this.getRecoveredId().equals("minichakram") && this.tickCount > 40))) this.returning = true;
        if (!this.chainTargets.isEmpty() && !this.returning && this.level() instanceof ServerLevel server) {
            // Jumps to the next queued target that is alive and loaded, takes it off the hit set
            // and strikes it, one target per tick. chainIndex moves past an entry only once it is
            // dead or gone, and an exhausted queue sends the weapon home.
            while (this.chainIndex < this.chainTargets.size()) {
                Entity next = server.getEntity(this.chainTargets.get(this.chainIndex));
                if (next instanceof LivingEntity living && living.isAlive()) {
                    this.setPos(living.getX(), living.getY() + living.getBbHeight() * 0.5D, living.getZ());
                    this.hitEntities.remove(living.getUUID());
                    this.impactReturning(owner, living);
                    return true;
                }
                this.chainIndex++;
            }
            this.returning = true;
        }
        if (!this.returning) return false;
        // With its owner gone the weapon waits where it is rather than being lost.
        if (!(owner instanceof Player player) || !owner.isAlive()) {
            this.setDeltaMovement(Vec3.ZERO);
            return true;
        }
        Vec3 toward = player.getEyePosition().subtract(this.position());
        // Arrives within 2 blocks of the player's eyes.
        if (toward.length() < 2.0D) {
            // Of a split chakram's eight minis only the master gives the weapon back.
            if (this.returnMaster || !this.getRecoveredId().equals("minichakram")) this.restoreWeapon(player);
            this.discard();
            return true;
        }
        // Returns false, so tick() still sweeps and moves by this motion, but its returning check
        // then skips drag and gravity.
        this.setDeltaMovement(toward.normalize().scale(this.returnSpeed));
        return false;
    }

    /** Finds the thrown stack by its flight id, so an identical stack elsewhere is never touched. */
    private void restoreWeapon(Player player) {
        // Searches every slot and stops at the first stack whose mark matches. If no stack carries
        // the mark, nothing is changed.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            CompoundTag data = stack.isEmpty() ? null : LegacyItemStackData.get(stack);
            if (data == null || this.flightId == null || !data.hasUUID("returning_flight") || !this.flightId.equals(data.getUUID("returning_flight"))) continue;
            // Resets empty_data and removes the flight mark, so the same stack can be marked for a
            // later throw.
            data.putInt("empty_data", 0);
            data.remove("returning_flight");
            if ("infinity_trident_mk2".equals(this.weaponItemId)) data.putInt("essence", this.storedEssence);
            return;
        }
    }

    /**
     * Accessors over the returning state, so callers can check a flight without touching its
     * fields.
     */
    public void beginReturnForTest() { this.returning = true; }
    public boolean isReturning() { return this.returning; }
    public boolean isReturnMaster() { return this.returnMaster; }
    public boolean isUpgradedReturningWeapon() { return this.upgradedReturning; }
    @Nullable
    public UUID getFlightId() { return this.flightId; }
    public String getWeaponItemId() { return this.weaponItemId; }
    public int getStoredEssence() { return this.storedEssence; }
    public double getReturnSpeed() { return this.returnSpeed; }
    public boolean hasHitEntity(UUID id) { return this.hitEntities.contains(id); }
    public int getChainTargetCount() { return this.chainTargets.size(); }
    public int getChainIndex() { return this.chainIndex; }

    // ---- galaxy knives and bombs ----

    public void configureGalaxyKnife(Player player, int form, boolean doubled) {
        // A form outside 0 to 3 leaves the knife unable to damage anything in applyGalaxyDamage.
        this.setThrower(player);
        this.galaxyForm = form;
        this.galaxyKnifeDoubled = doubled;
    }

    public void configureGalaxyBomb(Player player, int form) {
        // The bomb path always passes doubling off, so the doubled flag has no effect on bombs.
        this.setThrower(player);
        this.galaxyForm = form;
    }

    public int getGalaxyKnifeForm() { return this.galaxyForm; }
    public int getGalaxyForm() { return this.galaxyForm; }
    public boolean isGalaxyKnifeDamageDoubled() { return this.galaxyKnifeDoubled; }

    public void configureWandAttack(Player player, BlockPos aim) {
        // The caster reference is transient; without this call, or after a reload, the visual
        // discards itself on its first tick.
        this.wandCaster = player;
        this.entityData.set(DATA_WAND_AIM_BLOCK, aim);
    }

    @Nullable
    public UUID getWandCasterId() { return this.wandCaster == null ? null : this.wandCaster.getUUID(); }
    public BlockPos getWandAimBlock() { return this.entityData.get(DATA_WAND_AIM_BLOCK); }
    public BlockPos getWandPlayerBlock() { return this.entityData.get(DATA_WAND_PLAYER_BLOCK); }
    public float getWandYaw() { return this.entityData.get(DATA_WAND_YAW); }
    public float getWandPitch() { return this.entityData.get(DATA_WAND_PITCH); }

    // ---- other configured kinds ----

    public void configureDebtCollector(Player player, LivingEntity target) {
        // Starts the collector on its target; tickKind keeps it pinned there.
        this.setThrower(player);
        this.debtTarget = target;
        this.setPos(target.position());
    }

    @Nullable
    public UUID getDebtTargetId() { return this.debtTarget == null ? null : this.debtTarget.getUUID(); }
    public boolean hasExecutedDebt() { return this.debtExecuted; }

    public void configureAndromedaChaser(Entity source, Entity owner, LivingEntity target, Vec3 origin, Vec3 direction) {
        this.setThrower(owner);
        // The source is credited for damage in the generic impact branch, while the owner is still
        // the thrower.
        this.damageSource = source;
        this.chaseTarget = target;
        this.setPos(origin);
        this.setDeltaMovement(direction);
    }

    public void configureLuminousGuardianLaser(Entity guardian, Entity owner, Vec3 target) {
        this.setThrower(owner);
        this.damageSource = guardian;
        this.luminousTarget = target;
        // Starts at the guardian's mid-height; the stored target point is used on tick 20.
        this.setPos(guardian.getX(), guardian.getY() + guardian.getBbHeight() * 0.5D, guardian.getZ());
    }

    /**
     * Falls back to the current position when no target point is set.
     */
    public Vec3 getLuminousTargetPosition() { return this.luminousTarget == null ? this.position() : this.luminousTarget; }

    /** The rocket bursts once it has climbed 40 blocks above its launcher. */
    public void configureMicroRocket(int launcherY) { this.microRocketBaseY = launcherY; }

    /**
     * Values 0, 1 and 2 match the groups from selectionGroup; any other value matches no target.
     */
    public void configureSelectionLaser(int type) { this.selectionType = type; }
    public int getSelectionType() { return this.selectionType; }

    /** The name's first letter picks its group: a to i is 0, j to r is 1, s to z is 2. */
    private static int selectionGroup(Entity entity) {
        // An unnamed entity reads as an empty name and defaults to 'a', so it is in group 0, as is
        // a name starting outside a to z.
        String name = entity.getCustomName() == null ? "" : entity.getCustomName().getString().toLowerCase(Locale.ROOT);
        char first = name.isEmpty() ? 'a' : name.charAt(0);
        // 'k' is index 10, and 10 / 9 = 1; 'z' is index 25, and 25 / 9 = 2.
        return first < 'a' || first > 'z' ? 0 : (first - 'a') / 9;
    }

    // ---- selector ----

    public void configureSelectorAttack(ServerPlayer caster, int originId, int characters) {
        // The caster and origin are not saved, so a reloaded selector discards itself on its first
        // tick.
        this.selectorCaster = caster;
        this.selectorOriginId = originId;
        this.selectorCharactersData = characters;
    }

    @Nullable
    public ServerPlayer getSelectorCaster() { return this.selectorCaster; }
    public int getSelectorOriginId() { return this.selectorOriginId; }
    public int getSelectorCharactersData() { return this.selectorCharactersData; }
    @Nullable
    public SelectorNode getSelectorTargets() { return this.selectorTargets; }

    /** Builds the graph on the first tick, then strikes each node when its timer comes up. */
    private void tickSelector() {
        if (this.selectorCaster == null) {
            this.discard();
            return;
        }
        // Resolved by network id every tick; a missing origin matters only before the graph is
        // built.
        Entity origin = this.level().getEntity(this.selectorOriginId);
        if (this.selectorTargets == null) {
            if (origin == null) {
                this.discard();
                return;
            }
            // The root's timer 0 is never checked, since only its children are struck. The origin
            // is struck at tick 5 and named living neighbours within 8 blocks at tick 10.
            this.selectorTargets = new SelectorNode(origin, 0);
            this.selectorTargets.getTargets().add(new SelectorNode(origin, 5));
            for (LivingEntity near : this.level().getEntitiesOfClass(LivingEntity.class, origin.getBoundingBox().inflate(8.0D),
                    near -> near != origin && near != this.selectorCaster && near.getCustomName() != null)) {
                this.selectorTargets.getTargets().add(new SelectorNode(near, 10));
            }
        }
        for (Object child : this.selectorTargets.getTargets()) {
            SelectorNode node = (SelectorNode) child;
            // Each child acts only on the tick equal to its timer; on other ticks the loop does
            // nothing.
            if (node.getTimer() != this.tickCount || !(node.getTarget() instanceof LivingEntity target) || !target.isAlive()) continue;
            // Non-owned mobs with multiple lives lose up to 4 lives instead of taking damage.
            if (target instanceof LegacyMob mob && mob.hasRecoveredMultipleLives() && !(mob instanceof LegacyOwnedMob)) {
                takeAwayRecoveredLives(mob, 4);
            } else {
                // Everything else takes true damage of three quarters of its max health, credited
                // to the caster.
                LegacyMaxAttack.dealTrueDamage(this.selectorCaster, target, target.getMaxHealth() * 0.75F);
            }
        }
    }

    // ---- values the client reads ----

    public Vec3 getVisualAPosition() { return this.getThrower() == null ? this.position() : this.getThrower().position(); }
    public float getVisualAHeight() { return this.getThrower() == null ? 0.0F : this.getThrower().getBbHeight(); }
    public Vec3 getVisualBPosition() { return this.chaseTarget != null ? this.chaseTarget.position() : this.position(); }
    public float getVisualBHeight() { return this.chaseTarget != null ? this.chaseTarget.getBbHeight() : this.getBbHeight(); }
    public boolean hasVisualStopPosition() { return this.luminousTarget != null; }
    public Vec3 getVisualStopPosition() { return this.getLuminousTargetPosition(); }
    /**
     * Grows linearly to 1 over the first 10 ticks: tick 5 gives 0.5.
     */
    public float getVisualGrowth() { return Math.min(1.0F, this.tickCount / 10.0F); }
    public float getVisualRotation() { return this.tickCount * 9.0F; }
    /**
     * Fades linearly and reaches 0 at tick 100; the two alphas below reach their limits at ticks
     * 20 and 40.
     */
    public float getVisualAlpha() { return Math.max(0.0F, 1.0F - this.tickCount / 100.0F); }
    public float getUnstableRiftAlpha() { return Math.min(1.0F, this.tickCount / 20.0F); }
    public float getTitanRingAlpha() { return Math.max(0.0F, 1.0F - this.tickCount / 40.0F); }
    public String getVoltaicGraph() { return this.getPersistentData().getString("VoltaicGraph"); }
    public double getPlasmaStableDistance() { return this.getPersistentData().getFloat("StableDistance"); }
    public int getDodgeballType() { return this.getPersistentData().getInt("DodgeballType"); }
    /**
     * The whirlpool reaches its full size of 4 at tick 20; the pickle portal reaches 3 at tick 18,
     * and the portal reaches 3 at tick 24.
     */
    public float getWhirlpoolGrowth() { return Math.min(4.0F, this.tickCount / 5.0F); }
    public float getWhirlpoolRotation() { return this.tickCount * 6.0F; }
    public float getPicklePortalGrowth() { return Math.min(3.0F, this.tickCount / 6.0F); }
    public float getPicklePortalRotation() { return this.tickCount * 4.0F; }
    public float getPortalGrowth() { return Math.min(3.0F, this.tickCount / 8.0F); }
    public float getPortalRotation() { return this.tickCount * 3.0F; }
    public float getPortalAlpha() { return Math.min(1.0F, this.tickCount / 20.0F); }
    public int getLaserCharge() { return this.tickCount; }
    /**
     * Points 32 motion steps ahead of the projectile.
     */
    public Vec3 getLaserTargetPosition() { return this.position().add(this.getDeltaMovement().scale(32.0D)); }
    public Vec3 getLeviathanBreathDirection(float partialTick) {
        Entity owner = this.getThrower();
        // Points from the thrower's position to the projectile, or along the motion when the
        // thrower is unknown.
        return owner == null ? this.getDeltaMovement() : this.position().subtract(owner.position());
    }
    public float getLeviathanBreathOwnerSize() { return this.getThrower() == null ? 1.0F : this.getThrower().getBbWidth(); }
    public float getLeviathanBreathOwnerPitch() { return this.getThrower() == null ? 0.0F : this.getThrower().getXRot(); }
    public float getLeviathanBreathOwnerYaw() { return this.getThrower() == null ? 0.0F : this.getThrower().getYRot(); }

    // ---- saving ----

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Neutral defaults until the server writes the wandattack values.
        builder.define(DATA_WAND_YAW, 0.0F);
        builder.define(DATA_WAND_PITCH, 0.0F);
        builder.define(DATA_WAND_PLAYER_BLOCK, BlockPos.ZERO);
        builder.define(DATA_WAND_AIM_BLOCK, BlockPos.ZERO);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) tag.putUUID(OWNER_TAG, this.ownerId);
        // The galaxy form is saved only for galaxy ids; readAdditionalSaveData reads a missing key
        // as form 0.
        if (this.getRecoveredId().startsWith("galaxy")) tag.putInt("GalaxyForm", this.galaxyForm);
        // Non-returning kinds save nothing more.
        if (!RETURNING_IDS.contains(this.getRecoveredId())) return;
        tag.putBoolean("Returning", this.returning);
        tag.putBoolean("ReturnMaster", this.returnMaster);
        tag.putBoolean("Upgraded", this.upgradedReturning);
        if (this.flightId != null) tag.putUUID("FlightId", this.flightId);
        tag.putString("WeaponItem", this.weaponItemId);
        tag.putInt("Essence", this.storedEssence);
        tag.putDouble("ReturnSpeed", this.returnSpeed);
        tag.putInt("ChainIndex", this.chainIndex);
        tag.put("HitEntities", uuidList(this.hitEntities));
        tag.put("ChainTargets", uuidList(this.chainTargets));
    }

    /**
     * Each UUID is wrapped in a compound under Id, because a list tag holds tags rather than raw
     * UUIDs.
     */
    private static ListTag uuidList(Collection<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            list.add(entry);
        }
        return list;
    }

    private static void readUuids(ListTag list, Collection<UUID> into) {
        // Clears the collection first, so loading replaces its contents instead of merging, and
        // entries without an Id are skipped.
        into.clear();
        for (int index = 0; index < list.size(); index++) {
            if (list.getCompound(index).hasUUID("Id")) into.add(list.getCompound(index).getUUID("Id"));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.ownerId = tag.hasUUID(OWNER_TAG) ? tag.getUUID(OWNER_TAG) : null;
        // The cached reference is dropped so getThrower resolves the owner again by UUID.
        this.thrower = null;
        // Every key is read whatever the kind, and missing keys load as 0, false or empty. Only
        // ReturnSpeed has an explicit default, 2.
        this.galaxyForm = tag.getInt("GalaxyForm");
        this.returning = tag.getBoolean("Returning");
        this.returnMaster = tag.getBoolean("ReturnMaster");
        this.upgradedReturning = tag.getBoolean("Upgraded");
        this.flightId = tag.hasUUID("FlightId") ? tag.getUUID("FlightId") : null;
        this.weaponItemId = tag.getString("WeaponItem");
        this.storedEssence = tag.getInt("Essence");
        this.returnSpeed = tag.contains("ReturnSpeed") ? tag.getDouble("ReturnSpeed") : 2.0D;
        this.chainIndex = tag.getInt("ChainIndex");
        // getList returns an empty list when the key is missing or holds another tag type, which
        // leaves both collections empty.
        readUuids(tag.getList("HitEntities", Tag.TAG_COMPOUND), this.hitEntities);
        readUuids(tag.getList("ChainTargets", Tag.TAG_COMPOUND), this.chainTargets);
    }

    /** One node of a Selection weapon's target graph: an entity, the tick it is struck, and its children. */
    public static final class SelectorNode {
        @Nullable
        private final Entity target;
        private final int timer;
        /**
         * Holds children as plain objects; tickSelector casts each one to SelectorNode.
         */
        private final List<Object> targets = new ArrayList<>();

        public SelectorNode(@Nullable Entity target, int timer) {
            this.target = target;
            this.timer = timer;
        }

        @Nullable
        public Entity getTarget() { return this.target; }

        public int getTimer() { return this.timer; }

        public List<Object> getTargets() { return this.targets; }
    }
}
