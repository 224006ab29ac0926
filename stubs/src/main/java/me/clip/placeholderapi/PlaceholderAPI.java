// Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPI): written from this project's callers.
package me.clip.placeholderapi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/** Resolves %identifier_params% tokens through the registered expansions. */
public final class PlaceholderAPI {

    private static final Pattern TOKEN = Pattern.compile("%([^%_\\s]+)_([^%\\s]*)%");

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getRunning();
        StringBuilder out = new StringBuilder();
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            PlaceholderExpansion expansion = plugin == null ? null
                    : plugin.expansions.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            // An unknown identifier or a null answer leaves the token as written.
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    public static List<String> setPlaceholders(OfflinePlayer player, List<String> text) {
        if (text == null) {
            return null;
        }
        List<String> result = new ArrayList<>(text.size());
        for (String line : text) {
            result.add(setPlaceholders(player, line));
        }
        return result;
    }
}
