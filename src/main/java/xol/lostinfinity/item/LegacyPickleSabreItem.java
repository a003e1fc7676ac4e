/*
 * Defines the Pickle Sabre, a single-stack sword with a wall-clock cooldown. Its melee hits go to
 * LegacyEffectEvents.dealMaxHealthResult on the server, and the empty post-hit override keeps the
 * sword from wearing down. On the server, use looks up to 30 blocks ahead for a Pickle Man and
 * hands it the PickleStacks count saved on the stack. Cooldown state is the LAST_USE_TAG stamp in
 * the stack's custom data. It is read through the LegacyWallClockCooldown methods by use, by bar
 * visibility and by bar width, all against the same 20-second length.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyPickleManEntity;

/**
 * A diamond-tier sword dealing 200% max health per hit without wear. The hotbar save in
 * LegacyHotbarDeath gathers PickleStacks; use upgrades the Pickle Man under the crosshair with
 * them (the stacks are kept, as in the original) and shares the save's 20-second cooldown.
 */
public final class LegacyPickleSabreItem extends SwordItem implements LegacyMaximumAttack, LegacyWallClockCooldown {
    /**
     * Measured in System.currentTimeMillis milliseconds rather than game ticks, so the cooldown
     * keeps running even when the world is not ticking.
     */
    private static final long COOLDOWN_MILLIS = 20_000L;

    public LegacyPickleSabreItem(Properties properties) {
        // The stack size is forced to 1. An attack speed modifier of -2.4 leaves the usual sword
        // rate of 1.6 attacks per second.
        super(Tiers.DIAMOND, properties.stacksTo(1).attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3.0F, -2.4F)));
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        // The cooldown length is the same for every stack, whatever its data.
        return COOLDOWN_MILLIS;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.level().isClientSide) {
            // The 2.0F factor is the 200% of max health named in the tooltip. Nothing is dealt on
            // the client.
            LegacyEffectEvents.dealMaxHealthResult(attacker, target, 1, 2.0F, Set.of());
        }
        return true;
    }

    /**
     * Left empty so the inherited sword post-hit handling, which costs durability, does not run.
     */
    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Read once, so the cooldown check and the stamp written below use the same instant.
        long now = System.currentTimeMillis();
        // The client never acts here. A sabre still cooling down ignores use entirely.
        if (level.isClientSide || recoveredCooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        if (LegacyHoloPointItem.traceLivingEntity(level, player, 30, false) instanceof LegacyPickleManEntity pickle) {
            // A stack that never gathered any stacks reads 0 from getInt and passes 0.
            pickle.applyPickleStacks(LegacyItemStackData.getOrCreate(stack).getInt(LegacyHotbarDeath.PICKLE_STACKS_TAG));
            // The stamp is written only when a Pickle Man was hit, so a use that misses leaves the
            // sabre ready at once.
            LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        }
        // Pass is returned on every path, including a successful upgrade.
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar shows only while the cooldown runs and disappears once it ends.
        return recoveredCooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Uses the same 20-second length as recoveredCooldownMillis, so the bar and the use check
        // agree.
        return LegacyZapperSupport.cooldownBarWidth(stack, System.currentTimeMillis(), COOLDOWN_MILLIS);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Deals 200% max health damage per hit.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("When in your hotbar, a lethal hit is prevented and you are healed to full.").withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal("Each prevented hit adds stacks, up to 20.").withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.literal("20 second cooldown.").withStyle(ChatFormatting.GRAY));
        // An empty literal adds a blank tooltip line that separates the sword's own traits from
        // the Pickle Man upgrade text.
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("Right Click a Pickle Man to upgrade it with your stacks.").withStyle(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.literal("Per Stack: Adds 2.5% Health As True Damage on hit.").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Per Stack: Increases its size.").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Per Stack: Grants it an extra life.").withStyle(ChatFormatting.AQUA));
    }
}
