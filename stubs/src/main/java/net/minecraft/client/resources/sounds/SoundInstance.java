// Stand-in for the host's playing sound (host interface): plain.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    enum Attenuation {
        NONE,
        LINEAR
    }
}
