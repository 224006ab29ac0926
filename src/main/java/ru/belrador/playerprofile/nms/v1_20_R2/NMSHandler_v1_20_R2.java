/*
 * Provides this server version's hooks: injectPlayer adds a packet handler to the player's Netty
 * pipeline, removePlayer removes it by the same name, and getCustomAnvil builds a new anvil menu.
 * Both pipeline methods reach the channel through the listener's connection field by reflection
 * and return without action if that lookup fails.
 */
package ru.belrador.playerprofile.nms.v1_20_R2;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.INMSHandler;
import ru.belrador.playerprofile.nms.v1_20_R2.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_20_R2.network.PChannelHandler;

public class NMSHandler_v1_20_R2 implements INMSHandler {

    @Override
    public void injectPlayer(final Player player) {
        final ServerPlayer ply = ((CraftPlayer) player).getHandle();
        final PChannelHandler pch = new PChannelHandler(ply);
        final ChannelPipeline pipeline = this.getPrivateChannelPipeline(ply.connection);
        // The value is null only when reflection failed, which has already been logged.
        if (pipeline == null) return;
        // Вставляем обработчик перед первым обработчиком-соединением
        for (String name : pipeline.toMap().keySet()) {
            // The map follows pipeline order, so the handler sees decoded packets before the
            // Connection dispatches them; if no handler is a Connection, nothing is added.
            if (pipeline.get(name) instanceof Connection) {
                // Netty rejects a second handler with the same name, so call this once per player
                // until removePlayer runs.
                pipeline.addBefore(name, "player_profile_packet_handler", pch);
                break;
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        final Channel channel = this.getPrivateChannel(((CraftPlayer) player).getHandle().connection);
        if (channel == null) return;
        // The removal runs on the channel's own event loop, so the pipeline changes on its I/O
        // thread. Returning null makes the lambda a Callable, and if the handler is missing the
        // error stays in the future, which is not awaited.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("player_profile_packet_handler");
            return null;
        });
    }

    /**
     * Each call builds a fresh menu with a new container id; nothing is cached.
     */
    @Override
    public CustomAnvilContainer getCustomAnvil(Player player, String title) {
        return new ImplCustomAnvilContainer(player, title);
    }

    private ChannelPipeline getPrivateChannelPipeline(final ServerGamePacketListenerImpl playerConnection) {
        try {
            // The field is declared on the common listener class, a parent of the game listener,
            // so the lookup is done on that class.
            final Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);
            final Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel.pipeline();
        }
        catch (NoSuchFieldException | IllegalAccessException e) {
            Bukkit.getLogger().severe("Error: Channel pipeline not found");
            return null;
        }
    }

    private Channel getPrivateChannel(final ServerGamePacketListenerImpl playerConnection) {
        try {
            final Field privateNetworkManager = ServerCommonPacketListenerImpl.class.getDeclaredField("connection");
            privateNetworkManager.setAccessible(true);
            final Connection networkManager = (Connection) privateNetworkManager.get(playerConnection);
            return networkManager.channel;
        }
        catch (NoSuchFieldException | IllegalAccessException e) {
            Bukkit.getLogger().severe("Error: Channel not found");
            return null;
        }
    }
}
