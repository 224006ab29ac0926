/*
 * Attaches and detaches a named Netty handler on a player's connection, and creates anvil
 * containers for this server version. injectPlayer and removePlayer share the handler name, so
 * removal only finds the handler after injection. Both methods reach the channel through the
 * private connection field, which they read by reflection.
 */
package ru.belrador.playerprofile.nms.v1_21_R2;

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
import ru.belrador.playerprofile.nms.v1_21_R2.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_21_R2.network.PChannelHandler;

public class NMSHandler_v1_21_R2 implements INMSHandler {
    @Override
    public void injectPlayer(Player player) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        PChannelHandler handler = new PChannelHandler(serverPlayer);
        ChannelPipeline pipeline = getPrivateChannelPipeline(serverPlayer.connection);
        if (pipeline != null) {
            // The map lists handlers in pipeline order, and ours goes right before the first one
            // that is the Connection, so it sees decoded inbound packets before the server handles
            // them; if none matches, or the pipeline is null, nothing is added.
            for (String name : pipeline.toMap().keySet()) {
                if (pipeline.get(name) instanceof Connection) {
                    // Netty rejects a second handler with the same name, so each player must be
                    // injected only once per connection.
                    pipeline.addBefore(name, "player_profile_packet_handler", handler);
                    return;
                }
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        Channel channel = getPrivateChannel(((CraftPlayer) player).getHandle().connection);
        if (channel != null) {
            // The removal runs on the channel's own event loop, where the pipeline is handled.
            channel.eventLoop().submit(() -> {
                channel.pipeline().remove("player_profile_packet_handler");
                return null;
            });
        }
    }

    @Override
    public CustomAnvilContainer getCustomAnvil(Player player, String title) {
        // Each call builds a new container with the player's next container id.
        return new ImplCustomAnvilContainer(player, title);
    }

    private ChannelPipeline getPrivateChannelPipeline(ServerGamePacketListenerImpl playerConnection) {
        try {
            // Field "connection" is read by reflection to get the player's Connection; on failure
            // null is returned and nothing is injected or removed.
            Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);
            Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel.pipeline();
        } catch (NoSuchFieldException | IllegalAccessException exception) {
            Bukkit.getLogger().severe("Error: Channel pipeline not found");
            return null;
        }
    }

    private Channel getPrivateChannel(ServerGamePacketListenerImpl playerConnection) {
        try {
            // Does the same reflective lookup as the pipeline getter, but returns the channel
            // itself for removal.
            Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);
            Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel;
        } catch (NoSuchFieldException | IllegalAccessException exception) {
            Bukkit.getLogger().severe("Error: Channel not found");
            return null;
        }
    }
}
