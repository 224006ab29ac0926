/*
 * Adds the packet handler to a player's netty pipeline, removes it again, and creates custom anvil
 * menus for the v1_19_R1 server internals. The network connection is reached through
 * getConnection() here. injectPlayer and removePlayer must use the same handler name,
 * "player_profile_packet_handler".
 */
package ru.belrador.playerprofile.nms.v1_19_R1;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.INMSHandler;
import ru.belrador.playerprofile.nms.v1_19_R1.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_19_R1.network.PChannelHandler;

public class NMSHandler_v1_19_R1 implements INMSHandler {
    @Override
    public void injectPlayer(Player player) {
        final ServerPlayer ply = ((CraftPlayer) player).getHandle();
        final PChannelHandler pch = new PChannelHandler(ply);
        final ChannelPipeline pipeline = ply.connection.getConnection().channel.pipeline();
        if (pipeline == null) return;
        // Scans handlers in pipeline order and inserts ahead of the first Connection, so rename
        // packets reach the handler before vanilla code; with no Connection present, nothing is
        // added.
        for (String name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof Connection) {
                // A second injection for the same channel throws, since Netty does not allow
                // duplicate handler names.
                pipeline.addBefore(name, "player_profile_packet_handler", pch);
                return;
            }
        }
    }
    @Override
    public void removePlayer(Player player) {
        final Channel channel = ((CraftPlayer) player).getHandle().connection.getConnection().channel;
        if (channel == null) return;
        // Submitted to the channel's event loop so the pipeline changes on its own thread; errors
        // stay in the unused future.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("player_profile_packet_handler");
            return null;
        });
    }

    @Override
    public CustomAnvilContainer getCustomAnvil(Player player, String title) {
        return new ImplCustomAnvilContainer(player, title);
    }
}
