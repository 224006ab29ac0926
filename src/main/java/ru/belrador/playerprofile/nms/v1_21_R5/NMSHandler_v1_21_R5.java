/*
 * Hooks a per-player packet handler into each player's Netty pipeline and creates the custom anvil
 * menus. Both pipeline methods reach the channel by reflecting on the connection field that
 * ServerCommonPacketListenerImpl declares. injectPlayer inserts the handler under a fixed name,
 * and removePlayer removes it by that same name. injectPlayer should run once per connection,
 * because Netty rejects a second handler with the same name.
 */
package ru.belrador.playerprofile.nms.v1_21_R5;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.INMSHandler;
import ru.belrador.playerprofile.nms.v1_21_R5.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_21_R5.network.PChannelHandler;

/**
 * NMS Handler implementation
 */
public class NMSHandler_v1_21_R5 implements INMSHandler {

    @Override
    public void injectPlayer(Player player) {
        ServerPlayer ply = ((CraftPlayer) player).getHandle();
        PChannelHandler pch = new PChannelHandler(ply);

        ChannelPipeline pipeline = this.getPrivateChannelPipeline(ply.connection);
        if (pipeline == null) return;

        // Goes through the handlers in pipeline order and places the new one before the first
        // Connection handler, so inbound packets reach it first; if there is no Connection
        // handler, nothing is added.
        for (String name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof Connection) {
                pipeline.addBefore(name, "player_profile_packet_handler", pch);
                break;
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        Channel channel = this.getPrivateChannel(((CraftPlayer) player).getHandle().connection);
        if (channel == null) return;

        // The removal is submitted to the channel's own event loop, so it runs on the thread that
        // drives the pipeline; any failure stays inside the returned future, which is not checked.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("player_profile_packet_handler");
            return null;
        });
    }

    /**
     * Each call builds a new menu; opening it is left to the caller.
     */
    @Override
    public CustomAnvilContainer getCustomAnvil(Player player, String title) {
        return new ImplCustomAnvilContainer(player, title);
    }

    /**
     * Returns null after logging when the field is missing or access is denied, and callers stop
     * on null.
     */
    private ChannelPipeline getPrivateChannelPipeline(ServerGamePacketListenerImpl playerConnection) {
        try {
            Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);

            Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel.pipeline();
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            Bukkit.getLogger().severe("Error: Channel pipeline not found");
            return null;
        }
    }

    private Channel getPrivateChannel(ServerGamePacketListenerImpl playerConnection) {
        try {
            Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);

            Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel;
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            Bukkit.getLogger().severe("Error: Channel not found");
            return null;
        }
    }
}
