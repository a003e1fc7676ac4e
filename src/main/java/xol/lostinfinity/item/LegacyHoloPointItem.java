/*
 * Fires a ray weapon whose cooldown length is chosen per use and stored on the stack next to the
 * use time, then checked through LegacyArcBlasterItem.complexCooldownActive. Tracing, damage, the
 * effect and the sound happen only on the server, but both sides write the cooldown values.
 * traceLivingEntity is also a public helper: the Essence Possessor calls it with a 30-block range.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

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
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * A 45-block ray dealing 75% of max health and applying five seconds of Shattered; the cooldown
 * is 500 ms with Arc of the Forbidden in the off hand and 1200 ms without, set on hits and misses.
 */
public final class LegacyHoloPointItem extends Item implements LegacyMaximumAttack, LegacyCustomHoldPose {
    public LegacyHoloPointItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        // The cooldown writes below sit outside the server-only block, so the client records the
        // same length and timestamp.
        if (!LegacyArcBlasterItem.complexCooldownActive(stack, now)) {
            if (!level.isClientSide) {
                LivingEntity target = traceLivingEntity(level, player, 45, false);
                if (target != null) {
                    LegacyEffectEvents.dealMaxHealthResult(player, target, 4, 3.0F, Set.of());
                    Holder<MobEffect> shattered = LegacyWorldContent.effectHolder("shattered");
                    // Shattered is added only when absent, so repeated hits never refresh its
                    // 100-tick duration; nothing is applied when the effect is not registered.
                    if (shattered != null && !target.hasEffect(shattered)) {
                        target.addEffect(new MobEffectInstance(shattered, 100, 0));
                    }
                }
                // Played whether or not a target was found.
                LegacyZapperSupport.playSound(level, player, "laser_weapon_7", 1.0F, 1.0F);
            }
            CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
            // The off hand is read at the moment of use. Example: Arc of the Forbidden there
            // stores 500; anything else, including an empty hand, stores 1200.
            tag.putInt(LegacyHeldDefenseItem.COMPLEX_COOLDOWN_TAG, isArcOfTheForbidden(player.getOffhandItem()) ? 500 : 1200);
            tag.putLong(LegacyWallClockCooldown.LAST_USE_TAG, now);
        }
        return InteractionResultHolder.pass(stack);
    }

    /**
     * Steps one block at a time from just under eye level; with includeImmaterial false,
     * immaterial legacy mobs are passed through like the user.
     */
    @Nullable
    public static LivingEntity traceLivingEntity(Level level, LivingEntity origin, int range, boolean includeImmaterial) {
        if (!includeImmaterial) {
            return LegacyZapperSupport.traceEntity(level, origin, range, LivingEntity.class);
        }
        // Steps run inclusively up to the range, capped at 256. A range of 45 samples 46 points,
        // step 0 being the eye position itself, and each sample is a 0.8-block cube around the
        // point.
        for (int step = 0; step <= Math.min(range, 256); step++) {
            var at = origin.getEyePosition().add(origin.getLookAngle().scale(step));
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(at, at).inflate(0.4D))) {
                // The first entity other than the origin at the nearest step wins; within one step
                // the order is the list order from getEntitiesOfClass.
                if (!entity.getUUID().equals(origin.getUUID())) {
                    return entity;
                }
            }
        }
        // Reached when no living entity lies within range.
        return null;
    }

    public static boolean isArcOfTheForbidden(ItemStack stack) {
        // Matches on the id string that LegacyHeldDefenseItem.itemId returns for the stack.
        return "arc_of_the_forbidden".equals(LegacyHeldDefenseItem.itemId(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Deals 75% Max Health Damage").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Applies Shattered if not already on the target.").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.literal("Has a greatly reduced cooldown when your offhand is Arc of the Forbidden.").withStyle(ChatFormatting.AQUA));
    }
}
