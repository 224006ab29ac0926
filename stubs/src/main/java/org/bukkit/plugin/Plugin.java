// Stand-in for the Bukkit API (org.bukkit.plugin.Plugin): written from this project's and bStats' callers.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    File getDataFolder();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    boolean isEnabled();
    String getName();
    Server getServer();
    void onEnable();
    void onDisable();
}
