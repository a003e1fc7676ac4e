/*
 * Sword item for the four cthulhu sword kinds, each tied to an item id and a barrier flag from 1
 * to 4. On the client, swinging this exact item while the player is inside the cthulhu barrier
 * shell plays a forcefield sound. It also sends a barrier packet carrying the kind's flag, a
 * 20-tick cooldown and the first loaded cthulhu's entity id. Each hit costs one durability from
 * the main hand.
 */
package xol.lostinfinity.item;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.network.LegacyCthulhuSwordNetwork;

public final class LegacyCthulhuSwordItem extends SwordItem {
    private static final int BARRIER_COOLDOWN_TICKS = 20;

    private final Kind kind;

    private LegacyCthulhuSwordItem(Kind kind, Item.Properties properties) {
        // Diamond tier with 3.0 bonus damage and -2.4 attack speed, and the stack size is forced
        // to 1 whatever properties are passed in.
        super(
                Tiers.DIAMOND,
                properties
                        .stacksTo(1)
                        .attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3.0F, -2.4F))
        );
        this.kind = kind;
    }

    @Override
    @Deprecated
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        // Builds the same modifiers as the constructor, so both paths report identical stats.
        return SwordItem.createAttributes(Tiers.DIAMOND, 3.0F, -2.4F);
    }

    @Nullable
    static Item tryCreate(String id, Item.Properties properties) {
        // Returns null for any id outside the four kinds, so callers can tell that an id is not a
        // cthulhu sword.
        Kind kind = Kind.fromId(id);
        return kind == null ? null : new LegacyCthulhuSwordItem(kind, properties);
    }

    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (entity instanceof Player player) {
            this.checkHittingBarrier(player);
        }
        // Returning false lets the normal swing go on after the barrier check.
        return false;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
        return true;
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public Kind kind() {
        return this.kind;
    }

    public boolean hasCorrectMainHandAndBarrier(Player player) {
        // Compares against this exact instance, so each kind matches only its own item.
        return player.getMainHandItem().getItem() == this && LegacyCthulhuBarrierState.isHittingBarrier(player);
    }

    private void checkHittingBarrier(Player player) {
        if (player.getMainHandItem().getItem() != this) {
            return;
        }
        // Only the client plays the sound and sends the packet, with pitch varying from 0.8 up to
        // 1.2.
        if (player.level().isClientSide && LegacyCthulhuBarrierState.isHittingBarrier(player)) {
            player.level().playSound(
                    player,
                    player.blockPosition(),
                    LegacyContent.sound("forcefield_hit"),
                    SoundSource.PLAYERS,
                    1.0F,
                    0.8F + player.level().random.nextFloat() * 0.4F
            );
            var cthulhu = LegacyCthulhuBarrierState.firstLoadedCthulhu(player.level());
            // The registry is read again here, apart from the barrier check, so no packet is sent
            // if no cthulhu is loaded by then.
            if (cthulhu != null) {
                LegacyCthulhuSwordNetwork.sendBarrierPacket(this.kind.packetFlag(), BARRIER_COOLDOWN_TICKS, cthulhu.getId());
            }
        }
    }

    public enum Kind {
        BALANCE("cthulhu_sword_of_balance", 1),
        WAR("cthulhu_sword_of_war", 2),
        PEACE("cthulhu_sword_of_peace", 3),
        UNCERTAINTY("cthulhu_sword_of_uncertainty", 4);

        private final String id;
        private final int packetFlag;

        Kind(String id, int packetFlag) {
            this.id = id;
            this.packetFlag = packetFlag;
        }

        public String id() {
            return this.id;
        }

        public int packetFlag() {
            return this.packetFlag;
        }

        @Nullable
        static Kind fromId(String id) {
            // Matching is exact and case-sensitive against the ids in the constants above.
            return switch (id) {
                case "cthulhu_sword_of_balance" -> BALANCE;
                case "cthulhu_sword_of_war" -> WAR;
                case "cthulhu_sword_of_peace" -> PEACE;
                case "cthulhu_sword_of_uncertainty" -> UNCERTAINTY;
                default -> null;
            };
        }
    }
}
