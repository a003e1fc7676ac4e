/*
 * When a player logs in, a Netty inbound handler is inserted into that server player's connection
 * pipeline. It drops shift-key press command packets while the player rides a mount that
 * isRecoveredMultipleLivesMount accepts. The same handler is removed by name at logout. The
 * Connection is read by reflection, and if that lookup fails, neither install nor removal takes
 * place.
 */
package xol.lostinfinity.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import xol.lostinfinity.content.LegacyEntityDamageContracts;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyNetworkInjectionEvents {
    /**
     * Pipeline key shared by install and logout, so the same entry is found in both places and a
     * second copy is never added.
     */
    private static final String HANDLER_NAME = "lostinfinity_mount_dismount";

    private LegacyNetworkInjectionEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            install(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Connection connection = connection(player);
            if (connection == null) {
                return;
            }
            Channel channel = connection.channel();
            ChannelPipeline pipeline = channel.pipeline();
            if (pipeline.get(HANDLER_NAME) != null) {
                pipeline.remove(HANDLER_NAME);
            }
        }
    }

    private static void install(ServerPlayer player) {
        Connection connection = connection(player);
        if (connection == null) {
            return;
        }
        Channel channel = connection.channel();
        ChannelPipeline pipeline = channel.pipeline();
        if (pipeline.get(HANDLER_NAME) != null) {
            return;
        }

        ChannelInboundHandlerAdapter listener = new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                // Returning without calling super discards the packet, so no later handler sees
                // it. The vehicle is checked as each packet is read, not at install time.
                if (msg instanceof ServerboundPlayerCommandPacket command
                        && command.getAction() == ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY
                        && LegacyEntityDamageContracts.isRecoveredMultipleLivesMount(player.getVehicle())) {
                    return;
                }
                super.channelRead(ctx, msg);
            }
        };

        // Placed before "packet_handler" so it sees decoded packets before the game's handler; if
        // that name is absent, the handler goes to the end of the pipeline.
        if (pipeline.get("packet_handler") != null) {
            pipeline.addBefore("packet_handler", HANDLER_NAME, listener);
        } else {
            pipeline.addLast(HANDLER_NAME, listener);
        }
    }

    @Nullable
    private static Connection connection(ServerPlayer player) {
        try {
            // The lookup uses the declared field name "connection", and any reflective or runtime
            // failure returns null instead of throwing.
            Field connectionField = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            connectionField.setAccessible(true);
            return (Connection) connectionField.get(player.connection);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }
}
