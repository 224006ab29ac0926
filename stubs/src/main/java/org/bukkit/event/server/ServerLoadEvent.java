// Stand-in for the Bukkit API (org.bukkit.event.server.ServerLoadEvent): written from this project's callers.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired once the server has enabled its plugins. */
public class ServerLoadEvent extends Event {
    /**
     * Bukkit's event also gives a LoadType, startup or reload; this one has none.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
