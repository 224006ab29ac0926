// Stand-in for CraftBukkit (org.bukkit.craftbukkit.CraftOfflinePlayer): a player known by id, online or not.
package org.bukkit.craftbukkit;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** The name comes from the server's user cache, so it is null for a player who never joined. */
public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final UUID uniqueId;

    public CraftOfflinePlayer(CraftServer server, UUID uniqueId) {
        this.server = server;
        this.uniqueId = uniqueId;
    }

    @Override
    public String getName() {
        Player player = getPlayer();
        return player != null ? player.getName() : server.getCachedName(uniqueId);
    }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public boolean isOnline() { return getPlayer() != null; }

    @Override
    public Player getPlayer() { return server.getPlayer(uniqueId); }
}
