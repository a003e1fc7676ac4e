/*
 * Server-side behaviour for the mod's armor sets, driven by player ticks, incoming-damage and
 * death events, and public damage hooks that take a player and a damage amount. Each server tick
 * refreshes a short "armored" effect while any set piece is worn, grants or withdraws the full-set
 * standard bonus (food, cleansing, step height, flight), and then runs the set-specific tick when
 * the helmet's toggle allows it. Ordinary incoming damage to a full-set wearer is cancelled
 * outright unless LegacyEffectEvents reports internal damage; the public reduction and reaction
 * methods scale and react to the amounts they are given. State is kept in three places: helmet
 * item data (toggle, stored damage), the player's persistent data (flight marker), and summoned
 * mobs' persistent data (owner and prime flag).
 */
package xol.lostinfinity.item;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyParticleEffects;
import xol.lostinfinity.content.LegacyPickleManEntity;
import xol.lostinfinity.content.LegacySpectreEntity;
import xol.lostinfinity.content.LegacyWorldContent;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyArmorEvents {
    /**
     * Player persistent-data marker that is set while the standard bonus grants flight and removed
     * when it is withdrawn.
     */
    private static final String FLIGHT_GRANTED = "LostInfinityArmorFlight";
    /**
     * Helmet data key for the set-bonus toggle; a missing key counts as enabled.
     */
    private static final String SET_BONUS = "setBonus";
    /**
     * Helmet data key holding blightcyst damage that is waiting to be released on the wearer's
     * next hit.
     */
    private static final String DAMAGE_STORED = "DamageStored";
    /**
     * Written to the helmet on every isSetBonusEnabled check; nothing in this class reads it back.
     */
    private static final String ARMOR_INITIALIZED = "LostInfinityArmorInitialized";
    /**
     * Mob persistent-data keys recording the summoning player's UUID and whether the minion came
     * from a prime set.
     */
    private static final String MINION_OWNER = "LostInfinityOwner";
    private static final String PRIME_MINION = "LostInfinityPrime";

    private LegacyArmorEvents() {
    }

    /**
     * Skips the client so that ability, attribute and effect changes happen only on the logical
     * server.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        applyPlayerTick(event.getEntity());
    }

    /**
     * The order matters: refreshArmoredEffect runs before applyStandardBonus because the disabling
     * branch only resets step height and flight while "armored" is active. It keeps being renewed
     * while any piece is worn, and it lingers for up to 10 ticks after the last piece comes off,
     * so the reset stops once the effect lapses.
     */
    public static void applyPlayerTick(Player player) {
        String fullSet = LegacyArmorItem.equippedFullSet(player);
        boolean nullified = hasEffect(player, "nullified");
        boolean standardActive = fullSet != null && !nullified;

        refreshArmoredEffect(player, nullified);
        applyStandardBonus(player, standardActive);

        // Set-specific ticks also need the helmet toggle, which the standard bonus ignores. Sets
        // absent from the switch do nothing here and act only through the damage hooks.
        if (!standardActive || !isSetBonusEnabled(player)) {
            return;
        }
        switch (fullSet) {
            case "vampyreon" -> tickVampyreon(player, false);
            case "vampyreon_prime" -> tickVampyreon(player, true);
            case "graviterium" -> tickGraviterium(player);
            case "vitraliton" -> tickVitraliton(player, false);
            case "vitraliton_prime" -> tickVitraliton(player, true);
        }
    }

    /**
     * HIGHEST priority lets the cancellation run before lower-priority listeners see the event.
     * Damage flagged as internal by LegacyEffectEvents passes through, so true damage from the
     * mod's own code still reaches wearers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof Player target)) {
            return;
        }
        if (LegacyEffectEvents.isInternalDamage()) {
            return;
        }
        if (LegacyArmorItem.equippedFullSet(target) != null) {
            event.setCanceled(true);
        }
    }

    /**
     * Each worn set piece removes 2% of the damage, and a full set removes a further 7%, or 22% if
     * any worn piece is prime. With four non-prime pieces: 1 - 0.08 - 0.07 = 0.85. With a prime
     * full set: 1 - 0.08 - 0.22 = 0.70. The result is never scaled below 0.2.
     */
    public static float applyMaxHealthReduction(Player player, float damage) {
        int pieces = 0;
        boolean hasPrimePiece = false;
        for (ItemStack stack : player.getArmorSlots()) {
            if (stack.getItem() instanceof LegacyArmorItem armor && armor.setId() != null) {
                pieces++;
                hasPrimePiece |= armor.isPrimeSet();
            }
        }
        float multiplier = 1.0F - pieces * 0.02F;
        if (LegacyArmorItem.equippedFullSet(player) != null) {
            multiplier -= hasPrimePiece ? 0.22F : 0.07F;
        }
        return damage * Math.max(0.2F, multiplier);
    }

    /**
     * Plasmythic reflects 35% of the effective damage as true damage to a living attacker that is
     * not nullified. Blightcyst banks 25% of it in the helmet, and prime blightcyst banks all of
     * it. None of these checks the set-bonus toggle.
     */
    public static void applyMaxHealthTargetReactions(Player target, @Nullable Entity attacker, float effectiveDamage) {
        String set = LegacyArmorItem.equippedFullSet(target);
        if (set == null) {
            return;
        }
        if ("plasmythic".equals(set) && attacker instanceof LivingEntity livingAttacker
                && !hasEffect(livingAttacker, "nullified")) {
            LegacyEffectEvents.dealTrueDamage(target, livingAttacker, effectiveDamage * 0.35F);
        }
        if ("blightcyst".equals(set) && !hasEffect(target, "nullified")) {
            storeDamage(target, effectiveDamage * 0.25F);
        } else if ("blightcyst_prime".equals(set) && !hasEffect(target, "nullified")) {
            storeDamage(target, effectiveDamage);
        }
    }

    /**
     * Spectros sets may summon a spectre on each hit when not nullified and the toggle is on.
     * Blightcyst releases and zeroes the banked damage as true damage; with nothing banked, plain
     * blightcyst falls back to maximum-health damage (divisor 10, factor 3.0). Prime blightcyst
     * has no fallback.
     */
    public static void applyMaxHealthAttackerReactions(Player attacker, LivingEntity target, float effectiveDamage) {
        String set = LegacyArmorItem.equippedFullSet(attacker);
        if (set == null) {
            return;
        }
        if ("spectros".equals(set)) {
            if (!hasEffect(attacker, "nullified") && isSetBonusEnabled(attacker)) {
                trySpawnSpectre(attacker, target, false);
            }
        } else if ("spectros_prime".equals(set)) {
            if (!hasEffect(attacker, "nullified") && isSetBonusEnabled(attacker)) {
                trySpawnSpectre(attacker, target, true);
            }
        } else if ("blightcyst".equals(set)) {
            if (hasEffect(attacker, "nullified")) {
                return;
            }
            float stored = takeStoredDamage(attacker);
            if (stored > 0.0F) {
                LegacyEffectEvents.dealTrueDamage(attacker, target, stored);
            } else {
                LegacyGalaxyWeaponItem.dealMaximumHealthDamage(target, attacker, 10, 3.0F);
            }
        } else if ("blightcyst_prime".equals(set)) {
            if (hasEffect(attacker, "nullified")) {
                return;
            }
            float stored = takeStoredDamage(attacker);
            if (stored > 0.0F) {
                LegacyEffectEvents.dealTrueDamage(attacker, target, stored);
            }
        }
    }

    /**
     * Checks run in order and the first that applies decides the result. Bionic veggitron consumes
     * one owned pickleman to negate the hit entirely. Prime vitraliton at exactly full health
     * dodges when nextInt(4) returns 1, 2 or 3, which is three times in four.
     */
    public static float applyTrueDamageReduction(Player target, @Nullable Entity attacker, float damage) {
        String set = LegacyArmorItem.equippedFullSet(target);
        if ("bionic_veggitron".equals(set) && sacrificeOwnedPickle(target)) {
            return 0.0F;
        }
        if ("vitraliton_prime".equals(set) && target.getHealth() == target.getMaxHealth()
                && target.level().random.nextInt(4) != 0) {
            playArmorSound(target, "rapid_dodge", SoundSource.PLAYERS, 0.5F, 0.7F + target.level().random.nextFloat() * 0.6F);
            return 0.0F;
        }
        if ("blightcyst_prime".equals(set) && !hasEffect(target, "nullified")) {
            ItemStack helmet = target.getItemBySlot(EquipmentSlot.HEAD);
            boolean convert = target.level().random.nextBoolean();
            // Half the time prime blightcyst stores the whole hit instead of taking it; the stored
            // value overwrites rather than adds.
            if (convert) {
                CompoundTag data = LegacyItemStackData.getOrCreate(helmet);
                data.putFloat(DAMAGE_STORED, damage);
                return 0.0F;
            }
        }
        return damage;
    }

    /**
     * Flips the helmet toggle. A missing key is treated as currently enabled, so contains() being
     * false makes the first toggle disable the bonus. Present and true becomes false, and present
     * and false becomes true. getOrCreate runs before get, so the data exists when it is read.
     */
    public static void toggleSetBonus(Player player) {
        if (LegacyArmorItem.equippedFullSet(player) == null) {
            return;
        }
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        boolean enabled = LegacyItemStackData.getOrCreate(helmet).contains(SET_BONUS)
                && !LegacyItemStackData.get(helmet).getBoolean(SET_BONUS);
        LegacyItemStackData.getOrCreate(helmet).putBoolean(SET_BONUS, enabled);
        player.sendSystemMessage(Component.literal(enabled ? "Set Effect enabled" : "Set Effect disabled")
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
        playArmorSound(player, enabled ? "armor_activate" : "armor_deactivate", SoundSource.MASTER, 1.0F, 1.0F);
    }

    /**
     * A death causes a pickleman to spawn at the corpse only if it happened during internal damage
     * whose current legacy attacker is a player wearing full bionic veggitron.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled() || event.getEntity().level().isClientSide()) {
            return;
        }
        if (!LegacyEffectEvents.isInternalDamage()
                || !(LegacyEffectEvents.currentLegacyAttacker() instanceof Player attacker)
                || !"bionic_veggitron".equals(LegacyArmorItem.equippedFullSet(attacker))) {
            return;
        }
        spawnOwnedMob(attacker, event.getEntity(), "pickleman", false);
        spawnArmorParticlesAtYOffset(event.getEntity(), "nature_magic", 10, 4.0D, 1.0D, 4.0D, 0.0D, 0.5D);
    }

    /**
     * Lasts 10 ticks and is renewed every tick, so it stays on continuously while a piece is worn;
     * it is ambient and shows no particles.
     */
    private static void refreshArmoredEffect(Player player, boolean nullified) {
        if (nullified || !hasEquippedLostArmorPiece(player)) {
            return;
        }
        Holder<MobEffect> armored = LegacyWorldContent.effectHolder("armored");
        if (armored != null) {
            player.addEffect(new MobEffectInstance(armored, 10, 0, true, false));
        }
    }

    private static boolean hasEquippedLostArmorPiece(Player player) {
        for (ItemStack stack : player.getArmorSlots()) {
            if (stack.getItem() instanceof LegacyArmorItem armor && armor.setId() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The enable branch reapplies every tick: it tops up hunger and saturation, strips harmful
     * effects, sets step height to 2.0 and flying speed to 0.2 (four times the 0.05 restored on
     * disable), and grants flight.
     */
    private static void applyStandardBonus(Player player, boolean enable) {
        if (enable) {
            player.getFoodData().eat(20, 20.0F);
            removeHarmfulEffects(player);
            if (player.getAttribute(Attributes.STEP_HEIGHT) != null) {
                player.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(2.0D);
            }
            player.getAbilities().setFlyingSpeed(0.2F);
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
            }
            player.getPersistentData().putBoolean(FLIGHT_GRANTED, true);
            syncAbilities(player);
            return;
        }

        // Without the armored effect, no piece has been worn recently, so the vanilla values are
        // left alone rather than reset on every tick.
        if (!hasEffect(player, "armored")) {
            return;
        }
        if (player.getAttribute(Attributes.STEP_HEIGHT) != null) {
            player.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(0.6D);
        }
        player.getAbilities().setFlyingSpeed(0.05F);
        // Creative and spectator players keep flight; everyone else also stops flying mid-air.
        boolean canFly = player.isCreative() || player.isSpectator();
        player.getAbilities().mayfly = canFly;
        if (!canFly) {
            player.getAbilities().flying = false;
        }
        player.getPersistentData().remove(FLIGHT_GRANTED);
        syncAbilities(player);
    }

    /**
     * Harmful effects are collected first and removed afterwards so the active-effect collection
     * is not modified while it is being iterated.
     */
    private static void removeHarmfulEffects(Player player) {
        List<Holder<MobEffect>> harmful = new ArrayList<>();
        for (MobEffectInstance active : player.getActiveEffects()) {
            if (active.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                harmful.add(active.getEffect());
            }
        }
        harmful.forEach(player::removeEffect);
    }

    /**
     * Runs every 10 ticks. The normal set drains other players within 4 blocks (divisor 20). Prime
     * drains every living entity in a 25/15/25 box, using divisor 4 when the wearer is at or below
     * half health and 8 otherwise, and skips recovered immaterial legacy mobs. It heals only if at
     * least one victim was counted.
     */
    private static void tickVampyreon(Player player, boolean prime) {
        if (player.tickCount % 10 != 0) {
            return;
        }
        boolean belowHalf = player.getHealth() <= player.getMaxHealth() / 2.0F;
        int leeched = 0;
        AABB bounds = prime ? player.getBoundingBox().inflate(25.0D, 15.0D, 25.0D)
                : player.getBoundingBox().inflate(4.0D);
        List<? extends LivingEntity> victims = prime
                ? player.level().getEntitiesOfClass(LivingEntity.class, bounds)
                : player.level().getEntitiesOfClass(Player.class, bounds);
        for (LivingEntity victim : victims) {
            if (victim == player
                    || prime && victim instanceof LegacyMob legacyMob && legacyMob.isRecoveredImmaterial()) {
                continue;
            }
            leeched++;
            int divisor = prime ? (belowHalf ? 4 : 8) : 20;
            LegacyGalaxyWeaponItem.dealMaximumHealthDamage(player, victim, divisor, 1.0F);
            if (prime && player.level().random.nextBoolean()) {
                spawnArmorParticles(victim, "claw_marks", 2, 2.0D, 1.0D, 2.0D, 0.0D);
                spawnArmorParticles(victim, "blood_drop", 2, 2.0D, 1.0D, 2.0D, 0.0D);
            }
        }
        if (leeched == 0) {
            return;
        }
        // Example with 20 max health and 3 victims. Prime below half: min(3*20/20 = 3, 20/2 = 10)
        // = 3. Prime above half: min(1.2, 5) = 1.2. Normal: min(3*20/50 = 1.2, 20/10 = 2) = 1.2.
        float heal = prime
                ? Math.min(leeched * player.getMaxHealth() / (belowHalf ? 20.0F : 50.0F),
                player.getMaxHealth() / (belowHalf ? 2.0F : 4.0F))
                : Math.min(leeched * player.getMaxHealth() / 50.0F, player.getMaxHealth() / 10.0F);
        player.heal(heal);
    }

    /**
     * Every 5 ticks, pulls the mob the player last hurt toward the player. This happens only
     * within 200 ticks of that hit, only while the mob is more than 7 blocks away, and only if it
     * is pushable. signum makes each axis a fixed step regardless of distance.
     */
    private static void tickGraviterium(Player player) {
        LivingEntity target = player.getLastHurtMob();
        if (player.tickCount % 5 != 0 || target == null || player.tickCount - player.getLastHurtMobTimestamp() >= 200
                || player.distanceTo(target) <= 7.0F || !target.isPushable()) {
            return;
        }
        target.push(Math.signum(player.getX() - target.getX()) * 0.5D,
                Math.signum(player.getY() - target.getY()) * 0.6D,
                Math.signum(player.getZ() - target.getZ()) * 0.5D);
        // Marking the target lets the changed velocity be sent to clients.
        target.hurtMarked = true;
    }

    /**
     * Every 5 ticks, heals one percent of max health per full band of missing health, with bands
     * of 20% (14% for prime). Example at 20 max and 10 health: 50% missing gives floor(2.5) = 2
     * and heals 0.4; prime gives floor(3.57) = 3 and heals 0.6. The heart particle count equals
     * the band count.
     */
    private static void tickVitraliton(Player player, boolean prime) {
        if (player.tickCount % 5 != 0) {
            return;
        }
        float before = player.getHealth();
        float missingPercent = 100.0F - before / player.getMaxHealth() * 100.0F;
        int multiplier = (int) Math.floor(missingPercent / (prime ? 14.0F : 20.0F));
        if (multiplier <= 0) {
            return;
        }
        player.heal(multiplier * player.getMaxHealth() / 100.0F);
        if (player.level() instanceof ServerLevel server) {
            double spreadX = -0.5D + player.level().random.nextDouble();
            double spreadZ = -0.5D + player.level().random.nextDouble();
            server.sendParticles(ParticleTypes.HEART, player.getX(), player.getY(), player.getZ(),
                    multiplier, spreadX, 1.0D, spreadZ, 0.15D);
        }
        // Prime trims a cooldown only if this heal actually changed health and the player is still
        // below half.
        if (prime && player.getHealth() != before && player.getHealth() < player.getMaxHealth() / 2.0F) {
            reduceLeftmostCooldown(player);
        }
    }

    /**
     * Scans hotbar slots 0 to 8 from left to right and stops at the first wall clock whose
     * reduction succeeds. Timing uses wall-clock milliseconds rather than game ticks.
     */
    private static void reduceLeftmostCooldown(Player player) {
        long now = System.currentTimeMillis();
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.getItem() instanceof LegacyWallClockCooldown wallClock
                    && wallClock.reduceRecoveredCooldown(stack, now, 0.1D)) {
                return;
            }
        }
    }

    /**
     * Has a side effect on every call: it creates helmet data and writes the initialized flag. A
     * missing toggle key means enabled.
     */
    private static boolean isSetBonusEnabled(Player player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        CompoundTag tag = LegacyItemStackData.getOrCreate(helmet);
        tag.putBoolean(ARMOR_INITIALIZED, true);
        return !tag.contains(SET_BONUS) || tag.getBoolean(SET_BONUS);
    }

    /**
     * Adds to the banked amount rather than replacing it, unlike the prime conversion in
     * applyTrueDamageReduction.
     */
    private static void storeDamage(Player player, float amount) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        LegacyItemStackData.getOrCreate(helmet).putFloat(DAMAGE_STORED,
                LegacyItemStackData.getOrCreate(helmet).getFloat(DAMAGE_STORED) + amount);
    }

    /**
     * Reads and then zeroes the bank, so each banked amount is released at most once.
     */
    private static float takeStoredDamage(Player player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        float stored = LegacyItemStackData.getOrCreate(helmet).getFloat(DAMAGE_STORED);
        LegacyItemStackData.getOrCreate(helmet).putFloat(DAMAGE_STORED, 0.0F);
        return stored;
    }

    /**
     * nextInt(chance) == 1 gives odds of one in 5, or one in 3 for prime. The cap counts only the
     * owner's spectres within 10 blocks of the owner's block position: 10 normally, 15 for prime.
     */
    private static void trySpawnSpectre(Player owner, LivingEntity target, boolean prime) {
        int chance = prime ? 3 : 5;
        if (owner.level().random.nextInt(chance) != 1) {
            return;
        }
        int limit = prime ? 15 : 10;
        long nearby = owner.level().getEntitiesOfClass(LegacyMob.class, new AABB(owner.blockPosition()).inflate(10.0D),
                mob -> mob.getType() == LegacyWorldContent.mobType("spectre") && isOwnedMinion(mob, owner)).size();
        if (nearby >= limit) {
            return;
        }
        spawnOwnedMob(owner, target, "spectre", prime);
    }

    /**
     * Does nothing if the mob type is unregistered or creation fails. Spectres appear at the
     * target's feet and other mobs 0.5 higher. Ownership is written to persistent data and also
     * through the entity's own tame or owner setter.
     */
    private static void spawnOwnedMob(Player owner, LivingEntity at, String id, boolean prime) {
        EntityType<LegacyMob> type = LegacyWorldContent.mobType(id);
        if (type == null) {
            return;
        }
        LegacyMob mob = type.create(owner.level());
        if (mob == null) {
            return;
        }
        mob.moveTo(at.getX(), at.getY() + ("spectre".equals(id) ? 0.0D : 0.5D), at.getZ(), 0.0F, 0.0F);
        mob.getPersistentData().putUUID(MINION_OWNER, owner.getUUID());
        mob.getPersistentData().putBoolean(PRIME_MINION, prime);
        if (mob instanceof LegacySpectreEntity spectre) {
            spectre.setTamedBy(owner);
            spectre.setPrime(prime);
        } else if (mob instanceof LegacyPickleManEntity pickleMan) {
            pickleMan.setTamedBy(owner);
        } else {
            mob.setRecoveredOwner(owner);
        }
        // Only a spectre is pointed at its spawn entity, and never when that entity is the owner.
        mob.setTarget("spectre".equals(id) && at != owner ? at : null);
        owner.level().addFreshEntity(mob);
    }

    /**
     * Consumes the first matching pickleman within 18 blocks of the owner's bounding box. The
     * sound and particles use the discarded mob's last position.
     */
    private static boolean sacrificeOwnedPickle(Player owner) {
        List<LegacyMob> pickles = owner.level().getEntitiesOfClass(LegacyMob.class,
                owner.getBoundingBox().inflate(18.0D),
                mob -> mob.getType() == LegacyWorldContent.mobType("pickleman") && isOwnedMinion(mob, owner));
        if (pickles.isEmpty()) {
            return false;
        }
        LegacyMob sacrificed = pickles.get(0);
        sacrificed.discard();
        playArmorSound(sacrificed, "magic_weapon_7", SoundSource.PLAYERS, 1.0F, 1.0F);
        spawnArmorParticles(sacrificed, "gloom_burst", 3, 1.0D, 1.0D, 1.0D, 0.0D);
        return true;
    }

    /**
     * Spectres and picklemen are checked by their own owner UUID; any other legacy mob falls back
     * to the persistent-data owner key.
     */
    private static boolean isOwnedMinion(LivingEntity entity, Player owner) {
        if (entity instanceof LegacySpectreEntity spectre) {
            return owner.getUUID().equals(spectre.getOwnerUUID());
        }
        if (entity instanceof LegacyPickleManEntity pickleMan) {
            return owner.getUUID().equals(pickleMan.getOwnerUUID());
        }
        return entity.getPersistentData().hasUUID(MINION_OWNER)
                && owner.getUUID().equals(entity.getPersistentData().getUUID(MINION_OWNER));
    }

    /**
     * Centres the burst at half the entity's height.
     */
    private static void spawnArmorParticles(Entity entity, String id, int count, double spreadX, double spreadY,
                                            double spreadZ, double speed) {
        spawnArmorParticlesAtYOffset(entity, id, count, spreadX, spreadY, spreadZ, speed, entity.getBbHeight() / 2.0D);
    }

    private static void spawnArmorParticlesAtYOffset(Entity entity, String id, int count, double spreadX, double spreadY,
                                                     double spreadZ, double speed, double yOffset) {
        if (!(entity.level() instanceof ServerLevel server)) {
            return;
        }
        LegacyParticleEffects.sendNamed(server, id, entity.getX(), entity.getY() + yOffset, entity.getZ(),
                count, spreadX, spreadY, spreadZ, speed);
    }

    /**
     * Unregistered sounds are skipped silently. A null player makes the sound audible to everyone
     * nearby, including the entity itself.
     */
    private static void playArmorSound(Entity entity, String id, SoundSource source, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        if (sound != null) {
            entity.level().playSound(null, entity.blockPosition(), sound, source, volume, pitch);
        }
    }

    /**
     * Returns false when the effect is not registered, so a missing "nullified" effect never
     * blocks set behaviour.
     */
    private static boolean hasEffect(LivingEntity entity, String id) {
        Holder<MobEffect> effect = LegacyWorldContent.effectHolder(id);
        return effect != null && entity.hasEffect(effect);
    }

    /**
     * Sends the changed abilities to the client so flight and flying speed take effect there.
     */
    private static void syncAbilities(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.onUpdateAbilities();
        }
    }
}
