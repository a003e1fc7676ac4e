// Stand-in for NeoForge's payload handler (host interface): handles one received payload, for building and running the mod.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
