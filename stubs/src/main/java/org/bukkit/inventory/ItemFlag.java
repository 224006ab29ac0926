// Stand-in for the Bukkit API (org.bukkit.inventory.ItemFlag): written from this project's callers.
package org.bukkit.inventory;

/** Parts of an item's tooltip that can be hidden. */
public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_POTION_EFFECTS, HIDE_DYE
}
