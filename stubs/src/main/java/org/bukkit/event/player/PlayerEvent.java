// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerEvent): written from this project's callers.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
    protected final Player player;

    protected PlayerEvent(Player who) { this.player = who; }

    public Player getPlayer() { return player; }
}
