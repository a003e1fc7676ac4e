/*
 * On use, if its wall-clock cooldown is inactive, the server traces a player up to 60 blocks along
 * the user's look. It drops a single-item copy of the target's main-hand stack as a motionless
 * item entity at the user, tagged as miraged, and plays particles and a sound. lastUse is stamped
 * whenever the cooldown was inactive, on both client and server, even when nothing was hit. The
 * bar methods read that same timestamp to show the recharge.
 */
package xol.lostinfinity.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyParticleEffects;

/** Relic that drops a miraged copy of a traced player's held item, with a three-second wall-clock cooldown. */
public final class RelicOfMirageItem extends Item implements LegacyWallClockCooldown {
    public static final String MIRAGE_TAG = "InfinityMiraged";
    public static final long COOLDOWN_MILLIS = 3_000L;
    private static final double RANGE = 60.0D;

    RelicOfMirageItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        // While the cooldown is active, the use passes with no change.
        if (!recoveredCooldownActive(stack, now)) {
            if (!level.isClientSide) {
                Player target = tracePlayer(level, player);
                // Nothing is copied when no player is hit or the target's main hand is empty.
                if (target != null && !target.getMainHandItem().isEmpty()) {
                    ItemStack copy = target.getMainHandItem().copy();
                    // Only one item is copied, whatever the size of the target's stack.
                    copy.setCount(1);
                    // Marks the copy as miraged, stamped with the user's tick count.
                    LegacyItemStackData.getOrCreate(copy).putInt(MIRAGE_TAG, player.tickCount);
                    ItemEntity body = new ItemEntity(level, player.getX(),
                            player.getY() + 1.0D, player.getZ(), copy);
                    // Zero motion keeps the dropped copy where it spawns, one block above the
                    // user's feet.
                    body.setDeltaMovement(Vec3.ZERO);
                    level.addFreshEntity(body);
                    sendParticle(level, "ancient_spell", player, 14);
                    sendParticle(level, "attract_field", target, 3);
                    SoundEvent sound = LegacyContent.sound("magic_weapon_12");
                    if (sound != null) {
                        level.playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, 1.0F,
                                0.8F + level.random.nextFloat() * 0.4F);
                    }
                }
            }
            // Because this sits outside the server branch, a miss or an empty hand still starts
            // the 3-second cooldown.
            LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        }
        // The result is pass on every path.
        return InteractionResultHolder.pass(stack);
    }

    @Nullable
    private static Player tracePlayer(Level level, Player player) {
        return LegacyZapperSupport.traceEntity(level, player, 60, Player.class);
    }

    private static void sendParticle(Level level, String name, Player entity, int count) {
        if (level instanceof ServerLevel serverLevel) {
            // Effects centre one block above the entity's feet.
            LegacyParticleEffects.sendNamed(serverLevel, name, entity.getX(),
                    entity.getY() + 1.0D, entity.getZ(), count, 1.0, 1.0, 1.0, 0.1);
        }
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return COOLDOWN_MILLIS;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar shows only while the cooldown is running.
        return recoveredCooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        long now = System.currentTimeMillis();
        double progress = (double) LegacyWallClockCooldown.recoveredCooldownProgressAt(now,
                LegacyItemStackData.getOrCreate(stack).getLong(LAST_USE_TAG), COOLDOWN_MILLIS);
        return (int) Math.round(13.0D * progress);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        long now = System.currentTimeMillis();
        float progress = LegacyWallClockCooldown.recoveredCooldownProgressAt(now,
                LegacyItemStackData.getOrCreate(stack).getLong(LAST_USE_TAG), COOLDOWN_MILLIS);
        // Same hue scale as the Zapper bars: red just after use, green when ready.
        return Mth.hsvToRgb(progress / 3.0F, 1.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.literal("Creates a miraged copy of the target player's held item.")
                .withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Miraged items are fully functional but vanish after 15 seconds when held.")
                .withStyle(ChatFormatting.AQUA));
    }
}
