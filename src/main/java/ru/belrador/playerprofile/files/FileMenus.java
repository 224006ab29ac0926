package ru.belrador.playerprofile.files;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.belrador.playerprofile.PlayerProfile;

/**
 * Every .yml file in plugins/PlayerProfile/menus, keyed by its name without ".yml".
 */
public class FileMenus {

    private final PlayerProfile plugin = PlayerProfile.getInstance();
    private final Map<String, FileCreator> files = new LinkedHashMap<>();

    public FileMenus() {
        reloadFiles();
    }

    public void reloadFiles() {
        // The map is cleared first, so a file deleted since the last load drops out.
        files.clear();

        final File folder = new File(plugin.getDataFolder(), "menus");
        // listFiles gives null when the folder does not exist yet; saveResource then creates it.
        File[] menuFiles = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        // The default menu is written only when the folder holds no menu at all.
        if (menuFiles == null || menuFiles.length == 0) {
            plugin.saveResource("menus/profile.yml", false);
            menuFiles = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        }

        // Sorting by file name fixes the map's order, so a_vip.yml comes before profile.yml.
        Arrays.sort(menuFiles);
        for (File file : menuFiles) {
            final String name = file.getName().substring(0, file.getName().length() - ".yml".length());
            // The name is passed without ".yml" because FileCreator adds it.
            files.put(name, new FileCreator(plugin, "menus/" + name));
        }
    }

    public Map<String, FileCreator> getFiles() {
        return files;
    }
}
