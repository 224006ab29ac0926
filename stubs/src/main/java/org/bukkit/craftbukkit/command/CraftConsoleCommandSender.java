// Stand-in for CraftBukkit (org.bukkit.craftbukkit.command.CraftConsoleCommandSender): the stand-in server's console.
package org.bukkit.craftbukkit.command;

import org.bukkit.command.ConsoleCommandSender;

/** The server console: holds every permission; messages to it are printed as "[console] <- text". */
public class CraftConsoleCommandSender implements ConsoleCommandSender {
    @Override
    public void sendMessage(String message) { System.out.println("[console] <- " + message); }

    @Override
    public boolean hasPermission(String name) { return true; }
}
