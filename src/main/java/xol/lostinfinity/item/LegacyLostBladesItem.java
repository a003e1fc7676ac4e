/*
 * Keeps a mode index and a last-use time on the stack. Use, which runs only on the server, removes
 * the owner's earlier summons and spawns six blades, each linked to the owner, the hand, the
 * selected slot and this stack. applyHotbarHitReactions is a static hook: given a hit on the
 * player, it finds the living source and points every current blade whose tracked stack is in
 * Reactive mode at it. Modes advance in a fixed cycle through cycleMode, and the mode is read back
 * from each blade's tracked stack.
 */
package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyLostBladeEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyTrackedMinionEntity;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.RecoveredDamageResult;

/**
 * Use replaces the owner's summons with six posed Lost Blades that follow the stack's blade_mode;
 * five-second wall-clock cooldown.
 */
public final class LegacyLostBladesItem extends Item implements LegacySummon, LegacyWallClockCooldown {
    private static final long COOLDOWN_MILLIS = 5_000L;
    /**
     * Stores the enum ordinal, so reordering the constants changes the mode of existing stacks.
     */
    private static final String MODE_TAG = "blade_mode";

    public enum BladeMode {
        STANDBY("Standby", "Your blades would not attack anything."),
        REACTIVE("Reactive", "Your blades attack whatever attacks you."),
        TARGET("Targeted", "Your blades attack whatever you attack."),
        GENOCIDE("Genocide", "Your blades attack the closest living thing.");

        private final String label;
        private final String description;

        BladeMode(String label, String description) {
            this.label = label;
            this.description = description;
        }
    }

    public LegacyLostBladesItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    public BladeMode getMode(ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        int index = tag == null ? 0 : tag.getInt(MODE_TAG);
        // A missing tag reads 0, which is Standby; an out-of-range index also falls back to
        // Standby.
        return index >= 0 && index < BladeMode.values().length ? BladeMode.values()[index] : BladeMode.STANDBY;
    }

    /** The player may be null; only the stack is changed. */
    public void cycleMode(ItemStack stack, @Nullable Player player) {
        // Example: Genocide has ordinal 3, so (3 + 1) % 4 = 0 and the cycle returns to Standby.
        LegacyItemStackData.getOrCreate(stack).putInt(MODE_TAG, (getMode(stack).ordinal() + 1) % BladeMode.values().length);
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return COOLDOWN_MILLIS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        // Runs only on the server and only once five seconds have passed since the stamp.
        if (level.isClientSide || LegacyZapperSupport.cooldownActive(stack, now, COOLDOWN_MILLIS)) {
            return InteractionResultHolder.pass(stack);
        }
        // Stamped before spawning, so the cooldown starts even when no blade type is found.
        LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        // Earlier summons are removed first, so only the new set remains.
        LegacyTrackedMinionEntity.despawnPrevious(player);
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("lost_blade");
        // A missing blade type skips the loop entirely.
        for (int pose = 0; pose < 6 && type != null; pose++) {
            // Anything created that is not a Lost Blade entity is skipped and never added.
            if (type.create(level) instanceof LegacyLostBladeEntity blade) {
                blade.setBladeOwner(player);
                // The main-inventory slot is recorded even for an off-hand summon, as in the original.
                blade.setTrackedHand(hand);
                blade.setLastSeenSlot(player.getInventory().selected);
                blade.setTrackedItemStack(stack);
                // All six start at the player's position; pose numbers 0 to 5 tell them apart.
                blade.setPos(player.position());
                blade.setBladePose(pose);
                level.addFreshEntity(blade);
            }
        }
        return InteractionResultHolder.pass(stack);
    }

    /** In Reactive mode every blade turns on the living source of a hit on its owner. */
    public static void applyHotbarHitReactions(Player player, @Nullable Entity attacker, RecoveredDamageResult incoming) {
        Entity source = attacker;
        if (attacker instanceof LegacyProjectile projectile) {
            // A legacy projectile counts only when it is the throwable kind; otherwise the source
            // is null and nothing reacts.
            source = LegacyRecoveredAbilityItem.isSourceThrowableProjectile(projectile) ? projectile.getThrower() : null;
        } else if (attacker instanceof Projectile projectile) {
            // Vanilla projectiles are traced back to their owner.
            source = projectile.getOwner();
        }
        // Non-living sources and self-inflicted hits are ignored.
        if (!(source instanceof LivingEntity living) || living == player) {
            return;
        }
        for (LegacyLostBladeEntity blade : LegacyLostBladeEntity.currentBlades(player)) {
            ItemStack tracked = blade.getTrackedItemStack();
            // The mode comes from each blade's own tracked stack, so only Reactive blades
            // retarget.
            if (tracked.getItem() instanceof LegacyLostBladesItem blades && blades.getMode(tracked) == BladeMode.REACTIVE) {
                blade.setBladeTarget(living);
            }
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is shown only while the five-second cooldown runs.
        return LegacyZapperSupport.cooldownActive(stack, System.currentTimeMillis(), COOLDOWN_MILLIS);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return LegacyZapperSupport.cooldownBarWidth(stack, System.currentTimeMillis(), COOLDOWN_MILLIS);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return LegacyZapperSupport.cooldownBarColor(stack, System.currentTimeMillis(), COOLDOWN_MILLIS);
    }

    @Override
    public Component getHighlightTip(ItemStack stack, Component displayName) {
        // Appends the mode label, for example " - Reactive", after the stack's display name.
        return Component.empty().append(displayName).append(Component.literal(" - " + getMode(stack).label));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        BladeMode mode = getMode(stack);
        tooltip.add(Component.literal("Summons the Blades of Infinity to fight alongside you.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Each blade deals 20% Max Health Damage every 0.4 seconds.").withStyle(ChatFormatting.RED));
        // Blank spacer line between the description and the mode lines.
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("Current Mode: " + mode.label).withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.literal(mode.description).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Aquatic").withStyle(ChatFormatting.AQUA));
    }
}
