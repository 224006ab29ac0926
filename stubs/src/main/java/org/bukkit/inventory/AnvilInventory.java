// Stand-in for the Bukkit API (org.bukkit.inventory.AnvilInventory): written from this project's callers.
package org.bukkit.inventory;

/** Slots 0 and 1 are the inputs, 2 the result. */
public interface AnvilInventory extends Inventory {
    void setRepairCost(int levels);
    void setMaximumRepairCost(int levels);
    void setRepairCostAmount(int amount);
}
