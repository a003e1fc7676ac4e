/*
 * Runs a throw for one knife kind fixed per item instance: single knives spend one use from a
 * per-stack counter and launch one projectile of their own form, while Cluster Knives check and
 * then stamp the stack's last-use time and launch six knives with random forms. The cooldown check
 * in use and the durability-bar methods all read that same last-use time against the one 500 ms
 * constant. Projectiles are created only on the server, but the counter and the last-use stamp are
 * written on whichever side runs use.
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
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * A galaxy throwing knife stack holds 500 throws in its Knives counter and is used up with the
 * last one. Cluster Knives throw six doubled knives of random forms instead, on a 500 ms
 * per-stack wall-clock cooldown, and are never used up.
 */
public final class LegacyGalaxyKnifeItem extends Item implements LegacyWallClockCooldown {
    /**
     * Counter key; the tooltip shows the remaining count only once this key exists on the stack.
     */
    private static final String KNIVES_TAG = "Knives";
    private static final int FULL_KNIFE_COUNT = 500;
    private static final long CLUSTER_COOLDOWN_MILLIS = 500L;

    /**
     * The form number is what configureGalaxyKnife receives; Cluster's -1 is never passed, because
     * cluster throws pick forms 0 to 3 at random.
     */
    public enum Kind {
        MOONGLOW(0, "Deals 20% max health damage while you are at 80% health or more."),
        NOVACRON(1, "Deals 15% max health damage to targets at 50% health or less."),
        AURORUS(2, "Deals 15% max health damage to targets at 50% health or more."),
        STARFIRE(3, "Deals 25% max health damage while you are at 20% health or less."),
        CLUSTER(-1, "Throws six knives of random forms, each dealing double damage.");

        private final int form;
        private final String description;

        Kind(int form, String description) {
            this.form = form;
            this.description = description;
        }
    }

    /**
     * Decides for this item instance whether use takes the counter path or the cluster path.
     */
    private final Kind kind;

    public LegacyGalaxyKnifeItem(Kind kind, Properties properties) {
        super(properties.stacksTo(1));
        this.kind = kind;
    }

    /** Only Cluster Knives have a cooldown; the single knives have none to reduce. */
    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        // Returns the same 500 ms constant that use and the bar methods compare against.
        return kind == Kind.CLUSTER ? CLUSTER_COOLDOWN_MILLIS : 0L;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        if (kind == Kind.CLUSTER) {
            // Checked against the stamp written just below, so a second use inside 500 ms does
            // nothing.
            if (LegacyZapperSupport.cooldownActive(stack, now, CLUSTER_COOLDOWN_MILLIS)) {
                return InteractionResultHolder.pass(stack);
            }
            // Stamped on both sides, since use runs on client and server; throwKnife spawns only
            // on the server.
            LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
            // nextInt(4) yields 0 to 3, the forms of the four single kinds, and each knife draws
            // its own, so forms can repeat.
            for (int index = 0; index < 6; index++) {
                throwKnife(level, player, level.random.nextInt(4), true);
            }
            return InteractionResultHolder.pass(stack);
        }
        // Only a stack without any data starts full; a stack that already carries other data but
        // no counter reads 0 and is used up by its next throw.
        if (!LegacyItemStackData.has(stack)) {
            LegacyItemStackData.getOrCreate(stack).putInt(KNIVES_TAG, FULL_KNIFE_COUNT);
        }
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        // Worked example: a fresh stack is set to 500, and its first throw stores 499; the 500th
        // throw stores 0.
        int knives = tag.getInt(KNIVES_TAG) - 1;
        tag.putInt(KNIVES_TAG, knives);
        throwKnife(level, player, kind.form, false);
        // With a stack size of 1, shrink(1) empties the held stack; a counter already below zero
        // also ends up here.
        if (knives <= 0) {
            stack.shrink(1);
        }
        return InteractionResultHolder.pass(stack);
    }

    /** Launched at twice the unit look vector, plus the thrower's own motion while airborne. */
    private static void throwKnife(Level level, Player player, int form, boolean doubled) {
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("galaxyknife");
        // No knife is made on the client or when the projectile type is not registered, and the
        // method then returns without effect.
        LegacyProjectile knife = level.isClientSide || type == null ? null : type.create(level);
        if (knife == null) {
            return;
        }
        knife.configureGalaxyKnife(player, form, doubled);
        knife.setPos(player.getX(), player.getEyeY() - 0.1D, player.getZ());
        // Motion is inherited only while airborne. Example: looking along +Z gives (0, 0, 2); with
        // airborne motion (0.3, -0.1, 0) the knife starts at (0.3, -0.1, 2).
        Vec3 inherited = player.onGround() ? Vec3.ZERO : player.getDeltaMovement();
        knife.setDeltaMovement(player.getLookAngle().normalize().scale(2.0D).add(inherited));
        level.addFreshEntity(knife);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Single knives never show a bar; Cluster Knives show it only while their cooldown runs.
        return kind == Kind.CLUSTER && LegacyZapperSupport.cooldownActive(stack, System.currentTimeMillis(), CLUSTER_COOLDOWN_MILLIS);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Only Cluster Knives ever show the bar, so this width is drawn only for them.
        return LegacyZapperSupport.cooldownBarWidth(stack, System.currentTimeMillis(), CLUSTER_COOLDOWN_MILLIS);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(kind.description).withStyle(ChatFormatting.GOLD));
        CompoundTag tag = LegacyItemStackData.get(stack);
        // Cluster Knives have no counter, and single knives show the line only after their first
        // throw has written the key.
        if (kind != Kind.CLUSTER && tag != null && tag.contains(KNIVES_TAG)) {
            tooltip.add(Component.literal("Knives Remaining: " + tag.getInt(KNIVES_TAG)).withStyle(ChatFormatting.RED));
        }
    }
}
