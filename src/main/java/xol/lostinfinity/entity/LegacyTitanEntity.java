/*
 * Runs a set of boss variants from one mob class, choosing behaviour by the string returned from
 * getRecoveredId. Each server tick, after the base tick, the id selects one routine: firing
 * projectiles, leaping or pulling toward a target, turning invisible, exploding, or spawning
 * minions. Several routines share a fixed arena box in world coordinates, used to find living
 * non-creative players or to cap the number of mobs. Melee hits add an extra max-health strike
 * whose divisor depends on the id. The creeper variant alone uses a synced cage flag that flickers
 * while its server-side fuse runs.
 */
package xol.lostinfinity.entity;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

public class LegacyTitanEntity extends LegacyMob {
    /**
     * Synced so clients can render the cage; the accessors below ignore it for every id other than
     * titancreeper.
     */
    private static final EntityDataAccessor<Boolean> CAGE_VISIBLE =
            SynchedEntityData.defineId(LegacyTitanEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Absolute world coordinates, spanning x 493 to 548, y 60 to 85 and z 407 to 460; every
     * instance queries this same box wherever it stands.
     */
    private static final AABB TITAN_ARENA = new AABB(493, 60, 407, 548, 85, 460);
    /**
     * Held only on the server: true from the creeper priming tick until the tick that explodes.
     */
    private boolean creeperAnimation;

    public LegacyTitanEntity(EntityType<? extends LegacyTitanEntity> type, Level level) { super(type, level); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts hidden; only the creeper fuse in tickCreeper changes it.
        builder.define(CAGE_VISIBLE, false);
    }

    /**
     * Returns false for any other id even if the synced value were set.
     */
    public boolean isCageVisible() { return "titancreeper".equals(getRecoveredId()) && entityData.get(CAGE_VISIBLE); }
    /**
     * Writes are dropped for other ids, so no other variant can change the flag.
     */
    private void setCageVisible(boolean visible) { if ("titancreeper".equals(getRecoveredId())) entityData.set(CAGE_VISIBLE, visible); }

    /**
     * Every variant reports the same fixed count of 25, whatever its id.
     */
    @Override
    public int getRecoveredNumberOfLives() { return 25; }

    @Override
    protected void registerGoals() {
        // Blaze and shulker get no melee, float or village goals; their attacks come only from
        // their tick routines, while they keep wandering, looking and targeting players.
        if ("titanblaze".equals(getRecoveredId()) || "titanshulker".equals(getRecoveredId())) {
            goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0));
            goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0, 0.0f));
            goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
            goalSelector.addGoal(8, new RandomLookAroundGoal(this));
            targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
            return;
        }
        // Every other id gets the melee set, so targets picked below are fought in close combat.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0));
        goalSelector.addGoal(6, new MoveThroughVillageGoal(this, 1.0, false, 4, () -> false));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Villagers are targeted with mustSee false, iron golems with mustSee true.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Villager.class, false));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    public void tick() {
        // Base tick runs first; it may remove the entity, which the check below catches.
        super.tick();
        String id = getRecoveredId();
        // Client particles come before the early return because everything after it runs only on
        // the server.
        if ("titanenderman".equals(id) && level().isClientSide) tickEndermanClientParticles();
        if (level().isClientSide || isRemoved()) return;
        // An id with no matching case gets no special tick behaviour.
        switch (id) {
            case "titanblaze" -> tickBlaze();
            case "titancreeper" -> tickCreeper();
            case "titanenderman" -> tickEnderman();
            case "titanllama" -> tickLlama();
            case "titanmagmacube" -> tickMagmaCube();
            case "titanpiglin" -> tickPiglin();
            case "titanshulker" -> tickShulker();
            case "titanskeleton" -> tickSkeleton();
            case "titanspider" -> tickSpider();
            case "titanstray" -> tickStray();
            case "titanvex" -> tickVex();
            case "titanzombie" -> tickZombie();
        }
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        // The vanilla attack is always attempted first and its result kept.
        boolean normalHit = super.doHurtTarget(entity);
        // The owner is never struck again, and a target killed by the normal hit gets no second
        // strike.
        if (entity instanceof LivingEntity living && living != getRecoveredOwner() && living.isAlive()) {
            // Divisor passed to the max-health strike: 2 for the first group, 3 for llama, magma
            // cube, spider and stray, 4 for creeper, skeleton and zombie; 0 for unknown ids skips
            // it.
            int hitDivisor = switch (getRecoveredId()) {
                case "titanblaze", "titanenderman", "titanpiglin", "titanshulker", "titanvex" -> 2;
                case "titanllama" -> 3;
                case "titanmagmacube", "titanspider", "titanstray" -> 3;
                case "titancreeper", "titanskeleton", "titanzombie" -> 4;
                default -> 0;
            };
            if (hitDivisor > 0) {
                boolean maxHealthHit = LegacyEffectEvents.dealMaxHealthResult(this, living,
                                hitDivisor, 1.0f, Set.of())
                        .didSuccessfulHit();
                // Reports success if either the normal or the extra hit landed.
                return normalHit || maxHealthHit;
            }
        }
        return normalHit;
    }

    @Override
    public void onRecoveredTrueDeath() {
        // Drops nothing when no item is registered under that name.
        Item card = LegacyContent.item("arenacard");
        if (card != null) spawnAtLocation(new ItemStack(card));
    }

    private static AABB titanArena() { return TITAN_ARENA; }
    private List<Player> arenaPlayers() {
        // Dead players and players with instabuild are left out, so creative players in the arena
        // are never shot by blaze or shulker volleys.
        return level().getEntitiesOfClass(Player.class, titanArena(),
                player -> player.isAlive() && !player.getAbilities().instabuild);
    }

    private @Nullable LegacyProjectile spawnTitanProjectile(String id, Vec3 origin, Vec3 direction, double speed) {
        // A near-zero direction would normalize to zero and give a motionless projectile, so the
        // look vector is used instead.
        if (direction.lengthSqr() < 1.0E-8) direction = getLookAngle();
        // The result's length equals speed, whatever the length of the input direction.
        return spawnRecoveredProjectile(id, origin, direction.normalize().scale(speed));
    }

    private @Nullable LegacyProjectile fireAt(String id, LivingEntity target, double originYOffset,
                                              double targetHeightFraction, double targetYOffset, double arc,
                                              double speed) {
        Vec3 origin = position().add(0, originYOffset, 0);
        // Aim height is target feet plus its height times (1 + fraction) plus the offset. For
        // llama spit at a 1.8-tall player: 1.8 × 7/6 − 0.5 = 1.6 above the feet.
        Vec3 delta = target.position()
                .add(0, target.getBbHeight() * (1.0 + targetHeightFraction) + targetYOffset, 0)
                .subtract(origin);
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // Arc lifts the aim in proportion to horizontal distance: at 10 blocks with arc 0.2 the
        // aim rises 2 more blocks before the vector is normalized and scaled.
        return spawnTitanProjectile(id, origin, delta.add(0, horizontal * arc, 0), speed);
    }

    private void tickBlaze() {
        // Fires only on ticks divisible by 4 that fall in the first 21 ticks of each 35-tick
        // window, giving 5 or 6 volleys per window, since 35 is not a multiple of 4.
        if (tickCount % 35 > 20 || tickCount % 4 != 0) return;
        boolean fired = false;
        Vec3 origin = position().add(0, getBbHeight() / 2.0 + 0.5, 0);
        for (Player player : arenaPlayers()) {
            // The player offset is used only when the look vector is near zero; otherwise every
            // shot in a volley leaves along the look direction, one shot per arena player.
            Vec3 look = getLookAngle();
            double deltaX = player.getX() - getX();
            double deltaY = player.getY() + player.getBbHeight() + player.getBbHeight() / 2.0
                    - (getY() + getBbHeight() / 2.0 + 0.5);
            double deltaZ = player.getZ() - getZ();
            Vec3 direction = look.lengthSqr() > 1.0E-8 ? look : new Vec3(deltaX, deltaY, deltaZ);
            LegacyProjectile projectile = spawnTitanProjectile("deviantfireball", origin, direction, 0.25);
            if (projectile != null) {
                // Damage and explosion settings travel with the projectile in its persistent data.
                projectile.getPersistentData().putInt("Denom", 3);
                projectile.getPersistentData().putFloat("DirectDamage", 0.5f);
                projectile.getPersistentData().putFloat("ExplosionRadius", 0.5f);
                fired = true;
            }
        }
        // One sound per volley, not per shot; pitch lies between 0.5 and 1.5.
        if (fired) playSound(SoundEvents.BLAZE_SHOOT, 2.0f, 0.5f + random.nextFloat());
    }

    private void tickCreeper() {
        // Fuse cycle: priming happens on a tick divisible by 10 and the blast on the next tick
        // divisible by 40. After a blast at 80, priming comes at 90 and the next blast at 120, a
        // steady 40-tick cycle with a 30-tick fuse.
        if (creeperAnimation) {
            // Flips the cage every third tick while primed, making it flicker.
            if (tickCount % 3 == 0) setCageVisible(!isCageVisible());
            if (tickCount % 40 != 0) return;
            setCageVisible(false);
            creeperAnimation = false;
            if (!(level() instanceof ServerLevel server)) return;
            // Power 7 with no fire and interaction NONE, so blocks are not broken by the blast
            // itself.
            server.explode(null, getX(), getY(), getZ(), 7.0f, false, Level.ExplosionInteraction.NONE);
            // Players within 8 blocks of the bounding box each take a max-health strike with
            // divisor 2; creative players are not excluded here.
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(8.0),
                    LivingEntity::isAlive)) {
                LegacyEffectEvents.dealMaxHealthResult(this, player, 2, 1.0f, Set.of());
            }
            BlockPos below = blockPosition().below();
            // Only an iron block directly underneath is converted.
            if (!server.getBlockState(below).is(Blocks.IRON_BLOCK)) return;
            Item quartz = LegacyContent.item("electrified_quartz");
            if (quartz != null) {
                // The quartz appears centred on top of the block's space, then the block is
                // removed without its own drop.
                server.addFreshEntity(new ItemEntity(server, below.getX() + 0.5, below.getY() + 1.0,
                        below.getZ() + 0.5, new ItemStack(quartz)));
            }
            // The block is destroyed even when the quartz item is not registered.
            server.destroyBlock(below, false);
            return;
        }
        if (tickCount % 10 == 0) {
            creeperAnimation = true;
            playSound(SoundEvents.CREEPER_PRIMED, 2.0f, 1.0f);
        }
    }

    private void tickEnderman() {
        // Once per 60 ticks, at phase 10; 45 ticks of invisibility leave the titan visible for 15
        // ticks of each cycle.
        if (tickCount % 60 != 10) return;
        playSound(SoundEvents.ENDERMAN_TELEPORT, 1.5f, 0.5f + random.nextFloat());
        addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 45));
    }

    private void tickEndermanClientParticles() {
        // The client burst uses the same phase as the server's teleport sound.
        if (tickCount % 60 == 10) {
            for (int i = 0; i < 14; i++) {
                level().addParticle(ParticleTypes.WITCH,
                        getX() + (random.nextDouble() - 0.5) * getBbWidth(),
                        getY() + random.nextDouble() * getBbHeight() - 0.25,
                        getZ() + (random.nextDouble() - 0.5) * getBbWidth(),
                        (random.nextDouble() - 0.5) * 2.0, -random.nextDouble(),
                        (random.nextDouble() - 0.5) * 2.0);
            }
        }
        // While invisible, one particle per tick marks its position, spread over three times its
        // width.
        if (isInvisible()) {
            level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0f, 1.0f, 1.0f),
                    getX() + (random.nextDouble() - 0.5) * getBbWidth() * 3.0,
                    getY() + random.nextDouble() * getBbHeight() - 0.25,
                    getZ() + (random.nextDouble() - 0.5) * getBbWidth() * 3.0,
                    (random.nextDouble() - 0.5) * 2.0, -random.nextDouble(),
                    (random.nextDouble() - 0.5) * 2.0);
        }
    }

    private void tickLlama() {
        LivingEntity target = getTarget();
        // Spits every 15 ticks, only at a living target.
        if (target == null || !target.isAlive() || tickCount % 15 != 0) return;
        LegacyProjectile projectile = fireAt("deviantspit", target, 0.0, 1.0 / 6.0,
                -0.5, 0.2, 3.5);
        if (projectile != null) playSound(SoundEvents.LLAMA_SPIT, 1.0f, 1.0f);
    }

    private void tickMagmaCube() {
        // Vanilla gravity is switched off every tick and replaced by the 0.25 pull below.
        setNoGravity(true);
        if (tickCount % 30 == 0) {
            // Each jump adds 2.0 upward; the 0.25 per-tick pull cancels it within about eight
            // ticks.
            setDeltaMovement(getDeltaMovement().add(0, 2.0, 0));
            playSound(SoundEvents.MAGMA_CUBE_JUMP, 1.0f, 0.5f + random.nextFloat());
        }
        setDeltaMovement(getDeltaMovement().x, getDeltaMovement().y - 0.25, getDeltaMovement().z);
        // Needed every tick because the size below depends on tickCount.
        refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions( Pose pose ) {
        EntityDimensions base = super.getDefaultDimensions( pose );
        if ( !"titanmagmacube".equals( getRecoveredId() ) ) return base;
        // Size swings between 3.5 and 5.5, so scale runs from 0.875 to 1.375, with a period of
        // about 63 ticks; at tick 0 it is 4.5 / 4 = 1.125.
        float size = 4.5f + Mth.sin( tickCount * 0.1f );
        float scale = size / 4.0f;
        return EntityDimensions.scalable( base.width() * scale, base.height() * scale );
    }

    @Override
    public boolean causeFallDamage( float fallDistance, float damageMultiplier, DamageSource damageSource ) {
        // Landing pulls each living non-creative player within 20 blocks toward the titan.
        if ( level() instanceof ServerLevel server ) {
            for ( Player player : level().getEntitiesOfClass( Player.class, getBoundingBox().inflate( 20.0
                    ), candidate -> candidate.isAlive() && !candidate.getAbilities().instabuild ) ) {
                // Each axis gets 0.5 toward the titan, or 0 when the coordinates are equal, since
                // signum returns 0 there.
                player.push( Math.signum( getX() - player.getX() ) * 0.5, Math.signum( getY() - player.getY
                        () ) * 0.5, Math.signum( getZ() - player.getZ() ) * 0.5 );
                // Marks the velocity change so it is sent to the player.
                player.hasImpulse = true;
            }
            server.sendParticles( ParticleTypes.SWEEP_ATTACK, getX(), getY(), getZ(), 5, random.nextDouble
                    () * 3.0, 0.3, random.nextDouble() * 3.0, 0.15 );
        }
        // The base fall handling is skipped and false returned, so the titan takes no fall damage.
        return false;
    }

    private void tickPiglin() {
        // Reset every tick so fall distance cannot build up across ticks.
        fallDistance = -1.0f;

        // periodic leap
        if (this.onGround() && tickCount % 60 == 10) {
            // At phase 10 on the ground the vertical speed is set to 1.2 and the homing step is
            // skipped that tick.
            setDeltaMovement(getDeltaMovement().x, 1.2, getDeltaMovement().z);
            hasImpulse = true;
            return;
        }

        // homing — pull toward target
        if (tickCount % 60 != 30) return;

        // Keeps a living player target if there is one; otherwise takes the first living player
        // returned within 15 blocks, which need not be the nearest and may be in creative mode.
        Player target = getTarget() instanceof Player player && player.isAlive()
                ? player
                : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(15.0), LivingEntity::isAlive)
                        .stream()
                        .findFirst()
                        .orElse(null);
        if (target == null) return;

        if (getTarget() != target) setTarget(target);
        // The pull grows with distance: a target 10 blocks east and 2 blocks up adds 2.45 on x and
        // 0.29 on y.
        setDeltaMovement(getDeltaMovement().add(
                (target.getX() - getX()) * 0.245,
                (target.getY() - getY()) * 0.145,
                (target.getZ() - getZ()) * 0.245));
        hasImpulse = true;
    }

    private void tickShulker() {
        // Same firing window as the blaze: every fourth tick within the first 21 ticks of each 35.
        if (tickCount % 35 > 20 || tickCount % 4 != 0) return;
        boolean fired = false;
        LivingEntity target = getTarget();
        for (Player player : arenaPlayers()) {
            Vec3 origin = position().add(0, getBbHeight() / 2.0, 0);
            // Each arena player adds one bullet, but every bullet aims at the current target's
            // middle, or along the look vector when there is no living target.
            Vec3 direction = target != null && target.isAlive()
                    ? target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(origin)
                    : getLookAngle();
            LegacyProjectile projectile = spawnTitanProjectile("deviantshulkerbullet",
                    origin, direction, 0.35);
            if (projectile != null) {
                if (target != null && target.isAlive()) {
                    // Records the target's UUID on the bullet under ShulkerTarget.
                    projectile.getPersistentData().putUUID("ShulkerTarget", target.getUUID());
                }
                fired = true;
            }
        }
        if (fired) playSound(SoundEvents.SHULKER_SHOOT, 2.0f, 0.5f + random.nextFloat());
    }

    private void tickSkeleton() {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || tickCount % 4 != 0) return;
        // Fires every fourth tick from 65% of its own height, aimed above the target with a 0.2
        // arc.
        LegacyProjectile projectile = fireAt("skullshot", target, getBbHeight() * 0.65,
                1.0 / 6.0, 0.0, 0.2, 2.0);
        if (projectile != null) playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 1.0f);
    }

    private void tickSpider() {
        fallDistance = -1.0f;
        if (tickCount % 60 != 0 || !(getTarget() instanceof Player target) || !target.isAlive()) return;
        setDeltaMovement(getDeltaMovement().add((target.getX() - getX()) * 0.22, 1.0,
                (target.getZ() - getZ()) * 0.22));
        hasImpulse = true;
    }

    private void tickStray() {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || tickCount % 7 != 0) return;
        // Drops 8 to 11 skulls per volley, every 7 ticks.
        for (int i = 0; i < 8 + random.nextInt(4); i++) {
            // Each skull starts 15 blocks above the target, within an 8 by 8 square centred on it,
            // and falls straight down at 0.7.
            Vec3 origin = new Vec3(target.getX() - 4.0 + random.nextDouble() * 8.0,
                    target.getY() + 15.0, target.getZ() - 4.0 + random.nextDouble() * 8.0);
            LegacyProjectile projectile = spawnTitanProjectile("skullshot", origin,
                    new Vec3(0, -0.05, 0), 0.7);
            // Adds a SkullDenom entry of 4 to the skull's persistent data.
            if (projectile != null) projectile.getPersistentData().putInt("SkullDenom", 4);
        }
        playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 1.0f);
    }

    private void tickVex() {
        fallDistance = -1.0f;
        LivingEntity target = getTarget();
        // Climbs only while the target is more than 2 blocks higher, adding 0.45 upward and 0.08
        // toward it on each horizontal axis.
        if (target == null || !target.isAlive() || target.getY() <= getY() + 2) return;
        setDeltaMovement(getDeltaMovement().add(Math.signum(target.getX() - getX()) * 0.08,
                0.45, Math.signum(target.getZ() - getZ()) * 0.08));
        hasImpulse = true;
    }

    private void tickZombie() {
        fallDistance = -1.0f;
        if (tickCount % 20 != 0) return;
        // Counts every living Mob in the arena, this titan included; at 35 or more, no child is
        // spawned.
        int count = level().getEntitiesOfClass(Mob.class, titanArena(),
                LivingEntity::isAlive).size();
        if (count >= 35) return;
        spawnTitanZombieChild();
    }

    private void spawnTitanZombieChild() {
        if ( !( level() instanceof ServerLevel server ) ) return;
        // Nothing is spawned if the type is unknown or does not create a LegacyDeviantEntity.
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("deviantzombie");
        LegacyMob created = type == null ? null : type.create(server);
        if (created instanceof LegacyDeviantEntity child) {
            // The child takes the titan's position and yaw with zero pitch, has no owner and gets
            // mutation 3, then gets a small 0.3 upward hop.
            child.moveTo(getX(), getY(), getZ(), getYRot(), 0.0F);
            child.setRecoveredOwner(null);
            child.setRecoveredMutation(3);
            child.setMutation(3);
            child.setSourceVisualScale(1.0F);
            child.setSourceGrowing(false);
            child.setDeviantZombieSummoner(false);
            child.setDeltaMovement(0.0, 0.3, 0.0);
            server.addFreshEntity(child);
        }
    }
}
