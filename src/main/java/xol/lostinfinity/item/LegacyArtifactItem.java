/*
 * Defines a single item class whose behaviour for every artifact, elixir and injection is chosen
 * by the string id passed to the constructor. A server-side right-click goes through use, which
 * checks a wall-clock cooldown kept as a lastUse timestamp on the stack, then dispatches on id to
 * activate, which applies status effects, sounds and particles. Mode items store their selected
 * mode on the stack, and cycleMode changes it. inventoryTick drives the passive items while they
 * sit in low inventory slots. The durability bar is reused to show how far the cooldown has
 * recovered, and all per-stack state lives in the compound tag from LegacyItemStackData.
 */
package xol.lostinfinity.item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyParticleEffects;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * One instance exists per registered id, and every overridden hook switches on that id; ids not
 * listed in a switch fall through to no behaviour, no tooltip and no cooldown.
 */
public final class LegacyArtifactItem extends Item implements LegacyWallClockCooldown, LegacyModeSelectable {
    /**
     * Stack tag key for the two-way mode of drink_of_duality, where 0 selects the adrenaline pair
     * and any other value the ultraheavy pair.
     */
    private static final String DRINK_MODE = "drink_data";
    private static final String PLANE_SPLIT_MODE = "drink_mode";
    /**
     * Stack tag key holding the registry ids that potion_polarizer has already rescaled, so an
     * effect is not rescaled again on every tick.
     */
    private static final String POLARIZED_EFFECTS = "PolarizedEffects";
    /**
     * Stack tag key for the dark_gift tick counter, which advances by one per server tick in a
     * slot below 9.
     */
    private static final String DARK_GIFT_PROGRESS = "progress";
    /**
     * The counter stops one past the last milestone at 100, so once it reaches 101 the switch in
     * tickDarkGift matches no case and no further effects are applied.
     */
    private static final int MAX_DARK_GIFT_PROGRESS = 101;

    /**
     * Registry name that selects every behaviour below; compared with string equality in each
     * switch.
     */
    private final String id;

    /**
     * Items that have a cooldown are limited to stacks of one, so the lastUse timestamp written to
     * a stack belongs to a single item rather than being shared by a pile.
     */
    LegacyArtifactItem(String id, Properties properties) {
        super(usesCooldown(id) ? properties.stacksTo(1) : properties);
        this.id = id;
    }

    String id() {
        return id;
    }

