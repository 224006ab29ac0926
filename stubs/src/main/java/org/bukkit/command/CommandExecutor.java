// Stand-in for the Bukkit API (org.bukkit.command.CommandExecutor): written from this project's callers.
package org.bukkit.command;

public interface CommandExecutor {
    /** False makes the command send its usage message. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
