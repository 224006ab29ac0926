// Stand-in for CraftBukkit (org.bukkit.craftbukkit.inventory.CraftInventoryPlayer): a player's own inventory.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots: 0-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    public static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;

    public CraftInventoryPlayer(HumanEntity player) { super(player, 41, "Inventory", InventoryType.PLAYER); }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    @Override
    public ItemStack getHelmet() { return getItem(HELMET); }

    @Override
    public void setHelmet(ItemStack item) { setItem(HELMET, item); }

    @Override
    public ItemStack getChestplate() { return getItem(CHESTPLATE); }

    @Override
    public void setChestplate(ItemStack item) { setItem(CHESTPLATE, item); }

    @Override
    public ItemStack getLeggings() { return getItem(LEGGINGS); }

    @Override
    public void setLeggings(ItemStack item) { setItem(LEGGINGS, item); }

    @Override
    public ItemStack getBoots() { return getItem(BOOTS); }

    @Override
    public void setBoots(ItemStack item) { setItem(BOOTS, item); }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }
}
