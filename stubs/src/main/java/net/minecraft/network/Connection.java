// Stand-in for Minecraft's network connection (host class): a netty handler that keeps its channel and sends nothing, for building and running the mod.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends ChannelInboundHandlerAdapter {
    @Nullable
    private Channel channel;

    public Connection(PacketFlow receiving) {
    }

    @Override
    public void handlerAdded(ChannelHandlerContext context) {
        // Minecraft takes the channel in channelActive instead.
        channel = context.channel();
    }

    @Nullable
    public Channel channel() {
        return channel;
    }

    /** No network: the packet goes nowhere. */
    public void send(Packet<?> packet, @Nullable PacketSendListener listener) {
    }
}
