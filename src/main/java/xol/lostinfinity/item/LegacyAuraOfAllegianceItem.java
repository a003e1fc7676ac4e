/*
 * Turns a server-side use into either topping up or summoning an Aura of Allegiance minion. The
 * use writes the wall-clock stamp before it acts. The player's tracked minions are looked up, and
 * each Aura among them gains two lives, capped at six. If that Aura was the only minion, the use
 * ends there. Otherwise despawnPrevious is called, and a new Aura is created only when no Aura was
 * found. That Aura is bound to this player, hand, hotbar slot and stack, and starts at two lives.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyAuraOfAllegianceEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyTrackedMinionEntity;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Use summons an Aura with 2 stones, or adds 2 stones (up to 6) to the owner's lone Aura; any
 * other mix of summons is dismissed instead. Four-second wall-clock cooldown.
 */
public final class LegacyAuraOfAllegianceItem extends Item implements LegacySummon, LegacyWallClockCooldown {
    /**
     * Four-second window, reported as the recovered cooldown and passed to the check, progress and
     * bar helpers.
     */
    private static final long COOLDOWN_MILLIS = 4_000L;
    /**
     * Cap applied to the lives each top-up adds.
     */
    private static final int MAX_LIVES = 6;

    public LegacyAuraOfAllegianceItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return COOLDOWN_MILLIS;
    }

    public boolean cooldownActive(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownActive(stack, now, COOLDOWN_MILLIS);
    }

    public float cooldownProgress(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownProgress(stack, now, COOLDOWN_MILLIS);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        // The client always passes here. Only the server stamps, tops up and summons.
        if (level.isClientSide || cooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        // The stamp is written before any branch, so a top-up also starts the four seconds.
        LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        Set<LegacyTrackedMinionEntity> minions = LegacyTrackedMinionEntity.currentMinions(player);
        boolean hadAura = false;
        // Every Aura gets its stones first, even one that is dismissed below, as in the original.
        for (LegacyTrackedMinionEntity minion : minions) {
            if (minion instanceof LegacyAuraOfAllegianceEntity aura) {
                // Example: an Aura at 5 lives reaches 6, not 7, and one already at 6 stays at 6.
                aura.setLives(Math.min(MAX_LIVES, aura.getLives() + 2));
                hadAura = true;
            }
        }
        // With an Aura plus any other minion, the use continues to despawnPrevious. Because
        // hadAura is true, no new Aura is spawned afterwards.
        if (hadAura && minions.size() == 1) {
            return InteractionResultHolder.pass(stack);
        }
        LegacyTrackedMinionEntity.despawnPrevious(player);
        // A null type, meaning the mob is not registered, skips the spawn; the cooldown stays
        // spent.
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("aura_of_allegiance");
        // The pattern match also fails when create returns null or a mob of another class, and
        // then nothing spawns.
        if (!hadAura && type != null && type.create(level) instanceof LegacyAuraOfAllegianceEntity aura) {
            aura.setAuraOwner(player);
            aura.setTrackedHand(hand);
            // Records the hotbar slot selected at summon time.
            aura.setLastSeenSlot(player.getInventory().selected);
            aura.setTrackedItemStack(stack);
            aura.setLives(2);
            // The Aura is placed at the player's position.
            aura.setPos(player.position());
            level.addFreshEntity(aura);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return cooldownActive(stack, System.currentTimeMillis());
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
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Summon the Lost Infinity Stones to protect you.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Each use creates 2 more stones, up to 6 maximum.").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("While the stones are active, you take no Max Health and True damage, at the cost of losing 1 stone.").withStyle(ChatFormatting.GRAY));
    }
}
