/*
 * Gives the holder a ten-second Spectral effect on a server-side use and stores the starting
 * coordinates in the player's persistent data. When Spectral expires, endEffect reads and clears
 * those coordinates, and teleports the player back if the block at head height blocks motion.
 * Cooldown state lives on the stack as a wall-clock timestamp. The 30-second window is passed to
 * LegacyZapperSupport both for the active test and for the durability-bar width.
 */
package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Use turns the holder Spectral for 10 seconds, remembering where the walk began; when Spectral
 * runs out, a holder left inside a solid block is put back there. 30-second wall-clock cooldown.
 */
public final class LegacyRiftWalkerItem extends Item implements LegacyWallClockCooldown {
    /**
     * Milliseconds of System.currentTimeMillis, not game ticks, so the cooldown passes in real
     * time whether or not the world is ticking.
     */
    private static final long COOLDOWN_MILLIS = 30_000L;
    /**
     * At 20 ticks per second, 200 ticks is the 10 seconds the tooltip promises.
     */
    private static final int SPECTRAL_TICKS = 200;
    /**
     * The start point is kept in the player's persistent data rather than on the stack, because
     * endEffect receives only the player.
     */
    private static final String START_TAG = "LostInfinityRiftWalkerStart";

    public LegacyRiftWalkerItem(Properties properties) {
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
        Holder<MobEffect> spectral = LegacyWorldContent.effectHolder("spectral");
        // Returns pass with nothing changed on the client, when no spectral effect is registered,
        // or while cooling down. A missing effect therefore never stamps the cooldown.
        if (level.isClientSide || spectral == null || cooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        // The use time is stamped before the effect is applied. Because the 30-second cooldown
        // outlasts the 10-second Spectral, a later use cannot overwrite a start point still in
        // use.
        LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        CompoundTag start = new CompoundTag();
        start.putDouble("X", player.getX());
        start.putDouble("Y", player.getY());
        start.putDouble("Z", player.getZ());
        player.getPersistentData().put(START_TAG, start);
        player.addEffect(new MobEffectInstance(spectral, SPECTRAL_TICKS, 0));
        return InteractionResultHolder.pass(stack);
    }

    /** Called when Spectral expires on a player. */
    public static void endEffect(Player player) {
        // getCompound yields an empty compound for a missing key, so a Spectral that this item did
        // not start leaves the player where they are.
        CompoundTag start = player.getPersistentData().getCompound(START_TAG);
        // Removed before the position test, so each start point is consumed once whether or not a
        // teleport follows.
        player.getPersistentData().remove(START_TAG);
        // Only the block one above the feet position is tested, so a player whose feet alone are
        // in a solid block stays put.
        if (!start.isEmpty() && player.level().getBlockState(player.blockPosition().above()).blocksMotion()) {
            player.teleportTo(start.getDouble("X"), start.getDouble("Y"), start.getDouble("Z"));
        }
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
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right Click: become Spectral for 10 seconds and walk through walls.").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Ending inside a wall returns you to where you started.").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("30 second cooldown.").withStyle(ChatFormatting.GRAY));
    }
}
