/*
 * Defines an anvil-style inventory that each server version implements: callers set left, right
 * and result items, get or set its text, reach the Bukkit inventory and refresh the title.
 */
package ru.belrador.playerprofile;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public interface CustomAnvilContainer {
    void setItemAuto(int slot, ItemStack itemStack);
    void setItemLeft(ItemStack itemStack);
    void setItemRight(ItemStack itemStack);
    void setItemResult(ItemStack itemStack);

    String getTextWriting();
    void setTextWriting(String text);

    Inventory getBukkitInventory();

    // NMS methods
    void updateTitle();
}
