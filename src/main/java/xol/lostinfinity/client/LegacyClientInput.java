/*
 * Client-side input handling that turns three key bindings into server requests and plays a
 * periodic local sound for a held thunderbauble. Key events send item-mode and dismount requests.
 * The client tick drains armor set bonus presses and, every 20 player ticks, checks both hands for
 * the item. Each handler returns early while no player exists.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

import org.lwjgl.glfw.GLFW;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEntityDamageContracts;
import xol.lostinfinity.item.LegacyArmorItem;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;
import xol.lostinfinity.network.LegacyNetwork;

@EventBusSubscriber(modid = "lostinfinity", value = Dist.CLIENT)
public final class LegacyClientInput {
    public static final KeyMapping ITEM_MODE = new KeyMapping(
            "key.lostinfinity.item_mode.desc",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            "key.lostinfinity.category"
    );
    public static final KeyMapping ARMOR_SET_BONUS = new KeyMapping(
            "key.lostinfinity.armor_set_bonus.desc",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.lostinfinity.category"
    );
    public static final KeyMapping DISMOUNT = new KeyMapping(
            "key.lostinfinity.dismount.desc",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            "key.lostinfinity.category"
    );

    private LegacyClientInput() {
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (Minecraft.getInstance().player == null) {
            return;
        }
        // consumeClick takes one queued press per call, so each key event sends at most one
        // item-mode request.
        if (ITEM_MODE.consumeClick()) {
            LegacyNetwork.sendItemMode();
        }
        // The press is consumed before the vehicle check, so pressing while not riding a matching
        // mount is discarded rather than kept for later.
        if (DISMOUNT.consumeClick() && LegacyEntityDamageContracts.isRecoveredMultipleLivesMount(Minecraft.getInstance().player.getVehicle())) {
            LegacyNetwork.sendDismount();
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().player == null) {
            return;
        }
        // The loop drains every queued press, and presses made without a full set are dropped too,
        // so they cannot pile up.
        while (ARMOR_SET_BONUS.consumeClick()) {
            if (LegacyArmorItem.equippedFullSet(Minecraft.getInstance().player) != null) {
                LegacyNetwork.sendArmorSetBonus();
            }
        }
        // Once every 20 ticks, pulse the sound of a held thunderbauble
        if (Minecraft.getInstance().player.tickCount % 20 == 0) {
            playThunderBaublePulse(Minecraft.getInstance().player.getMainHandItem());
            // A thunderbauble in each hand plays the pulse twice on the same tick.
            playThunderBaublePulse(Minecraft.getInstance().player.getOffhandItem());
        }
    }

    private static void playThunderBaublePulse(ItemStack stack) {
        if (stack.getItem() instanceof LegacyRecoveredAbilityItem item && "thunderbauble".equals(item.getRecoveredId())) {
            SoundEvent sound = LegacyContent.sound("item_thunderbauble");
            // The sound lookup can return null, and then no sound plays.
            if (sound != null) {
                LegacyMovingSoundHandler.playLocal(sound, SoundSource.PLAYERS, 0.7F, 1.0F);
            }
        }
    }
}
