// Stand-in for the Minecraft server class net.minecraft.server.network.ServerGamePacketListenerImpl: written from this project's callers.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;

/**
 * Handles a player's in-game packets. Holds the connection once more as "h", the field name
 * some server builds use for it here.
 */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    private final Connection h;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        super(connection);
        this.h = connection;
        this.player = player;
        h.setListener(this);
    }

    /** The anvil's name field changed on the client: rename in the open anvil, if any. */
    public void handleRenameItem(ServerboundRenameItemPacket packet) {
        // No main-thread hand-off or still-valid check, unlike the server's handler.
        if (player.containerMenu instanceof AnvilMenu anvil) {
            anvil.setItemName(packet.getName());
        }
    }
}
