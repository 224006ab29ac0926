// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): written from this project's callers.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A player who may or may not be online; the name is known once the player has joined. */
public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();

    /** The online player, or null. */
    Player getPlayer();
}
