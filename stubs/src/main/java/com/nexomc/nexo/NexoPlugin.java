// Stand-in for the Nexo plugin (com.nexomc.nexo.NexoPlugin): written from this project's callers.
package com.nexomc.nexo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.nexomc.nexo.fonts.FontManager;
import com.nexomc.nexo.glyphs.Glyph;
import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads items.yml (id -> material, display, lore) and glyphs.yml (name -> characters) on enable. */
public class NexoPlugin extends JavaPlugin {

    private static NexoPlugin instance;

    private final Map<String, ItemBuilder> items = new HashMap<>();
    private FontManager fontManager;

    public static NexoPlugin instance() {
        return instance;
    }

    public static FontManager fontManager() {
        return instance == null ? null : instance.fontManager;
    }

    /** The builder of an item id, or null (used by NexoItems). */
    public ItemBuilder item(String id) {
        return items.get(id);
    }

    @Override
    public void onEnable() {
        YamlConfiguration itemsFile = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "items.yml"));
        for (String id : itemsFile.getKeys(false)) {
            String material = itemsFile.getString(id + ".material");
            try {
                ItemStack stack = new ItemStack(Material.valueOf(String.valueOf(material).toUpperCase()));
                ItemMeta meta = stack.getItemMeta();
                if (meta != null) {
                    if (itemsFile.contains(id + ".display")) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', itemsFile.getString(id + ".display")));
                    }
                    if (itemsFile.contains(id + ".lore")) {
                        meta.setLore(itemsFile.getStringList(id + ".lore").stream()
                                .map(line -> ChatColor.translateAlternateColorCodes('&', line)).toList());
                    }
                    stack.setItemMeta(meta);
                }
                items.put(id, new ItemBuilder(stack));
            } catch (IllegalArgumentException e) {
                getLogger().warning("Item " + id + " has an unknown material: " + material);
            }
        }
        YamlConfiguration glyphsFile = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "glyphs.yml"));
        Map<String, Glyph> glyphs = new HashMap<>();
        for (String name : glyphsFile.getKeys(false)) {
            String chars = glyphsFile.getString(name);
            if (chars != null) {
                glyphs.put(name, new Glyph(chars));
            }
        }
        fontManager = new FontManager(glyphs);
        instance = this;
        getLogger().info("Loaded " + items.size() + " items and " + glyphs.size() + " glyphs");
    }

    @Override
    public void onDisable() {
        if (instance == this) {
            instance = null;
        }
    }
}
