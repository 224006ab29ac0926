// Stand-in for the ItemsAdder API (dev.lone.itemsadder.api.CustomStack): written from this project's callers.
package dev.lone.itemsadder.api;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** A custom item built from the loaded items.yml entry. */
public class CustomStack {

    private final ItemStack itemStack;

    private CustomStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /** Null when ItemsAdder has not loaded its data or the id (or its material) is unknown. */
    public static CustomStack getInstance(String id) {
        ItemsAdderPlugin plugin = ItemsAdderPlugin.getRunning();
        YamlConfiguration items = plugin == null ? null : plugin.getItems();
        if (id == null || items == null || !items.contains(id + ".material")) {
            return null;
        }
        Material material;
        try {
            material = Material.valueOf(items.getString(id + ".material").toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Item " + id + " has an unknown material");
            return null;
        }
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            String display = items.getString(id + ".display");
            if (display != null) {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', display));
            }
            if (items.contains(id + ".lore")) {
                meta.setLore(items.getStringList(id + ".lore").stream()
                        .map(line -> ChatColor.translateAlternateColorCodes('&', line)).toList());
            }
            stack.setItemMeta(meta);
        }
        return new CustomStack(stack);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
