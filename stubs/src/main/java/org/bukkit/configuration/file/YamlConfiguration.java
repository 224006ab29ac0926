// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): written from this project's and bStats' callers.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration in YAML, read and written with SnakeYAML. Leading '#' lines are kept as the header. */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    @Override
    protected boolean copyDefaults() { return options.copyDefaults(); }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setIndent(2);
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setWidth(Integer.MAX_VALUE);
        LoaderOptions load = new LoaderOptions();
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        // SafeConstructor and a plain Representer keep maps with a "==" type key as plain maps.
        // Bukkit's own YAML constructor and representer turn them into and from
        // ConfigurationSerializable objects.
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        String dump = yaml().dump(toMap(copyDefaults()));
        if (dump.equals("{}\n")) {
            dump = "";
        }
        StringBuilder out = new StringBuilder();
        if (options.header() != null && !options.header().isEmpty()) {
            for (String line : options.header().split("\n", -1)) {
                out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            out.append('\n');
        }
        return out.append(dump).toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (input != null && !(input instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (input != null) {
            putAll((Map<?, ?>) input);
        }
        String header = parseHeader(contents);
        if (header != null) {
            options.header(header);
        }
    }

    /** The leading comment lines without their '#', or null when the text starts with none. */
    private static String parseHeader(String contents) {
        StringBuilder header = new StringBuilder();
        boolean any = false;
        for (String line : contents.split("\r?\n")) {
            if (!line.startsWith("#")) {
                break;
            }
            String text = line.substring(1);
            header.append(any ? "\n" : "").append(text.startsWith(" ") ? text.substring(1) : text);
            any = true;
        }
        return any ? header.toString() : null;
    }

    /** Loads the file; a missing file gives an empty configuration, an unreadable one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // empty
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    private static Logger logger() {
        // With no server set, this stub logs to a JDK logger named after the class, where
        // Bukkit.getLogger() would fail because it asks the server for its logger.
        return Bukkit.getServer() == null ? Logger.getLogger(YamlConfiguration.class.getName()) : Bukkit.getLogger();
    }
}
