/*
 * Rebuilds menus when the plugin named Nexo is enabled. If no MenuLoader exists yet, a new one is
 * created; otherwise reloadFiles runs on the menus first, then the status menu and the other menus
 * are loaded again, in that order.
 */
package ru.belrador.playerprofile.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.inventories.MenuLoader;

public class NexoListener implements Listener {
    private final PlayerProfile plugin = PlayerProfile.getInstance();

    @EventHandler
    public void onNexoEnable(PluginEnableEvent event) {
        // Exact, case-sensitive name match; enable events for all other plugins are ignored.
        if (!event.getPlugin().getName().equals("Nexo")) {
            return;
        }

        // Перезагрузить меню, чтобы они заработали с поддержкой Nexo
        plugin.getLogger().info("Nexo has been enabled, reloading PlayerProfile menus...");

        if (plugin.getMenuLoader() == null) {
            plugin.setMenuLoader(new MenuLoader());
        } else {
            plugin.getMenus().reloadFiles();
            plugin.getMenuLoader().loadStatusMenu();
            plugin.getMenuLoader().load();
        }

        plugin.getLogger().info("PlayerProfile menus reloaded to support Nexo.");
    }
}
