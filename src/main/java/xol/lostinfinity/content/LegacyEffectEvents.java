/*
 * Applies the mod's custom status effects and damage rules on the server through game event
 * handlers. There are two damage paths: max-health-fraction hits in dealMaxHealthResult and true
 * damage in hurtTrueDamageInternally. Each builds a RecoveredDamageResult, runs a chain of effect,
 * biome, armor and held-item checks, and ends in applyDirectHealthChange, which sets health
 * directly and calls die itself. While a path runs, thread-local flags and the active result are
 * set and then restored in finally blocks. That way nested hits (reflections, shattered, potion
 * ticks) each see their own result, and the death handler can tell this class's damage from normal
 * damage. A per-tick handler runs each effect's periodic behaviour, and right-click handlers
 * block, redirect or replace block interactions.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import xol.lostinfinity.LostInfinity;
import xol.lostinfinity.dimension.LegacyDimensionGeneration;
import xol.lostinfinity.entity.LegacyFloatingEntity;
import xol.lostinfinity.item.LegacyArmorEvents;
import xol.lostinfinity.item.LegacyHeldDefenseHooks;
import xol.lostinfinity.item.LegacyHotbarDeath;
import xol.lostinfinity.item.LegacyLifeVesselItem;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;
import xol.lostinfinity.item.LegacyRiftWalkerItem;
import xol.lostinfinity.item.LegacySoulbound;
import xol.lostinfinity.item.LegacyUtilityToolItem;

/**
 * The annotation registers every static handler on the event bus; the class is never instantiated.
 */
