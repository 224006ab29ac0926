/*
 * Hooks a per-player packet handler into the connection pipeline, removes it again by name, and
 * creates the custom anvil menu for this server version.
 */
package ru.belrador.playerprofile.nms.v1_19_R2.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.INMSHandler;
import ru.belrador.playerprofile.nms.v1_19_R2.network.entity.ImplCustomAnvilContainer;
import ru.belrador.playerprofile.nms.v1_19_R2.network.network.PChannelHandler;

public class NMSHandler_v1_19_R2 implements INMSHandler {

    @Override
    public void injectPlayer(Player player) {
        ServerPlayer ply = ((CraftPlayer)player).getHandle();
        PChannelHandler pch = new PChannelHandler(ply);

        ChannelPipeline pipeline = ply.connection.getConnection().channel.pipeline();
        if (pipeline != null) {
            // Insert the handler right before the server's own connection handler
            for (String name : pipeline.toMap().keySet()) {
                if (pipeline.get(name) instanceof Connection) {
                    // Injecting twice fails, since Netty rejects a second handler under the same
                    // name.
                    pipeline.addBefore(name, "player_profile_packet_handler", pch);
                    return;
                }
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        Channel channel = ((CraftPlayer)player).getHandle().connection.getConnection().channel;
        if(channel != null) {
            // The removal runs later on the channel's event loop; a failure such as a missing
            // handler ends up in the returned future, which is ignored.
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
