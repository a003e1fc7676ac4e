/*
 * Implements the three ranged Selection weapons and the group logic the sword reuses. Stack data
 * holds cycling_style and characters_data: toggleCycling creates or flips them, cycleWhileHeld
 * advances the group every fifth tick, and use reads the group to decide which names count. Kind
 * sets the cooldown. The ray fires a selectionlaser projectile carrying the group, and the sniper
 * deals max-health damage to a traced match. The selector either spawns a selector projectile when
 * a neighbour is near or deals 75% max-health true damage.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyOwnedMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * The ranged Selection weapons. Each stack cycles through four groups of first characters (a-h,
 * i-o, p-z, 0-9) in characters_data while cycling_style is on, and only hurts entities whose name
 * starts in the selected group. Also the factory entry for the Sword of Selection.
 */
public final class LegacySelectionWeaponItem extends Item implements LegacyWallClockCooldown, LegacyMaximumAttack,
        LegacyCustomHoldPose, LegacyHeldTick, LegacyModeSelectable {
    private static final String CYCLING_TAG = "cycling_style";
    private static final String CHARACTERS_TAG = "characters_data";
    /**
     * Must equal GROUP_PATTERNS.length. cycleWhileHeld wraps with it, and charactersProperty
     * divides by GROUPS - 1 = 3.
     */
    private static final int GROUPS = 4;
    /**
     * Each pattern is anchored with ^, so find() tests only the first character. Names are
     * lower-cased first, so upper-case letters match, while a name starting with a space or symbol
     * matches no group.
     */
    private static final Pattern[] GROUP_PATTERNS = {
            Pattern.compile("^[a-h]"), Pattern.compile("^[i-o]"), Pattern.compile("^[p-z]"), Pattern.compile("^[0-9]")};
    private static final String FIRST_LINE = "Right Click: Toggle cycling through groups of characters.";
    /**
     * appendSwordHoverText replaces the word shooting in this text, so rewording it changes the
     * sword's line too.
     */
    private static final String SHOOT_LINE = "When shooting an entity who's name begins with a character in the group:";
    private static final String DAMAGE_LINE = "Deal 150% maximum life damage to the entity.";
    private static final String LIVES_LINE = "Also removes 4 lives from creatures with multiple lives.";

    public enum Kind {
        /**
         * Cooldowns in milliseconds: 0.5 s for the ray, 2.5 s for the sniper and 1 s for the
         * selector.
         */
        RAY(500L), SNIPER(2500L), SELECTOR(1000L);

        private final long cooldownMillis;

        Kind(long cooldownMillis) {
            this.cooldownMillis = cooldownMillis;
        }
    }

    private final Kind kind;

    private LegacySelectionWeaponItem(Kind kind, Properties properties) {
        super(properties.stacksTo(1));
        this.kind = kind;
    }

    /**
     * Returns null for any id it does not handle; sword_of_selection builds a separate class,
     * while the other three share this one.
     */
    static Item tryCreate(String id, Properties properties) {
        return switch (id) {
            case "sword_of_selection" -> new LegacySelectionSwordItem(properties);
            case "ray_of_selection" -> new LegacySelectionWeaponItem(Kind.RAY, properties);
            case "sniper_of_selection" -> new LegacySelectionWeaponItem(Kind.SNIPER, properties);
            case "the_selector" -> new LegacySelectionWeaponItem(Kind.SELECTOR, properties);
            default -> null;
        };
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return kind.cooldownMillis;
    }

    public boolean cooldownActive(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownActive(stack, now, kind.cooldownMillis);
    }

    /** A durability-only compound on a damageable stack counts as no data, as in the original. */
    public static boolean hasLegacyCompound(ItemStack stack) {
        return LegacyZapperSupport.hasLegacyCompound(stack);
    }

    /** A stack without data gets both keys (group 0); otherwise only cycling_style flips. */
    public static void toggleCycling(ItemStack stack) {
        // A stack with no data turns cycling on at group 0 instead of flipping, so the first
        // toggle always starts cycling.
        if (!hasLegacyCompound(stack)) {
            CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
            tag.putBoolean(CYCLING_TAG, true);
            tag.putInt(CHARACTERS_TAG, 0);
            return;
        }
        CompoundTag tag = LegacyItemStackData.get(stack);
        // getBoolean reads false for a missing key, so a stack that has other data but no
        // cycling_style turns cycling on.
        tag.putBoolean(CYCLING_TAG, !tag.getBoolean(CYCLING_TAG));
    }

    public static int selection(ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        // 0 both without data and for a missing key. A stored value outside 0-3 makes regexMatch
        // match nothing.
        return tag == null ? 0 : tag.getInt(CHARACTERS_TAG);
    }

    /**
     * While cycling is on, every fifth tick of the holder advances the group, wrapping after 0-9.
     * The pitch is that of the original's cycle click, which has no sound here.
     */
    public static void cycleWhileHeld(Player player, ItemStack stack, float pitch) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        // Keyed on the player's tickCount, not on the stack. At 20 ticks per second the group
        // changes four times a second. Example: group 3 + 1 = 4, and floorMod(4, 4) = 0; a stored
        // -2 becomes -1, and floorMod gives 3.
        if (tag != null && tag.getBoolean(CYCLING_TAG) && player.tickCount % 5 == 0) {
            tag.putInt(CHARACTERS_TAG, Math.floorMod(tag.getInt(CHARACTERS_TAG) + 1, GROUPS));
        }
    }

    /** The group over the last group index, cut (not rounded) to two decimals; 0 without a holder. */
    public static float charactersProperty(ItemStack stack, @Nullable LivingEntity holder) {
        // Example: group 2 gives 2 / 3 = 0.6667, times 100 = 66.67, cast to 66, so 0.66; group 3
        // gives 1.0.
        return holder == null ? 0.0F : (int) (selection(stack) / (float) (GROUPS - 1) * 100.0F) / 100.0F;
    }

    public static boolean regexMatch(int group, String name) {
        // The bounds check comes first, so a bad group index returns false instead of throwing.
        return group >= 0 && group < GROUP_PATTERNS.length && GROUP_PATTERNS[group].matcher(name).find();
    }

    static boolean matches(Entity entity, int group) {
        // getName gives the displayed name, so a custom name changes which group a hit needs.
        return regexMatch(group, entity.getName().getString().toLowerCase());
    }

    /**
     * Keeps the original's slip: the neighbour test matches the target's own name rather than the
     * neighbour's, so any living neighbour within 8 blocks of a matching target triggers the spread.
     */
    public static boolean hasNearbySelectorTrigger(Level level, LivingEntity target, int group, String name) {
        // The box is the target's box grown 8 blocks on each side. The filter drops only the
        // target and dead entities, so the casting player standing that close also counts as a
        // neighbour.
        return regexMatch(group, name) && !level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(8.0D),
                nearby -> nearby != target && nearby.isAlive()).isEmpty();
    }

    /** Tameable multi-life mobs were a separate class in the original and keep their lives. */
    public static boolean isOriginalMultipleLives(Entity entity) {
        return entity instanceof LegacyMob mob && mob.hasRecoveredMultipleLives() && !(mob instanceof LegacyOwnedMob);
    }

    @Override
    public void cycleMode(ItemStack stack, Player player) {
        // For the ranged weapons, cycling is toggled through mode selection, because their use
        // fires instead.
        toggleCycling(stack);
    }

    @Override
    public void heldTick(Player player, InteractionHand hand, ItemStack stack) {
        // Runs on the server only; client copies are not advanced here.
        if (!player.level().isClientSide) {
            cycleWhileHeld(player, stack, 1.5F);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        // A client use, or any use during the cooldown, passes with nothing changed.
        if (level.isClientSide || cooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        // Stamped before any target check, so a sniper or selector miss still costs the full
        // cooldown.
        LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        int group = selection(stack);
        if (kind == Kind.RAY) {
            // The ray does no tracing itself, and the projectile receives the group. A missing
            // type or a failed create skips the spawn, but the cooldown stays stamped.
            EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("selectionlaser");
            LegacyProjectile laser = type == null ? null : type.create(level);
            if (laser != null) {
                laser.setThrower(player);
                laser.configureSelectionLaser(group);
                // Spawned at the player's X and Z, 0.1 below eye height, moving one block per tick
                // along the look vector.
                laser.setPos(player.getX(), player.getEyeY() - 0.1D, player.getZ());
                laser.setDeltaMovement(player.getLookAngle().scale(1.0D));
                level.addFreshEntity(laser);
            }
            return InteractionResultHolder.pass(stack);
        }
        // The sniper and selector trace up to 64 blocks for a living target; no hit, or a name
        // outside the group, ends the use.
        LivingEntity target = LegacyZapperSupport.traceEntity(level, player, 64, LivingEntity.class);
        if (target == null || !matches(target, group)) {
            return InteractionResultHolder.pass(stack);
        }
        if (kind == Kind.SNIPER) {
            // Same call and arguments as the sword's hurtEnemy.
            LegacyEffectEvents.dealMaxHealthResult(player, target, 2, 3.0F, Set.of());
        } else if (hasNearbySelectorTrigger(level, target, group, target.getName().getString().toLowerCase())) {
            EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("selector");
            LegacyProjectile selector = type == null ? null : type.create(level);
            // Configured only for a ServerPlayer caster and placed at the target's position. This
            // branch returns early, so it skips both the direct damage and the lives removal.
            if (selector != null && player instanceof ServerPlayer caster) {
                selector.configureSelectorAttack(caster, target.getId(), group);
                selector.setPos(target.getX(), target.getY(), target.getZ());
                level.addFreshEntity(selector);
            }
            return InteractionResultHolder.pass(stack);
        } else {
            // Example: a target with 40 maximum health takes 40 × 0.75 = 30 true damage.
            LegacyEffectEvents.dealTrueDamageResult(player, target, target.getMaxHealth() * 0.75F, Set.of());
        }
        // Reached by the sniper and by a single-hit selector only, never by the ray or the spread;
        // 4 lives are taken.
        if (isOriginalMultipleLives(target)) {
            LegacyProjectile.takeAwayRecoveredLives((LegacyMob) target, 4);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return cooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return LegacyZapperSupport.cooldownBarWidth(stack, System.currentTimeMillis(), kind.cooldownMillis);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Replays the re-equip animation only when the item changes, so tag writes every five
        // ticks and cooldown stamps do not trigger it.
        return oldStack.getItem() != newStack.getItem();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(FIRST_LINE).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.literal(SHOOT_LINE).withStyle(ChatFormatting.RED));
        // The selector lists single-hit and multi-hit damage; the other two show the shared 150%
        // line.
        if (kind == Kind.SELECTOR) {
            tooltip.add(Component.literal("Can spread to nearby entity with the same letter group.").withStyle(ChatFormatting.GREEN));
            tooltip.add(Component.literal("Single-Hit: Deals 75% Health True Damage").withStyle(ChatFormatting.GREEN));
            tooltip.add(Component.literal("Multi-Hit: Deals 25% Health True Damage").withStyle(ChatFormatting.GREEN));
        } else {
            tooltip.add(Component.literal(DAMAGE_LINE).withStyle(ChatFormatting.GREEN));
        }
        // The lives line is left off only for the ray, whose use here has no lives removal.
        if (kind != Kind.RAY) {
            tooltip.add(Component.literal(LIVES_LINE).withStyle(ChatFormatting.UNDERLINE));
        }
    }

    /** The sword's three lines, which say hitting where the ranged ones say shooting. */
    static void appendSwordHoverText(List<Component> tooltip) {
        tooltip.add(Component.literal(FIRST_LINE).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.literal(SHOOT_LINE.replace("shooting", "hitting")).withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal(DAMAGE_LINE).withStyle(ChatFormatting.GREEN));
    }
}