@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyEffectEvents {
    /**
     * Block registry paths that tickTethered pulls entities toward; a path only counts when the
     * block's namespace is lostinfinity.
     */
    private static final Set<String> TETHER_BLOCKS = Set.of(
            "leaves_archlum",
            "logs_archlum",
            "logs_nitro",
            "leaves_nitro",
            "weaver_web"
    );
    /**
     * Item paths that, held in either hand, clear dimensional_tear in tickDimensionalTear instead
     * of letting it deal damage.
     */
    private static final Set<String> TEAR_STABILIZERS = Set.of(
            "synchronizer",
            "advanced_synchronizer"
    );

    // Flags marking damage that is currently being applied by this class on the current thread.
    private static final ThreadLocal<Boolean> INTERNAL_POTION_DAMAGE = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * True only while dealMaxHealthResult is on the stack; a max-health hit that reaches the
     * true-damage step runs with both flags true.
     */
    private static final ThreadLocal<Boolean> INTERNAL_MAX_HEALTH_DAMAGE = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * Result of the innermost hit in progress on this thread, or null outside any hit; every
     * setter saves the outer value and puts it back afterwards, so a nested hit returns control to
     * the outer result.
     */
    private static final ThreadLocal<RecoveredDamageResult> ACTIVE_DAMAGE_RESULT = new ThreadLocal<>();

    private LegacyEffectEvents() {
    }

    /**
     * True while hurtInternally or hurtTrueDamageInternally is running, which lets handlers tell
     * damage applied here from ordinary vanilla hurts.
     */
    public static boolean isInternalDamage() {
        return INTERNAL_POTION_DAMAGE.get();
    }

    public static boolean isInternalMaxHealthDamage() {
        return INTERNAL_MAX_HEALTH_DAMAGE.get();
    }

    /**
     * Null when no hit from this class is in progress on the calling thread.
     */
    public static @Nullable RecoveredDamageResult currentDamageResult() {
        return ACTIVE_DAMAGE_RESULT.get();
    }

    /**
     * Null both when no hit is in progress and when the innermost hit has no attacker.
     */
    public static @Nullable Entity currentLegacyAttacker() {
        RecoveredDamageResult result = ACTIVE_DAMAGE_RESULT.get();
        return result == null ? null : result.attacker();
    }

    /**
     * Applies the amount straight to health through applyDirectHealthChange, skipping every
     * effect, biome, armor and contract check of the true-damage path. The source's entity becomes
     * the attacker for knockback and last-hurt tracking. Returns false without acting on the
     * client, for a non-positive amount, or for a dead or removed target; otherwise reports
     * whether health changed or a life was lost.
     */
    public static boolean hurtInternally(LivingEntity target, DamageSource source, float amount) {
        if (target.level().isClientSide || amount <= 0.0F || !target.isAlive() || target.isRemoved()) {
            return false;
        }
        Entity attacker = source.getEntity();
        RecoveredDamageResult result = new RecoveredDamageResult(attacker, target);
        result.setIntendedDamage(amount);
        // Previous values are saved rather than assumed, so a call made from inside another hit
        // restores the outer hit's state instead of wiping it.
        boolean previousInternal = INTERNAL_POTION_DAMAGE.get();
        RecoveredDamageResult previousResult = ACTIVE_DAMAGE_RESULT.get();
        INTERNAL_POTION_DAMAGE.set(true);
        ACTIVE_DAMAGE_RESULT.set(result);
        try {
            applyDirectHealthChange(result, target, source, amount);
            return result.targetHealthChanged() || result.didTargetLoseLife();
        } finally {
            INTERNAL_POTION_DAMAGE.set(previousInternal);
            // With no outer hit the slot is cleared, so currentDamageResult returns null again
            // once the outermost hit ends.
            if (previousResult == null) {
                ACTIVE_DAMAGE_RESULT.remove();
            } else {
                ACTIVE_DAMAGE_RESULT.set(previousResult);
            }
        }
    }

    /**
     * Mirrors the target checks that make dealMaxHealthResult flag a hit invalid, leaving out the
     * attacker and essence-possessor checks: false for dead or removed targets, creative
     * (instabuild) players and immaterial LegacyMob targets.
     */
    public static boolean canReceiveMaxHealthDamage(LivingEntity target) {
        return target.isAlive()
                && !target.isRemoved()
                && (!(target instanceof Player player) || !player.getAbilities().instabuild)
                && (!(target instanceof LegacyMob mob) || !mob.isRecoveredImmaterial());
    }

    /**
     * Only the source's entity is used, so its damage type has no effect, and no attacker
     * classifications are passed. Example: divisor 4 and multiplier 3 on a 20-max-health target
     * intend 15 damage before reductions.
     */
    public static boolean hurtMaxHealthInternally(LivingEntity target, DamageSource source, int healthDivisor, float multiplier) {
        return dealMaxHealthResult(source.getEntity(), target, healthDivisor, multiplier, Set.of()).didSuccessfulHit();
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerHurt(LivingIncomingDamageEvent event) {
        // HIGH priority runs this ahead of normal listeners; already canceled events and
        // client-side events are left alone.
        if (event.isCanceled()
                || event.getEntity().level().isClientSide
                || !(event.getEntity() instanceof Player player)) {
            return;
        }
        // In the nonexistence dimension, falling out of the world teleports the player to a fixed
        // entry point instead of hurting them; the entry area is prepared before the teleport so
        // the destination exists when the player arrives.
        if (player instanceof ServerPlayer serverPlayer
                && player.level().dimension().equals(LegacyDimensionProtectionEvents.NONEXISTENCE)
                && event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) {
            BlockPos entry = new BlockPos(776, 41, 348);
            if (player.getServer() != null) {
                LegacyDimensionGeneration.ensureEntryArea(serverPlayer.serverLevel(), entry);
                serverPlayer.teleportTo(
                        serverPlayer.serverLevel(),
                        entry.getX(),
                        entry.getY(),
                        entry.getZ(),
                        serverPlayer.getYRot(),
                        serverPlayer.getXRot()
                );
                // A below-zero fall distance keeps the fall that led here from turning into fall
                // damage on landing.
                serverPlayer.fallDistance = -1.0F;
                event.setCanceled(true);
                return;
            }
        }
        // Otherwise a life vessel may take the hit; when redirectNormalDamage reports that it did,
        // the vanilla damage is canceled.
        if (LegacyLifeVesselItem.redirectNormalDamage(player, event.getSource(), event.getAmount())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.isCanceled()
                || event.getEntity().level().isClientSide
                || !(event.getEntity() instanceof Player player)) {
            return;
        }
        // A life vessel can veto the death outright by canceling the event.
        if (LegacyLifeVesselItem.preventPlayerDeath(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Every invalid or missed check below only flags the result and lets the method continue, so
     * the hit sound, last-hurt tracking and armor/held reactions still run for those hits. The
     * flags stay on the same result that hurtTrueDamageInternally later tests with
     * didSuccessfulHit before changing health.
     */
    public static RecoveredDamageResult dealMaxHealthResult(
            @Nullable Entity attacker,
            LivingEntity target,
            int healthDivisor,
            float multiplier,
            Set<String> attackerClassifications
    ) {
        // Float division: max health 30, divisor 4, multiplier 2 gives 2 * 7.5 = 15.
        float originalAmount = multiplier * (target.getMaxHealth() / healthDivisor);
        RecoveredDamageResult result = new RecoveredDamageResult(attacker, target);
        result.setIntendedDamage(originalAmount);
        result.addClassifications(attackerClassifications);
        // On the client the result carries only the intended damage and classifications, with no
        // hit data.
        if (target.level().isClientSide) {
            return result;
        }
        boolean previous = INTERNAL_MAX_HEALTH_DAMAGE.get();
        RecoveredDamageResult previousResult = ACTIVE_DAMAGE_RESULT.get();
        INTERNAL_MAX_HEALTH_DAMAGE.set(true);
        ACTIVE_DAMAGE_RESULT.set(result);
        try {
            if (target instanceof LegacyMob legacyTarget && legacyTarget.isRecoveredImmaterial()) {
                result.setHitInvalid();
            }
            if (target instanceof Player playerTarget) {
                if (playerTarget.getAbilities().instabuild) {
                    result.setHitInvalid();
                } else if (LegacyEntityDamageContracts.isBlockedByEssencePossessor(playerTarget, attacker)) {
                    result.setHitInvalid();
                }
            }
            if (!target.isAlive() || target.isRemoved()) {
                result.setHitInvalid();
            }
            if (attacker == null) {
                result.setHitInvalid();
            } else if (isRestrictedBiome(attacker, new HashSet<>(result.classifications()))) {
                result.setHitMissed();
            }
            // An otherworldly target can only be hit when the result carries the Darkborn
            // classification.
            if (has(target, "otherworldly") && !result.hasClassification("Darkborn")) {
                result.setHitMissed();
            }
            // Plays for every server-side call with an attacker, including invalid and missed
            // hits.
            playMaximumHealthHitSound(attacker);
            if (attacker instanceof LivingEntity livingAttacker) {
                livingAttacker.setLastHurtMob(target);
            }

            // The pre-armor amount is kept because the held-defense reactions receive both it and
            // the reduced amount.
            float originalDamageForHeldDefense = originalAmount;
            if (target instanceof Player playerTarget) {
                float armored = LegacyArmorEvents.applyMaxHealthReduction(playerTarget, originalAmount);
                // Armor reduction is turned into a multiplier so held items can adjust it; the
                // zero check avoids dividing by zero. Example: intended 10, armor leaves 4,
                // multiplier 0.4; if held items push it to 0.1 the floor of 0.2 still lets 2
                // through, so the reduction never exceeds 80%.
                float reductionMultiplier = originalAmount == 0.0F ? 1.0F : armored / originalAmount;
                reductionMultiplier = LegacyHeldDefenseHooks.applyReductions(playerTarget, originalAmount, reductionMultiplier);
                originalAmount *= Math.max(reductionMultiplier, 0.2F);
                originalAmount = LegacyHeldDefenseHooks.applyNullableReactions(
                        playerTarget,
                        originalDamageForHeldDefense,
                        originalAmount,
                        false,
                        result
                );
            }

            // Effect modifiers scale amount while originalAmount keeps the post-armor value for
            // the shattered step. Example: vulnerability amplifier 1 gives x1.4; target rampaging
            // amplifier 2 gives x(1 - 0.18) = x0.82.
            float amount = originalAmount;
            MobEffectInstance vulnerability = get(target, "vulnerability");
            if (vulnerability != null) {
                amount *= 1.2F + 0.2F * vulnerability.getAmplifier();
            }
            MobEffectInstance rampaging = get(target, "rampaging");
            if (rampaging != null) {
                amount *= Math.max(0.0F, 1.0F - 0.06F * (rampaging.getAmplifier() + 1));
            }
            // Ironheart zeroes the hit; the later multipliers cannot restore it, and the zero
            // check below then returns before any reaction runs.
            if (has(target, "ironheart")) {
                amount = 0.0F;
            }
            // This check uses the attackerClassifications argument at the target's position and
            // returns at once, so none of the later damage or reactions run.
            if (isRestrictedBiome(target, attackerClassifications)) {
                result.setHitMissed();
                return result;
            }
            // Shattered is used up: it is removed, and a separate true-damage hit is dealt from
            // the post-armor amount scaled by 1 + 0.2 * amplifier, e.g. 10 at amplifier 2 becomes
            // 14. That nested hit has its own result, and the zeroed amount makes this result
            // return at the zero check.
            MobEffectInstance shattered = get(target, "shattered");
            if (shattered != null) {
                target.removeEffect(shattered.getEffect());
                float shatteredDamage = originalAmount * (1.0F + 0.2F * shattered.getAmplifier());
                dealTrueDamageResult(attacker, target, shatteredDamage, Set.of());
                amount = 0.0F;
            }
            // Attacker effects: adrenaline amplifier 0 gives x1.3; blighted amplifier 0 gives x0.3
            // and reaches 0 from amplifier 6; attacker rampaging amplifier 0 gives x1.05.
            if (attacker instanceof LivingEntity livingAttacker) {
                MobEffectInstance adrenaline = get(livingAttacker, "adrenaline");
                if (adrenaline != null) {
                    amount *= 1.3F + 0.3F * adrenaline.getAmplifier();
                }
                MobEffectInstance blighted = get(livingAttacker, "blighted");
                if (blighted != null) {
                    amount *= Math.max(0.3F - 0.05F * blighted.getAmplifier(), 0.0F);
                }
                MobEffectInstance attackerRampage = get(livingAttacker, "rampaging");
                if (attackerRampage != null) {
                    amount *= 1.0F + 0.05F * (attackerRampage.getAmplifier() + 1);
                }
            }
            // A zero or negative amount ends here with only the intended damage and any hit flags
            // on the result.
            if (amount <= 0.0F) {
                return result;
            }
            // For player targets, armor and held-item reactions see the final amount, and a life
            // vessel can absorb the whole hit, which ends the method before any health change.
            if (target instanceof Player playerTarget) {
                LegacyArmorEvents.applyMaxHealthTargetReactions(playerTarget, attacker, amount);
                LegacyHeldDefenseHooks.applyHitReactions(playerTarget, attacker, amount, result);
                if (LegacyLifeVesselItem.handleIncomingMaxHealthDamage(playerTarget, attacker, amount)) {
                    return result;
                }
            }
            if (attacker instanceof Player playerAttacker) {
                LegacyArmorEvents.applyMaxHealthAttackerReactions(playerAttacker, target, amount);
            }
            // The lethal check uses the amount before true-damage reductions; when a hotbar item
            // prevents it, hit data is recorded with health unchanged and no damage is applied.
            if (target instanceof Player playerTarget && playerTarget.getHealth() - amount <= 0.0F
                    && LegacyHotbarDeath.preventsLethalMaximumHealthHit(playerTarget, attacker, amount)) {
                result.finishHitData(amount, playerTarget.getHealth());
                return result;
            }
            // The final amount goes through the true-damage pipeline with this same result, so
            // protected, planesplit, supercharged and the other checks apply on top of everything
            // above.
            return hurtTrueDamageInternally(result, attacker, target, amount);
        } finally {
            INTERNAL_MAX_HEALTH_DAMAGE.set(previous);
            if (previousResult == null) {
                ACTIVE_DAMAGE_RESULT.remove();
            } else {
                ACTIVE_DAMAGE_RESULT.set(previousResult);
            }
        }
    }

    /**
     * True only when the hit was successful and changed health or cost a life, so blocked, missed,
     * invalid and zero-damage hits all return false.
     */
    public static boolean dealTrueDamage(@Nullable Entity attacker, LivingEntity target, float amount) {
        RecoveredDamageResult result = dealTrueDamageResult(attacker, target, amount, Set.of());
        return result.didSuccessfulHit() && (result.targetHealthChanged() || result.didTargetLoseLife());
    }

    /**
     * No attacker-side effects apply on this path; the classifications only matter to the biome
     * and otherworldly checks.
     */
    public static RecoveredDamageResult dealTrueDamageResult(@Nullable Entity attacker, LivingEntity target, float amount, Set<String> attackerClassifications) {
        RecoveredDamageResult result = new RecoveredDamageResult(attacker, target);
        result.setIntendedDamage(amount);
        result.addClassifications(attackerClassifications);
        return hurtTrueDamageInternally(result, attacker, target, amount);
    }

    /**
     * Reason checks run in order, each zeroing remainingAmount and flagging the result. The
     * else-if chain flags only the first of the fixed reasons, but the random checks that follow
     * still roll afterwards. Entity reactions, armor, supercharged lives and held items then shape
     * the final damage, the target may be rerouted, and health changes only if the result is still
     * successful.
     */
    private static RecoveredDamageResult hurtTrueDamageInternally(
            RecoveredDamageResult result,
            @Nullable Entity attacker,
            LivingEntity initialTarget,
            float amount
    ) {
        LivingEntity target = initialTarget;
        if (target.level().isClientSide) {
            return result;
        }
        boolean previousInternal = INTERNAL_POTION_DAMAGE.get();
        RecoveredDamageResult previousResult = ACTIVE_DAMAGE_RESULT.get();
        INTERNAL_POTION_DAMAGE.set(true);
        ACTIVE_DAMAGE_RESULT.set(result);
        try {
            float remainingAmount = amount;
            if (!target.isAlive() || target.isRemoved()) {
                result.setHitInvalid();
                remainingAmount = 0.0F;
            } else if (has(target, "protected")) {
                result.setHitBlocked();
                remainingAmount = 0.0F;
            } else if (target instanceof LegacyMob legacyTarget && legacyTarget.isRecoveredImmaterial()) {
                result.setHitInvalid();
                remainingAmount = 0.0F;
            } else if (attacker != null
                    && LegacyEntityDamageContracts.hasConditionalDamageContract(target)
                    && !LegacyEntityDamageContracts.canBeDamaged(target, attacker)) {
                result.setHitMissed();
                remainingAmount = 0.0F;
            } else if (target instanceof Player playerTarget && playerTarget.getAbilities().instabuild) {
                result.setHitInvalid();
                remainingAmount = 0.0F;
            }
            // nextInt(100) returns 0..99, so amplifier 0 misses on 11 of 100 values (0..10),
            // amplifier 1 on 21, and amplifier 9 or more always misses.
            MobEffectInstance planeSplit = get(target, "planesplit");
            if (planeSplit != null
                    && target.getRandom().nextInt(100) <= 10 + 10 * planeSplit.getAmplifier()) {
                result.setHitMissed();
                remainingAmount = 0.0F;
            }
            MobEffectInstance supercharged = get(target, "supercharged");
            // A coin flip makes supercharged targets dodge half of all hits; the instance is kept
            // for the life handling further down.
            if (supercharged != null && target.getRandom().nextBoolean()) {
                result.setHitMissed();
                remainingAmount = 0.0F;
            }
            // A feared target dodges half the hits from an attacker that is terrified.
            if (has(target, "feared")
                    && attacker instanceof LivingEntity livingAttacker
                    && has(livingAttacker, "terrified")
                    && target.getRandom().nextBoolean()) {
                result.setHitMissed();
                remainingAmount = 0.0F;
            }
            // The target-side biome check uses the classifications already on the result.
            if (isRestrictedBiome(target, new HashSet<>(result.classifications()))) {
                result.setHitMissed();
                remainingAmount = 0.0F;
            }
            if (has(target, "otherworldly") && !result.hasClassification("Darkborn")) {
                result.setHitMissed();
                remainingAmount = 0.0F;
            }
            // The reaction is asked even when the amount is already zero. A reflection becomes a
            // new true-damage hit with this target as the attacker, and remainingDamage then
            // replaces remainingAmount.
            LegacyEntityDamageContracts.EntityReaction entityReaction =
                    LegacyEntityDamageContracts.entityReaction(target, attacker, remainingAmount);
            if (entityReaction.reflected()) {
                dealTrueDamageResult(
                        target,
                        entityReaction.reflectedTarget(),
                        entityReaction.reflectedDamage(),
                        Set.of()
                );
            }
            remainingAmount = entityReaction.remainingDamage();
            // A reaction that used up the whole hit counts as a miss.
            if (entityReaction.applied() && remainingAmount == 0.0F) {
                result.setHitMissed();
            }
            // For players, armor reduction is computed from the original amount rather than
            // remainingAmount; other targets take remainingAmount unchanged.
            float finalDamage = remainingAmount > 0.0F && target instanceof Player playerTarget
                    ? LegacyArmorEvents.applyTrueDamageReduction(playerTarget, attacker, amount) : remainingAmount;
            // A supercharged player takes half the original amount instead of the armor-reduced
            // value. When that half exceeds current health and the amplifier is above 0, a life is
            // spent: full heal, the effect re-added one amplifier lower for 72000 ticks, and no
            // damage. Example: amount 30, health 10, amplifier 2: 15 > 10, so the player is healed
            // and drops to amplifier 1.
            if (remainingAmount > 0.0F && target instanceof Player && supercharged != null) {
                float superchargedAmount = amount / 2.0F;
                if (superchargedAmount > target.getHealth() && supercharged.getAmplifier() > 0) {
                    target.setHealth(target.getMaxHealth());
                    int remainingLives = supercharged.getAmplifier() - 1;
                    target.removeEffect(supercharged.getEffect());
                    target.addEffect(new MobEffectInstance(supercharged.getEffect(), 72000, remainingLives));
                    if (attacker instanceof Player playerAttacker) {
                        playerAttacker.sendSystemMessage(Component.literal(
                                "Super-Charged target has "
                                        + supercharged.getAmplifier()
                                        + " lives remaining"
                        ));
                    }
                    finalDamage = 0.0F;
                } else {
                    finalDamage = superchargedAmount;
                }
            }
            // Held items give a multiplier floored at 0.2, then reactions may change the damage;
            // reaching exactly zero marks a miss.
            if (remainingAmount > 0.0F && target instanceof Player playerTarget) {
                float reductionMultiplier = LegacyHeldDefenseHooks.applyReductions(playerTarget, finalDamage, 1.0F);
                finalDamage *= Math.max(reductionMultiplier, 0.2F);
                finalDamage = LegacyHeldDefenseHooks.applyNullableReactions(playerTarget, amount, finalDamage, true, result);
                if (finalDamage == 0.0F) {
                    result.setHitMissed();
                }
            }
            // Damage may be routed to another entity; everything after this uses the routed
            // target, and owner reactions run only when that target is a player.
            target = LegacyEntityDamageContracts.routeTrueDamageTarget(target, result);
            if (target instanceof Player ownerTarget) {
                LegacyEntityDamageContracts.applyOwnerReactiveTrueDamage(ownerTarget, attacker, result);
            }
            // With no attacker the source is plain magic; otherwise indirect magic with the
            // attacker as both direct and causing entity.
            DamageSource source = damageSource(target, attacker);
            // Hit data is recorded before the success check, so unsuccessful hits still report the
            // amount and projected health.
            result.finishHitData(finalDamage, target.getHealth() - finalDamage);
            if (result.didSuccessfulHit()) {
                applyDirectHealthChange(result, target, source, finalDamage);
            }
            return result;
        } finally {
            INTERNAL_POTION_DAMAGE.set(previousInternal);
            if (previousResult == null) {
                ACTIVE_DAMAGE_RESULT.remove();
            } else {
                ACTIVE_DAMAGE_RESULT.set(previousResult);
            }
        }
    }

    /**
     * Sets health to the previous value minus the amount without the vanilla hurt path, then
     * handles death itself. It also records hit data, so this call overwrites whatever
     * hurtTrueDamageInternally recorded just before.
     */
    private static void applyDirectHealthChange(
            RecoveredDamageResult result,
            LivingEntity target,
            DamageSource source,
            float amount
    ) {
        Entity attacker = result.attacker();
        float previousHealth = target.getHealth();
        float targetHealth = previousHealth - amount;
        result.finishHitData(amount, targetHealth);
        if (targetHealth != previousHealth && attacker != null) {
            if (attacker instanceof LivingEntity livingAttacker) {
                livingAttacker.setLastHurtMob(target);
            }
            // Knockback follows the attacker's horizontal velocity: half of it, clamped to plus or
            // minus 0.1, then scaled; an attacker moving at 0.3 on x pushes 0.1. hurtMarked makes
            // the server send the new velocity to clients.
            double x = Math.max(-0.1, Math.min(0.1, attacker.getDeltaMovement().x * 0.5));
            double z = Math.max(-0.1, Math.min(0.1, attacker.getDeltaMovement().z * 0.5));
            float knockbackScale = LegacyEntityDamageContracts.getKnockbackScale(target, result);
            x *= knockbackScale;
            z *= knockbackScale;
            target.push(x, 0.1 * knockbackScale, z);
            target.hurtMarked = true;
        }
        // Zero-damage hurt so non-player targets still run their hurt reaction.
        if (!(target instanceof Player) && targetHealth > 0.0F && targetHealth != previousHealth) {
            target.hurt(target.damageSources().fellOutOfWorld(), 0.0F);
        }
        // Health is set after the zero-damage hurt, so that call still sees the old health;
        // setHealth clamps to the 0..max range before the check below.
        target.setHealth(targetHealth);
        if (target.getHealth() > 0.0F) {
            return;
        }
        // A LegacyMob with a spare life uses it and refills health instead of dying, and the
        // result records the target as not killed.
        if (target instanceof LegacyMob legacyTarget && legacyTarget.consumeRecoveredLife()) {
            legacyTarget.setHealth(legacyTarget.getMaxHealth());
            legacyTarget.level().broadcastEntityEvent(legacyTarget, (byte) 2);
            result.setTargetKilled(false);
            return;
        }
        result.setTargetKilled(true);
        // removeSoulbound runs only for player deaths with keepInventory off, before die is
        // called.
        if (target instanceof Player playerTarget
                && !playerTarget.level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) {
            LegacySoulbound.removeSoulbound(playerTarget);
        }
        // die is called directly because health was set without a hurt; players die from the hit's
        // magic source, other entities from a fell-out-of-world source.
        target.die(target instanceof Player ? source : target.damageSources().fellOutOfWorld());
    }

    private static DamageSource damageSource(LivingEntity target, @Nullable Entity attacker) {
        return attacker == null
                ? target.damageSources().magic()
                : target.damageSources().indirectMagic(attacker, attacker);
    }

    /**
     * Only the biome key's path is compared, not its namespace: shadowsea requires Aquatic,
     * infinitemurk requires Darkborn, and any other biome, including one with no key, is never
     * restricted.
     */
    private static boolean isRestrictedBiome(Entity entity, Set<String> classifications) {
        String biome = entity.level()
                .getBiome(entity.blockPosition())
                .unwrapKey()
                .map(key -> key.location().getPath())
                .orElse("");
        String required = switch (biome) {
            case "shadowsea" -> "Aquatic";
            case "infinitemurk" -> "Darkborn";
            default -> null;
        };
        return required != null && !classifications.contains(required);
    }

    /**
     * The sound plays at the attacker's position, in the player category for player attackers and
     * neutral otherwise.
     */
    private static void playMaximumHealthHitSound(@Nullable Entity attacker) {
        if (attacker != null && attacker.level() instanceof ServerLevel server) {
            server.playSound(
                    null,
                    attacker.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_CRIT,
                    attacker instanceof Player ? SoundSource.PLAYERS : SoundSource.NEUTRAL,
                    2.0F,
                    3.0F
            );
        }
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        // Order matters: held items may change a player's heal first; blood_toxin then turns the
        // heal into damage of 0.2 * amplifier times the possibly changed amount and cancels it
        // (heal 10 at amplifier 2 deals 4, and amplifier 0 deals nothing but still blocks the
        // heal).
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) {
            return;
        }
        if (entity instanceof Player player) {
            event.setAmount(LegacyHeldDefenseHooks.applyHealReaction(player, event.getAmount()));
        }
        MobEffectInstance toxin = get(entity, "blood_toxin");
        if (toxin != null) {
            if (entity.getHealth() > 0.0F && !entity.isDeadOrDying()) {
                float amount = event.getAmount() * 0.2F * toxin.getAmplifier();
                dealPotionDamage(entity, amount);
            }
            event.setCanceled(true);
        }
        // Planesplit still clamps after a cancel. The cap is max health times 0.9 - 0.1 *
        // amplifier: max 20 at amplifier 1 caps at 16, so with health 14 a heal of 5 becomes 2.
        MobEffectInstance planeSplit = get(entity, "planesplit");
        if (planeSplit != null) {
            float cap = healthCap(entity, planeSplit.getAmplifier());
            if (entity.getHealth() + event.getAmount() > cap) {
                event.setAmount(Math.max(0.0F, cap - entity.getHealth()));
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        // Runs for every entity every tick, so the scan for any of the mod's effects comes first.
        // On the client only the two push-based effects run; every other effect ticks on the
        // server only, in the order listed.
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        if (!hasAnyLostEffect(entity)) {
            return;
        }
        if (entity.level().isClientSide) {
            tickGravitational(entity);
            tickUltraheavy(entity);
            return;
        }
        tickLastBreath(entity);
        tickTransfusion(entity);
        tickNitrous(entity);
        tickPlaneSplit(entity);
        tickIntangible(entity);
        tickGravitational(entity);
        tickUltraheavy(entity);
        tickUnleashing(entity);
        tickContagious(entity);
        tickRacingHeart(entity);
        tickSupercharged(entity);
        tickTerrified(entity);
        tickTethered(entity);
        tickPlague(entity);
        tickMiasma(entity);
        tickDimensionalTear(entity);
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        // Forwards both the new instance and the one it replaced to the held-defense hooks.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) {
            return;
        }
        LegacyHeldDefenseHooks.applyPotionAddedReactions(player, event.getEffectInstance(), event.getOldEffectInstance());
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // Spectral ending on a player closes the rift walker effect and stops there. Spontaneous
        // combustion ending deals 30% + 15% per amplifier of max health as potion damage and
        // strips 1 + floor(amplifier / 2) recovered lives: amplifier 3 means 75% and 2 lives.
        MobEffectInstance effect = event.getEffectInstance();
        LivingEntity entity = event.getEntity();
        if (effect == null || entity.level().isClientSide) {
            return;
        }
        if (effect.getEffect().value() == effect("spectral") && entity instanceof Player player) {
            LegacyRiftWalkerItem.endEffect(player);
            return;
        }
        if (effect.getEffect().value() != effect("spontaneous_combustion")) {
            return;
        }
        dealPotionDamage(entity, entity.getMaxHealth() * (0.3F + 0.15F * effect.getAmplifier()));
        if (entity instanceof LegacyMob mob) {
            LegacyProjectile.takeAwayRecoveredLives(mob, 1 + Math.floorDiv(effect.getAmplifier(), 2));
        }
        // The explosion particles and sound play even when the damage killed the entity.
        particles(entity, "explosion", 1, 0.0, 0.0, 0.0, 0.0);
        sound(entity, "generic_explosion", 1.0F, 1.0F);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // This fires from inside die() on the same thread as applyDirectHealthChange, so the
        // thread-local flag and active result show whether this class caused the death. The
        // attacker comes from the innermost hit, so during a reflected hit it is the reflecting
        // entity.
        LivingEntity killed = event.getEntity();
        if (killed.level().isClientSide) {
            return;
        }
        Player attacker = currentLegacyAttacker() instanceof Player player ? player : null;
        if (attacker != null && INTERNAL_POTION_DAMAGE.get()) {
            LegacyUtilityToolItem.collectSoul(attacker, killed);
        }
        if (!INTERNAL_POTION_DAMAGE.get()) {
            return;
        }
        // Only deaths from this class's damage drop contained_lifeforce from supercharged
        // entities.
        if (has(killed, "supercharged")) {
            Item item = LegacyContent.item("contained_lifeforce");
            if (item != null) {
                killed.spawnAtLocation(new ItemStack(item));
            }
        }
        if (attacker == null) {
            return;
        }
        MobEffectInstance rampaging = get(attacker, "rampaging");
        if (rampaging == null) {
            return;
        }
        // Each kill raises rampaging by one, up to 9, and adds 300 ticks, up to 1000. Sound tier:
        // amplifier 1 plays rampage_1, 2-3 rampage_2, 4-5 rampage_3, 6-7 rampage_4, 8-9 rampage_5.
        int amplifier = Math.min(9, rampaging.getAmplifier() + 1);
        int duration = Math.min(1000, rampaging.getDuration() + 300);
        attacker.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("rampaging"), duration, amplifier));
        String sound = "rampage_" + (amplifier < 2 ? 1 : amplifier < 4 ? 2 : amplifier < 6 ? 3 : amplifier < 8 ? 4 : 5);
        sound(attacker, sound, 1.25F, 1.0F);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // Since && binds tighter than ||, phased blocks every block click, while spectral blocks
        // it unless the held item is rift_walker.
        if (has(player, "phased") || has(player, "spectral") && !"rift_walker".equals(itemId(event.getItemStack()))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
        // On the server, a bucket that is not empty cannot be used on a block in a no-build biome,
        // unless the click was already canceled.
        if (!event.isCanceled()
                && event.getLevel() instanceof ServerLevel level
                && event.getItemStack().getItem() instanceof BucketItem
                && !event.getItemStack().is(Items.BUCKET)
                && LegacyDimensionalEvents.isNoBuildBiome(level, event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
    }

    // Calls a legacy "use" method still declared by a block class, if it has one.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void invokeRecoveredBlockUse(PlayerInteractEvent.RightClickBlock event) {
        // LOWEST priority lets every other handler cancel first; a click whose block use is denied
        // is skipped too.
        if (event.isCanceled() || event.getUseBlock() == net.neoforged.neoforge.common.util.TriState.FALSE) {
            return;
        }
        BlockState state = event.getLevel().getBlockState(event.getPos());
        java.lang.reflect.Method method;
        try {
            Class<?> blockClass = state.getBlock().getClass();
            // getMethod finds only public methods, declared or inherited, with exactly this
            // signature; blocks without one return quietly.
            method = blockClass.getMethod(
                    "use",
                    BlockState.class,
                    Level.class,
                    BlockPos.class,
                    Player.class,
                    InteractionHand.class,
                    net.minecraft.world.phys.BlockHitResult.class
            );
        } catch (NoSuchMethodException ignored) {
            return;
        }
        try {
            method.setAccessible(true);
            Object result = method.invoke(
                    state.getBlock(),
                    state,
                    event.getLevel(),
                    event.getPos(),
                    event.getEntity(),
                    event.getHand(),
                    event.getHitVec()
            );
            // Any result other than PASS consumes the click: block and item use are denied and the
            // event is canceled with that result.
            if (result instanceof InteractionResult interaction && interaction != InteractionResult.PASS) {
                event.setUseBlock(net.neoforged.neoforge.common.util.TriState.FALSE);
                event.setUseItem(net.neoforged.neoforge.common.util.TriState.FALSE);
                event.setCancellationResult(interaction);
                event.setCanceled(true);
            }
        } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException exception) {
            // When the invoked method itself threw, the wrapped cause is logged so the block's own
            // error shows.
            LostInfinity.LOGGER.error(
                    "Recovered block interaction failed for {}",
                    state.getBlock(),
                    exception.getCause() == null ? exception : exception.getCause()
            );
        }
    }

    /**
     * HIGHEST priority fills an empty bucket from concentrated acid before any other handler,
     * including the click handlers above, can act. createFilledResult builds the hand's new
     * contents from the held stack and the acid bucket. In the celestial void the acid block is
     * left in place; elsewhere it becomes air. Canceling stops the later handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFillBucket(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getItemStack().is(Items.BUCKET)) {
            return;
        }
        BlockPos position = event.getPos();
        if (!level.getBlockState(position).is(LostFluids.CONCENTRATED_ACID_BLOCK.get())) {
            return;
        }
        ItemStack acidBucket = new ItemStack(LostFluids.CONCENTRATED_ACID_BUCKET.get());
        event.getEntity().setItemInHand(
                event.getHand(),
                net.minecraft.world.item.ItemUtils.createFilledResult(event.getItemStack(), event.getEntity(), acidBucket)
        );
        if (!level.dimension().equals(LegacyDimensionProtectionEvents.CELESTIAL_VOID)) {
            level.setBlock(position, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Every 10 ticks deals max health divided by 20 - 2 * amplifier, floored at 2: amplifier 0
     * takes 5% per half second, amplifier 9 or more takes 50%.
     */
    private static void tickLastBreath(LivingEntity entity) {
        MobEffectInstance effect = get(entity, "last_breath");
        if (effect == null || entity.tickCount % 10 != 0) {
            return;
        }
        int divisor = Math.max(2, 20 - 2 * effect.getAmplifier());
        dealPotionDamage(entity, entity.getMaxHealth() / divisor);
    }

    /**
     * Each tick, within 2 + 3 * amplifier blocks, copies every effect that is neither harmful nor
     * one of the mod's negative effects from other entities without transfusion onto this one and
     * removes it from them. The effect list is copied first and removal waits until after the
     * loop. A power puncher in each hand triggers separately with the moved count, even when it is
     * zero.
     */
    private static void tickTransfusion(LivingEntity entity) {
        MobEffectInstance transfusion = get(entity, "transfusion");
        if (transfusion == null) {
            return;
        }
        double range = 2.0 + transfusion.getAmplifier() * 3.0;
        for (LivingEntity other : entity.level().getEntitiesOfClass(LivingEntity.class, new AABB(entity.blockPosition()).inflate(range))) {
            if (other.getUUID().equals(entity.getUUID()) || has(other, "transfusion")) {
                continue;
            }
            List<Holder<net.minecraft.world.effect.MobEffect>> moved = new ArrayList<>();
            for (MobEffectInstance active : List.copyOf(other.getActiveEffects())) {
                boolean harmful = active.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL;
                if (!harmful && !LegacyWorldContent.isNegativeLostEffect(active.getEffect())) {
                    entity.addEffect(new MobEffectInstance(active));
                    moved.add(active.getEffect());
                }
            }
            moved.forEach(other::removeEffect);
            if (entity instanceof Player player) {
                if (player.getMainHandItem().getItem() instanceof LegacyRecoveredAbilityItem ability && ability.isPowerPuncher()) {
                    LegacyRecoveredAbilityItem.transfusePowerPuncher(entity.level(), player, other, moved.size());
                }
                if (player.getOffhandItem().getItem() instanceof LegacyRecoveredAbilityItem ability && ability.isPowerPuncher()) {
                    LegacyRecoveredAbilityItem.transfusePowerPuncher(entity.level(), player, other, moved.size());
                }
            }
        }
    }

    /**
     * Every 20 ticks hits every other living entity within 7 blocks of the bounding box. From
     * amplifier 1, entities under 3 blocks away take true damage of 75% of max health; the others
     * take a max-health hit of 3 * max / 4, the same 75% but through that path's reductions. Sound
     * and ring play even with no targets.
     */
    private static void tickNitrous(LivingEntity entity) {
        MobEffectInstance nitrous = get(entity, "nitrous");
        if (nitrous == null || entity.tickCount % 20 != 0) {
            return;
        }
        for (LivingEntity other : nearbyLiving(entity, 7.0)) {
            if (other.getUUID().equals(entity.getUUID())) {
                continue;
            }
            if (nitrous.getAmplifier() >= 1 && entity.distanceTo(other) < 3.0F) {
                dealTrueDamage(entity, other, other.getMaxHealth() * 0.75F);
            } else {
                dealMaxHealthResult(entity, other, 4, 3.0F, Set.of());
            }
        }
        sound(entity, "generic_weapon_11", 0.5F, randomPitch(entity, 0.7F, 1.3F));
        spawnNitrousRing(entity);
    }

    /**
     * Ring of flame points 5 blocks out and 1 block up, spaced pi/8 apart, 9 jittered particles
     * per point, each sent separately to every player within 90 blocks (8100 is 90 squared) with
     * the force flag set.
     */
    private static void spawnNitrousRing(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel server)) {
            return;
        }
        net.minecraft.core.particles.SimpleParticleType flame = LegacyWorldContent.particle("flame_large");
        if (flame == null) {
            return;
        }
        for (float rotation = 0.0F; rotation <= Math.PI * 2.0; rotation += (float) (Math.PI / 8.0)) {
            double x = entity.getX() + 5.0 * Math.cos(rotation);
            double y = entity.getY() + 1.0;
            double z = entity.getZ() + 5.0 * Math.sin(rotation);
            for (int i = 0; i < 9; i++) {
                double px = x + randomRod(server, 1.0);
                double py = y;
                double pz = z + randomRod(server, 1.0);
                double vx = 0.3 * randomRod(server, 1.0);
                double vz = 0.3 * randomRod(server, 1.0);
                for (ServerPlayer viewer : server.players()) {
                    if (viewer.distanceToSqr(px, py, pz) <= 8100.0) {
                        server.sendParticles(viewer, flame, true, px, py, pz, 0, vx, 0.0, vz, 0.0);
                    }
                }
            }
        }
    }

    /**
     * Uniform in [-0.5, 0.5) times the multiplier.
     */
    private static double randomRod(ServerLevel server, double multiplier) {
        return (-0.5 + server.getRandom().nextDouble()) * multiplier;
    }

    /**
     * Health is pulled down to the cap, as in onLivingHeal; the 0.1 margin avoids resetting health
     * each tick over tiny float differences. Players also spawn a ghost every 3 ticks.
     */
    private static void tickPlaneSplit(LivingEntity entity) {
        MobEffectInstance effect = get(entity, "planesplit");
        if (effect == null) {
            return;
        }
        float cap = healthCap(entity, effect.getAmplifier());
        if (entity.getHealth() > cap + 0.1F) {
            entity.setHealth(cap);
        }
        if (entity instanceof Player player && player.tickCount % 3 == 0) {
            spawnPlaneSplitGhost(player);
        }
    }

    /**
     * The ghost appears 2.5 blocks behind the player's facing, turned randomly by up to 0.7
     * radians either way, half a block up; an entity of the wrong class is discarded. This runs
     * only on ticks divisible by 3, and 18 is a multiple of 3, so the apparition sound (1 to 4)
     * plays every 18 ticks.
     */
    private static void spawnPlaneSplitGhost(Player player) {
        if (!(player.level() instanceof ServerLevel server)) {
            return;
        }
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("ghostcopy");
        if (type == null) {
            return;
        }
        Entity created = type.create(server);
        if (!(created instanceof LegacyFloatingEntity ghost)) {
            if (created != null) {
                created.discard();
            }
            return;
        }
        float radians = player.getYRot() * Mth.DEG_TO_RAD;
        Vec3 direction = new Vec3(-Mth.sin(radians) * 2.5, 0.0, Mth.cos(radians) * 2.5)
                .yRot(-0.7F + 1.4F * player.getRandom().nextFloat());
        Vec3 spawn = player.position().subtract(direction);
        ghost.setCopiedPlayer(player);
        ghost.setPos(spawn.x, player.getY() + 0.5, spawn.z);
        server.addFreshEntity(ghost);
        if (player.tickCount % 18 == 0) {
            sound(player, "apparition_" + (1 + player.getRandom().nextInt(4)), 0.5F, randomPitch(player, 0.9F, 1.1F));
        }
    }

    /**
     * Each tick the offhand stack is copied, the hand emptied, and the copy dropped motionless one
     * block above the entity.
     */
    private static void tickIntangible(LivingEntity entity) {
        if (!has(entity, "intangible") || entity.getOffhandItem().isEmpty()) {
            return;
        }
        ItemStack stolen = entity.getOffhandItem().copy();
        entity.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        ItemEntity dropped = new ItemEntity(entity.level(), entity.getX(), entity.getY() + 1.0, entity.getZ(), stolen);
        dropped.setDeltaMovement(Vec3.ZERO);
        entity.level().addFreshEntity(dropped);
    }

    /**
     * Pulls every other living entity in the bounding box inflated by 3 + 5 * amplifier toward
     * this one by a fixed 0.05 + 0.05 * amplifier per axis. signum makes the pull independent of
     * distance, and an axis already lined up gets none. Runs on both sides.
     */
    private static void tickGravitational(LivingEntity entity) {
        MobEffectInstance effect = get(entity, "gravitational");
        if (effect == null) {
            return;
        }
        double force = 0.05 + 0.05 * effect.getAmplifier();
        double range = 3.0 + effect.getAmplifier() * 5.0;
        AABB area = entity.getBoundingBox().inflate(range);
        for (LivingEntity other : entity.level().getEntitiesOfClass(LivingEntity.class, area)) {
            if (other == entity) {
                continue;
            }
            other.push(
                    Math.signum(entity.getX() - other.getX()) * force,
                    Math.signum(entity.getY() - other.getY()) * force,
                    Math.signum(entity.getZ() - other.getZ()) * force
            );
            other.hurtMarked = true;
        }
    }

    /**
     * Upward speed above 0.7 is met with a downward push of 0.5 + 0.2 * amplifier.
     */
    private static void tickUltraheavy(LivingEntity entity) {
        MobEffectInstance effect = get(entity, "ultraheavy");
        if (effect != null && entity.getDeltaMovement().y > 0.7F) {
            entity.push(0.0, -(0.5 + 0.2 * effect.getAmplifier()), 0.0);
            entity.hurtMarked = true;
        }
    }

    /**
     * Every 60 ticks the effect re-adds itself one amplifier higher, up to 9, keeping its
     * remaining duration. An energyburst fires along the look direction at speed 2 every 21 - 2 *
     * amplifier ticks, floored at 3: amplifier 0 every 21 ticks, amplifier 9 every 3.
     */
    private static void tickUnleashing(LivingEntity entity) {
        MobEffectInstance effect = get(entity, "unleashing");
        if (effect == null) {
            return;
        }
        int amplifier = effect.getAmplifier();
        if (entity.tickCount % 60 == 0) {
            entity.addEffect(new MobEffectInstance(
                    LegacyWorldContent.effectHolder("unleashing"),
                    effect.getDuration(),
                    Math.min(amplifier + 1, 9)
            ));
        }
        int interval = Math.max(3, 21 - amplifier * 2);
        if (entity.tickCount % interval != 0) {
            return;
        }
        LegacyProjectile projectile = createProjectile("energyburst", entity);
        if (projectile == null) {
            return;
        }
        projectile.setDeltaMovement(entity.getLookAngle().scale(2.0));
        entity.level().addFreshEntity(projectile);
        sound(entity, "laser_weapon_7", 0.4F, randomPitch(entity, 0.8F, 1.2F));
    }

    /**
     * With contagious active, plague rises one amplifier every 100 ticks; it stops once the
     * amplifier reaches 4, so 4 is the highest this reaches.
     */
    private static void tickContagious(LivingEntity entity) {
        MobEffectInstance plague = get(entity, "plague");
        if (plague == null || !has(entity, "contagious") || plague.getAmplifier() >= 4 || entity.tickCount % 100 != 0) {
            return;
        }
        entity.addEffect(new MobEffectInstance(
                LegacyWorldContent.effectHolder("plague"),
                plague.getDuration(),
                plague.getAmplifier() + 1
        ));
    }

    private static void tickRacingHeart(LivingEntity entity) {
        MobEffectInstance effect = get(entity, "racing_heart");
        if (effect == null) {
            return;
        }
        // On the last tick, a non-player target below half health is removed outright rather than
        // killed, so no death event runs; a player is killed instead.
        if (effect.getDuration() <= 1) {
            // At or above half max health, nothing happens when the effect ends.
            if (entity.getHealth() < entity.getMaxHealth() / 2.0F) {
                if (entity instanceof Player player && player.getServer() != null) {
                    player.getServer().getPlayerList().broadcastSystemMessage(
                            Component.literal(player.getName().getString() + " had a heart attack.")
                                    .withStyle(ChatFormatting.RED),
                            false
                    );
                }
                // Players are killed so normal death and respawn apply; other entities are removed
                // without a death.
                if (entity instanceof Player) {
                    entity.kill();
                } else {
                    entity.discard();
                }
            }
        } else if (entity.tickCount % 5 == 0) {
            entity.heal(entity.getMaxHealth() * 0.1F);
        }
    }

    /**
     * Same 10% heal every 5 ticks, also passing through onLivingHeal.
     */
    private static void tickSupercharged(LivingEntity entity) {
        if (has(entity, "supercharged") && entity.tickCount % 5 == 0) {
            entity.heal(entity.getMaxHealth() * 0.1F);
        }
    }

    /**
     * Only Mob entities react. Each feared entity within 8 blocks adds a push away from it of 0.1
     * along the unit direction plus 0.1 upward, so several feared entities add up; a feared entity
     * at the same spot, including this one, is skipped by the length check.
     */
    private static void tickTerrified(LivingEntity entity) {
        if (!has(entity, "terrified")) {
            return;
        }
        if (!(entity instanceof net.minecraft.world.entity.Mob)) {
            return;
        }
        for (LivingEntity other : entity.level().getEntitiesOfClass(LivingEntity.class, new AABB(entity.blockPosition()).inflate(8.0))) {
            if (!has(other, "feared")) {
                continue;
            }
            Vec3 direction = entity.position().subtract(other.position());
            if (direction.lengthSqr() > 1.0E-6) {
                Vec3 normalized = direction.normalize();
                entity.push(normalized.x / 10.0, normalized.y / 10.0 + 0.1, normalized.z / 10.0);
                entity.hurtMarked = true;
            }
        }
    }

    /**
     * Scans all 15^3 = 3375 blocks within 7 on each axis every tick. The starting limit of 99
     * squared distance leaves out the far corners (up to 147). With <=, ties go to the block found
     * later. immutable() is needed because betweenClosed reuses one mutable position. Velocity is
     * then set, not added, to 0.4 times the offset to the block's corner coordinates.
     */
    private static void tickTethered(LivingEntity entity) {
        if (!has(entity, "tethered")) {
            return;
        }
        BlockPos entityPosition = entity.blockPosition();
        BlockPos closest = null;
        double closestDistance = 99.0;
        for (BlockPos position : BlockPos.betweenClosed(entityPosition.offset(-7, -7, -7), entityPosition.offset(7, 7, 7))) {
            net.minecraft.resources.ResourceLocation key = BuiltInRegistries.BLOCK.getKey(entity.level().getBlockState(position).getBlock());
            if (key == null || !"lostinfinity".equals(key.getNamespace()) || !TETHER_BLOCKS.contains(key.getPath())) {
                continue;
            }
            double distance = position.distSqr(entityPosition);
            if (distance <= closestDistance) {
                closestDistance = distance;
                closest = position.immutable();
            }
        }
        if (closest == null) {
            return;
        }
        double dx = closest.getX() - entity.getX();
        double dy = closest.getY() - entity.getY();
        double dz = closest.getZ() - entity.getZ();
        if (dx * dx + dy * dy + dz * dz <= 0.0) {
            return;
        }
        double force = 0.4;
        entity.setDeltaMovement(dx * force, dy * force, dz * force);
        entity.hurtMarked = true;
    }

    /**
     * Every 50 - 5 * amplifier ticks, floored at 2 (amplifier 0 every 50, amplifier 4 every 30),
     * deals a third of max health. When that kills a contagious entity, plague and contagious at
     * the same amplifier spread for 300 ticks to every living entity in a 10/4/10 box, effects are
     * cleared and a player's death is announced.
     */
    private static void tickPlague(LivingEntity entity) {
        MobEffectInstance plague = get(entity, "plague");
        if (plague == null) {
            return;
        }
        int interval = Math.max(2, 50 - 5 * plague.getAmplifier());
        if (entity.tickCount % interval != 0) {
            return;
        }
        dealPotionDamage(entity, entity.getMaxHealth() / 3.0F);
        if (!entity.isAlive() && has(entity, "contagious")) {
            for (LivingEntity other : entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(10.0, 4.0, 10.0))) {
                other.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("plague"), 300, plague.getAmplifier()));
                other.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("contagious"), 300, plague.getAmplifier()));
            }
            particles(entity, "gloom_burst", 3, 1.0, 1.0, 1.0, 0.0);
            sound(entity, "magic_weapon_7", 1.0F, 1.0F);
            entity.removeAllEffects();
            if (entity instanceof Player player && player.getServer() != null) {
                player.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal(player.getName().getString() + " has succumbed to the plague.")
                                .withStyle(ChatFormatting.DARK_GREEN),
                        false
                );
            }
        }
    }

    /**
     * Monsters within 5 + 3 * amplifier blocks that target this entity are turned onto the nearest
     * other living entity within the same range of the monster, which may be another monster; with
     * no candidate the target is cleared to null.
     */
    private static void tickMiasma(LivingEntity entity) {
        MobEffectInstance effect = get(entity, "miasma");
        if (effect == null) {
            return;
        }
        double range = 5.0 + effect.getAmplifier() * 3.0;
        for (Mob controlled : entity.level().getEntitiesOfClass(Monster.class, new AABB(entity.blockPosition()).inflate(range))) {
            if (controlled.getUUID().equals(entity.getUUID())) {
                continue;
            }
            if (controlled.getTarget() == null || !controlled.getTarget().getUUID().equals(entity.getUUID())) {
                continue;
            }
            LivingEntity closest = null;
            double closestDistance = 99.0;
            for (LivingEntity candidate : entity.level().getEntitiesOfClass(LivingEntity.class, new AABB(controlled.blockPosition()).inflate(range))) {
                if (candidate.getUUID().equals(entity.getUUID()) || candidate.getUUID().equals(controlled.getUUID())) {
                    continue;
                }
                double distance = candidate.distanceTo(controlled);
                if (distance < closestDistance) {
                    closest = candidate;
                    closestDistance = distance;
                }
            }
            controlled.setTarget(closest);
            particles(controlled, "miasma", 5, 4.0, 1.0, 4.0, 0.0);
            sound(controlled, "mind_control_potion", 1.5F, randomPitch(entity, 0.7F, 1.3F));
        }
    }

    /**
     * Every 30 ticks for players: a stabilizer in either hand removes the effect. Otherwise the
     * player takes level * max / 20 (amplifier 0 is 5%) and, if still alive, gets a random push of
     * up to level / 4 per axis, since randomSigned spans half its multiplier either way.
     */
    private static void tickDimensionalTear(LivingEntity entity) {
        MobEffectInstance effect = get(entity, "dimensional_tear");
        if (!(entity instanceof Player player) || effect == null || entity.tickCount % 30 != 0) {
            return;
        }
        if (TEAR_STABILIZERS.contains(itemId(player.getMainHandItem())) || TEAR_STABILIZERS.contains(itemId(player.getOffhandItem()))) {
            player.removeEffect(LegacyWorldContent.effectHolder("dimensional_tear"));
            return;
        }
        int level = effect.getAmplifier() + 1;
        dealPotionDamage(player, level * player.getMaxHealth() / 20.0F);
        if (player.isAlive()) {
            float push = level / 2.0F;
            player.push(randomSigned(player, push), randomSigned(player, push), randomSigned(player, push));
            player.hurtMarked = true;
        } else if (player.getServer() != null) {
            player.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal(player.getName().getString() + " was split interdimensionally.")
                            .withStyle(ChatFormatting.RED),
                    false
            );
        }
    }

    /**
     * Potion damage has no attacker, so it uses a plain magic source and skips attacker checks.
     * Potion affinity scales it by 0.9 - 0.1 * amplifier: amplifier 0 keeps 90%, amplifier 9 or
     * more removes it all.
     */
    private static void dealPotionDamage(LivingEntity entity, float amount) {
        if (amount <= 0.0F) {
            return;
        }
        MobEffectInstance affinity = get(entity, "potion_affinity");
        float reduced = affinity == null ? amount : amount * Math.max(0.0F, 0.9F - 0.1F * affinity.getAmplifier());
        dealTrueDamage(null, entity, reduced);
    }

    /**
     * Returns null when the type is not registered or creation fails; the owner is stored by UUID
     * and the projectile starts just below eye height.
     */
    private static LegacyProjectile createProjectile(String id, LivingEntity owner) {
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(id);
        if (type == null) {
            return null;
        }
        LegacyProjectile projectile = type.create(owner.level());
        if (projectile != null) {
            projectile.setOwner(owner.getUUID());
            projectile.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        }
        return projectile;
    }

    private static List<LivingEntity> nearbyLiving(LivingEntity entity, double range) {
        return entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(range));
    }

    /**
     * Cheap pre-filter for the tick handler: true as soon as any active effect is one of the mod's
     * LegacyMobEffect types.
     */
    private static boolean hasAnyLostEffect(LivingEntity entity) {
        for (MobEffectInstance effect : entity.getActiveEffects()) {
            if (effect.getEffect().value() instanceof LegacyMobEffect) {
                return true;
            }
        }
        return false;
    }

    /**
     * An id with no registered effect reads as absent, so effect ticks for missing effects do
     * nothing.
     */
    private static boolean has(LivingEntity entity, String id) {
        Holder<net.minecraft.world.effect.MobEffect> effect = LegacyWorldContent.effectHolder(id);
        return effect != null && entity.hasEffect(effect);
    }

    /**
     * Null when the id is unregistered or the entity lacks the effect.
     */
    private static MobEffectInstance get(LivingEntity entity, String id) {
        Holder<net.minecraft.world.effect.MobEffect> effect = LegacyWorldContent.effectHolder(id);
        return effect == null ? null : entity.getEffect(effect);
    }

    /**
     * Returns the bare effect, which onEffectExpired compares by identity.
     */
    private static net.minecraft.world.effect.MobEffect effect(String id) {
        return LegacyWorldContent.effect(id);
    }

    /**
     * Amplifier 0 caps at 90% of max health, amplifier 9 or more at 0.
     */
    private static float healthCap(LivingEntity entity, int amplifier) {
        return Math.max(0.0F, entity.getMaxHealth() * (0.9F - 0.1F * amplifier));
    }

    /**
     * Centered at the entity's mid-height and sent separately to each player within 90 blocks with
     * the force flag set; does nothing on the client or for an unregistered particle id.
     */
    private static void particles(Entity entity, String id, int count, double x, double y, double z, double speed) {
        if (!(entity.level() instanceof ServerLevel server)) {
            return;
        }
        net.minecraft.core.particles.SimpleParticleType particle = LegacyWorldContent.particle(id);
        if (particle == null) {
            return;
        }
        double centerX = entity.getX();
        double centerY = entity.getY() + entity.getBbHeight() / 2.0;
        double centerZ = entity.getZ();
        for (ServerPlayer viewer : server.players()) {
            if (viewer.distanceToSqr(centerX, centerY, centerZ) <= 8100.0) {
                server.sendParticles(viewer, particle, true, centerX, centerY, centerZ, count, x, y, z, speed);
            }
        }
    }

    /**
     * A null player argument means every nearby player hears it, always in the players category;
     * an unregistered sound id plays nothing.
     */
    private static void sound(Entity entity, String id, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        if (sound != null) {
            entity.level().playSound(null, entity.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
        }
    }

    /**
     * Only items in the lostinfinity namespace return their path, so items from other namespaces
     * never match the mod's path checks.
     */
    private static String itemId(ItemStack stack) {
        net.minecraft.resources.ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null && "lostinfinity".equals(key.getNamespace()) ? key.getPath() : "";
    }

    /**
     * Uniform in [min, max).
     */
    private static float randomPitch(LivingEntity entity, float min, float max) {
        return min + entity.getRandom().nextFloat() * (max - min);
    }

    /**
     * Uniform in [-multiplier/2, multiplier/2).
     */
    private static double randomSigned(LivingEntity entity, float multiplier) {
        return (entity.getRandom().nextDouble() - 0.5) * multiplier;
    }
}
