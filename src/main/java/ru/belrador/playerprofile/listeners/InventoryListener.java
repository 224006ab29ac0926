/*
 * Routes inventory events for the plugin's menus. An inventory equal to the player's stored
 * StatusMenu inventory is checked first; otherwise only inventories held by a ProfileMenu are
 * handled. Drags in either kind are cancelled, and status-menu clicks are cancelled before
 * dispatch, so items cannot be moved there. Close events reach only the status menu.
 */
package ru.belrador.playerprofile.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;

import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.ProfileMenu;
import ru.belrador.playerprofile.inventories.handlers.StatusMenu;

public class InventoryListener implements Listener {
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The cast assumes every clicking HumanEntity is a Player.
        Player player = (Player) event.getWhoClicked();
        PlayerData playerData = PlayerData.getPlayer(player);
        InventoryHolder inventoryHolder = event.getInventory().getHolder();

        if (playerData.getStatusMenu() != null && playerData.getStatusMenu().getInventory()
                .equals(event.getInventory())) {
            // Cancelled before the checks below, so clicks outside the window or in the player's
            // own inventory are blocked too, not just passed over.
            event.setCancelled(true);

            if (event.getClickedInventory() == null) {
                return;
            }

            // Only clicks in the anvil's own slots reach StatusMenu.onClick.
            if (event.getClickedInventory().getType() == InventoryType.PLAYER) {
                return;
            }

            StatusMenu statusMenu = playerData.getStatusMenu();
            statusMenu.onClick(event);
            return;

        }

        // Any inventory not held by a ProfileMenu is left to other plugins and the server.
        if (!(inventoryHolder instanceof ProfileMenu profileMenu)) {
            return;
        }

        profileMenu.onClick(event);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Player player = (Player) event.getWhoClicked();
        PlayerData playerData = PlayerData.getPlayer(player);
        InventoryHolder inventoryHolder = event.getInventory().getHolder();

        if (playerData.getStatusMenu() != null && playerData.getStatusMenu().getInventory()
                .equals(event.getInventory())) {
            event.setCancelled(true);
            return;
        }

        if (!(inventoryHolder instanceof ProfileMenu)) {
            return;
        }

        // Drags over ProfileMenu inventories are cancelled here, and no menu handler sees them.
        event.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        PlayerData playerData = PlayerData.getPlayer(player);

        if (playerData.getStatusMenu() == null) {
            return;
        }
        // Only closing the current status anvil triggers its onClose; closing other inventories is
        // ignored.
        if (!playerData.getStatusMenu().getInventory().equals(event.getInventory())) {
            return;
        }

        StatusMenu statusMenu = playerData.getStatusMenu();
        statusMenu.onClose(event);
    }
}
