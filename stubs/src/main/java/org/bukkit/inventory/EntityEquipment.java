// Stand-in for the Bukkit API (org.bukkit.inventory.EntityEquipment): written from this project's callers.
package org.bukkit.inventory;

/** Worn items; the armour getters return null for an empty slot. */
public interface EntityEquipment {
    ItemStack getHelmet();
    void setHelmet(ItemStack item);
    ItemStack getChestplate();
    void setChestplate(ItemStack item);
    ItemStack getLeggings();
    void setLeggings(ItemStack item);
    ItemStack getBoots();
    void setBoots(ItemStack item);

    /** Never null: an empty off hand gives an AIR stack. */
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
}
