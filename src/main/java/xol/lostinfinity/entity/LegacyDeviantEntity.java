/*
 * Runs every deviant mob form through one entity class, choosing each form's movement, attacks,
 * size, lives, drops and item trades from the string returned by getRecoveredId. Each tick first
 * settles the creeper/amalgam cage cycle and any size that changes over time. The client then only
 * draws particles, while the server sends each form to its own tick routine. Three synced flags
 * carry the cage, zombie-summoner and wolf-shimmer states to clients. Private counters
 * (cageAnimation, shimmerCounter, dashCooldown, rangedAttackTimer) hold per-instance timing. The
 * mutation level shortens intervals, widens radii and changes damage divisors, and at mutation 3 a
 * mapped item can be traded in, which drops the mob back to mutation 1.
 */
package xol.lostinfinity.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyParticleEffects;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * One registered class serves every deviant form. Ids that no switch or comparison below matches
 * get the default branch, usually no extra behavior, scale 1.0 or divisor 0.
 */
public class LegacyDeviantEntity extends LegacyMob {
    /**
     * Only tickCageState writes this, and only on the server. Clients read it through
     * getCageVisible, which also requires a creeper or amalgam id.
     */
    private static final EntityDataAccessor<Boolean> CAGE_VISIBLE = SynchedEntityData.defineId(LegacyDeviantEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Defaults to true in defineSynchedData, so a freshly created deviantzombie summons unless
     * something clears the flag; spawnDeviantZombieChild and readAdditionalSaveData can both clear
     * it.
     */
    private static final EntityDataAccessor<Boolean> ZOMBIE_SUMMONER = SynchedEntityData.defineId(LegacyDeviantEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set to true when a wolf leaps and set back to false by tickWolf once shimmerCounter reaches
     * 30.
     */
    private static final EntityDataAccessor<Boolean> WOLF_SHIMMERING = SynchedEntityData.defineId(LegacyDeviantEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Filled only by the static block at the end of the class and keyed by recovered id.
     * mobInteract, playerInput and mutantOutput look up trade entries here.
     */
    private static final Map<String, TransformationData> TRANSFORMATIONS = new HashMap<>();
    /**
     * Ids of LegacyProjectile entities that the dim trader's field leaves alone;
     * isDimTraderDisruptableProjectile checks it. A duplicate entry would make Set.of throw while
     * the class initialises.
     */
    private static final Set<String> NON_THROWABLE_LEGACY_PROJECTILES = Set.of(
            "avengerlightning",
            "barulchain",
            "bossportaleffect",
            "cryobeam",
            "debtcollector",
            "deviantfang",
            "duskerqueenweb",
            "lasergunbeam",
            "leviathan_breath",
            "luminousguardianlaser",
            "pickleportal",
            "portaleffect",
            "selector",
            "screamerportaleffect",
            "tormentorchain",
            "venomchain",
            "voltaicionizer",
            "wandattack",
            "whirlpool",
            "voidlaser"
    );

    /**
     * Server-only phase flag for the cage cycle: true from the primed sound until the next
     * detonation. It is not synced and nothing in this class saves it.
     */
    private boolean cageAnimation;
    /**
     * Counts ticks since the wolf's last leap so the shimmer can end after 30 ticks.
     */
    private int shimmerCounter;
    /**
     * -1 means no dash is pending. A leap sets it to 5 and tickWolf counts it down, dashing on the
     * tick it reads 0 and then resting at -1.
     */
    private int dashCooldown = -1;
    /**
     * Shared wind-up and cooldown counter for the bat, ghast, shulker and skyworm, all driven
     * through tickFloatingAttack. Positive values count toward a shot and negative values are
     * cooldown.
     */
    private int rangedAttackTimer;

    /**
     * One trade: the item id a player must hold, the item id dropped, and how many single-item
     * stacks are spawned.
     */
    public record TransformationData(String inputItemId, String outputItemId, int outputCount) {
    }

    public LegacyDeviantEntity(EntityType<? extends LegacyDeviantEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Calls the parent's goals first, then adds wandering, looking and player-targeting goals for
     * the blaze form only. Lower priority numbers win in the goal selector.
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Every form except deviantblaze keeps exactly the goals from the parent.
        if (!"deviantblaze".equals(getRecoveredId())) {
            return;
        }
        goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0D));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0D, 0.0F));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // setAlertOthers makes nearby mobs of the same type also target whoever hurt this one.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // The true argument requires line of sight before a player can be picked as target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's accessors must be defined before these three, so super comes first.
        super.defineSynchedData(builder);
        builder.define(CAGE_VISIBLE, false);
        // A missing save key therefore reads as a summoner. readAdditionalSaveData relies on the
        // same rule when the key is absent.
        builder.define(ZOMBIE_SUMMONER, true);
        builder.define(WOLF_SHIMMERING, false);
    }

    @Override
    public void tick() {
        // The parent tick can remove the entity, and everything after it would then act on a
        // discarded mob.
        super.tick();
        if (isRemoved()) {
            return;
        }
        // Pins the zombie to scale 1 and no growth on every tick, so any change made elsewhere is
        // undone on the next tick. The 0.0001 tolerance avoids rewriting a scale that is already
        // equal.
        if ("deviantzombie".equals(getRecoveredId())) {
            if (Math.abs(getSourceVisualScale() - 1.0F) > 0.0001F) {
                setSourceVisualScale(1.0F);
            }
            setSourceGrowing(false);
        }
        // The cage step sits before the client split but returns at once on the client, so only
        // the server toggles the synced flag.
        tickCageState();
        refreshDeviantDimensions();
        // Client ticks stop after particles, so every behavior routine below runs on the server
        // only.
        if (level().isClientSide) {
            tickClientDeviantEffects();
            return;
        }
        tickDeviantBehavior();
    }

    /**
     * May return a negative value; the routines in this class clamp it with Math.max(0, ...)
     * before using it in formulas.
     */
    public int getMutation() {
        return getRecoveredMutation();
    }

    /**
     * Forms other than amalgam and creeper always report false, even if the synced flag were set.
     */
    public boolean getCageVisible() {
        return ("deviantamalgam".equals(getRecoveredId()) || "deviantcreeper".equals(getRecoveredId())) && entityData.get(CAGE_VISIBLE);
    }

    public boolean isDeviantZombieSummoner() {
        return "deviantzombie".equals(getRecoveredId()) && entityData.get(ZOMBIE_SUMMONER);
    }

    /**
     * Other forms ignore the setter, so their flag keeps its default.
     */
    public void setDeviantZombieSummoner(boolean summoner) {
        if ("deviantzombie".equals(getRecoveredId())) {
            entityData.set(ZOMBIE_SUMMONER, summoner);
        }
    }

    public boolean isDeviantWolfShimmering() {
        return "deviant_wolf".equals(getRecoveredId()) && entityData.get(WOLF_SHIMMERING);
    }

    private void setDeviantWolfShimmering(boolean shimmering) {
        if ("deviant_wolf".equals(getRecoveredId())) {
            entityData.set(WOLF_SHIMMERING, shimmering);
        }
    }

    /**
     * Slime and magma cube pulse between 1.5 and 3.5 around 2.5, with 0.1 + 0.1 * mutation radians
     * per tick; at mutation 1 that is 0.2 rad/tick, a period of about 31 ticks. The dim trader
     * grows 0.1 per tick from 1.0 and reaches its 3.7 cap at tick 27.
     */
    public float getDeviantRenderScale() {
        int mutation = Math.max(0, getMutation());
        return switch (getRecoveredId()) {
            case "deviantslime", "deviantmagmacube" -> 2.5F + 1.0F * Mth.sin(this.tickCount * (0.1F + 0.1F * mutation));
            case "deviantdimtrader" -> Math.min(3.7F, 1.0F + this.tickCount * 0.1F);
            case "deviantzombie" -> 1.5F;
            default -> 1.0F;
        };
    }

    /**
     * Uses the same sine formula as getDeviantRenderScale so the slime hitbox matches what is
     * drawn. The slimestrider's scale runs 1.3 to 2.3, giving a width of 2.4 to 3.4 and a height
     * of 1.5 to 2.5.
     */
    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions base = super.getDefaultDimensions(pose);
        int mutation = Math.max(0, getMutation());
        return switch (getRecoveredId()) {
            case "deviantslime", "deviantmagmacube" -> {
                float scale = 2.5F + 1.0F * Mth.sin(this.tickCount * (0.1F + 0.1F * mutation));
                yield EntityDimensions.scalable(scale, scale);
            }
            case "deviantslimestrider" -> {
                float scale = 1.8F + 0.5F * Mth.sin(this.tickCount * 0.05F);
                yield EntityDimensions.scalable(1.1F + scale, 0.2F + scale);
            }
            default -> base;
        };
    }

    /**
     * Only these three forms have dimensions that change with tickCount, so only they recompute
     * the bounding box on every tick.
     */
    private void refreshDeviantDimensions() {
        String id = getRecoveredId();
        if ("deviantslime".equals(id) || "deviantmagmacube".equals(id) || "deviantslimestrider".equals(id)) {
            refreshDimensions();
        }
    }

    /**
     * Runs on the client for the amalgam, the enderman, and the evoker when getDeviantEvokerIndex
     * returns 7. All other forms draw nothing here.
     */
    private void tickClientDeviantEffects() {
        String id = getRecoveredId();
        boolean evokerEndermanForm = "deviantevoker".equals(id) && getDeviantEvokerIndex() == 7;
        if (!"deviantamalgam".equals(id) && !"deviantenderman".equals(id) && !evokerEndermanForm) {
            return;
        }
        int mutation = Math.max(0, getMutation());
        // The enderman period of 120 + 20 * mutation (160 at mutation 2) and the amalgam's 120
        // match the server intervals in tickEnderman and tickAmalgam, so the burst lines up with
        // the invisibility they apply.
        int invisibilityPulse = "deviantenderman".equals(id) ? 120 + 20 * mutation : 120;
        if (this.tickCount % invisibilityPulse == 0) {
            // Fourteen witch particles are spread through the bounding box with random drift and a
            // downward y speed.
            for (int index = 0; index < 14; index++) {
                level().addParticle(
                        ParticleTypes.WITCH,
                        this.getX() + (random.nextDouble() - 0.5D) * this.getBbWidth(),
                        this.getY() + random.nextDouble() * this.getBbHeight() - 0.25D,
                        this.getZ() + (random.nextDouble() - 0.5D) * this.getBbWidth(),
                        (random.nextDouble() - 0.5D) * 2.0D,
                        -random.nextDouble(),
                        (random.nextDouble() - 0.5D) * 2.0D
                );
            }
        }
        // While invisible, one effect particle per tick marks the position, scattered over three
        // times the hitbox width.
        if (isInvisible()) {
            level().addParticle(
                    ParticleTypes.EFFECT,
                    this.getX() + (random.nextDouble() - 0.5D) * this.getBbWidth() * 3.0D,
                    this.getY() + random.nextDouble() * this.getBbHeight() - 0.25D,
                    this.getZ() + (random.nextDouble() - 0.5D) * this.getBbWidth() * 3.0D,
                    (random.nextDouble() - 0.5D) * 2.0D,
                    -random.nextDouble(),
                    (random.nextDouble() - 0.5D) * 2.0D
            );
        }
    }

    /**
     * Two-phase server cycle shared by the creeper and the amalgam: wait for a start tick, then
     * flicker the cage until a detonation tick ends the phase.
     */
    private void tickCageState() {
        String id = getRecoveredId();
        if (!"deviantamalgam".equals(id) && !"deviantcreeper".equals(id)) {
            return;
        }
        if (level().isClientSide) {
            return;
        }
        int mutation = Math.max(0, getMutation());
        if (cageAnimation) {
            // The creeper flickers faster as mutation rises: every 3 ticks at mutation 0, 2 at
            // mutation 2, 1 from mutation 4. The amalgam always flickers every 3 ticks.
            int flickerInterval = "deviantcreeper".equals(id) ? Math.max(1, 3 - Math.floorDiv(mutation, 2)) : 3;
            if (this.tickCount % flickerInterval == 0) {
                entityData.set(CAGE_VISIBLE, !entityData.get(CAGE_VISIBLE));
            }
            // Both phases test tickCount modulo an interval rather than time elapsed, so the first
            // multiple after priming detonates. The primed phase therefore lasts from 1 tick up to
            // the full interval; for a creeper at mutation 1 that is up to 40 ticks.
            int detonationInterval = "deviantcreeper".equals(id)
                    ? Math.max(1, 50 - mutation * 10)
                    : Math.max(1, 50 - mutation * 7);
            if (this.tickCount % detonationInterval == 0) {
                cageAnimation = false;
                entityData.set(CAGE_VISIBLE, false);
                ServerLevel server = (ServerLevel) level();
                // A creeper at mutation 1 explodes with radius 15. ExplosionInteraction.NONE
                // leaves blocks intact.
                float radius = "deviantcreeper".equals(id) ? 7.0F + 8.0F * mutation : 9.0F;
                server.explode(null, this.getX(), this.getY(), this.getZ(), radius, false, Level.ExplosionInteraction.NONE);
                // The damage box reaches 4 + 4 * mutation blocks for the creeper and 4 + 5 *
                // mutation for the amalgam; at mutation 1 that is 8 and 9.
                double damageRadius = "deviantcreeper".equals(id) ? 4.0D + 4.0D * mutation : 4.0D + 5.0D * mutation;
                // Divisor handed to dealMaxHealthResult: always 3 for the creeper, and 5 -
                // mutation (never below 1) for the amalgam.
                int divisor = "deviantcreeper".equals(id) ? 3 : Math.max(1, 5 - mutation);
                for (Player player : level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(damageRadius),
                        candidate -> candidate.isAlive() && (!"deviantamalgam".equals(id) || !candidate.getAbilities().instabuild))) {
                    LegacyEffectEvents.dealMaxHealthResult(this, player, divisor, 1.0F, Set.of());
                }
                if ("deviantcreeper".equals(id)) {
                    // A creeper detonation also turns nether quartz ore directly underneath into
                    // its item drop.
                    harvestLegacyOre(blockPosition().below(), "electrified_quartz", Blocks.NETHER_QUARTZ_ORE);
                }
            }
        } else {
            // Waiting phase: for the creeper the interval is 100 at mutation 0, 70 at mutation 1
            // and 10 at mutation 3; for the amalgam it is 86 at mutation 1.
            int startInterval = "deviantcreeper".equals(id) ? Math.max(1, 100 - mutation * 30) : Math.max(1, 100 - mutation * 14);
            if (this.tickCount % startInterval == 0) {
                cageAnimation = true;
                playSound(SoundEvents.CREEPER_PRIMED, 2.0F, 1.0F);
            }
        }
    }

    /**
     * The evoker, evoker vex, crystal and wither forms get no behavior from this method.
     */
    private void tickDeviantBehavior() {
        String id = getRecoveredId();
        if ("deviantevoker".equals(id) || "deviantevokervex".equals(id) || "deviantcrystal".equals(id) || "deviant_wither".equals(id)) {
            return;
        }
        LivingEntity target = getTarget();
        // A dead target is dropped here so every routine below can treat null as having no target.
        if (target != null && !target.isAlive()) {
            setTarget(null);
            target = null;
        }
        int mutation = Math.max(0, getMutation());
        switch (id) {
            case "deviantamalgam" -> tickAmalgam(target, mutation);
            case "deviantbat" -> tickBat(target, mutation);
            case "deviantblaze" -> tickBlaze(mutation);
            case "deviantcavespider" -> tickCaveSpider(target, mutation);
            case "deviantchicken" -> tickJumpingCatLike(target, mutation);
            case "deviantocelote" -> tickOcelote(target, mutation);
            case "deviantdimtrader" -> tickDimTrader(target, mutation);
            case "deviantenderman" -> tickEnderman(mutation);
            case "deviantghast" -> tickGhast(target, mutation);
            case "devianthorse" -> tickHorse(mutation);
            case "deviant_husk" -> tickHusk(mutation);
            case "deviantllama" -> tickLlama(target, mutation);
            case "deviantmagmacube" -> tickJumpingCube(mutation, false);
            case "deviantpiglin" -> tickPiglin(target);
            case "deviantsheep" -> tickSheep(mutation);
            case "deviantshulker" -> tickShulker(target, mutation);
            case "deviantskeleton" -> tickSkeleton(target, mutation);
            case "deviantskyworm" -> tickSkyworm(target, mutation);
            case "deviantslime" -> tickJumpingCube(mutation, true);
            case "deviantslimestrider" -> tickSlimeStrider(target, mutation);
            case "deviantsnowman" -> tickSnowman(target, mutation);
            case "deviantspider" -> tickSpider(target, mutation);
            case "deviantstray" -> tickStray(target, mutation);
            case "deviantwitch" -> tickWitch(target, mutation);
            case "deviant_wolf" -> tickWolf(target, mutation);
            case "deviantzombie" -> tickZombie(target, mutation);
            // These three forms only path toward their target, at speed factor 1.0.
            case "deviantguardian", "deviantsquid", "deviantvex" ->
                    followTarget(target, 1.0D);
            default -> {
            }
        }
    }

    /**
     * Fires skull shots every 12 - 2 * mutation ticks (6 at mutation 3), storing SkullDenom 4 on
     * each.
     */
    private void tickAmalgam(@Nullable LivingEntity target, int mutation) {
        int interval = Math.max(1, 12 - 2 * mutation);
        if (target != null && this.tickCount % interval == 0) {
            spawnArcProjectile("skullshot", target, 2.0D, 0.2D, 4);
            playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F);
        }
        // Every 120 ticks the amalgam turns invisible for 40 ticks; the client burst in
        // tickClientDeviantEffects uses the same period.
        if (this.tickCount % 120 == 0) {
            level().playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.5F, 0.5F + random.nextFloat());
            addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40));
        }
    }

    /**
     * Fires only while tickCount % cycle is at most 20 and tickCount is a multiple of 10. With
     * cycle 80 at mutation 0 that gives volleys at 0, 10 and 20 of each 80-tick cycle.
     */
    private void tickBlaze(int mutation) {
        int cycle = Math.max(1, 80 - 10 * mutation);
        if (this.tickCount % cycle > 20) {
            return;
        }
        if (this.tickCount % 10 != 0) {
            return;
        }
        // Shots leave half a block above mid-height.
        Vec3 origin = position().add(0.0D, getBbHeight() / 2.0D + 0.5D, 0.0D);
        boolean fired = false;
        // Each living player within 30 blocks who is neither spectator nor instabuild gets a
        // separate fireball aimed at their eyes.
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(30.0D),
                candidate -> candidate.isAlive() && !candidate.isSpectator() && !candidate.getAbilities().instabuild)) {
            Vec3 velocity = player.getEyePosition().subtract(origin);
            // A player whose eyes coincide with the origin has no direction to aim along and is
            // skipped.
            if (velocity.lengthSqr() < 1.0E-6D) {
                continue;
            }
            LegacyProjectile projectile = spawnRecoveredProjectile("deviantfireball", origin, velocity.normalize().scale(0.25D));
            if (projectile != null) {
                // Tuning values stored on the projectile under fixed keys for its own code to
                // read.
                projectile.getPersistentData().putInt("Denom", 4);
                projectile.getPersistentData().putFloat("DirectDamage", 0.5F);
                projectile.getPersistentData().putFloat("ExplosionRadius", 0.5F);
                fired = true;
            }
        }
        // One sound per volley, and only if at least one fireball spawned.
        if (fired) {
            playSound(SoundEvents.BLAZE_SHOOT, 2.0F, 0.5F + random.nextFloat());
        }
    }

    /**
     * Chases and shoots. With a delay of 20, tickFloatingAttack lets the first echo blast fly
     * after 20 ticks in sight and later ones every 60.
     */
    private void tickBat(@Nullable LivingEntity target, int mutation) {
        followTarget(target, 1.0D);
        if (target == null) {
            return;
        }
        if (tickFloatingAttack(target, 20)) {
            LegacyProjectile projectile = spawnArcProjectile("echoblast", target, 0.5D, 0.0D, -1);
            if (projectile != null) {
                // VulnerabilityLevel rises by 2 per mutation: 2 at mutation 0, 8 at mutation 3.
                projectile.getPersistentData().putInt("VulnerabilityLevel", 2 + 2 * mutation);
            }
            playFloatingAttackSound(SoundEvents.BAT_TAKEOFF);
        }
    }

    /**
     * Delay is 8 at mutation 0 and 1, 6 at mutation 2 and 4 at mutation 3; the cooldown in
     * tickFloatingAttack then triples the gap between later shots.
     */
    private void tickGhast(@Nullable LivingEntity target, int mutation) {
        if (target == null) {
            return;
        }
        if (tickFloatingAttack(target, mutation == 0 ? 8 : Math.max(1, 10 - 2 * mutation))) {
            // Straight shot at speed 0.25 from half a block above mid-height, aimed at the
            // target's mid-height.
            LegacyProjectile projectile = spawnStraightProjectile("deviantfireball", target, 0.25D, 0.5D, 0.5D);
            if (projectile != null) {
                projectile.getPersistentData().putInt("Denom", 8);
                projectile.getPersistentData().putFloat("DirectDamage", 0.5F);
                projectile.getPersistentData().putFloat("ExplosionRadius", 4.0F);
            }
            playFloatingAttackSound(SoundEvents.BLAZE_SHOOT);
        }
    }

    /**
     * Shot delay is 10 - 2 * mutation, never below 1.
     */
    private void tickShulker(@Nullable LivingEntity target, int mutation) {
        if (target == null) {
            return;
        }
        if (tickFloatingAttack(target, Math.max(1, 10 - 2 * mutation))) {
            LegacyProjectile projectile = spawnStraightProjectile("deviantshulkerbullet", target, 0.35D, 0.0D, 0.5D);
            if (projectile != null) {
                // The target's UUID goes into ShulkerTarget on the bullet for the projectile's own
                // code.
                projectile.getPersistentData().putUUID("ShulkerTarget", target.getUUID());
            }
            playFloatingAttackSound(SoundEvents.SHULKER_SHOOT);
        }
    }

    private void tickSkyworm(@Nullable LivingEntity target, int mutation) {
        if (target == null) {
            return;
        }
        // Zero mutation uses a slow 20-tick wind-up; higher levels use 10 - 2 * mutation, for
        // example 6 at mutation 2.
        int delay = mutation == 0 ? 20 : Math.max(1, 10 - 2 * mutation);
        if (tickFloatingAttack(target, delay)) {
            LegacyProjectile projectile = spawnStraightProjectile("deviantfireball", target, 0.25D, 0.0D, 0.5D);
            if (projectile != null) {
                projectile.getPersistentData().putInt("Denom", 3);
                projectile.getPersistentData().putFloat("DirectDamage", 0.5F);
                // ExplosionRadius 0.0 is stored here, unlike the blaze's 0.5 and the ghast's 4.0.
                projectile.getPersistentData().putFloat("ExplosionRadius", 0.0F);
            }
            playFloatingAttackSound(SoundEvents.ENDER_DRAGON_SHOOT);
        }
    }

    /**
     * Every 20 ticks with a target it lobs a plague blast with SkullDenom 10 and PoisonAmplifier 2
     * * mutation.
     */
    private void tickCaveSpider(@Nullable LivingEntity target, int mutation) {
        if (target != null && this.tickCount % 20 == 0) {
            LegacyProjectile projectile = spawnArcProjectile("plagueblast", target, 2.5D, 0.2D, 10);
            if (projectile != null) {
                projectile.getPersistentData().putInt("PoisonAmplifier", mutation * 2);
            }
            playSound(SoundEvents.LLAMA_SPIT, 1.0F, 1.0F);
        }
    }

    /**
     * fallDistance is reset to -1 every tick so the form's own leaps never build up enough fall
     * distance to hurt it.
     */
    private void tickJumpingCatLike(@Nullable LivingEntity target, int mutation) {
        this.fallDistance = -1.0F;
        if (target instanceof Player && tickCount % Math.max(1, 40 - 5 * mutation) == 0) {
            // The sideways push is 14.5% of the horizontal gap plus 1.0 upward; a player 10 blocks
            // east adds 1.45 east. Non-player targets are ignored.
            Vec3 impulse = new Vec3((target.getX() - getX()) * 0.145D, 1.0D, (target.getZ() - getZ()) * 0.145D);
            setDeltaMovement(getDeltaMovement().add(impulse));
            hasImpulse = true;
        }
    }

    /**
     * Same leap as the chicken: every 40 - 5 * mutation ticks toward a player target.
     */
    private void tickOcelote(@Nullable LivingEntity target, int mutation) {
        this.fallDistance = -1.0F;
        if (target instanceof Player && this.tickCount % Math.max(1, 40 - 5 * mutation) == 0) {
            setDeltaMovement(getDeltaMovement().add((target.getX() - getX()) * 0.145D, 1.0D, (target.getZ() - getZ()) * 0.145D));
            hasImpulse = true;
        }
    }

    /**
     * Any disruptable projectile within 10 blocks is discarded with a sound and sweep particles
     * before the laser pattern runs.
     */
    private void tickDimTrader(@Nullable LivingEntity target, int mutation) {
        for (Entity projectile : level().getEntities(this, this.getBoundingBox().inflate(10.0D), this::isDimTraderDisruptableProjectile)) {
            if (!level().isClientSide) {
                projectile.discard();
                // The cleanse sound is skipped when no sound is registered under that id; the
                // projectile is still removed.
                SoundEvent cleanse = LegacyContent.sound("item_axiomavorum");
                if (cleanse != null) {
                    level().playSound(null, projectile.blockPosition(), cleanse, SoundSource.HOSTILE, 1.0F, 0.5F + random.nextFloat());
                }
                if (level() instanceof ServerLevel server) {
                    server.sendParticles(
                            ParticleTypes.SWEEP_ATTACK,
                            projectile.getX(),
                            projectile.getY(),
                            projectile.getZ(),
                            2,
                            (random.nextDouble() - 0.5D) * 3.0D,
                            0.3D,
                            (random.nextDouble() - 0.5D) * 3.0D,
                            0.15D
                    );
                }
            }
        }

        // A 100-tick ability clock. Lasers fire every 3 ticks while the phase is below 60 + 10 *
        // mutation, so at mutation 4 that is the whole cycle; phase 95 teleports and phase 50
        // converts endermen.
        int ability = this.tickCount % 100;
        if (target != null && ability < 60 + 10 * mutation && this.tickCount % 3 == 0) {
            Vec3 origin = position().add(0.0D, getBbHeight() / 2.0D, 0.0D);
            Vec3 velocity = target.position().add(0.0D, target.getBbHeight() / 2.0D, 0.0D).subtract(origin);
            // The laser is skipped when the target's centre coincides with the origin, but the
            // sound below still plays.
            if (velocity.lengthSqr() > 1.0E-6D) {
                spawnRecoveredProjectile("voidlaser", origin, velocity.normalize().scale(2.5D));
            }
            playRecoveredSound("laser_weapon_1", 1.5F + 0.3F * mutation, 0.7F + random.nextFloat() * 0.5F);
        }
        if (ability == 95) {
            teleportRandomly();
        } else if (ability == 50) {
            convertNearbyEndermen();
        }
    }

    /**
     * Vanilla arrows, throwables and fireballs always count; a LegacyProjectile counts unless its
     * id is in the exempt set.
     */
    private boolean isDimTraderDisruptableProjectile(Entity entity) {
        if (entity instanceof AbstractArrow || entity instanceof ThrowableProjectile || entity instanceof Fireball) {
            return true;
        }
        return entity instanceof LegacyProjectile projectile && !NON_THROWABLE_LEGACY_PROJECTILES.contains(projectile.getRecoveredId());
    }

    /**
     * Every 120 + 20 * mutation ticks the enderman vanishes for 40 + 20 * mutation ticks, with no
     * ambient or visible particles but with the effect icon shown.
     */
    private void tickEnderman(int mutation) {
        if (this.tickCount % (120 + 20 * mutation) != 0) {
            return;
        }
        addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40 + 20 * mutation, 0, false, false, true));
        // The same pulse converts redstone ore (normal or deepslate) directly below into its drop.
        harvestLegacyOre(blockPosition().below(), "ghostly_redstone", Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE);
        level().playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.5F, 0.5F + random.nextFloat());
    }

    /**
     * Every 120 - 20 * mutation ticks it finds the nearest living non-spectator player within 25
     * blocks by squared distance. Hostile mobs in the same box are then pulled next to that
     * player.
     */
    private void tickHorse(int mutation) {
        int interval = Math.max(1, 120 - mutation * 20);
        if (this.tickCount % interval != 0) {
            return;
        }
        Player nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(25.0D),
                candidate -> candidate.isAlive() && !candidate.isSpectator())) {
            double distance = distanceToSqr(player);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = player;
            }
        }
        if (nearest == null) {
            return;
        }
        // Copied to an effectively final local so the lambda below can capture it.
        Player nearestPlayer = nearest;
        playSound(SoundEvents.HORSE_ANGRY, 1.0F, 0.8F + 0.4F * random.nextFloat());
        for (Monster mob : level().getEntitiesOfClass(Monster.class, getBoundingBox().inflate(25.0D),
                candidate -> candidate.isAlive() && candidate.distanceTo(nearestPlayer) > 3.0F)) {
            mob.teleportTo(nearestPlayer.getX(), nearestPlayer.getY(), nearestPlayer.getZ());
            mob.setTarget(nearestPlayer);
            if (level() instanceof ServerLevel server) {
                LegacyParticleEffects.sendNamed(server, "miasma", mob.getX(), mob.getY() + mob.getBbHeight() / 2.0D, mob.getZ(), 5, 3.0D, 1.0D, 3.0D, 0.0D);
            }
        }
    }

    /**
     * Runs every 30 - 5 * mutation ticks for each living non-spectator player within 30 blocks.
     */
    private void tickHusk(int mutation) {
        if (this.tickCount % Math.max(1, 30 - mutation * 5) != 0) {
            return;
        }
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(30.0D),
                candidate -> candidate.isAlive() && !candidate.isSpectator())) {
            int yOffset = 1;
            // Scans upward from one block above the player's feet block for the first non-empty
            // block, at most 34 blocks up.
            while (yOffset < 35 && level().isEmptyBlock(player.blockPosition().offset(0, yOffset, 0))) {
                yOffset++;
            }
            // The sand attack spawns one block below that block. With a ceiling 5 up it appears 4
            // up; with a block directly overhead it appears at foot level; with open sky it
            // appears 35 up.
            spawnRecoveredMob("sandattack", new Vec3(player.getX(), player.getY() + (yOffset < 35 ? yOffset - 1 : yOffset), player.getZ()));
        }
    }

    private void tickLlama(@Nullable LivingEntity target, int mutation) {
        if (target != null && this.tickCount % Math.max(1, 20 - mutation * 3) == 0) {
            // Every 20 - 3 * mutation ticks it spits at the point 0.5 below one sixth of the
            // target's height.
            spawnArcProjectile("deviantspit", target, 3.5D, 0.2D, -1, -0.5D, 1.0D / 6.0D);
            playSound(SoundEvents.LLAMA_SPIT, 1.0F, 1.0F);
        }
    }

    /**
     * Every 40 - 8 * mutation ticks it jumps 1 + 0.2 * mutation upward. Every tick it also adds
     * extra downward speed; at mutation 2 that is a jump every 24 ticks of 1.4 with 0.14 extra
     * fall per tick.
     */
    private void tickJumpingCube(int mutation, boolean slime) {
        int interval = Math.max(1, 40 - 8 * mutation);
        if (this.tickCount % interval == 0) {
            setDeltaMovement(getDeltaMovement().add(0.0D, 1.0D + 0.2D * mutation, 0.0D));
            hasImpulse = true;
            playSound(slime ? SoundEvents.SLIME_JUMP : SoundEvents.MAGMA_CUBE_JUMP, 1.0F, 0.5F + random.nextFloat());
            if (slime) {
                // Only the slime converts bedrock underneath into its item, on each jump.
                harvestLegacyOre(blockPosition().below(), "slimed_bedrock", Blocks.BEDROCK);
            }
        }
        setDeltaMovement(getDeltaMovement().add(0.0D, -0.08D - 0.03D * mutation, 0.0D));
    }

    /**
     * 60-tick cycle: at phase 10 it hops 1.2 if on the ground, and at phase 30 it lunges at its
     * target.
     */
    private void tickPiglin(@Nullable LivingEntity target) {
        this.fallDistance = -1.0F;
        if (this.tickCount % 60 == 10 && onGround()) {
            setDeltaMovement(getDeltaMovement().add(0.0D, 1.2D, 0.0D));
            hasImpulse = true;
        } else if (this.tickCount % 60 == 30) {
            if (!(target instanceof Player)) {
                // Without a player target it takes the first matching player in the 15-block list,
                // which need not be the nearest, and adopts it as target.
                target = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(15.0D),
                        candidate -> candidate.isAlive() && !candidate.isSpectator()).stream().findFirst().orElse(null);
                if (target != null) {
                    setTarget(target);
                }
            }
            if (target != null) {
                // The lunge adds 24.5% of the horizontal gap and 14.5% of the height gap.
                setDeltaMovement(getDeltaMovement().add((target.getX() - getX()) * 0.245D, (target.getY() - getY()) * 0.145D, (target.getZ() - getZ()) * 0.245D));
                hasImpulse = true;
            }
        }
    }

    /**
     * Every 80 - 8 * mutation ticks the sheep frightens itself and every living player within 7 +
     * 5 * mutation blocks (17 at mutation 2), each for 50 ticks.
     */
    private void tickSheep(int mutation) {
        if (this.tickCount % Math.max(1, 80 - mutation * 8) != 0) {
            return;
        }
        addLegacyEffect(this, "feared", 50, 0);
        playSound(SoundEvents.SHEEP_HURT, 1.0F, 0.8F + 0.4F * random.nextFloat());
        double radius = 7.0D + mutation * 5.0D;
        // The only filter is isAlive, unlike the husk and horse scans, which also skip spectators.
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(radius), LivingEntity::isAlive)) {
            addLegacyEffect(player, "terrified", 50, 0);
            if (level() instanceof ServerLevel server) {
                LegacyParticleEffects.sendNamed(server, "generic_dot_black", player.getX(), player.getY() + 1.0D, player.getZ(), 5, 3.0D, 1.0D, 3.0D, 0.0D);
            }
        }
    }

    private void tickSkeleton(@Nullable LivingEntity target, int mutation) {
        // Skull shots with SkullDenom 4 every 12 - 2 * mutation ticks.
        if (target != null && this.tickCount % Math.max(1, 12 - mutation * 2) == 0) {
            spawnArcProjectile("skullshot", target, 2.0D, 0.2D, 4);
            playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F);
        }
    }

    private void tickSlimeStrider(@Nullable LivingEntity target, int mutation) {
        // Reset to -0.5 every tick to keep fall distance from building.
        this.fallDistance = -0.5F;
        // Only swims toward a target while in water.
        if (!isInWater() || target == null) {
            return;
        }
        Vec3 movement = getDeltaMovement();
        // A target above it sets the vertical speed to 0.25 so the strider rises.
        if (target.getY() > getY()) {
            movement = new Vec3(movement.x, 0.25D, movement.z);
        }
        // Each horizontal component below the cap is multiplied by 1.3 every tick; a 0.2 speed
        // becomes 0.26, then 0.338, until it passes 1.5 + 0.4 * mutation.
        double cap = 1.5D + mutation * 0.4D;
        double x = Math.abs(movement.x) < cap ? movement.x * 1.3D : movement.x;
        double z = Math.abs(movement.z) < cap ? movement.z * 1.3D : movement.z;
        setDeltaMovement(x, movement.y, z);
        hasImpulse = true;
    }

    private void tickSnowman(@Nullable LivingEntity target, int mutation) {
        this.fallDistance = -1.0F;
        // Volleys happen only while moving upward, in practice during the ascent after its jumps.
        // Every 8 - mutation ticks it throws one snowball at each player within 24 blocks.
        if (this.tickCount % Math.max(1, 8 - mutation) == 0 && getDeltaMovement().y > 0.0D) {
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(24.0D),
                    candidate -> candidate.isAlive() && !candidate.isSpectator())) {
                spawnArcProjectile("deviantsnowball", player, 2.0D, 0.2D, -1);
            }
            playSound(SoundEvents.SNOW_GOLEM_SHOOT, 1.0F, 1.0F);
        }
        if (this.tickCount % 60 == 0 && target != null) {
            // Every 60 ticks it jumps 2.2 upward and 14.5% of the horizontal gap toward its
            // target, which starts the next volley window.
            setDeltaMovement(getDeltaMovement().add((target.getX() - getX()) * 0.145D, 2.2D, (target.getZ() - getZ()) * 0.145D));
            hasImpulse = true;
        }
    }

    private void tickSpider(@Nullable LivingEntity target, int mutation) {
        this.fallDistance = -1.0F;
        // Acts only every 40 ticks and only with a player target.
        if (!(target instanceof Player) || this.tickCount % 40 != 0) {
            return;
        }
        // Diamond ore underneath becomes its drop, then the spider leaps 1 + 0.3 * mutation upward
        // toward the player.
        harvestLegacyOre(blockPosition().below(), "envenomed_diamond", Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE);
        setDeltaMovement(getDeltaMovement().add((target.getX() - getX()) * 0.145D, 1.0D + mutation * 0.3D, (target.getZ() - getZ()) * 0.145D));
        hasImpulse = true;
    }

    private void tickStray(@Nullable LivingEntity target, int mutation) {
        // Every 18 - 4 * mutation ticks (6 at mutation 3) skulls rain from 15 blocks above an 8 by
        // 8 square centred on the target.
        if (target != null && this.tickCount % Math.max(1, 18 - mutation * 4) == 0) {
            // The bound is redrawn on each pass, so at least 8 and at most 11 skulls fall.
            for (int index = 0; index < 8 + random.nextInt(4); index++) {
                Vec3 origin = new Vec3(
                        target.getX() - 4.0D + random.nextDouble() * 8.0D,
                        target.getY() + 15.0D,
                        target.getZ() - 4.0D + random.nextDouble() * 8.0D
                );
                LegacyProjectile projectile = spawnRecoveredProjectile("skullshot", origin, new Vec3(0.0D, -0.7D, 0.0D));
                if (projectile != null) {
                    projectile.getPersistentData().putInt("SkullDenom", 2);
                }
            }
            playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F);
        }
    }

    private void tickWitch(@Nullable LivingEntity target, int mutation) {
        // Every 50 - 15 * mutation ticks: 50, 35, 20, then 5 at mutation 3.
        if (target != null && this.tickCount % Math.max(1, 50 - 15 * mutation) == 0) {
            spawnArcProjectile("witchmagic", target, 2.0D, 0.2D, -1, 0.0D, 0.2D);
            playSound(SoundEvents.WITCH_THROW, 1.0F, 1.0F);
        }
    }

    private void tickWolf(@Nullable LivingEntity target, int mutation) {
        this.fallDistance = -1.0F;
        if (dashCooldown >= 0) {
            // A leap at tick T sets the cooldown to 5. It then ticks down to 0 and the dash fires
            // at T+6, adding 30% of the horizontal gap and 20% of the height gap; with no target
            // the countdown still runs.
            if (dashCooldown == 0 && target != null) {
                setDeltaMovement(getDeltaMovement().add((target.getX() - getX()) * 0.3D, (target.getY() - getY()) * 0.2D, (target.getZ() - getZ()) * 0.3D));
                hasImpulse = true;
            }
            dashCooldown--;
        }
        if (isDeviantWolfShimmering()) {
            // shimmerCounter is zeroed at the leap, so the shimmer clears at T+30, unless a new
            // leap first resets the counter.
            shimmerCounter++;
            if (shimmerCounter == 30) {
                setDeviantWolfShimmering(false);
            }
        }
        // Every 70 - 10 * mutation ticks: a 1.5 upward hop with a small 5% pull, followed by the
        // delayed dash.
        if (target != null && this.tickCount % Math.max(1, 70 - 10 * mutation) == 0) {
            setDeltaMovement(getDeltaMovement().add((target.getX() - getX()) * 0.05D, 1.5D, (target.getZ() - getZ()) * 0.05D));
            hasImpulse = true;
            setDeviantWolfShimmering(true);
            dashCooldown = 5;
            shimmerCounter = 0;
            playRecoveredSound("magic_weapon_13", 1.25F);
        }
    }

    private void tickZombie(@Nullable LivingEntity target, int mutation) {
        this.fallDistance = -1.0F;
        // Only a summoner with a live target spawns children, every 40 - 6 * mutation ticks.
        // Children are created as non-summoners, so they never spawn further children.
        if (this.tickCount % Math.max(1, 40 - mutation * 6) == 0 && isDeviantZombieSummoner() && target != null) {
            spawnDeviantZombieChild(mutation);
        }
    }

    /**
     * Creates the child through the registered deviantzombie type. It returns null if that type is
     * missing or builds some other class.
     */
    @Nullable
    private LegacyDeviantEntity spawnDeviantZombieChild(int mutation) {
        if (!(level() instanceof ServerLevel server)) {
            return null;
        }
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("deviantzombie");
        LegacyMob created = type == null ? null : type.create(server);
        if (!(created instanceof LegacyDeviantEntity child)) {
            return null;
        }
        child.moveTo(getX(), getY(), getZ(), getYRot(), 0.0F);
        // The child gets no owner, inherits this mob's mutation, is pinned to scale 1 and is
        // marked a non-summoner before joining the world with a 0.3 upward pop.
        child.setRecoveredOwner(null);
        child.setRecoveredMutation(mutation);
        child.setSourceVisualScale(1.0F);
        child.setSourceGrowing(false);
        child.setDeviantZombieSummoner(false);
        child.setDeltaMovement(0.0D, 0.3D, 0.0D);
        server.addFreshEntity(child);
        return child;
    }

    /**
     * Navigates toward the target when there is one; with no target it leaves the current path
     * alone.
     */
    private void followTarget(@Nullable LivingEntity target, double speed) {
        if (target != null) {
            getNavigation().moveTo(target, speed);
        }
    }

    // A negative timer after firing acts as the cooldown before the next shot.
    private boolean tickFloatingAttack(@Nullable LivingEntity target, int delay) {
        // A null target wipes both wind-up and cooldown, so the next target starts a fresh
        // wind-up.
        if (target == null) {
            rangedAttackTimer = 0;
            return false;
        }
        // 4096 is 64 squared. Out of range or out of sight, a positive wind-up decays one per tick
        // while a negative cooldown stays frozen.
        if (distanceToSqr(target) > 4096.0D || !hasLineOfSight(target)) {
            if (rangedAttackTimer > 0) {
                rangedAttackTimer--;
            }
            return false;
        }
        rangedAttackTimer++;
        if (rangedAttackTimer != delay) {
            return false;
        }
        // With delay 20 the first shot comes after 20 ticks in sight. The reset to -40 then needs
        // 60 ticks to climb back to 20, so later shots are 60 ticks apart.
        rangedAttackTimer = -delay * 2;
        return true;
    }

    private void playFloatingAttackSound(SoundEvent sound) {
        // Volume 10 carries the sound much farther than the default range, and the pitch varies
        // between 0.8 and 1.2.
        level().playSound(
                null,
                blockPosition(),
                sound,
                SoundSource.HOSTILE,
                10.0F,
                (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F
        );
    }

    @Nullable
    private LegacyProjectile spawnStraightProjectile(String projectileId, LivingEntity target, double speed, double originYOffset, double targetHeightFraction) {
        // Starts at mid-height plus the given offset and aims at the target's base plus a fraction
        // of its height. If both points coincide it falls back to the look direction.
        Vec3 origin = position().add(0.0D, getBbHeight() * 0.5D + originYOffset, 0.0D);
        Vec3 direction = target.position().add(0.0D, target.getBbHeight() * targetHeightFraction, 0.0D).subtract(origin);
        if (direction.lengthSqr() < 1.0E-6D) {
            direction = getLookAngle();
        }
        return spawnRecoveredProjectile(projectileId, origin, direction.normalize().scale(speed));
    }

    @Nullable
    private LegacyProjectile spawnArcProjectile(String projectileId, LivingEntity target, double speed, double arc, int skullDenom) {
        // Default arc aim: no vertical offset and one sixth of the target's height.
        return spawnArcProjectile(projectileId, target, speed, arc, skullDenom, 0.0D, 1.0D / 6.0D);
    }

    @Nullable
    private LegacyProjectile spawnArcProjectile(String projectileId, LivingEntity target, double speed, double arc, int skullDenom, double targetYOffset, double targetHeightFraction) {
        // Starts 0.1 below eye height. The upward bias is the horizontal distance times arc; a
        // target 10 blocks away with arc 0.2 is aimed 2 blocks higher.
        Vec3 origin = position().add(0.0D, getEyeHeight() - 0.1D, 0.0D);
        Vec3 delta = new Vec3(
                target.getX() - origin.x,
                target.getY() + target.getBbHeight() * targetHeightFraction + targetYOffset - origin.y,
                target.getZ() - origin.z
        );
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        Vec3 velocity = new Vec3(delta.x, delta.y + horizontal * arc, delta.z);
        if (velocity.lengthSqr() < 1.0E-6D) {
            velocity = getLookAngle();
        }
        // Normalising before scaling keeps the launch speed fixed, so arc only tilts the
        // direction.
        LegacyProjectile projectile = spawnRecoveredProjectile(projectileId, origin, velocity.normalize().scale(speed));
        if (projectile != null && skullDenom > 0) {
            // Callers pass -1 to store no SkullDenom at all.
            projectile.getPersistentData().putInt("SkullDenom", skullDenom);
        }
        return projectile;
    }

    /**
     * Up to 32 tries at a random spot within 16 blocks horizontally. A spot is accepted only if
     * the moved hitbox is collision-free; nothing checks for ground, and if every try fails the
     * mob stays put.
     */
    private void teleportRandomly() {
        for (int attempt = 0; attempt < 32; attempt++) {
            double x = this.getX() + (random.nextDouble() - 0.5D) * 32.0D;
            // nextInt(64) - 32 gives a vertical shift from -32 to +31.
            double y = this.getY() + random.nextInt(64) - 32.0D;
            double z = this.getZ() + (random.nextDouble() - 0.5D) * 32.0D;
            AABB bounds = this.getBoundingBox().move(x - this.getX(), y - this.getY(), z - this.getZ());
            if (!level().noCollision(this, bounds)) {
                continue;
            }
            double oldX = this.getX();
            double oldY = this.getY();
            double oldZ = this.getZ();
            teleportTo(x, y, z);
            // One sound plays at the old spot and one at the new spot.
            level().playSound(null, BlockPos.containing(oldX, oldY, oldZ), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 1.0F);
            playSound(SoundEvents.ENDERMAN_TELEPORT, 1.5F, 1.0F);
            return;
        }
    }

    private void convertNearbyEndermen() {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("deviantenderman");
        if (type == null) {
            return;
        }
        // Each living vanilla enderman within 8 blocks is replaced by a new deviantenderman at the
        // same position and rotation, then discarded.
        for (EnderMan enderman : level().getEntitiesOfClass(EnderMan.class, getBoundingBox().inflate(8.0D), LivingEntity::isAlive)) {
            LegacyMob replacement = type.create(server);
            if (replacement == null) {
                continue;
            }
            replacement.moveTo(enderman.getX(), enderman.getY(), enderman.getZ(), enderman.getYRot(), enderman.getXRot());
            server.addFreshEntity(replacement);
            server.sendParticles(ParticleTypes.LAVA, enderman.getX(), enderman.getY() + 2.0D + random.nextDouble(), enderman.getZ(), 2, (random.nextDouble() - 0.5D) * 3.0D, 0.3D, (random.nextDouble() - 0.5D) * 3.0D, 0.15D);
            enderman.discard();
        }
    }

    /**
     * Acts only if the block at the position matches one of the listed blocks. The item drops one
     * block above the block's corner coordinates, and the block is destroyed without its own
     * drops.
     */
    private void harvestLegacyOre(BlockPos position, String itemId, Block... expectedBlocks) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        BlockState state = server.getBlockState(position);
        boolean expected = false;
        for (Block block : expectedBlocks) {
            expected |= state.is(block);
        }
        if (!expected) {
            return;
        }
        Item item = LegacyContent.item(itemId);
        // An unregistered item id skips the drop, but the block is still destroyed.
        if (item != null) {
            server.addFreshEntity(new ItemEntity(server, position.getX(), position.getY() + 1.0D, position.getZ(), new ItemStack(item)));
        }
        server.destroyBlock(position, false);
    }

    /**
     * Does nothing when the effect id is not registered.
     */
    private static void addLegacyEffect(LivingEntity target, String effectId, int duration, int amplifier) {
        Holder<MobEffect> effect = LegacyWorldContent.effectHolder(effectId);
        if (effect != null) {
            target.addEffect(new MobEffectInstance(effect, duration, amplifier));
        }
    }

    public void setMutation(int mutation) {
        setRecoveredMutation(mutation);
        // Speed depends on mutation for some forms, so it is recomputed after every change.
        updateSupermutationAI();
    }

    public boolean atMaxMutation() {
        // Tests equality with 3, so a mutation raised past 3 no longer counts as maximum.
        return getMutation() == 3;
    }

    public void increaseMutation() {
        // Adds one with no clamp; callers rely on atMaxMutation to stop at 3.
        setMutation(getMutation() + 1);
    }

    @Override
    public int getRecoveredNumberOfLives() {
        String id = getRecoveredId();
        if ("deviantamalgam".equals(id) || "deviantdimtrader".equals(id) || "deviantevoker".equals(id)
                || "deviant_wither".equals(id) || "deviantcrystal".equals(id)) {
            // The amalgam has 8 lives at mutation 0 and 4 otherwise; the dim trader has 15 and 10;
            // the evoker, wither and crystal use the parent's count. Every other form has 2 at
            // mutation 0 and 5 above that.
            return "deviantamalgam".equals(getRecoveredId())
                    ? (getMutation() == 0 ? 8 : 4)
                    : "deviantdimtrader".equals(getRecoveredId())
                    ? (getMutation() == 0 ? 15 : 10)
                    : super.getRecoveredNumberOfLives();
        }
        return getMutation() == 0 ? 2 : 5;
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // A squid fed acidblood solution sets its eat timer to 100 and tells the player. Only the
        // server applies the effect, but one item is consumed on both sides so client and server
        // stacks agree.
        if ("deviantsquid".equals(getRecoveredId())) {
            Item solution = LegacyContent.item("acidblood_solution");
            if (solution != null && held.is(solution)) {
                if (!level().isClientSide) {
                    setDeviantSquidEatTimer(100);
                    player.sendSystemMessage(Component.literal("The squid swallows the acid, temporarily weakening its husk.").withStyle(ChatFormatting.AQUA));
                    SoundEvent feed = LegacyContent.sound("creature_feed");
                    if (feed != null) {
                        playSound(feed, 1.5F, 1.0F);
                    }
                }
                held.shrink(1);
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
        }

        // Trades happen only at mutation 3 while the held item matches the form's input; anything
        // else falls through to the parent.
        if (atMaxMutation()) {
            TransformationData data = TRANSFORMATIONS.get(getRecoveredId());
            if (data != null && data.inputItemId() != null) {
                Item inputItem = transformationItem(data.inputItemId());
                if (inputItem != null && held.is(inputItem)) {
                    if (!level().isClientSide) {
                        playSound(SoundEvents.PLAYER_LEVELUP, 2.0F, 1.0F);
                        Item outputItem = LegacyContent.item(data.outputItemId());
                        if (outputItem != null) {
                            // outputCount separate single stacks are dropped. An unregistered
                            // output id drops nothing, but the mutation still resets.
                            for (int i = 0; i < data.outputCount(); i++) {
                                spawnAtLocation(new ItemStack(outputItem));
                            }
                        }
                        // A completed trade drops the mob to mutation 1, which also changes its
                        // loot table away from the supermutant one.
                        setMutation(1);
                        updateSupermutationAI();
                    }
                    held.shrink(1);
                    return InteractionResult.sidedSuccess(level().isClientSide);
                }
            }
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource damageSource) {
        String id = getRecoveredId();
        // The slime never takes fall damage. Landing instead hits living players within 3 blocks
        // through dealMaxHealthResult with divisor 3.
        if ("deviantslime".equals(id)) {
            if (!level().isClientSide) {
                for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(3.0D), LivingEntity::isAlive)) {
                    LegacyEffectEvents.dealMaxHealthResult(this, player, 3, 1.0F, Set.of());
                }
                sendFallSweepParticles(5, 3.0D);
            }
            return false;
        }
        // The magma cube never takes fall damage. Landing pushes non-instabuild players within 10
        // blocks 0.5 per axis toward the cube, because each sign is taken of cube minus player.
        if ("deviantmagmacube".equals(id)) {
            if (!level().isClientSide) {
                for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(10.0D),
                        candidate -> candidate.isAlive() && !candidate.getAbilities().instabuild)) {
                    Vec3 push = new Vec3(
                            Math.signum(getX() - player.getX()) * 0.5D,
                            Math.signum(getY() - player.getY()) * 0.5D,
                            Math.signum(getZ() - player.getZ()) * 0.5D
                    );
                    player.setDeltaMovement(player.getDeltaMovement().add(push));
                    player.hasImpulse = true;
                }
                sendFallSweepParticles(5, 3.0D);
            }
            return false;
        }
        return super.causeFallDamage(fallDistance, damageMultiplier, damageSource);
    }

    private void sendFallSweepParticles(int count, double spread) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        server.sendParticles(
                ParticleTypes.SWEEP_ATTACK,
                getX(),
                getY(),
                getZ(),
                count,
                (random.nextDouble() - 0.5D) * spread,
                0.3D,
                (random.nextDouble() - 0.5D) * spread,
                0.15D
        );
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only non-summoner zombies write these keys; a summoner writes nothing and reads back as
        // a summoner through the missing-key default.
        if ("deviantzombie".equals(getRecoveredId()) && !isDeviantZombieSummoner()) {
            tag.putBoolean("DeviantZombieSummoner", false);
            tag.putBoolean("DeviantZombieChild", true);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if ("deviantzombie".equals(getRecoveredId())) {
            // A zombie counts as a child if it was saved as one or if its tag carries an owner
            // UUID. A child can never be restored as a summoner.
            boolean child = tag.getBoolean("DeviantZombieChild") || tag.hasUUID("LostInfinityOwner");
            // No keys at all means summoner, and an explicit false key means non-summoner.
            boolean summoner = !child && (!tag.contains("DeviantZombieSummoner") || tag.getBoolean("DeviantZombieSummoner"));
            setDeviantZombieSummoner(summoner);
            setSourceVisualScale(1.0F);
            setSourceGrowing(false);
        }
        // Reapplies the mutation-based speed after the mutation has been restored.
        updateSupermutationAI();
    }

    /**
     * Slime and magma cube get 0.35 + 0.07 * mutation (0.56 at mutation 3); bear gets 0.54 + 0.3 *
     * mutation. Other forms keep their current base speed.
     */
    public void updateSupermutationAI() {
        String id = getRecoveredId();
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        switch (id) {
            case "deviantmagmacube", "deviantslime" ->
                    speed.setBaseValue(0.35D + 0.07D * getMutation());
            case "deviantbear" ->
                    speed.setBaseValue(0.54D + 0.3D * getMutation());
            default -> {
            }
        }
    }

    /**
     * Returns the form's trade input item, or null when the form has no entry or the id resolves
     * to nothing.
     */
    protected Item playerInput() {
        TransformationData data = TRANSFORMATIONS.get(getRecoveredId());
        if (data != null && data.inputItemId() != null) {
            return transformationItem(data.inputItemId());
        }
        return null;
    }

    /**
     * Mod items win; only if no mod item has the id does it fall back to these vanilla items. That
     * covers the ghast's water bucket, the llama's prismarine crystals and the zombie's stick.
     */
    @Nullable
    private static Item transformationItem(String id) {
        Item custom = LegacyContent.item(id);
        if (custom != null) {
            return custom;
        }
        return switch (id) {
            case "ghast_tear" -> Items.GHAST_TEAR;
            case "rotten_flesh" -> Items.ROTTEN_FLESH;
            case "slime_ball" -> Items.SLIME_BALL;
            case "water_bucket" -> Items.WATER_BUCKET;
            case "prismarine_crystals" -> Items.PRISMARINE_CRYSTALS;
            case "stick" -> Items.STICK;
            default -> null;
        };
    }

    /**
     * Output ids resolve through LegacyContent.item only, with no vanilla fallback.
     */
    protected Item mutantOutput() {
        TransformationData data = TRANSFORMATIONS.get(getRecoveredId());
        if (data != null && data.outputItemId() != null) {
            return LegacyContent.item(data.outputItemId());
        }
        return null;
    }

    protected ResourceLocation deviantDrop() {
        // For example deviant_wolf becomes lostinfinity:deviantwolf. tryBuild returns null for an
        // invalid path, which getDefaultLootTable turns into a null key.
        return ResourceLocation.tryBuild("lostinfinity", "deviant" + lootFormName());
    }

    protected ResourceLocation superMutatedDrop() {
        String lootName = "supermutant" + lootFormName();
        // Form names missing from the set, such as amalgam, evoker or crystal, get the empty
        // built-in table at maximum mutation.
        return SUPER_MUTANT_LOOT_TABLES.contains(lootName)
                ? ResourceLocation.tryBuild("lostinfinity", lootName)
                : BuiltInLootTables.EMPTY.location();
    }

    private String lootFormName() {
        String id = getRecoveredId();
        // The underscore prefix must be tested first, or "deviant_wolf" would be cut to "_wolf".
        if (id.startsWith("deviant_")) {
            return id.substring("deviant_".length());
        }
        if (id.startsWith("deviant")) {
            return id.substring("deviant".length());
        }
        return id;
    }

    /**
     * Names of existing supermutant loot tables; superMutatedDrop only builds a location for names
     * listed here.
     */
    private static final Set<String> SUPER_MUTANT_LOOT_TABLES = Set.of(
            "supermutantbat",
            "supermutantbear",
            "supermutantblaze",
            "supermutantcavespider",
            "supermutantchicken",
            "supermutantcow",
            "supermutantcreeper",
            "supermutantdimtrader",
            "supermutantenderman",
            "supermutantghast",
            "supermutantgolem",
            "supermutantguardian",
            "supermutanthorse",
            "supermutanthusk",
            "supermutantllama",
            "supermutantmagmacube",
            "supermutantmooshroom",
            "supermutantocelote",
            "supermutantpig",
            "supermutantpiglin",
            "supermutantsheep",
            "supermutantshulker",
            "supermutantskeleton",
            "supermutantskyworm",
            "supermutantslime",
            "supermutantslimestrider",
            "supermutantsnowman",
            "supermutantspider",
            "supermutantsquid",
            "supermutantstray",
            "supermutantvex",
            "supermutantwitch",
            "supermutantwitherskeleton",
            "supermutantwolf",
            "supermutantzombie"
    );

    @Override
    public boolean doHurtTarget(Entity entity) {
        // Non-living entities and this mob's own owner are never attacked.
        if (!(entity instanceof LivingEntity target) || target == getRecoveredOwner()) {
            return false;
        }
        // The vanilla attack always runs first; the form-specific damage below comes on top of it
        // and supplies the return value.
        boolean normalHit = performRecoveredVanillaAttack(entity);
        int mutation = Math.max(0, getMutation());
        String id = getRecoveredId();
        if ("deviant_husk".equals(id)) {
            // True damage scaled by the target's maximum health: 50% + 20% per mutation for the
            // husk. The wolf and ocelote below use 25% per mutation, so a wolf at mutation 2 deals
            // 100%.
            return LegacyEffectEvents.dealTrueDamageResult(this, target, target.getMaxHealth() * (0.5F + 0.2F * mutation), Set.of()).didSuccessfulHit();
        }
        if ("deviant_wolf".equals(id) || "deviantocelote".equals(id)) {
            return LegacyEffectEvents.dealTrueDamageResult(this, target, target.getMaxHealth() * (0.5F + 0.25F * mutation), Set.of()).didSuccessfulHit();
        }
        if ("deviantevoker".equals(id)) {
            return LegacyEffectEvents.dealMaxHealthResult(this, target, 1, 1.0F, Set.of()).didSuccessfulHit();
        }
        // Divisor for dealMaxHealthResult; for example an amalgam at mutation 2 uses 4.
        int divisor = switch (id) {
            case "deviantamalgam" -> 6 - mutation;
            case "deviantwitherskeleton" -> 10;
            case "deviantcavespider" -> 4;
            case "deviantgolem" -> 2;
            case "deviantslime" -> 8 - mutation;
            case "deviantchicken" -> 6 - mutation;
            case "deviantslimestrider" -> 3;
            case "devianthorse", "deviantmooshroom", "deviantguardian", "deviantbat", "deviantvex",
                    "deviantpiglin", "deviantcow", "deviantmagmacube", "deviantpig", "deviantsheep", "deviantsquid" -> 4 - mutation;
            case "deviantenderman", "deviantwitch" -> 8 - 2 * mutation;
            case "deviantbear" -> 3;
            case "deviantspider" -> 5 - mutation;
            case "deviantblaze" -> mutation > 0 ? 2 : 4;
            case "deviantdimtrader" -> 4;
            case "deviantcreeper" -> 8;
            case "deviantevokervex" -> 4;
            case "deviantstray" -> 6;
            case "deviantllama" -> 6;
            case "deviantsnowman" -> 5;
            case "deviantskeleton" -> 8;
            case "deviantzombie" -> 7 - mutation;
            case "deviantevoker" -> 1;
            default -> 0;
        };
        // Forms mapped to 0, and mutations that push a divisor to 0 or below (mutation 4 for the 4
        // - mutation group), get only the vanilla hit.
        if (divisor <= 0) {
            return normalHit;
        }
        // Only the wither skeleton scales its result, by 8 + mutation on a divisor of 10.
        float multiplier = "deviantwitherskeleton".equals(id) ? 8.0F + mutation : 1.0F;
        boolean hit = LegacyEffectEvents.dealMaxHealthResult(this, target, Math.max(1, divisor), multiplier, Set.of()).didSuccessfulHit();
        if (hit && "deviantwitherskeleton".equals(id)) {
            Holder<MobEffect> nullified = LegacyWorldContent.effectHolder("nullified");
            if (nullified != null) {
                // Nullified lasts 100 + 200 * mutation ticks; the golem's vulnerability below
                // lasts 200 ticks at amplifier 1 + mutation.
                target.addEffect(new MobEffectInstance(nullified, 100 + mutation * 200));
            }
        }
        if (hit && "deviantgolem".equals(id)) {
            Holder<MobEffect> vulnerability = LegacyWorldContent.effectHolder("vulnerability");
            if (vulnerability != null) {
                target.addEffect(new MobEffectInstance(vulnerability, 200, 1 + mutation));
            }
        }
        return hit;
    }

    @Override
    public ResourceKey<LootTable> getDefaultLootTable() {
        // Mutation 3 uses the supermutant table and every other level uses the deviant table.
        ResourceLocation location = atMaxMutation() ? superMutatedDrop() : deviantDrop();
        return location == null ? null : ResourceKey.create(Registries.LOOT_TABLE, location);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
    }

    @Override
    public void onRecoveredTrueDeath() {
        // Server only, overworld only. nextInt(20) == 10 matches one value of twenty, a 5% chance
        // per true death.
        if (!level().isClientSide
                && level().dimension() == Level.OVERWORLD
                && level().getRandom().nextInt(20) == 10) {
            spawnPrimeDeviant();
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.DRAGON_BREATH, this.getX(), this.getY() + 1.0D, this.getZ(), 10, (random.nextDouble() - 0.5D) * 3.0D, 0.3D, (random.nextDouble() - 0.5D) * 3.0D, 0.15D);
            }
            // Every living player within 25 blocks gets the chat line.
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(25.0D), LivingEntity::isAlive)) {
                player.sendSystemMessage(Component.literal("Prime Deviant Azross: Stop killing my kind!").withStyle(ChatFormatting.DARK_AQUA));
            }
        }
    }

    /**
     * Places the mob registered under that id at this entity's position and rotation. It does
     * nothing if the type is not registered or creation returns null.
     */
    protected void spawnPrimeDeviant() {
        EntityType<LegacyMob> primeType = LegacyWorldContent.mobType("azross");
        if (primeType != null) {
            LegacyMob prime = primeType.create(level());
            if (prime != null) {
                prime.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
                level().addFreshEntity(prime);
            }
        }
    }

    static {
        // Each form's trade: the input item a player holds at maximum mutation and the output
        // dropped. Every count here is 1, and inputs resolve through transformationItem, so
        // vanilla ids work.
        TRANSFORMATIONS.put("deviantbat", new TransformationData("heavy_crystal", "nightglazed_crystal", 1));
        TRANSFORMATIONS.put("deviantcavespider", new TransformationData("razor_fangs", "toxin_coated_fangs", 1));
        TRANSFORMATIONS.put("deviantblaze", new TransformationData("organic_calcium", "prismatic_calcium", 1));
        TRANSFORMATIONS.put("deviantcreeper", new TransformationData("mechanicalpowercell", "superchargedcell", 1));
        TRANSFORMATIONS.put("deviantdimtrader", new TransformationData("reinforced_blade", "laser_blade", 1));
        TRANSFORMATIONS.put("deviantenderman", new TransformationData("cursedemerald", "lifeboundemerald", 1));
        TRANSFORMATIONS.put("deviantghast", new TransformationData("water_bucket", "smoldering_ghasttear", 1));
        TRANSFORMATIONS.put("deviantgolem", new TransformationData("shadow_hide", "iron_hide", 1));
        TRANSFORMATIONS.put("deviantllama", new TransformationData("prismarine_crystals", "salivated_crystals", 1));
        TRANSFORMATIONS.put("deviantmagmacube", new TransformationData("slippery_ingot", "unstable_ingot", 1));
        TRANSFORMATIONS.put("deviantpiglin", new TransformationData("synthetic_fibre", "elastic_fibre", 1));
        TRANSFORMATIONS.put("deviantskeleton", new TransformationData("frozen_ingot", "spectral_ingot", 1));
        TRANSFORMATIONS.put("deviantshulker", new TransformationData("supermutated_brew", "darkconcoction", 1));
        TRANSFORMATIONS.put("deviantskyworm", new TransformationData("celestialdiamond", "moltendiamond", 1));
        TRANSFORMATIONS.put("deviantslime", new TransformationData("organic_power_cell", "catalyzing_cell", 1));
        TRANSFORMATIONS.put("deviantslimestrider", new TransformationData("deviantmilk", "superstimulant", 1));
        TRANSFORMATIONS.put("deviantstray", new TransformationData("deviant_gold", "fractured_ingot", 1));
        TRANSFORMATIONS.put("deviantvex", new TransformationData("masterforged_ingot", "haunted_ingot", 1));
        TRANSFORMATIONS.put("deviantwitch", new TransformationData("celestialquartz", "imbuedcrystal", 1));
        TRANSFORMATIONS.put("deviantzombie", new TransformationData("stick", "plucked_eye", 1));
    }
}
