// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryDragEvent): written from this project's callers.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The cursor item dragged over slots of a view; when not cancelled it is placed there. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Set<Integer> rawSlots) {
        super(view);
        this.oldCursor = oldCursor.clone();
        this.rawSlots = Set.copyOf(rawSlots);
    }

    /** The item dragged, as it was on the cursor. */
    public ItemStack getOldCursor() { return oldCursor.clone(); }

    public Set<Integer> getRawSlots() { return rawSlots; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
