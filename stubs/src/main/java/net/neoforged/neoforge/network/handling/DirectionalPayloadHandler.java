// Stand-in for NeoForge's directional payload handler (host class): picks the client or server handler by the receiving side, for building and running the mod.
package net.neoforged.neoforge.network.handling;

public record DirectionalPayloadHandler<T>(IPayloadHandler<T> clientSide, IPayloadHandler<T> serverSide) implements IPayloadHandler<T> {
    @Override
    public void handle(T payload, IPayloadContext context) {
        (context.player().level().isClientSide() ? clientSide : serverSide).handle(payload, context);
    }
}
