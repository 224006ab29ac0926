/*
 * Registers a ServerLoadEvent handler whose body is empty, so the event triggers no action.
 */
package ru.belrador.playerprofile.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerLoadEvent;

public class ServerLoadedListener implements Listener {

    @EventHandler
    public void onLoaded(ServerLoadEvent event) {}
}
