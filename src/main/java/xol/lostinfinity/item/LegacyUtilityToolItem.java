/*
 * Implements three devices in one item class, told apart by a Kind fixed at construction. The
 * cloaking device flips a boolean in the stack's custom data on use and, while that boolean is set
 * and the device is held, keeps refreshing short invisibility. The scrambler reverses nearby
 * projectiles behind a 500 ms wall-clock cooldown, which it stores as a last-use timestamp and
 * shows through the item bar. The collection container gains charge from kills until it reaches
 * 250 and is then swapped for the full container item. All this state lives in the stack's custom
 * data, accessed through LegacyItemStackData.
 */
package xol.lostinfinity.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyProjectile;

/**
 * Utility tools: the cloaking device, the projectile scrambler and the
 * soul collection container.
 */
public final class LegacyUtilityToolItem extends Item implements LegacyWallClockCooldown
{
    public static final String CLOAKING_TAG = "Cloaking";
    public static final String LAST_USE_TAG = "lastUse";
    public static final String COLLECTION_CHARGE_TAG = "charge";

    private static final long SCRAMBLE_COOLDOWN_MILLIS = 500L;

    public enum Kind
    {
        CLOAKING,
        SCRAMBLE,
        COLLECTION_CONTAINER
    }

    private final Kind kind;

    /**
     * Only the scrambler is forced to stacks of one; the other kinds keep the caller's stack size.
     */
    private LegacyUtilityToolItem(Kind kind, Properties properties)
    {
        super(kind == Kind.SCRAMBLE ? properties.stacksTo(1) : properties);
        this.kind = kind;
    }

    static Item cloaking(Properties properties)
    {
        return new LegacyUtilityToolItem(Kind.CLOAKING, properties);
    }

    static Item scramble(Properties properties)
    {
        return new LegacyUtilityToolItem(Kind.SCRAMBLE, properties);
    }

    static Item collectionContainer(Properties properties)
    {
        return new LegacyUtilityToolItem(Kind.COLLECTION_CONTAINER, properties);
    }

    public Kind kind()
    {
        return this.kind;
    }