    /**
     * Both sides check the cooldown, so the client also passes while it is active, but only the
     * server activates and records lastUse; the result is pass even after a successful activation.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!supportsUse()) {
            return InteractionResultHolder.pass(stack);
        }
        // Cooldowns use real milliseconds rather than game ticks, so they keep running while the
        // world is paused or unloaded, because the timestamp lives on the stack.
        long now = System.currentTimeMillis();
        if (cooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide) {
            // Sampled before activate runs, because activating the brew while Plane-Split is
            // present removes it, and that removal must not start the cooldown.
            boolean removingPlaneSplit = "brew_of_forbidden_arts".equals(id)
                    && player.hasEffect(LegacyWorldContent.effectHolder("planesplit"));
            boolean activated = activate(level, player, stack);
            if (!activated) {
                return InteractionResultHolder.fail(stack);
            }
            // Only a positive cooldown writes lastUse; blight_cure has 0 and instead consumes
            // itself inside activate.
            int cooldown = cooldownTicks();
            if (cooldown > 0 && !removingPlaneSplit) {
                LegacyItemStackData.getOrCreate(stack).putLong("lastUse", now);
            }
        }
        return InteractionResultHolder.pass(stack);
    }

    /**
     * Only players can be injected; the target gets supercharged at amplifier 9 for 72,000 ticks,
     * and other items or targets defer to the default handling.
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if ("super_charged_injection".equals(id) && target instanceof Player) {
            if (!player.level().isClientSide) {
                apply(target, "supercharged", 72_000, 9);
                playSound(player, "syringe_use", 1.5F, 1.0F);
            }
            return InteractionResult.sidedSuccess(player.level().isClientSide);
        }
        return super.interactLivingEntity(stack, player, target, hand);
    }

    /**
     * Runs every tick for each stack in an inventory; every branch below works only on the server
     * and only for players.
     */
    @Override
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // Client ticks and non-player holders are ignored, so effect changes and stack tags are
        // written only server-side.
        if (level.isClientSide || !(entity instanceof Player player)) {
            return;
        }
        // Both passive items act only while the slot index passed in is below 9, and they act on
        // every qualifying tick.
        if ("potion_polarizer".equals(id) && slot < 9) {
            polarizeEffects(player, stack);
        } else if ("dark_gift".equals(id) && slot < 9) {
            tickDarkGift(player, stack);
        } else if ("energetic_heart".equals(id) && player.tickCount % 60 == 0
                && (player.getMainHandItem() == stack || player.getOffhandItem() == stack)) {
            // The heartbeat plays once every 60 ticks, about every three seconds, and only when
            // this exact stack instance is in the main hand or the offhand.
            playSound(player, "heart_beat", 1.5F, 1.0F);
        }
    }

    /**
     * Tooltip lines are fixed text per id; ids not listed add nothing.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        switch (id) {
            case "ironheart_elixir" -> {
                tooltip.add(line("When drunk, grants the Ironheart buff.", ChatFormatting.GOLD));
                tooltip.add(line("Ironheart grants immunity to max health damage.", ChatFormatting.ITALIC, ChatFormatting.DARK_RED));
            }
            case "guardian_elixir" -> {
                tooltip.add(line("When drunk, grants the Ironheart buff.", ChatFormatting.GOLD));
                tooltip.add(line("When taking max health damage that would kill you, activate this elixir instead.", ChatFormatting.AQUA));
                tooltip.add(line("Ironheart grants immunity to max health damage.", ChatFormatting.ITALIC, ChatFormatting.DARK_RED));
            }
            case "drink_of_duality" -> {
                tooltip.add(line("When drunk, grants one the following buffs depending on the potion drunk:", ChatFormatting.GOLD));
                tooltip.add(line("Adrenaline III", ChatFormatting.DARK_RED));
                tooltip.add(line("Last Breath III", ChatFormatting.DARK_RED));
                tooltip.add(line("Ultraheavy III", ChatFormatting.DARK_AQUA));
                tooltip.add(line("Gravitational III", ChatFormatting.DARK_AQUA));
                // The suffix is a translatable component, so the client fills in the key text for
                // its own language and bindings.
                tooltip.add(Component.literal("Mode key: ").withStyle(ChatFormatting.GREEN)
                        .append(Component.translatable("key.lostinfinity.item_mode.desc")));
            }
            case "rampage_injection" -> {
                tooltip.add(line("When drunk, grants the Rampaging buff.", ChatFormatting.GOLD));
                tooltip.add(line("Gain Rampage stacks when you kill a creature.", ChatFormatting.ITALIC, ChatFormatting.DARK_RED));
                tooltip.add(line("Per Rampage Stack:", ChatFormatting.GOLD));
                tooltip.add(line("Deal 5% Increased Max Health Damage", ChatFormatting.ITALIC));
                tooltip.add(line("Take 6% Reduced Max Health Damage", ChatFormatting.ITALIC));
            }
            case "blight_cure" -> tooltip.add(line("Removes blight from you.", ChatFormatting.LIGHT_PURPLE));
            case "unstable_nitrous_bottle" -> {
                tooltip.add(line("When drunk, grants you Nitrous II", ChatFormatting.GREEN));
                tooltip.add(line("Nitrous II deals 75% max health damage every second to nearby enemies.", ChatFormatting.GOLD));
                tooltip.add(line("Nitrous II deals true damage to very close targets.", ChatFormatting.AQUA));
            }
            case "reaction_chamber" -> {
                tooltip.add(line("When used or taking max health damage that would kill you, activate this instead.", ChatFormatting.AQUA));
                tooltip.add(line("Grants you Racing Heart", ChatFormatting.GREEN));
                tooltip.add(line("Grants Nearby Enemies: Nullified", ChatFormatting.ITALIC, ChatFormatting.DARK_RED));
                tooltip.add(line("Grants Nearby Enemies: Blighted", ChatFormatting.ITALIC, ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Grants Nearby Enemies: Vulnerability", ChatFormatting.ITALIC, ChatFormatting.GOLD));
            }
            case "brew_of_forbidden_arts" -> {
                tooltip.add(line("When drunk, grants you Plane-Split.", ChatFormatting.GOLD));
                tooltip.add(line("Your health pool is limited while Plane-Split.", ChatFormatting.RED));
                tooltip.add(line("Plane-Split grants a chance to dodge ANY damage.", ChatFormatting.AQUA));
                tooltip.add(line("Can select level of Plane-Split to grant.", ChatFormatting.ITALIC));
                tooltip.add(Component.literal("Mode key: ").withStyle(ChatFormatting.GREEN)
                        .append(Component.translatable("key.lostinfinity.item_mode.desc")));
            }
            case "energetic_heart" -> {
                tooltip.add(line("When drunk, grants Unleashing IV.", ChatFormatting.GOLD));
                tooltip.add(line("Unleashing releases bursts of energy from your body.", ChatFormatting.ITALIC, ChatFormatting.YELLOW));
                tooltip.add(line("Bursts deal 33% Max Health. Deals True damage to targets below 33% health.", ChatFormatting.RED));
            }
            case "dose_of_deception" -> {
                tooltip.add(line("When drunk, grants Miasma V", ChatFormatting.GOLD));
                tooltip.add(line("Miasma causes mobs to switch their target from you to the nearest mob.", ChatFormatting.LIGHT_PURPLE));
            }
            case "potion_of_panic" -> {
                tooltip.add(line("When drunk, creates a cloud of fear around you.", ChatFormatting.GOLD));
                tooltip.add(line("The cloud causes enemies to fear you and your tames.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("Entities who are afraid of another entity cannot go near them.", ChatFormatting.ITALIC));
                tooltip.add(line("Entities who are afraid of another entity have a 50% chance to miss attacks on them.", ChatFormatting.ITALIC));
            }
            case "super_charged_injection" -> {
                tooltip.add(line("Inject another player to grant them Super-Charged.", ChatFormatting.GOLD));
                tooltip.add(line("Grants the player 10 lives, 50% dodge change, rapid healing, and a damage aura that deals 25% max health twice a second.", ChatFormatting.LIGHT_PURPLE));
            }
            case "potion_polarizer" -> {
                tooltip.add(line("While in the hotbar, adjusts potion effects added to you.", ChatFormatting.GOLD));
                tooltip.add(line("Positive potion effects become 50% stronger and last 50% longer.", ChatFormatting.GREEN));
                tooltip.add(line("Negative potion effects become half as strong and last half as long.", ChatFormatting.RED));
            }
            case "flask_of_the_forbidden" -> {
                tooltip.add(line("When taking max health damage that would kill you, activate this flask instead.", ChatFormatting.AQUA));
                tooltip.add(line("The flask does the following:", ChatFormatting.ITALIC));
                tooltip.add(line("Heal for 20% Maximum Life", ChatFormatting.GREEN));
                tooltip.add(line("Gives you Last Breath I and everything else nearby Blighted I.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("If you already have Last Breath, increase the strength of both effects by 1.", ChatFormatting.GOLD));
                tooltip.add(line("You die if you go beyond Last Breath V.", ChatFormatting.RED));
            }
            case "flask_of_the_corrupted" -> {
                tooltip.add(line("When taking max health damage that would kill you, activate this flask instead.", ChatFormatting.AQUA));
                tooltip.add(line("The flask does the following:", ChatFormatting.ITALIC));
                tooltip.add(line("Heal for 100% Maximum Life", ChatFormatting.GREEN));
                tooltip.add(line("Grants Potion Affinity III", ChatFormatting.AQUA));
                tooltip.add(line("Gives you Last Breath I and everything else nearby Blighted I.", ChatFormatting.LIGHT_PURPLE));
                tooltip.add(line("If you already have Last Breath, increase the strength of both effects by 1.", ChatFormatting.GOLD));
                tooltip.add(line("You die if you go beyond Last Breath V.", ChatFormatting.RED));
            }
            default -> {
            }
        }
    }

    /**
     * Delegates to LegacyHotbarDeath with no damage source and zero damage, and reports success
     * only when that call returns false.
     */
    boolean activateLethalProtection(Player player, ItemStack stack) {
        return !LegacyHotbarDeath.playedKilled(stack, player, null, 0.0F);
    }

    /**
     * Returns false only for ids with no active use, which makes use answer fail; every listed
     * case reports success.
     */
    private boolean activate(Level level, Player player, ItemStack stack) {
        return switch (id) {
            case "ironheart_elixir", "guardian_elixir" -> {
                apply(player, "ironheart", 300, 0);
                level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.MASTER, 1.0F, 1.0F);
                yield true;
            }
            case "drink_of_duality" -> {
                // A stack with no stored mode reads 0 and therefore grants the adrenaline and
                // last_breath pair at amplifier 2, shown as level III.
                if (LegacyItemStackData.getOrCreate(stack).getInt(DRINK_MODE) == 0) {
                    apply(player, "adrenaline", 400, 2);
                    apply(player, "last_breath", 400, 2);
                } else {
                    apply(player, "ultraheavy", 400, 2);
                    apply(player, "gravitational", 400, 2);
                }
                level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.MASTER, 1.0F, 1.0F);
                yield true;
            }
            case "rampage_injection" -> {
                // The old instance is removed first so the fresh 400-tick rampaging replaces it
                // rather than being merged by the normal effect-upgrade rules.
                player.removeEffect(LegacyWorldContent.effectHolder("rampaging"));
                apply(player, "rampaging", 400, 0);
                playSound(player, "syringe_use", 1.0F, 1.0F);
                yield true;
            }
            case "blight_cure" -> {
                player.removeEffect(LegacyWorldContent.effectHolder("blighted"));
                // The only item here that consumes itself on use; it has no cooldown, which is
                // also why it is not limited to stacks of one.
                stack.shrink(1);
                yield true;
            }
            case "unstable_nitrous_bottle" -> {
                apply(player, "nitrous", 200, 1);
                level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.MASTER, 1.0F, 1.0F);
                yield true;
            }
            case "reaction_chamber" -> activateReactionChamber(player);
            case "brew_of_forbidden_arts" -> {
                if (player.hasEffect(LegacyWorldContent.effectHolder("planesplit"))) {
                    player.removeEffect(LegacyWorldContent.effectHolder("planesplit"));
                    yield true;
                }
                // Using the brew while Plane-Split is active only toggles it off. Otherwise the
                // stored mode, capped at 8, becomes the amplifier: mode 3 grants planesplit
                // amplifier 3 for 72,000 ticks.
                int mode = Math.min(8, LegacyItemStackData.getOrCreate(stack).getInt(PLANE_SPLIT_MODE));
                apply(player, "planesplit", 72_000, mode);
                level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.MASTER, 1.0F, 1.0F);
                yield true;
            }
            case "energetic_heart" -> {
                apply(player, "unleashing", 400, 3);
                playSound(player, "magic_weapon_20", 1.5F, 1.0F);
                yield true;
            }
            case "dose_of_deception" -> {
                apply(player, "miasma", 400, 4);
                playSound(player, "syringe_use", 1.5F, 1.0F);
                yield true;
            }
            case "potion_of_panic" -> {
                activatePanic(player);
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Called for the mode key; items without modes are left untouched.
     */
    @Override
    public void cycleMode(ItemStack stack, Player player) {
        if ("drink_of_duality".equals(id)) {
            // 1 - min(1, x) flips the mode. A stored 0 becomes 1, and 1 or any larger value
            // becomes 0, so the value always ends up in 0..1.
            int mode = 1 - Math.min(1, LegacyItemStackData.getOrCreate(stack).getInt(DRINK_MODE));
            LegacyItemStackData.getOrCreate(stack).putInt(DRINK_MODE, mode);
        } else if ("brew_of_forbidden_arts".equals(id)) {
            // Cycles 0..8 and wraps back to 0. The message then reports the life cap and dodge for
            // that step: mode 3 gives 90 - 30 = 60% cap and 10 + 30 = 40% dodge, and mode 8 gives
            // 10% and 90%.
            int mode = (LegacyItemStackData.getOrCreate(stack).getInt(PLANE_SPLIT_MODE) + 1) % 9;
            LegacyItemStackData.getOrCreate(stack).putInt(PLANE_SPLIT_MODE, mode);
            if (!player.level().isClientSide) {
                // Feedback goes only from the server, so the message and the click are not sent
                // twice.
                player.sendSystemMessage(Component.literal("Life Cap: " + (90 - mode * 10) + "%, Dodge: " + (10 + mode * 10) + "%")
                        .withStyle(ChatFormatting.ITALIC));
                player.level().playSound(null, player.blockPosition(), SoundEvents.COMPARATOR_CLICK, SoundSource.MASTER, 1.0F, 1.0F);
            }
        }
    }

    /**
     * Tells the mode-key handling which ids respond to cycleMode; this matches exactly the two
     * branches there.
     */
    @Override
    public boolean hasConfiguredKeyAction() {
        return "drink_of_duality".equals(id) || "brew_of_forbidden_arts".equals(id);
    }

    /**
     * Grants the same 300-tick ironheart as using the elixir directly, with the drink sound, and
     * always reports success.
     */
    private boolean activateGuardian(Player player) {
        apply(player, "ironheart", 300, 0);
        player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.MASTER, 1.0F, 1.0F);
        return true;
    }

    /**
     * Hits every living entity, including other players and tames, whose position falls in the
     * player's bounding box grown by 15 blocks on each side. Each gets blighted, vulnerability and
     * nullified for 200 ticks, while the user gets racing_heart for 400.
     */
    private boolean activateReactionChamber(Player player) {
        apply(player, "racing_heart", 400, 0);
        // The search box includes the user, so the user is skipped explicitly to keep the debuffs
        // off.
        for (LivingEntity nearby : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(15.0D))) {
            if (nearby == player) {
                continue;
            }
            apply(nearby, "blighted", 200, 0);
            apply(nearby, "vulnerability", 200, 0);
            apply(nearby, "nullified", 200, 0);
        }
        playSound(player, "scanner", 1.0F, 1.0F);
        // Particles are centred at the user's mid-height by the particles helper, with the spread
        // values as given.
        particles(player, "flame_large", 21, 1.0D, 0.0D, 1.0D, 0.3D);
        particles(player, "repel_field", 3, 1.0D, 1.0D, 1.0D, 0.0D);
        return true;
    }

    /**
     * Escalates last_breath and blighted together on the user, stepping one amplifier per
     * activation. The corrupted variant also adds potion_affinity at amplifier 2 and heals in
     * full, while the plain variant heals 20% of max health.
     */
    private boolean activateFlask(Player player, boolean corrupted) {
        MobEffectInstance lastBreath = player.getEffect(LegacyWorldContent.effectHolder("last_breath"));
        // With no last_breath the flask starts at amplifier 0. With last_breath at amplifier 2 it
        // applies 3 to both effects.
        int amplifier = lastBreath == null ? 0 : lastBreath.getAmplifier() + 1;
        // Refuses when the user already holds last_breath at amplifier 5, shown as level VI; the
        // caller receives false and nothing is applied.
        if (amplifier > 5) {
            return false;
        }
        apply(player, "last_breath", 200, amplifier);
        apply(player, "blighted", 200, amplifier);
        if (corrupted) {
            apply(player, "potion_affinity", 200, 2);
            player.heal(player.getMaxHealth());
        } else {
            player.heal(player.getMaxHealth() * 0.2F);
        }
        particles(player, "blight_spell_green", 4, 4.0D, 1.0D, 4.0D, 0.0D);
        particles(player, "corruption_magic", 10, 4.0D, 1.0D, 4.0D, 0.0D);
        player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.MASTER, 1.0F, 1.0F);
        return true;
    }

    /**
     * Drops a box_of_life stamped with the user's name and then empties this stack. If box_of_life
     * is not registered, only the emptying happens.
     */
    private boolean activateDarkGift(Player player, ItemStack stack) {
        Item box = LegacyContent.item("box_of_life");
        if (box != null) {
            ItemStack storedLife = new ItemStack(box);
            // Stores the display name string, not the UUID, as PlayerContained.
            LegacyItemStackData.getOrCreate(storedLife).putString("PlayerContained", player.getName().getString());
            ItemEntitySpawner.spawnStationary(player, storedLife);
        }
        // Setting the count to 0 leaves an empty stack, which the inventory treats as no item.
        stack.setCount(0);
        return true;
    }

    /**
     * The user gets feared for 400 ticks, and each other living entity within the 15-block-grown
     * box gets an effect for 400 ticks.
     */
    private static void activatePanic(Player player) {
        apply(player, "feared", 400, 0);
        for (LivingEntity nearby : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(15.0D))) {
            if (nearby == player) {
                continue;
            }
            // Tames whose owner UUID equals the user's get feared like the user; every other
            // entity, including other players and unowned tames, gets terrified.
            if (nearby instanceof TamableAnimal tame && tame.getOwnerUUID() != null && tame.getOwnerUUID().equals(player.getUUID())) {
                apply(nearby, "feared", 400, 0);
            } else {
                apply(nearby, "terrified", 400, 0);
            }
        }
        playSound(player, "evil_laugh", 1.5F, 1.0F);
        playSound(player, "deep_explosion", 0.5F, 1.0F);
        particles(player, "explosion_fear", 5, 30.0D, 4.0D, 30.0D, 0.0D);
        particles(player, "explosion_yellow", 15, 30.0D, 4.0D, 30.0D, 0.0D);
    }

    /**
     * Rescales each active effect once while it stays active. Ids of expired effects are dropped
     * from the stored set, so a later reapplication of the same effect is rescaled again.
     */
    private static void polarizeEffects(Player player, ItemStack stack) {
        Set<String> activeIds = new HashSet<>();
        for (MobEffectInstance active : player.getActiveEffects()) {
            String effectId = effectId(active.getEffect());
            if (!effectId.isEmpty()) {
                activeIds.add(effectId);
            }
        }
        // Effects already adjusted are remembered on the stack so each one is polarized only once
        Set<String> processed = readStringSet(stack, POLARIZED_EFFECTS);
        // Forgetting ids that are no longer active lets the next application of those effects be
        // processed afresh.
        processed.retainAll(activeIds);

        List<MobEffectInstance> replacements = new ArrayList<>();
        List<Holder<MobEffect>> toRemove = new ArrayList<>();
        for (MobEffectInstance active : List.copyOf(player.getActiveEffects())) {
            String effectId = effectId(active.getEffect());
            // add returns false for an id already in the set, so effects rescaled on earlier ticks
            // are skipped; unregistered effects with an empty id are never touched.
            if (effectId.isEmpty() || !processed.add(effectId)) {
                continue;
            }
            // Neutral effects count as positive; an effect is negative only if its category is
            // HARMFUL or the mod's own list flags it.
            boolean positive = active.getEffect().value().getCategory() != MobEffectCategory.HARMFUL
                    && !LegacyWorldContent.isNegativeLostEffect(active.getEffect());
            // Positive amplifiers scale by 1.5, rounded up and capped at 10: 3 becomes 4.5, then
            // 5, and 0 stays 0. Negative amplifiers halve, rounded down: 3 becomes 1 and 1 becomes
            // 0.
            int amplifier = positive
                    ? (int) Math.ceil(Math.min(active.getAmplifier() * 1.5D, 10.0D))
                    : (int) Math.floor(Math.max(active.getAmplifier() * 0.5D, 0.0D));
            // Positive durations double and negative ones halve, with the result held to at least
            // 1 tick: 400 becomes 800 or 200, and 1 halves to 0, then becomes 1.
            int duration = positive ? active.getDuration() * 2 : active.getDuration() / 2;
            toRemove.add(active.getEffect());
            replacements.add(new MobEffectInstance(active.getEffect(), Math.max(1, duration), amplifier,
                    active.isAmbient(), active.isVisible(), active.showIcon()));
        }
        writeStringSet(stack, POLARIZED_EFFECTS, processed);
        // Removal comes before adding, so a weaker or shorter replacement is not combined with the
        // old instance by addEffect's upgrade rules; both passes run after the loop over the copy.
        toRemove.forEach(player::removeEffect);
        replacements.forEach(player::addEffect);
    }

    /**
     * The stored value is clamped on read, so an out-of-range tag is pulled into 0..101.
     * Milestones fire on the exact ticks 0, 20, 40, 60, 80 and 100, and each applies one effect
     * for that tick only.
     */
    private static void tickDarkGift(Player player, ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        int progress = Mth.clamp(tag.getInt(DARK_GIFT_PROGRESS), 0, MAX_DARK_GIFT_PROGRESS);
        switch (progress) {
            case 0 -> apply(player, "vulnerability", 1_000, 0);
            case 20 -> apply(player, "plague", 1_000, 1);
            case 40 -> apply(player, "blood_toxin", 1_000, 1);
            case 60 -> apply(player, "spontaneous_combustion", 200, 1);
            case 80 -> apply(player, "dimensional_tear", 1_000, 0);
            case 100 -> apply(player, "blighted", 1_000, 0);
            default -> {
            }
        }
        // Writing min(101, progress + 1) parks the counter at 101, so every milestone fires once
        // per stack and then stops.
        tag.putInt(DARK_GIFT_PROGRESS, Math.min(MAX_DARK_GIFT_PROGRESS, progress + 1));
    }

    /**
     * Nested helper that places a dropped item without the random initial motion an ItemEntity
     * would otherwise have.
     */
    private static final class ItemEntitySpawner {
        static void spawnStationary(Player player, ItemStack stack) {
            ItemEntity entity = new ItemEntity(player.level(), player.getX(), player.getY() + 1.0D, player.getZ(), stack);
            // Motion is zeroed after construction, so the item stays one block above the player's
            // feet rather than scattering.
            entity.setDeltaMovement(0.0D, 0.0D, 0.0D);
            player.level().addFreshEntity(entity);
        }
    }

    /**
     * The ids that respond to right-click; blight_cure is included here but has no cooldown in
     * cooldownTicks or usesCooldown.
     */
    private boolean supportsUse() {
        return switch (id) {
            case "ironheart_elixir", "guardian_elixir", "drink_of_duality", "rampage_injection", "blight_cure",
                    "unstable_nitrous_bottle", "reaction_chamber", "brew_of_forbidden_arts", "energetic_heart",
                    "dose_of_deception", "potion_of_panic" -> true;
            default -> false;
        };
    }

    /**
     * Exposes the raw tick cooldown for callers outside this class.
     */
    public int recoveredCooldownTicks() {
        return cooldownTicks();
    }

    /**
     * Converts ticks to wall-clock milliseconds at 50 ms per tick: 900 ticks becomes 45,000 ms,
     * and 0 ticks disables the cooldown.
     */
    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return cooldownTicks() * 50L;
    }

    /**
     * With no cooldown the item is never blocked; otherwise LegacyWallClockCooldown compares now
     * against the stored lastUse and the duration.
     */
    private boolean cooldownActive(ItemStack stack, long now) {
        long duration = recoveredCooldownMillis(stack);
        if (duration <= 0L) {
            return false;
        }
        // Ensures the stack has data before LegacyItemStackData.get is read below, with lastUse
        // starting at 0 when no data exists.
        ensureCooldownTag(stack);
        return LegacyWallClockCooldown.recoveredCooldownActiveAt(now, LegacyItemStackData.get(stack).getLong("lastUse"), duration);
    }

    /**
     * Only a stack with no data at all is initialised; a stack that has other data but no lastUse
     * is left alone, and getLong then reads that missing key as 0.
     */
    private static void ensureCooldownTag(ItemStack stack) {
        if (!LegacyItemStackData.has(stack)) {
            LegacyItemStackData.getOrCreate(stack).putLong("lastUse", 0L);
        }
    }

    /**
     * The bar appears only while the cooldown is running, so items without a cooldown never show
     * one.
     */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return cooldownActive(stack, System.currentTimeMillis());
    }

    /**
     * Width is on the vanilla 0..13 scale: progress 0.5 gives 6.5, which rounds to 7, and no
     * cooldown reports the full 13.
     */
    @Override
    public int getBarWidth(ItemStack stack) {
        long duration = recoveredCooldownMillis(stack);
        if (duration <= 0L) {
            return 13;
        }
        ensureCooldownTag(stack);
        float progress = LegacyWallClockCooldown.recoveredCooldownProgressAt(
                System.currentTimeMillis(),
                LegacyItemStackData.get(stack).getLong("lastUse"),
                duration);
        // Math.round turns the fractional width into a whole number of pixels.
        return Math.round(13.0F * progress);
    }

    /**
     * Hue is progress / 3, moving from red at progress 0 to green (hue 1/3) when recovered; items
     * without a cooldown always show the green end.
     */
    @Override
    public int getBarColor(ItemStack stack) {
        long duration = recoveredCooldownMillis(stack);
        if (duration <= 0L) {
            return net.minecraft.util.Mth.hsvToRgb(1.0F / 3.0F, 1.0F, 1.0F);
        }
        ensureCooldownTag(stack);
        float progress = LegacyWallClockCooldown.recoveredCooldownProgressAt(
                System.currentTimeMillis(),
                LegacyItemStackData.get(stack).getLong("lastUse"),
                duration);
        return net.minecraft.util.Mth.hsvToRgb(progress / 3.0F, 1.0F, 1.0F);
    }

    /**
     * Cooldown lengths in ticks per id, where 20 ticks is one second. drink_of_duality at 1,000
     * gives 50 seconds, and any id not listed has 0, meaning no cooldown.
     */
    private int cooldownTicks() {
        return switch (id) {
            case "drink_of_duality" -> 1_000;
            case "rampage_injection" -> 10;
            case "unstable_nitrous_bottle" -> 360;
            case "ironheart_elixir", "guardian_elixir", "reaction_chamber", "dose_of_deception", "potion_of_panic" -> 900;
            case "energetic_heart" -> 600;
            case "brew_of_forbidden_arts" -> 100;
            default -> 0;
        };
    }

    /**
     * Must list the same ids that have a non-zero value in cooldownTicks; the constructor uses it
     * to cap those items at stacks of one.
     */
    private static boolean usesCooldown(String id) {
        return switch (id) {
            case "ironheart_elixir", "guardian_elixir", "drink_of_duality", "rampage_injection",
                    "unstable_nitrous_bottle", "reaction_chamber", "brew_of_forbidden_arts", "energetic_heart",
                    "dose_of_deception", "potion_of_panic" -> true;
            default -> false;
        };
    }

    /**
     * An effect id that fails to resolve is skipped silently, so a missing effect leaves the rest
     * of an activation running.
     */
    private static void apply(LivingEntity entity, String effectId, int duration, int amplifier) {
        Holder<MobEffect> effect = LegacyWorldContent.effectHolder(effectId);
        if (effect != null) {
            entity.addEffect(new MobEffectInstance(effect, duration, amplifier));
        }
    }

    /**
     * Uses the full namespaced registry key as a string and returns an empty string for effects
     * not found in the registry.
     */
    private static String effectId(Holder<MobEffect> effect) {
        ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
        return key == null ? "" : key.toString();
    }

    /**
     * Reads at most the first 256 entries and skips strings longer than 128 characters. A missing
     * key gives an empty list and therefore an empty set.
     */
    private static Set<String> readStringSet(ItemStack stack, String key) {
        Set<String> values = new HashSet<>();
        ListTag list = LegacyItemStackData.getOrCreate(stack).getList(key, Tag.TAG_STRING);
        for (int index = 0; index < Math.min(list.size(), 256); index++) {
            String value = list.getString(index);
            if (value.length() <= 128) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Replaces the whole list under the key, keeping at most 256 sorted strings of 128 characters
     * or fewer, with nulls dropped.
     */
    private static void writeStringSet(ItemStack stack, String key, Set<String> values) {
        ListTag list = new ListTag();
        // Sorting before the limit makes the stored order, and which entries survive the cap,
        // independent of HashSet iteration order.
        values.stream()
                .filter(value -> value != null && value.length() <= 128)
                .sorted()
                .limit(256L)
                .forEach(value -> list.add(StringTag.valueOf(value)));
        LegacyItemStackData.getOrCreate(stack).put(key, list);
    }

    /**
     * Sound names are resolved through LegacyContent, and an unknown name plays nothing.
     */
    private static void playSound(net.minecraft.world.entity.Entity entity, String id, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        if (sound != null) {
            // A null player argument means the sound goes to everyone nearby, including the entity
            // itself.
            entity.level().playSound(null, entity.blockPosition(), sound, SoundSource.MASTER, volume, pitch);
        }
    }

    /**
     * Particles are sent only from a server level and do nothing on the client.
     */
    private static void particles(net.minecraft.world.entity.Entity entity, String id, int count, double spreadX,
                                  double spreadY, double spreadZ, double speed) {
        if (entity.level() instanceof ServerLevel server) {
            // Effects are centred at half the entity's bounding-box height rather than at its
            // feet.
            LegacyParticleEffects.sendNamed(server, id, entity.getX(), entity.getY() + entity.getBbHeight() / 2.0D,
                    entity.getZ(), count, spreadX, spreadY, spreadZ, speed);
        }
    }

    /**
     * Builds one literal tooltip line and applies all the given formatting styles together.
     */
    private static Component line(String text, ChatFormatting... styles) {
        return Component.literal(text).withStyle(styles);
    }
}
