/*
 * Decides whether an item in the player's hotbar cancels a hit that would kill them, and carries
 * out that item's rescue. preventsLethalMaximumHealthHit walks the hotbar, keeps stacks that pass
 * supports, and hands each to playedKilled, which picks one handler per item from its registry
 * path. Most handlers first test a wall-clock cooldown stored on the stack, stamp a new one, then
 * heal, add effects, play sounds or particles, and return false to cancel the death. Per-stack
 * state such as the last use time, pickle stacks and the ring's saved position lives in the
 * stack's data through LegacyItemStackData.
 */
package xol.lostinfinity.item;

import java.util.Comparator;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyParticleEffects;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.dimension.LegacyDimensionTeleporter;

public final class LegacyHotbarDeath {
    /**
     * Stack data key for the last trigger time in epoch milliseconds; onCooldown and startCooldown
     * read and write the same literal.
     */
    public static final String LAST_USE_TAG = "lastUse";
    public static final String PICKLE_STACKS_TAG = "PickleStacks";
    /**
     * Registry paths in the lostinfinity namespace that have a rescue; each one needs a case in
     * playedKilled, since an id without a case falls to the default and lets the death proceed.
     */
    public static final Set<String> SUPPORTED_IDS = Set.of("guardian_elixir", "reaction_chamber",
            "flask_of_the_forbidden", "flask_of_the_corrupted", "dark_gift", "ring_of_illusions",
            "debt_collector", "replica_infinity_gauntlet", "rapier_of_revenge", "sabre_of_the_pickle_lord");

    private LegacyHotbarDeath() {
    }

    /**
     * Returns true on the first hotbar stack whose handler cancels the death, so later slots are
     * neither run nor put on cooldown. A stack whose handler lets the death proceed, such as one
     * still on cooldown, passes control on to the next slot.
     */
    public static boolean preventsLethalMaximumHealthHit(Player player, Entity attacker, float damageDealt) {
        // Only the hotbar slots (0-8) are checked
        for (int slot = 0; slot <= 8; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (supports(stack) && !playedKilled(stack, player, attacker, damageDealt)) {
                return true;
            }
        }
        return false;
    }

    public static boolean supports(ItemStack stack) {
        return SUPPORTED_IDS.contains(itemId(stack));
    }

    // Returns false when the item saved the player, true when the death goes ahead
    public static boolean playedKilled(ItemStack stack, Player player, Entity attacker, float damageDealt) {
        // itemId gives the bare path only for lostinfinity items, so an empty stack or another
        // mod's item with the same path matches none of these cases and reaches the default.
        return switch (itemId(stack)) {
            case "guardian_elixir" -> guardian(stack, player);
            case "reaction_chamber" -> reactionChamber(stack, player);
            case "flask_of_the_forbidden" -> lastBreathRitual(player, false, false);
            case "flask_of_the_corrupted" -> lastBreathRitual(player, true, true);
            case "dark_gift" -> darkGift(stack, player);
            case "ring_of_illusions" -> ringOfIllusions(stack, player, attacker, damageDealt);
            case "debt_collector" -> debtCollector(stack, player);
            case "replica_infinity_gauntlet" -> lastBreathRitual(player, true, false);
            case "rapier_of_revenge" -> rapierOfRevenge(stack, player);
            case "sabre_of_the_pickle_lord" -> pickleSabre(stack, player, damageDealt);
            default -> true;
        };
    }

    /**
     * Saves once per 45000 ms by granting ironheart for 300 ticks at amplifier 0; it does not heal
     * the player itself.
     */
    private static boolean guardian(ItemStack stack, Player player) {
        if (onCooldown(stack, 45000L)) {
            return true;
        }
        startCooldown(stack, player, 45000L);
        playVanillaDrink(player);
        addEffect(player, "ironheart", 300, 0);
        return false;
    }

