/*
 * Wraps the Nexo plugin to build custom items by id and to render text. Rendering swaps :name:
 * glyph tokens for their unicode and then translates & colour codes.
 */
package ru.belrador.playerprofile.providers;

import com.nexomc.nexo.NexoPlugin;
import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.fonts.FontManager;
import com.nexomc.nexo.glyphs.Glyph;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

public class Nexo {

    /**
     * Matches colon-wrapped word tokens such as ":heart:". The compiled Pattern is shared, and
     * each call creates its own Matcher.
     */
    private final Pattern pattern = Pattern.compile(":\\w+:");

    public ItemStack getCustomItemStack(final String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        // Unknown ids, as well as null or empty ones, give null. Known ids build a fresh
        // ItemStack.
        if (NexoItems.itemFromId(id) != null) {
            return NexoItems.itemFromId(id).build();
        }
        return null;
    }

    public String replaceFontImages(final String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        final NexoPlugin nexoPlugin = NexoPlugin.instance();
        if (nexoPlugin == null || nexoPlugin.fontManager() == null) {
            // Without Nexo's font manager, glyph tokens stay as written and only colour codes are
            // translated.
            return ChatColor.translateAlternateColorCodes('&', text);
        }

        FontManager fontManager = nexoPlugin.fontManager();

        Matcher matcher = pattern.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String placeholder = matcher.group();
            // Strips every colon, so ":star:" becomes the glyph id "star".
            String glyphName = placeholder.replace(":", "");
            Glyph glyph = fontManager.glyphFromID(glyphName);
            if (glyph != null) {
                // quoteReplacement keeps any $ or \ in the glyph output from being read as group
                // references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(glyph.getFormattedUnicodes()));
            } else {
                // A token with no matching glyph is written back verbatim, for example
                // ":missing:".
                matcher.appendReplacement(sb, Matcher.quoteReplacement(placeholder));
            }
        }
        matcher.appendTail(sb);

        // Colour codes are translated after glyph substitution, so any & codes in glyph output are
        // translated too.
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }


}
