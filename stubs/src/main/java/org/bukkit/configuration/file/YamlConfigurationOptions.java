// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfigurationOptions): written from bStats' callers.
package org.bukkit.configuration.file;

/** Header written on save, and whether defaults are copied into the values. */
public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    YamlConfigurationOptions() {
    }

    public String header() { return header; }

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    public boolean copyDefaults() { return copyDefaults; }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
