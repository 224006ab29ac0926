// Stand-in for the ItemsAdder plugin (dev.lone.itemsadder.api.ItemsAdderPlugin): written from this project's callers.
package dev.lone.itemsadder.api;

import java.io.File;

import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads items.yml (id -> material, display, lore) and font_images.yml (name -> text) from its data
 * folder one tick after enabling, then fires ItemsAdderLoadDataEvent(FIRST_LOAD).
 */
public class ItemsAdderPlugin extends JavaPlugin {

    private static ItemsAdderPlugin instance;

    private YamlConfiguration items;
    private YamlConfiguration fontImages;

    /** The enabled ItemsAdder, or null. */
    public static ItemsAdderPlugin getRunning() {
        return instance;
    }

    YamlConfiguration getItems() {
        return items;
    }

    public YamlConfiguration getFontImages() {
        return fontImages;
    }

    @Override
    public void onEnable() {
        instance = this;
        Bukkit.getScheduler().runTask(this, () -> {
            items = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "items.yml"));
            fontImages = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "font_images.yml"));
            getLogger().info("Loaded " + items.getKeys(false).size() + " items");
            Bukkit.getPluginManager().callEvent(new ItemsAdderLoadDataEvent(ItemsAdderLoadDataEvent.Cause.FIRST_LOAD));
        });
    }

    @Override
    public void onDisable() {
        if (instance == this) {
            instance = null;
        }
    }
}
