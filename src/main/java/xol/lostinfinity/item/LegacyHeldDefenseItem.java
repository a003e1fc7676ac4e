/*
 * Builds and drives held defensive items that are keyed by a string id. tryCreate makes either
 * this plain Item or, for the three sword ids, the nested DefenseSword. The static hooks
 * (reduceMaxDamage, nullableReaction, trueNullableReaction, hitReaction, itemHealReaction,
 * potionAddReaction, cycleMode) each switch on that id to change incoming damage, heals, effects
 * or mode. Per-stack state such as the last use time, stored damage, sword charge and mode ints
 * lives in the compound tag from LegacyItemStackData. Cooldowns compare System.currentTimeMillis
 * against the stored lastUse. The dawn and dusk swords act as a pair: most of their effects need
 * the twin in the other hand, and each paired swing swaps the two between hands.
 */
package xol.lostinfinity.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyParticleEffects;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.RecoveredDamageResult;

/**
 * Non-sword defense item. It also reports a wall-clock cooldown, which feeds the durability-bar
 * overrides below. All behaviour keys off the id string rather than off subclasses.
 */
public class LegacyHeldDefenseItem extends Item implements LegacyHeldDefense, LegacyWallClockCooldown {
    /**
     * Keys inside the stack's LegacyItemStackData compound. ComplexCooldown holds the black hole's
     * current cooldown length in milliseconds, and StoredDamage holds its stored damage. The other
     * keys hold the reverberance charge, the astral mode and stored amount, and the eternity and
     * black hole mode ints.
     */
    public static final String COMPLEX_COOLDOWN_TAG = "ComplexCooldown";
    public static final String STORED_DAMAGE_TAG = "StoredDamage";
    public static final String REVERBERANCE_CHARGE_TAG = "sword_charge";
    public static final String ASTRAL_MODE_TAG = "shield_mode";
    public static final String ASTRAL_STORED_TAG = "stored_damage";
    public static final String ETERNITY_MODE_TAG = "mode_data";
    public static final String BLACK_HOLE_MODE_TAG = "usetype_data";
    /**
     * Gate for tryCreate: only these ids get an item from this class.
     */
    private static final Set<String> IDS = Set.of(
            "arc_of_the_forbidden", "dual_defender", "gigacron", "hypercron", "iron_tower", "quantum_shield",
            "sonic_shield", "sword_of_reverberance", "astral_bastion", "the_black_hole", "dawn_of_eternity",
            "dusk_of_eternity", "rift_maker", "serpentine_shield"
    );
    /**
     * Ids built as DefenseSword, so they carry SwordItem behaviour and the hurtEnemy hook.
     */
    private static final Set<String> SWORD_IDS = Set.of("sword_of_reverberance", "dawn_of_eternity", "dusk_of_eternity");
    /**
     * Ids limited to a stack size of 1 by exactProperties; every other id stacks to 64.
     */
    private static final Set<String> SINGLE_STACK_IDS = Set.of(
            "arc_of_the_forbidden", "the_black_hole", "sword_of_reverberance", "dawn_of_eternity", "dusk_of_eternity",
            "rift_maker", "serpentine_shield"
    );
    /**
     * Registry path of the item. Every static hook is called with this value and switches on it.
     */
    private final String id;

    /**
     * Private so construction goes through tryCreate, which picks the right class for the id.
     */
    private LegacyHeldDefenseItem(String id, Properties properties) {
        super(exactProperties(id, properties));
        this.id = id;
    }

    /**
     * Returns null for any id not in IDS, and a DefenseSword for the sword ids.
     */
    @Nullable
    public static Item tryCreate(String id, Properties properties) {
        if (!IDS.contains(id)) {
            return null;
        }
        if (SWORD_IDS.contains(id)) {
            return new DefenseSword(id, properties);
        }
        return new LegacyHeldDefenseItem(id, properties);
    }

