/*
 * Throwable weapon item that, on use, spawns a server-side projectile chosen by its Kind and marks
 * the stack as thrown. Its state lives in the stack's custom tag: an essence count, a thrown flag
 * that turns later uses into no-ops while it is nonzero, and the UUID of the current flight. use
 * reads and updates that tag, asks LegacyWorldContent for the projectile type, and hands the
 * projectile the owner, item id, essence and flight id through configureReturningWeapon.
 * appendHoverText reads essence from the tag to show it for the Mk2 trident.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

public class LegacyReturningWeaponItem extends Item {
    public static final String ESSENCE_TAG = "essence";
    public static final String FLIGHT_TAG = "returning_flight";
    public static final String EMPTY_TAG = "empty_data";
    /**
     * Essence at or above this turns the next Mk2 throw into an overdrive throw; 10 and 12 both
     * qualify, 9 does not.
     */
    public static final int FULL_ESSENCE = 10;

    /**
     * Chooses the projectile id, the item id handed to the projectile and the tooltip lines.
     */
    private final Kind kind;

    public LegacyReturningWeaponItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public final Kind kind() {
        return this.kind;
    }

    /**
     * True for any instance of this class, whatever its Kind.
     */
    public static boolean isRecoveredReturningWeapon(Item item) {
        return item instanceof LegacyReturningWeaponItem;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Essence, the thrown flag and the flight id are all stored on the stack, so they travel
        // with the item.
        CompoundTag data = LegacyItemStackData.getOrCreate(stack);

        // The weapon has already been thrown and is not back yet.
        if (data.getInt(EMPTY_TAG) != 0) {
            return InteractionResultHolder.pass(stack);
        }

        int essence = data.getInt(ESSENCE_TAG);
        // A Mk2 trident at full essence spends it all on a chaining throw.
        boolean overdrive = this.kind == Kind.INFINITY_TRIDENT_MK2 && essence >= FULL_ESSENCE;

        // The reset runs before the server check, so the stored essence drops to zero on whichever
        // side runs this.
        if (overdrive) {
            data.putInt(ESSENCE_TAG, 0);
        }

        // Spawning happens only on the server; on the client the stack is still marked thrown at
        // the end.
        if (level instanceof ServerLevel) {
            // Overdrive swaps in the "tridentmk2" projectile; otherwise the Kind's own id is used,
            // so both trident kinds use "trident".
            String projectileId = overdrive ? "tridentmk2" : this.kind.projectileId();
            EntityType<LegacyProjectile> projectileType = LegacyWorldContent.projectileType(projectileId);
            // A missing type or a failed create leaves projectile null: nothing spawns and no
            // sound plays, yet the stack is still marked thrown below.
            LegacyProjectile projectile = projectileType == null ? null : projectileType.create(level);

            if (projectile != null) {
                // A normal Mk2 throw with 7 essence passes 7 and a true flag; an overdrive throw
                // passes 0 and false, its essence already spent; other kinds pass 0 and false.
                int carriedEssence = this.kind == Kind.INFINITY_TRIDENT_MK2 && !overdrive ? essence : 0;
                boolean carriedOverdrive = this.kind == Kind.INFINITY_TRIDENT_MK2 && !overdrive;
                // The flight id is written to the stack only if the entity actually joins the
                // world.
                UUID flightId = UUID.randomUUID();
                projectile.configureReturningWeapon(player, this.kind.itemId(), carriedOverdrive, carriedEssence, flightId);
                // Starts 0.1 below eye height and moves along the unit look vector scaled to
                // length 2.0 per tick.
                projectile.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
                projectile.setDeltaMovement(player.getLookAngle().scale(2.0));
                if (((ServerLevel) level).addFreshEntity(projectile)) {
                    data.putUUID(FLIGHT_TAG, flightId);
                }
                // A null player makes the sound reach every nearby player, the thrower included.
                level.playSound(null, player.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }

        // Set on every use that passes the first check, even when no projectile spawned.
        data.putInt(EMPTY_TAG, 1);
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        switch (this.kind) {
            case RAZOR -> {
                tooltip.add(Component.literal("Throws out a returning disc.").withStyle(ChatFormatting.AQUA));
                tooltip.add(Component.literal("Deals 100% Max Health True Damage").withStyle(ChatFormatting.RED));
                tooltip.add(Component.literal("Darkborn").withStyle(ChatFormatting.DARK_AQUA));
            }
            case INFINITY_TRIDENT -> {
                tooltip.add(Component.literal("Throws out a returning trident.").withStyle(ChatFormatting.AQUA));
                tooltip.add(Component.literal("Deals 90% Health True Damage").withStyle(ChatFormatting.RED));
            }
            case INFINITY_TRIDENT_MK2 -> {
                tooltip.add(Component.literal("Throws out a returning trident.").withStyle(ChatFormatting.AQUA));
                tooltip.add(Component.literal("Deals 100% Health True Damage").withStyle(ChatFormatting.RED));
                tooltip.add(Component.literal("Builds up essence on each hit. At full essence, the next attack will chain between all nearby enemies").withStyle(ChatFormatting.GREEN));
                tooltip.add(Component.literal(String.format("%d essence stored", LegacyItemStackData.getOrCreate(stack).getInt(ESSENCE_TAG))).withStyle(ChatFormatting.DARK_PURPLE));
                tooltip.add(Component.literal("Aquatic").withStyle(ChatFormatting.DARK_AQUA));
            }
            case IONIC_CHAKRAM -> {
                tooltip.add(Component.literal("Throws a Chakram that splits into several upon collision.").withStyle(ChatFormatting.YELLOW));
                tooltip.add(Component.literal("Deals 33% Health True Damage").withStyle(ChatFormatting.RED));
                tooltip.add(Component.literal("Deals 75% Health True Damage Once Split").withStyle(ChatFormatting.GOLD));
                tooltip.add(Component.literal("Split rings remove 5 lives from multi-life creatures").withStyle(ChatFormatting.ITALIC));
                tooltip.add(Component.literal("Darkborn").withStyle(ChatFormatting.DARK_AQUA));
            }
        }
    }

    /**
     * Each constant pairs the item id passed to the projectile with the projectile id looked up in
     * LegacyWorldContent.
     */
    public enum Kind {
        RAZOR("razor_of_infinity", "recursor"),
        INFINITY_TRIDENT("infinity_trident", "trident"),
        INFINITY_TRIDENT_MK2("infinity_trident_mk2", "trident"),
        IONIC_CHAKRAM("ionic_chakram", "ionicchakram");

        private final String itemId;
        private final String projectileId;

        Kind(String itemId, String projectileId) {
            this.itemId = itemId;
            this.projectileId = projectileId;
        }

        public String itemId() {
            return this.itemId;
        }

        public String projectileId() {
            return this.projectileId;
        }
    }
}
