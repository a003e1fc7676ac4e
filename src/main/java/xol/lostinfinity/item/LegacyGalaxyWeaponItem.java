/*
 * Creates and runs three kinds of weapon item (blade, bomb and wand) in four forms, where each
 * form supplies a health condition, a blade damage divisor and tooltip text. tryCreate picks the
 * form from the item id's prefix and the kind from its suffix. Every damaging path goes through
 * dealMaximumHealthDamage into LegacyEffectEvents. Bombs and wands keep per-stack state in a
 * custom data tag. Bombs count down an integer and shrink the stack when it runs out, while the
 * wand stores a wall-clock last-use time that drives its cooldown check, bar width and bar colour.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

public final class LegacyGalaxyWeaponItem {
    public static final String BOMBS_TAG = "Bombs";
    public static final String LAST_USE_TAG = "lastUse";
    /**
     * Count assumed for a bomb stack with no Bombs tag, and the upper clamp for stored counts, so
     * a fresh bomb stores 399 after its first throw and shrinks on the 400th.
     */
    public static final int FULL_BOMB_COUNT = 400;
    /**
     * Measured against System.currentTimeMillis rather than game ticks, and also reported through
     * recoveredCooldownMillis.
     */
    public static final long WAND_COOLDOWN_MILLIS = 3000L;
    /**
     * Ray length in blocks from the player's eye along the view vector.
     */
    public static final double WAND_RANGE = 40.0D;
    /**
     * Half-width of the damage cube around the aimed block: offsets of -5 and +5, taken as full
     * blocks, give a box 11 blocks wide on each axis.
     */
    public static final int WAND_RADIUS = 5;

    private LegacyGalaxyWeaponItem() {
    }

    /**
     * Returns null when the prefix names no form or the suffix is not _blade, _bomb or _wand. For
     * example, "novacron_wand" yields a NOVACRON Wand, and "novacron_staff" yields null.
     */
    @Nullable
    static Item tryCreate(String id, Item.Properties properties) {
        Form form = Form.fromItemId(id);
        if (form == null) {
            return null;
        }

        if (id.endsWith("_blade")) {
            return new Blade(form, properties);
        }
        if (id.endsWith("_bomb")) {
            return new Bomb(form, properties);
        }
        if (id.endsWith("_wand")) {
            return new Wand(form, properties);
        }
        return null;
    }

    public static boolean isRecoveredBlade(Item item) {
        return item instanceof Blade;
    }

    public static boolean isRecoveredBomb(Item item) {
        return item instanceof Bomb;
    }

    public static boolean isRecoveredWand(Item item) {
        return item instanceof Wand;
    }

    /**
     * Gives the form index 0 to 3 for any item built here, and -1 for every other item.
     */
    public static int formOf(Item item) {
        return item instanceof GalaxyItem galaxyItem ? galaxyItem.form().index() : -1;
    }

    /**
     * Lets formOf read the form from any of the three kinds without checking which one it is.
     */
    private interface GalaxyItem {
        Form form();
    }

    private static final class Blade extends SwordItem implements GalaxyItem {
        private final Form form;

        private Blade(Form form, Item.Properties properties) {
            // stacksTo(1) overrides whatever stack size the passed properties carry; the wood tier
            // only sets the base sword stats.
            super(Tiers.WOOD, properties.stacksTo(1));
            this.form = form;
        }

        @Override
        public Form form() {
            return form;
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // The extra hit runs only on the server and only when the form's condition holds.
            // Divisor 3 pairs with the "33%" text and divisor 4 with "25%". The method returns
            // true whether or not that hit landed.
            if (!attacker.level().isClientSide && form.condition(attacker, target)) {
                dealMaximumHealthDamage(attacker, target, this.form.bladeDivisor(), 1.0F);
            }
            return true;
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            appendConditionalTooltip(tooltip, this.form, this.form.bladeDamageText());
        }
    }

    private static final class Bomb extends Item implements GalaxyItem {
        private final Form form;

        private Bomb(Form form, Item.Properties properties) {
            super(properties);
            this.form = form;
        }

        @Override
        public Form form() {
            return form;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // The count drops before the side check, so it runs on both client and server. A throw
            // consumes a bomb even when the projectile type or entity cannot be created.
            decrementBombCount(stack);

            if (level instanceof ServerLevel serverLevel) {
                EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("galaxybomb");
                if (type != null) {
                    LegacyProjectile projectile = type.create(serverLevel);
                    if (projectile != null) {
                        projectile.configureGalaxyBomb(player, this.form.index());
                        // Spawns the bomb just below eye height at the player's horizontal
                        // position.
                        projectile.setPos(player.getX(), player.getEyeY() - 0.1D, player.getZ());
                        projectile.shootGalaxyThrowable(player, 0.7F, 0.0F);
                        serverLevel.addFreshEntity(projectile);
                    }
                }
                // A null player argument sends the sound to every nearby player, the thrower
                // included.
                serverLevel.playSound(null, player.blockPosition(), SoundEvents.EGG_THROW, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            return InteractionResultHolder.pass(stack);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(line("In an area on impact:", ChatFormatting.RED));
            appendConditionalTooltip(tooltip, this.form, this.form.bombDamageText());
            CompoundTag tag = LegacyItemStackData.get(stack);
            // The remaining count appears only once a Bombs value exists, which is after the first
            // throw.
            if (tag != null && tag.contains(BOMBS_TAG, Tag.TAG_INT)) {
                tooltip.add(line("Bombs Remaining: " + tag.getInt(BOMBS_TAG), ChatFormatting.RED));
            }
        }
    }

    private static final class Wand extends SwordItem implements GalaxyItem, LegacyWallClockCooldown {
        private final Form form;

        private Wand(Form form, Item.Properties properties) {
            super(Tiers.WOOD, properties.stacksTo(1));
            this.form = form;
        }

        @Override
        public Form form() {
            return form;
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // Melee hits with the wand only cost one point of durability; no form condition or
            // extra damage applies here.
            stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
            return true;
        }

        public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // Reading the cooldown also writes a zero last-use time into the stack if none is
            // stored.
            if (wandCooldownActive(stack, System.currentTimeMillis())) {
                return InteractionResultHolder.pass(stack);
            }

            Vec3 eye = player.getEyePosition();
            Vec3 end = eye.add(player.getViewVector(1.0F).scale(WAND_RANGE));
            // Stops at block colliders and at any fluid, so aiming at a water surface counts as
            // hitting a block. A miss returns before any cooldown is recorded.
            BlockHitResult result = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
            if (result.getType() != HitResult.Type.BLOCK) {
                return InteractionResultHolder.pass(stack);
            }

            if (level instanceof ServerLevel serverLevel) {
                BlockPos aimedBlock = result.getBlockPos();
                AABB affectedArea = AABB.encapsulatingFullBlocks(
                    aimedBlock.offset(-WAND_RADIUS, -WAND_RADIUS, -WAND_RADIUS),
                    aimedBlock.offset(WAND_RADIUS, WAND_RADIUS, WAND_RADIUS)
                );
                // Hits every living entity in the box, the user included if close enough, with the
                // fixed divisor 8 for all forms rather than the form's blade divisor.
                for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, affectedArea)) {
                    dealMaximumHealthDamage(player, target, 8, 1.0F);
                }

                // The cooldown starts only after a server-side hit on a block.
                LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, System.currentTimeMillis());
                EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("wandattack");
                if (type != null) {
                    LegacyProjectile attack = type.create(serverLevel);
                    if (attack != null) {
                        attack.configureWandAttack(player, aimedBlock);
                        // The attack projectile starts one block above the player's feet and is
                        // pointed at the aimed block by configureWandAttack.
                        attack.setPos(player.getX(), player.getY() + 1.0D, player.getZ());
                        serverLevel.addFreshEntity(attack);
                    }
                }
            }
            return InteractionResultHolder.pass(stack);
        }

        @Override
        public boolean isBarVisible(ItemStack stack) {
            // The bar shows only while the cooldown is running and is hidden once it ends.
            return wandCooldownActive(stack, System.currentTimeMillis());
        }

        @Override
        public int getBarWidth(ItemStack stack) {
            // 13 is the full bar width; a progress of 0.5 gives round(6.5) = 7.
            return Math.round(13.0F * wandCooldownProgress(stack, System.currentTimeMillis()));
        }

        @Override
        public int getBarColor(ItemStack stack) {
            float progress = wandCooldownProgress(stack, System.currentTimeMillis());
            // Hue runs from 0 (red) at progress 0 to one third (green) at progress 1.
            return Mth.hsvToRgb(progress / 3.0F, 1.0F, 1.0F);
        }

        @Override
        public long recoveredCooldownMillis(ItemStack stack) {
            return WAND_COOLDOWN_MILLIS;
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(line("In several directions fire projectiles.", ChatFormatting.RED));
            appendConditionalTooltip(tooltip, this.form, this.form.wandDamageText());
        }
    }

    /**
     * Falls back to getOrCreate so that a stack without data still gets a tag to write into.
     */
    private static void decrementBombCount(ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        if (tag == null) {
            tag = LegacyItemStackData.getOrCreate(stack);
        }

        // Clamping maps a stored 1000 to 400 and a negative value to 0; a missing tag counts as a
        // full 400.
        int current = tag.contains(BOMBS_TAG, Tag.TAG_INT)
            ? Mth.clamp(tag.getInt(BOMBS_TAG), 0, FULL_BOMB_COUNT)
            : FULL_BOMB_COUNT;
        int remaining = current - 1;
        tag.putInt(BOMBS_TAG, remaining);
        // A stored 1 becomes 0 and a stored 0 becomes -1, and both remove one item from the stack.
        if (remaining <= 0) {
            stack.shrink(1);
        }
    }

    /**
     * Mutates the stack on read: a missing last-use time is stored as 0, a time far before any
     * current clock value.
     */
    private static boolean wandCooldownActive(ItemStack stack, long now) {
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        if (!tag.contains(LAST_USE_TAG, Tag.TAG_LONG)) {
            tag.putLong(LAST_USE_TAG, 0L);
        }
        return LegacyWallClockCooldown.recoveredCooldownActiveAt(now, tag.getLong(LAST_USE_TAG), WAND_COOLDOWN_MILLIS);
    }

    /**
     * Exposes the cooldown check with an injected clock value so tests can avoid the real time.
     */
    public static boolean isWandCooldownActiveForTest(ItemStack stack, long now) {
        return wandCooldownActive(stack, now);
    }

    /**
     * Unlike the active check, this never creates the tag; a missing tag or key reads as last use
     * 0.
     */
    private static float wandCooldownProgress(ItemStack stack, long now) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        long lastUse = tag == null ? 0L : tag.getLong(LAST_USE_TAG);
        return LegacyWallClockCooldown.recoveredCooldownProgressAt(now, lastUse, WAND_COOLDOWN_MILLIS);
    }

    /**
     * Passes an empty set as the last argument and reports whether the hit succeeded; the blade
     * and wand callers ignore that result.
     */
    public static boolean dealMaximumHealthDamage(Entity attacker, LivingEntity target, int divisor, float multiplier) {
        return LegacyEffectEvents.dealMaxHealthResult(attacker, target, divisor, multiplier, Set.of()).didSuccessfulHit();
    }

    /**
     * Adds two lines: the condition in gold, then the damage text in the form's own colour.
     */
    private static void appendConditionalTooltip(List<Component> tooltip, Form form, String damageText) {
        tooltip.add(line(form.conditionText(), ChatFormatting.GOLD));
        tooltip.add(line(damageText, form.damageColor()));
    }

    private static Component line(String text, ChatFormatting color) {
        return Component.literal(text).withStyle(color);
    }

    /**
     * Each index equals the constant's position; formOf and the bomb projectile both carry that
     * number.
     */
    private enum Form {
        MOONGLOW(0, "While Above 80% Life:", ChatFormatting.AQUA, 3, "Deal 33% Max Health Damage", "Deal 15% Max Health Damage"),
        NOVACRON(1, "To Targets Below 50% Health:", ChatFormatting.LIGHT_PURPLE, 4, "Deal 25% Max Health Damage", "Deal 10% Max Health Damage"),
        AURORUS(2, "To Targets Above 50% Health:", ChatFormatting.GREEN, 4, "Deal 25% Max Health Damage", "Deal 10% Max Health Damage"),
        STARFIRE(3, "While Below 20% Life:", ChatFormatting.YELLOW, 3, "Deal 33% Max Health Damage", "Deal 20% Max Health Damage");

        private final int index;
        private final String conditionText;
        private final ChatFormatting damageColor;
        private final int bladeDivisor;
        private final String bladeDamageText;
        private final String bombDamageText;

        Form(
            int index,
            String conditionText,
            ChatFormatting damageColor,
            int bladeDivisor,
            String bladeDamageText,
            String bombDamageText
        ) {
            this.index = index;
            this.conditionText = conditionText;
            this.damageColor = damageColor;
            this.bladeDivisor = bladeDivisor;
            this.bladeDamageText = bladeDamageText;
            this.bombDamageText = bombDamageText;
        }

        int index() {
            return this.index;
        }

        String conditionText() {
            return this.conditionText;
        }

        ChatFormatting damageColor() {
            return this.damageColor;
        }

        int bladeDivisor() {
            return this.bladeDivisor;
        }

        String bladeDamageText() {
            return this.bladeDamageText;
        }

        String bombDamageText() {
            return this.bombDamageText;
        }

        /**
         * Wands reuse the bomb damage text; no separate wand text is stored.
         */
        String wandDamageText() {
            return this.bombDamageText;
        }

        /**
         * All comparisons are inclusive. A target at 10 of 20 health meets NOVACRON (10 <= 10) and
         * AURORUS (10 >= 10) alike, and an attacker at 18 of 20 meets MOONGLOW (18 >= 16).
         */
        boolean condition(LivingEntity attacker, LivingEntity target) {
            return switch (this) {
                case MOONGLOW -> attacker.getHealth() >= attacker.getMaxHealth() * 0.8F;
                case NOVACRON -> target.getHealth() <= target.getMaxHealth() * 0.5F;
                case AURORUS -> target.getHealth() >= target.getMaxHealth() * 0.5F;
                case STARFIRE -> attacker.getHealth() <= attacker.getMaxHealth() * 0.2F;
            };
        }

        @Nullable
        static Form fromItemId(String id) {
            if (id.startsWith("moonglow_")) {
                return MOONGLOW;
            }
            if (id.startsWith("novacron_")) {
                return NOVACRON;
            }
            if (id.startsWith("aurorus_")) {
                return AURORUS;
            }
            if (id.startsWith("starfire_")) {
                return STARFIRE;
            }
            return null;
        }
    }
}