    @Override
    public String recoveredDefenseId() {
        return id;
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return cooldownMillis(id, stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return recoveredCooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        long duration = recoveredCooldownMillis(stack);
        if (duration <= 0L) {
            return 13;
        }
        long lastUse = LegacyItemStackData.getOrCreate(stack).getLong("lastUse");
        float progress = LegacyWallClockCooldown.recoveredCooldownProgressAt(System.currentTimeMillis(), lastUse, duration);
        return Math.round(13.0F * progress);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        long duration = recoveredCooldownMillis(stack);
        if (duration <= 0L) {
            return Mth.hsvToRgb(1.0F / 3.0F, 1.0F, 1.0F);
        }
        long lastUse = LegacyItemStackData.getOrCreate(stack).getLong("lastUse");
        float progress = LegacyWallClockCooldown.recoveredCooldownProgressAt(System.currentTimeMillis(), lastUse, duration);
        return Mth.hsvToRgb(progress / 3.0F, 1.0F, 1.0F);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!"the_black_hole".equals(id)) {
            return InteractionResultHolder.pass(stack);
        }
        long now = System.currentTimeMillis();
        if (recoveredCooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        // Mode 0 is the long mode: 300 ticks (15 s) of charging and a 25000 ms cooldown. Mode 1
        // gives 100 ticks and a 9000 ms cooldown.
        int mode = LegacyItemStackData.getOrCreate(stack).getInt(BLACK_HOLE_MODE_TAG);
        // The effect and the sound are applied only on the server. The cooldown tags are written
        // on both sides so the client's bar and cooldown checks match.
        if (!level.isClientSide) {
            var charging = LegacyWorldContent.effectHolder("charging");
            if (charging != null) {
                player.addEffect(new MobEffectInstance(charging, mode == 0 ? 300 : 100));
            }
            playSound(player, "magic_weapon_10", SoundSource.PLAYERS, 1.5F, 1.0F);
        }
        // The duration is stored before lastUse because cooldownMillis reads it back from this tag
        // for every later check.
        LegacyItemStackData.getOrCreate(stack).putInt(COMPLEX_COOLDOWN_TAG, mode == 0 ? 25000 : 9000);
        LegacyItemStackData.getOrCreate(stack).putLong("lastUse", now);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        appendTooltip(id, stack, tooltip);
    }

    /**
     * Returns the damage reduction multiplier after lowering it by the item's share. isMainHand is
     * not read here. An unknown id returns the input value.
     */
    static float reduceMaxDamage(String id, Player player, boolean isMainHand, float damage, float reductionMultiplier, ItemStack stack) {
        float updated = reductionMultiplier;
        switch (id) {
            case "arc_of_the_forbidden" -> {
                if (cooldownActive(id, stack, System.currentTimeMillis())) {
                    updated -= 0.25F;
                }
            }
            // the result is returned unchanged for this item
            case "dual_defender" -> reductionMultiplier = player.getHealth() == player.getMaxHealth()
                    ? reductionMultiplier - 0.5F
                    : reductionMultiplier - 0.1F;
            // At full health this subtracts 0.1. The amount subtracted falls by 0.4 for each unit
            // fraction of missing health: at half health it is 0.1 - 0.2 = -0.1.
            case "gigacron" -> updated = reductionMultiplier - (0.1F - (0.4F * (1.0F - (player.getHealth() / player.getMaxHealth()))));
            case "hypercron" -> updated = reductionMultiplier - 0.2F;
            case "iron_tower" -> updated = reductionMultiplier - 0.3F;
            // Example with a max health of 20: at health 12 (above 10) the multiplier drops by
            // 0.2, and at health 10 or below it drops by 0.5.
            case "quantum_shield" -> updated = reductionMultiplier - (player.getHealth() > player.getMaxHealth() / 2.0F ? 0.2F : 0.5F);
            // The threshold here is one third of max health, e.g. 20/3 ≈ 6.67, below which the
            // multiplier drops by 0.5 instead of 0.1.
            case "sonic_shield" -> updated = reductionMultiplier - (player.getHealth() > player.getMaxHealth() / 3.0F ? 0.1F : 0.5F);
            case "sword_of_reverberance" -> {
                // Taking damage also charges the sword, capped at 250.
                ensureReverberanceTag(stack);
                // Charge gained is the damage as a rounded percentage of max health. For example,
                // 4 damage on a max health of 20 gives 20.
                int gained = Math.round((damage / player.getMaxHealth()) * 100.0F);
                int nextCharge = LegacyItemStackData.getOrCreate(stack).getInt(REVERBERANCE_CHARGE_TAG) + gained;
                LegacyItemStackData.getOrCreate(stack).putInt(REVERBERANCE_CHARGE_TAG, Math.min(250, nextCharge));
                updated = reductionMultiplier - 0.1F;
            }
            default -> {
                return updated;
            }
        }
        return updated;
    }

    /**
     * Runs before the regular nullable hooks. It works only for dawn_of_eternity held in the off
     * hand with dusk_of_eternity in the main hand, on the server, in mode 0.
     */
    static float trueNullableReaction(
            String id,
            Player player,
            boolean isMainHand,
            float originalDamage,
            float newDamage,
            ItemStack stack,
            RecoveredDamageResult result
    ) {
        if (!"dawn_of_eternity".equals(id) || player.level().isClientSide || isMainHand || !isDawnPaired(player, InteractionHand.MAIN_HAND)) {
            return newDamage;
        }
        if (mode(stack, ETERNITY_MODE_TAG) != 0) {
            return newDamage;
        }
        Entity attacker = result.attacker();
        // An airborne attacker is dodged on a coin flip. The result is marked as a miss and the
        // damage becomes 0.
        if (attacker != null && !attacker.onGround() && player.getRandom().nextBoolean()) {
            result.setHitMissed();
            return 0.0F;
        }
        return newDamage;
    }

    /**
     * Each case may cancel the damage (returning 0) or pass newDamage through. Ids without a case
     * return newDamage unchanged.
     */
    static float nullableReaction(String id, Player player, boolean isMainHand, float originalDamage, float newDamage, ItemStack stack) {
        return switch (id) {
            case "arc_of_the_forbidden" -> arcNullable(player, newDamage, stack);
            // Cancels damage entirely at or below a third of max health, e.g. health 10 with a max
            // of 30.
            case "gigacron" -> player.getHealth() <= player.getMaxHealth() / 3.0F ? 0.0F : newDamage;
            case "quantum_shield" -> quantumNullable(player, originalDamage, newDamage);
            case "astral_bastion" -> astralNullable(player, newDamage, stack);
            case "the_black_hole" -> blackHoleNullable(player, newDamage, stack);
            case "dawn_of_eternity" -> dawnNullable(player, isMainHand, newDamage, stack);
            case "rift_maker" -> riftNullable(player, newDamage, stack);
            case "serpentine_shield" -> simpleCooldownBlock(id, player, newDamage, stack);
            default -> newDamage;
        };
    }

    /**
     * Runs after damage lands. iron_tower returns early, so only dusk_of_eternity reaches its
     * projectile-clearing reaction.
     */
    static void hitReaction(String id, Player player, boolean isMainHand, @Nullable Entity attacker, float effectiveDamage, ItemStack stack) {
        if ("iron_tower".equals(id)) {
            // Any hit with positive damage advances hotbar cooldowns.
            advanceAllCooldowns(player, effectiveDamage);
            return;
        }
        if ("dusk_of_eternity".equals(id)) {
            duskHitReaction(player, isMainHand, attacker, stack);
        }
    }

    /**
     * For astral_bastion, heals are doubled, and large enough heals are banked as stored damage
     * for astralNullable to spend. Other ids get the heal unchanged.
     */
    static float itemHealReaction(String id, Player player, float healAmount, ItemStack stack) {
        if (!"astral_bastion".equals(id)) {
            return healAmount;
        }
        ensureAstralTag(stack);
        float stored = LegacyItemStackData.getOrCreate(stack).getFloat(ASTRAL_STORED_TAG);
        int mode = LegacyItemStackData.getOrCreate(stack).getInt(ASTRAL_MODE_TAG);
        // The doubled amount is always returned, even when it is too small to be stored.
        float boosted = healAmount * 2.0F;
        // Banking needs the doubled heal to be at least 5% of max health. With a max of 20, a heal
        // of 0.4 (0.8 doubled) is not stored, but a heal of 0.5 (1.0 doubled) is.
        if (boosted >= player.getMaxHealth() * 0.05F) {
            // The bank is capped at ten times max health, e.g. 200 for a max of 20. A heal that
            // would pass the cap sets the bank to the cap instead.
            if (stored + boosted <= player.getMaxHealth() * 10.0F) {
                LegacyItemStackData.getOrCreate(stack).putFloat(ASTRAL_STORED_TAG, stored + boosted);
                if (mode == 1) {
                    player.sendSystemMessage(Component.literal(
                            String.format("%.2f Damage Stored", stored + boosted)).withStyle(ChatFormatting.BLACK));
                }
            } else {
                // No chat message is sent on this branch, even in monitoring mode.
                LegacyItemStackData.getOrCreate(stack).putFloat(ASTRAL_STORED_TAG, player.getMaxHealth() * 10.0F);
            }
        }
        return boosted;
    }

    /**
     * Returns true when the id has a mode that was handled. For the black hole it returns false
     * while the cooldown runs, so the mode cannot change mid-cooldown.
     */
    static boolean cycleMode(String id, ItemStack stack, Player player) {
        return switch (id) {
            case "astral_bastion" -> {
                ensureAstralTag(stack);
                int mode = LegacyItemStackData.getOrCreate(stack).getInt(ASTRAL_MODE_TAG);
                if (mode == 0) {
                    player.sendSystemMessage(Component.literal("Monitoring stored damage").withStyle(ChatFormatting.ITALIC));
                    LegacyItemStackData.getOrCreate(stack).putInt(ASTRAL_MODE_TAG, 1);
                } else {
                    player.sendSystemMessage(Component.literal("No longer monitoring stored damage").withStyle(ChatFormatting.ITALIC));
                    LegacyItemStackData.getOrCreate(stack).putInt(ASTRAL_MODE_TAG, 0);
                }
                yield true;
            }
            case "the_black_hole" -> {
                // The running cooldown length stays in ComplexCooldown from the last activation,
                // so switching only affects the next use.
                if (cooldownActive(id, stack, System.currentTimeMillis())) {
                    yield false;
                }
                int current = mode(stack, BLACK_HOLE_MODE_TAG);
                LegacyItemStackData.getOrCreate(stack).putInt(BLACK_HOLE_MODE_TAG, current == 0 ? 1 : 0);
                yield true;
            }
            case "dawn_of_eternity", "dusk_of_eternity" -> {
                // Adding 1 and taking the remainder mod 2 toggles between 0 and 1, and folds any
                // other stored value back into that range.
                LegacyItemStackData.getOrCreate(stack).putInt(ETERNITY_MODE_TAG, (mode(stack, ETERNITY_MODE_TAG) + 1) % 2);
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Works only for dusk_of_eternity in the off hand, in mode 0, on the server, with
     * dawn_of_eternity in the main hand. Gaining a harmful effect then removes one harmful effect
     * at random.
     */
    static void potionAddReaction(String id, Player player, boolean isMainHand, ItemStack stack, MobEffectInstance newEffect, @Nullable MobEffectInstance previousEffect) {
        if (!"dusk_of_eternity".equals(id) || player.level().isClientSide || isMainHand || mode(stack, ETERNITY_MODE_TAG) != 0) {
            return;
        }
        // Beneficial or neutral effects being added trigger nothing.
        if (!isDuskPaired(player, InteractionHand.MAIN_HAND) || !isBadEffect(newEffect.getEffect())) {
            return;
        }
        // Harmful holders are collected first so that the removal happens outside the loop over
        // the active effects.
        List<Holder<MobEffect>> harmful = new ArrayList<>();
        for (MobEffectInstance active : player.getActiveEffects()) {
            if (isBadEffect(active.getEffect())) {
                harmful.add(active.getEffect());
            }
        }
        if (!harmful.isEmpty()) {
            player.removeEffect(harmful.get(player.getRandom().nextInt(harmful.size())));
        }
    }

    /**
     * Releases the black hole's stored damage as true damage split across nearby creatures, then
     * resets the store to 0 whether or not anything was stored.
     */
    public static void finishBlackHoleCharge(ItemStack stack, Player player) {
        int stored = Math.max(0, LegacyItemStackData.getOrCreate(stack).getInt(STORED_DAMAGE_TAG));
        if (stored > 0) {
            int mode = mode(stack, BLACK_HOLE_MODE_TAG);
            // Mode 0 (the long charge) releases a quarter of the store, rounded down, and mode 1
            // releases all of it. A store of 100 in mode 0 releases 25.
            int dealt = mode == 0 ? Math.floorDiv(stored, 4) : stored;
            // The box reaches 20 blocks horizontally and 8 vertically around the player, and
            // excludes the player by UUID.
            List<LivingEntity> targets = player.level().getEntitiesOfClass(
                    LivingEntity.class,
                    player.getBoundingBox().inflate(20.0D, 8.0D, 20.0D),
                    target -> !target.getUUID().equals(player.getUUID())
            );
            if (!targets.isEmpty()) {
                // Each target gets an equal share rounded down. 25 split over 3 targets gives 8
                // each, while the message reports the full 25.
                int each = Math.floorDiv(dealt, targets.size());
                for (LivingEntity target : targets) {
                    LegacyEffectEvents.dealTrueDamage(player, target, each);
                    particles(target, "space_magic", 8, 4.0D, 1.0D, 4.0D);
                }
                player.sendSystemMessage(Component.literal(
                        "You dealt " + dealt + " split amongst " + targets.size() + " creatures."
                ).withStyle(ChatFormatting.GOLD));
            }
            particles(player, "power_field", 1, 0.0D, 0.0D, 0.0D);
            playSound(player, "energy_pulse", SoundSource.PLAYERS, 1.5F, 1.0F);
        }
        // Clearing the store after the release keeps the next charge from starting at the old
        // total.
        LegacyItemStackData.getOrCreate(stack).putInt(STORED_DAMAGE_TAG, 0);
    }

    /**
     * Does nothing on a stack with no data. Otherwise the charge doubles, capped at 250, e.g. 150
     * becomes 250.
     */
    public static void doubleReverberanceCharge(ItemStack stack) {
        if (!LegacyItemStackData.has(stack)) {
            return;
        }
        int charged = LegacyItemStackData.get(stack).getInt(REVERBERANCE_CHARGE_TAG) * 2;
        LegacyItemStackData.get(stack).putInt(REVERBERANCE_CHARGE_TAG, Math.min(250, charged));
    }

    /**
     * Feeds item model properties: "usetype" exposes the black hole's mode and "mode" exposes the
     * eternity swords' mode as 0 or 1. Any other combination gives 0.
     */
    public static float modelProperty(ItemStack stack, String property) {
        String id = itemId(stack);
        if ("the_black_hole".equals(id) && "usetype".equals(property)) {
            return mode(stack, BLACK_HOLE_MODE_TAG);
        }
        if (("dawn_of_eternity".equals(id) || "dusk_of_eternity".equals(id)) && "mode".equals(property)) {
            return mode(stack, ETERNITY_MODE_TAG);
        }
        return 0.0F;
    }

    /**
     * Returns the registry path only for items in the lostinfinity namespace, and "" otherwise.
     * Pairing checks on other items, or on an empty hand, therefore fail.
     */
    public static String itemId(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null && "lostinfinity".equals(key.getNamespace()) ? key.getPath() : "";
    }

    /**
     * When off cooldown, the hit is blocked, a ring of arc blasts fires on the server, and the
     * 2000 ms cooldown starts. During the cooldown the damage passes through.
     */
    private static float arcNullable(Player player, float newDamage, ItemStack stack) {
        if (cooldownActive("arc_of_the_forbidden", stack, System.currentTimeMillis())) {
            return newDamage;
        }
        if (!player.level().isClientSide) {
            spawnArcRing(player);
        }
        blockWithCooldown(player, stack);
        return 0.0F;
    }

    /**
     * On the server, the damage removed by earlier reductions is dealt as true damage to every
     * living entity within 30 blocks. The player still takes newDamage.
     */
    private static float quantumNullable(Player player, float originalDamage, float newDamage) {
        if (player.level().isClientSide) {
            return newDamage;
        }
        // Example: an original 10 reduced to 6 deals 4 to each nearby creature.
        float mitigatedDamage = originalDamage - newDamage;
        playSound(player, "item_axiomavorum", SoundSource.MASTER, 1.0F, 0.5F + player.getRandom().nextFloat());
        for (LivingEntity target : player.level().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(30.0D),
                candidate -> !candidate.getUUID().equals(player.getUUID()))) {
            LegacyEffectEvents.dealTrueDamage(player, target, mitigatedDamage);
            particles(target, "quantum_mark", 10, 2.0D, 1.0D, 2.0D);
        }
        return newDamage;
    }

    /**
     * Spends the damage stored by itemHealReaction to absorb the hit, and keeps the leftover for
     * later hits.
     */
    private static float astralNullable(Player player, float newDamage, ItemStack stack) {
        ensureAstralTag(stack);
        float stored = LegacyItemStackData.getOrCreate(stack).getFloat(ASTRAL_STORED_TAG);
        // The block sound is chosen from the uncapped store and plays only when there is both
        // stored damage and incoming damage.
        if (stored > 0.0F && newDamage > 0.0F) {
            playSound(player, "shield_block", SoundSource.PLAYERS, 1.0F, 0.6F + player.getRandom().nextFloat() * 0.4F);
        }
        // The store is capped at ten times max health before use, matching the cap in
        // itemHealReaction.
        stored = Math.min(stored, player.getMaxHealth() * 10.0F);
        float remaining;
        float finalDamage;
        // Example: a store of 30 against 12 damage leaves 18 stored and 0 damage taken. A store of
        // 5 against 12 damage lets 7 through and empties the store.
        if (stored > newDamage) {
            remaining = stored - newDamage;
            finalDamage = 0.0F;
        } else {
            finalDamage = newDamage - stored;
            remaining = 0.0F;
        }
        LegacyItemStackData.getOrCreate(stack).putFloat(ASTRAL_STORED_TAG, remaining);
        return finalDamage;
    }

    /**
     * While the charging effect from use() is active, every hit is cancelled and its damage is
     * added to StoredDamage for finishBlackHoleCharge.
     */
    private static float blackHoleNullable(Player player, float newDamage, ItemStack stack) {
        var charging = LegacyWorldContent.effectHolder("charging");
        if (charging != null && player.hasEffect(charging)) {
            // Rounding goes to a long, which is then clamped into the int range. Negative or zero
            // values add nothing.
            long rounded = Math.round(newDamage);
            int prevented = rounded <= 0 ? 0 : rounded >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) rounded;
            int current = Math.max(0, LegacyItemStackData.getOrCreate(stack).getInt(STORED_DAMAGE_TAG));
            // The sum is taken in long and clamped so that a full store stops at Integer.MAX_VALUE
            // instead of wrapping negative.
            long total = (long) current + prevented;
            LegacyItemStackData.getOrCreate(stack).putInt(STORED_DAMAGE_TAG, total >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total);
            return 0.0F;
        }
        return newDamage;
    }

    /**
     * Works only for dawn in the off hand with dusk in the main hand, on the server. In mode 1,
     * about half of hits are cancelled and the player is fully healed.
     */
    private static float dawnNullable(Player player, boolean isMainHand, float newDamage, ItemStack stack) {
        if (player.level().isClientSide || isMainHand || !isDawnPaired(player, InteractionHand.MAIN_HAND)) {
            return newDamage;
        }
        // nextFloat lies in [0, 1), so values above 0.5 give roughly a 50% chance.
        if (mode(stack, ETERNITY_MODE_TAG) == 1 && player.getRandom().nextFloat() > 0.5F) {
            player.heal(player.getMaxHealth());
            return 0.0F;
        }
        return newDamage;
    }

    /**
     * When off cooldown the hit is blocked and the 3000 ms cooldown starts. During the cooldown
     * the damage passes through, but every nearby creature is struck and drained.
     */
    private static float riftNullable(Player player, float newDamage, ItemStack stack) {
        if (!cooldownActive("rift_maker", stack, System.currentTimeMillis())) {
            blockWithCooldown(player, stack);
            return 0.0F;
        }
        if (!player.level().isClientSide) {
            for (LivingEntity target : player.level().getEntitiesOfClass(
                    LivingEntity.class,
                    player.getBoundingBox().inflate(10.0D, 7.0D, 10.0D),
                    candidate -> !candidate.getUUID().equals(player.getUUID()))) {
                // Each living entity within 10 blocks horizontally and 7 vertically is hit, and
                // the player heals 10% of that target's max health. Two targets with a max of 40
                // heal 8 in total.
                LegacyEffectEvents.dealMaxHealthResult(player, target, 10, 1.0F, Set.of());
                player.heal(target.getMaxHealth() * 0.1F);
            }
        }
        return newDamage;
    }

    /**
     * Shared rule for serpentine_shield: block one hit, then let hits through for the length of
     * its cooldown.
     */
    private static float simpleCooldownBlock(String id, Player player, float newDamage, ItemStack stack) {
        if (cooldownActive(id, stack, System.currentTimeMillis())) {
            return newDamage;
        }
        blockWithCooldown(player, stack);
        return 0.0F;
    }

    /**
     * Writing lastUse is what starts the cooldown that cooldownActive checks. The sound pitch
     * varies between 0.8 and 1.2.
     */
    private static void blockWithCooldown(Player player, ItemStack stack) {
        playSound(player, "shield_block", SoundSource.PLAYERS, 1.0F, 0.8F + player.getRandom().nextFloat() * 0.4F);
        LegacyItemStackData.getOrCreate(stack).putLong("lastUse", System.currentTimeMillis());
    }

    /**
     * Spawns arcblast projectiles at chest height, one per π/8 step of yaw around the player.
     * Nothing spawns if that projectile type is not registered.
     */
    private static void spawnArcRing(Player player) {
        var type = LegacyWorldContent.projectileType("arcblast");
        if (type == null) {
            return;
        }
        // The angle is accumulated in float, and the loop runs while it is at most 2π.
        for (float yaw = 0.0F; yaw <= Math.PI * 2.0D; yaw = (float) (yaw + Math.PI / 8.0D)) {
            LegacyProjectile projectile = type.create(player.level());
            if (projectile != null) {
                projectile.setThrower(player);
                projectile.setPos(player.getX(), player.getY() + 1.0D, player.getZ());
                double x = 5.0D * Math.cos(yaw);
                double z = 5.0D * Math.sin(yaw);
                // Horizontal speed is 5 × 0.25 = 1.25 along each direction, with a small upward
                // 0.1.
                projectile.setDeltaMovement(x * 0.25D, 0.1D, z * 0.25D);
                player.level().addFreshEntity(projectile);
            }
        }
    }

    /**
     * iron_tower's reaction. Each hotbar stack whose item reports a wall-clock cooldown is asked
     * to shorten it, passing 0.3.
     */
    private static void advanceAllCooldowns(Player player, float effectiveDamage) {
        if (effectiveDamage <= 0.0F) {
            return;
        }
        boolean changed = false;
        long now = System.currentTimeMillis();
        // Slots 0 to 8 are the hotbar, so items in the rest of the inventory are not advanced.
        for (int slot = 0; slot <= 8; slot++) {
            ItemStack hotbarStack = player.getInventory().getItem(slot);
            if (hotbarStack.getItem() instanceof LegacyWallClockCooldown cooldown
                    && cooldown.reduceRecoveredCooldown(hotbarStack, now, 0.3D)) {
                changed = true;
            }
        }
        // The sounds play once per hit, and only if at least one item reported a change.
        if (changed) {
            playSound(player, "shield_block", SoundSource.PLAYERS, 1.0F, 0.8F + player.getRandom().nextFloat() * 0.4F);
            playSound(player, "magic_weapon_19", SoundSource.PLAYERS, 1.0F, 0.8F + player.getRandom().nextFloat() * 0.4F);
        }
    }

    /**
     * Sword-hit logic for DefenseSword.hurtEnemy. The returned value is passed back as that
     * method's result.
     */
    private static boolean handleSwordHit(String id, ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // On the client or for a non-player attacker nothing happens. Reverberance then returns
        // false and the eternity swords return true.
        if (attacker.level().isClientSide || !(attacker instanceof Player player)) {
            return !"sword_of_reverberance".equals(id);
        }
        if ("sword_of_reverberance".equals(id)) {
            ensureReverberanceTag(stack);
            int charge = LegacyItemStackData.getOrCreate(stack).getInt(REVERBERANCE_CHARGE_TAG);
            // Charge is spent only at 10 or more. Below that the hit is plain.
            if (charge >= 10) {
                // Charge counts in tens, e.g. 57 gives 5. The second argument is 10 for player
                // targets and 30 for others.
                int percentMultiplier = Math.floorDiv(charge, 10);
                LegacyEffectEvents.dealMaxHealthResult(player, target, target instanceof Player ? 10 : 30, percentMultiplier, Set.of());
                playSound(player, "galaxyfire", SoundSource.MASTER, 2.0F, 1.0F);
                LegacyItemStackData.getOrCreate(stack).putInt(REVERBERANCE_CHARGE_TAG, 0);
            }
            return false;
        }
        if ("dusk_of_eternity".equals(id)) {
            return handleDuskSwordHit(stack, target, player);
        }
        // From here on the code handles dawn_of_eternity. Without dusk in the off hand it is a
        // plain hit.
        if (!isDawnPaired(player, InteractionHand.OFF_HAND)) {
            return true;
        }
        // Mode 0 passes grounded targets to dealMaxHealthResult. Airborne targets take true damage
        // of 1.5 × their max health. Mode 1 deals half of max health and fully heals the player.
        if (mode(stack, ETERNITY_MODE_TAG) == 0) {
            if (target.onGround()) {
                LegacyEffectEvents.dealMaxHealthResult(player, target, 2, 3.0F, Set.of());
            } else {
                LegacyEffectEvents.dealTrueDamage(player, target, target.getMaxHealth() * 1.5F);
            }
        } else {
            LegacyEffectEvents.dealTrueDamage(player, target, target.getMaxHealth() * 0.5F);
            player.heal(player.getMaxHealth());
        }
        // Swapping the hands puts the twin in the main hand, so paired hits alternate between the
        // two swords.
        ItemStack other = player.getOffhandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, other);
        player.setItemInHand(InteractionHand.OFF_HAND, stack);
        return true;
    }

    /**
     * Dusk counterpart of the paired hit, used only with dawn in the off hand. It ends with the
     * same hand swap.
     */
    private static boolean handleDuskSwordHit(ItemStack stack, LivingEntity target, Player player) {
        if (!isDuskPaired(player, InteractionHand.OFF_HAND)) {
            return true;
        }
        if (mode(stack, ETERNITY_MODE_TAG) == 0) {
            LegacyEffectEvents.dealTrueDamage(player, target, target.getMaxHealth() * 0.5F);
            // Copies every harmful effect the player has onto the target, with the same duration,
            // amplifier and display flags. The player keeps its own effects, and the loop iterates
            // over a snapshot.
            for (MobEffectInstance active : List.copyOf(player.getActiveEffects())) {
                if (!isBadEffect(active.getEffect())) {
                    continue;
                }
                target.addEffect(new MobEffectInstance(
                        active.getEffect(),
                        active.getDuration(),
                        active.getAmplifier(),
                        active.isAmbient(),
                        active.isVisible(),
                        active.showIcon()
                ));
            }
        } else {
            LegacyEffectEvents.dealTrueDamage(player, target, target.getMaxHealth() * 0.75F);
            // Mode 1 deals 75% of max health to the target, then strikes a cone in front of the
            // player.
            float yaw = player.getYRot();
            Vec3 playerPosition = player.position();
            for (Entity entity : player.level().getEntitiesOfClass(
                    Entity.class,
                    player.getBoundingBox().inflate(10.0D, 5.0D, 10.0D))) {
                if (entity == player || entity == target || !(entity instanceof LivingEntity living)) {
                    continue;
                }
                if (living instanceof LegacyMob legacy && legacy.isRecoveredImmaterial()) {
                    continue;
                }
                Vec3 direction = entity.position().subtract(playerPosition);
                // The box is square, so a squared distance over 100 (10 blocks) trims it to a
                // circle.
                if (direction.lengthSqr() > 100.0D) {
                    continue;
                }
                // The angle follows Minecraft's yaw convention, where 0 faces +Z. A creature
                // straight along +Z gives 0, which matches a player yaw of 0.
                float angle = (float) (Mth.atan2(-direction.x, direction.z) * (180.0D / Math.PI));
                float difference = Math.abs(Mth.wrapDegrees(yaw - angle));
                // Only creatures within 60° either side of the facing are hit, a 120° cone.
                if (difference > 60.0F) {
                    continue;
                }
                particles(living, "gravity_ring", 1, 1.5D, 1.5D, 1.5D);
                LegacyEffectEvents.dealTrueDamage(player, living, living.getMaxHealth() * 0.33F);
                // A creature at the player's exact position has no direction to normalize, so it
                // takes damage but is not pushed.
                if (direction.lengthSqr() > 1.0E-12D) {
                    Vec3 push = direction.normalize().scale(5.0D);
                    entity.push(push.x, push.y, push.z);
                    // Marking the entity as hurt makes the server send the new velocity to
                    // clients.
                    entity.hurtMarked = true;
                }
            }
        }
        ItemStack other = player.getOffhandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, other);
        player.setItemInHand(InteractionHand.OFF_HAND, stack);
        return true;
    }

