// Stand-in for the Minecraft server class net.minecraft.world.inventory.AnvilMenu: written from this project's callers.
package net.minecraft.world.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.inventory.CraftInventoryAnvil;
import org.bukkit.inventory.InventoryView;

/**
 * The anvil menu. The rename text lives in itemName; setItemName (newer servers' name) and
 * setItemName_2 (older servers' name) both set it and recompute the result.
 */
public class AnvilMenu extends ItemCombinerMenu {
    private String itemName;
    /** Values set through the Bukkit AnvilInventory. */
    public int repairCost;
    public int repairItemCountCost;
    public int maximumRepairCost = 40;
    private InventoryView bukkitView;

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId, inventory, access);
        setTitle(Component.nullToEmpty("Repair & Name"));
    }

    /** Applies the text; true when it was taken. */
    public boolean setItemName(String name) {
        // Always taken here; the server refuses names longer than 50 characters.
        setItemName_2(name);
        return true;
    }

    public void setItemName_2(String name) {
        this.itemName = name;
        createResult();
    }

    /** The result is the left input renamed to the current text. */
    @Override
    protected void createResult() {
        // Only renaming is done, with no repair, enchantment combining or cost, unlike the server.
        ItemStack result = inputSlots.getItem(0).copy();
        if (!result.isEmpty() && itemName != null && !itemName.isBlank()) {
            result.setHoverName(Component.nullToEmpty(itemName));
        }
        putResult(result);
    }

    /** One view per menu; its top inventory reads and writes slots 0-2 of this menu. */
    public InventoryView getBukkitView() {
        if (bukkitView == null) {
            CraftInventoryAnvil top = new CraftInventoryAnvil(this);
            org.bukkit.entity.Player viewer = owner.getBukkitEntity();
            bukkitView = new InventoryView(top, viewer.getInventory(), viewer, top.getTitle()) {
                @Override
                public String getTitle() {
                    return AnvilMenu.this.getTitle().getString();
                }
            };
        }
        return bukkitView;
    }
}