    /**
     * Dispatches by kind, and the collection container does nothing here. The returned result
     * always comes from the base item's use.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.getItemInHand(hand);
        if (this.kind == Kind.CLOAKING)
        {
            toggleCloaking(level, player, stack);
        }
        else if (this.kind == Kind.SCRAMBLE)
        {
            scrambleProjectiles(level, player, stack);
        }
        return super.use(level, player, hand);
    }

    /**
     * The first use creates the data with cloaking on, and later uses flip it. The flip runs on
     * client and server alike, so both copies agree. Only the server plays the sound, with a null
     * player so the user hears it as well.
     */
    private static void toggleCloaking(Level level, Player player, ItemStack stack)
    {
        CompoundTag tag;
        if (!LegacyItemStackData.has(stack))
        {
            tag = new CompoundTag();
            tag.putBoolean(CLOAKING_TAG, true);
            LegacyItemStackData.set(stack, tag);
        }
        else
        {
            tag = LegacyItemStackData.get(stack);
            tag.putBoolean(CLOAKING_TAG, !tag.getBoolean(CLOAKING_TAG));
        }
        if (level.isClientSide) return;
        if (tag.getBoolean(CLOAKING_TAG))
        {
            level.playSound(null, player.blockPosition(), LegacyContent.sound("item_ghosthunter"),
                            SoundSource.MASTER, 2.0f, 1.0f);
        }
        else
        {
            level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                            SoundSource.MASTER, 2.0f, 1.0f);
        }
    }

    /**
     * cooldownActive runs first and, through ensureCooldownTag, makes sure the data exists on
     * either side; the final putLong relies on that. The search box reaches 30 blocks past the
     * player on every axis, and getEntities leaves out the player.
     */
    private static void scrambleProjectiles(Level level, Player player, ItemStack stack)
    {
        long now = System.currentTimeMillis();
        if (cooldownActive(stack, now) || level.isClientSide) return;
        AABB bounds = player.getBoundingBox().inflate(30.0);
        for (Entity entity : level.getEntities(player, bounds, LegacyUtilityToolItem::isScrambleProjectile))
        {
            // Scaling by -1 reverses the velocity, and hasImpulse flags the change so it is sent
            // to clients.
            entity.setDeltaMovement(entity.getDeltaMovement().scale(-1.0));
            entity.hasImpulse = true;
            if (entity instanceof AbstractHurtingProjectile fireball)
            {
                // Fireball-type projectiles keep accelerating along their current direction of
                // travel, so their acceleration must stay positive to follow the reversed velocity.
                fireball.accelerationPower = Math.abs(fireball.accelerationPower);
            }
        }
        level.playSound(null, player.blockPosition(), LegacyContent.sound("magic_weapon_2"),
                        SoundSource.MASTER, 1.0f, 1.0f);
        // The stamp is written only after a scramble that passed the cooldown check, so a blocked
        // attempt does not extend the cooldown.
        LegacyItemStackData.get(stack).putLong(LAST_USE_TAG, now);
    }

    /**
     * && binds tighter than ||, so only mod projectiles face the extra check; vanilla throwables,
     * arrows and fireballs always qualify.
     */
    private static boolean isScrambleProjectile(Entity entity)
    {
        return entity instanceof ThrowableProjectile
                || entity instanceof AbstractArrow
                || entity instanceof AbstractHurtingProjectile
                || entity instanceof LegacyProjectile legacy
                && LegacyRecoveredAbilityItem.isSourceThrowableProjectile(legacy);
    }

    /**
     * Reapplies a 12-tick invisibility every 10 ticks while the cloak is on, so each effect
     * overlaps the next by two ticks and leaves no gap. It does nothing for other kinds or for
     * stacks without data.
     */
    public void heldTick(Player player, ItemStack stack)
    {
        if (this.kind != Kind.CLOAKING || player.tickCount % 10 != 0
                || !LegacyItemStackData.has(stack)
                || !LegacyItemStackData.get(stack).getBoolean(CLOAKING_TAG))
        {
            return;
        }
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 12));
    }

    /**
     * Charges every collection container in hotbar slots 0 to 8, not just the first. A player kill
     * adds 50 and any other kill adds 1. A container with no data starts at the added amount
     * without a threshold check. Otherwise a total of 250 or more replaces it with the full
     * container and discards the excess, so both 220 + 50 = 270 and 249 + 1 = 250 yield a full
     * container.
     */
    public static void collectSoul(Player attacker, LivingEntity killed)
    {
        int addedCharge = killed instanceof Player ? 50 : 1;
        for (int slot = 0; slot <= 8; slot++)
        {
            ItemStack stack = attacker.getInventory().getItem(slot);
            if (!(stack.getItem() instanceof LegacyUtilityToolItem utility) || utility.kind != Kind.COLLECTION_CONTAINER)
            {
                continue;
            }
            if (!LegacyItemStackData.has(stack))
            {
                CompoundTag tag = new CompoundTag();
                tag.putInt(COLLECTION_CHARGE_TAG, addedCharge);
                LegacyItemStackData.set(stack, tag);
                continue;
            }
            int newCharge = LegacyItemStackData.get(stack).getInt(COLLECTION_CHARGE_TAG) + addedCharge;
            if (newCharge >= 250)
            {
                attacker.getInventory().setItem(slot, new ItemStack(LegacyContent.item("container_of_collection_full")));
            }
            else
            {
                LegacyItemStackData.get(stack).putInt(COLLECTION_CHARGE_TAG, newCharge);
            }
        }
    }

    /**
     * Returns 0.1 while this cloaking stack is active. A null holder, an empty stack, a different
     * item or missing data all give 0.
     */
    public float cloakingProperty(ItemStack stack, @Nullable LivingEntity holder)
    {
        if (this.kind != Kind.CLOAKING || holder == null || stack.isEmpty()
                || stack.getItem() != this || !LegacyItemStackData.has(stack))
        {
            return 0.0f;
        }
        return LegacyItemStackData.get(stack).getBoolean(CLOAKING_TAG) ? 0.1f : 0.0f;
    }

    /**
     * Reads the last-use stamp, creating it as 0 when the stack has no data, and leaves the timing
     * calculation to LegacyWallClockCooldown with the 500 ms window.
     */
    public static boolean cooldownActive(ItemStack stack, long now)
    {
        CompoundTag tag = ensureCooldownTag(stack);
        return LegacyWallClockCooldown.recoveredCooldownActiveAt(now, tag.getLong(LAST_USE_TAG), SCRAMBLE_COOLDOWN_MILLIS);
    }

    public static float cooldownProgress(ItemStack stack, long now)
    {
        CompoundTag tag = ensureCooldownTag(stack);
        return LegacyWallClockCooldown.recoveredCooldownProgressAt(now, tag.getLong(LAST_USE_TAG), SCRAMBLE_COOLDOWN_MILLIS);
    }

    @Override public long recoveredCooldownMillis(ItemStack stack)
    {
        return this.kind == Kind.SCRAMBLE ? SCRAMBLE_COOLDOWN_MILLIS : 0L;
    }

    /**
     * The bar shows only while the scrambler's cooldown is running.
     */
    @Override
    public boolean isBarVisible(ItemStack stack)
    {
        return this.kind == Kind.SCRAMBLE
                && cooldownActive(stack, System.currentTimeMillis());
    }

    /**
     * Progress is scaled to a 13-pixel bar, so progress 0.5 gives Math.round(6.5) = 7.
     */
    @Override
    public int getBarWidth(ItemStack stack)
    {
        return this.kind == Kind.SCRAMBLE
                ? Math.round(13.0f * cooldownProgress(stack, System.currentTimeMillis()))
                : super.getBarWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack)
    {
        if (this.kind != Kind.SCRAMBLE) return super.getBarColor(stack);
        float progress = cooldownProgress(stack, System.currentTimeMillis());
        // The hue runs from 0 at progress 0 to one third at progress 1, so the bar shifts from red
        // through yellow to green.
        return Mth.hsvToRgb(progress / 3.0f, 1.0f, 1.0f);
    }

    /**
     * Each kind returns after its own lines. The cloaking device falls through to the last block,
     * whose status line appears only once the stack has data.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag)
    {
        if (this.kind == Kind.SCRAMBLE)
        {
            tooltip.add(Component.literal("Deflects projectiles in a 30 block radius.")
                                  .withStyle(ChatFormatting.GOLD));
            return;
        }
        if (this.kind == Kind.COLLECTION_CONTAINER)
        {
            tooltip.add(Component.literal("Collects the souls of creatures you slay.")
                                  .withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.literal("Mobs grant 1 soul, Players Grant 50")
                                  .withStyle(ChatFormatting.LIGHT_PURPLE));
            if (LegacyItemStackData.has(stack))
            {
                tooltip.add(Component.literal("Collection Progress: "
                                                      + LegacyItemStackData.get(stack).getInt(COLLECTION_CHARGE_TAG)
                                                      + " / 250")
                                      .withStyle(ChatFormatting.GOLD));
            }
            return;
        }
        tooltip.add(Component.literal("Toggle a cloaking mode that avoids radar detection.")
                              .withStyle(ChatFormatting.GOLD));
        if (LegacyItemStackData.has(stack))
        {
            if (LegacyItemStackData.get(stack).getBoolean(CLOAKING_TAG))
            {
                tooltip.add(Component.literal("CLOAKING").withStyle(ChatFormatting.DARK_PURPLE));
            }
            else
            {
                tooltip.add(Component.literal("Cloak not activated.").withStyle(ChatFormatting.RED));
            }
        }
    }

    /**
     * When the stack has no data, creates data holding only a zero last-use stamp. Existing data
     * is returned unchanged, and a missing lastUse key in it still reads as 0.
     */
    private static CompoundTag ensureCooldownTag(ItemStack stack)
    {
        if (!LegacyItemStackData.has(stack))
        {
            CompoundTag tag = new CompoundTag();
            tag.putLong(LAST_USE_TAG, 0L);
            LegacyItemStackData.set(stack, tag);
        }
        return LegacyItemStackData.get(stack);
    }
}
