// Stand-in for the Nexo API (com.nexomc.nexo.items.ItemBuilder): written from this project's callers.
package com.nexomc.nexo.items;

import org.bukkit.inventory.ItemStack;

/** The recipe of a Nexo item; build() makes a fresh stack each time. */
public class ItemBuilder {

    private final ItemStack prototype;

    public ItemBuilder(ItemStack prototype) {
        this.prototype = prototype;
    }

    public ItemStack build() {
        return prototype.clone();
    }
}
