// Stand-in for Minecraft's text color (host class): an RGB value, plain, for building and running the mod.
package net.minecraft.network.chat;

public record TextColor(int value) {
    public int getValue() {
        return value;
    }
}
