// Stand-in for the Minecraft server class net.minecraft.server.network.ServerCommonPacketListenerImpl: written from this project's callers.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

/**
 * The part of a player's packet listener shared by all protocol phases. The connection is held
 * under its readable name, as on the servers that keep readable names at run time.
 */
public class ServerCommonPacketListenerImpl {
    public final Connection connection;

    protected ServerCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet packet) {
        connection.send(packet);
    }
}