    private static boolean reactionChamber(ItemStack stack, Player player) {
        if (onCooldown(stack, 45000L)) {
            return true;
        }
        startCooldown(stack, player, 45000L);
        playSound(player, "scanner", SoundSource.MASTER, 1.0F, 1.0F);
        addEffect(player, "racing_heart", 400, 0);
        // Every living entity within 15 blocks on each axis is hit except the player, who is
        // skipped by UUID because the box always contains them.
        for (LivingEntity nearby : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(15.0))) {
            if (nearby.getUUID().equals(player.getUUID())) {
                continue;
            }
        addEffect(nearby, "blighted", 200, 0);
        addEffect(nearby, "vulnerability", 200, 0);
        addEffect(nearby, "nullified", 200, 0);
        }
        particles(player, "flame_large", 21, 1.0, 0.0, 1.0, 0.3);
        particles(player, "repel_field", 3, 1.0, 1.0, 1.0, 0.0);
        return false;
    }

    /**
     * Has no cooldown; a stacking last_breath effect limits it instead. Each save reapplies the
     * effect one amplifier higher: with none active the save uses 0, and a player already at
     * amplifier 5 would need 6, so the death proceeds, which allows six saves in a row.
     */
    private static boolean lastBreathRitual(Player player, boolean healFully, boolean potionAffinity) {
        Holder<MobEffect> lastBreathEffect = effect("last_breath");
        MobEffectInstance current = lastBreathEffect == null ? null : player.getEffect(lastBreathEffect);
        int amplifier = current == null ? 0 : current.getAmplifier() + 1;
        if (amplifier >= 6) {
            return true;
        }
        addEffect(player, "last_breath", 200, amplifier);
        if (potionAffinity) {
            addEffect(player, "potion_affinity", 200, 2);
        }
        // The search box reaches 20 blocks sideways and 10 up and down.
        for (LivingEntity nearby : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(20.0, 10.0, 20.0))) {
            if (nearby.getUUID().equals(player.getUUID())) {
                continue;
            }
        // The blight amplifier matches the ritual's, so nearby entities suffer more with each
        // save.
        addEffect(nearby, "blighted", 200, amplifier);
        }
        // Heals all of maximum health or a fifth of it; at 20 max health that is 20 or 4.
        player.heal(player.getMaxHealth() * (healFully ? 1.0F : 0.2F));
        particles(player, "blight_spell_green", 4, 4.0, 1.0, 4.0, 0.0);
        particles(player, "corruption_magic", 10, 4.0, 1.0, 4.0, 0.0);
        playVanillaDrink(player);
        return false;
    }

    /**
     * Has no cooldown and always cancels the death, even when the box_of_life item is absent. The
     * gift is used up instead: a life box tagged with the player's name is dropped one block above
     * them, held still, and the gift is removed.
     */
    private static boolean darkGift(ItemStack stack, Player player) {
        Item box = LegacyContent.item("box_of_life");
        if (box != null) {
            ItemStack lifeBox = new ItemStack(box);
        LegacyItemStackData.getOrCreate(lifeBox).putString("PlayerContained", player.getName().getString());
            ItemEntity itemEntity = new ItemEntity(player.level(), player.getX(), player.getY() + 1.0, player.getZ(), lifeBox);
            itemEntity.setDeltaMovement(0.0, 0.0, 0.0);
            player.level().addFreshEntity(itemEntity);
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            // Compares by reference, so only slots holding this exact stack object are cleared,
            // not other stacks of the same item.
            if (player.getInventory().getItem(slot) == stack) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
        return false;
    }

    /**
     * The window comes from the stack's own ComplexCooldown value rather than a constant; after a
     * save it is set to 1000, so the next check uses a 1000 ms window.
     */
    private static boolean ringOfIllusions(ItemStack stack, Player player, Entity attacker, float damageDealt) {
        int complexCooldown = LegacyItemStackData.getOrCreate(stack).getInt("ComplexCooldown");
        if (onCooldown(stack, complexCooldown)) {
            return true;
        }
        LegacyItemStackData.getOrCreate(stack).putInt("ComplexCooldown", 1000);
        LegacyItemStackData.getOrCreate(stack).putBoolean("PreventedLast", true);
        LegacyItemStackData.getOrCreate(stack).putDouble("PreventedX", player.getX());
        LegacyItemStackData.getOrCreate(stack).putDouble("PreventedY", player.getY());
        LegacyItemStackData.getOrCreate(stack).putDouble("PreventedZ", player.getZ());
        // Both a numeric dimension id and the full dimension key are saved with the position.
        LegacyItemStackData.getOrCreate(stack).putInt("PreventedDim", legacyDimensionId(player.level()));
        LegacyItemStackData.getOrCreate(stack).putString("PreventedDimKey", player.level().dimension().location().toString());
        startCooldown(stack, player, 1000L);
        player.heal(player.getMaxHealth());
        // Damage is dealt back through LegacyEffectEvents only when the attacker is a living
        // entity, using the incoming damage amount.
        if (attacker instanceof LivingEntity livingAttacker) {
            LegacyEffectEvents.dealTrueDamageResult(player, livingAttacker, damageDealt, Set.of());
        }
        particles(player, "warp", 1, 0.0, 0.0, 0.0, 0.0);
        playSound(player, "big_warp", SoundSource.PLAYERS, 1.5F, 0.5F + player.getRandom().nextFloat() * 0.5F);
        // The teleport runs after the heal, so the player is already healed when moved.
        teleportRingBearerHome(player);
        return false;
    }

    /**
     * The cooldown is stamped before the target search, so a trigger with no one nearby still
     * starts the 15000 ms wait while the death proceeds.
     */
    private static boolean debtCollector(ItemStack stack, Player player) {
        if (onCooldown(stack, 15000L)) {
            return true;
        }
        startCooldown(stack, player, 15000L);
        // Picks the closest other living entity in a box 15 blocks sideways and 5 up and down,
        // compared by squared distance to the player.
        LivingEntity collected = player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(15.0, 5.0, 15.0),
                        nearby -> !nearby.getUUID().equals(player.getUUID())).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        if (collected == null) {
            return true;
        }
        // The projectile spawns only on the server level and only when its type and instance can
        // be created; the heal and effect below happen either way.
        if (player.level() instanceof ServerLevel serverLevel) {
            EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("debtcollector");
            if (type != null) {
                LegacyProjectile effect = type.create(serverLevel);
                if (effect != null) {
                    effect.configureDebtCollector(player, collected);
                    // Placed 0.6 blocks above the top of the target's bounding box.
                    effect.setPos(collected.getX(), collected.getY() + collected.getBbHeight() + 0.6, collected.getZ());
                    serverLevel.addFreshEntity(effect);
                }
            }
        }
        // The sound plays at the target, with pitch between 0.9 and 1.1.
        playSound(collected, "execute_effect_2", SoundSource.PLAYERS, 1.0F, 0.9F + player.getRandom().nextFloat() * 0.2F);
        player.heal(player.getMaxHealth());
        addEffect(player, "ironheart", 120, 0);
        return false;
    }

    private static boolean rapierOfRevenge(ItemStack stack, Player player) {
        if (onCooldown(stack, 33000L)) {
            return true;
        }
        startCooldown(stack, player, 33000L);
        player.heal(player.getMaxHealth());
        playSound(player, "magic_weapon_14", SoundSource.MASTER, 1.0F, 1.0F);
        addEffect(player, "racing_heart", 400, 0);
        return false;
    }

    /**
     * Heals fully, then turns the incoming damage into pickle stacks, one per twentieth of maximum
     * health.
     */
    private static boolean pickleSabre(ItemStack stack, Player player, float damageDealt) {
        if (onCooldown(stack, 20000L)) {
            return true;
        }
        startCooldown(stack, player, 20000L);
        player.heal(player.getMaxHealth());
        playSound(player, "magic_weapon_14", SoundSource.MASTER, 1.0F, 1.0F);
        float maxHealth = player.getMaxHealth();
        if (!Float.isFinite(maxHealth) || maxHealth <= 0.0F) {
            return true;
        }
        // Damage is clamped to between zero and max health, and a non-finite amount counts as
        // zero.
        float cappedDamage = Float.isFinite(damageDealt) ? Math.min(Math.max(0.0F, damageDealt), maxHealth) : 0.0F;
        // Example: max health 20 gives 1.0 per stack, so 7.5 damage floors to 7 stacks; with 15
        // already stored the total is capped at 20.
        int stacksToAdd = (int) Math.floor(cappedDamage / (maxHealth / 20.0F));
        // Stored stacks are clamped to 0..20 before adding, so a bad stored value cannot go past
        // the cap.
        int currentStacks = Math.max(0, Math.min(20, LegacyItemStackData.getOrCreate(stack).getInt("PickleStacks")));
        int stacks = Math.min(currentStacks + stacksToAdd, 20);
        LegacyItemStackData.getOrCreate(stack).putInt("PickleStacks", stacks);
        player.sendSystemMessage(Component.literal("You have " + stacks + " stacks."));
        return false;
    }

    /**
     * Compares the current wall-clock time against the stored last use; LegacyWallClockCooldown
     * decides whether the window is still open.
     */
    private static boolean onCooldown(ItemStack stack, long cooldownMillis) {
        long lastUse = LegacyItemStackData.getOrCreate(stack).getLong("lastUse");
        return LegacyWallClockCooldown.recoveredCooldownActiveAt(System.currentTimeMillis(), lastUse, cooldownMillis);
    }

    private static void startCooldown(ItemStack stack, Player player, long cooldownMillis) {
        LegacyItemStackData.getOrCreate(stack).putLong("lastUse", System.currentTimeMillis());
    }

    private static void teleportRingBearerHome(Player player) {
        if (!(player.level() instanceof ServerLevel current)) {
            return;
        }
        // In the overworld the player goes to their respawn point there when it is safe, and otherwise
        // to world spawn. If neither is safe there is no teleport at all. In any other dimension
        // the player is moved to the overworld at the same coordinates.
        if (current.dimension().equals(Level.OVERWORLD)) {
            BlockPos home = current.getSharedSpawnPos();
            // The respawn point is used only when it is in the overworld, since its coordinates
            // are applied in the current overworld level.
            if (player instanceof ServerPlayer serverPlayer && serverPlayer.getRespawnPosition() != null
                    && serverPlayer.getRespawnDimension().equals(Level.OVERWORLD)) {
                BlockPos respawn = serverPlayer.getRespawnPosition();
                if (LegacyDimensionTeleporter.isSafePosition(current, respawn.getX(), respawn.getY() + 0.5, respawn.getZ())) {
                    home = respawn;
                }
            }
            // Spawn is checked at half a block up, the same height used for the teleport.
            if (!LegacyDimensionTeleporter.isSafePosition(current, home.getX(), home.getY() + 0.5, home.getZ())) {
                return;
            }
            player.teleportTo(home.getX(), home.getY() + 0.5, home.getZ());
        } else {
            // Outside the overworld only a server player is moved, and only when the server has an
            // overworld loaded.
            if (player instanceof ServerPlayer serverPlayer) {
                ServerLevel overworld = current.getServer().getLevel(Level.OVERWORLD);
                if (overworld != null) {
                    LegacyDimensionTeleporter.transfer(serverPlayer, overworld, player.getX(), player.getY(), player.getZ(), false);
                }
            }
        }
    }

    /**
     * Maps vanilla dimensions to 0, -1 and 1, and listed mod dimensions, matched by path alone, to
     * fixed ids. Any other dimension uses the hash code of its full key.
     */
    private static int legacyDimensionId(Level level) {
        if (level.dimension().equals(Level.OVERWORLD)) return 0;
        if (level.dimension().equals(Level.NETHER)) return -1;
        if (level.dimension().equals(Level.END)) return 1;
        return switch (level.dimension().location().getPath()) {
            case "celestialvoid" -> 2150;
            case "cartographerrealmtop" -> 2151;
            case "grandmasteroutpost" -> 2152;
            case "nonexistence" -> 2153;
            case "infinitemurk" -> 2154;
            case "cartographerrealmmid" -> 2155;
            case "cartographerrealmbot" -> 2156;
            case "shadowsea" -> 2157;
            default -> level.dimension().location().hashCode();
        };
    }

    /**
     * Returns an empty id for an empty stack or any namespace other than lostinfinity, so only
     * this mod's items are recognised.
     */
    private static String itemId(ItemStack stack) {
        if (stack.isEmpty()) {
            return "";
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null && "lostinfinity".equals(key.getNamespace()) ? key.getPath() : "";
    }

    /**
     * An unknown effect id resolves to null and is skipped without error.
     */
    private static void addEffect(LivingEntity entity, String id, int duration, int amplifier) {
        Holder<MobEffect> effect = effect(id);
        if (effect != null) {
            entity.addEffect(new MobEffectInstance(effect, duration, amplifier));
        }
    }

    private static Holder<MobEffect> effect(String id) {
        return LegacyWorldContent.effectHolder(id);
    }

    /**
     * A null player in playSound means the sound reaches every nearby listener, including the
     * entity's own player.
     */
    private static void playVanillaDrink(Entity entity) {
        entity.level().playSound(null, entity.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.MASTER, 1.0F, 1.0F);
    }

    private static void playSound(Entity entity, String id, SoundSource source, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        if (sound != null) {
            entity.level().playSound(null, entity.blockPosition(), sound, source, volume, pitch);
        }
    }

    /**
     * Particles are sent only from the server, centred one block above the entity's feet.
     */
    private static void particles(Entity entity, String id, int count, double spreadX, double spreadY, double spreadZ, double speed) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            LegacyParticleEffects.sendNamed(serverLevel, id, entity.getX(), entity.getY() + 1.0, entity.getZ(), count, spreadX, spreadY, spreadZ, speed);
        }
    }
}
