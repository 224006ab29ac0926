// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): written from this project's callers.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {
    PlayerInventory getInventory();
    EntityEquipment getEquipment();

    /** Closes the open inventory, then opens this one; returns the new view. */
    InventoryView openInventory(Inventory inventory);
    void closeInventory();

    /** The open view, or null when only the player's own inventory is shown. */
    InventoryView getOpenInventory();

    /** The item held on the cursor, or null. */
    ItemStack getItemOnCursor();
    void setItemOnCursor(ItemStack item);
}
