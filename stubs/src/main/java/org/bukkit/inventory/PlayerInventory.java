// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): written from this project's callers.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** Slots 0-35 storage (0-8 hotbar), 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public interface PlayerInventory extends Inventory, EntityEquipment {
    @Override
    HumanEntity getHolder();
}
