/*
 * Implements a family of one-handed melee weapons whose on-hit behaviour is chosen by a Kind value
 * fixed at construction. tryCreate maps a string id to a Kind and picks the class: Rapier of
 * Revenge gets a wall-clock cooldown bar, Solar Spear gets the custom hold pose marker, and every
 * other kind uses this class directly. hurtEnemy dispatches to one static handler per kind, and
 * most handlers derive a multiplier or amount from health fractions before handing it to
 * LegacyMaxAttack. The two blade kinds keep a boolean mode in the stack's custom data and flip it
 * after every hit, so they alternate between a launch attack and an altitude kill attack.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMaxAttack;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.RecoveredDamageResult;

public class LegacyMeleeWeaponItem extends SwordItem implements LegacyMaximumAttack {
    /**
     * Keys in the stack's custom data: MODE_TAG holds the blade side, and LAST_USE_TAG holds the
     * wall-clock millisecond time of the rapier's last trigger.
     */
    public static final String MODE_TAG = "mode";
    public static final String LAST_USE_TAG = "lastUse";
    /**
     * The revenge window of 11 s is one third of the 33 s cooldown bar.
     */
    public static final long RAPIER_COOLDOWN_MILLIS = 33_000L;
    public static final long RAPIER_REVENGE_MILLIS = 11_000L;

    private final Kind kind;

    protected LegacyMeleeWeaponItem(Kind kind, Properties properties) {
        // Only the rapier gets the diamond tier; every kind gets base damage 3 and speed -2.4, and
        // stack size is forced to 1.
        super(kind == Kind.RAPIER_OF_REVENGE ? Tiers.DIAMOND : Tiers.WOOD,
                properties.stacksTo(1).attributes(createAttributes(kind == Kind.RAPIER_OF_REVENGE ? Tiers.DIAMOND : Tiers.WOOD, 3.0F, -2.4F)));
        this.kind = kind;
    }

    @Override
    @Deprecated
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        // Must stay in step with the values the constructor passes, or default and registered
        // attributes diverge.
        return createAttributes(kind == Kind.RAPIER_OF_REVENGE ? Tiers.DIAMOND : Tiers.WOOD, 3.0F, -2.4F);
    }

    /**
     * Returns null for an id that matches no Kind, so callers can try other item families with the
     * same id.
     */
    static @Nullable Item tryCreate(String id, Properties properties) {
        Kind kind = Kind.fromId(id);
        if (kind == null) {
            return null;
        }
        LegacyMeleeWeaponItem item = kind == Kind.RAPIER_OF_REVENGE
                ? new RapierOfRevengeItem(kind, properties)
                : kind == Kind.SOLAR_SPEAR
                ? new CustomPoseItem(kind, properties)
                : new LegacyMeleeWeaponItem(kind, properties);
        return item;
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Only the two blade kinds store a mode, so the others always report 0.
     */
    public boolean hasModeProperty() {
        return kind == Kind.BLADES_OF_DUALITY || kind == Kind.BLADES_OF_CONVERGENCE;
    }

    public float modeProperty(ItemStack stack) {
        // Yields 1.0 for the second side and 0.0 otherwise, a numeric form of the stored boolean.
        return hasModeProperty() && isMode(stack) ? 1.0f : 0.0f;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Handlers act on the entities directly; the return value stays true whatever the handler
        // did.
        switch (kind) {
            case ABYSSAL_CURSE -> hitAbyssalCurse(target, attacker);
            case DOMINATOR -> hitDominator(target, attacker);
            case KINGSLAYER -> hitKingslayer(target, attacker);
            case LAST_BREATH -> hitLastBreath(target, attacker);
            case SABER_CLAW -> hitSaberClaw(target, attacker);
            case VITALITUS -> hitVitalitus(target, attacker);
            case WITCHSPIKE -> hitWitchspike(target, attacker);
            case HOLOSABER -> hitHoloSaber(stack, target, attacker);
            case RAPIER_OF_REVENGE -> hitRapier(stack, target, attacker);
            case SOLAR_SPEAR -> hitSolarSpear(target, attacker);
            case BLADES_OF_DUALITY -> hitBladesOfDuality(stack, target, attacker);
            case BLADES_OF_CONVERGENCE -> hitBladesOfConvergence(stack, target, attacker);
            default -> {
            }
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Tooltip lines are fixed text per kind and do not read the stack, so any change to a
        // handler's numbers must be mirrored here by hand.
        switch (kind) {
            case ABYSSAL_CURSE -> {
                tooltip.add(line("Deals 100% Max Health Damage", ChatFormatting.RED));
                tooltip.add(line("Applies Blood Toxin.", ChatFormatting.DARK_GREEN));
                tooltip.add(line("If Blood Toxin is already applied, up the strength (max 10).", ChatFormatting.GOLD));
            }
            case DOMINATOR -> {
                tooltip.add(line("Deals 75% max health damage per hit.", ChatFormatting.GOLD));
                tooltip.add(line("Deals up 150% max health damage depending on your target's missing health.", ChatFormatting.RED));
                tooltip.add(line("(Lower health deals more damage)", ChatFormatting.ITALIC));
                tooltip.add(line("Deals true damage while you are on full life.", ChatFormatting.GREEN));
            }
            case KINGSLAYER -> {
                tooltip.add(line("Deals 200% Health True Damage if you currently have a higher health % than your target.", ChatFormatting.GOLD));
                tooltip.add(line("Otherwise, if you are above 50% life deal 50% Health True Damage", ChatFormatting.GOLD));
                tooltip.add(line("Otherwise, deal 200% Max Health Damage", ChatFormatting.GOLD));
            }
            case LAST_BREATH -> {
                tooltip.add(line("Deals 50% max health damage per hit.", ChatFormatting.GOLD));
                tooltip.add(line("Deals up to 300% increased damage depending on your missing health.", ChatFormatting.RED));
                tooltip.add(line("(Lower health deals more damage)", ChatFormatting.ITALIC));
            }
            case SABER_CLAW -> {
                tooltip.add(line("Deals 20% Max Health Damage", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("If also wielding a Saber Claw in the offhand:", ChatFormatting.GOLD));
                tooltip.add(line("Deals 60% Max Health Damage Instead", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Lifesteals for 100% of Damage Dealt", ChatFormatting.GREEN));
            }
            case VITALITUS -> {
                tooltip.add(line("On player hit:", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Swaps your health percentage with the enemy.", ChatFormatting.GOLD));
            }
            case WITCHSPIKE -> {
                tooltip.add(line("Per Potion Effect on Target:", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Deals 20% Max Health Damage", ChatFormatting.GOLD));
            }
            case HOLOSABER -> {
                tooltip.add(line("Transfers your momentum into the target.", ChatFormatting.AQUA));
                tooltip.add(line("Breaks after 2 hits.", ChatFormatting.RED));
            }
            case RAPIER_OF_REVENGE -> {
                tooltip.add(line("Deals 80% max health damage per hit.", ChatFormatting.GOLD));
                tooltip.add(line("When taking max health damage that would kill you:", ChatFormatting.AQUA));
                tooltip.add(Component.literal("Heal to full.").withStyle(ChatFormatting.GREEN));
                tooltip.add(line("Grant the Racing Heart buff.", ChatFormatting.GREEN));
                tooltip.add(line("Deal true damage while the cooldown bar is below 33%.", ChatFormatting.RED));
            }
            case SOLAR_SPEAR -> {
                tooltip.add(line("Deals 10% True Damage Per Stack of Shock on an Enemy", ChatFormatting.GOLD));
                tooltip.add(line("Consumes shock on hit.", ChatFormatting.GOLD));
            }
            case BLADES_OF_DUALITY -> {
                tooltip.add(line("A weapon that switches sides when you attack.", ChatFormatting.GOLD));
                tooltip.add(line("Blade of Wind: Sends you and the target flying into the sky.", ChatFormatting.AQUA));
                tooltip.add(line("Blade of Treachery: Kills targets over 100 height.", ChatFormatting.RED));
            }
            case BLADES_OF_CONVERGENCE -> {
                tooltip.add(line("A weapon that switches sides when you attack.", ChatFormatting.GOLD));
                tooltip.add(line("Blade of Destiny: All nearby players are pulled into the air with you.", ChatFormatting.GREEN));
                tooltip.add(line("Blade of Ultimatum: Kills all nearby targets over 100 height.", ChatFormatting.RED));
            }
            default -> {
            }
        }
    }

    /**
     * True while fewer than RAPIER_REVENGE_MILLIS have passed since the stored last-use time; a
     * stack without custom keys first gets lastUse 0, which lies far in the past.
     */
    public static boolean isRevengeMode(ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        if (!hasLegacyCustomTag(stack)) {
            tag = LegacyItemStackData.getOrCreate(stack);
            tag.putLong(LAST_USE_TAG, 0L);
        }
        return LegacyWallClockCooldown.recoveredCooldownActiveAt(System.currentTimeMillis(), tag.getLong(LAST_USE_TAG), RAPIER_REVENGE_MILLIS);
    }

    /**
     * A stack without custom keys is stamped with mode false, so the first hit with a fresh blade
     * always takes the false branch.
     */
    public static boolean isMode(ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        if (!hasLegacyCustomTag(stack)) {
            tag = LegacyItemStackData.getOrCreate(stack);
            tag.putBoolean(MODE_TAG, false);
            return false;
        }
        return tag.getBoolean(MODE_TAG);
    }

    /**
     * Counts as customised only if some key other than "Damage" exists; a tag holding only
     * durability damage is treated as empty.
     */
    private static boolean hasLegacyCustomTag(ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        return tag != null && tag.getAllKeys().stream()
                .anyMatch(key -> !"Damage".equals(key));
    }

    public static void setMode(ItemStack stack, boolean mode) {
        LegacyItemStackData.getOrCreate(stack).putBoolean(MODE_TAG, mode);
    }

    private static void toggleMode(ItemStack stack) {
        setMode(stack, !isMode(stack));
    }

    /**
     * dealMaxHealth is called with divisor 1 and multiplier 1.0, and Blood Toxin is applied only
     * if that hit succeeded.
     */
    private static void hitAbyssalCurse(LivingEntity target, LivingEntity attacker) {
        RecoveredDamageResult result = LegacyMaxAttack.dealMaxHealth(attacker, target, 1, 1.0F);
        if (!result.didSuccessfulHit()) {
            return;
        }
        Holder<MobEffect> bloodToxin = LegacyWorldContent.effectHolder("blood_toxin");
        // The effect is looked up by name and may be unregistered, in which case the hit still
        // lands without a toxin.
        if (bloodToxin == null) {
            return;
        }
        MobEffectInstance current = target.getEffect(bloodToxin);
        // Amplifier starts at 0 and rises by one per hit up to 9; for example, an existing
        // amplifier 3 becomes 4. The 200-tick duration is refreshed on every hit.
        int amplifier = current == null ? 0 : Math.min(9, current.getAmplifier() + 1);
        target.addEffect(new MobEffectInstance(bloodToxin, 200, amplifier));
    }

    private static void hitDominator(LivingEntity target, LivingEntity attacker) {
        // Multiplier rises from 3 at full target health to 6 at zero; a target at half health
        // gives 3 + 3 * 0.5 = 4.5.
        float damageMultiplier = 3.0F + 3.0F * (1.0F - (target.getHealth() / target.getMaxHealth()));
        // At exactly full attacker health the damage is true damage of maxHealth / 4 * multiplier,
        // e.g. 4.5 gives 1.125 times the target's max health; otherwise the same multiplier goes
        // through dealMaxHealth with divisor 4.
        if (attacker.getHealth() == attacker.getMaxHealth()) {
            float amount = (target.getMaxHealth() / 4.0F) * damageMultiplier;
            LegacyMaxAttack.dealTrueDamage(attacker, target, amount);
        } else {
            LegacyMaxAttack.dealMaxHealth(attacker, target, 4, damageMultiplier);
        }
    }

    private static void hitKingslayer(LivingEntity target, LivingEntity attacker) {
        // Compares health fractions, not absolute health: an attacker at 60% against a target at
        // 40% takes the first branch, while a 60% attacker against a 70% target falls to the 50%
        // check and deals half the target's max health as true damage.
        float attackerPercentage = attacker.getHealth() / attacker.getMaxHealth();
        if ((target.getHealth() / target.getMaxHealth()) < attackerPercentage) {
            LegacyMaxAttack.dealTrueDamage(attacker, target, target.getMaxHealth() * 2.0F);
            playSound(target, "galaxyfire", SoundSource.MASTER, 1.0F, 1.0F);
        } else if (attackerPercentage > 0.5F) {
            LegacyMaxAttack.dealTrueDamage(attacker, target, target.getMaxHealth() * 0.5F);
        } else {
            LegacyMaxAttack.dealMaxHealth(attacker, target, 1, 2.0F);
        }
    }

    private static void hitLastBreath(LivingEntity target, LivingEntity attacker) {
        // The multiplier grows with the attacker's missing health; at 25% health it is 1 + 3 *
        // 0.75 = 3.25, passed with divisor 2.
        LegacyMaxAttack.dealMaxHealth(attacker, target, 2, 1.0F + 3.0F * (1.0F - (attacker.getHealth() / attacker.getMaxHealth())));
    }

    private static void hitSaberClaw(LivingEntity target, LivingEntity attacker) {
        // Only a second Saber Claw in the offhand counts; with one, the multiplier triples and the
        // attacker heals by the damage reported dealt.
        boolean hasOffhand = attacker.getOffhandItem().getItem() instanceof LegacyMeleeWeaponItem offhand && offhand.kind == Kind.SABER_CLAW;
        float damageDealt = LegacyMaxAttack.dealMaxHealth(attacker, target, 5, hasOffhand ? 3.0F : 1.0F).damageDealt();
        if (hasOffhand) {
            attacker.heal(damageDealt);
        }
    }

    private static void hitVitalitus(LivingEntity target, LivingEntity attacker) {
        // Runs only against players and only on the server side.
        if (!(target instanceof Player) || attacker.level().isClientSide) {
            return;
        }
        // Both fractions are rounded to whole percents before either health is set, so the swap
        // uses pre-hit values: a target at 30/40 (75%) and an attacker at 5/20 (25%) end at 10/40
        // and 15/20.
        int targetPercentage = Math.round(target.getHealth() / target.getMaxHealth() * 100.0F);
        int attackerPercentage = Math.round(attacker.getHealth() / attacker.getMaxHealth() * 100.0F);
        target.setHealth((target.getMaxHealth() * attackerPercentage) / 100.0F);
        attacker.setHealth((attacker.getMaxHealth() * targetPercentage) / 100.0F);
        if (attacker.getHealth() < 0.0F && attacker instanceof Player playerAttacker) {
            playerAttacker.getInventory().clearContent();
        }
        if (target.getHealth() < 0.0F && target instanceof Player playerTarget) {
            playerTarget.getInventory().clearContent();
        }
    }

    private static void hitWitchspike(LivingEntity target, LivingEntity attacker) {
        // The count of active effects is used directly as the multiplier with divisor 5, so three
        // effects give multiplier 3 and a target with none takes no extra damage.
        int potionCount = target.getActiveEffects().size();
        if (potionCount > 0) {
            LegacyMaxAttack.dealMaxHealth(attacker, target, 5, potionCount);
        }
    }

    private static void hitHoloSaber(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The push scales the target's own current horizontal velocity by 3.5 and adds a small
        // upward nudge.
        target.push(target.getDeltaMovement().x * 3.5D, 0.1D, target.getDeltaMovement().z * 3.5D);
        // Durability is charged to whichever hand holds this exact stack instance, defaulting to
        // the offhand if it is not the main-hand object; each hit costs 50 durability.
        EquipmentSlot slot = attacker.getMainHandItem() == stack ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        stack.hurtAndBreak(50, attacker, slot);
        // Marks the target so its changed velocity is sent to clients.
        target.hurtMarked = true;
    }

    private static void hitRapier(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The revenge check reads the attacker's main-hand stack, not the stack passed to
        // hurtEnemy.
        ItemStack modeStack = attacker.getMainHandItem();
        if (!isRevengeMode(modeStack)) {
            LegacyMaxAttack.dealMaxHealth(attacker, target, 5, 4.0F);
        } else {
            LegacyMaxAttack.dealTrueDamage(attacker, target, target.getMaxHealth() * 0.8F);
        }
    }

    private static void hitSolarSpear(LivingEntity target, LivingEntity attacker) {
        Holder<MobEffect> shocked = LegacyWorldContent.effectHolder("shocked");
        MobEffectInstance current = shocked == null ? null : target.getEffect(shocked);
        if (current == null) {
            return;
        }
        // Amplifier 0 counts as one stack, so amplifier 2 deals 3 * maxHealth / 10, i.e. 30% of
        // max health as true damage.
        int level = current.getAmplifier() + 1;
        // Shock is removed before damage is dealt, so every stack is consumed by this one hit.
        target.removeEffect(shocked);
        LegacyMaxAttack.dealTrueDamage(attacker, target, (level * target.getMaxHealth()) / 10.0F);
        playSound(attacker, "generic_pop", SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void hitBladesOfDuality(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (isMode(stack)) {
            // Only targets strictly above y 100 are hit; the kill message is sent only for player
            // victims and only on the server.
            if (target.getY() > 100.0D) {
                boolean killed = LegacyMaxAttack.dealMaxHealth(attacker, target, 1, 1.0F).wasTargetKilled();
                if (killed && target instanceof Player && !attacker.level().isClientSide) {
                    attacker.sendSystemMessage(Component.literal("Your blade has consumed " + target.getName().getString()).withStyle(ChatFormatting.GREEN));
                }
            }
        } else if (attacker instanceof ServerPlayer serverAttacker) {
            launch(attacker);
            launch(target);
            serverAttacker.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(attacker));
            serverAttacker.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(target));
            if (target instanceof ServerPlayer serverTarget) {
                serverTarget.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(attacker));
                serverTarget.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(target));
            }
        }
        // The mode flips after every hit in either branch, including one that hit nothing above y
        // 100.
        toggleMode(stack);
    }

    private static void hitBladesOfConvergence(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (isMode(stack)) {
            // Scans a box 15 blocks larger than the attacker on each side; the attacker is skipped
            // by UUID, as is anything at or below y 100.
            for (LivingEntity nearby : attacker.level().getEntitiesOfClass(LivingEntity.class, attacker.getBoundingBox().inflate(15.0D))) {
                if (nearby.getUUID().equals(attacker.getUUID()) || nearby.getY() <= 100.0D) {
                    continue;
                }
                boolean killed = LegacyMaxAttack.dealMaxHealth(attacker, nearby, 1, 1.0F).wasTargetKilled();
                if (killed && nearby instanceof Player && !attacker.level().isClientSide) {
                    attacker.sendSystemMessage(Component.literal("Your blade has consumed " + nearby.getName().getString()).withStyle(ChatFormatting.GREEN));
                }
            }
        } else if (attacker instanceof ServerPlayer serverAttacker) {
            launch(attacker);
            serverAttacker.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(attacker));
            // In the launch branch the attacker is excluded by the name from legacyName instead of
            // by UUID.
            String attackerName = legacyName(attacker);
            for (LivingEntity nearby : attacker.level().getEntitiesOfClass(LivingEntity.class, attacker.getBoundingBox().inflate(15.0D))) {
                if (legacyName(nearby) == attackerName) {
                    continue;
                }
                launch(nearby);
                // Each launched player receives motion packets for itself and the attacker, and
                // the attacker receives the player's.
                if (nearby instanceof Player) {
                    ServerPlayer serverNearby = (ServerPlayer) nearby;
                    serverAttacker.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(nearby));
                    serverNearby.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(attacker));
                    serverNearby.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(nearby));
                }
            }
        }
        toggleMode(stack);
    }

    private static String legacyName(LivingEntity entity) {
        // Players are named by profile name, other entities by their display name.
        return entity instanceof Player player ? player.getGameProfile().getName() : entity.getName().getString();
    }

    /**
     * Replaces all velocity with 4 blocks per tick straight up and marks the entity so clients are
     * updated.
     */
    private static void launch(LivingEntity entity) {
        entity.setDeltaMovement(0.0D, 4.0D, 0.0D);
        entity.hurtMarked = true;
    }

    private static RecoveredDamageResult dealMax(Entity attacker, LivingEntity target, int divisor, float multiplier) {
        return LegacyEffectEvents.dealMaxHealthResult(attacker, target, divisor, multiplier, Set.of());
    }

    private static RecoveredDamageResult dealTrue(Entity attacker, LivingEntity target, float amount) {
        return LegacyEffectEvents.dealTrueDamageResult(attacker, target, amount, Set.of());
    }

    /**
     * Plays at the entity's block position and does nothing if the sound id is not registered.
     */
    private static void playSound(Entity entity, String id, SoundSource source, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        if (sound != null) {
            entity.level().playSound(null, entity.blockPosition(), sound, source, volume, pitch);
        }
    }

    private static Component line(String text, ChatFormatting formatting) {
        return Component.literal(text).withStyle(formatting);
    }

    private static final class CustomPoseItem extends LegacyMeleeWeaponItem implements LegacyCustomHoldPose {
        private CustomPoseItem(Kind kind, Properties properties) {
            super(kind, properties);
        }
    }

    /**
     * The durability bar is reused as a cooldown display driven by wall-clock time stored on the
     * stack.
     */
    private static final class RapierOfRevengeItem extends LegacyMeleeWeaponItem implements LegacyWallClockCooldown {
        private RapierOfRevengeItem(Kind kind, Properties properties) {
            super(kind, properties);
        }

        @Override
        public long recoveredCooldownMillis(ItemStack stack) {
            return RAPIER_COOLDOWN_MILLIS;
        }

        @Override
        public boolean isBarVisible(ItemStack stack) {
            // Seeds lastUse 0 on a stack with no data before querying.
            ensureLastUse(stack);
            return recoveredCooldownActive(stack, System.currentTimeMillis());
        }

        @Override
        public int getBarWidth(ItemStack stack) {
            // Scales the progress fraction to the 13-pixel bar, so 0.5 gives round(6.5) = 7.
            return Math.round(13.0F * cooldownFraction(stack, System.currentTimeMillis()));
        }

        @Override
        public int getBarColor(ItemStack stack) {
            // Hue is the fraction divided by 3, clamped at zero, so the bar runs from red at 0 to
            // green at 1.
            return Mth.hsvToRgb(Math.max(0.0F, cooldownFraction(stack, System.currentTimeMillis())) / 3.0F, 1.0F, 1.0F);
        }

        private static float cooldownFraction(ItemStack stack, long now) {
            ensureLastUse(stack);
            return LegacyWallClockCooldown.recoveredCooldownProgressAt(now, LegacyItemStackData.get(stack).getLong(LegacyWallClockCooldown.LAST_USE_TAG), RAPIER_COOLDOWN_MILLIS);
        }

        /**
         * Writes lastUse 0 only when the stack has no data at all; existing data is left
         * untouched.
         */
        private static void ensureLastUse(ItemStack stack) {
            CompoundTag tag = LegacyItemStackData.get(stack);
            if (tag == null) {
                tag = new CompoundTag();
                tag.putLong(LegacyWallClockCooldown.LAST_USE_TAG, 0L);
                LegacyItemStackData.set(stack, tag);
            }
        }
    }

    public enum Kind {
        ABYSSAL_CURSE("abyssal_curse"),
        DOMINATOR("dominator"),
        KINGSLAYER("kingslayer"),
        LAST_BREATH("last_breath"),
        SABER_CLAW("saber_claw"),
        VITALITUS("vitalitus"),
        WITCHSPIKE("witchspike"),
        HOLOSABER("holosaber"),
        RAPIER_OF_REVENGE("rapier_of_revenge"),
        SOLAR_SPEAR("solar_spear"),
        BLADES_OF_DUALITY("bladesofduality"),
        BLADES_OF_CONVERGENCE("bladesofconvergence");

        private final String id;

        Kind(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Linear scan over all kinds; an unknown or null id returns null.
         */
        static @Nullable Kind fromId(String id) {
            for (Kind value : values()) {
                if (value.id.equals(id)) {
                    return value;
                }
            }
            return null;
        }
    }
}
