/*
 * A boss mob with 25 extra lives whose synced tier (1 to 5) and one-way aura follow its health on
 * the server. tick runs updateTierFromHealth and then updatePrimeAura, and each fires a
 * sound-and-particle hook only when its value changes. On true death it sends a chat line to
 * nearby living players and drops an item looked up by id. Tier and aura are saved as "PrimeTier"
 * and "PrimeAura", so a reload does not fire the hooks again.
 */
package xol.lostinfinity.entity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;

public class LegacyPrimeEntity extends LegacyMob {

    /**
     * Tier starts at 1 and the setter keeps it within 1 to 5.
     */
    private static final EntityDataAccessor<Integer> PRIME_TIER = SynchedEntityData.defineId(LegacyPrimeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> PRIME_AURA = SynchedEntityData.defineId(LegacyPrimeEntity.class, EntityDataSerializers.BOOLEAN);

    public LegacyPrimeEntity(EntityType<? extends LegacyPrimeEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PRIME_TIER, 1);
        builder.define(PRIME_AURA, false);
    }

    public int getPrimeTier() {
        return entityData.get(PRIME_TIER);
    }

    public void setPrimeTier(int tier) {
        // The clamp turns 7 into 5 and 0 into 1, which also covers out-of-range values read from a
        // save.
        entityData.set(PRIME_TIER, Mth.clamp(tier, 1, 5));
    }

    public boolean hasPrimeAura() {
        return entityData.get(PRIME_AURA);
    }

    public void setPrimeAura(boolean aura) {
        entityData.set(PRIME_AURA, aura);
    }

    @Override
    public int getRecoveredNumberOfLives() {
        // Fixed count of 25 extra lives.
        return 25;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Floating comes first, then melee chasing at 1.5x speed that keeps
        // following an unseen target. Targeting prefers whatever hurt it, then the nearest player
        // it can see.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.5D, true));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 20.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        // Runs only on the server; the synced tier and aura reach clients through entity data.
        if (!level().isClientSide) {
            updateTierFromHealth();
            updatePrimeAura();
        }
    }

    /**
     * Only ever turns the aura on, on the first tick health falls below half: 40/100 gives 0.4.
     * The hasPrimeAura check makes onAuraActivated fire once.
     */
    protected void updatePrimeAura() {
        float healthRatio = this.getHealth() / this.getMaxHealth();
        boolean shouldHaveAura = healthRatio < 0.5f && !hasPrimeAura();

        if (shouldHaveAura) {
            setPrimeAura(true);
            onAuraActivated();
        }
    }

    protected void updateTierFromHealth() {
        float healthRatio = this.getHealth() / this.getMaxHealth();
        // ceil(ratio * 5): 1.0 gives 5, 0.61 gives 4, 0.19 gives 1. A ratio of 0 gives 0, which
        // fails the range check, so the tier stays where it was.
        int newTier = (int) Math.ceil(healthRatio * 5);
        if (newTier != getPrimeTier() && newTier >= 1 && newTier <= 5) {
            setPrimeTier(newTier);
            onTierChange(newTier);
        }
    }

    protected void onAuraActivated() {
        // This guard repeats the one in tick, so a direct call on the client does nothing.
        if (!level().isClientSide) {
            level().playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2.0F, 0.5F);
            if (level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, getX(), getY() + getBbHeight() / 2.0, getZ(), 30, 1.5, 1.5, 1.5, 0.1);
            }
        }
    }

    protected void onTierChange(int newTier) {
        if (!level().isClientSide) {
            // Pitch falls as the tier rises: tier 1 gives 0.85 and tier 5 gives 0.25.
            level().playSound(null, blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.HOSTILE, 1.5F, 1.0F - (newTier * 0.15F));
            if (level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + getBbHeight() / 2.0, getZ(), 20, 1.0, 1.0, 1.0, 0.2);
            }
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        return super.doHurtTarget(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
    }

    @Override
    public void onRecoveredTrueDeath() {
        // Runs only on the server.
        if (level().isClientSide) {
            return;
        }

        // Only living players inside the bounding box grown by 25 blocks on every side get the
        // message.
        List<Player> nearbyPlayers = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(25.0D), LivingEntity::isAlive);
        for (Player player : nearbyPlayers) {
            player.sendSystemMessage(Component.literal("Prime Deviant Azross: I'll return for you.").withStyle(ChatFormatting.DARK_AQUA));
        }

        // The lookup may return null, and then no drop is spawned.
        Item dropItem = LegacyContent.item("deviant_fragment_tr");
        if (dropItem != null) {
            spawnAtLocation(new ItemStack(dropItem));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("PrimeTier", getPrimeTier());
        tag.putBoolean("PrimeAura", hasPrimeAura());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("PrimeTier")) {
            // Read through the setter, so the value is clamped to 1 to 5.
            setPrimeTier(tag.getInt("PrimeTier"));
        }
        if (tag.contains("PrimeAura")) {
            setPrimeAura(tag.getBoolean("PrimeAura"));
        }
    }
}
