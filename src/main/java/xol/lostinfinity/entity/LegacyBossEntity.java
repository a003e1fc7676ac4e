/*
 * Extends LegacyMob with synchronized boss state: a health-driven phase from 1 to 4, plus per-boss
 * forms and flags that are read and written only when the recovered id matches. On the server,
 * die() records the form, target and position first, then dispatches on the id to respawn the next
 * stage or spawn an infinity stone before vanilla death runs. onRecoveredTrueDeath hands out the
 * final per-id rewards. tick recomputes the phase and periodically spawns restoration crystals,
 * and the save methods mirror the synchronized fields into NBT keyed by id.
 */
package xol.lostinfinity.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

public class LegacyBossEntity extends LegacyMob {
    // Shared boss handling: phase synchronization, save data, and boss-death hooks.

    private static final int MIN_BOSS_PHASE = 1;
    /**
     * Bounds used by setBossPhase's clamp; updateBossPhase only produces values in this range.
     */
    private static final int MAX_BOSS_PHASE = 4;
    /**
     * Every boss id shares these synchronized slots, but each accessor below is only touched when
     * getRecoveredId matches its owner, so unused slots keep their defaults.
     */
    private static final EntityDataAccessor<Integer> BOSS_PHASE = SynchedEntityData.defineId(LegacyBossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RIKARUS_FORM = SynchedEntityData.defineId(LegacyBossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RIKARUS_SPINNING = SynchedEntityData.defineId(LegacyBossEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DROID_BOSS_FORM = SynchedEntityData.defineId(LegacyBossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DARRIO_SPINNING = SynchedEntityData.defineId(LegacyBossEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> VYCELLIA_EASY = SynchedEntityData.defineId(LegacyBossEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> OZOR_ILLUSION_PHASE = SynchedEntityData.defineId(LegacyBossEntity.class, EntityDataSerializers.INT);

    public LegacyBossEntity(EntityType<? extends LegacyBossEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every accessor declared above must be defined here, or later get/set calls on it fail.
        // The phase starts at 1, forms at 0, and the Vycellia flag starts true.
        builder.define(BOSS_PHASE, 1);
        builder.define(RIKARUS_FORM, 0);
        builder.define(RIKARUS_SPINNING, false);
        builder.define(DROID_BOSS_FORM, 0);
        builder.define(DARRIO_SPINNING, false);
        builder.define(VYCELLIA_EASY, true);
        builder.define(OZOR_ILLUSION_PHASE, 0);
    }

    public int getBossPhase() {
        return entityData.get(BOSS_PHASE);
    }

    public void setBossPhase(int phase) {
        // Out-of-range input is clamped rather than rejected: 7 stores 4, and 0 stores 1.
        entityData.set(BOSS_PHASE, Mth.clamp(phase, MIN_BOSS_PHASE, MAX_BOSS_PHASE));
    }

    public int getRikarusForm() {
        // Returns 0 for any other id, whatever the slot holds, so callers need no id check of
        // their own.
        return "rikarus".equals(getRecoveredId()) ? entityData.get(RIKARUS_FORM) : 0;
    }

    public void setRikarusForm(int form) {
        if ("rikarus".equals(getRecoveredId())) {
            // The form counts stages already lost, from 0 to 9; 9 is the final stage in
            // handleRikarusDeath, so values beyond it are clamped away.
            entityData.set(RIKARUS_FORM, Math.max(0, Math.min(9, form)));
        }
    }

    public boolean isRikarusSpinning() {
        return "rikarus".equals(getRecoveredId()) && entityData.get(RIKARUS_SPINNING);
    }

    public void setRikarusSpinning(boolean spinning) {
        if ("rikarus".equals(getRecoveredId())) {
            entityData.set(RIKARUS_SPINNING, spinning);
        }
    }

    public boolean isDarrioSpinning() {
        return "darrio".equals(getRecoveredId()) && entityData.get(DARRIO_SPINNING);
    }

    public void setDarrioSpinning(boolean spinning) {
        if ("darrio".equals(getRecoveredId())) {
            entityData.set(DARRIO_SPINNING, spinning);
        }
    }

    public boolean isVycelliaEasy() {
        return "vycellia".equals(getRecoveredId()) && entityData.get(VYCELLIA_EASY);
    }

    public void setVycelliaEasy(boolean easy) {
        if ("vycellia".equals(getRecoveredId())) {
            entityData.set(VYCELLIA_EASY, easy);
        }
    }

    public int getOzorIllusionPhase() {
        return "ozor".equals(getRecoveredId()) ? entityData.get(OZOR_ILLUSION_PHASE) : 0;
    }

    public void setOzorIllusionPhase(int phase) {
        if ("ozor".equals(getRecoveredId())) {
            // The phase is clamped to 0..2. On the server it is also copied into persistent data
            // under a different key from the save key, because consumeRecoveredLife reads it from
            // there.
            int safePhase = Mth.clamp(phase, 0, 2);
            entityData.set(OZOR_ILLUSION_PHASE, safePhase);
            if (!level().isClientSide) {
                getPersistentData().putInt("OzorIllusionPhase", safePhase);
            }
        }
    }

    public int getDroidBossForm() {
        return "droidboss".equals(getRecoveredId()) ? entityData.get(DROID_BOSS_FORM) : 0;
    }

    public void setDroidBossForm(int form) {
        if ("droidboss".equals(getRecoveredId())) {
            // Only two forms exist: 0 for the single starting droid and 1 for the copies that
            // handleDroidBossDeath spawns.
            entityData.set(DROID_BOSS_FORM, Mth.clamp(form, 0, 1));
        }
    }

    /**
     * Exposes the id-gated values through LegacyMob's hooks, so code holding only a LegacyMob
     * still sees 0 or false for the other ids.
     */
    @Override public int getRecoveredRikarusForm() { return getRikarusForm(); }
    @Override public boolean isSourceDarrioSpinning() { return isDarrioSpinning(); }
    @Override public boolean isSourceVycelliaEasy() { return isVycelliaEasy(); }
    @Override public int getSourceOzorIllusionPhase() { return getOzorIllusionPhase(); }

    /**
     * Undoes one lost stage, for example form 3 becomes 2. Returns false without doing anything
     * when the id differs or the form is already 0. The message always reports 100% whatever form
     * remains.
     */
    public boolean gainRikarusFormBack() {
        if (!"rikarus".equals(getRecoveredId())) {
            return false;
        }
        int lostForms = getRikarusForm();
        if (lostForms <= 0) {
            return false;
        }
        setRikarusForm(lostForms - 1);
        // Only living players inside the transition arena box receive the message.
        for (Player player : level().getEntitiesOfClass(Player.class, transitionArena(), LivingEntity::isAlive)) {
            player.sendSystemMessage(Component.literal("Rikarus is at 100% health"));
        }
        return true;
    }

    @Override
    public boolean consumeRecoveredLife() {
        // The parent decides whether a life is used. The Ozor reset runs only after a successful
        // use while the persisted illusion phase is 2.
        boolean consumed = super.consumeRecoveredLife();
        if (consumed && "ozor".equals(getRecoveredId()) && getPersistentData().getInt("OzorIllusionPhase") == 2) {
            getPersistentData().putInt("OzorIllusionPhase", 0);
            // Clears the synchronized copy as well; the setter writes persistent data again, which
            // is harmless.
            setOzorIllusionPhase(0);
            getPersistentData().putInt("OzorFireMode", 0);
            getPersistentData().putInt("OzorNextFormTimer", 200);
            getPersistentData().putInt("OzorIllusionCooldown", 500);
            setNoAi(false);
            setTarget(null);
            // Every ozordecoy mob in this fixed box starts fading, not only those spawned by this
            // entity.
            for (LegacyMob decoy : level().getEntitiesOfClass(LegacyMob.class, new AABB(-3.0, 60.0, -149.0, 52.0, 85.0, -36.0),
                    mob -> "ozordecoy".equals(mob.getRecoveredId()))) {
                decoy.setOzorDecoyFading(true);
            }
        }
        return consumed;
    }

    @Override
    public void die(DamageSource cause) {
        // Transition-based bosses revive here before vanilla death handling runs.
        String id = getRecoveredId();
        // Form, target and position are captured before super.die, so the handlers work from the
        // state at the moment of death.
        int rikarusStage = getRikarusForm();
        int droidForm = getDroidBossForm();
        int urogoForm = getUrogoForm();
        LivingEntity previousTarget = getTarget();
        double deathX = getX();
        double deathY = getY();
        double deathZ = getZ();
        float deathYaw = getYRot();

        // Only server levels run the transition handlers; ids without a case fall through and die
        // normally.
        if (!level().isClientSide && level() instanceof ServerLevel server) {
            switch (id) {
                case "rikarus" -> handleRikarusDeath(server, rikarusStage, deathX, deathY, deathZ, deathYaw);
                case "droidboss" -> handleDroidBossDeath(server, droidForm, previousTarget);
                case "urogo" -> handleUrogoDeath(server, urogoForm, deathX, deathY, deathZ, deathYaw);
                default -> {
                }
            }
        }
        // Vanilla death runs after any replacement stage has been added to the world.
        super.die(cause);
        // The persistent flag makes sure the Elara stone spawns once even if die is reached again.
        // Any mutation above 0 selects stone type 1, otherwise 0, and no arena card is dropped.
        if (!level().isClientSide && "elara".equals(id) && !getPersistentData().getBoolean("ElaraRewardSpawned")) {
            getPersistentData().putBoolean("ElaraRewardSpawned", true);
            if (level() instanceof ServerLevel server) {
                spawnLegacyStone(server, getRecoveredMutation() > 0 ? 1 : 0, false);
            }
        }
    }

    /**
     * A fresh box on each call, shared by the transition messages and the droid and Urogo counts.
     */
    private static AABB transitionArena() {
        return new AABB(-3.0, 60.0, -145.0, 52.0, 85.0, -40.0);
    }

    /**
     * Compares only the path of the dimension key, so the namespace is ignored.
     */
    private boolean isCelestialVoid() {
        return level().dimension().location().getPath().equals("celestialvoid");
    }

    private void messageTransitionPlayers(ServerLevel server, String message) {
        for (Player player : server.getEntitiesOfClass(Player.class, transitionArena(), LivingEntity::isAlive)) {
            player.sendSystemMessage(Component.literal(message));
        }
    }

    /**
     * Form 0 splits into twelve form-1 copies at fixed points, each aimed at the dying droid's
     * last target. A dying form-1 droid spawns Urogo only when at most one droid is left in the
     * arena and no Urogo is already there.
     */
    private void handleDroidBossDeath(ServerLevel server, int form, @Nullable LivingEntity previousTarget) {
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("droidboss");
        if (type == null) {
            return;
        }
        if (form == 0) {
            double[][] positions = {
                    {10.0, 61.2, -79.0}, {10.0, 61.2, -87.0}, {10.0, 61.2, -94.0}, {10.0, 61.2, -102.0},
                    {41.0, 61.2, -79.0}, {41.0, 61.2, -87.0}, {41.0, 61.2, -94.0}, {41.0, 61.2, -102.0},
                    {34.0, 61.2, -79.0}, {34.0, 61.2, -102.0}, {17.0, 61.2, -79.0}, {17.0, 61.2, -102.0}
            };
            for (double[] spawn : positions) {
                LegacyMob droid = type.create(server);
                if (droid != null) {
                    droid.moveTo(spawn[0], spawn[1], spawn[2], getYRot(), 0.0F);
                    // Form and target are set only when the created mob is a LegacyBossEntity; any
                    // other result spawns with defaults.
                    if (droid instanceof LegacyBossEntity boss) {
                        boss.setDroidBossForm(1);
                        boss.setTarget(previousTarget);
                    }
                    server.addFreshEntity(droid);
                }
            }
            messageTransitionPlayers(server, "Familiar Voice: You didn't really think this would be that easy?");
            return;
        }
        // The count has no filter on liveness or form. The dying droid has not been removed yet,
        // so it may be part of this count.
        int droids = server.getEntitiesOfClass(LegacyMob.class, transitionArena(), mob -> "droidboss".equals(mob.getRecoveredId())).size();
        boolean urogoPresent = !server.getEntitiesOfClass(LegacyMob.class, transitionArena(), mob -> "urogo".equals(mob.getRecoveredId())).isEmpty();
        if (droids <= 1 && !urogoPresent) {
            // Urogo spawns in form 1 at the arena centre, so its own death later takes the stone
            // branch of handleUrogoDeath.
            LegacyMob urogo = LegacyWorldContent.mobType("urogo") == null ? null : LegacyWorldContent.mobType("urogo").create(server);
            if (urogo != null) {
                urogo.moveTo(25.5, 62.2, -90.0, getYRot(), 0.0F);
                urogo.setUrogoForm(1);
                server.addFreshEntity(urogo);
                messageTransitionPlayers(server, "Urogo: Enough of this! Just surrender.");
            }
        }
    }

    private void handleRikarusDeath(ServerLevel server, int stage, double x, double y, double z, float yaw) {
        if (!isCelestialVoid()) {
            return;
        }
        // Stages 0 to 8 respawn a fresh Rikarus one stage further on. The message follows 90 -
        // stage*10, so stage 0 reports 90% and stage 8 reports 10%. Stage 9 drops stone 4 with a
        // card at the recorded death spot.
        if (stage < 9) {
            messageTransitionPlayers(server, "Rikarus is at " + (90 - stage * 10) + "% health");
            EntityType<LegacyMob> type = LegacyWorldContent.mobType("rikarus");
            if (type == null) {
                return;
            }
            BlockPos spawnPos = null;
            // Tries up to 512 random air blocks at y 63 with x in 0..29 and z in -140..-61. If
            // every try is solid, it falls back to the fixed point below.
            for (int attempt = 0; attempt < 512; attempt++) {
                BlockPos candidate = new BlockPos(random.nextInt(30), 63, -140 + random.nextInt(80));
                if (server.isEmptyBlock(candidate)) {
                    spawnPos = candidate;
                    break;
                }
            }
            if (spawnPos == null) {
                spawnPos = new BlockPos(15, 63, -100);
            }
            LegacyMob next = type.create(server);
            if (next != null) {
                next.moveTo(spawnPos.getX(), spawnPos.getY(), spawnPos.getZ(), yaw, 0.0F);
                if (next instanceof LegacyBossEntity boss) {
                    boss.setRikarusForm(stage + 1);
                }
                server.addFreshEntity(next);
            }
            return;
        }
        // The stone appears at the coordinates captured before death, not at the entity's current
        // position.
        spawnLegacyStoneAt(server, 4, true, x, y, z, yaw);
    }

    private void handleUrogoDeath(ServerLevel server, int form, double x, double y, double z, float yaw) {
        if (!isCelestialVoid()) {
            return;
        }
        // Form 0 hands over to an arena event of type 0 at the arena centre. Any other form ends
        // with stone 2 and an arena card at the death spot.
        if (form == 0) {
            EntityType<LegacyMob> type = LegacyWorldContent.mobType("arenaevent");
            LegacyMob event = type == null ? null : type.create(server);
            if (event != null) {
                event.moveTo(25.5, 62.2, -90.0, yaw, 0.0F);
                event.setArenaEventType((byte) 0);
                server.addFreshEntity(event);
            }
            messageTransitionPlayers(server, "Urogo: I'm not done with you yet.");
            return;
        }
        spawnLegacyStoneAt(server, 2, true, x, y, z, yaw);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Floating comes first, then looking at players within 30 blocks, then
        // the optional melee goal.
        goalSelector.addGoal(0, new FloatGoal(this));
        if (usesLegacyMeleeGoal()) {
            goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        }
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 30.0F));
        // Retaliating against whatever hurt it comes before picking the nearest player; the true
        // flag requires line of sight to that player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, Player.class, true));
    }

    private boolean usesLegacyMeleeGoal() {
        return switch (getRecoveredId()) {
            // Stationary/event entities should not use vanilla melee.
            case "atlascrystal", "atlasspire", "ozordecoy", "sentrycrystal" -> false;
            default -> true;
        };
    }

    @Override
    public void tick() {
        super.tick();
        // On the client, a dying or removed Rikarus emits 24 dragon-breath particles per tick.
        // They are spread over the bounding box and move outward and downward.
        if (level().isClientSide && "rikarus".equals(getRecoveredId()) && (getHealth() <= 0.0F || isRemoved())) {
            for (int index = 0; index < 24; index++) {
                level().addParticle(ParticleTypes.DRAGON_BREATH, getX() + (random.nextDouble() - 0.5) * getBbWidth(),
                        getY() + random.nextDouble() * getBbHeight() - 0.25, getZ() + (random.nextDouble() - 0.5) * getBbWidth(),
                        (random.nextDouble() - 0.5) * 2.0, -random.nextDouble(), (random.nextDouble() - 0.5) * 2.0);
            }
        }
        // The phase is recomputed only on the server and only while alive; clients receive it
        // through the synchronized slot.
        if (!level().isClientSide && getHealth() > 0.0F) {
            updateBossPhase();
        }
        // Fires when tickCount is 80, 480, 880 and so on, every 400 ticks, and only after at least
        // one stage is lost. Forms 1 to 4 spawn one crystal each time, and forms 5 to 9 spawn
        // three.
        if (!level().isClientSide && "rikarus".equals(getRecoveredId()) && getRikarusForm() > 0 && (tickCount + 320) % 400 == 0) {
            int count = getRikarusForm() < 5 ? 1 : 3;
            EntityType<LegacyMob> type = LegacyWorldContent.mobType("restorationcrystal");
            if (type != null && level() instanceof ServerLevel server) {
                playRecoveredSound("rikarus_crystal", 3.0F, 1.0F);
                for (int index = 0; index < count; index++) {
                    LegacyMob crystal = type.create(server);
                    if (crystal != null) {
                        int attempts = 0;
                        int x;
                        int z;
                        // Picks up to 256 random spots in the same area as the Rikarus respawn. A
                        // spot that is still solid after the last try causes the created crystal
                        // to be discarded instead of spawned.
                        do {
                            x = random.nextInt(30);
                            z = random.nextInt(80);
                            attempts++;
                        } while (!server.isEmptyBlock(new BlockPos(x, 63, -140 + z)) && attempts < 256);
                        if (!server.isEmptyBlock(new BlockPos(x, 63, -140 + z))) {
                            crystal.discard();
                        } else {
                            crystal.moveTo(x, 63.0, -140 + z, 0.0F, 0.0F);
                            server.addFreshEntity(crystal);
                        }
                    }
                }
                String[] messages = {"Rise my crystals! Heal me.", "With my crystals I am unkillable!", "Crystals, give me life!"};
                // One of the three taunts is chosen at random and sent through
                // messageCelestialBossPlayers.
                String message = messages[random.nextInt(messages.length)];
                messageCelestialBossPlayers("Rikarus: " + message);
            }
        }
    }

    @Override
    public void onRecoveredTrueDeath() {
        // Nothing happens on the client. Most ids spawn a numbered stone plus an arena card at the
        // current position; velo and puzzlemaster have their own rewards, and unlisted ids get
        // nothing.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        switch (getRecoveredId()) {
            case "nuxuro" -> spawnLegacyStone(server, 5, true);
            case "rikarus" -> spawnLegacyStone(server, 4, true);
            case "barul" -> {
                // The chain is looked up by its stored UUID and discarded before the reward
                // spawns.
                LegacyProjectile chain = resolveChain(server);
                if (chain != null) {
                    chain.discard();
                }
                spawnLegacyStone(server, 14, true);
            }
            case "darrio" -> spawnLegacyStone(server, 7, true);
            case "velo" -> clearVeloArena(server);
            case "arash" -> spawnLegacyStone(server, 6, true);
            case "vycellia" -> {
                // An easy Vycellia spawns a hard rematch rather than dropping a reward. The
                // rematch is marked hard, and only a non-easy death drops stone 10.
                if (isVycelliaEasy()) {
                    EntityType<LegacyMob> type = LegacyWorldContent.mobType("vycellia");
                    LegacyMob rematch = type == null ? null : type.create(server);
                    if (rematch != null) {
                        // The rematch is set to non-easy, so its own true death takes the else
                        // branch and drops stone 10.
                        rematch.moveTo(24.5, 65.0, -92.5, 0.0F, 0.0F);
                        ((LegacyBossEntity) rematch).setVycelliaEasy(false);
                        server.addFreshEntity(rematch);
                        messageCelestialBossPlayers("Vycellia: I told you, my army is Eternal!");
                    }
                } else {
                    spawnLegacyStone(server, 10, true);
                }
            }
            case "ozor" -> spawnLegacyStone(server, 11, true);
            case "alestria" -> spawnLegacyStone(server, 8, true);
            case "puzzlemaster" -> {
                messageCelestialBossPlayers("I never truly die. I am everywhere...");
                Item transmitter = LegacyContent.item("interspace_transmitter");
                if (transmitter != null) {
                    spawnAtLocation(new ItemStack(transmitter));
                }
            }
            case "thundyron" -> spawnLegacyStone(server, 12, true);
            default -> {
            }
        }
    }

    @Nullable
    private LegacyProjectile resolveChain(ServerLevel server) {
        // Returns null when no UUID is stored, when no entity with that UUID is found, or when the
        // entity is not a LegacyProjectile.
        if (!getPersistentData().hasUUID("BarulChain")) {
            return null;
        }
        Entity entity = server.getEntity(getPersistentData().getUUID("BarulChain"));
        return entity instanceof LegacyProjectile projectile ? projectile : null;
    }

    private void spawnLegacyStone(ServerLevel server, int stoneType, boolean arenaCard) {
        // Uses the entity's current position and yaw.
        spawnLegacyStoneAt(server, stoneType, arenaCard, getX(), getY(), getZ(), getYRot());
    }

    private void spawnLegacyStoneAt(ServerLevel server, int stoneType, boolean arenaCard, double x, double y, double z, float yaw) {
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("infinitystone");
        if (type != null) {
            LegacyMob entity = type.create(server);
            // The stone spawns only if the created entity is a LegacyInfinityStoneEntity. The
            // arena card below is dropped either way, at this entity's position rather than at x,
            // y, z.
            if (entity instanceof LegacyInfinityStoneEntity stone) {
                stone.setStoneType(stoneType);
                stone.moveTo(x, y, z, yaw, 0.0F);
                server.addFreshEntity(stone);
            }
        }
        if (arenaCard) {
            Item card = LegacyContent.item("arenacard");
            if (card != null) {
                spawnAtLocation(new ItemStack(card));
            }
        }
    }

    private void clearVeloArena(ServerLevel server) {
        // Covers three fixed rooms side by side. Each living player found is teleported to the
        // same return point and given one card directly, instead of a card dropped in the world.
        for (AABB room : java.util.List.of(new AABB(0.0, 59.0, -180.0, 18.0, 68.0, -160.0),
                new AABB(20.0, 59.0, -180.0, 38.0, 68.0, -160.0),
                new AABB(40.0, 59.0, -180.0, 58.0, 68.0, -160.0))) {
            for (Player player : server.getEntitiesOfClass(Player.class, room, LivingEntity::isAlive)) {
                player.teleportTo(25.5, 61.2, -73.0);
                Item card = LegacyContent.item("arenacard");
                if (card != null) {
                    player.addItem(new ItemStack(card));
                }
            }
        }
        // The Velo stone comes without a dropped card, since the players already received theirs.
        spawnLegacyStone(server, 3, false);
    }

    protected void updateBossPhase() {
        // Thresholds run from the lowest: below 0.25 gives 4, below 0.5 gives 3, below 0.75 gives
        // 2, otherwise 1. For example, 30 of 100 health gives 0.3 and phase 3. Healing can move
        // the phase back down.
        float ratio = getHealth() / getMaxHealth();
        int newPhase = 1;
        if (ratio < 0.25F) {
            newPhase = 4;
        } else if (ratio < 0.5F) {
            newPhase = 3;
        } else if (ratio < 0.75F) {
            newPhase = 2;
        }
        // The hook fires only on an actual change, not on every tick.
        if (newPhase != getBossPhase()) {
            setBossPhase(newPhase);
            onPhaseChange(newPhase);
        }
    }

    /**
     * An empty default; subclasses override it to react to phase transitions.
     */
    protected void onPhaseChange(int newPhase) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // The phase is always saved. The other keys depend on the id, and BossForm and
        // SpinningAttack are reused across ids because one entity has only one id.
        compound.putInt("BossPhase", getBossPhase());
        if ("rikarus".equals(getRecoveredId())) {
            compound.putInt("BossForm", getRikarusForm());
            compound.putBoolean("SpinningAttack", isRikarusSpinning());
        }
        if ("droidboss".equals(getRecoveredId())) {
            compound.putInt("BossForm", getDroidBossForm());
        }
        if ("darrio".equals(getRecoveredId())) {
            compound.putBoolean("SpinningAttack", isDarrioSpinning());
        }
        if ("vycellia".equals(getRecoveredId())) {
            compound.putBoolean("EasyForm", isVycelliaEasy());
        }
        if ("ozor".equals(getRecoveredId())) {
            compound.putInt("IllusionPhase", getOzorIllusionPhase());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        // The parent is read first, so the id checks below use the id as it stands after the
        // parent's load.
        super.readAdditionalSaveData(compound);
        if (compound.contains("BossPhase")) {
            setBossPhase(compound.getInt("BossPhase"));
        }
        if ("rikarus".equals(getRecoveredId())) {
            // A missing key restores form 0; a stored value is clamped again by the setter.
            setRikarusForm(compound.contains("BossForm") ? compound.getInt("BossForm") : 0);
            setRikarusSpinning(compound.getBoolean("SpinningAttack"));
        }
        if ("droidboss".equals(getRecoveredId())) {
            setDroidBossForm(compound.contains("BossForm") ? compound.getInt("BossForm") : 0);
        }
        if ("darrio".equals(getRecoveredId())) {
            setDarrioSpinning(compound.getBoolean("SpinningAttack"));
        }
        if ("vycellia".equals(getRecoveredId())) {
            // A missing EasyForm key counts as easy, matching the synchronized default.
            setVycelliaEasy(!compound.contains("EasyForm") || compound.getBoolean("EasyForm"));
        }
        if ("ozor".equals(getRecoveredId())) {
            // Goes through the setter, so on the server the persistent copy used by
            // consumeRecoveredLife is restored too.
            setOzorIllusionPhase(compound.contains("IllusionPhase") ? compound.getInt("IllusionPhase") : 0);
        }
    }
}
