/*
 * Implements a family of gravity-free flying mobs in one class, choosing each mob's behaviour
 * every tick by comparing its recovered id string. Each tick runs the base update, keeps
 * immaterial mobs at full health with no effects, lowers a shared attack cooldown, and records a
 * head-position trail for the two long-bodied ids. It then runs their steering and body-contact
 * attacks, then per-id logic and feeding, and caps speed last. Per-id state is split between
 * fields and the persistent data tag, which holds fly speed, cannon home and rotation, and the
 * torpedon and tentaclon flags. Leviathan phase values and the sea serpent animation are written
 * both to fields, which are saved, and to inherited setters, which the public getters read.
 */
package xol.lostinfinity.entity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.client.LegacyClientParticleRenderer;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyParticleEffects;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.dimension.LegacyDimensionTeleporter;

public class LegacyFloatingEntity extends LegacyMob {
    /**
     * Bounds for the stored fly speed. They are applied when writing and again when reading, so a
     * tag edited elsewhere still yields a value in 0.05..4.0.
     */
    private static final float MIN_SOURCE_FLY_SPEED = 0.05F;
    private static final float MAX_SOURCE_FLY_SPEED = 4.0F;
    /**
     * Ceiling for the cooldown on save and load. It is also the starting grace period and the
     * cooldown every non-leviathan id gets after attackTarget.
     */
    private static final int MAX_ATTACK_COOLDOWN = 15;
    /**
     * Length of phase 3. Phase 3 also uses it to rebuild its start tick from leviathanPhaseUntil,
     * and save and load use it to clamp the remaining phase ticks.
     */
    private static final int MAX_LEVIATHAN_PHASE_DURATION = 600;
    private static final int MAX_LEVIATHAN_PHASE_DATA = 1;
    private static final int MAX_SEA_SERPENT_ANIMATION = 1;
    /**
     * Drops by one per tick in tick; only zero lets an attack land. attackTarget sets it to 4 for
     * the leviathan and 15 otherwise, while tryAttack and push set it to attackGracePeriod.
     */
    private int attackCooldown = 0;
    protected int attackGracePeriod = MAX_ATTACK_COOLDOWN;
    private int leviathanPhase;
    /**
     * Absolute tickCount at which a new phase is rolled. Starting at 400 with phase 0 means the
     * first charge phase lasts 400 ticks.
     */
    private int leviathanPhaseUntil = 400;
    private int leviathanPhaseData;
    /**
     * Breath projectile of the current phase 3, kept so that phase respawns it only when it is
     * gone.
     */
    private UUID leviathanBreathId;
    private int seaSerpentAnimation;
    /**
     * Counts down each tick while a destination exists. At zero the serpent steers once and the
     * counter resets to 2 plus nextInt(course chance).
     */
    private int seaSerpentCourseCooldown;
    private int seaSerpentCourseChangeChance = 5;
    /**
     * Weight given to the new heading when blending velocity: 0.1 when far from the target, 0.8
     * when close.
     */
    private double seaSerpentCorrectionRate = 0.1D;
    @Nullable
    private Vec3 seaSerpentDestination;
    @Nullable
    private BlockPos feedingTarget;
    private int fishTimer;
    /**
     * Feeding window set to 120 by setTargetPos and lowered every server tick; fish move toward
     * food or eat only while it is positive.
     */
    private int fishRecentFood;
    private boolean fishFed;
    /**
     * Head positions with the newest first, capped at SEA_BODY_TRAIL_LIMIT entries, one added per
     * tick.
     */
    private final Deque<Vec3> seaBodyTrail = new ArrayDeque<>();
    private static final int SEA_BODY_TRAIL_LIMIT = 512;

    /**
     * Gravity is off for every id. A ghostcopy gets two random appearance values, the first in
     * [0.5, 1.5) and the second in [0.25, 0.75).
     */
    public LegacyFloatingEntity(EntityType<? extends LegacyFloatingEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
        if ("ghostcopy".equals(getRecoveredId())) {
            setRecoveredGhostCopyAppearance(0.5F + random.nextFloat(), 0.25F + 0.5F * random.nextFloat());
        }
    }

    /**
     * Base stats shared by every id. Per-id differences come from the tick logic and the damage
     * helpers, not from attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Flying navigation, so the moveTo calls in the per-id ticks can plan paths through air
        // rather than along the ground.
        return new FlyingPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Immaterial mobs get no AI and no goals, so they never wander, look around or pick
        // targets.
        if (isRecoveredImmaterial()) {
            setNoAi(true);
            return;
        }

        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(5, new LegacyFloatingGoals.RandomFly(this));
        goalSelector.addGoal(7, new LegacyFloatingGoals.LookAround(this));
        // The false flag means a player need not be visible to become the target.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public void tick() {
        // The order below matters. The cooldown drops before any attack check reads it, the trail
        // gains this tick's position before body points are sampled, and the speed cap runs last
        // so it trims all steering done this tick.
        super.tick();
        // Server-side only: an immaterial mob loses every effect and is healed back to full each
        // tick.
        if (isRecoveredImmaterial() && !level().isClientSide && !isRemoved()) {
            removeAllEffects();
            if (getHealth() < getMaxHealth()) {
                setHealth(getMaxHealth());
            }
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        recordSeaBodyTrail();
        if ("leviathan".equals(getRecoveredId())) {
            tickLeviathan();
            tickSeaBodyAttack();
        }
        else if ("sea_serpent".equals(getRecoveredId())) {
            tickSeaSerpent();
            tickSeaBodyAttack();
        }
        tickRecoveredFloatingSource();
        tickFeedingTarget();
        applySourceFlySpeed();
    }

    /**
     * Sandattack runs on both sides and returns early. Otherwise the client only draws per-id
     * visuals, and the server dispatches to the per-id handlers below.
     */
    private void tickRecoveredFloatingSource() {
        String id = getRecoveredId();
        if ("sandattack".equals(id)) {
            tickSandAttack();
            // 300 ticks is 15 seconds at 20 ticks per second, a lifetime limit for sand attacks
            // that never land.
            if (!level().isClientSide && tickCount > 300) {
                discard();
            }
            return;
        }
        if (level().isClientSide) {
            if ("ghostcopy".equals(id)) {
                tickRecoveredGhostCopyAlpha();
            }
            else if ("particletrojan".equals(id)) {
                // The client draws the stored effect once at tick 1. The server side removes the
                // entity from its first tick, so it serves as a short-lived carrier for that one
                // effect.
                if (tickCount == 1) {
                    spawnParticleTrojanFx();
                }
            }
            else if ("flutterfyre".equals(id) && tickCount % 5 == 0) {
                // Every 5 ticks one lava particle spawns at a random point in the bounding box,
                // starting up to 0.25 below it. Its horizontal velocity is up to ±1 and it always
                // falls.
                level().addParticle(ParticleTypes.LAVA,
                        getX() + (random.nextDouble() - 0.5D) * getBbWidth(),
                        getY() + random.nextDouble() * getBbHeight() - 0.25D,
                        getZ() + (random.nextDouble() - 0.5D) * getBbWidth(),
                        (random.nextDouble() - 0.5D) * 2.0D, -random.nextDouble(), (random.nextDouble() - 0.5D) * 2.0D);
            }
            return;
        }
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        if ("particletrojan".equals(id)) {
            if (tickCount >= 1) {
                discard();
            }
            return;
        }
        // Ids missing from this switch get no server-side source behaviour. Octobrella only sets
        // its speed, and the speed cap does the rest.
        switch (id) {
            case "crabulon" -> tickCrabulon(server);
            case "eelshark" -> tickEelshark(server);
            case "flashfly" -> tickFlashfly();
            case "octobrella" -> setSourceFlySpeed(0.8F);
            case "ribshark" -> tickRibshark();
            case "tentaclon" -> tickTentaclon();
            case "torpedon" -> tickTorpedon();
            case "ghostcopy" -> tickGhostCopy();
            case "contest_hologram" -> tickContestHologram();
            // The last argument is the firing period in ticks: every 7 ticks for the cluster
            // cannon, every 20 for the mortar.
            case "clustercannon" -> tickCannon(server, "blightbomb", 7);
            case "mortarcannon" -> tickCannon(server, "mortarshot", 20);
            case "treadmillobstacle" -> tickTreadmillObstacle(false);
            case "treadmillobstaclejumpable" -> tickTreadmillObstacle(true);
            default -> {
            }
        }
    }