    /**
     * Works for dusk in the off hand, in mode 1, with dawn in the main hand. Nearby projectiles
     * are removed when the player is hit, except the attacker if it is itself a projectile.
     */
    private static void duskHitReaction(Player player, boolean isMainHand, @Nullable Entity attacker, ItemStack stack) {
        if (player.level().isClientSide || isMainHand || mode(stack, ETERNITY_MODE_TAG) != 1 || !isDuskPaired(player, InteractionHand.MAIN_HAND)) {
            return;
        }
        for (Entity entity : player.level().getEntitiesOfClass(
                Entity.class,
                player.getBoundingBox().inflate(10.0D, 5.0D, 10.0D))) {
            // Covers vanilla throwables, arrows, fireballs and shulker bullets, plus legacy
            // projectiles that the ability helper classes as throwable.
            if (entity == attacker || !isRecoveredProjectile(entity)) {
                continue;
            }
            entity.discard();
            particlesAt(entity, "gravity_ring", 1, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * True when the given hand holds dusk, i.e. dawn's twin. The hand passed is the one opposite
     * dawn.
     */
    private static boolean isDawnPaired(LivingEntity holder, InteractionHand otherHand) {
        return "dusk_of_eternity".equals(itemId(holder.getItemInHand(otherHand)));
    }

    /**
     * True when the given hand holds dawn, the twin of dusk.
     */
    private static boolean isDuskPaired(LivingEntity holder, InteractionHand otherHand) {
        return "dawn_of_eternity".equals(itemId(holder.getItemInHand(otherHand)));
    }

    /**
     * Null-safe: a null holder counts as not harmful.
     */
    private static boolean isBadEffect(Holder<MobEffect> effect) {
        return effect != null && effect.value().getCategory() == MobEffectCategory.HARMFUL;
    }

    private static boolean isRecoveredProjectile(Entity entity) {
        return entity instanceof ThrowableProjectile
                || entity instanceof AbstractArrow
                || entity instanceof Fireball
                || entity instanceof ShulkerBullet
                || (entity instanceof LegacyProjectile legacy && LegacyRecoveredAbilityItem.isSourceThrowableProjectile(legacy));
    }

    /**
     * Cooldown length in milliseconds. The black hole reads its length from the tag written by
     * use(), which is 0 before its first activation.
     */
    private static long cooldownMillis(String id, ItemStack stack) {
        return switch (id) {
            case "arc_of_the_forbidden" -> 2000L;
            case "rift_maker", "serpentine_shield" -> 3000L;
            // getInt gives 0 for a missing key, so a black hole that was never activated has no
            // cooldown.
            case "the_black_hole" -> LegacyItemStackData.getOrCreate(stack).getInt(COMPLEX_COOLDOWN_TAG);
            default -> 0L;
        };
    }

    /**
     * A cooldown is active only when the length is positive and the stack already has data.
     * Checking has() first means a query never creates data.
     */
    private static boolean cooldownActive(String id, ItemStack stack, long now) {
        long duration = cooldownMillis(id, stack);
        return duration > 0L
                && LegacyItemStackData.has(stack)
                && LegacyWallClockCooldown.recoveredCooldownActiveAt(
                now,
                LegacyItemStackData.get(stack).getLong("lastUse"),
                duration
        );
    }

    /**
     * getInt returns 0 for a missing key, so every mode starts at 0.
     */
    private static int mode(ItemStack stack, String key) {
        return LegacyItemStackData.getOrCreate(stack).getInt(key);
    }

    /**
     * Seeds the charge only when the stack has no data at all. With existing data but no key,
     * getInt still yields 0.
     */
    private static void ensureReverberanceTag(ItemStack stack) {
        if (!LegacyItemStackData.has(stack)) {
            LegacyItemStackData.getOrCreate(stack).putInt(REVERBERANCE_CHARGE_TAG, 0);
        }
    }

    /**
     * Defaults for the astral mode and store are written only when the stack had no data before
     * the call.
     */
    private static void ensureAstralTag(ItemStack stack) {
        boolean existed = LegacyItemStackData.has(stack);
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        if (!existed) {
            tag.putInt(ASTRAL_MODE_TAG, 0);
            tag.putFloat(ASTRAL_STORED_TAG, 0.0F);
        }
    }

    /**
     * Used by both constructors so a swords and non-swords get the same stack-size rule.
     */
    private static Properties exactProperties(String id, Properties properties) {
        return properties.stacksTo(SINGLE_STACK_IDS.contains(id) ? 1 : 64);
    }

    private static void particles(LivingEntity entity, String id, int count, double spreadX, double spreadY, double spreadZ) {
        particlesAt(entity, id, count, spreadX, spreadY, spreadZ);
    }

    /**
     * Runs only on a server level. Particles appear at the entity's mid-height, with the given
     * spread and a speed of 0.
     */
    private static void particlesAt(Entity entity, String id, int count, double spreadX, double spreadY, double spreadZ) {
        if (entity.level() instanceof ServerLevel server) {
            LegacyParticleEffects.sendNamed(
                    server,
                    id,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() / 2.0D,
                    entity.getZ(),
                    count,
                    spreadX,
                    spreadY,
                    spreadZ,
                    0.0D
            );
        }
    }

    /**
     * Silently skips sounds that the lookup does not find.
     */
    private static void playSound(Entity entity, String id, SoundSource source, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        if (sound != null) {
            entity.level().playSound(null, entity.blockPosition(), sound, source, volume, pitch);
        }
    }

    /**
     * Tooltip lines per id. Only reverberance and the eternity swords show live stack state: the
     * charge, or the current mode.
     */
    private static void appendTooltip(String id, ItemStack stack, List<Component> tooltip) {
        switch (id) {
            case "arc_of_the_forbidden" -> {
                tooltip.add(line("Reflects 70% of Max Health Damage Taken", ChatFormatting.BOLD));
                tooltip.add(line("Ocasionally Blocks a Full Max Health Hit", ChatFormatting.ITALIC));
                tooltip.add(line("Fires a Ring of Arc Blasts When Blocking a Hit", ChatFormatting.AQUA));
                tooltip.add(line("Counts as an Arc Blaster", ChatFormatting.GOLD));
                tooltip.add(line("Grants 30% Max Health Damage Reduction While on Cooldown", ChatFormatting.RED));
            }
            case "dual_defender" -> {
                tooltip.add(line("Grants effects while held in offhand.", ChatFormatting.ITALIC));
                tooltip.add(line("While on full life:", ChatFormatting.GOLD));
                tooltip.add(line("Take 50% Reduced Max Health Damage", ChatFormatting.GREEN));
                tooltip.add(line("Reflect 25% of Max Health Damage", ChatFormatting.RED));
                tooltip.add(line("While not on full life:", ChatFormatting.GOLD));
                tooltip.add(line("Take 10% Reduced Max Health Damage", ChatFormatting.GREEN));
                tooltip.add(line("Reflect 125% of Max Health Damage", ChatFormatting.RED));
            }
            case "gigacron" -> {
                tooltip.add(line("When held, reduces max health damage taken by 10%.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Reduce max health damage taken by up to 50% total, depending on missing health.", ChatFormatting.GOLD));
                tooltip.add(line("Provides immunity to sonic attacks.", ChatFormatting.AQUA));
            }
            case "hypercron" -> {
                tooltip.add(line("When held, reduces max health damage taken by 20%.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Immune to max health damage while below 33% life.", ChatFormatting.GOLD));
                tooltip.add(line("Acts as a Hyper Knuckle.", ChatFormatting.GREEN));
                tooltip.add(line("Provides immunity to sonic attacks.", ChatFormatting.AQUA));
            }
            case "iron_tower" -> {
                tooltip.add(line("When held, reduces max health damage taken by 30%.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("When reducing damage, advance ALL cooldowns in your hotbar by 30%.", ChatFormatting.AQUA));
            }
            case "quantum_shield" -> {
                tooltip.add(line("When held, reduces max health damage taken by 20%.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("When below 50% health, reduce max health damage by 50% instead.", ChatFormatting.GOLD));
                tooltip.add(line("Mitigated damage is dealt to all creatures in a 30 block radius.", ChatFormatting.AQUA));
            }
            case "sonic_shield" -> {
                tooltip.add(line("When held in your mainhand, reduces max health damage taken by 10%.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("When below 33% health, reduce max health damage by 50% instead.", ChatFormatting.GOLD));
                tooltip.add(line("Provides immunity to sonic attacks.", ChatFormatting.AQUA));
            }
            case "sword_of_reverberance" -> {
                tooltip.add(line("When held, reduces max health damage taken by 10%.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Gain 1 charge per 1% of life taken as damage.", ChatFormatting.LIGHT_PURPLE));
                // The charge line appears only once the charge key exists.
                if (LegacyItemStackData.has(stack) && LegacyItemStackData.get(stack).contains(REVERBERANCE_CHARGE_TAG)) {
                    int charges = LegacyItemStackData.get(stack).getInt(REVERBERANCE_CHARGE_TAG);
                    // Example: 57 charges show as 50% health damage, the same tens count that
                    // handleSwordHit uses.
                    int percentMultiplier = Math.floorDiv(charges, 10);
                    tooltip.add(line("Charges: " + charges + "/250. This deals " + (percentMultiplier * 10) + "% health damage.", ChatFormatting.GOLD));
                }
                tooltip.add(line("Damage is dealt in 10% increments. Deals 33% damage to non-players.", ChatFormatting.DARK_GRAY));
                tooltip.add(line("Greatly reduces damage from sonic attacks and doubles current charge.", ChatFormatting.GREEN));
            }
            case "astral_bastion" -> {
                tooltip.add(line("Heals you receive are doubled.", ChatFormatting.GREEN));
                tooltip.add(line("Whenever you heal, store that amount (adding to any amount stored).", ChatFormatting.GOLD));
                tooltip.add(line("When you take max health damage, you block damage equal to your stored damage.", ChatFormatting.UNDERLINE));
            }
            case "the_black_hole" -> {
                tooltip.add(line("When held and activated, grants a charging buff.", ChatFormatting.AQUA));
                tooltip.add(line("While charging, take no max health damage and store damage prevented.", ChatFormatting.GOLD));
                tooltip.add(line("At the end of the charging duration, stored damage is dealt as true damage to all nearby creatures.", ChatFormatting.GRAY));
                tooltip.add(line("Damage dealt is split between the creatures.", ChatFormatting.ITALIC));
                tooltip.add(line("Purple: Long Duration, 25% Of Damage Stored", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Red: Short Duration, 100% Of Damage Stored", ChatFormatting.RED));
            }
            case "dawn_of_eternity" -> appendDawnTooltip(stack, tooltip);
            case "dusk_of_eternity" -> appendDuskTooltip(stack, tooltip);
            case "rift_maker" -> {
                tooltip.add(line("When held, blocks the next max health damage hit.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Upon blocking, this goes on a short cooldown.", ChatFormatting.GOLD));
                tooltip.add(line("While on cooldown, taking a hit causes you to lifesteal 10% max health from everything nearby.", ChatFormatting.RED));
            }
            case "serpentine_shield" -> {
                tooltip.add(line("When held, blocks the next max health damage hit.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Upon blocking, this goes on a short cooldown.", ChatFormatting.GOLD));
            }
            default -> {
            }
        }
    }

    /**
     * Mode 0 and mode 1 each get their own description block.
     */
    private static void appendDawnTooltip(ItemStack stack, List<Component> tooltip) {
        tooltip.add(Component.literal("Twin sword of the ").append(Component.literal("Dusk of Eternity").withStyle(ChatFormatting.LIGHT_PURPLE)).append(Component.literal(".")));
        if (mode(stack, ETERNITY_MODE_TAG) == 0) {
            tooltip.add(line("Current mode: Ascentrum", ChatFormatting.AQUA));
            tooltip.add(line("Main hand: If your target is airborne. deals true damage.", ChatFormatting.RED));
            tooltip.add(line("Deals 150% Health Damage", ChatFormatting.RED));
            tooltip.add(line("Off hand: 50% chance dodging (infinity) damage dealt by airborne enemies.", ChatFormatting.BLUE));
        } else {
            tooltip.add(line("Current mode: Restorum", ChatFormatting.GREEN));
            tooltip.add(line("Main hand: Restore all your health on hit.", ChatFormatting.RED));
            tooltip.add(line("Deal 50% Health True Damage", ChatFormatting.RED));
            tooltip.add(line("Off hand: 50% chance to block max health damage, and restore all your health.", ChatFormatting.BLUE));
        }
    }

    private static void appendDuskTooltip(ItemStack stack, List<Component> tooltip) {
        tooltip.add(Component.literal("Twin sword of the ").append(Component.literal("Dawn of Eternity").withStyle(ChatFormatting.LIGHT_PURPLE)).append(Component.literal(".")));
        if (mode(stack, ETERNITY_MODE_TAG) == 0) {
            tooltip.add(line("Current mode: Hexcorum", ChatFormatting.LIGHT_PURPLE));
            tooltip.add(line("Main hand: Copy all negative effects to your target.", ChatFormatting.RED));
            tooltip.add(line("50% Health True Damage", ChatFormatting.RED));
            tooltip.add(line("Off hand: When receiving a negative effect, cleanse a random negative effect you have.", ChatFormatting.BLUE));
        } else {
            tooltip.add(line("Current mode: Sentinum", ChatFormatting.GOLD));
            tooltip.add(line("Main hand: Send a shockwave behind your target and blast anything away.", ChatFormatting.RED));
            tooltip.add(line("75% Health True Damage To Target, 33% Health True Damage Shockwave", ChatFormatting.RED));
            tooltip.add(line("Off hand: When damaged, destroy all nearby projectiles.", ChatFormatting.BLUE));
        }
    }

    /**
     * Applies a single style to a single literal line.
     */
    private static Component line(String text, ChatFormatting style) {
        return Component.literal(text).withStyle(style);
    }

    /**
     * Sword form of the three sword ids. It shares the static hooks through its id. Unlike the
     * outer class it reports no wall-clock cooldown, so it has no cooldown bar.
     */
    private static final class DefenseSword extends SwordItem implements LegacyHeldDefense {
        private final String id;

        private DefenseSword(String id, Properties properties) {
            // Uses the diamond tier for its base sword stats. The stack size comes from the same
            // rule as the outer class, so all three swords stack to 1.
            super(Tiers.DIAMOND, exactProperties(id, properties));
            this.id = id;
        }

        @Override
        public String recoveredDefenseId() {
            return id;
        }

        /**
         * Runs handleSwordHit for the charge release or the paired eternity strikes and hand swap.
         */
        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            return handleSwordHit(id, stack, target, attacker);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            LegacyHeldDefenseItem.appendTooltip(id, stack, tooltip);
        }
    }
}
