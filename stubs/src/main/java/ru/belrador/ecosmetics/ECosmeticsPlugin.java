// Stand-in for the ECosmetics plugin (ru.belrador.ecosmetics.ECosmeticsPlugin): written from this project's callers.
package ru.belrador.ecosmetics;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Cosmetics of each player come from players.yml in the data folder, keyed by player name:
 * hat: {material, overlaps}, stick, bag, balloon, spray (materials). Re-read when the file changes.
 */
public class ECosmeticsPlugin extends JavaPlugin {

    private static ECosmeticsPlugin instance;

    private YamlConfiguration players;
    private long playersStamp = -1;

    public static ECosmeticsPlugin getRunning() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        getLogger().info("Loaded cosmetics of " + players().getKeys(false).size() + " players");
    }

    @Override
    public void onDisable() {
        if (instance == this) {
            instance = null;
        }
    }

    /** players.yml, loaded again when its modification time changed. */
    public synchronized YamlConfiguration players() {
        File file = new File(getDataFolder(), "players.yml");
        long stamp = file.lastModified() * 31 + file.length();
        if (players == null || stamp != playersStamp) {
            playersStamp = stamp;
            players = YamlConfiguration.loadConfiguration(file);
        }
        return players;
    }

    /** A fresh item of the named material, or null when unset or unknown. */
    public ItemStack item(String material) {
        if (material == null) {
            return null;
        }
        try {
            return new ItemStack(Material.valueOf(material.toUpperCase()));
        } catch (IllegalArgumentException e) {
            getLogger().warning("Unknown material in players.yml: " + material);
            return null;
        }
    }
}
