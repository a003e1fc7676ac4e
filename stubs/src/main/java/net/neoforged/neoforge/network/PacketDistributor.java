// Stand-in for NeoForge's packet distributor (host class): records every payload sent and its target, no networking, for building and running the mod.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    private static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<>());

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        SENT.add(new Sent("server", payload));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        SENT.add(new Sent(player, payload));
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        SENT.add(new Sent(entity, payload));
    }

    /** Every payload sent so far, oldest first. */
    public static List<Sent> sent() {
        return SENT;
    }

    /** A payload and where it went: "server", a player, or the entity whose trackers receive it. */
    public record Sent(Object target, CustomPacketPayload payload) {
    }
}
