/*
 * Registers a client-to-server payload carrying three ints (flag, value, entity id) and applies it
 * on the server as a barrier cooldown on the loaded cthulhu mob. The client calls
 * sendBarrierPacket, and the codec writes the three ints in a fixed order. The registered handler
 * queues work and passes the decoded fields to handleBarrierPacket. That method checks the player,
 * the held sword and the target entity before calling setBarrierCooldown.
 */
package xol.lostinfinity.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.item.LegacyCthulhuBarrierState;
import xol.lostinfinity.item.LegacyCthulhuSwordItem;

@EventBusSubscriber(modid = "lostinfinity", bus = EventBusSubscriber.Bus.MOD)
public final class LegacyCthulhuSwordNetwork {
    /**
     * Version string given to the payload registrar for every payload registered here.
     */
    private static final String PROTOCOL = "1";

    private LegacyCthulhuSwordNetwork() {
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        // enqueueWork runs the handling as queued work instead of inline in the receive callback;
        // a context player that is not a ServerPlayer is ignored.
        registrar.playToServer(BarrierPacket.TYPE, BarrierPacket.CODEC, (payload, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                handleBarrierPacket(player, payload.flag(), payload.value(), payload.entityId());
            }
        }));
    }

    public static void sendBarrierPacket(int flag, int value, int entityId) {
        PacketDistributor.sendToServer(new BarrierPacket(flag, value, entityId));
    }

    public static void handleBarrierPacket(ServerPlayer player, int flag, int value, int entityId) {
        // Only flags 1 to 4 and a value of exactly 20 pass, so flag 5 or value 19 is dropped
        // silently.
        if (player == null || !player.isAlive() || flag < 1 || flag > 4 || value != 20) {
            return;
        }
        // The sent flag must equal the packetFlag of the sword kind held in the main hand, and the
        // player must currently be hitting the barrier.
        if (!(player.getMainHandItem().getItem() instanceof LegacyCthulhuSwordItem sword)
                || sword.kind().packetFlag() != flag
                || !LegacyCthulhuBarrierState.isHittingBarrier(player)) {
            return;
        }

        Entity entity = player.level().getEntity(entityId);
        LegacyMob loadedCthulhu = LegacyCthulhuBarrierState.firstLoadedCthulhu(player.level());
        // The id must resolve to the same instance that firstLoadedCthulhu returns, not removed
        // and with recovered id "cthulhu". An id naming any other mob changes nothing.
        if (entity instanceof LegacyMob mob && mob == loadedCthulhu && !mob.isRemoved() && "cthulhu".equals(mob.getRecoveredId())) {
            LegacyCthulhuBarrierState.setBarrierCooldown(mob, flag, value);
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }

    private record BarrierPacket(int flag, int value, int entityId) implements CustomPacketPayload {
        private static final Type<BarrierPacket> TYPE = new Type<>(LegacyCthulhuSwordNetwork.id("cthulhu_barrier"));
        /**
         * The reader must consume fields in the writer's order; constructor arguments evaluate
         * left to right, so the three readInt calls fill flag, value and entityId in turn.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, BarrierPacket> CODEC = StreamCodec.of(
                (buffer, packet) -> {
                    buffer.writeInt(packet.flag);
                    buffer.writeInt(packet.value);
                    buffer.writeInt(packet.entityId);
                },
                buffer -> new BarrierPacket(buffer.readInt(), buffer.readInt(), buffer.readInt())
        );

        @Override
        public Type<BarrierPacket> type() {
            return TYPE;
        }
    }
}
