/*
 * Version adapter that installs and removes a per-player packet handler in the player's Netty
 * pipeline and creates the custom anvil menu. The pipeline and channel come from the field named h
 * on the player's connection listener, read by reflection and cast to Connection. A failed lookup
 * logs an error, and the inject or remove call returns without doing anything. The handler is
 * registered under a fixed name, and removePlayer relies on that same name to find it.
 */
package ru.belrador.playerprofile.nms.v1_20_R1;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.Iterator;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.INMSHandler;
import ru.belrador.playerprofile.nms.v1_20_R1.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_20_R1.network.PChannelHandler;

public class NMSHandler_v1_20_R1 implements INMSHandler {

    @Override
    public void injectPlayer(Player player) {
        ServerPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PChannelHandler channelHandler = new PChannelHandler(entityPlayer);

        ChannelPipeline pipeline = getPrivateChannelPipeline(entityPlayer.connection);
        if (pipeline == null) return;

        // Scans the handler names for the first handler that is a Connection and inserts the new
        // handler right in front of it, so inbound packets pass through it first. If no handler is
        // a Connection, the pipeline is left as it was.
        Iterator<String> iterator = pipeline.toMap().keySet().iterator();

        while (iterator.hasNext()) {
            String handlerName = iterator.next();

            if (pipeline.get(handlerName) instanceof Connection) {
                pipeline.addBefore(handlerName, "player_profile_packet_handler", channelHandler);
                break;
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        Channel channel = getPrivateChannel(((CraftPlayer) player).getHandle().connection);
        if (channel == null) return;

        // Removal runs on the channel's event loop, not on the caller's thread. Returning null
        // makes the lambda a Callable for submit.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("player_profile_packet_handler");
            return null;
        });
    }

    @Override
    public CustomAnvilContainer getCustomAnvil(Player player, String title) {
        return new ImplCustomAnvilContainer(player, title);
    }


    private ChannelPipeline getPrivateChannelPipeline(ServerGamePacketListenerImpl playerConnection) {
        try {
            // Only fields declared directly on the listener's runtime class are found this way;
            // inherited fields are not searched.
            Field privateNetworkManager = playerConnection.getClass().getDeclaredField("h");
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
            Field privateNetworkManager = playerConnection.getClass().getDeclaredField("h");
            privateNetworkManager.setAccessible(true);

            Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel;

        } catch (NoSuchFieldException | IllegalAccessException e) {
            Bukkit.getLogger().severe("Error: Channel not found");
            return null;
        }
    }
}