    /**
     * Even with gravity off, vertical speed drops by 0.03 each tick, so the attack falls at a
     * controlled rate. Size grows by 0.1 per tick up to 8, which takes 80 ticks from zero;
     * causeFallDamage uses it as the explosion power.
     */
    private void tickSandAttack() {
        setNoGravity(true);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, motion.y - 0.03D, motion.z);
        float size = getSandAttackSize();
        if (size < 8.0F) {
            setSandAttackSize(Math.min(8.0F, size + 0.1F));
        }
    }

    /**
     * Chases a living target every tick. Once every 60 ticks it fires a projectile, but only when
     * the target is more than 4 blocks away (16 is 4 squared).
     */
    private void tickCrabulon(ServerLevel server) {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        getNavigation().moveTo(target, getSourceFlySpeed());
        if (tickCount % 60 != 0 || distanceToSqr(target) <= 16.0D) {
            return;
        }
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("crabulon_projectile");
        if (type == null) {
            return;
        }
        LegacyProjectile projectile = type.create(server);
        if (projectile == null) {
            return;
        }
        projectile.setThrower(this);
        // The origin is the corner of the mob's block, not its exact position, raised 1.5. The
        // shot is aimed at the target's mid-height from that point.
        double originX = blockPosition().getX();
        double originY = blockPosition().getY() + 1.5D;
        double originZ = blockPosition().getZ();
        projectile.setPos(originX, originY, originZ);
        Vec3 direction = target.position().add(0.0D, target.getBbHeight() / 2.0D, 0.0D).subtract(originX, originY, originZ);
        projectile.shootLegacyThrowable(direction.x, direction.y, direction.z, 1.5F, 0.0F);
        server.addFreshEntity(projectile);
    }

    private void tickEelshark(ServerLevel server) {
        setSourceFlySpeed(0.95F);
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            getNavigation().moveTo(target, getSourceFlySpeed());
        }
        // The shock fires on ticks 20, 120, 220 and so on, once per 100 ticks.
        if (tickCount % 100 != 20) {
            return;
        }
        playRecoveredSound("electric_shock", 1.75F, 0.8F + random.nextFloat() * 0.4F);
        Holder<MobEffect> nullified = LegacyWorldContent.effectHolder("nullified");
        if (nullified != null) {
            // Every living player within 8 blocks of the bounding box gets nullified for 300 ticks
            // (15 seconds). The effect is skipped if the effect is not registered.
            for (Player player : server.getEntitiesOfClass(Player.class, getBoundingBox().inflate(8.0D), LivingEntity::isAlive)) {
                player.addEffect(new MobEffectInstance(nullified, 300));
            }
        }
        for (int i = 0; i < 3; i++) {
            LegacyParticleEffects.spawnSimple(server, 28, 0, getX(), getY() + getBbHeight() / 2.0D, getZ());
        }
    }

    /**
     * Speed is set before the item lookup, so the cap applies even without the item. The mob heads
     * for the first living player found within 15 blocks who holds the beacon item in the main
     * hand, and stays put if there is none.
     */
    private void tickFlashfly() {
        setSourceFlySpeed(0.91F);
        Item beacon = LegacyContent.item("beacon_of_light");
        if (beacon == null) {
            return;
        }
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(15.0D), LivingEntity::isAlive)) {
            if (player.getMainHandItem().is(beacon)) {
                getNavigation().moveTo(player, getSourceFlySpeed());
                return;
            }
        }
    }

    private void tickRibshark() {
        setSourceFlySpeed(0.95F);
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            getNavigation().moveTo(target, getSourceFlySpeed());
        }
    }

    private void tickTentaclon() {
        LivingEntity target = getTarget();
        // Speed rises from 0.91 to 0.97 only while a living target exists, and only then does it
        // path toward it.
        setSourceFlySpeed(target != null && target.isAlive() ? 0.97F : 0.91F);
        if (target != null && target.isAlive()) {
            getNavigation().moveTo(target, getSourceFlySpeed());
        }
    }

    private void tickTorpedon() {
        LivingEntity target = getTarget();
        boolean attacking = target != null && target.isAlive();
        setSourceFlySpeed(attacking ? 0.95F : 0.7F);
        // Writes the attack state to persistent data every server tick, true or false, so readers
        // of the tag always see this tick's value.
        getPersistentData().putBoolean("TorpedonAttacking", attacking);
        if (!attacking) {
            return;
        }
        getNavigation().moveTo(target, getSourceFlySpeed());
        if (tickCount % 40 == 0) {
            playRecoveredSound("torpedon_ability", 1.5F, 1.0F);
        }
    }

    /**
     * Frozen in place with physics off. The server removes it once 12 ticks have passed, while the
     * client side fades it through the alpha tick.
     */
    private void tickGhostCopy() {
        setNoGravity(true);
        noPhysics = true;
        setDeltaMovement(Vec3.ZERO);
        if (tickCount >= 12) {
            discard();
        }
    }

    private void spawnParticleTrojanFx() {
        // Plays the stored effect id and data at the mob's own position through the client
        // renderer.
        LegacyClientParticleRenderer.renderSimple(getParticleFx(), getParticleFxData(), getX(), getY(), getZ());
    }

    /**
     * Returns one of three explosion ids with equal chance.
     */
    private String randomPrismatic() {
        return switch (random.nextInt(3)) {
            case 0 -> "prismatic_explosion_type1";
            case 1 -> "prismatic_explosion_type2";
            default -> "prismatic_explosion_type3";
        };
    }

    /**
     * Returns one of four explosion ids with equal chance.
     */
    private String randomCosmic() {
        return switch (random.nextInt(4)) {
            case 0 -> "cosmic_explosion_type1";
            case 1 -> "cosmic_explosion_type2";
            case 2 -> "cosmic_explosion_type3";
            default -> "cosmic_explosion_type4";
        };
    }

    /**
     * Returns one of four star ids with equal chance.
     */
    private String randomStar() {
        return switch (random.nextInt(4)) {
            case 0 -> "basic_star_type1";
            case 1 -> "basic_star_type2";
            case 2 -> "basic_star_type3";
            default -> "basic_star_type4";
        };
    }

    /**
     * One still cosmic particle inside a 5 by 1 by 5 box and four still star particles inside a 5
     * by 3 by 5 box, all centred on the mob.
     */
    private void emitCosmicAndStars() {
        emitTrojanRandom(new String[] {"cosmic_explosion_type1", "cosmic_explosion_type2", "cosmic_explosion_type3", "cosmic_explosion_type4"}, 1, 5, 1, 5);
        emitTrojanRandom(new String[] {"basic_star_type1", "basic_star_type2", "basic_star_type3", "basic_star_type4"}, 4, 5, 3, 5);
    }

    /**
     * Uniform offset in [-m/2, m/2). For example, 5 gives a value between -2.5 and 2.5, and 0
     * always gives 0.
     */
    private double rod(int multiplier) {
        return (random.nextDouble() - 0.5D) * multiplier;
    }

    /**
     * The particle is looked up on each pass and skipped if missing. The speed value works only as
     * a switch: any non-zero value gives each velocity component rod(1), in [-0.5, 0.5), and zero
     * keeps the particles still.
     */
    private void emitTrojan(String particleId, int count, int spreadX, int spreadY, int spreadZ, double speed) {
        for (int i = 0; i < count; i++) {
            SimpleParticleType particle = LegacyWorldContent.particle(particleId);
            if (particle != null) {
                level().addParticle(particle,
                        getX() + rod(spreadX), getY() + rod(spreadY), getZ() + rod(spreadZ),
                        speed == 0.0D ? 0.0D : rod(1), speed == 0.0D ? 0.0D : rod(1), speed == 0.0D ? 0.0D : rod(1));
            }
        }
    }

    /**
     * Each of the count particles picks its id independently, so one call can mix ids.
     */
    private void emitTrojanRandom(String[] particleIds, int count, int spreadX, int spreadY, int spreadZ) {
        for (int i = 0; i < count; i++) {
            emitTrojan(particleIds[random.nextInt(particleIds.length)], 1, spreadX, spreadY, spreadZ, 0.0D);
        }
    }

    /**
     * The velocity is horizontal only: x and z are rod(1) times the scale, and y is always 0.
     */
    private void emitTrojanMoving(String particleId, int count, int spreadX, int spreadY, int spreadZ, double velocityScale) {
        SimpleParticleType particle = LegacyWorldContent.particle(particleId);
        if (particle == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            level().addParticle(particle,
                    getX() + rod(spreadX), getY() + rod(spreadY), getZ() + rod(spreadZ),
                    velocityScale * rod(1), 0.0D, velocityScale * rod(1));
        }
    }

    /**
     * All count particles land on the same offset point with no velocity; nothing is drawn if the
     * id is not registered.
     */
    private void emitTrojanAt(String particleId, int count, double xOffset, double yOffset, double zOffset) {
        SimpleParticleType particle = LegacyWorldContent.particle(particleId);
        if (particle == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            level().addParticle(particle, getX() + xOffset, getY() + yOffset, getZ() + zOffset, 0.0D, 0.0D, 0.0D);
        }
    }

    public void setCopiedPlayer(Player player) {
        setRecoveredGhostCopyPlayer(player);
    }

    /**
     * Only in the dimension whose path is grandmasteroutpost, the hologram snaps back to (-80, 40,
     * 0) every 5 ticks, facing yaw 0 and pitch 0.
     */
    private void tickContestHologram() {
        if (tickCount % 5 == 0 && "grandmasteroutpost".equals(level().dimension().location().getPath())) {
            moveTo(-80.0D, 40.0D, 0.0D, 0.0F, 0.0F);
        }
    }

    /**
     * Pins the cannon to a home point with zero rotation and fires every interval ticks until tick
     * 900 (45 seconds), then removes it. The home is recorded on the first tick, and later ticks
     * snap the cannon back to it.
     */
    private void tickCannon(ServerLevel server, String projectileId, int interval) {
        setNoGravity(true);
        setPersistenceRequired();
        setYRot(0.0F);
        yBodyRot = 0.0F;
        yHeadRot = 0.0F;
        CompoundTag data = getPersistentData();
        // Each of the three keys must exist with NBT tag type 6, the double type. If any is
        // missing or of another type, all three are rewritten from the current position.
        boolean hasHome = data.contains("CannonHomeX", 6)
                && data.contains("CannonHomeY", 6)
                && data.contains("CannonHomeZ", 6);
        if (!hasHome) {
            data.remove("CannonHomeX");
            data.remove("CannonHomeY");
            data.remove("CannonHomeZ");
            data.putDouble("CannonHomeX", getX());
            data.putDouble("CannonHomeY", getY());
            data.putDouble("CannonHomeZ", getZ());
        }
        else {
            double homeX = data.getDouble("CannonHomeX");
            double homeY = data.getDouble("CannonHomeY");
            double homeZ = data.getDouble("CannonHomeZ");
            // If the stored home no longer passes the teleporter's position check, the current
            // spot becomes the new home. This tick then returns without firing.
            if (!LegacyDimensionTeleporter.isSafePosition(server, homeX, homeY, homeZ)) {
                data.putDouble("CannonHomeX", getX());
                data.putDouble("CannonHomeY", getY());
                data.putDouble("CannonHomeZ", getZ());
                return;
            }
            // The comparison is exact, so any drift at all, such as from a push, is undone at
            // once.
            if (getX() != homeX || getY() != homeY || getZ() != homeZ) {
                moveTo(homeX, homeY, homeZ, 0.0F, 0.0F);
            }
        }
        if (tickCount < 900 && tickCount % interval == 0) {
            EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(projectileId);
            if (type == null) {
                return;
            }
            LegacyProjectile shot = type.create(server);
            if (shot == null) {
                return;
            }
            shot.setThrower(this);
            Entity owner = getRecoveredOwner();
            if (owner instanceof LivingEntity livingOwner) {
                shot.setSecondaryThrower(livingOwner);
            }
            // Launch height is the height divided by 1.6, which is 62.5% of the way up the box.
            shot.setPos(getX(), getY() + getBbHeight() / 1.6D, getZ());
            // CannonRotation counts steps of π/8 from mobInteract, and -1 when it was never set.
            // The angle is step × π/8 + π/2: step 0 gives direction (0, 0.6, 1), step 4 gives (-1,
            // 0.6, 0), and -1 gives about (0.38, 0.6, 0.92).
            int rotation = data.contains("CannonRotation") ? data.getInt("CannonRotation") : -1;
            double angle = rotation * Math.PI / 8.0D + Math.PI / 2.0D;
            shot.shootLegacyThrowable(Math.cos(angle), 0.6D, Math.sin(angle), 1.5F, 0.0F);
            server.addFreshEntity(shot);
            playRecoveredSound("generic_weapon_7", 1.0F, 0.8F + random.nextFloat() * 0.4F);
        }
        else if (tickCount >= 900) {
            discard();
        }
    }

    /**
     * Moves 0.2 per tick toward negative x with no vertical motion, and is removed once x drops
     * below 263.
     */
    private void tickTreadmillObstacle(boolean jumpable) {
        setNoGravity(true);
        setDeltaMovement(-0.2D, 0.0D, 0.0D);
        hasImpulse = true;
        if (getX() < 263.0D) {
            discard();
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource damageSource) {
        // Only a sandattack overrides landing. It deals no fall damage to itself (false is
        // returned) and explodes instead, on the server only.
        if (!"sandattack".equals(getRecoveredId())) {
            return super.causeFallDamage(fallDistance, damageMultiplier, damageSource);
        }
        if (level().isClientSide) {
            return false;
        }
        float size = getSandAttackSize();
        // The damage area is the bounding box grown by size on each side, so a size of 8 adds 16
        // to each dimension.
        AABB affected = getBoundingBox().inflate(size);
        discard();
        if (level() instanceof ServerLevel server) {
            // Explosion power equals the grown size. Passing ExplosionInteraction.NONE means the
            // blast changes no blocks.
            server.explode(null, getX(), getY(), getZ(), size, false, Level.ExplosionInteraction.NONE);
            playRecoveredSound("cosmic_explosion", 2.0F, 0.5F + 0.7F * random.nextFloat());
            // Particle count grows with size: size 8 gives 5 + 2 × 8 = 21 of each colour.
            int count = 5 + 2 * Mth.floor(size);
            spawnSandAttackParticles(server, "explosion_yellow", count, size);
            spawnSandAttackParticles(server, "explosion_orange", count, size);
            for (Player target : level().getEntitiesOfClass(Player.class, affected, LivingEntity::isAlive)) {
                // Every living player in the area takes true damage equal to half their max
                // health, whatever their current health.
                LegacyEffectEvents.dealTrueDamageResult(this, target, target.getMaxHealth() * 0.5F, Set.of());
            }
        }
        return false;
    }

    /**
     * Sent to every player in this level with the long-distance flag set. The vertical spread is a
     * quarter of the horizontal and the speed is 0.
     */
    private void spawnSandAttackParticles(ServerLevel server, String particleId, int count, double spread) {
        SimpleParticleType particle = LegacyWorldContent.particle(particleId);
        if (particle == null) {
            return;
        }
        for (ServerPlayer player : server.players()) {
            server.sendParticles(player, particle, true, getX(), getY(), getZ(), count, spread, spread / 4.0D, spread, 0.0D);
        }
    }

    /**
     * A non-finite input stores 1.0. Other values are clamped, so 0.95 is kept as is and 10
     * becomes 4.0.
     */
    private void setSourceFlySpeed(float speed) {
        getPersistentData().putFloat("SourceFlySpeed", Float.isFinite(speed) ? Mth.clamp(speed, MIN_SOURCE_FLY_SPEED, MAX_SOURCE_FLY_SPEED) : 1.0F);
    }

    /**
     * A missing key means 1.0. The value is clamped again on read, and a non-finite stored value
     * also falls back to 1.0.
     */
    public double getSourceFlySpeed() {
        if (!getPersistentData().contains("SourceFlySpeed")) {
            return 1.0D;
        }
        float speed = getPersistentData().getFloat("SourceFlySpeed");
        return Float.isFinite(speed) ? Mth.clamp(speed, (double)MIN_SOURCE_FLY_SPEED, (double)MAX_SOURCE_FLY_SPEED) : 1.0D;
    }

    private void applySourceFlySpeed() {
        String id = getRecoveredId();
        // Only the seven ids listed here, on the server, have their speed capped; others, such as
        // leviathan and sea serpent, keep whatever velocity steering gives them.
        if (level().isClientSide || (!id.equals("crabulon")
                && !id.equals("eelshark")
                && !id.equals("flashfly")
                && !id.equals("octobrella")
                && !id.equals("ribshark")
                && !id.equals("tentaclon")
                && !id.equals("torpedon"))) {
            return;
        }
        double speed = getSourceFlySpeed();
        Vec3 movement = getDeltaMovement();
        double length = movement.length();
        // Scales velocity down to the cap and keeps its direction. For example, a 0.95 cap on a
        // 1.9 motion multiplies it by 0.5, and slower motion is left alone.
        if (length > speed && length > 1.0E-6D) {
            setDeltaMovement(movement.scale(speed / length));
        }
    }

    public void setTargetPos(BlockPos target) {
        // An immutable copy, so a mutable position passed in cannot move the target later. Fish
        // also open a 120-tick feeding window.
        feedingTarget = target.immutable();
        if (isSourceFish()) {
            fishRecentFood = 120;
        }
    }

    private void tickFeedingTarget() {
        if (level().isClientSide) {
            return;
        }
        // The four fish ids follow the food cycle below and always return from it. The other
        // feeding ids use the plain steering at the end.
        if (isSourceFish()) {
            fishRecentFood--;
            // A fed fish does nothing else for 400 ticks (20 seconds), then drops organic matter
            // and resets. The drop is skipped if the item is not registered.
            if (fishFed) {
                fishTimer++;
                if (fishTimer >= 400) {
                    Item organicMatter = LegacyContent.item("organic_shadow_matter");
                    if (organicMatter != null) {
                        spawnAtLocation(new ItemStack(organicMatter));
                    }
                    fishFed = false;
                    feedingTarget = null;
                    fishTimer = 0;
                }
                return;
            }
            if (feedingTarget != null && fishRecentFood > 0) {
                getNavigation().moveTo(feedingTarget.getX(), feedingTarget.getY(), feedingTarget.getZ(), 2.0D);
            }
            // Once a second (tick 19 of every 20) during the window, it scans the 7 by 7 by 7 cube
            // around itself. The first food block found is removed and the fish becomes fed.
            if (tickCount % 20 == 19 && fishRecentFood > 0) {
                Block fishChow = LegacyContent.block("fish_chow");
                if (fishChow == null) {
                    return;
                }
                int radius = 3;
                for (BlockPos check : BlockPos.betweenClosed(blockPosition().offset(-radius, -radius, -radius), blockPosition().offset(radius, radius, radius))) {
                    if (level().getBlockState(check).is(fishChow)) {
                        level().removeBlock(check, false);
                        feedingTarget = null;
                        fishFed = true;
                        SoundEvent sound = LegacyContent.sound("fish_eat");
                        if (sound != null) {
                            level().playSound(null, blockPosition(), sound, SoundSource.HOSTILE, 1.5F, 1.0F);
                        }
                        return;
                    }
                }
            }
            return;
        }

        // This path serves seven ids, including two that also hunt. A target within 1.5 blocks of
        // the block centre (2.25 is 1.5 squared) is cleared and velocity is halved.
        if (feedingTarget == null || !Set.of("doublerang", "glowfish", "longfin", "rayfish", "ribshark", "underfin", "eelshark")
                .contains(getRecoveredId())) {
            return;
        }
        Vec3 target = Vec3.atCenterOf(feedingTarget);
        Vec3 delta = target.subtract(position());
        if (delta.lengthSqr() < 2.25D) {
            feedingTarget = null;
            setDeltaMovement(getDeltaMovement().scale(0.5D));
            return;
        }
        Vec3 desired = delta.normalize().scale(0.08D);
        // Keeps 82% of the old velocity and adds 0.08 toward the target. With a steady heading,
        // speed settles near 0.08 / 0.18, about 0.44 blocks per tick.
        setDeltaMovement(getDeltaMovement().scale(0.82D).add(desired));
        hasImpulse = true;
    }

    private boolean isSourceFish() {
        return Set.of("doublerang", "longfin", "rayfish", "underfin").contains(getRecoveredId());
    }

    private void recordSeaBodyTrail() {
        if (!"leviathan".equals(getRecoveredId()) && !"sea_serpent".equals(getRecoveredId())) {
            return;
        }
        Vec3 current = position();
        // The first call fills all 512 slots with the current position, so body lookups always
        // have a full trail even on a mob's first tick.
        if (seaBodyTrail.isEmpty()) {
            for (int i = 0; i < SEA_BODY_TRAIL_LIMIT; i++) {
                seaBodyTrail.addLast(current);
            }
            return;
        }
        // One entry per tick, so the trail holds the last 512 ticks of head positions.
        seaBodyTrail.addFirst(current);
        while (seaBodyTrail.size() > SEA_BODY_TRAIL_LIMIT) {
            seaBodyTrail.removeLast();
        }
    }

    public int getSeaBodySegmentCount() {
        // The leviathan has 20 segments spaced 5 blocks apart; every other id has 7 segments
        // spaced 2 blocks apart.
        return "leviathan".equals(getRecoveredId()) ? 20 : 7;
    }

    public float getSeaBodyScale() {
        return "leviathan".equals(getRecoveredId()) ? 5.0F : 2.0F;
    }

    /**
     * Segment 0 is the head, interpolated between last and current tick. Any other segment walks
     * back along the trail by segment × scale blocks of path, so sea serpent segment 3 sits 6
     * blocks of travelled path behind the head.
     */
    public Vec3 getSeaBodyPoint(int segmentIndex, float partialTick) {
        Vec3 head = new Vec3(
                Mth.lerp(partialTick, xo, getX()),
                Mth.lerp(partialTick, yo, getY()),
                Mth.lerp(partialTick, zo, getZ()));
        if (segmentIndex <= 0 || seaBodyTrail.size() < 2) {
            return head;
        }

        Vec3[] trail = seaBodyTrail.toArray(Vec3[]::new);
        // The walk starts between the previous and current recorded positions. This keeps the body
        // in step with the interpolated head at the same partial tick.
        Vec3 previous = trail[1].lerp(trail[0], partialTick);
        double remaining = segmentIndex * getSeaBodyScale();
        for (int index = 1; index < trail.length; index++) {
            Vec3 next = trail[index];
            double length = previous.distanceTo(next);
            // Steps of zero length are skipped, so ticks spent standing still use up no body
            // length.
            if (length > 1.0E-6D) {
                if (remaining <= length) {
                    return previous.lerp(next, remaining / length);
                }
                remaining -= length;
            }
            previous = next;
        }
        // If the trail runs out before the distance is covered, as with a mob that has barely
        // moved, the segment sits at the oldest point visited.
        return previous;
    }

    /**
     * Server-side contact damage from the whole body. It probes a cube of half-width scale / 2
     * around each segment (2.5 for the leviathan, 1 for the serpent) and stops after the first
     * hit, since that hit sets the cooldown.
     */
    private void tickSeaBodyAttack() {
        if (level().isClientSide || attackCooldown != 0) {
            return;
        }
        float radius = getSeaBodyScale() * 0.5F;
        Set<UUID> seen = new HashSet<>();
        for (int index = 0; index < getSeaBodySegmentCount(); index++) {
            Vec3 point = getSeaBodyPoint(index, 0.0F);
            AABB bounds = new AABB(point, point).inflate(radius);
            List<LivingEntity> candidates = level().getEntitiesOfClass(
                    LivingEntity.class,
                    bounds,
                    candidate -> candidate != this
                            && candidate.isAlive()
                            && !candidate.isSpectator()
                            && (!(candidate instanceof Player player) || !player.isCreative())
                            && candidate != getRecoveredOwner()
                            && seen.add(candidate.getUUID()));
            for (LivingEntity candidate : candidates) {
                attackTarget(candidate);
                if (attackCooldown != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Only a flutterbee on the server fires. The sound plays before the projectile lookup, so it
     * is heard even when no shot spawns.
     */
    public void shootMiner(BlockPos targetPosition) {
        if (!"flutterbee".equals(getRecoveredId()) || !(level() instanceof ServerLevel server)) {
            return;
        }
        playRecoveredSound("flutterbee_fire", 1.0F);
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("beeattack");
        if (type == null) {
            return;
        }
        LegacyProjectile shot = type.create(server);
        if (shot == null) {
            return;
        }
        // The origin is the horizontal centre of the box at half height plus 0.5. The aim is at
        // the target block's corner coordinates.
        double originX = (getBoundingBox().minX + getBoundingBox().maxX) / 2.0D;
        double originY = getY() + getBbHeight() / 2.0D + 0.5D;
        double originZ = (getBoundingBox().minZ + getBoundingBox().maxZ) / 2.0D;
        shot.setThrower(this);
        shot.setPos(originX, originY, originZ);
        shot.shootLegacyThrowable(targetPosition.getX() - originX, targetPosition.getY() - originY, targetPosition.getZ() - originZ, 0.8F, 0.0F);
        server.addFreshEntity(shot);
    }

    private void tickLeviathan() {
        if (level().isClientSide) {
            int segmentCount = getSeaBodySegmentCount();
            // Flash body segments with tesla rings; every tick and wider in phase 2.
            int segment = getLeviathanPhase() == 2
                    ? tickCount % segmentCount
                    : (tickCount / 3) % (segmentCount * 5);
            // Outside phase 2 the index advances every 3 ticks over 100 values for 20 segments,
            // and only 0..19 are drawn. That makes a 60-tick sweep down the body followed by a
            // 240-tick pause.
            if (segment < segmentCount) {
                Vec3 point = getSeaBodyPoint(segment, 0.0F);
                String particleId = getLeviathanPhase() == 2 ? "tesla_ring_blue" : "tesla_ring_yellow";
                SimpleParticleType particle = LegacyWorldContent.particle(particleId);
                if (particle != null) {
                    // Particle scatter is the full body scale (5 blocks) in phase 2 and half of it
                    // otherwise.
                    double spread = getLeviathanPhase() == 2 ? getSeaBodyScale() : getSeaBodyScale() / 2.0D;
                    for (int index = 0; index < 4; index++) {
                        level().addParticle(particle,
                                point.x + (random.nextDouble() - 0.5D) * spread,
                                point.y + (random.nextDouble() - 0.5D) * spread,
                                point.z + (random.nextDouble() - 0.5D) * spread,
                                0.0D,
                                0.0D,
                                0.0D);
                    }
                }
            }
            return;
        }

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            // With no living target it takes the nearest sea creature from the broad list, or
            // clears the target when there is none.
            target = findSeaCreatureFallback(false);
            setTarget(target);
        }
        if (target == null || !target.isAlive()) {
            // Without a target the phase timer is not checked, so phases do not change while the
            // leviathan is idle.
            setLeviathanPhaseData(0);
            return;
        }

        if (leviathanPhaseUntil <= tickCount) {
            int nextPhase;
            // Rerolls until the result differs from the current phase, so each of the other three
            // phases has an equal chance.
            do {
                nextPhase = random.nextInt(4);
            }
            while (nextPhase == leviathanPhase);
            setLeviathanPhase(nextPhase);
        }

        switch (leviathanPhase) {
            case 0 -> {
                // Phase data is 1 within 10 blocks of the target's box (100 is 10 squared). Melee
                // range uses the squared centre distance 36, which is 6 blocks.
                setLeviathanPhaseData(distanceToTargetAabb(target) <= 100.0D ? 1 : 0);
                steerAt(target, 0.2D);
                if (target.distanceToSqr(this) <= 36.0D && attackCooldown == 0) {
                    attackTarget(target);
                }
            }
            case 1 -> {
                setLeviathanPhaseData(0);
                steerAt(target, 0.12D);
                if (tickCount % 4 == 0) {
                    // The tracer starts at a random middle segment, 1 + nextInt(count - 2); for 20
                    // segments that is 1..18, which leaves out the head and the last segment.
                    Vec3 segmentPoint = getSeaBodyPoint(1 + random.nextInt(Math.max(1, getSeaBodySegmentCount() - 2)), 0.0F);
                    spawnLeviathanProjectile("leviathan_tracer", target, randomDirection(), segmentPoint);
                }
            }
            case 2 -> {
                setLeviathanPhaseData(0);
                steerAt(target, 0.10D);
                if (tickCount % 20 == 0) {
                    // An orb every 20 ticks from the head, moving at half a block per tick along
                    // the look direction.
                    spawnLeviathanProjectile("leviathan_tesla_orb", null, getLookAngle().scale(0.5D), getSeaBodyPoint(0, 0.0F));
                }
            }
            case 3 -> {
                // Ticks since this phase began. For example, a phase set at tick 1000 ends at
                // 1600, so tick 1250 gives 250 and the breath stage is under way.
                int phaseTick = tickCount - (leviathanPhaseUntil - MAX_LEVIATHAN_PHASE_DURATION);
                if (phaseTick < 200) {
                    setLeviathanPhaseData(0);
                    steerAt(target, 0.10D);
                    if (tickCount % 20 == 0) {
                        playRecoveredSound("generic_weapon_12", 2.0F, 1.0F);
                    }
                    break;
                }

                setLeviathanPhaseData(MAX_LEVIATHAN_PHASE_DATA);
                // The breath is respawned whenever no id is stored, the id resolves to no
                // projectile, or that projectile has been removed. One breath therefore stays
                // alive for the last 400 ticks.
                if (leviathanBreathId == null
                        || !(level() instanceof ServerLevel server)
                        || !(server.getEntity(leviathanBreathId) instanceof LegacyProjectile breath)
                        || breath.isRemoved()) {
                    // Spawned with zero velocity, so spawnLeviathanProjectile gives it a random
                    // unit direction.
                    LegacyProjectile breath = spawnLeviathanProjectile("leviathan_breath", null, Vec3.ZERO, getSeaBodyPoint(0, 0.0F));
                    if (breath != null) {
                        leviathanBreathId = breath.getUUID();
                    }
                }
            }
            // Any phase value outside 0..3 falls back to phase 0 with a fresh timer.
            default -> setLeviathanPhase(0);
        }
    }

    /**
     * Writes the field, which is saved, and the inherited copy read by getLeviathanPhaseData,
     * keeping the two in step.
     */
    private void setLeviathanPhaseData(int data) {
        leviathanPhaseData = data;
        setRecoveredLeviathanPhaseData(data);
    }

    private void tickSeaSerpent() {
        if (level().isClientSide) {
            return;
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            // Unlike the leviathan, the serpent falls back only to the four fish ids.
            target = findSeaCreatureFallback(true);
            setTarget(target);
        }

        // Every 4 ticks it refreshes its chase settings. Within 5 blocks of the target box (25 is
        // 5 squared) it switches to the close animation, a 0.8 correction and fast course changes;
        // otherwise it uses gentle 0.1 corrections.
        if (tickCount % 4 == 0) {
            if (target != null && target.isAlive()) {
                double distance = distanceToTargetAabb(target);
                seaSerpentAnimation = distance <= 25.0D ? 1 : 0;
                setRecoveredSeaSerpentAnimation(seaSerpentAnimation);
                seaSerpentCorrectionRate = distance <= 25.0D ? 0.8D : 0.1D;
                seaSerpentCourseChangeChance = distance <= 25.0D ? 1 : 5;
                seaSerpentDestination = new Vec3(target.getX(), target.getY() + target.getBbHeight() / 2.0D, target.getZ());
            }
            else {
                seaSerpentAnimation = 0;
                setRecoveredSeaSerpentAnimation(0);
                seaSerpentDestination = null;
                seaSerpentCorrectionRate = 0.1D;
                seaSerpentCourseChangeChance = 5;
            }
        }

        // Post-decrement: after a reset to 2 the check fails on 2 and 1 and passes on 0. A course
        // chance of 1 therefore steers every 3 ticks, and 5 steers every 3 to 7 ticks.
        if (seaSerpentDestination != null && seaSerpentCourseCooldown-- <= 0) {
            seaSerpentCourseCooldown = random.nextInt(Math.max(1, seaSerpentCourseChangeChance)) + 2;
            Vec3 direction = seaSerpentDestination.subtract(position());
            if (direction.lengthSqr() > 1.0E-8D) {
                // Keeps (1 - rate) of the current motion and adds rate times the unit heading. At
                // a rate of 0.8 the new heading dominates within one step.
                Vec3 motion = getDeltaMovement().scale(1.0D - seaSerpentCorrectionRate)
                        .add(direction.normalize().scale(seaSerpentCorrectionRate));
                setDeltaMovement(motion);
                hasImpulse = true;
            }
        }

        // Melee uses the same 5-block box distance, gated by the shared cooldown.
        if (target != null && target.isAlive() && distanceToTargetAabb(target) <= 25.0D && attackCooldown == 0) {
            attackTarget(target);
        }
    }

    /**
     * Squared distance from this mob's position to the nearest point of the target's box; it is 0
     * when inside. For example, 3 blocks outside one face and within the other two ranges gives 9.
     */
    private double distanceToTargetAabb(LivingEntity target) {
        AABB box = target.getBoundingBox();
        double dx = Mth.clamp(getX(), box.minX, box.maxX) - getX();
        double dy = Mth.clamp(getY(), box.minY, box.maxY) - getY();
        double dz = Mth.clamp(getZ(), box.minZ, box.maxZ) - getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    @Nullable
    private LivingEntity findSeaCreatureFallback(boolean fishOnly) {
        Set<String> ids = fishOnly
                ? Set.of("doublerang", "longfin", "rayfish", "underfin")
                : Set.of("crabulon", "doublerang", "eelshark", "glowfish", "longfin", "octobrella", "rayfish", "ribshark", "underfin");
        // Searches the box grown by the follow range and returns the living match with the
        // smallest squared centre distance, or null.
        return level().getEntitiesOfClass(
                        LegacyMob.class,
                        getBoundingBox().inflate(getAttributeValue(Attributes.FOLLOW_RANGE)),
                        candidate -> candidate.isAlive() && ids.contains(candidate.getRecoveredId()))
                .stream()
                .min((left, right) -> Double.compare(distanceToSqr(left), distanceToSqr(right)))
                .orElse(null);
    }

    /**
     * Clamps the phase to 0..3, clears phase data and the breath id, and schedules the next roll.
     * Durations are 400 ticks for phase 0, 200 for 1, 100 for 2 and 600 for 3.
     */
    private void setLeviathanPhase(int phase) {
        leviathanPhase = Mth.clamp(phase, 0, 3);
        setRecoveredLeviathanPhase(leviathanPhase);
        leviathanPhaseData = 0;
        setRecoveredLeviathanPhaseData(0);
        leviathanBreathId = null;
        int duration = switch (leviathanPhase) {
            case 1 -> 200;
            case 2 -> 100;
            case 3 -> MAX_LEVIATHAN_PHASE_DURATION;
            default -> 400;
        };
        leviathanPhaseUntil = tickCount + duration;
    }

    /**
     * Blends velocity toward the target's mid-height. With a steady heading the speed settles at
     * rate / rate = 1 block per tick, whatever the rate; the rate sets only how fast it turns.
     */
    private void steerAt(LivingEntity target, double rate) {
        Vec3 direction = target.position().add(0.0D, target.getBbHeight() / 2.0D, 0.0D).subtract(position());
        if (direction.lengthSqr() < 1.0E-8D) {
            return;
        }
        Vec3 motion = getDeltaMovement().scale(1.0D - rate).add(direction.normalize().scale(rate));
        setDeltaMovement(motion);
        hasImpulse = true;
    }

    private Vec3 randomDirection() {
        Vec3 direction = new Vec3(random.nextDouble() - 0.5D, random.nextDouble() - 0.5D, random.nextDouble() - 0.5D);
        // A near-zero random vector falls back to straight up, so the result is always a unit
        // vector.
        return direction.lengthSqr() < 1.0E-8D ? new Vec3(0.0D, 1.0D, 0.0D) : direction.normalize();
    }

    /**
     * Returns null on the client, for an unknown id, or when the created entity is not a
     * projectile; a stray entity is discarded first. Zero velocity is replaced by a random unit
     * direction.
     */
    @Nullable
    private LegacyProjectile spawnLeviathanProjectile(String id, @Nullable LivingEntity target, Vec3 velocity, Vec3 origin) {
        if (!(level() instanceof ServerLevel server)) {
            return null;
        }
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(id);
        if (type == null) {
            return null;
        }
        Entity entity = type.create(server);
        if (!(entity instanceof LegacyProjectile projectile)) {
            if (entity != null) {
                entity.discard();
            }
            return null;
        }
        projectile.setThrower(this);
        projectile.setPos(origin.x, origin.y, origin.z);
        if (target != null) {
            // Tracers carry their target's UUID in persistent data under TracerTarget.
            projectile.getPersistentData().putUUID("TracerTarget", target.getUUID());
        }
        projectile.setDeltaMovement(velocity.lengthSqr() < 1.0E-8D ? randomDirection() : velocity);
        server.addFreshEntity(projectile);
        if ("leviathan_tracer".equals(id)) {
            playRecoveredSound("electric_woosh", 8.0F, 0.5F + random.nextFloat() * 0.25F);
            // The ring is shown 3 velocity steps ahead of the spawn point, along the tracer's
            // path.
            Vec3 pulse = origin.add(projectile.getDeltaMovement().scale(3.0D));
            LegacyParticleEffects.sendNamed(server, "tesla_ring_blue", pulse.x, pulse.y, pulse.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        return projectile;
    }

    /**
     * No effect while cooling down, on a dead target or on a creative player. After the vanilla
     * hit, a sea creature with several lives loses all of them; any other target takes the per-id
     * damage, and the cooldown is set either way.
     */
    private void attackTarget(LivingEntity target) {
        if (attackCooldown != 0 || !target.isAlive() || (target instanceof Player player && player.isCreative())) {
            return;
        }
        performRecoveredVanillaAttack(target);
        if ("leviathan".equals(getRecoveredId())) {
            if (!isRecoveredSeaCreature(target) || !removeAllRecoveredLives(target)) {
                LegacyEffectEvents.dealTrueDamageResult(this, target, target.getMaxHealth() * 0.5F, Set.of("Aquatic"));
            }
        }
        else {
            if (!isRecoveredSeaCreature(target) || !removeAllRecoveredLives(target)) {
                LegacyEffectEvents.dealMaxHealthResult(this, target, 1, 1.0F, Set.of("Aquatic"));
            }
        }
        attackCooldown = "leviathan".equals(getRecoveredId()) ? 4 : MAX_ATTACK_COOLDOWN;
    }

    private boolean isRecoveredSeaCreature(LivingEntity target) {
        return target instanceof LegacyMob mob
                && Set.of("crabulon", "doublerang", "eelshark", "glowfish", "longfin", "octobrella", "rayfish", "ribshark", "underfin", "sea_serpent", "leviathan").contains(mob.getRecoveredId());
    }

    private boolean removeAllRecoveredLives(LivingEntity target) {
        // Returns false for single-life targets so attackTarget falls back to damage. Otherwise it
        // takes remaining lives + 1, at least 1.
        if (!(target instanceof LegacyMob mob) || !mob.hasRecoveredMultipleLives()) {
            return false;
        }
        LegacyProjectile.takeAwayRecoveredLives(mob, Math.max(1, mob.getRecoveredRemainingLives() + 1));
        return true;
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        // Leviathan and serpent route through attackTarget and report true even when the cooldown
        // blocks the hit. Other ids add a per-id bonus after the vanilla attack: true damage of
        // 75%, 25% or 40% of max health for crabulon, octobrella and ribshark.
        if (entity instanceof LivingEntity target && target.isAlive() && target != getRecoveredOwner()) {
            if ("leviathan".equals(getRecoveredId()) || "sea_serpent".equals(getRecoveredId())) {
                attackTarget(target);
                return true;
            }
            performRecoveredVanillaAttack(entity);
            switch (getRecoveredId()) {
                case "eelshark" -> LegacyEffectEvents.dealMaxHealthResult(this, target, 1, 1.0F, Set.of("Aquatic"));
                case "crabulon" -> LegacyEffectEvents.dealTrueDamageResult(this, target, target.getMaxHealth() * 0.75F, Set.of("Aquatic"));
                case "octobrella" -> LegacyEffectEvents.dealTrueDamageResult(this, target, target.getMaxHealth() * 0.25F, Set.of("Aquatic"));
                case "ribshark" -> LegacyEffectEvents.dealTrueDamageResult(this, target, target.getMaxHealth() * 0.40F, Set.of("Aquatic"));
                case "tentaclon" -> LegacyEffectEvents.dealMaxHealthResult(this, target, 1, 1.0F, Set.of());
                case "torpedon" -> LegacyEffectEvents.dealMaxHealthResult(this, target, 1, 1.0F, Set.of("Darkborn"));
                default -> {
                }
            }
            return true;
        }
        return super.doHurtTarget(entity);
    }

    public int getLeviathanPhase() {
        return getRecoveredLeviathanPhase();
    }

    public int getLeviathanPhaseData() {
        return getRecoveredLeviathanPhaseData();
    }

    public int getSeaSerpentAnimation() {
        return getRecoveredSeaSerpentAnimation();
    }

    /**
     * A null target or a running cooldown does nothing. Otherwise it attacks and starts the
     * grace-period cooldown.
     */
    public void tryAttack(LivingEntity target) {
        if (attackCooldown == 0 && target != null) {
            doHurtTarget(target);
            attackCooldown = attackGracePeriod;
        }
    }

    @Override
    public void push(Entity other) {
        super.push(other);
        // A treadmill obstacle hands its x velocity (-0.2) to a player just ahead of it in its
        // travel direction, within 0.3 in z. The jumpable kind pushes only when the player's y
        // matches its own within 0.001, so a jumping player is spared.
        if (!level().isClientSide && ("treadmillobstacle".equals(getRecoveredId()) || "treadmillobstaclejumpable".equals(getRecoveredId()))
                && other instanceof Player player && getX() > player.getX() && Math.abs(getZ() - player.getZ()) < 0.3D
                && (!"treadmillobstaclejumpable".equals(getRecoveredId()) || Math.abs(getY() - player.getY()) < 0.001D)) {
            player.setDeltaMovement(player.getDeltaMovement().add(getDeltaMovement().x, 0.0D, 0.0D));
            player.hasImpulse = true;
        }
        // Any contact with a player or the current target also triggers an attack when the
        // cooldown is zero.
        if (!level().isClientSide && attackCooldown == 0 && (other instanceof Player || other == getTarget())) {
            doHurtTarget(other);
            attackCooldown = attackGracePeriod;
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        String id = getRecoveredId();
        // Tongs never get used up. Each use drops a firefeather, and one use in three also hurts
        // the player.
        if ("flutterfyre".equals(id)) {
            Item tongs = LegacyContent.item("heat_resistant_tongs");
            if (tongs != null && player.getItemInHand(hand).is(tongs)) {
                if (!level().isClientSide) {
                    Item firefeather = LegacyContent.item("firefeather");
                    if (firefeather != null) {
                        spawnAtLocation(new ItemStack(firefeather));
                    }
                    if (random.nextInt(3) == 0) {
                        LegacyEffectEvents.dealMaxHealthResult(this, player, 3, 1.0F, Set.of());
                        player.sendSystemMessage(Component.literal("You accidentally burn your hand grabbing a feather.").withStyle(ChatFormatting.YELLOW));
                    }
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            return InteractionResult.PASS;
        }
        // For an octobrella the egg is used up whether or not a pearl is given. A player already
        // holding a pearl gets a message instead of a second one.
        if ("octobrella".equals(id)) {
            Item egg = LegacyContent.item("deviantegg");
            if (egg != null && player.getItemInHand(hand).is(egg)) {
                if (!level().isClientSide) {
                    Item pearl = LegacyContent.item("pearl_twilight");
                    boolean alreadyHasPearl = pearl != null && player.getInventory().items.stream().anyMatch(stack -> stack.is(pearl));
                    if (alreadyHasPearl) {
                        player.sendSystemMessage(Component.literal("A strange magical property in the pearl prevents you from collecting another.")
                                .withStyle(ChatFormatting.RED));
                    }
                    else if (pearl != null) {
                        player.getInventory().add(new ItemStack(pearl));
                    }
                }
                player.getItemInHand(hand).shrink(1);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Ids other than the two cannons use the inherited interaction.
        if (!"clustercannon".equals(id) && !"mortarcannon".equals(id)) {
            return super.mobInteract(player, hand);
        }
        Entity owner = getRecoveredOwner();
        // Only the owner, on the server, changes a cannon. Sneaking removes it; a plain click
        // steps the rotation 0..15 and wraps, so the first click after the default -1 gives 0.
        if (owner == player && !level().isClientSide) {
            if (player.isShiftKeyDown()) {
                discard();
            }
            else {
                CompoundTag data = getPersistentData();
                int rotation = data.contains("CannonRotation") ? data.getInt("CannonRotation") : -1;
                if (++rotation == 16) {
                    rotation = 0;
                }
                data.putInt("CannonRotation", rotation);
                SoundEvent sound = LegacyContent.sound("gear_machine");
                if (sound != null) {
                    level().playSound(null, blockPosition(), sound, SoundSource.PLAYERS, 1.0F, 0.8F + random.nextFloat() * 0.4F);
                }
            }
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("AttackCooldown", Mth.clamp(attackCooldown, 0, MAX_ATTACK_COOLDOWN));
        compound.putInt("LeviathanPhase", leviathanPhase);
        // The phase end is stored two ways: as remaining ticks (0..600) and as an absolute tick.
        // For example, tickCount 1000 and an end at 1250 save remaining 250 and until 1250.
        int remaining = (int) Mth.clamp((long) leviathanPhaseUntil - tickCount, 0L, MAX_LEVIATHAN_PHASE_DURATION);
        compound.putInt("LeviathanPhaseUntil", (int) Mth.clamp((long) tickCount + remaining, 0L, Integer.MAX_VALUE));
        compound.putInt("LeviathanPhaseRemaining", remaining);
        compound.putInt("LeviathanPhaseData", Mth.clamp(leviathanPhaseData, 0, MAX_LEVIATHAN_PHASE_DATA));
        if (leviathanBreathId != null) {
            compound.putUUID("LeviathanBreath", leviathanBreathId);
        }
        compound.putInt("SeaSerpentAnimation", seaSerpentAnimation);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.contains("AttackCooldown")) {
            attackCooldown = Mth.clamp(compound.getInt("AttackCooldown"), 0, MAX_ATTACK_COOLDOWN);
        }
        if (compound.contains("LeviathanPhase")) {
            leviathanPhase = Mth.clamp(compound.getInt("LeviathanPhase"), 0, 3);
            setRecoveredLeviathanPhase(leviathanPhase);
        }
        // The remaining ticks are preferred and counted from the current tickCount.
        if (compound.contains("LeviathanPhaseRemaining")) {
            int remaining = Mth.clamp(compound.getInt("LeviathanPhaseRemaining"), 0, MAX_LEVIATHAN_PHASE_DURATION);
            leviathanPhaseUntil = (int) Mth.clamp((long) tickCount + remaining, 0L, Integer.MAX_VALUE);
        }
        else if (compound.contains("LeviathanPhaseUntil")) {
            // Otherwise the absolute value is clamped to 0..600 first. It is kept if it is at
            // least tickCount and added to tickCount if not; a saved 1250 with tickCount 0 becomes
            // 600.
            int saved = Mth.clamp(compound.getInt("LeviathanPhaseUntil"), 0, MAX_LEVIATHAN_PHASE_DURATION);
            long until = saved >= tickCount ? saved : (long) tickCount + saved;
            leviathanPhaseUntil = (int) Mth.clamp(until, 0L, Integer.MAX_VALUE);
        }
        if (compound.contains("LeviathanPhaseData")) {
            leviathanPhaseData = Mth.clamp(compound.getInt("LeviathanPhaseData"), 0, MAX_LEVIATHAN_PHASE_DATA);
            setRecoveredLeviathanPhaseData(leviathanPhaseData);
        }
        // The breath id is restored so phase 3 can find its existing projectile instead of
        // spawning a second one.
        if (compound.hasUUID("LeviathanBreath")) {
            leviathanBreathId = compound.getUUID("LeviathanBreath");
        }
        if (compound.contains("SeaSerpentAnimation")) {
            seaSerpentAnimation = Mth.clamp(compound.getInt("SeaSerpentAnimation"), 0, MAX_SEA_SERPENT_ANIMATION);
            setRecoveredSeaSerpentAnimation(seaSerpentAnimation);
        }
    }

    @Override
    public int getRecoveredNumberOfLives() {
        // Life counts are 200 for the leviathan, 20 for the serpent, and 20 for a tentaclon that
        // drops to 8 once tamed.
        return switch (getRecoveredId()) {
            case "leviathan" -> 200;
            case "sea_serpent" -> 20;
            case "tentaclon" -> isRecoveredTentaclonTamed() ? 8 : 20;
            default -> super.getRecoveredNumberOfLives();
        };
    }

    public void setRecoveredTentaclonTamed(boolean tamed) {
        // The flag is stored only for a tentaclon. For every other id the getter reads false.
        if ("tentaclon".equals(getRecoveredId())) {
            getPersistentData().putBoolean("TentaclonTamed", tamed);
        }
    }

    public boolean isRecoveredTentaclonTamed() {
        return "tentaclon".equals(getRecoveredId()) && getPersistentData().getBoolean("TentaclonTamed");
    }

    @Override
    public boolean canBeCollidedWith() {
        // Cannons and treadmill obstacles always report collidable, even when immaterial. Other
        // immaterial mobs never do.
        if ("clustercannon".equals(getRecoveredId()) || "mortarcannon".equals(getRecoveredId())
                || "treadmillobstacle".equals(getRecoveredId()) || "treadmillobstaclejumpable".equals(getRecoveredId())) {
            return true;
        }
        return isRecoveredImmaterial() ? false : super.canBeCollidedWith();
    }

    @Override
    public boolean isPushable() {
        return isRecoveredImmaterial() ? false : super.isPushable();
    }
}
