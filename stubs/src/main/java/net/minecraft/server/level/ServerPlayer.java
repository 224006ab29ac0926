// Stand-in for the Minecraft server class net.minecraft.server.level.ServerPlayer: written from this project's callers.
package net.minecraft.server.level;

import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

import org.bukkit.craftbukkit.entity.CraftPlayer;

/**
 * The server side of an online player. Its network connection is an embedded netty channel whose
 * pipeline holds the Connection under the name "packet_handler".
 */
public class ServerPlayer extends Player {
    private final CraftPlayer bukkit;
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(CraftPlayer bukkit) {
        this.bukkit = bukkit;
        Connection network = new Connection();
        new EmbeddedChannel().pipeline().addLast("packet_handler", network);
        this.connection = new ServerGamePacketListenerImpl(network, this);
    }

    @Override
    public CraftPlayer getBukkitEntity() {
        return bukkit;
    }

    /** The id for the next container this player opens: 1 to 100, then again from 1. */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}
