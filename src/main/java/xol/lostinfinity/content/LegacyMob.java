/*
 * Base monster whose behaviour is looked up at run time from the registry path of its own entity
 * type: the catalog definition for that path decides its AI goals, floating movement and number of
 * lives. Lives used, mutation, Cthulhu phase and barrier, statue type and owner id live in synched
 * entity data so clients see them, while caches, minion lists, animations and renderer values are
 * plain fields. consumeRecoveredLife can advance the Cthulhu phase and raise the barrier, whose
 * setter spawns statues that are registered as minions. Saving writes these values, and loading
 * replays the barrier setter before reattaching saved minions.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.item.LegacyCthulhuBarrierState;

/**
 * The mod's base mob. Everything the old class hierarchy carried is keyed by the registry id
 * (getRecoveredId) and the catalog metadata: lives, AI families, loot routes, owner and relay,
 * mutation, the Cthulhu phase/barrier/statue state, animation triggers and the per-mob flags that
 * renderers read.
 */
public class LegacyMob extends Monster {
    /**
     * Synched so clients can read lives used; its only writer is setRecoveredLivesUsed, which
     * clamps it.
     */
    private static final EntityDataAccessor<Integer> LIVES_USED = SynchedEntityData.defineId(LegacyMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MUTATION = SynchedEntityData.defineId(LegacyMob.class, EntityDataSerializers.INT);
    /**
     * Defaults to 1 and changes only for Cthulhu, through setCthulhuPhase or a loaded save.
     */
    private static final EntityDataAccessor<Integer> CTHULHU_PHASE = SynchedEntityData.defineId(LegacyMob.class, EntityDataSerializers.INT);
    /**
     * Written for any mob by setCthulhuBarrierActive, but the barrier's effects run only for
     * Cthulhu on the server.
     */
    private static final EntityDataAccessor<Boolean> CTHULHU_BARRIER = SynchedEntityData.defineId(LegacyMob.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> STATUE_TYPE = SynchedEntityData.defineId(LegacyMob.class, EntityDataSerializers.INT);
    /**
     * Holds only the owner's UUID; the entity itself is cached in the owner field and resolved
     * again when needed.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(LegacyMob.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Save key for owners of every mob outside the Cthulhu family, which uses split ownerMost and
     * ownerLeast longs instead.
     */
    private static final String OWNER_TAG = "LostInfinityOwner";
    /** Ids whose hits always pass through: holograms, ghost copies and effect shells. */
    private static final List<String> IMMATERIAL_IDS = List.of("contest_hologram", "ghostcopy", "multiverseghost", "cthulhu_death_fx", "risingphantom");

    /**
     * Filled lazily by getRecoveredId and never reset.
     */
    @Nullable
    private String recoveredId;
    /**
     * Guards the once-only true death action; it is not written to the save.
     */
    private boolean trueDeathActionDone;
    @Nullable
    private Entity owner;
    @Nullable
    private LivingEntity relay;
    /**
     * Saved only when true, under its own key.
     */
    private boolean partKnockbackImmune;
    // Cthulhu runtime state: cooldown slots 1 to 4 match the sword packet flags and are never saved.
    private final int[] barrierCooldowns = new int[5];
    /**
     * A subset of cthulhuMinions: every statue is also a minion, and removing statues takes them
     * out of both lists.
     */
    private final List<LegacyMob> statues = new ArrayList<>();
    /**
     * Registration order is kept, and the save writes minions in that order.
     */
    private final List<Entity> cthulhuMinions = new ArrayList<>();
    /**
     * Filled only by refreshCthulhuInRangePlayers, so the barrier push and sounds use the last
     * refresh.
     */
    private final List<Player> inRangePlayers = new ArrayList<>();
    private boolean cthulhuActivated;
    private int cthulhuCurrentAttack;
    private int cthulhuAttackTimer;
    /**
     * Set when a save is read for Cthulhu; no code here clears it.
     */
    private boolean cthulhuFirstSpawn;
    private boolean cthulhuEssenceCharged;
    // Animation name to {start tick, speed}; a client model plays every entry it finds.
    private final Map<String, float[]> animations = new HashMap<>();
    // Plain per-mob flags and visual values, read by damage contracts and renderers.
    private boolean grubberAwake, leerRevealed, rockwormAwake, screamerPortal, screamerInOcean, zenonReflecting;
    private boolean sourceGrowing, sourceEnlarged, ozorDecoyFading, bloodhunterRanged, screamerPincerMoving, screamerPincerMovingUp;
    private int deviantSquidEatTimer, sourceVisualStyle, urogoForm, orbiterRecentDash, galaxyColor, essenceIdolDifficulty;
    private byte starfiendScaleType, arenaEventType;
    private float sourceVisualScale = 1.0F, sandAttackSize = 1.0F, ghostCopyScale = 1.0F, ghostCopyColor = 1.0F, ghostCopyAlpha = 1.0F;
    private float ozorDecoyAlpha = 1.0F, tentacleTargetHeight;
    private boolean essenceIdolDark;
    @Nullable
    private BlockPos essenceIdolGameRef;
    @Nullable
    private Player ghostCopyPlayer;
    @Nullable
    private LivingEntity tentacleTarget;
    private int leviathanPhase, leviathanPhaseData, seaSerpentAnimation;

    public LegacyMob(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
        if (this.hasRecoveredFloatingAi()) {
            // Floating mobs get the custom move control and no gravity, and registerGoals adds the
            // flying goals to match.
            this.moveControl = new LegacyFloatingMoveControl(this);
            this.setNoGravity(true);
        }
    }

    @Override
    public void tick() {
        // A NaN or infinite motion from a bad save or a broken caller is dropped, as a projectile's is.
        Vec3 motion = this.getDeltaMovement();
        // Any single non-finite axis zeroes the whole vector before vanilla movement uses it.
        if (!Double.isFinite(motion.x) || !Double.isFinite(motion.y) || !Double.isFinite(motion.z)) this.setDeltaMovement(Vec3.ZERO);
        super.tick();
        // Barrier state is ticked after the vanilla tick, on the server and for Cthulhu only.
        if (!this.level().isClientSide && this.isCthulhu()) LegacyCthulhuBarrierState.tickBarrierState(this);
    }

    // ---- identity and catalog metadata ----

    public String getRecoveredId() {
        if (this.recoveredId == null) {
            // Only the path is kept, so types with the same path in different namespaces resolve
            // to one catalog entry.
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this.getType());
            this.recoveredId = key == null ? "" : key.getPath();
        }
        return this.recoveredId;
    }

    @Nullable
    private LegacyEntityMetadata.MobDefinition definition() {
        String id = this.getRecoveredId();
        // With no catalog entry, every AI flag reads false and the mob has 0 lives.
        return LegacyEntityMetadata.hasMob(id) ? LegacyEntityMetadata.mob(id) : null;
    }

    public boolean hasRecoveredBasicAi() {
        LegacyEntityMetadata.MobDefinition definition = this.definition();
        return definition != null && definition.basicAi();
    }

    public boolean hasRecoveredWatchAi() {
        LegacyEntityMetadata.MobDefinition definition = this.definition();
        return definition != null && definition.watchAi();
    }

    public boolean hasRecoveredFloatingAi() {
        LegacyEntityMetadata.MobDefinition definition = this.definition();
        return definition != null && definition.floatingAi();
    }

    public static int recoveredMultipleLifeDefinitionCount() {
        int count = 0;
        // Counts catalog mob ids whose definition has at least one life; ids without a definition
        // are skipped.
        for (String id : LegacyCatalog.load("mobs")) {
            if (LegacyEntityMetadata.hasMob(id) && LegacyEntityMetadata.mob(id).recoveredLives() > 0) count++;
        }
        return count;
    }

    public static int recoveredLootRouteCount() { return LegacyMobLoot.recoveredCount(); }

    public static int recoveredChanceLootRouteCount() { return LegacyMobLoot.recoveredChanceCount(); }

    public static int recoveredRandomLootRouteCount() { return LegacyMobLoot.recoveredRandomVariantCount(); }

    public List<ResourceLocation> getRecoveredLootCandidates() { return LegacyMobLoot.candidates(this.getRecoveredId()); }

    /**
     * The key is built from the route LegacyMobLoot picks for this id using the mob's own random
     * source.
     */
    @Override
    public ResourceKey<LootTable> getDefaultLootTable() {
        // Each death rolls its own route, so random and one-in-seven tables vary per kill.
        return ResourceKey.create(Registries.LOOT_TABLE, LegacyMobLoot.select(this.getRecoveredId(), this.random));
    }

    @Override
    protected void registerGoals() {
        // The AI families come from the catalog; a mob may have none, one or several of them.
        if (this.hasRecoveredBasicAi()) {
            // Lower numbers win: basic AI floats in water first, then melees, then strolls.
            this.goalSelector.addGoal(0, new FloatGoal(this));
            this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
            this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
            // Retaliates against attackers first, then hunts the nearest player it can see.
            this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
        if (this.hasRecoveredWatchAi()) {
            // Watch AI looks at players within 8 blocks and glances around when idle.
            this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
            this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        }
        if (this.hasRecoveredFloatingAi()) {
            // A mob with both basic and floating AI gets the stroll and random flight at the same
            // priority 5.
            this.goalSelector.addGoal(5, new LegacyFloatingGoals.RandomFly(this));
            this.goalSelector.addGoal(7, new LegacyFloatingGoals.LookAround(this));
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: no lives used, no mutation, phase 1, barrier down, statue type 0 and no owner.
        builder.define(LIVES_USED, 0).define(MUTATION, 0).define(CTHULHU_PHASE, 1).define(CTHULHU_BARRIER, false)
                .define(STATUE_TYPE, 0).define(OWNER, Optional.empty());
    }

    // ---- multiple lives ----

    public int getRecoveredNumberOfLives() {
        LegacyEntityMetadata.MobDefinition definition = this.definition();
        // Without a definition the mob has no lives, so hasRecoveredMultipleLives is false and
        // onFinalLife is true.
        return definition == null ? 0 : definition.recoveredLives();
    }

    public int getRecoveredLivesUsed() { return this.entityData.get(LIVES_USED); }

    /** Clamped to 0..number of lives, so a forged or stale count can never go negative or past the end. */
    public void setRecoveredLivesUsed(int used) {
        // With 5 lives, 7 is stored as 5 and -2 as 0; a mob with no lives always stores 0.
        this.entityData.set(LIVES_USED, Math.max(0, Math.min(used, this.getRecoveredNumberOfLives())));
    }

    public int getRecoveredRemainingLives() { return this.getRecoveredNumberOfLives() - this.getRecoveredLivesUsed(); }

    public boolean hasRecoveredMultipleLives() { return this.getRecoveredNumberOfLives() > 0; }

    /**
     * Also true for mobs that never had lives, since 0 minus 0 is 0.
     */
    public boolean onFinalLife() { return this.getRecoveredRemainingLives() <= 0; }

    /**
     * Spends one life; false once all are spent. For Cthulhu a spent life may open the next phase,
     * but never while the barrier is up.
     */
    public boolean consumeRecoveredLife() {
        int maximum = this.getRecoveredNumberOfLives();
        int used = this.getRecoveredLivesUsed();
        // Nothing changes when the mob has no lives or all of them are already spent.
        if (maximum <= 0 || used >= maximum) {
            return false;
        }
        this.setRecoveredLivesUsed(used + 1);
        if (this.isCthulhu() && !this.isCthulhuBarrierActive()) {
            // The ratio is taken after the life is spent. With 9 lives, the fourth spent life
            // leaves 5/9, about 0.56, and opens phase 2. The seventh leaves 2/9, about 0.22, and
            // opens phase 3, since 6/9 and 3/9 sit just above the thresholds.
            float ratio = (float) this.getRecoveredRemainingLives() / maximum;
            int phase = this.getCthulhuPhase();
            // At most one phase step per call, and phase 3 never advances further.
            if ((phase == 1 && ratio < 0.6666F) || (phase == 2 && ratio < 0.3333F)) {
                this.setCthulhuPhase(phase + 1);
                // This runs the full setter: protection, push, statues, animations and sound.
                this.setCthulhuBarrierActive(true);
            }
        }
        return true;
    }

    /** Whether this mob can take max-health damage from the attacker, by its damage contract. */
    public boolean canReceiveRecoveredMaxHealthDamage(Entity attacker) {
        return LegacyEntityDamageContracts.canBeDamaged(this, attacker);
    }

    /** A contest touch reports a player here; only contest controllers act on it. */
    public void registerContestTouch(Player player) {
    }

    public boolean didRecoveredTrueDeathAction() { return this.trueDeathActionDone; }

    public final void runRecoveredTrueDeathActionOnce() {
        if (!this.trueDeathActionDone) {
            this.trueDeathActionDone = true;
            this.onRecoveredTrueDeath();
        }
    }

    /** Runs once when the last life is gone; subclasses add their rewards and effects. */
    public void onRecoveredTrueDeath() {
        // A subclass that overrides this without calling super skips the statue removal.
        this.removeCthulhuStatues();
    }

    /** Charges the essence so the death goes through, then ends the mob at once. */
    public void essenceKill() {
        // The essence is charged and every life marked used before the death action runs, so that
        // action sees a fully spent mob.
        this.setCthulhuEssenceCharged(true);
        this.setRecoveredLivesUsed(this.getRecoveredNumberOfLives());
        this.runRecoveredTrueDeathActionOnce();
        // Discarding removes the mob without a vanilla death, so the vanilla dying and drop path
        // does not run.
        this.discard();
    }

    // ---- owner, relay and state flags ----

    public void setRecoveredOwner(@Nullable Entity owner) {
        this.owner = owner;
        // Setting null clears both the cache and the synced id.
        this.entityData.set(OWNER, owner == null ? Optional.empty() : Optional.of(owner.getUUID()));
    }

    public Optional<UUID> getRecoveredOwnerId() { return this.entityData.get(OWNER); }

    /**
     * The owner this mob was given, while it lives on in this level; otherwise, after a reload,
     * looked up again by UUID on the server.
     */
    @Nullable
    public Entity getRecoveredOwner() {
        // A cached owner is dropped once it is removed or is in another level.
        if (this.owner != null && (this.owner.isRemoved() || this.owner.level() != this.level())) this.owner = null;
        Optional<UUID> id = this.getRecoveredOwnerId();
        // Only the server can look the owner up again, and only in this mob's level; on a client
        // this returns the cache or null.
        if (this.owner == null && id.isPresent() && this.level() instanceof ServerLevel server) this.owner = server.getEntity(id.get());
        return this.owner;
    }

    public boolean isRecoveredOwnedBy(@Nullable Entity entity) {
        // Compares UUIDs only, so it works even when the owner entity is not loaded.
        return entity != null && this.getRecoveredOwnerId().map(entity.getUUID()::equals).orElse(false);
    }

    /** Runtime only: a part that forwards its lives to a controller, e.g. a turret to Cthulhu. */
    public void setRecoveredMultipleLivesRelay(@Nullable LivingEntity relay) { this.relay = relay; }

    @Nullable
    public LivingEntity getRecoveredRelay() { return this.relay; }

    public boolean isRecoveredMultipleLivesRelay() { return this.relay != null; }

    /**
     * Matched against the exact registry path, so any other id, even a longer one, does not count.
     */
    public boolean isRecoveredImmaterial() { return IMMATERIAL_IDS.contains(this.getRecoveredId()); }

    public int getRecoveredMutation() { return this.entityData.get(MUTATION); }

    /**
     * Negative mutations are stored as 0.
     */
    public void setRecoveredMutation(int mutation) { this.entityData.set(MUTATION, Math.max(0, mutation)); }

    public boolean isRecoveredPartKnockbackImmune() { return this.partKnockbackImmune; }

    public void setRecoveredPartKnockbackImmune(boolean immune) { this.partKnockbackImmune = immune; }

    public boolean isGrubberAwake() { return this.grubberAwake; }
    public void setGrubberAwake(boolean awake) { this.grubberAwake = awake; }
    public boolean isLeerRevealed() { return this.leerRevealed; }
    public void setLeerRevealed(boolean revealed) { this.leerRevealed = revealed; }
    public boolean isRockwormAwake() { return this.rockwormAwake; }
    public void setRockwormAwake(boolean awake) { this.rockwormAwake = awake; }
    public int getDeviantSquidEatTimer() { return this.deviantSquidEatTimer; }
    public void setDeviantSquidEatTimer(int timer) { this.deviantSquidEatTimer = timer; }
    public boolean hasScreamerPortal() { return this.screamerPortal; }
    public void setScreamerPortalActive(boolean active) { this.screamerPortal = active; }
    public void setScreamerInOcean(boolean inOcean) { this.screamerInOcean = inOcean; }
    public boolean isZenonReflecting() { return this.zenonReflecting; }
    public void setZenonReflecting(boolean reflecting) { this.zenonReflecting = reflecting; }
    public int getOrbiterRecentDash() { return this.orbiterRecentDash; }
    protected void setOrbiterRecentDash(int ticks) { this.orbiterRecentDash = ticks; }
    public int getUrogoForm() { return this.urogoForm; }
    public void setUrogoForm(int form) { this.urogoForm = form; }
    public int getStarfiendScaleType() { return this.starfiendScaleType; }
    public void setStarfiendScaleType(byte type) { this.starfiendScaleType = type; }
    public void setArenaEventType(byte type) { this.arenaEventType = type; }
    public void setOzorDecoyFading(boolean fading) { this.ozorDecoyFading = fading; }
    public void setBloodhunterRanged(boolean ranged) { this.bloodhunterRanged = ranged; }
    public void setTentacleTarget(@Nullable LivingEntity target) {
        this.tentacleTarget = target;
        // The height is captured at assignment, 0 for none; the getter reads the live height while
        // a target is set.
        this.tentacleTargetHeight = target == null ? 0.0F : target.getBbHeight();
    }

    public void setEssenceIdolGameRef(BlockPos gameReference, int difficulty) {
        // Neither value is written to the save.
        this.essenceIdolGameRef = gameReference;
        this.essenceIdolDifficulty = difficulty;
    }

    public void darkenEssenceIdol() { this.essenceIdolDark = true; }

    // ---- values the client reads ----

    public float getSourceVisualScale() { return this.sourceVisualScale; }
    public void setSourceVisualScale(float scale) { this.sourceVisualScale = scale; }
    public boolean isSourceGrowing() { return this.sourceGrowing; }
    public void setSourceGrowing(boolean growing) { this.sourceGrowing = growing; }
    public int getSourceVisualStyle() { return this.sourceVisualStyle; }
    public void setSourceVisualStyle(int style) { this.sourceVisualStyle = style; }
    public boolean isSourceEnlarged() { return this.sourceEnlarged; }
    public void setSourceEnlarged(boolean enlarged) { this.sourceEnlarged = enlarged; }
    public int getGalaxyColor() { return this.galaxyColor; }
    public void setGalaxyColor(int color) { this.galaxyColor = color; }
    public float getSandAttackSize() { return this.sandAttackSize; }
    public void setSandAttackSize(float size) { this.sandAttackSize = size; }
    public int getRecoveredLeviathanPhase() { return this.leviathanPhase; }
    public void setRecoveredLeviathanPhase(int phase) { this.leviathanPhase = phase; }
    public int getRecoveredLeviathanPhaseData() { return this.leviathanPhaseData; }
    public void setRecoveredLeviathanPhaseData(int data) { this.leviathanPhaseData = data; }
    public int getRecoveredSeaSerpentAnimation() { return this.seaSerpentAnimation; }
    public void setRecoveredSeaSerpentAnimation(int animation) { this.seaSerpentAnimation = animation; }
    public boolean isSourceAngry() { return this.getTarget() != null; }
    public boolean isSourceClysterAngry() { return this.isSourceAngry(); }
    public boolean isSourceReflectalDefending() { return this.zenonReflecting; }
    /**
     * True only until the first life is spent.
     */
    public boolean isSourceVycelliaEasy() { return this.getRecoveredLivesUsed() == 0; }
    /**
     * True below half of maximum health, e.g. 9 of 20.
     */
    public boolean isSourceWhisperSacrificed() { return this.getHealth() < this.getMaxHealth() * 0.5F; }
    /**
     * While targeting, true for the first 60 ticks of every 200-tick cycle: tick 450 gives 50, so
     * it spins.
     */
    public boolean isSourceDarrioSpinning() { return this.getTarget() != null && this.tickCount % 200 < 60; }
    public boolean isSourceAcidbackVolatile() { return this.getHealth() < this.getMaxHealth() * 0.25F; }
    public boolean isVilebulbVolatile() { return this.isSourceAcidbackVolatile(); }
    public boolean isShroomiteBurrowed() { return this.getTarget() == null; }
    public boolean isDroidAggressive() { return this.getTarget() != null; }
    /**
     * Mutations above 2 still read as grade 2.
     */
    public int getDroidGrade() { return Math.min(2, this.getRecoveredMutation()); }
    public int getDroidTargetLevel() { return this.getTarget() == null ? 0 : this.getDroidGrade(); }
    /**
     * Counts 0 to 19 each second while a target is set, and stays 0 otherwise.
     */
    public int getDroidAttackTime() { return this.getTarget() == null ? 0 : this.tickCount % 20; }
    public int getSourceAttackElapsed() { return this.getTarget() == null ? 0 : this.tickCount % 40; }
    /**
     * A fading decoy always reads phase 2; otherwise lives used cycle it, e.g. 4 used gives 1.
     */
    public int getSourceOzorIllusionPhase() { return this.ozorDecoyFading ? 2 : this.getRecoveredLivesUsed() % 3; }
    public float getOzorDecoyAlpha() {
        // Reading the alpha advances the fade by 0.02 per call, so a full fade takes 50 reads and
        // its speed follows how often the renderer asks.
        if (this.ozorDecoyFading) this.ozorDecoyAlpha = Math.max(0.0F, this.ozorDecoyAlpha - 0.02F);
        return this.ozorDecoyAlpha;
    }
    public boolean isSourceScreamerPincerMoving() { return this.screamerPincerMoving; }
    public void setSourceScreamerPincerMoving(boolean moving) { this.screamerPincerMoving = moving; }
    public boolean isSourceScreamerPincerMovingUp() { return this.screamerPincerMovingUp; }
    public void setSourceScreamerPincerMovingUp(boolean up) { this.screamerPincerMovingUp = up; }
    /**
     * Any damage at all drops the model to 0.7.
     */
    public float getNebulaModelAlpha() { return this.getHealth() < this.getMaxHealth() ? 0.7F : 1.0F; }
    /**
     * Runs from 0.5 at no health to 1.0 at full, e.g. 10 of 20 gives 0.75; the max of 1 keeps a
     * zero maximum from dividing by zero.
     */
    public float getMushmerraAlpha() { return 0.5F + 0.5F * this.getHealth() / Math.max(1.0F, this.getMaxHealth()); }
    public float getGalacticTerrorRenderAlpha() { return this.getTarget() == null ? 0.4F : 1.0F; }
    public float getRecoveredThundyronAlpha() { return this.getTarget() == null ? 0.0F : 1.0F; }
    /**
     * Steps through 0, 1, 2 every 40 ticks: tick 85 gives 85 / 40 = 2, and 2 % 3 = 2.
     */
    public int getRecoveredThundyronOrb() { return this.tickCount / 40 % 3; }
    public float getGrubberEyeCoverAngle() { return this.grubberAwake ? 0.0F : 1.5F; }
    /**
     * Swings between -0.3 and 0.3 with a period of about 63 ticks.
     */
    public float getTentacleAngle() { return (float) Math.sin(this.tickCount * 0.1F) * 0.3F; }
    public float getTentacleTargetHeight() { return this.tentacleTarget == null ? this.tentacleTargetHeight : this.tentacleTarget.getBbHeight(); }
    public float getSkyboosterScale() { return 1.0F + 0.1F * this.getRecoveredMutation(); }
    /**
     * Scale type 2 gives 1.5.
     */
    public float getStarfiendPhysicalScale() { return 1.0F + this.starfiendScaleType * 0.25F; }
    /**
     * Grows 0.2 per tick and stops at 8 from tick 40.
     */
    public float getPlasmaScale() { return Math.min(8.0F, this.tickCount / 5.0F); }
    public int getNuclearAnimationTick() { return this.tickCount; }
    /**
     * Outer rings turn faster, and each axis at its own rate: ring 2 turns 5, 4 and 3 per tick on
     * X, Y and Z.
     */
    public float getNuclearRotationX(int ring) { return this.tickCount * (3.0F + ring); }
    public float getNuclearRotationY(int ring) { return this.tickCount * (2.0F + ring); }
    public float getNuclearRotationZ(int ring) { return this.tickCount * (1.0F + ring); }
    public int getDeviantEvokerIndex() { return Math.min(2, this.getRecoveredMutation()); }
    public int getPlayerLimbIndex() { return this.sourceVisualStyle; }
    /**
     * Each leg is up for 10 of every 20 ticks, and each index shifts its leg by 5 ticks.
     */
    public int getRecoveredGloboonLegOffset(int index) { return (this.tickCount + index * 5) % 20 < 10 ? 1 : 0; }
    public float getRecoveredCannonRotation() { return this.getYRot(); }
    /**
     * Each spent life adds 0.5, e.g. 2 used gives 2.0.
     */
    public float getRecoveredRikarusRotationSpeed() { return 1.0F + this.getRecoveredLivesUsed() * 0.5F; }
    /**
     * Capped at form 2.
     */
    public int getRecoveredRikarusForm() { return Math.min(2, this.getRecoveredLivesUsed()); }
    public float getRecoveredRisingPhantomFaceRotation() { return this.tickCount * 4.0F; }
    public int getParticleFx() { return this.sourceVisualStyle; }
    public int getParticleFxData() { return this.getRecoveredMutation(); }

    // Ghost copies mirror a player and fade out.
    public void setRecoveredGhostCopyPlayer(@Nullable Player player) { this.ghostCopyPlayer = player; }
    @Nullable
    public Player getRecoveredGhostCopyPlayer() { return this.ghostCopyPlayer; }
    public void setRecoveredGhostCopyAppearance(float scale, float color) {
        this.ghostCopyScale = scale;
        this.ghostCopyColor = color;
    }
    /**
     * Falls 0.08 per call, reaching 0 on the 13th call from full.
     */
    public void tickRecoveredGhostCopyAlpha() { this.ghostCopyAlpha = Math.max(0.0F, this.ghostCopyAlpha - 0.08F); }
    public float getRecoveredGhostCopyScale() { return this.ghostCopyScale; }
    public float getRecoveredGhostCopyColor() { return this.ghostCopyColor; }
    public float getRecoveredGhostCopyAlpha() { return this.ghostCopyAlpha; }
    /**
     * Depends only on entity id and part, so a copy keeps the same pose every frame, within -0.5
     * to 0.5.
     */
    public float getRecoveredGhostCopyAngle(int part) { return (float) Math.sin(this.getId() * 7 + part * 13) * 0.5F; }
    /**
     * The parity of id plus part alternates direction between neighbouring parts.
     */
    public int getRecoveredGhostCopyMoveAdjustment(int part) { return (this.getId() + part) % 2 == 0 ? 1 : -1; }

    // ---- animations ----

    /** Starts an animation here and sends its event id so clients start it too. */
    protected void triggerRecoveredAnimation(String name, float speed, byte eventId) {
        // The animation starts on whichever side calls, but only the server broadcasts. The id
        // must be one that handleEntityEvent maps to the same name, or clients play something
        // else.
        this.startAnimation(name, speed);
        if (!this.level().isClientSide) {
            this.level().broadcastEntityEvent(this, eventId);
        }
    }

    private void startAnimation(String name, float speed) {
        // The two Cthulhu casts replace each other.
        if (name.startsWith("cast_")) {
            // Plain "cast" has no underscore and is left alone.
            this.animations.keySet().removeIf(other -> other.startsWith("cast_"));
        }
        // Starting a name that is already playing restarts it from the current tick.
        this.animations.put(name, new float[] {this.tickCount, speed});
    }

    @Override
    public void handleEntityEvent(byte id) {
        switch (id) {
            // Ids 100 to 112 mirror the server's triggers; 102 and 103 stop the break animations.
            case 100 -> this.startAnimation("break", 0.33F);
            case 101 -> this.startAnimation("break_idle", 1.0F);
            case 102 -> this.animations.remove("break");
            case 103 -> this.animations.remove("break_idle");
            case 104 -> this.startAnimation("recover", 1.0F);
            case 105 -> this.startAnimation("cast", 1.0F);
            case 106 -> this.startAnimation("cast_1", 1.0F);
            case 107 -> this.startAnimation("cast_2", 1.0F);
            // Two event ids each map to spawn and to death, both at half speed.
            case 108, 110 -> this.startAnimation("spawn", 0.5F);
            case 109, 111 -> this.startAnimation("death", 0.5F);
            case 112 -> this.startAnimation("idle", 0.5F);
            // Any other id keeps its vanilla meaning.
            default -> super.handleEntityEvent(id);
        }
    }

    public boolean isRecoveredAnimationPlaying(String name) { return this.animations.containsKey(name); }

    public double getRecoveredAnimationSpeed(String name) {
        float[] animation = this.animations.get(name);
        // 0 when the animation is not playing.
        return animation == null ? 0.0D : animation[1];
    }

    /** Seconds into the animation at the given client age, scaled by its speed. */
    public float getRecoveredAnimationTime(String name, float ageInTicks) {
        float[] animation = this.animations.get(name);
        // E.g. started at tick 100 with speed 0.5 and read at age 140: 40 × 0.5 / 20 = 1.0
        // seconds; an age before the start reads 0.
        return animation == null ? 0.0F : Math.max(0.0F, ageInTicks - animation[0]) * animation[1] / 20.0F;
    }

    // ---- Cthulhu phase, barrier and statues ----

    private boolean isCthulhu() { return "cthulhu".equals(this.getRecoveredId()); }

    public int getCthulhuPhase() { return this.entityData.get(CTHULHU_PHASE); }

    /** Only Cthulhu keeps a phase; every other mob reads 1. */
    public void setCthulhuPhase(int phase) {
        if (this.isCthulhu()) this.entityData.set(CTHULHU_PHASE, phase);
    }

    public boolean isCthulhuBarrierActive() { return this.entityData.get(CTHULHU_BARRIER); }

    /**
     * Every call replays its effects, even when the value does not change: raising the barrier
     * protects the boss, pushes nearby players away and adds the phase's two statues; lowering it
     * removes protection and all statues.
     */
    public void setCthulhuBarrierActive(boolean active) {
        // The value is set for every mob on either side; the rest runs only for Cthulhu on the
        // server.
        this.entityData.set(CTHULHU_BARRIER, active);
        if (!this.isCthulhu() || this.level().isClientSide) {
            return;
        }
        Holder<MobEffect> protection = LegacyWorldContent.effectHolder("protected");
        if (active) {
            // Lasts effectively forever, is not ambient and shows no particles or icon, until the
            // barrier drops.
            if (protection != null) this.addEffect(new MobEffectInstance(protection, Integer.MAX_VALUE, 0, false, false, false));
            // Refreshed first, so the push and sounds reach the players within 100 blocks at this
            // moment.
            this.refreshCthulhuInRangePlayers();
            // Persistent tentacles strengthen the wave: one tentacle doubles it.
            long tentacles = this.cthulhuMinions.stream()
                    .filter(minion -> minion instanceof LegacyMob mob && "cthulhu_tentacle_persist".equals(mob.getRecoveredId()) && minion.isAlive())
                    .count();
            for (Player player : this.inRangePlayers) {
                Vec3 offset = player.position().subtract(this.position());
                double distance = offset.length();
                // The push grows with the square of distance: a player 3 blocks east with no
                // tentacles gets x velocity 3 × 3 × 8 = 72 and y 4.5, and one tentacle doubles
                // both to 144 and 9.
                player.setDeltaMovement(offset.x * distance * 8.0D * (1 + tentacles), 4.5D * (1 + tentacles),
                        offset.z * distance * 8.0D * (1 + tentacles));
                // Marks the velocity so the server sends it to that player's client.
                player.hurtMarked = true;
            }
            int phase = this.getCthulhuPhase();
            // Phase 1 adds no statues; phase 2 adds types 0 and 1, and phase 3 or later types 2
            // and 3.
            if (phase >= 2) {
                this.spawnCthulhuStatue(phase == 2 ? 0 : 2);
                this.spawnCthulhuStatue(phase == 2 ? 1 : 3);
            }
            // Both break animations start together; the first plays at a third of normal speed.
            this.triggerRecoveredAnimation("break", 0.33F, (byte) 100);
            this.triggerRecoveredAnimation("break_idle", 1.0F, (byte) 101);
            this.playCthulhuBarrierSound("magic_weapon_12");
        } else {
            if (protection != null) this.removeEffect(protection);
            this.removeCthulhuStatues();
            // Cleared locally and by event, so clients also stop the break animations before
            // recover starts.
            this.animations.remove("break");
            this.animations.remove("break_idle");
            this.level().broadcastEntityEvent(this, (byte) 102);
            this.level().broadcastEntityEvent(this, (byte) 103);
            this.triggerRecoveredAnimation("recover", 1.0F, (byte) 104);
            this.playCthulhuBarrierSound("magic_weapon_14");
        }
    }

    private void playCthulhuBarrierSound(String id) {
        SoundEvent sound = LegacyContent.sound(id);
        if (sound == null) return;
        for (Player player : this.inRangePlayers) {
            // Played at each player's own block centre rather than at the boss, so distance from
            // the boss does not quieten it.
            Vec3 at = Vec3.atCenterOf(player.blockPosition());
            this.level().playSound(null, at.x, at.y, at.z, sound, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }

    /** Statue types 0 and 1 stand 80 blocks east and west, 2 and 3 80 blocks south and north. */
    private void spawnCthulhuStatue(int type) {
        EntityType<LegacyMob> statueType = LegacyWorldContent.mobType("celestial_statue");
        // Without a registered statue type, no statue is added.
        LegacyMob statue = statueType == null ? null : statueType.create(this.level());
        if (statue == null) return;
        double dx = type == 0 ? 80.0D : type == 1 ? -80.0D : 0.0D;
        double dz = type == 2 ? 80.0D : type == 3 ? -80.0D : 0.0D;
        // E.g. type 3 with the boss at x 10, z 20 lands at x 10, z -60, at the boss's height.
        statue.moveTo(this.getX() + dx, this.getY(), this.getZ() + dz, 0.0F, 0.0F);
        statue.setCelestialStatueType(type);
        statue.setRecoveredOwner(this);
        this.level().addFreshEntity(statue);
        // Registration also files it under statues when its registry id is celestial_statue.
        this.registerCthulhuMinion(statue);
    }

    private void removeCthulhuStatues() {
        // A copy is iterated so the list is not walked while statues are discarded.
        for (LegacyMob statue : List.copyOf(this.statues)) {
            statue.discard();
        }
        // Statues leave the minion list as well, so the next save does not write them.
        this.cthulhuMinions.removeAll(this.statues);
        this.statues.clear();
    }

    public List<LegacyMob> getCthulhuStatues() { return List.copyOf(this.statues); }

    /** Keeps minions in registration order for saving; celestial statues are also listed as statues. */
    public void registerCthulhuMinion(@Nullable Entity entity) {
        // Null and already registered entities are ignored.
        if (entity == null || this.cthulhuMinions.contains(entity)) return;
        this.cthulhuMinions.add(entity);
        if (entity instanceof LegacyMob mob && "celestial_statue".equals(mob.getRecoveredId())) {
            this.statues.add(mob);
        }
    }

    public int getCelestialStatueType() { return this.entityData.get(STATUE_TYPE); }

    public void setCelestialStatueType(int type) { this.entityData.set(STATUE_TYPE, type); }

    public double getCelestialStatueRotation() {
        return switch (this.getCelestialStatueType()) {
            // Types 0 and 1 face opposite ways, 2 turns half round, and 3 or any other value reads
            // 0.
            case 0 -> 90.0D;
            case 1 -> -90.0D;
            case 2 -> 180.0D;
            default -> 0.0D;
        };
    }

    public Vec3 getCelestialStatueBeamOriginOffset() {
        int type = this.getCelestialStatueType();
        // Types 1 and 3 put the beam origin 8 to one side, 0 and 2 to the other, both 25.5 up.
        return type == 1 || type == 3 ? new Vec3(8.0D, 25.5D, 0.0D) : new Vec3(-8.0D, 25.5D, 0.0D);
    }

    /** Flag 5 sets all four slots at once. */
    public void setCthulhuBarrierCooldown(int flag, int cooldown) {
        // Flags other than 1 to 5 are ignored; index 0 is never written.
        if (flag == 5) {
            for (int slot = 1; slot <= 4; slot++) this.barrierCooldowns[slot] = cooldown;
        } else if (flag >= 1 && flag <= 4) {
            this.barrierCooldowns[flag] = cooldown;
        }
    }

    /**
     * Out-of-range flags read 0.
     */
    public int getCthulhuBarrierCooldown(int flag) { return flag >= 1 && flag <= 4 ? this.barrierCooldowns[flag] : 0; }

    public void applyCthulhuBarrierKnockback() {
        // Every player in the server level is passed in; the called method filters them by
        // distance.
        if (this.level() instanceof ServerLevel server) this.applyCthulhuBarrierKnockbackTo(server.players());
    }

    /** Pushes players inside the 48-block shell outward, measured as the barrier sword check measures it. */
    public void applyCthulhuBarrierKnockbackTo(Iterable<? extends Player> players) {
        for (Player player : players) {
            double dx = this.getX() - player.blockPosition().getX();
            double dy = this.getY() - this.blockPosition().getY();
            double dz = this.getZ() - player.blockPosition().getZ();
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) >= 48.0D) continue;
            Vec3 offset = player.position().subtract(this.position());
            double distance = (float) offset.length();
            // E.g. a player 10 blocks east is pushed with x velocity 10 × 10 × 2 = 200 and y 1.5.
            player.setDeltaMovement(offset.x * distance * 2.0D, 1.5D, offset.z * distance * 2.0D);
            player.hurtMarked = true;
        }
    }

    public void refreshCthulhuInRangePlayers() {
        this.inRangePlayers.clear();
        // The search area is the boss's box grown 100 blocks on every side, so it is a box, not a
        // sphere.
        this.inRangePlayers.addAll(this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(100.0D), Entity::isAlive));
    }

    public int getCthulhuInRangePlayerCount() { return this.inRangePlayers.size(); }

    public boolean isCthulhuActivated() { return this.cthulhuActivated; }
    public void setCthulhuActivated(boolean activated) { this.cthulhuActivated = activated; }
    public int getCthulhuCurrentAttack() { return this.cthulhuCurrentAttack; }
    public void setCthulhuCurrentAttack(int attack) { this.cthulhuCurrentAttack = attack; }
    public int getCthulhuAttackTimer() { return this.cthulhuAttackTimer; }
    public void setCthulhuAttackTimer(int timer) { this.cthulhuAttackTimer = timer; }
    /** True only for a Cthulhu read back from a save; never saved itself. */
    public boolean isCthulhuFirstSpawn() { return this.cthulhuFirstSpawn; }
    /** Runtime only, so a reload always starts uncharged. */
    public boolean isCthulhuEssenceCharged() { return this.cthulhuEssenceCharged; }
    public void setCthulhuEssenceCharged(boolean charged) { this.cthulhuEssenceCharged = charged; }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        Holder<MobEffect> protection = LegacyWorldContent.effectHolder("protected");
        // A freshly spawned Cthulhu is briefly protected while its arena settles.
        if (this.isCthulhu() && !this.level().isClientSide && protection != null && !this.isCthulhuBarrierActive()) {
            this.addEffect(new MobEffectInstance(protection, 320, 0, false, false, false));
        }
    }

    // ---- helpers shared by the subclasses ----

    protected void playRecoveredSound(String id, float volume) { this.playRecoveredSound(id, volume, 1.0F); }

    protected void playRecoveredSound(String id, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        // Unknown sound ids play nothing.
        if (sound != null) this.playSound(sound, volume, pitch);
    }

    /** Creates the named projectile at origin moving with velocity, owned by this mob; null if unknown. */
    @Nullable
    protected LegacyProjectile spawnRecoveredProjectile(String id, Vec3 origin, Vec3 velocity) {
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(id);
        LegacyProjectile projectile = type == null ? null : type.create(this.level());
        if (projectile == null) return null;
        // Thrower, position and velocity are all set before the projectile enters the level.
        projectile.setThrower(this);
        projectile.setPos(origin.x, origin.y, origin.z);
        projectile.setDeltaMovement(velocity);
        this.level().addFreshEntity(projectile);
        return projectile;
    }

    @Nullable
    protected LegacyMob spawnRecoveredMob(String id, Vec3 position) {
        EntityType<LegacyMob> type = LegacyWorldContent.mobType(id);
        LegacyMob mob = type == null ? null : type.create(this.level());
        if (mob == null) return null;
        // The new mob takes this mob's yaw with pitch 0 and is owned by it before being added.
        mob.moveTo(position.x, position.y, position.z, this.getYRot(), 0.0F);
        mob.setRecoveredOwner(this);
        this.level().addFreshEntity(mob);
        return mob;
    }

    /** The plain melee hit, bypassing any override of doHurtTarget in the subclass. */
    protected boolean performRecoveredVanillaAttack(Entity target) { return super.doHurtTarget(target); }

    /** Sends a chat line to every player within 64 blocks, as the celestial bosses taunt. */
    protected void messageCelestialBossPlayers(String message) {
        // The search area is a box grown 64 blocks on every side, so its corners reach beyond 64
        // blocks.
        for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(64.0D))) {
            player.sendSystemMessage(Component.literal(message));
        }
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written only for mobs that have lives, and always then, even when none are used.
        if (this.hasRecoveredMultipleLives()) tag.putInt("LivesUsed", this.getRecoveredLivesUsed());
        // A zero mutation is omitted and reads back as 0.
        if (this.getRecoveredMutation() != 0) tag.putInt("LostInfinityMutation", this.getRecoveredMutation());
        if (this.partKnockbackImmune) tag.putBoolean("LostInfinityPartKnockbackImmune", true);
        this.getRecoveredOwnerId().ifPresent(owner -> {
            // The Cthulhu family keeps the old split UUID keys.
            if ("celestial_statue".equals(this.getRecoveredId()) || this.getRecoveredId().startsWith("cthulhu_")) {
                tag.putLong("ownerMost", owner.getMostSignificantBits());
                tag.putLong("ownerLeast", owner.getLeastSignificantBits());
            } else {
                tag.putUUID(OWNER_TAG, owner);
            }
        });
        if (this.isCthulhu()) {
            tag.putInt("phase", this.getCthulhuPhase());
            tag.putBoolean("barrier", this.isCthulhuBarrierActive());
            tag.putBoolean("activated", this.cthulhuActivated);
            tag.putInt("currentAttack", this.cthulhuCurrentAttack);
            tag.putInt("attackTimer", this.cthulhuAttackTimer);
            ListTag minions = new ListTag();
            for (Entity minion : this.cthulhuMinions) {
                // Removed minions are left out of the list.
                if (minion.isRemoved()) continue;
                CompoundTag entry = new CompoundTag();
                // Each minion is saved as its UUID split into M and L longs.
                entry.putLong("M", minion.getUUID().getMostSignificantBits());
                entry.putLong("L", minion.getUUID().getLeastSignificantBits());
                minions.add(entry);
            }
            tag.put("minions", minions);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without the key, lives used keep their current value.
        if (tag.contains("LivesUsed")) this.setRecoveredLivesUsed(tag.getInt("LivesUsed"));
        this.setRecoveredMutation(tag.getInt("LostInfinityMutation"));
        this.partKnockbackImmune = tag.getBoolean("LostInfinityPartKnockbackImmune");
        // The cached entity is dropped so getRecoveredOwner resolves the loaded UUID; with neither
        // owner key present, the synced id is left as it was.
        this.owner = null;
        if (tag.hasUUID(OWNER_TAG)) {
            this.entityData.set(OWNER, Optional.of(tag.getUUID(OWNER_TAG)));
        } else if (tag.contains("ownerMost", Tag.TAG_LONG)) {
            this.entityData.set(OWNER, Optional.of(new UUID(tag.getLong("ownerMost"), tag.getLong("ownerLeast"))));
        }
        // Every Cthulhu key below is ignored for other mobs.
        if (!this.isCthulhu()) return;
        // A missing phase reads as a raw 0, not the default of 1.
        this.entityData.set(CTHULHU_PHASE, tag.getInt("phase"));
        this.cthulhuActivated = tag.getBoolean("activated");
        this.cthulhuCurrentAttack = tag.getInt("currentAttack");
        this.cthulhuAttackTimer = tag.getInt("attackTimer");
        this.cthulhuFirstSpawn = true;
        // The setter is replayed first, so its fresh statues come before the saved minions.
        this.setCthulhuBarrierActive(tag.getBoolean("barrier"));
        // Saved minions are reattached only if they are already loaded in this server level; the
        // rest are dropped and left out of the next save.
        if (this.level() instanceof ServerLevel server) {
            ListTag minions = tag.getList("minions", Tag.TAG_COMPOUND);
            for (int index = 0; index < minions.size(); index++) {
                CompoundTag entry = minions.getCompound(index);
                Entity minion = server.getEntity(new UUID(entry.getLong("M"), entry.getLong("L")));
                if (minion != null && !minion.isRemoved()) this.registerCthulhuMinion(minion);
            }
        }
    }
}
