// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): written from this project's callers.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a slot of an open view; when not cancelled the server applies it afterwards. */
public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Inventory clickedInventory;
    private final int slot;
    private final boolean shift;

    /** slot is the index in the clicked inventory. */
    public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot, boolean shift) {
        super(view);
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.shift = shift;
    }

    /** The inventory the clicked slot belongs to, or null for a click outside the window. */
    public Inventory getClickedInventory() { return clickedInventory; }

    public int getSlot() { return slot; }

    public boolean isShiftClick() { return shift; }

    /** The item on the cursor; an AIR stack when the cursor is empty. */
    public ItemStack getCursor() {
        ItemStack cursor = getWhoClicked().getItemOnCursor();
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    /** The item in the clicked slot, or null. */
    public ItemStack getCurrentItem() { return clickedInventory == null ? null : clickedInventory.getItem(slot); }

    public void setCurrentItem(ItemStack item) {
        if (clickedInventory != null) {
            clickedInventory.setItem(slot, item);
        }
    }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
