// Stand-in for the ECosmetics API (ru.belrador.ecosmetics.cache.cosmetics.WStick): written from this project's callers.
package ru.belrador.ecosmetics.cache.cosmetics;

import org.bukkit.inventory.ItemStack;

/** A walking-stick cosmetic, held in the off hand. */
public class WStick {

    private final ItemStack item;

    public WStick(ItemStack item) {
        this.item = item;
    }

    public ItemStack getCurrentItemSaved() {
        return item.clone();
    }
}
