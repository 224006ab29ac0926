// Stand-in for PlaceholderAPI (me.clip.placeholderapi.expansion.PlaceholderExpansion): written from this project's callers.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;

/** A set of placeholders under one identifier: %identifier_params%. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /** The answer for %identifier_params%, or null to leave the token as written. */
    public String onRequest(OfflinePlayer player, String params) {
        // Always null here. PlaceholderAPI itself forwards the request to onPlaceholderRequest.
        return null;
    }

    public boolean register() {
        return canRegister() && PlaceholderAPIPlugin.registerExpansion(this);
    }
}
