// Stand-in for the ECosmetics API (ru.belrador.ecosmetics.cache.cosmetics.Hat): written from this project's callers.
package ru.belrador.ecosmetics.cache.cosmetics;

import org.bukkit.inventory.ItemStack;

/** A hat cosmetic; when it overlaps, it is worn over the helmet slot. */
public class Hat {

    private final ItemStack item;
    private final boolean overlaps;

    public Hat(ItemStack item, boolean overlaps) {
        this.item = item;
        this.overlaps = overlaps;
    }

    public boolean isOverlaps() {
        return overlaps;
    }

    /** The hat item currently saved for the player (what the helmet slot shows when it overlaps). */
    public ItemStack getCurrentItemSaved() {
        return item.clone();
    }

    /** The hat's display item. */
    public ItemStack getItemColor() {
        return item.clone();
    }
}
