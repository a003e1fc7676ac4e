// Stand-in for NeoForge's payload registrar (host class): keeps each payload type with its codec, handler and direction, also by id where the packet distributor finds it (as the host's network registry does), for building and running the mod.
package net.neoforged.neoforge.network.registration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Every payload registered in this process, by id. */
    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new ConcurrentHashMap<>();
    /**
     * Kept but never compared; NeoForge checks it against the other side's when connecting.
     */
    private final String version;
    private final List<Registration<?>> registrations;

    /** Adds to the given list, shared by every registrar of one registration event. */
    public PayloadRegistrar(String version, List<Registration<?>> registrations) {
        this.version = version;
        this.registrations = registrations;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(version, type, codec, handler, Direction.TO_SERVER));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(version, type, codec, handler, Direction.TO_CLIENT));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(version, type, codec, handler, Direction.BOTH));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        if (registrations.stream().anyMatch(r -> r.type().id().equals(registration.type().id()))) {
            throw new IllegalStateException("Payload " + registration.type().id() + " is already registered");
        }
        registrations.add(registration);
        REGISTERED.put(registration.type().id(), registration);
        return this;
    }

    /** The registration of the payload type, or null when none is registered. */
    @Nullable
    public static Registration<?> registered(CustomPacketPayload.Type<?> type) {
        return REGISTERED.get(type.id());
    }

    public enum Direction {
        TO_SERVER,
        TO_CLIENT,
        BOTH
    }

    public record Registration<T extends CustomPacketPayload>(String version, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction) {
    }
}
