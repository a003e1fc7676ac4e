/*
 * Consumable pod that, when used, changes blocks in a 7×7×7 cube centred on the player, plays a
 * sound and flame particles, and uses up one item. By default it turns honey_gel into
 * honey_gel_empty. When isExtremelyHot returns true, it instead sets ACTIVE on fungal_blockage
 * blocks and costs the user a third of their maximum health. Block changes, damage and effects run
 * only on the server.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyFungalBlockageBlock;
import xol.lostinfinity.content.LegacyParticleEffects;

public class LegacyHotPodItem extends Item {
    public LegacyHotPodItem(Properties properties) {
        super(properties);
    }

    /**
     * Selects both the block behaviour in use and the tooltip text; it is false here, so this
     * class takes the honey-gel path.
     */
    protected boolean isExtremelyHot() {
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            if (isExtremelyHot()) {
                meltFungalBlockage(level, player);
                // The user pays 0.33 of their own maximum health, for example 6.6 out of 20.
                LegacyEffectEvents.dealTrueDamageResult(null, player, player.getMaxHealth() * 0.33F, Set.of());
            } else {
                meltHoneyGel(level, player);
            }
            playEffects(player);
        }
        // Runs on both client and server, outside the isClientSide check.
        stack.shrink(1);
        return InteractionResultHolder.pass(stack);
    }

    private static void meltHoneyGel(Level level, Player player) {
        Block solid = LegacyContent.block("honey_gel");
        Block empty = LegacyContent.block("honey_gel_empty");
        // If either block lookup returns null, nothing is changed.
        if (solid == null || empty == null) {
            return;
        }
        for (BlockPos pos : cubeAround(player.blockPosition())) {
            if (level.getBlockState(pos).is(solid)) {
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(pos, empty.defaultBlockState(), 3);
            }
        }
    }

    private static void meltFungalBlockage(Level level, Player player) {
        Block block = LegacyContent.block("fungal_blockage");
        // The instanceof test also rejects null and guarantees the ACTIVE property exists on this
        // block's states.
        if (!(block instanceof LegacyFungalBlockageBlock)) {
            return;
        }
        for (BlockPos pos : cubeAround(player.blockPosition())) {
            BlockState state = level.getBlockState(pos);
            if (state.is(block)) {
                // Starts from the current state, so other properties are kept and only ACTIVE
                // changes.
                level.setBlock(pos, state.setValue(LegacyFungalBlockageBlock.ACTIVE, true), 3);
            }
        }
    }

    private static Iterable<BlockPos> cubeAround(BlockPos center) {
        // Both corners are inclusive, so offsets -3..3 give 7 positions per axis, 343 in all; the
        // returned positions are mutable and should be used at once, not stored.
        return BlockPos.betweenClosed(center.offset(-3, -3, -3), center.offset(3, 3, 3));
    }

    private static void playEffects(Player player) {
        if (player.level() instanceof ServerLevel serverLevel) {
            SoundEvent sound = LegacyContent.sound("hot_pod");
            if (sound != null) {
                serverLevel.playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            // Particles are centred at half the player's bounding-box height.
            LegacyParticleEffects.sendNamed(serverLevel, "flame_large", player.getX(), player.getY() + player.getBbHeight() / 2.0, player.getZ(), 13, 1.0, 0.0, 1.0, 0.3);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(isExtremelyHot() ? "An extremely hot pod good for melting very thick goo-ey substances." : "Good for melting goo-ey substances.").withStyle(ChatFormatting.GOLD));
    }
}
