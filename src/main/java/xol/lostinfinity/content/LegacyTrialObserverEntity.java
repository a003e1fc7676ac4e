/*
 * Pins the observer at the arena's centre every tick and, on the server only, runs two timers off
 * tickCount: a 15-tick check for flying players and a 40-tick check for an empty arena. The stage
 * byte counts the waves already sent, so sendWave reads the contract for the new stage and
 * spawnWaveMob places each mob it lists. The eventType byte picks the mob family by indexing
 * parallel id arrays. Both bytes are saved and read back, so a reloaded observer continues from
 * its saved stage.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import xol.lostinfinity.item.LegacyDeviationToolItem;

/**
 * Runs a Celestial Trial from a fixed point above the arena: every 40 ticks, once no other mob is
 * left in the arena, it sends the next of seven waves, and it ends after the last one. Every 15
 * ticks survival players flying in the arena drop to a quarter of their health.
 */
public final class LegacyTrialObserverEntity extends LegacyMob {
    /**
     * Used both to find flying players and to test that no other mob is left; the observer's own
     * fixed point lies inside it.
     */
    public static final AABB ARENA_AABB = new AABB(490.0D, 55.0D, 405.0D, 555.0D, 100.0D, 475.0D);
    // Indexed by event type, not by trial item order.
    private static final String[] BASIC_IDS = {"blaze", "skeleton", "spider", "creeper", "enderman", "llama", "magma_cube", "zombified_piglin", "stray", "vex", "zombie", "shulker"};
    /**
     * Same index order as BASIC_IDS; titanId drops the prefix, so "deviantmagmacube" becomes
     * "titanmagmacube".
     */
    private static final String[] DEVIANT_IDS = {"deviantblaze", "deviantskeleton", "deviantspider", "deviantcreeper", "deviantenderman", "deviantllama", "deviantmagmacube", "deviantpiglin", "deviantstray", "deviantvex", "deviantzombie", "deviantshulker"};
    /**
     * Indexed by stage minus one; the final wave sends 2 basic, 2 deviant and 2 super mutated mobs
     * plus one titan.
     */
    private static final WaveContract[] WAVES = {
            new WaveContract("The first wave has arrived.", 10, 0, 0, false),
            new WaveContract("The deviant wave has arrived.", 0, 6, 0, false),
            new WaveContract("The super mutated wave has arrived.", 0, 0, 2, false),
            new WaveContract("The second deviant wave has arrived.", 0, 10, 0, false),
            new WaveContract("The second super mutated wave has arrived.", 0, 0, 5, false),
            new WaveContract("The mixed wave has arrived.", 0, 5, 5, false),
            new WaveContract("The final wave has arrived.", 2, 2, 2, true)};

    /**
     * Only 0 to 11 selects a family; any other value makes each wave send nothing, though stages
     * still advance.
     */
    private byte eventType;
    /**
     * 0 before the first wave and 7 after the last one has been sent.
     */
    private byte stage;
    private long gateControllerTime;

    public LegacyTrialObserverEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
        this.setInvulnerable(true);
        this.setNoGravity(true);
    }

    /** What one stage (1 to 7) sends. */
    public record WaveContract(String message, int basicCount, int deviantCount, int superMutantCount, boolean titan) {
    }

    /**
     * Stage 0 or anything above 7 falls outside the array and throws.
     */
    public static WaveContract waveContract(byte stage) { return WAVES[stage - 1]; }

    public static String basicId(byte type) { return BASIC_IDS[type]; }

    public static String deviantId(byte type) { return DEVIANT_IDS[type]; }

    public static String titanId(byte type) { return "titan" + DEVIANT_IDS[type].substring("deviant".length()); }

    public byte getEventType() { return this.eventType; }
    public void setEventType(byte type) { this.eventType = type; }
    public byte getStage() { return this.stage; }
    public void setStage(byte stage) { this.stage = stage; }

    /** Stamps the game time of the gate use that made this observer. */
    public void markAsLatestGateController(long gameTime) { this.gateControllerTime = gameTime; }

    @Override
    public void aiStep() {
        // Set before the client-side return, so both sides hold the observer still whatever moved
        // it.
        this.setPos(522.0D, 75.0D, 438.0D);
        this.setDeltaMovement(0.0D, 0.0D, 0.0D);
        if (this.level().isClientSide) return;
        if (this.tickCount % 15 == 0) {
            for (Player player : this.level().getEntitiesOfClass(Player.class, ARENA_AABB,
                    player -> player.getAbilities().flying && !player.isCreative() && !player.isSpectator())) {
                // Health is set rather than reduced, so a player with 20 max health goes to 5 each
                // time, even from below 5.
                player.setHealth(player.getMaxHealth() * 0.25F);
                player.sendSystemMessage(Component.literal("Flying is not allowed during the Trial."));
            }
        }
        // The observer itself is excluded, since it sits inside the box.
        if (this.tickCount % 40 == 0 && this.level().getEntitiesOfClass(Mob.class, ARENA_AABB, mob -> mob != this && mob.isAlive()).isEmpty()) {
            // Once the seventh wave is cleared the stage equals the wave count, so the trial ends
            // instead of indexing past the array.
            if (this.stage >= WAVES.length) {
                this.discard();
                return;
            }
            // Incremented before the lookup, so stage 1 reads WAVES[0].
            this.stage++;
            this.sendWave(WAVES[this.stage - 1]);
        }
    }

    private void sendWave(WaveContract wave) {
        if (this.eventType < 0 || this.eventType >= BASIC_IDS.length) return;
        for (Player player : this.level().getEntitiesOfClass(Player.class, ARENA_AABB)) {
            player.sendSystemMessage(Component.literal(wave.message()));
        }
        for (int index = 0; index < wave.basicCount(); index++) {
            this.spawnWaveMob(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("minecraft", basicId(this.eventType))), false);
        }
        // One loop covers both kinds: in the mixed wave, indexes 0 to 4 are plain deviants and 5
        // to 9 are made super mutants.
        for (int index = 0; index < wave.deviantCount() + wave.superMutantCount(); index++) {
            this.spawnWaveMob(LegacyWorldContent.mobType(deviantId(this.eventType)), index >= wave.deviantCount());
        }
        if (wave.titan()) this.spawnWaveMob(LegacyWorldContent.mobType(titanId(this.eventType)), false);
    }

    /** Spreads the mobs over the arena floor; a super mutant is a deviant at mutation 2. */
    private void spawnWaveMob(@Nullable EntityType<?> type, boolean superMutant) {
        // An unregistered id gives a null type, and that mob is silently skipped.
        Entity mob = type == null ? null : type.create(this.level());
        if (mob == null) return;
        // Spawns on the floor at y 63 with x from 512 to 532 and z from 428 to 448, facing a
        // random yaw.
        mob.moveTo(512.0D + this.random.nextInt(21), 63.0D, 428.0D + this.random.nextInt(21), this.random.nextFloat() * 360.0F, 0.0F);
        if (superMutant) LegacyDeviationToolItem.setMutation(mob, 2);
        this.level().addFreshEntity(mob);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public boolean isPersistenceRequired() { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("EventType", this.eventType);
        tag.putByte("EventStage", this.stage);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.eventType = tag.getByte("EventType");
        this.stage = tag.getByte("EventStage");
    }
}
