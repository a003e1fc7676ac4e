// Stand-in for NeoForge's input events (host class): plain; nothing here posts them or reads the key back.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
    }
}
