// Stand-in for the Bukkit API (org.bukkit.Server): written from this project's and bStats' callers.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();
    String getVersion();

    /** e.g. 1.21.8-R0.1-SNAPSHOT */
    String getBukkitVersion();
    boolean getOnlineMode();
    Logger getLogger();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);

    /** The online player, or a player known by id whose name is known if they ever joined. */
    OfflinePlayer getOfflinePlayer(UUID id);
    ConsoleCommandSender getConsoleSender();

    /** Runs a command line (without the leading slash) as the sender. */
    boolean dispatchCommand(CommandSender sender, String commandLine);
    PluginCommand getPluginCommand(String name);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    PlayerProfile createPlayerProfile(UUID uniqueId);
}
