/*
 * Runs a stationary multipart boss. Each tick restores its position, moves its five part entities,
 * and on the server runs a combat loop. That loop picks one of four attack slots and plays it on
 * as many rows as the current phase allows, up to three. A shared attack timer counts the ticks
 * since the slot began. Each running attack clears canChangeAttack until its own duration has
 * passed, so the slot only advances once every active row has finished. Helpers are spawned
 * through spawnMob or spawnProjectileEntity, which cap the shared minion list at 256, while
 * per-kind lists cap each attack; removed entities are pruned at the end of every combat tick.
 */
package xol.lostinfinity.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyParticleEffects;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Phase, attack timer, current attack, barrier, activation and essence charge are read and written
 * through LegacyMob accessors; this class itself only holds the tracking lists, the parts, the
 * cooldown and the death-effect flag.
 */
public class LegacyCthulhuEntity extends LegacyMob {
    /**
     * Bounds the rift and black-hole spawn loops. A call makes at most 64 tries, counting failed
     * creations and discarded overlaps, so a crowded area cannot loop forever.
     */
    private static final int MAX_COLLISION_RETRIES = 64;
    /**
     * The stored timer is clamped to this before being incremented, so attacks see values from 1
     * to 401. The longest attack, the missile barrage, ends at 400.
     */
    private static final int MAX_ATTACK_TIMER = 400;
    /**
     * Number of attack slots per row; the current attack index always wraps modulo this value.
     */
    private static final int ATTACK_VARIANTS = 4;
    /**
     * Hitbox parts, created once in the constructor and never replaced. They are repositioned on
     * every tick, setPos and reapplyPosition, and they take ids right after the boss id.
     */
    private final LegacyCthulhuPartEntity[] parts = new LegacyCthulhuPartEntity[5];
    /**
     * Every living helper spawned or registered by the boss, capped at 256. Spawn helpers prune
     * removed entries before checking the cap, and removeMinions discards whatever is still alive.
     */
    private final List<LivingEntity> minions = new ArrayList<>();
    /**
     * Rebuilt at each combat tick from server players within 96 blocks. Knockback, missile targets
     * and beam targets all read from it, so it only holds ServerPlayer instances.
     */
    private final List<Player> inRangePlayers = new ArrayList<>();
    private final List<LegacyCthulhuTentacleEntity> tentacles = new ArrayList<>();
    private final List<LegacyCthulhuTurretEntity> turrets = new ArrayList<>();
    private final List<LegacyCthulhuMissileEntity> missiles = new ArrayList<>();
    private final List<LegacyCthulhuCloudEntity> clouds = new ArrayList<>();
    private final List<LegacyCthulhuRiftEntity> rifts = new ArrayList<>();
    private final List<LegacyCthulhuBlackHoleEntity> blackHoles = new ArrayList<>();
    private final List<LegacyCthulhuHealingOrbEntity> healingOrbs = new ArrayList<>();
    private final List<LegacyCthulhuTentaclePersistEntity> persistentTentacles = new ArrayList<>();
    private final List<LegacyCthulhuBeamEntity> beams = new ArrayList<>();
    private final List<LegacyCthulhuMeteorEntity> meteors = new ArrayList<>();
    /**
     * Pending lightning targets for the current 40-tick cycle. The list is filled on the first
     * open tick, drawn as indicator columns, then struck and cleared at tick 31 of the cycle.
     */
    private final List<BlockPos> strikeLocations = new ArrayList<>();
    /**
     * Reset to true at the start of each combat tick and AND-ed by every running attack with its
     * own "finished" test. It only stays true when all rows are done.
     */
    private boolean canChangeAttack;
    private int attackCooldown = 0;
    /**
     * Makes the death effect spawn once, even when both essenceKill and onRecoveredTrueDeath run
     * for the same boss.
     */
    private boolean cthulhuDeathFxSpawned;

    /**
     * Persistence stops natural despawning, and noCulling keeps the large body rendered even when
     * its bounding box is off screen.
     */
    public LegacyCthulhuEntity(EntityType<? extends LegacyCthulhuEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.noPhysics = false;
        this.noCulling = true;
        for (int index = 0; index < this.parts.length; index++) {
            // Each part gets index * 5 + 15 as its float argument, giving 15, 20, 25, 30 and 35
            // for indices 0 to 4.
            this.parts[index] = new LegacyCthulhuPartEntity(this, index * 5.0f + 15.0f);
        }
    }

    /**
     * Knockback resistance of 1.0 cancels knockback entirely, which fits with the position restore
     * in tick and isPushable returning false.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 20.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 100.0D)
                .add(Attributes.ARMOR, 20.0D);
    }

    /**
     * No AI goals are registered, so movement and targeting never come from the goal system; all
     * behaviour is driven from tick.
     */
    protected void registerGoals() {
    }

