// Stand-in for the Bukkit API (org.bukkit.command.TabCompleter): written from this project's callers.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** Null lets the server complete with online player names. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
