// Stand-in for the Bukkit API (org.bukkit.command.Command): written from this project's callers.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private String usageMessage;
    private List<String> aliases = new ArrayList<>();
    private String permission;

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** Completes the last argument with the names of online players that start with it. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        // With no arguments this stub offers every online player, unlike Bukkit, which returns an
        // empty list then; it also skips Bukkit's filter to players the sending player can see.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(last)) {
                names.add(player.getName());
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** True when the sender may run this command; otherwise tells the sender so. */
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) {
            return true;
        }
        target.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. "
                + "Please contact the server administrators if you believe that this is in error.");
        return false;
    }

    public boolean testPermissionSilent(CommandSender target) {
        // This stub checks the permission string as one node, unlike Bukkit, which splits it on
        // ';' and accepts a sender holding any one of the parts.
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }

    public String getName() { return name; }

    public String getUsage() { return usageMessage; }

    public void setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; }

    public List<String> getAliases() { return aliases; }

    public void setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); }

    public void setPermission(String permission) { this.permission = permission; }
}
