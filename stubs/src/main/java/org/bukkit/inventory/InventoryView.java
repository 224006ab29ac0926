// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): written from this project's callers.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** What a player sees while an inventory is open: the top inventory above the player's own. */
public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final String title;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }

    public Inventory getBottomInventory() { return bottom; }

    public HumanEntity getPlayer() { return player; }

    public String getTitle() { return title; }
}
