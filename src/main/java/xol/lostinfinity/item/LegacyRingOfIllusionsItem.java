/*
 * Teleports the bearer back to a prevented-death point recorded on the stack, then curses nearby
 * living entities. The tag carries PreventedLast, PreventedX/Y/Z and PreventedDim; a use consumes
 * PreventedLast, so each record gives one return. The cooldown length is also stored on the stack,
 * under COMPLEX_COOLDOWN_TAG. As a result, recoveredCooldownMillis reports 0 until the first
 * successful use writes 8000.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * The save itself runs in LegacyHotbarDeath, which records where the lethal hit was prevented.
 * Use returns the bearer there (same dimension only), curses everything within 5 blocks with
 * Vulnerability II for 10 seconds and starts an 8-second cooldown.
 */
public final class LegacyRingOfIllusionsItem extends Item implements LegacyMaximumAttack, LegacyWallClockCooldown {
    public LegacyRingOfIllusionsItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        // getInt returns 0 for a missing key, so a ring that has never been used reports a
        // zero-length cooldown; the int is widened to long.
        return tag == null ? 0L : tag.getInt(LegacyHeldDefenseItem.COMPLEX_COOLDOWN_TAG);
    }

    /**
     * Static, so a caller holding only a stack can test it; any item that is not a ring yields
     * false through the pattern match.
     */
    public static boolean isLegacyCooldownVisible(ItemStack stack) {
        return stack.getItem() instanceof LegacyRingOfIllusionsItem ring
                && ring.recoveredCooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        CompoundTag tag = LegacyItemStackData.get(stack);
        long now = System.currentTimeMillis();
        // Passes with nothing changed on the client, without a tag, when no unconsumed save is
        // recorded, while cooling down, or when the current dimension id differs from the stored
        // one.
        if (level.isClientSide || tag == null || !tag.getBoolean("PreventedLast") || recoveredCooldownActive(stack, now)
                || tag.getInt("PreventedDim") != legacyDimensionId(level)) {
            return InteractionResultHolder.pass(stack);
        }
        double x = tag.getDouble("PreventedX");
        double y = tag.getDouble("PreventedY");
        double z = tag.getDouble("PreventedZ");
        // Cleared before the finite check, so even a rejected point uses up the save.
        tag.putBoolean("PreventedLast", false);
        // A forged or broken return point is dropped instead of teleporting to it.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            tag.remove("PreventedX");
            tag.remove("PreventedY");
            tag.remove("PreventedZ");
            return InteractionResultHolder.pass(stack);
        }
        player.teleportTo(x, y, z);
        // 8000 ms is the 8-second cooldown; writing it here is what makes recoveredCooldownMillis
        // non-zero from now on.
        tag.putInt(LegacyHeldDefenseItem.COMPLEX_COOLDOWN_TAG, 8000);
        tag.putLong(LAST_USE_TAG, now);
        Holder<MobEffect> vulnerability = LegacyWorldContent.effectHolder("vulnerability");
        if (vulnerability != null) {
            // The teleport has already happened, so the box surrounds the destination. It is the
            // player's box grown 5 blocks on each side, a cube rather than a sphere, and the
            // filter drops the bearer by UUID.
            for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(5.0D),
                    nearby -> !nearby.getUUID().equals(player.getUUID()))) {
                // Amplifier 1 is level II, and 200 ticks is 10 seconds.
                nearby.addEffect(new MobEffectInstance(vulnerability, 200, 1));
            }
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return isLegacyCooldownVisible(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return LegacyZapperSupport.cooldownBarWidth(stack, System.currentTimeMillis(), recoveredCooldownMillis(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("An illusion takes the blow meant for you.").withStyle(ChatFormatting.ITALIC));
        tooltip.add(Component.literal("When in your hotbar, a lethal hit is prevented, reflected and you are sent home.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Right Click: return to where the hit was prevented, cursing nearby entities.").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Only works in the same dimension.").withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
    }

    /** Must agree with LegacyHotbarDeath's table, which writes the PreventedDim this reads. */
    public static int legacyDimensionId(Level level) {
        // The vanilla dimensions keep the numeric ids 0, -1 and 1. The named dimensions below
        // match on path alone, whatever their namespace.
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
            // Any other dimension falls back to the hash code of its resource location. A point
            // recorded there still matches on a return to the same dimension.
            default -> level.dimension().location().hashCode();
        };
    }
}
