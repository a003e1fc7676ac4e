// Stand-in for Minecraft's player command packet (host class): plain, for building and running the mod.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ServerboundPlayerCommandPacket implements Packet<Object> {
    private final Action action;

    public ServerboundPlayerCommandPacket(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public enum Action {
        PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY
    }
}
