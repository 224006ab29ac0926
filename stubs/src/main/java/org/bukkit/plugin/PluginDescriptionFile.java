// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): written from this project's and bStats' callers.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The contents of a plugin's plugin.yml: name, version, main class, commands and permissions. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> permissions = new LinkedHashMap<>();

    /** Reads plugin.yml; name, version and main are required. */
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        this.name = required(map, "name");
        this.version = required(map, "version");
        this.main = required(map, "main");
        // Spaces are kept here. Bukkit turns them into underscores after this check and throws
        // InvalidDescriptionException instead.
        if (!name.matches("[A-Za-z0-9 _.-]+")) {
            throw new IllegalArgumentException("name '" + name + "' contains invalid characters.");
        }
        copySections(map.get("commands"), commands);
        copySections(map.get("permissions"), permissions);
    }

    /**
     * There is no name check here, unlike Bukkit's constructor, which also replaces spaces.
     */
    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is not defined");
        }
        return value.toString();
    }

    @SuppressWarnings("unchecked")
    private static void copySections(Object from, Map<String, Map<String, Object>> to) {
        if (from instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Map<String, Object> value = e.getValue() instanceof Map<?, ?> m
                        ? new LinkedHashMap<>((Map<String, Object>) m) : new LinkedHashMap<>();
                to.put(e.getKey().toString(), value);
            }
        }
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    /** "Name vVersion" */
    public String getFullName() { return name + " v" + version; }

    /** Command name to its settings (description, usage, aliases, permission, permission-message). */
    public Map<String, Map<String, Object>> getCommands() { return commands; }

    /** Permission name to its settings (default: true, false, op or not op). */
    public Map<String, Map<String, Object>> getPermissions() { return permissions; }
}