    public void tick() {
        double oldX = this.getX();
        double oldY = this.getY();
        double oldZ = this.getZ();
        // Activation is sampled before super.tick. On the tick it first turns on, the rise sound
        // logic still treats the boss as inactive, and ambient sounds start on the next multiple
        // of 140.
        boolean activatedBeforeTick = this.isActivated();
        super.tick();
        // The boss is stationary: undo any movement applied during the tick.
        if (this.getX() != oldX || this.getY() != oldY || this.getZ() != oldZ) {
            this.setPos(oldX, oldY, oldZ);
        }

        // Parts are updated before the client-side return, so client hitboxes follow the body just
        // as the server ones do.
        this.updateCthulhuParts();
        if (this.level().isClientSide) {
            return;
        }

        // A dead boss runs no sounds, timers or attacks while its death plays out.
        if (this.getHealth() <= 0.0f) {
            return;
        }
        // Activation happens automatically after 280 ticks. tickCombat repeats the same check, so
        // either path turns the boss on.
        if (!this.isActivated() && this.tickCount >= 280) {
            this.setActivated(true);
        }
        // No sound plays while the barrier is up. Before activation there is one rise sound at
        // tick 190; after activation an ambient line plays every 140 ticks with a pitch from 0.7
        // to 1.1.
        if (!this.isBarrierActive()) {
            if (activatedBeforeTick && this.tickCount % 140 == 0) {
                this.soundPlayers(this.randomAmbientSoundId(), 1.0f, 0.7f + this.random.nextFloat() * 0.4f);
            } else if (!activatedBeforeTick && this.tickCount == 190) {
                this.soundPlayers("tt_riseup", 1.75f, 1.0f);
            }
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        this.tickCombat();
    }

    /**
     * Sequence per tick: refresh players, punish far players, advance the timer, run the active
     * rows, and then either keep the slot or advance it. Cleanup comes last, so per-kind counts
     * are pruned before the next tick.
     */
    private void tickCombat() {
        if (this.isBarrierActive()) {
            return;
        }
        if (!this.isActivated()) {
            // Until tick 280 the boss only idles; the barrier check above also pauses the timer,
            // so an attack resumes where it stopped once the barrier drops.
            if (this.tickCount < 280) {
                return;
            }
            this.setActivated(true);
        }

        this.refreshCombatPlayers();
        if (this.tickCount % 4 == 1) {
            this.punishFarPlayers();
        }

        this.canChangeAttack = true;
        // Because the increment follows the clamp, the first tick of a slot sees timer 1, which is
        // why many attacks key on timer == 1 or timer % n == 1. For example, a stored 0 becomes 1,
        // a stored 400 becomes 401 and a negative value becomes 1.
        int timer = Mth.clamp(this.getCthulhuAttackTimer(), 0, MAX_ATTACK_TIMER) + 1;
        this.setCthulhuAttackTimer(timer);
        int phase = this.safeCombatPhase();
        // floorMod maps any stored value into 0 to 3, for example -1 becomes 3. The result is
        // written back so the stored slot stays in range.
        int attack = Math.floorMod(this.getCthulhuCurrentAttack(), ATTACK_VARIANTS);
        this.setCthulhuCurrentAttack(attack);

        // Each phase unlocks one more row of attacks that run in parallel.
        for (int row = 0; row < phase; row++) {
            // Phase 2 with attack 1 runs the tentacle wave and the rifts together. The slot ends
            // only when both are done, at timer 200, the larger of 150 and 200. With phase 0 no
            // row runs, so the slot advances on every tick.
            this.runCthulhuAttack(row, attack, timer);
        }

        // All rows finished. Play one of the two cast animations, move to the next slot and store
        // 0, so the next tick starts that slot at timer 1.
        if (this.canChangeAttack) {
            this.triggerAnim("cast_" + (this.random.nextInt(2) + 1));
            this.canChangeAttack = false;
            this.setCthulhuCurrentAttack((attack + 1) % ATTACK_VARIANTS);
            this.setCthulhuAttackTimer(0);
        }

        this.cleanupCombatEntities();
    }

    private void refreshCombatPlayers() {
        this.inRangePlayers.clear();
        if (this.level() instanceof ServerLevel server) {
            // Compares squared distance against 96 * 96 = 9216, so no square root is taken per
            // player.
            for (ServerPlayer player : server.getPlayers(candidate -> candidate.distanceToSqr(this) <= 96.0D * 96.0D)) {
                this.inRangePlayers.add(player);
            }
        }
    }

    // Players lingering between 64 and 100 blocks away take true damage.
    private void punishFarPlayers() {
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        // Scans every player in the level, not just inRangePlayers. Squared distances above 4096
        // and up to 10000 match, and the damage is 5% of max health on each fourth tick, about 25%
        // per second at 20 ticks per second.
        for (ServerPlayer player : server.getPlayers(candidate -> true)) {
            double distance = this.distanceToSqr(player);
            if (distance > 64.0D * 64.0D && distance <= 100.0D * 100.0D) {
                LegacyEffectEvents.dealTrueDamage(this, player, player.getMaxHealth() * 0.05f);
            }
        }
    }

    /**
     * Row picks the attack table and attack picks the entry. Row 0 is always available, row 1 from
     * phase 2 and row 2 from phase 3; values outside these ranges do nothing.
     */
    private void runCthulhuAttack(int row, int attack, int timer) {
        switch (row) {
            case 0 -> {
                switch (attack) {
                    case 0 -> this.cthulhuKnockbackWave(timer);
                    case 1 -> this.cthulhuTentacleWave(timer);
                    case 2 -> this.cthulhuSummonTurret(timer);
                    case 3 -> this.cthulhuMissileAttack(timer);
                    default -> {
                    }
                }
            }
            case 1 -> {
                switch (attack) {
                    case 0 -> this.cthulhuLightningStrike(timer);
                    case 1 -> this.cthulhuOpenRifts(timer);
                    case 2 -> this.cthulhuHealingOrbs(timer);
                    case 3 -> this.cthulhuBeamAttack(timer);
                    default -> {
                    }
                }
            }
            case 2 -> {
                switch (attack) {
                    case 0 -> this.cthulhuToxicCloud(timer);
                    case 1 -> this.cthulhuBlackHoleAttack(timer);
                    case 2 -> this.cthulhuLargeTentacles(timer);
                    case 3 -> this.cthulhuMeteorShower(timer);
                    default -> {
                    }
                }
            }
            default -> {
            }
        }
    }

    private void endCthulhuAttackAt(int timer, int duration) {
        // Uses AND so any row still under its duration keeps the slot. For example, duration 60 at
        // timer 59 clears the flag, and at timer 60 it leaves it unchanged.
        this.canChangeAttack &= timer >= duration;
    }

    private String randomAmbientSoundId() {
        // nextInt(5) yields 0 to 4, so each of the five ambient lines is equally likely, with 4
        // handled by default.
        return switch (this.random.nextInt(5)) {
            case 0 -> "tt_ambient_1";
            case 1 -> "tt_ambient_2";
            case 2 -> "tt_ambient_3";
            case 3 -> "tt_ambient_4";
            default -> "tt_ambient_5";
        };
    }

    /**
     * Plays one copy at each player within 64 blocks of the boss box, at that player's position
     * and 0.3 louder than requested. An unknown sound id makes the call silent.
     */
    private void soundPlayers(String soundId, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(soundId);
        if (sound == null) {
            return;
        }
        for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(64.0D))) {
            this.level().playSound(null, player.blockPosition(), sound, SoundSource.MASTER, volume + 0.3f, pitch);
        }
    }

    private void soundClosePlayers(String soundId, float volume, float pitch, BlockPos position) {
        SoundEvent sound = LegacyContent.sound(soundId);
        if (sound == null) {
            return;
        }
        // Only players within 15 blocks of the given position hear it, each at their own position,
        // with the same +0.3 volume.
        for (Player player : this.level().getEntitiesOfClass(Player.class, new AABB(position).inflate(15.0D))) {
            this.level().playSound(null, player.blockPosition(), sound, SoundSource.MASTER, volume + 0.3f, pitch);
        }
    }

    /**
     * A single positional sound with the volume passed through unchanged and the caller's sound
     * source.
     */
    private void soundAt(String soundId, BlockPos position, SoundSource source, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(soundId);
        if (sound != null) {
            this.level().playSound(null, position, sound, source, volume, pitch);
        }
    }

    private void sendLightningIndicators() {
        if (this.level() instanceof ServerLevel server) {
            for (BlockPos strike : this.strikeLocations) {
                // Six particles per target, stacked from the strike block up to five blocks above
                // it and centred on the block.
                for (int i = 0; i <= 5; i++) {
                    LegacyParticleEffects.sendNamed(server, "lightning_indicator", strike.getX() + 0.5d, strike.getY() + i,
                            strike.getZ() + 0.5d, 1, 0.5d, 0.0d, 0.5d, 0.0d);
                }
            }
        }
    }

    /**
     * Fires once at timer 1 and holds the slot until timer 60. The multiplier grows with
     * persistent tentacles: with two, horizontal push is 24 along the unit direction and vertical
     * lift is 13.5.
     */
    private void cthulhuKnockbackWave(int timer) {
        this.endCthulhuAttackAt(timer, 60);
        if (timer != 1) {
            return;
        }
        this.soundPlayers("electric_woosh", 1.0f, 1.0f);
        int multiplier = this.persistentTentacles.size() + 1;
        for (LegacyCthulhuTentaclePersistEntity tentacle : this.persistentTentacles) {
            tentacle.cast();
        }
        for (Player player : this.inRangePlayers) {
            Vec3 delta = player.position().subtract(this.position());
            double distance = delta.lengthSqr();
            // A player standing on the boss position has no direction to normalise, so they are
            // skipped instead of dividing by zero.
            if (distance < 0.000001D) {
                continue;
            }
            double inverse = 1.0d / Math.sqrt(distance);
            player.setDeltaMovement(delta.x * inverse * 8.0d * multiplier, 4.5d * multiplier, delta.z * inverse * 8.0d * multiplier);
            // hurtMarked makes the server send the new velocity to the client, which would
            // otherwise not see the push.
            player.hurtMarked = true;
        }
    }

    private void cthulhuTentacleWave(int timer) {
        this.endCthulhuAttackAt(timer, 150);
        // Spawns on timers 1, 6, ... 101, which gives 21 attempts. The slot then stays open until
        // timer 150 so the last tentacles can act.
        if (timer % 5 != 1 || timer > 101) {
            return;
        }
        LegacyCthulhuTentacleEntity tentacle = this.spawnMob("cthulhu_tentacle",
                new Vec3(this.getX() + this.randomOffset(64.0d), this.getY() + this.getEyeHeight() + this.randomOffset(10.0d),
                        this.getZ() + this.randomOffset(64.0d)), LegacyCthulhuTentacleEntity.class);
        if (tentacle != null) {
            // Size ranges from 3 up to 7 plus 0.75 per phase; in phase 3 that is 3 to 9.25.
            tentacle.setSize(3.0f + this.level().random.nextFloat() * (4.0f + this.safeCombatPhase() * 0.75f));
            tentacle.setYRot(this.level().random.nextFloat() * 360.0f);
            tentacle.yBodyRot = tentacle.getYRot();
            this.tentacles.add(tentacle);
            this.soundClosePlayers("apparition_4", 1.0f, 0.7f + this.random.nextFloat() * 0.6f, tentacle.blockPosition());
        }
    }

    private void cthulhuSummonTurret(int timer) {
        this.endCthulhuAttackAt(timer, 100);
        // Only timers 15, 30 and 45 spawn, and at most 5 live turrets exist at once, so one slot
        // adds up to three.
        if (timer % 15 != 0 || timer > 45) {
            return;
        }
        this.turrets.removeIf(Entity::isRemoved);
        if (this.turrets.size() >= 5) {
            return;
        }
        LegacyCthulhuTurretEntity turret = this.spawnMob("cthulhu_turret", this.position().add(0.0d, this.getEyeHeight(), 0.0d),
                LegacyCthulhuTurretEntity.class);
        if (turret != null) {
            Vec3 direction = new Vec3(this.randomOffset(1.0d), 0.0d, this.randomOffset(1.0d));
            // A zero horizontal direction cannot be normalised, so it falls back to +X before the
            // launch at speed 5.
            if (direction.lengthSqr() < 0.000001D) {
                direction = new Vec3(1.0d, 0.0d, 0.0d);
            }
            turret.setDeltaMovement(direction.normalize().scale(5.0d));
            turret.hasImpulse = true;
            this.turrets.add(turret);
            this.soundClosePlayers("execute_effect", 1.0f, 0.7f + this.random.nextFloat() * 0.5f, turret.blockPosition());
        }
    }

    private void cthulhuMissileAttack(int timer) {
        // Lasts the full 400-tick timer range. From timer 10 it spawns every 10 ticks while any
        // player is in range, capped at 50 live missiles.
        this.endCthulhuAttackAt(timer, 400);
        if (timer == 1) {
            for (LegacyCthulhuTentaclePersistEntity tentacle : this.persistentTentacles) {
                tentacle.cast();
            }
        }
        if (timer % 10 != 0 || this.inRangePlayers.isEmpty()) {
            return;
        }
        this.missiles.removeIf(Entity::isRemoved);
        if (this.missiles.size() >= 50) {
            return;
        }
        // One missile lands within 24 blocks of the boss, and each persistent tentacle adds one
        // within 9 blocks of itself, all at the height of their source.
        this.spawnCthulhuMissile(this.position().add(this.randomOffset(24.0d), 0.0d, this.randomOffset(24.0d)));
        for (LegacyCthulhuTentaclePersistEntity tentacle : this.persistentTentacles) {
            if (this.missiles.size() >= 50) {
                break;
            }
            this.spawnCthulhuMissile(tentacle.position().add(this.randomOffset(9.0d), 0.0d, this.randomOffset(9.0d)));
        }
    }

    private void cthulhuLightningStrike(int timer) {
        this.endCthulhuAttackAt(timer, 200);
        // Uses a 40-tick cycle. Positions 1 to 25 pick targets and draw indicators, 26 to 39 and 0
        // wait, and position 31 strikes. Over 200 ticks strikes happen at 31, 71, 111, 151 and
        // 191.
        if (timer % 40 > 25 || timer % 40 == 0) {
            if (timer % 40 == 31) {
                this.strikeLightning();
            }
            return;
        }

        if (this.strikeLocations.isEmpty()) {
            // Compares squared distance against 128 * 96 = 12288, about 111 blocks, which is wider
            // than the 96-block combat range.
            List<ServerPlayer> nearbyPlayers = this.level() instanceof ServerLevel server
                    ? server.getPlayers(candidate -> candidate.distanceToSqr(this) <= 128.0D * 96.0D)
                    : List.of();
            if (nearbyPlayers.isEmpty()) {
                // With nobody near, 3 to 6 clusters fall within 50 blocks of the boss.
                int clusters = 3 + this.level().random.nextInt(4);
                for (int i = 0; i < clusters; i++) {
                    this.addStrikeCluster(this.getX() + this.randomIntegerOffset(50), this.getZ() + this.randomIntegerOffset(50),
                            false, null);
                }
            } else {
                // Targets the first 1 to n players in list order rather than a random subset;
                // spectators are skipped, and three random clusters are always added on top.
                int playerClusters = 1 + this.level().random.nextInt(nearbyPlayers.size());
                for (int i = 0; i < playerClusters; i++) {
                    ServerPlayer player = nearbyPlayers.get(i);
                    if (!player.isSpectator()) {
                        this.addStrikeCluster(player.getX(), player.getZ(), true, player.getY());
                    }
                }
                for (int i = 0; i < 3; i++) {
                    this.addStrikeCluster(this.getX() + this.randomIntegerOffset(50), this.getZ() + this.randomIntegerOffset(50),
                            false, null);
                }
            }
            return;
        }
        // Targets are chosen on the first open tick of a cycle. After that, indicators refresh on
        // timers where timer % 4 == 1, for example 5, 9, ... 25 in the first cycle.
        if (timer % 4 == 1) {
            this.sendLightningIndicators();
        }
    }

    /**
     * Four points per cluster. For a player, the first point is jittered by -5 to 5 and kept at
     * the player's height. The other three points, and a non-player first point, go to the
     * surface.
     */
    private void addStrikeCluster(double centerX, double centerZ, boolean playerTarget, @Nullable Double playerY) {
        double firstX = playerTarget ? centerX + this.level().random.nextInt(11) - 5.0d : centerX;
        double firstZ = playerTarget ? centerZ + this.level().random.nextInt(11) - 5.0d : centerZ;
        this.addStrikeLocation(firstX, firstZ, playerTarget ? playerY : null);
        for (int i = 0; i < 3; i++) {
            this.addStrikeLocation(centerX + this.randomIntegerOffset(10), centerZ + this.randomIntegerOffset(10), null);
        }
    }

    private void addStrikeLocation(double x, double z, @Nullable Double fixedY) {
        // Surface targets sit 5 to 24 blocks above the WORLD_SURFACE height at that column, so the
        // 10-block damage box may miss the ground.
        int y = fixedY == null
                ? this.level().getHeight(Heightmap.Types.WORLD_SURFACE, Mth.floor(x), Mth.floor(z)) + 5 + this.level().random.nextInt(20)
                : Mth.floor(fixedY);
        this.strikeLocations.add(new BlockPos(Mth.floor(x), y, Mth.floor(z)));
    }

    /**
     * Off the server, the list is just cleared. On the server, each target gets a visual-only
     * bolt, so the bolt itself neither damages nor ignites; the damage comes from the code below.
     */
    private void strikeLightning() {
        if (!(this.level() instanceof ServerLevel server)) {
            this.strikeLocations.clear();
            return;
        }
        for (BlockPos strike : List.copyOf(this.strikeLocations)) {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(server);
            if (bolt != null) {
                bolt.setVisualOnly(true);
                bolt.moveTo(strike.getX() + 0.5d, strike.getY(), strike.getZ() + 0.5d);
                server.addFreshEntity(bolt);
            }
            // Hits living entities in a cube 10 blocks wide around the target, except the boss and
            // its minions. Each takes true damage of 30% of its max health and burns for 200
            // ticks.
            for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                    new AABB(strike.getX() - 5.0d, strike.getY() - 5.0d, strike.getZ() - 5.0d,
                            strike.getX() + 5.0d, strike.getY() + 5.0d, strike.getZ() + 5.0d),
                    entity -> entity.isAlive() && entity != this && !(entity instanceof LegacyCthulhuMinionEntity))) {
                LegacyEffectEvents.dealTrueDamage(this, target, target.getMaxHealth() * 0.30f);
                target.setRemainingFireTicks(200);
            }
        }
        this.strikeLocations.clear();
    }

    private void cthulhuOpenRifts(int timer) {
        this.endCthulhuAttackAt(timer, 200);
        // Fires once per slot. Between 4 and 8 rifts are tried, with the tracked total capped at
        // 10.
        if (timer != 1 || this.rifts.size() >= 10) {
            return;
        }
        int count = 4 + this.level().random.nextInt(5);
        int attempts = 0;
        int spawned = 0;
        while (spawned < count && this.rifts.size() < 10 && attempts++ < MAX_COLLISION_RETRIES) {
            Vec3 position = this.randomSurfacePosition(50.0d, 5, 25);
            LegacyCthulhuRiftEntity rift = this.spawnMob("cthulhu_rift", position, LegacyCthulhuRiftEntity.class);
            if (rift == null) {
                continue;
            }
            // A rift overlapping the boss or an existing rift is discarded after being added to
            // the world. It still uses up one of the 64 tries.
            if (rift.getBoundingBox().intersects(this.getBoundingBox()) || intersectsTracked(rift, this.rifts)) {
                rift.discard();
                continue;
            }
            this.rifts.add(rift);
            this.soundClosePlayers("rift_create", 1.0f, 0.6f + this.random.nextFloat() * 0.7f, rift.blockPosition());
            spawned++;
        }
    }

    /**
     * Fires once. It adds 2 or 3 orbs but stops at 3 live orbs, and plays the sound only if at
     * least one orb was created.
     */
    private void cthulhuHealingOrbs(int timer) {
        this.endCthulhuAttackAt(timer, 100);
        if (timer != 1) {
            return;
        }
        this.healingOrbs.removeIf(Entity::isRemoved);
        int count = 2 + this.level().random.nextInt(2);
        boolean spawnedAny = false;
        for (int i = 0; i < count && this.healingOrbs.size() < 3; i++) {
            LegacyCthulhuHealingOrbEntity orb = this.spawnMob("cthulhu_healing_orb", this.position(), LegacyCthulhuHealingOrbEntity.class);
            if (orb != null) {
                // The owner must be set before updatePosition so the orb can place itself relative
                // to the boss.
                orb.setOwner(this);
                orb.updatePosition();
                this.healingOrbs.add(orb);
                spawnedAny = true;
            }
        }
        if (spawnedAny) {
            this.soundPlayers("magic_weapon_3", 1.0f, 0.5f + this.random.nextFloat() * 0.6f);
        }
    }

    private void cthulhuBeamAttack(int timer) {
        this.endCthulhuAttackAt(timer, 200);
        // Spawns one beam every tick from timer 1 to 199 while players are in range, so a single
        // slot can create close to 200 beams.
        if (timer >= 200 || this.inRangePlayers.isEmpty()) {
            return;
        }
        ServerPlayer target = this.randomPlayer();
        if (target == null) {
            return;
        }
        double xOffset = this.randomOffset(24.0d);
        double zOffset = this.randomOffset(24.0d);
        // Signum pushes each horizontal offset out by 24, giving a magnitude of 24 to 48 on each
        // side. For example, -10 becomes -34. An exact zero stays at 0.
        Vec3 offset = new Vec3(xOffset + Math.signum(xOffset) * 24.0d, this.randomOffset(this.getBbHeight() * 0.5d),
                zOffset + Math.signum(zOffset) * 24.0d);
        LegacyCthulhuBeamEntity beam = this.spawnMob("cthulhu_beam",
                this.position().add(offset.x, this.getBbHeight() * 0.5d + offset.y, offset.z), LegacyCthulhuBeamEntity.class);
        if (beam != null) {
            // Aims at the random target, with each axis jittered by up to 10 blocks, so beams
            // spread around the player.
            beam.setDirection(target.getX() - beam.getX() + this.randomOffset(10.0d),
                    target.getY() - beam.getY() + this.randomOffset(10.0d),
                    target.getZ() - beam.getZ() + this.randomOffset(10.0d));
            this.beams.add(beam);
            if (this.random.nextBoolean()) {
                this.soundClosePlayers("laser_weapon_9", 1.0f, 0.7f + this.random.nextFloat() * 0.6f, beam.blockPosition());
            }
        }
    }

    /**
     * Not gated by the timer: every tick of its 300-tick slot tops the cloud count back up toward
     * 5.
     */
    private void cthulhuToxicCloud(int timer) {
        this.endCthulhuAttackAt(timer, 300);
        this.clouds.removeIf(Entity::isRemoved);
        if (this.clouds.size() >= 5) {
            return;
        }
        Vec3 look = this.getLookAngle();
        // Clouds start 2 blocks ahead of the boss facing, measured horizontally, at eye height.
        Vec3 origin = new Vec3(this.getX() + look.x * 2.0d, this.getY() + this.getEyeHeight(), this.getZ() + look.z * 2.0d);
        List<ServerPlayer> cloudPlayers = this.level() instanceof ServerLevel server
                ? server.getPlayers(candidate -> candidate.distanceToSqr(this) <= 128.0D * 96.0D)
                : List.of();
        if (!cloudPlayers.isEmpty()) {
            for (Player player : cloudPlayers) {
                if (this.clouds.size() >= 5) {
                    return;
                }
                // Each player gets at most one following cloud. Players already followed are
                // skipped, so new clouds only go to unfollowed players until the cap of 5 is
                // reached.
                boolean alreadyFollowing = this.clouds.stream().anyMatch(activeCloud -> activeCloud.getTarget() == player);
                if (alreadyFollowing) {
                    continue;
                }
                LegacyCthulhuCloudEntity cloud = this.spawnMob("cthulhu_cloud", origin, LegacyCthulhuCloudEntity.class);
                if (cloud != null) {
                    cloud.setTarget(player);
                    this.clouds.add(cloud);
                    this.soundAt("magic_weapon_13", cloud.blockPosition(), SoundSource.HOSTILE, 1.0f, 0.7f + this.random.nextFloat() * 0.6f);
                }
            }
            return;
        }
        // With no player in range, up to three untargeted clouds are added per tick, still capped
        // at 5.
        for (int i = 0; i < 3 && this.clouds.size() < 5; i++) {
            LegacyCthulhuCloudEntity cloud = this.spawnMob("cthulhu_cloud", origin, LegacyCthulhuCloudEntity.class);
            if (cloud != null) {
                this.clouds.add(cloud);
                this.soundAt("magic_weapon_13", cloud.blockPosition(), SoundSource.HOSTILE, 1.0f, 0.7f + this.random.nextFloat() * 0.6f);
            }
        }
    }

    private void cthulhuBlackHoleAttack(int timer) {
        this.endCthulhuAttackAt(timer, 300);
        if (timer == 1) {
            for (LegacyCthulhuTentaclePersistEntity tentacle : this.persistentTentacles) {
                tentacle.cast();
            }
        }
        // Waves come on timers 1, 41, ... 281, eight in all, so the slot can last its full 300
        // ticks.
        if (timer % 40 != 1) {
            return;
        }
        this.blackHoles.removeIf(Entity::isRemoved);
        // Persistent tentacles raise both the cap and the wave size. With two tentacles the limit
        // is 12 and each wave tries 5 to 7 holes.
        int limit = 8 + this.persistentTentacles.size() * 2;
        if (this.blackHoles.size() >= limit) {
            return;
        }
        int count = 1 + this.level().random.nextInt(3) + this.persistentTentacles.size() * 2;
        int attempts = 0;
        int spawned = 0;
        while (spawned < count && this.blackHoles.size() < limit && attempts++ < MAX_COLLISION_RETRIES) {
            LegacyCthulhuBlackHoleEntity hole = this.spawnMob("cthulhu_black_hole", this.randomSurfacePosition(50.0d, 5, 25),
                    LegacyCthulhuBlackHoleEntity.class);
            if (hole == null) {
                continue;
            }
            if (hole.getBoundingBox().intersects(this.getBoundingBox()) || intersectsTracked(hole, this.blackHoles)) {
                hole.discard();
                continue;
            }
            this.blackHoles.add(hole);
            this.soundClosePlayers("portal_open", 1.0f, 0.7f + this.random.nextFloat() * 0.3f, hole.blockPosition());
            spawned++;
        }
    }

    private void cthulhuLargeTentacles(int timer) {
        this.endCthulhuAttackAt(timer, 100);
        if (timer != 1) {
            return;
        }
        // Brings the count of persistent tentacles up to 2 at most. Each new one is spawned at the
        // boss and then relocated by its own teleportRandom.
        for (int i = 0; i < 2 && this.persistentTentacles.size() < 2; i++) {
            LegacyCthulhuTentaclePersistEntity tentacle = this.spawnMob("cthulhu_tentacle_persist", this.position(),
                    LegacyCthulhuTentaclePersistEntity.class);
            if (tentacle != null) {
                tentacle.teleportRandom();
                this.persistentTentacles.add(tentacle);
                this.soundClosePlayers("apparition_4", 1.0f, 0.7f + this.random.nextFloat() * 0.6f, tentacle.blockPosition());
            }
        }
    }

    private void cthulhuMeteorShower(int timer) {
        this.endCthulhuAttackAt(timer, 200);
        // Waves come on timers 1, 21, ... 101, six waves of three meteors each.
        if (timer % 20 != 1 || timer > 101) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            double x = this.randomOffset(1.0d);
            double z = this.randomOffset(1.0d);
            double radialLength = Math.sqrt(x * x + z * z);
            if (radialLength < 0.000001D) {
                x = 1.0d;
                z = 0.0d;
                radialLength = 1.0d;
            }
            // The random horizontal direction is divided by its length and scaled by a value from
            // -48 to 48, so the impact point lies within 48 blocks of the boss in any direction.
            double radialScale = this.randomOffset(48.0d) / radialLength;
            double impactX = this.getX() + x * radialScale;
            double impactZ = this.getZ() + z * radialScale;
            double y = this.level().getHeight(Heightmap.Types.WORLD_SURFACE, Mth.floor(impactX), Mth.floor(impactZ)) + 128.0d;
            // The spawn point sits 128 blocks above the surface, with +64 on x and z. Along a
            // straight line, the direction (-1, -2, -1) drops 128 while moving 64 back on each of
            // x and z, ending over the chosen impact column.
            LegacyCthulhuMeteorEntity meteor = this.spawnProjectileEntity("cthulhu_meteor", new Vec3(impactX + 64.0d, y, impactZ + 64.0d),
                    LegacyCthulhuMeteorEntity.class);
            if (meteor != null) {
                meteor.setDeltaMovement(new Vec3(-1.0d, -2.0d, -1.0d).normalize().scale(3.0d));
                this.meteors.add(meteor);
            }
        }
    }

    /**
     * Without a player in range, no missile spawns. Each missile gets a random target and launches
     * straight up at 2 blocks per tick.
     */
    private void spawnCthulhuMissile(Vec3 position) {
        Player target = this.randomPlayer();
        if (target == null) {
            return;
        }
        LegacyCthulhuMissileEntity missile = this.spawnProjectileEntity("cthulhu_missile", position, LegacyCthulhuMissileEntity.class);
        if (missile != null) {
            missile.setTarget(target);
            missile.setDeltaMovement(0.0d, 2.0d, 0.0d);
            this.missiles.add(missile);
            this.soundClosePlayers("laser_weapon_2", 1.0f, 0.6f + this.random.nextFloat() * 0.8f, missile.blockPosition());
        }
    }

    /**
     * Keeps the per-kind caps and the 256 cap honest by dropping entities that have left the
     * world.
     */
    private void cleanupCombatEntities() {
        this.minions.removeIf(Entity::isRemoved);
        this.tentacles.removeIf(Entity::isRemoved);
        this.turrets.removeIf(Entity::isRemoved);
        this.missiles.removeIf(Entity::isRemoved);
        this.clouds.removeIf(Entity::isRemoved);
        this.rifts.removeIf(Entity::isRemoved);
        this.blackHoles.removeIf(Entity::isRemoved);
        this.healingOrbs.removeIf(Entity::isRemoved);
        this.persistentTentacles.removeIf(Entity::isRemoved);
        this.beams.removeIf(Entity::isRemoved);
        this.meteors.removeIf(Entity::isRemoved);
    }

    @Override
    public void registerCthulhuMinion(@Nullable Entity entity) {
        super.registerCthulhuMinion(entity);
        if (!(entity instanceof LegacyCthulhuMinionEntity minion) || this.minions.contains(minion) || this.minions.size() >= 256) {
            return;
        }
        this.minions.add(minion);
        if (minion instanceof LegacyCthulhuTentaclePersistEntity persist) {
            if (!this.persistentTentacles.contains(persist)) {
                this.persistentTentacles.add(persist);
            }
        } else if (minion instanceof LegacyCthulhuTentacleEntity tentacle) {
            if (!this.tentacles.contains(tentacle)) {
                this.tentacles.add(tentacle);
            }
        } else if (minion instanceof LegacyCthulhuTurretEntity turret) {
            if (!this.turrets.contains(turret)) {
                this.turrets.add(turret);
            }
        } else if (minion instanceof LegacyCthulhuMissileEntity missile) {
            if (!this.missiles.contains(missile)) {
                this.missiles.add(missile);
            }
        } else if (minion instanceof LegacyCthulhuCloudEntity cloud) {
            if (!this.clouds.contains(cloud)) {
                this.clouds.add(cloud);
            }
        } else if (minion instanceof LegacyCthulhuRiftEntity rift) {
            if (!this.rifts.contains(rift)) {
                this.rifts.add(rift);
            }
        } else if (minion instanceof LegacyCthulhuBlackHoleEntity hole) {
            if (!this.blackHoles.contains(hole)) {
                this.blackHoles.add(hole);
            }
        } else if (minion instanceof LegacyCthulhuHealingOrbEntity orb) {
            if (!this.healingOrbs.contains(orb)) {
                this.healingOrbs.add(orb);
            }
        } else if (minion instanceof LegacyCthulhuBeamEntity beam) {
            if (!this.beams.contains(beam)) {
                this.beams.add(beam);
            }
        } else if (minion instanceof LegacyCthulhuMeteorEntity meteor) {
            if (!this.meteors.contains(meteor)) {
                this.meteors.add(meteor);
            }
        }
    }

    @Nullable
    private ServerPlayer randomPlayer() {
        // The cast holds because refreshCombatPlayers only adds ServerPlayer entries.
        return this.inRangePlayers.isEmpty() ? null
                : (ServerPlayer) this.inRangePlayers.get(this.random.nextInt(this.inRangePlayers.size()));
    }

    /**
     * Returns a value from -radius up to, but not including, radius.
     */
    private double randomOffset(double radius) {
        return (this.level().random.nextFloat() - 0.5f) * 2.0d * radius;
    }

    /**
     * Returns a whole number from -radius to radius - 1. Radius must be positive, or nextInt
     * throws.
     */
    private int randomIntegerOffset(int radius) {
        return this.level().random.nextInt(radius * 2) - radius;
    }

    /**
     * Picks a column within the radius, then climbs from the WORLD_SURFACE height to the first
     * empty block, stopping at 256. With (50, 5, 25), the result is 5 to 29 blocks above that
     * block.
     */
    private Vec3 randomSurfacePosition(double radius, int yOffset, int yVariance) {
        double x = this.getX() + this.level().random.nextInt((int) radius * 2) - radius;
        double z = this.getZ() + this.level().random.nextInt((int) radius * 2) - radius;
        int blockX = Mth.floor(x);
        int blockZ = Mth.floor(z);
        int surfaceY = this.level().getHeight(Heightmap.Types.WORLD_SURFACE, blockX, blockZ);
        int scanY = surfaceY;
        while (scanY <= 256 && !this.level().isEmptyBlock(new BlockPos(blockX, scanY, blockZ))) {
            scanY++;
        }
        // Math.max keeps nextInt legal when yVariance is 0 or negative.
        return new Vec3(x, scanY + yOffset + this.level().random.nextInt(Math.max(1, yVariance)), z);
    }

    /**
     * Removed entries are ignored, so stale list members do not block placement.
     */
    private static boolean intersectsTracked(Entity candidate, List<? extends Entity> tracked) {
        for (Entity existing : tracked) {
            if (!existing.isRemoved() && candidate.getBoundingBox().intersects(existing.getBoundingBox())) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private <T extends LegacyMob> T spawnMob(String id, Vec3 position, Class<T> expected) {
        if (!(this.level() instanceof ServerLevel server)) {
            return null;
        }
        this.minions.removeIf(Entity::isRemoved);
        if (this.minions.size() >= 256) {
            return null;
        }
        EntityType<LegacyMob> type = LegacyWorldContent.mobType(id);
        if (type == null) {
            return null;
        }
        LegacyMob created = type.create(server);
        if (!expected.isInstance(created)) {
            if (created != null) {
                created.discard();
            }
            return null;
        }
        T mob = expected.cast(created);
        mob.moveTo(position.x, position.y, position.z, 0.0f, 0.0f);
        if (mob instanceof LegacyCthulhuMinionEntity minion) {
            minion.setOwner(this);
        }
        // Calls the superclass version directly, skipping this class's per-kind sorting; each
        // attack adds the result to its own list.
        super.registerCthulhuMinion(mob);
        // Owner and position are set before the entity is added, so it enters the world already
        // attached to the boss.
        server.addFreshEntity(mob);
        if (!this.minions.contains(mob)) {
            this.minions.add(mob);
        }
        return mob;
    }

    @Nullable
    private <T extends Entity> T spawnProjectileEntity(String id, Vec3 position, Class<T> expected) {
        if (!(this.level() instanceof ServerLevel server)) {
            return null;
        }
        this.minions.removeIf(Entity::isRemoved);
        if (this.minions.size() >= 256) {
            return null;
        }
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(id);
        if (type == null) {
            return null;
        }
        Entity created = type.create(server);
        if (!expected.isInstance(created)) {
            if (created != null) {
                created.discard();
            }
            return null;
        }
        T entity = expected.cast(created);
        entity.moveTo(position.x, position.y, position.z, 0.0f, 0.0f);
        if (entity instanceof LegacyCthulhuMinionEntity minion) {
            minion.setOwner(this);
        }
        if (entity instanceof LegacyMob mob) {
            super.registerCthulhuMinion(mob);
        }
        server.addFreshEntity(entity);
        if (entity instanceof LivingEntity living && !this.minions.contains(living)) {
            this.minions.add(living);
        }
        return entity;
    }

    public boolean healFromCthulhuOrb() {
        return this.healFromCthulhuOrb(null);
    }

    /**
     * Always heals to full health first, then restores lives depending on the phase. It returns
     * false only when the phase cap is already met, and in that case no particles or sound play.
     */
    public boolean healFromCthulhuOrb(@Nullable Vec3 orbPosition) {
        float missing = this.getMaxHealth() - this.getHealth();
        if (missing > 0.0f) {
            this.heal(missing);
        }
        int phase = this.getPhase();
        int maximum = this.getRecoveredNumberOfLives();
        int remaining = this.getRecoveredRemainingLives();
        // Each orb restores up to 2% of the total lives. Example: with 300 lives the step is 6; in
        // phase 1 with 290 remaining, 6 are restored.
        int healRange = maximum / 50;
        switch (phase) {
            case 1 -> {
                if (remaining >= maximum) {
                    return false;
                }
                int amount = Math.min(healRange, maximum - remaining);
                this.setRecoveredLivesUsed(this.getRecoveredLivesUsed() - amount);
            }
            case 2 -> {
                // Phase 2 restores lives only below two thirds. Example: with 300 lives and 195
                // remaining, 195 / 300 = 0.65, and the amount is (int) min(6, 199.98 - 195) = 4.
                if (!((float) remaining / maximum < 0.6666f)) {
                    return false;
                }
                int amount = (int) Math.min(healRange, maximum * 0.6666d - remaining);
                this.setRecoveredLivesUsed(this.getRecoveredLivesUsed() - amount);
            }
            case 3 -> {
                // Phase 3 works the same way but caps at one third of the total.
                if (!((float) remaining / maximum < 0.3333f)) {
                    return false;
                }
                int amount = (int) Math.min(healRange, maximum * 0.3333d - remaining);
                this.setRecoveredLivesUsed(this.getRecoveredLivesUsed() - amount);
            }
            default -> {
            }
        }
        if (this.level() instanceof ServerLevel server) {
            Vec3 origin = orbPosition == null ? this.position() : orbPosition;
            SimpleParticleType hearts = ParticleTypes.HEART;
            // Twenty heart bursts step from the orb toward the middle of the boss, with progress
            // from 0 to 0.95.
            for (int i = 0; i < 20; i++) {
                double progress = i / 20.0d;
                server.sendParticles(hearts, origin.x + (this.getX() - origin.x) * progress,
                        origin.y + (this.getY() + this.getEyeHeight() / 2.0d - origin.y) * progress,
                        origin.z + (this.getZ() - origin.z) * progress, 5, 0.5d, 0.5d, 0.5d, 0.0d);
            }
            this.soundAt("lifevessel_heal", BlockPos.containing(origin), SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        return true;
    }

    public void triggerAnim(String animId) {
        // Only the two cast animations map to event ids; any other id is ignored.
        byte eventId = switch (animId) {
            case "cast_1" -> 106;
            case "cast_2" -> 107;
            default -> -1;
        };
        if (eventId >= 0) {
            this.triggerRecoveredAnimation(animId, 1.0f, eventId);
        }
    }

    public boolean isBarrierActive() {
        return this.isCthulhuBarrierActive();
    }

    public void setBarrierActive(boolean active) {
        this.setCthulhuBarrierActive(active);
    }

    public int getPhase() {
        return this.getCthulhuPhase();
    }

    private int safeCombatPhase() {
        return Mth.clamp(this.getPhase(), 0, 3);
    }

    public void setPhase(int phase) {
        this.setCthulhuPhase(phase);
    }

    public boolean isActivated() {
        return this.isCthulhuActivated();
    }

    public void setActivated(boolean activated) {
        this.setCthulhuActivated(activated);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The barrier blocks all damage. While essence is charged, damage from player-caused
        // sources is refused, but other sources still go through.
        if (this.isBarrierActive()) {
            return false;
        }
        if (source.getEntity() instanceof Player && this.isCthulhuEssenceCharged()) {
            return false;
        }
        return super.hurt(source, amount);
    }

    private void removeMinions() {
        // Iterates over a snapshot, discards only entries still alive, and then empties the list.
        for (LivingEntity minion : List.copyOf(this.minions)) {
            if (minion.isAlive()) {
                minion.discard();
            }
        }
        this.minions.clear();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // shouldDestroy is true for kills and discards but not for unloading or changing
        // dimension. Unloading therefore leaves the minions and parts in place.
        if (reason.shouldDestroy()) {
            this.removeMinions();
            for (LegacyCthulhuPartEntity part : this.parts) {
                if (part != null && !part.isRemoved()) {
                    part.remove(reason);
                }
            }
        }
        super.remove(reason);
    }

    private void updateCthulhuParts() {
        for (LegacyCthulhuPartEntity part : this.parts) {
            if (part != null) {
                part.updatePosition();
            }
        }
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // Called from the superclass constructor before the parts array exists.
        if (this.parts != null) {
            this.updateCthulhuParts();
        }
    }

    @Override
    protected void reapplyPosition() {
        super.reapplyPosition();
        if (this.parts != null) {
            this.updateCthulhuParts();
        }
    }

    /**
     * Together with getParts, this exposes the parts array to NeoForge multipart handling.
     */
    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    public PartEntity<?>[] getParts() {
        return this.parts;
    }

    @Override
    public void setId(int id) {
        // Parts take the ids directly after the boss: id 100 gives parts 101 to 105. The null
        // check covers calls made before the field is set.
        super.setId(id);
        if (this.parts == null) {
            return;
        }
        for (int index = 0; index < this.parts.length; index++) {
            if (this.parts[index] != null) {
                this.parts[index].setId(id + index + 1);
            }
        }
    }

    /**
     * Part hits route through hurt, so barrier and essence rules also apply to parts.
     */
    public boolean hurtCthulhuPart(LegacyCthulhuPartEntity part, DamageSource source, float amount) {
        return this.hurt(source, amount);
    }

    public void setEssenceCharged(boolean charged) {
        this.setCthulhuEssenceCharged(charged);
    }

    @Override
    public void essenceKill() {
        // Spawns the effect before the superclass kill, while onRecoveredTrueDeath spawns it after
        // its own super call. The flag makes only the first one count.
        this.spawnCthulhuDeathFx();
        super.essenceKill();
    }

    @Override
    public void onRecoveredTrueDeath() {
        super.onRecoveredTrueDeath();
        this.spawnCthulhuDeathFx();
    }

    private void spawnCthulhuDeathFx() {
        // The flag is set before the type lookup, so a missing effect type still counts as done.
        // The death sound plays whether or not the effect spawned.
        if (this.cthulhuDeathFxSpawned || this.level().isClientSide || !(this.level() instanceof ServerLevel server)) {
            return;
        }
        this.cthulhuDeathFxSpawned = true;
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("cthulhu_death_fx");
        if (type != null) {
            LegacyMob fx = type.create(server);
            if (fx != null) {
                fx.moveTo(this.getX(), this.getY() + this.getBbHeight() * 0.5d, this.getZ(), this.getYRot(), 0.0f);
                server.addFreshEntity(fx);
            }
        }
        this.soundPlayers("tt_death", 1.0f, 1.0f);
    }

    @Override
    public boolean canBeCollidedWith() {
        // Only a living boss blocks other entities; once dead it stops colliding.
        return this.isAlive();
    }

    @Override
    public boolean isPushable() {
        return false;
    }
}
