// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType): written from this project's callers.
package org.bukkit.event.inventory;

/**
 * Bukkit has many more inventory types; only these three exist here.
 */
public enum InventoryType {
    CHEST, ANVIL, PLAYER
}
