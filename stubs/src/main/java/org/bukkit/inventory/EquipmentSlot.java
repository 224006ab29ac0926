// Stand-in for the Bukkit API (org.bukkit.inventory.EquipmentSlot): written from this project's callers.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
