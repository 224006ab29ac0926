/*
 * Acts only on ItemsAdder's first data load, ignoring later reloads: it starts loading stored
 * players asynchronously when offline players are enabled, then builds a new MenuLoader.
 */
package ru.belrador.playerprofile.listeners;

import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.inventories.MenuLoader;

public class ItemsAdderListener implements Listener {
    /**
     * Set when the listener is constructed, so the plugin instance must already exist by then.
     */
    PlayerProfile plugin = PlayerProfile.getInstance();

    @EventHandler
    public void OnLoadIA(ItemsAdderLoadDataEvent event) {
        if (event.getCause() != ItemsAdderLoadDataEvent.Cause.FIRST_LOAD) {
            return;
        }

        if (plugin.isOfflinePlayers()) {
            plugin.getSql().loadPlayersAsync();
        }
        plugin.setMenuLoader(new MenuLoader());
    }
}
