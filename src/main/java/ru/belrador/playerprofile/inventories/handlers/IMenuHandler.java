/*
 * Contract for a menu tied to one Bukkit inventory type: create builds the inventory from the
 * plugin, the profile owner's data and a player, and the three callbacks receive inventory events
 * routed to the menu.
 */
package ru.belrador.playerprofile.inventories.handlers;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;

public interface IMenuHandler<T extends Inventory> {
    /**
     * StatusMenu's implementation also opens the inventory itself and returns it.
     */
    T create(PlayerProfile plugin, PlayerData playerData, Player player);
    void onClick(InventoryClickEvent event);
    void onOpen(InventoryOpenEvent event);
    void onClose(InventoryCloseEvent event);
    CustomAnvilContainer getCustomAnvilContainer();
}
