/*
 * One class backs both the ordinary elementium bows, built by ordinary with a fixed element
 * capacity, and the prime bow, built by prime. Stack data holds the selected element in
 * elements_data and, once cycled, the capacity in elements_stored. cycleMode advances the
 * selection, use reads it to pick a projectile id and shot pattern, and elementsProperty maps it
 * to a model value. Each server use that passes the cooldown writes the shared last-use stamp
 * before firing, and the bar reads it against the bow's own window.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

import xol.lostinfinity.client.LegacyBowClientExtensions;
import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Fires the element selected in elements_data (0 to elements_stored - 1); the prime bow always
 * fires an eight-shot prime volley. Ordinary bows cool down 500 ms, the prime bow 1000 ms.
 */
public final class LegacyElementiumBowItem extends Item {
    /**
     * ELEMENTS is parallel to PROJECTILES; both are indexed by elements_data.
     */
    private static final String[] ELEMENTS = {"Air", "Waves", "Earth", "Fire", "Shadow", "Blight", "Plague"};
    private static final String[] PROJECTILES = {"elementiumair", "elementiumwater", "elementiumearth", "elementiumfire",
            "elementiumshadow", "elementiumblight", "elementiumplague"};

    /**
     * Capacity given at construction. The prime bow has 0 and never cycles.
     */
    private final int elements;
    private final boolean prime;

    private LegacyElementiumBowItem(int elements, boolean prime, Properties properties) {
        super(properties.stacksTo(1));
        this.elements = elements;
        this.prime = prime;
    }

    public static LegacyElementiumBowItem ordinary(int elements, Properties properties) {
        return new LegacyElementiumBowItem(elements, false, properties);
    }

    public static LegacyElementiumBowItem prime(Properties properties) {
        return new LegacyElementiumBowItem(0, true, properties);
    }

    public int elementsStored() {
        return elements;
    }

    public boolean isPrime() {
        return prime;
    }

    /**
     * Feeds every cooldown check and the bar width.
     */
    private long cooldownMillis() {
        return prime ? 1000L : 500L;
    }

    public boolean cooldownActive(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownActive(stack, now, cooldownMillis());
    }

    public float cooldownProgress(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownProgress(stack, now, cooldownMillis());
    }

    /** Fills in a missing capacity, then advances the element, wrapping at the capacity. */
    public void cycleMode(ItemStack stack, Player player) {
        // The prime bow ignores the mode key entirely.
        if (prime) {
            return;
        }
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        if (!tag.contains("elements_stored")) {
            // The field's capacity is copied onto the stack on the first cycle, and later reads
            // prefer the stored value.
            tag.putInt("elements_stored", elements);
        }
        // Math.max stops a stored capacity of 0 or less from reaching floorMod, which would throw
        // on 0. With capacity 1 the selection stays at 0.
        int stored = Math.max(1, tag.getInt("elements_stored"));
        // Example: capacity 4 and selection 3 give floorMod(4, 4) = 0. A stored -1 also becomes 0.
        tag.putInt("elements_data", Math.floorMod(tag.getInt("elements_data") + 1, stored));
    }

    /** Selected element over the last index, cut (not rounded) to two decimals; 0 without a holder. */
    public float elementsProperty(ItemStack stack, @Nullable LivingEntity holder) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        // Uses the constructor's capacity, not elements_stored; a capacity of 1 or less always
        // reads 0.
        if (holder == null || tag == null || elements <= 1) {
            return 0.0F;
        }
        // Example: capacity 7 and selection 4 give 4 / 6 × 100 = 66.67, cut to 66, so 0.66.
        return (int) (tag.getInt("elements_data") / (float) (elements - 1) * 100.0F) / 100.0F;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        long now = System.currentTimeMillis();
        // Only the server stamps and fires.
        if (level.isClientSide || cooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        // Stamped before the mode checks, so every path below has spent the cooldown.
        tag.putLong(LegacyWallClockCooldown.LAST_USE_TAG, now);
        if (prime) {
            // The prime volley ignores elements_data and always fires eight shots at speed 2.0.
            fire(level, player, "elementiumprime", 8, 2.0F);
            return InteractionResultHolder.pass(stack);
        }
        int mode = tag.getInt("elements_data");
        // Stacks never cycled fall back to the constructor's capacity.
        int stored = tag.contains("elements_stored") ? tag.getInt("elements_stored") : elements;
        // An element outside the capacity still spends the cooldown but fires nothing.
        if (mode < 0 || mode >= Math.min(stored, PROJECTILES.length)) {
            return InteractionResultHolder.pass(stack);
        }
        // Air fires one shot at speed 4.0 and Waves an eight-shot volley at 2.0; every other
        // element fires one shot at 2.5. The bound above, taken with PROJECTILES.length, keeps
        // mode a valid index.
        switch (mode) {
            case 0 -> fire(level, player, PROJECTILES[0], 1, 4.0F);
            case 1 -> fire(level, player, PROJECTILES[1], 8, 2.0F);
            default -> fire(level, player, PROJECTILES[mode], 1, 2.5F);
        }
        return InteractionResultHolder.pass(stack);
    }

    /** A single shot flies straight along the look; a volley scatters each shot a little. */
    private static void fire(Level level, Player player, String projectileId, int count, float velocity) {
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(projectileId);
        // The loop never starts when the projectile type is unregistered. A null from create ends
        // the remaining shots.
        for (int index = 0; index < count && type != null; index++) {
            LegacyProjectile projectile = type.create(level);
            if (projectile == null) {
                return;
            }
            // Read on every pass, so each volley shot scatters from the same look vector.
            Vec3 direction = player.getLookAngle();
            if (count > 1) {
                // Each axis is nudged by up to ±0.1 and then renormalised, so the scale below
                // gives exactly the requested speed.
                direction = direction.add((level.random.nextDouble() - 0.5D) * 0.2D, (level.random.nextDouble() - 0.5D) * 0.2D,
                        (level.random.nextDouble() - 0.5D) * 0.2D).normalize();
            }
            projectile.setThrower(player);
            // Shots start at the player's eye height minus 0.1.
            projectile.setPos(player.getX(), player.getEyeY() - 0.1D, player.getZ());
            projectile.setDeltaMovement(direction.scale(velocity));
            level.addFreshEntity(projectile);
        }
    }

    /**
     * There is no getBarColor override, so the colour comes from the base Item.
     */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return cooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return LegacyZapperSupport.cooldownBarWidth(stack, System.currentTimeMillis(), cooldownMillis());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (prime) {
            tooltip.add(Component.literal("Fires ALL prior Elementium Elements at once.").withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.literal("Shoots a volley of eight prime arrows.").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.literal("A bow that can switch between elements.").withStyle(ChatFormatting.GOLD));
        // Mode and capacity lines show only once the stack carries data.
        if (LegacyItemStackData.has(stack)) {
            CompoundTag tag = LegacyItemStackData.get(stack);
            int mode = tag.getInt("elements_data");
            // A selection outside ELEMENTS shows "None" instead of indexing out of range.
            tooltip.add(Component.literal("Active Element: " + (mode >= 0 && mode < ELEMENTS.length ? ELEMENTS[mode] : "None"))
                    .withStyle(ChatFormatting.AQUA));
            // Reads 0 on stacks that were never cycled, since cycleMode is the only method here
            // that writes elements_stored.
            tooltip.add(Component.literal("Currently has " + tag.getInt("elements_stored") + " elements stored.")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Held, the bow is drawn with the bow arm pose, as the host does for its own bows. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        LegacyBowClientExtensions.initializeClient(consumer);
    }
}
