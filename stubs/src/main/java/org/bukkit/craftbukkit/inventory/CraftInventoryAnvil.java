// Stand-in for CraftBukkit (org.bukkit.craftbukkit.inventory.CraftInventoryAnvil): written from this project's callers.
package org.bukkit.craftbukkit.inventory;

import java.util.Objects;

import net.minecraft.world.inventory.AnvilMenu;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

/**
 * The Bukkit side of an anvil menu: slots 0, 1 and 2 are the menu's slots 0 (left input),
 * 1 (right input) and 2 (result); the title is the one the menu currently shows.
 */
public class CraftInventoryAnvil extends CraftInventory implements AnvilInventory {
    private final AnvilMenu menu;

    public CraftInventoryAnvil(AnvilMenu menu) {
        super(null, 3, menu.getTitle().getString(), InventoryType.ANVIL);
        this.menu = menu;
    }

    public AnvilMenu getMenu() {
        return menu;
    }

    @Override
    public ItemStack getItem(int index) {
        Objects.checkIndex(index, getSize());
        return CraftItemStack.asBukkitCopy(menu.getSlot(index).getItem());
    }

    @Override
    public void setItem(int index, ItemStack item) {
        Objects.checkIndex(index, getSize());
        menu.getSlot(index).set(CraftItemStack.asNMSCopy(item));
    }

    @Override
    public String getTitle() {
        return menu.getTitle().getString();
    }

    @Override
    public void setRepairCost(int cost) {
        menu.repairCost = cost;
    }

    @Override
    public void setMaximumRepairCost(int cost) {
        menu.maximumRepairCost = cost;
    }

    @Override
    public void setRepairCostAmount(int amount) {
        menu.repairItemCountCost = amount;
    }
}
