// Stand-in for the host's sound that updates every tick (host interface): plain.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    void tick();
}
