// Stand-in for NeoForge's packet distributor (host class): client and server share this process, so each payload goes through its codec to the handler registered for its type on the receiving side, for building and running the mod.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client to the current server, received by the server player that plays the client's player. */
    public static void sendToServer(CustomPacketPayload payload) {
        LocalPlayer client = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (client != null && server != null) {
            deliver(payload, server.getPlayerList().getPlayer(client.getUUID()), PayloadRegistrar.Direction.TO_SERVER);
        }
    }

    /** To the client of the player: received only when the client plays that player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        LocalPlayer client = Minecraft.getInstance().player;
        // Other players get nothing; NeoForge sends over the network.
        if (client != null && client.getUUID().equals(player.getUUID())) {
            deliver(payload, client, PayloadRegistrar.Direction.TO_CLIENT);
        }
    }

    /** To the client of every other player in the entity's level, all of whom track it here. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        // Counts every other player in the level, not only those tracking the entity.
        for (Player player : entity.level().players()) {
            if (player != entity && player instanceof ServerPlayer serverPlayer) {
                sendToPlayer(serverPlayer, payload);
            }
        }
    }

    /** The receiver's side handles what the codec reads back; its work runs at once. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, @Nullable Player receiver, PayloadRegistrar.Direction direction) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registered(payload.type());
        if (registration == null || registration.direction() != direction && registration.direction() != PayloadRegistrar.Direction.BOTH) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + direction);
        }
        if (receiver == null) {
            return;
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, payload);
        registration.handler().handle(registration.codec().decode(buffer), new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                // Runs at once here; NeoForge queues the work on the main thread.
                work.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
