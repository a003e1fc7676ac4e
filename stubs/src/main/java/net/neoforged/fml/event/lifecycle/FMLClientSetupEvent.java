// Stand-in for FML's client set-up event (host class): fired on the mod bus on the client, plain, for building and running the mod.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    /** Runs the work now: the stand-in fires set-up on the main thread. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
