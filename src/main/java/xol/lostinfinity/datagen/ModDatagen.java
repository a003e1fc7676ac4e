/*
 * Subscribes to the mod bus for data gathering; the handler reads the event's generator and
 * existing-file helper.
 */
package xol.lostinfinity.datagen;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.data.event.GatherDataEvent;

@EventBusSubscriber(modid = "lostinfinity", bus = EventBusSubscriber.Bus.MOD)
public class ModDatagen {
    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        event.getGenerator();
        event.getExistingFileHelper();
    }
}
