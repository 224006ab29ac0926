// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): written from this project's callers.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    /** The item in the slot, or null when it is empty. */
    ItemStack getItem(int index);

    /** Stores a copy of the item; null or air empties the slot. */
    void setItem(int index, ItemStack item);
    InventoryHolder getHolder();
    InventoryType getType();
}
