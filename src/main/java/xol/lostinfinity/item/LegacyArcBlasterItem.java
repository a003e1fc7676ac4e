/*
 * A ranged weapon whose cooldown length is chosen at each shot and stored on the stack beside the
 * shot time. On the server use spawns an arcblast and plays a sound. On both sides it writes
 * ComplexCooldown and the time, and complexCooldownActive reads both back. The check is static, so
 * it can be called without an instance. isArcBlasterCompatible matches two item ids exactly.
 */
package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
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
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Fires one arcblast at speed 4; the blast's impact does the damage and Shock. The cooldown is
 * 100 ms with Arc of the Forbidden in the off hand and 500 ms without.
 */
public final class LegacyArcBlasterItem extends Item implements LegacyMaximumAttack, LegacyCustomHoldPose {
    public LegacyArcBlasterItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        // A blocked use returns pass with nothing changed, so the shot time is not pushed forward.
        if (!cooldownActive(stack, now)) {
            if (!level.isClientSide) {
                EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("arcblast");
                // projectileType can be null; then no blast spawns, but the sound and the cooldown
                // still happen.
                LegacyProjectile blast = type == null ? null : type.create(level);
                if (blast != null) {
                    blast.setThrower(player);
                    blast.setPos(player.getX(), player.getEyeY() - 0.1D, player.getZ());
                    // Scaling the unit look vector by 4 gives 4 blocks per tick.
                    blast.setDeltaMovement(player.getLookAngle().scale(4.0D));
                    level.addFreshEntity(blast);
                }
                // Pitch varies randomly between 1.2 and 1.4.
                LegacyZapperSupport.playSound(level, player, "laser_weapon_3", 1.0F, 1.2F + level.random.nextFloat() * 0.2F);
            }
            CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
            // The off hand is read at firing time. Fired at time 1000 with Arc of the Forbidden,
            // the weapon is blocked through 1100 and usable at 1101.
            tag.putInt(LegacyHeldDefenseItem.COMPLEX_COOLDOWN_TAG, LegacyHoloPointItem.isArcOfTheForbidden(player.getOffhandItem()) ? 100 : 500);
            tag.putLong(LegacyWallClockCooldown.LAST_USE_TAG, now);
        }
        return InteractionResultHolder.pass(stack);
    }

    /**
     * Active while now - lastUse is at most the stored ComplexCooldown, both ends inclusive, so
     * even a zero cooldown blocks a use in the millisecond it was stored.
     */
    public boolean cooldownActive(ItemStack stack, long now) {
        return complexCooldownActive(stack, now);
    }

    static boolean complexCooldownActive(ItemStack stack, long now) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        // No data or no stored time means it was never fired, so it is ready.
        if (tag == null || !tag.contains(LegacyWallClockCooldown.LAST_USE_TAG)) {
            return false;
        }
        long lastUse = tag.getLong(LegacyWallClockCooldown.LAST_USE_TAG);
        // If now is earlier than the stored time, for instance after the clock was set back, the
        // cooldown counts as over. A missing ComplexCooldown reads as 0.
        return lastUse <= now && now - lastUse <= tag.getInt(LegacyHeldDefenseItem.COMPLEX_COOLDOWN_TAG);
    }

    public static boolean isArcBlasterCompatible(ItemStack stack) {
        String id = LegacyHeldDefenseItem.itemId(stack);
        // Exact id match; other items are never compatible.
        return "arc_blaster".equals(id) || "arc_of_the_forbidden".equals(id);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Shoots an electric attack.").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.literal("Attack deals 75% maximum health and applies shock.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("If shock is already applied, deal 125% damage instead and consume the shock.").withStyle(ChatFormatting.GOLD));
    }
}
