package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;

/**
 * Use binds (or unbinds) the entity under the crosshair within 30 blocks into one of three slots,
 * keyed by runtime id with a wall-clock bind time; a binding lasts 30 seconds. Killing a bound
 * entity stores an essence (up to 10), and ten essence execute a Cthulhu on its last 15 lives.
 */
public final class LegacyEssencePossessorItem extends Item implements LegacyMaximumAttack {
    private static final long BIND_MILLIS = 30_000L;
    private static final int MAX_ESSENCE = 10;
    private static final String ESSENCE_TAG = "essence";

    /**
     * The order is load-bearing: updateBinding picks a value by index, so slot n binds to index
     * n-1 (BOUND_n) and releases to index n+2 (UNBOUND_n). Reordering the constants breaks that
     * mapping.
     */
    public enum BindingAction {
        BOUND_1, BOUND_2, BOUND_3, UNBOUND_1, UNBOUND_2, UNBOUND_3, FULL
    }

    public LegacyEssencePossessorItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * An entity already in a slot is released; otherwise it takes the lowest slot that is free or
     * whose 30-second bind has run out.
     */
    public static BindingAction updateBinding(Player owner, ItemStack stack, LivingEntity target, long now) {
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        for (int slot = 1; slot <= 3; slot++) {
            // A missing key reads as 0, so the contains check keeps an empty slot from matching a
            // target whose id is 0.
            if (tag.contains("id" + slot) && tag.getInt("id" + slot) == target.getId()) {
                // -1 marks a freed slot. Its old time stays but is never read for it.
                tag.putInt("id" + slot, -1);
                // For example, slot 1 maps to index 3, which is UNBOUND_1.
                return BindingAction.values()[slot + 2];
            }
        }
        for (int slot = 1; slot <= 3; slot++) {
            // An expired slot is taken over even though it still names its old entity. A slot with
            // no time stored reads 0, so it counts as long expired.
            if (!tag.contains("id" + slot) || tag.getInt("id" + slot) == -1
                    || now - tag.getLong("time" + slot) >= BIND_MILLIS) {
                tag.putInt("id" + slot, target.getId());
                tag.putLong("time" + slot, now);
                // For example, slot 1 maps to index 0, which is BOUND_1.
                return BindingAction.values()[slot - 1];
            }
        }
        return BindingAction.FULL;
    }

    /**
     * Only the first slot naming the killed entity counts: a live binding (younger than 30 s)
     * becomes one essence, an expired one ends the search. Nothing changes at ten essence.
     */
    public static void killBound(LivingEntity killed, ItemStack stack, Player owner, long now) {
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        // At the cap the binding is kept rather than turned into an essence that would be lost.
        if (tag.getInt(ESSENCE_TAG) >= MAX_ESSENCE) {
            return;
        }
        for (int slot = 1; slot <= 3; slot++) {
            if (tag.contains("id" + slot) && tag.getInt("id" + slot) == killed.getId()) {
                // Both branches return, so a later slot holding the same id is never checked.
                if (now - tag.getLong("time" + slot) < BIND_MILLIS) {
                    tag.putInt("id" + slot, -1);
                    tag.putInt(ESSENCE_TAG, tag.getInt(ESSENCE_TAG) + 1);
                }
                return;
            }
        }
    }

    /** Ten essence kill a Cthulhu (or the Cthulhu a part relays to) that has at most 15 lives left. */
    public static boolean tryExecuteCthulhu(ItemStack stack, Entity target) {
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        // A relay part is replaced by the Cthulhu it relays to before any check, so hitting a part
        // counts as hitting the boss.
        Entity resolved = target instanceof LegacyMob part && part.isRecoveredMultipleLivesRelay() ? part.getRecoveredRelay() : target;
        if (tag.getInt(ESSENCE_TAG) < MAX_ESSENCE || !(resolved instanceof LegacyMob boss)
                || !"cthulhu".equals(boss.getRecoveredId()) || boss.getRecoveredRemainingLives() > 15) {
            return false;
        }
        boss.essenceKill();
        // The essence resets only after an execution. A refused attempt keeps all ten.
        tag.putInt(ESSENCE_TAG, 0);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            LivingEntity target = LegacyHoloPointItem.traceLivingEntity(level, player, 30, false);
            // A successful execution uses up this use, so binding runs only when the execution is
            // refused.
            if (target != null && !tryExecuteCthulhu(stack, target)) {
                // Bind ages use the wall clock, not game ticks, so killBound must be given the
                // same clock.
                BindingAction action = updateBinding(player, stack, target, System.currentTimeMillis());
                player.displayClientMessage(Component.literal(switch (action) {
                    case FULL -> "All three binds are in use.";
                    case UNBOUND_1, UNBOUND_2, UNBOUND_3 -> "Unbound " + target.getName().getString() + ".";
                    default -> "Bound " + target.getName().getString() + ".";
                }), true);
            }
        }
        return InteractionResultHolder.pass(stack);
    }

    /** Melee deals 200% max health as true damage on the server; a kill charges a live binding. */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.level().isClientSide) {
            LegacyEffectEvents.dealTrueDamageResult(attacker, target, target.getMaxHealth() * 2.0F, Set.of());
            // The kill is judged by health right after the true damage, and only a player wielder
            // can charge the item.
            if (target.getHealth() <= 0.0F && attacker instanceof Player owner) {
                killBound(target, stack, owner, System.currentTimeMillis());
            }
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        tooltip.add(Component.literal("Binds up to 3 entities.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("You can not be damaged by bound entities. The bind lasts 30 seconds.").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Killing a bound unit gives you an essence charge, up to 10.").withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal(tag.getInt(ESSENCE_TAG) + " Essence stored").withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
