// Stand-in for the ItemsAdder API (dev.lone.itemsadder.api.FontImages.FontImageWrapper): written from this project's callers.
package dev.lone.itemsadder.api.FontImages;

import dev.lone.itemsadder.api.ItemsAdderPlugin;

import org.bukkit.configuration.file.YamlConfiguration;

/** Font images: ":name:" in a text stands for the text configured in font_images.yml. */
public class FontImageWrapper {

    public static String replaceFontImages(String text) {
        ItemsAdderPlugin plugin = ItemsAdderPlugin.getRunning();
        YamlConfiguration images = plugin == null ? null : plugin.getFontImages();
        if (text == null || images == null) {
            return text;
        }
        for (String name : images.getKeys(false)) {
            String value = images.getString(name);
            if (value != null) {
                text = text.replace(":" + name + ":", value);
            }
        }
        return text;
    }
}
