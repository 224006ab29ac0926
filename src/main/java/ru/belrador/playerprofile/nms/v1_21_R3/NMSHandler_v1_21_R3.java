/*
 * Version adapter that hooks a packet handler into a player's Netty channel and builds custom
 * anvil menus. The pipeline and the channel are both reached by reflection on the private
 * connection field of ServerCommonPacketListenerImpl. Each lookup logs and returns null on
 * failure, which turns injectPlayer or removePlayer into a no-op. The handler is added and removed
 * under the same fixed name, player_profile_packet_handler, so removal can only find it after
 * injection.
 */
package ru.belrador.playerprofile.nms.v1_21_R3;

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
import ru.belrador.playerprofile.nms.v1_21_R3.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_21_R3.network.PChannelHandler;

public class NMSHandler_v1_21_R3 implements INMSHandler {

    @Override
    public void injectPlayer(Player player) {
        ServerPlayer ply = ((CraftPlayer) player).getHandle();
        PChannelHandler pch = new PChannelHandler(ply);

        ChannelPipeline pipeline = getPrivateChannelPipeline(ply.connection);
        if (pipeline != null) {
            // Insert our handler right before the connection's own handler
            for (String key : pipeline.toMap().keySet()) {
                if (pipeline.get(key) instanceof Connection) {
                    pipeline.addBefore(key, "player_profile_packet_handler", pch);
                    break;
                }
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        Channel channel = getPrivateChannel(((CraftPlayer) player).getHandle().connection);
        // The pipeline change is submitted to the channel's own event loop instead of running on
        // the calling thread; an exception from remove ends up in the returned future, not in this
        // method.
        if (channel != null) channel.eventLoop().submit(() -> channel.pipeline().remove("player_profile_packet_handler"));
    }

    @Override
    public CustomAnvilContainer getCustomAnvil(Player player, String title) {
        return new ImplCustomAnvilContainer(player, title);
    }

    private ChannelPipeline getPrivateChannelPipeline(ServerGamePacketListenerImpl playerConnection) {
        try {
            // The field is looked up on the superclass that declares it, because getDeclaredField
            // does not search inherited fields.
            Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);
            Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel.pipeline();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Bukkit.getLogger().severe("Error: Channel pipeline not found");
            return null;
        }
    }

    private Channel getPrivateChannel(ServerGamePacketListenerImpl playerConnection)  {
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
