// Stand-in for Minecraft's sound categories (host class): plain, for building and running the mod.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only five of Minecraft's categories.
     */
    MASTER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS
}
