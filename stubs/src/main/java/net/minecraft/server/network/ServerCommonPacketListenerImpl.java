// Stand-in for the Minecraft server class net.minecraft.server.network.ServerCommonPacketListenerImpl: written from this project's callers.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

/**
 * The part of a player's packet listener shared by all protocol phases. The connection is held
 * under its readable name and again as "e", the name some server builds give it; both are the
 * same object.
 */
public class ServerCommonPacketListenerImpl {
    public final Connection connection;
    private final Connection e;

    protected ServerCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
        this.e = connection;
    }

    public Connection getConnection() {
        return e;
    }

    public void send(Packet packet) {
        connection.send(packet);
    }
}
