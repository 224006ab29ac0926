/*
 * Registers a PlaceholderAPI expansion under the identifier "playerprofile" and resolves its
 * placeholders from this plugin's PlayerData. It also wraps the library's static setPlaceholders
 * for single strings and lists.
 */
package ru.belrador.playerprofile.providers;

import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.Menu;

public class PlaceholderAPI extends PlaceholderExpansion {

    private final PlayerProfile plugin = PlayerProfile.getInstance();

    public PlaceholderAPI() {
        // Registering in the constructor means creating an instance is enough to make the
        // placeholders available.
        this.register();
    }

    public List<String> setPlaceholders(final OfflinePlayer offlinePlayer, final List<String> text) {
        // A null or empty list yields a new empty list without calling the library.
        if (text == null || text.isEmpty()) {
            return new ArrayList<>();
        }
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(offlinePlayer, text);
    }

    public String setPlaceholders(final OfflinePlayer offlinePlayer, final String text) {
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(offlinePlayer, text);
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String getAuthor() {
        return "ProfileDev";
    }

    @Override
    public String getIdentifier() {
        return "playerprofile";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onRequest(final OfflinePlayer player, final String identifier) {

        // Data is looked up by name, so any unknown player, or none, returns an empty string for
        // every placeholder.
        if (player == null) return "";
        final PlayerData data = PlayerData.getOfflinePlayer(player.getName());
        if (data == null) return "";

        // A placeholder such as %playerprofile_status% arrives here as "status". "viewer" returns
        // the requesting player's own name.
        if (identifier.equals("viewer")) {
            return player.getName();
        }
        if (identifier.equals("status")) {
            return data.getStatus();
        }
        if (identifier.equals("is_public")) {
            // Rendered as "true" or "false".
            return String.valueOf(data.isPublicProfile());
        }

        // Only "owner" needs a menu, so without one it, like any unknown identifier, yields an
        // empty string.
        final Menu menu = data.getMenu();
        if (menu == null) return "";

        if (identifier.equals("owner")) {
            // The name of the player whose profile menu this is, which may differ from the viewer.
            return menu.getOfflinePlayer().getName();
        }

        return "";
    }
}
