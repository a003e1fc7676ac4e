// Stand-in for NeoForge's payload registration event (host class): fired on the mod bus, collects every payload registered, for building and running the mod.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    private final List<PayloadRegistrar.Registration<?>> payloads = new ArrayList<>();

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version, payloads);
    }

    /** Every payload registered through this event's registrars, in order. */
    public List<PayloadRegistrar.Registration<?>> payloads() {
        return payloads;
    }
}
