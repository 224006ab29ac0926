/*
 * Wraps the ItemsAdder API to get a custom item's stack by its id and to replace font images in
 * text; null or empty input never reaches the API.
 */
package ru.belrador.playerprofile.providers;

import dev.lone.itemsadder.api.CustomStack;
import dev.lone.itemsadder.api.FontImages.FontImageWrapper;

import org.bukkit.inventory.ItemStack;

public class ItemsAdder {

    public ItemStack getCustomItemStack(final String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        final CustomStack customStack = CustomStack.getInstance(id);
        // An id ItemsAdder does not know also gives null.
        if (customStack == null) {
            return null;
        }
        return customStack.getItemStack();
    }

    /**
     * Replaces font images such as ":heart:" with the characters ItemsAdder gives them.
     */
    public String replaceFontImages(final String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return FontImageWrapper.replaceFontImages(text);
    }
}
