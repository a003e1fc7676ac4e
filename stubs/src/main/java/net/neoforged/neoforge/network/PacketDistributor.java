// Stand-in for NeoForge's packet distributor (host class): no networking, so every payload goes nowhere, for building and running the mod.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
    }
}
