// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryDragEvent): written from this project's callers.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/** The cursor item dragged over slots of a view; when not cancelled it is placed there. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public InventoryDragEvent(InventoryView view) {
        super(view);
    }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
