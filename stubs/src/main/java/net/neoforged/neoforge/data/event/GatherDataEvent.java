// Stand-in for NeoForge's data generation event (host class): fired only when data generation runs, plain, for building and running the mod.
package net.neoforged.neoforge.data.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class GatherDataEvent extends Event implements IModBusEvent {
    /**
     * Plain Object, not NeoForge's DataGenerator.
     */
    private final Object generator = new Object();
    private final Object existingFileHelper = new Object();

    /** The data generator; the stand-in has no providers to run. */
    public Object getGenerator() {
        return generator;
    }

    public Object getExistingFileHelper() {
        return existingFileHelper;
    }
}
