/*
 * Adds a per-player Netty handler to the server connection so that incoming packets reach it
 * before the game's own Connection handler. It can remove that handler again and builds anvil
 * menus for this server build. injectPlayer and removePlayer both use the name
 * "player_profile_packet_handler", so removal targets only what injection added.
 */
package ru.belrador.playerprofile.nms.v1_17_R1;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.INMSHandler;
import ru.belrador.playerprofile.nms.v1_17_R1.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_17_R1.network.PChannelHandler;

public class NMSHandler_v1_17_R1 implements INMSHandler {
    @Override
    public void injectPlayer(Player player) {
        ServerPlayer ep = ((CraftPlayer) player).getHandle();
        var playerHandler = new PChannelHandler(ep);

        ChannelPipeline pipeline = ep.connection.connection.channel.pipeline();
        if (pipeline == null) {
            return;
        }
        // toMap lists handlers from head to tail. The handler goes just before the first
        // Connection, and break prevents a second insert. If no Connection is found, nothing is
        // added.
        for (var name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof Connection) {
                pipeline.addBefore(name, "player_profile_packet_handler", playerHandler);
                break;
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        Channel channel = ((CraftPlayer) player).getHandle().connection.connection.channel;
        if (channel != null) {
            // Removal runs as a task on the channel's event loop, so it is ordered with the
            // channel's own I/O work.
            channel.eventLoop().submit(() -> {
                channel.pipeline().remove("player_profile_packet_handler");
                return null;
            });
        }
    }

    @Override
    public CustomAnvilContainer getCustomAnvil(Player player, String title) {
        return new ImplCustomAnvilContainer(player, title);
    }
}
