// Stand-in for NeoForge's capability registration event (host class): fired on the mod bus, plain, for building and running the mod.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            // A second provider for the same block replaces the first here; NeoForge keeps both.
            capability.providers.put(block, provider);
        }
    }
}
