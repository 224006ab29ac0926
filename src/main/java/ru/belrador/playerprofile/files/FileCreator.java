package ru.belrador.playerprofile.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One YAML file in the plugin data folder, written from the jar's default on first run. getString
 * and getStringList translate '&' colour codes; the WF ("without formatting") variants do not.
 */
public class FileCreator extends YamlConfiguration {

    private final JavaPlugin plugin;
    private final File file;

    /**
     * The name may hold a folder, as in "menus/profile"; ".yml" is added to it.
     */
    public FileCreator(JavaPlugin plugin, String name) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), name + ".yml");

        // The jar's default is copied only when the file is missing, so a server's edits survive
        // restarts.
        if (!file.exists()) {
            plugin.saveResource(name + ".yml", false);
        }

        try {
            // A file that fails to load is only logged, and the configuration then stays empty, so
            // getters give null or their defaults.
            load(file);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not load " + file.getName() + ": " + e.getMessage());
        }
    }

    @Override
    public String getString(String path) {
        return color(super.getString(path));
    }

    @Override
    public String getString(String path, String def) {
        return color(super.getString(path, def));
    }

    @Override
    public List<String> getStringList(String path) {
        // A copy is coloured, which leaves the stored values raw for getStringListWF.
        final List<String> list = new ArrayList<>(super.getStringList(path));
        list.replaceAll(this::color);
        return list;
    }

    public String getStringWF(String path) {
        // Unlike getString, a missing path gives "" here, not null.
        return super.getString(path, "");
    }

    public List<String> getStringListWF(String path) {
        return super.getStringList(path);
    }

    public void save() {
        try {
            save(file);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not save " + file.getName() + ": " + e.getMessage());
        }
    }

    /**
     * The file name without ".yml", such as "profile" for menus/profile.yml.
     */
    @Override
    public String getName() {
        // This relies on the name ending in ".yml", which the constructor always adds.
        return file.getName().substring(0, file.getName().length() - ".yml".length());
    }

    public String getFileName() {
        return file.getName();
    }

    private String color(String text) {
        // Null passes through, so a missing key stays null instead of throwing.
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }
}
