/*
 * Hooks packet interception into each player's Netty pipeline and builds custom anvil menus for
 * this server version. Both injectPlayer and removePlayer reach the player's Connection by
 * reflection, because the field is declared privately on ServerCommonPacketListenerImpl.
 * injectPlayer puts a PChannelHandler just ahead of the Connection handler, so the handler sees
 * packets before the game does. removePlayer later takes that handler out by the same fixed name.
 */
package ru.belrador.playerprofile.nms.v1_20_R3;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.INMSHandler;
import ru.belrador.playerprofile.nms.v1_20_R3.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_20_R3.network.PChannelHandler;

public class NMSHandler_v1_20_R3 implements INMSHandler {

    @Override
    public void injectPlayer(Player player) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        PChannelHandler channelHandler = new PChannelHandler(serverPlayer);
        ChannelPipeline pipeline = getPrivateChannelPipeline(serverPlayer.connection);
        // A null pipeline means the reflective lookup failed and was already logged. The player
        // then goes without interception.
        if (pipeline == null) return;
        // Handlers are checked in pipeline order. The new handler goes before the first Connection
        // found, and the loop stops so it is added only once. If no Connection exists, nothing is
        // added.
        for (String name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof Connection) {
                pipeline.addBefore(name, "player_profile_packet_handler", channelHandler);
                break;
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        Channel channel = getPrivateChannel(((CraftPlayer) player).getHandle().connection);
        if (channel != null) {
            // The pipeline is changed on the channel's own event loop. The returned future is not
            // awaited, so removal completes after this method returns.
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

    private ChannelPipeline getPrivateChannelPipeline(ServerGamePacketListenerImpl playerConnection) {
        try {
            // getDeclaredField only sees fields declared on the class itself, so the lookup uses
            // the superclass that declares connection.
            Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);
            Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel.pipeline();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Bukkit.getLogger().severe("Error: Channel pipeline not found");
            return null;
        }
    }

    /**
     * This does the same reflective read as getPrivateChannelPipeline but returns the Channel
     * itself. removePlayer needs the Channel to reach its event loop.
     */
    private Channel getPrivateChannel(ServerGamePacketListenerImpl playerConnection) {
        try {
            Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);
            Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Bukkit.getLogger().severe("Error: Channel not found");
            return null;
        }
    }
}
