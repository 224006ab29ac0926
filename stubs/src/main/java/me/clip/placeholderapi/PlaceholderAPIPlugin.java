// Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPIPlugin): written from this project's callers.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

/** The PlaceholderAPI plugin: holds the registered expansions by lower-case identifier. */
public class PlaceholderAPIPlugin extends JavaPlugin {

    private static PlaceholderAPIPlugin instance;

    final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    static PlaceholderAPIPlugin getRunning() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
    }

    @Override
    public void onDisable() {
        expansions.clear();
        if (instance == this) {
            instance = null;
        }
    }

    /** Called by PlaceholderExpansion.register(); false when PlaceholderAPI is not running. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        PlaceholderAPIPlugin plugin = instance;
        if (plugin == null || expansion.getIdentifier() == null) {
            return false;
        }
        plugin.expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        plugin.getLogger().info("Successfully registered expansion: " + expansion.getIdentifier());
        return true;
    }
}
