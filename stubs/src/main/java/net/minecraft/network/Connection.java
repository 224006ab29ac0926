// Stand-in for the Minecraft server class net.minecraft.network.Connection: written from this project's callers.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * The last handler of a player's channel: incoming packets that reach it are handled by the game,
 * outgoing packets go through the pipeline and, once out of the channel, are printed as received
 * by the player's client.
 */
public class Connection extends ChannelInboundHandlerAdapter {
    public Channel channel;
    private ServerGamePacketListenerImpl packetListener;

    public void setListener(ServerGamePacketListenerImpl packetListener) {
        this.packetListener = packetListener;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        channel = ctx.channel();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Only rename packets reach the game listener here. The server's Connection hands every
        // game packet to its listener.
        if (msg instanceof ServerboundRenameItemPacket rename && packetListener != null) {
            packetListener.handleRenameItem(rename);
        } else {
            ctx.fireChannelRead(msg);
        }
    }

    public void send(Packet packet) {
        // Dropped here. The server's Connection queues packets that are sent while it is not
        // connected.
        if (channel == null || !channel.isOpen()) {
            return;
        }
        channel.writeAndFlush(packet);
        tick();
    }

    /**
     * An embedded channel runs the tasks queued on its event loop (such as a pipeline change
     * submitted by a plug-in) only when asked: run them, then deliver what has left the channel.
     * The server calls this for every online player each tick, and for a quitting player after
     * PlayerQuitEvent, so a handler removal submitted by a plug-in takes effect.
     */
    public void tick() {
        if (!(channel instanceof EmbeddedChannel embedded)) {
            return;
        }
        embedded.runPendingTasks();
        Object out;
        while ((out = embedded.readOutbound()) != null) {
            deliver(out);
        }
    }

    /** The client receives a packet: print it; an open-screen packet retitles the open menu. */
    private void deliver(Object msg) {
        ServerPlayer player = packetListener.player;
        System.out.println("[" + player.getBukkitEntity().getName() + "] packet " + msg);
        if (msg instanceof ClientboundOpenScreenPacket open && open.containerId() == player.containerMenu.containerId) {
            player.containerMenu.setTitle(open.title());
        }
    }
}
