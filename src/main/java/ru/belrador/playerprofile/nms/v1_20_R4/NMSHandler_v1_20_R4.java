/*
 * Inserts a packet handler into a player's Netty pipeline, removes it again, and builds custom
 * anvil menus. injectPlayer reads the player's Connection through reflection and adds a
 * PChannelHandler just before it under the name "player_profile_packet_handler". removePlayer
 * removes that same name on the channel's event loop, so removal only finds a handler if
 * injectPlayer ran first for that connection.
 */
package ru.belrador.playerprofile.nms.v1_20_R4;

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
import ru.belrador.playerprofile.nms.v1_20_R4.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_20_R4.network.PChannelHandler;

@SuppressWarnings("all")
public class NMSHandler_v1_20_R4 implements INMSHandler {

	@Override
	public void injectPlayer(Player player) {
		// The cast requires a CraftBukkit player. getHandle gives the server-side ServerPlayer,
		// and its connection field is the game packet listener that the reflection helpers read.
		ServerPlayer ply = ((CraftPlayer) player).getHandle();
		PChannelHandler pch = new PChannelHandler(ply);
        ChannelPipeline pipeline = getPrivateChannelPipeline(ply.connection);
        if (pipeline != null) {
            // Handlers are walked in pipeline order, and the first one that is the Connection
            // itself becomes the anchor. Because the new handler sits before it, each decoded
            // inbound packet reaches PChannelHandler before Connection dispatches it. If no
            // Connection entry exists, nothing is added and no error is reported.
            for (String name : pipeline.toMap().keySet()) {
                if (pipeline.get(name) instanceof Connection) {
                    pipeline.addBefore(name, "player_profile_packet_handler", pch);
                    // Stopping after one insertion matters because Netty rejects a second handler
                    // with the same name in one pipeline.
                    break;
                }
            }
        }
	}
	
	@Override
	public void removePlayer(final Player player) {
		Channel channel = getPrivateChannel(((CraftPlayer) player).getHandle().connection);
        if (channel != null) {
            // The removal runs as a task on the channel's own event loop, so it does not change
            // the pipeline while that loop is handling the channel. The Callable form returns null
            // only to satisfy submit.
            channel.eventLoop().submit(() -> {
            	channel.pipeline().remove("player_profile_packet_handler");
            	return null;
            });
        }
	}
	
	@Override
	public CustomAnvilContainer getCustomAnvil(Player player, String title) {
		// A new container is built on every call, and no instance is cached here.
		return new ImplCustomAnvilContainer(player, title);
	}
	
	private ChannelPipeline getPrivateChannelPipeline(ServerGamePacketListenerImpl playerConnection) {
        try {
            // The connection field is looked up by its name on the common listener class. If
            // the lookup fails, the method logs and returns null.
            Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);
            Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel.pipeline();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Bukkit.getLogger().severe("Error: Channel pipeline not found");
            return null;
        }
    }
	
	private Channel getPrivateChannel(ServerGamePacketListenerImpl playerConnection) {
        try {
            // This uses the same lookup as getPrivateChannelPipeline, but returns the channel
            // itself so work can be scheduled on its event loop.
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
