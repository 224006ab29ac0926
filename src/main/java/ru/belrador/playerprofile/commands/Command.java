/*
 * Handles /playerprofile for players only: with no argument it opens the caller's own profile in
 * the menu its permissions select, "status" opens the status menu, "toggle" flips public and
 * private mode, and any other word is looked up as a stored player name. Tab completion offers
 * both subcommands and matching online names.
 */
package ru.belrador.playerprofile.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.files.FileCreator;
import ru.belrador.playerprofile.inventories.MenuLoader;

/**
 * /playerprofile [player | status | toggle]: executor and tab completer. Only players can use it.
 */
public class Command implements CommandExecutor, TabCompleter {

    private final PlayerProfile plugin = PlayerProfile.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        // Senders that are not players get no reply; returning true keeps Bukkit from printing the
        // usage line.
        if (!(sender instanceof Player player)) {
            return true;
        }

        final PlayerData playerData = PlayerData.getPlayer(player);
        final MenuLoader menuLoader = plugin.getMenuLoader();
        final FileCreator config = plugin.getConfig();

        if (args.length == 0) {
            menuLoader.getProfileMenu(player).create(plugin, playerData, null);
            return true;
        }

        // Subcommands are matched ignoring case and before the name lookup, so a player named
        // "Toggle" cannot be opened by name.
        if (args[0].equalsIgnoreCase("status")) {
            menuLoader.getChangeStatusMenu().create(plugin, playerData, player);
            return true;
        }

        if (args[0].equalsIgnoreCase("toggle")) {
            // The mode is flipped first and the message key is read from the new state, so a
            // profile that was private ends on the public message.
            playerData.togglePublicProfile();
            player.sendMessage(config.getString("messages.prefix") + config.getString(playerData.isPublicProfile()
                    ? "messages.profile-mode-toggle.public" : "messages.profile-mode-toggle.private"));
            return true;
        }

        // Online players are known by name too, since joining registers them.
        final PlayerData owner = PlayerData.getOfflinePlayer(args[0]);
        if (owner == null) {
            player.sendMessage(config.getString("messages.prefix") + config.getString("messages.player-not-found"));
            return true;
        }

        // The owner's permissions choose the menu while the owner is online, as a shift-click does.
        final Player target = owner.getOfflinePlayer().getPlayer();
        // getPlayer gives null while the owner is offline, and then the default menu is used.
        if (target != null) {
            menuLoader.getProfileMenu(target).create(plugin, owner, player);
        } else {
            menuLoader.getDefaultProfileMenu().create(plugin, owner, player);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command command, String alias, String[] args) {
        final List<String> completions = new ArrayList<>();
        // Only the first argument is completed, so "/playerprofile bob x" gets an empty list.
        if (args.length != 1) {
            return completions;
        }

        // List.of is immutable, so it is copied before names are added, which also keeps the
        // subcommands first.
        final List<String> options = new ArrayList<>(List.of("status", "toggle"));
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            options.add(player.getName());
        }
        for (String option : options) {
            // Both sides are lower-cased, so "T" matches "toggle" and an empty argument matches
            // every option.
            if (option.toLowerCase().startsWith(args[0].toLowerCase())) {
                completions.add(option);
            }
        }
        return completions;
    }
}
