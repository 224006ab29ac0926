// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection): written from this project's callers.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** A tree of values addressed by dotted paths such as "messages.prefix". */
public interface ConfigurationSection {
    /** The last part of this section's path; "" for the root. */
    String getName();

    /** Direct child keys, or with deep=true every path below this section. */
    Set<String> getKeys(boolean deep);

    /** True when the path has a value here or in the defaults. */
    boolean contains(String path);

    /** True when the path has a value here (defaults count only when they are copied). */
    boolean isSet(String path);
    Object get(String path);
    Object get(String path, Object def);

    /** Sets the value, creating sections on the way; null removes the path. */
    void set(String path, Object value);
    ConfigurationSection getConfigurationSection(String path);
    String getString(String path);
    String getString(String path, String def);

    /** The number at the path, else the default's, else 0 (a non-number value gives the default). */
    int getInt(String path);
    int getInt(String path, int def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);

    /** A new mutable list of the list's strings and primitives; empty when there is no list. */
    List<String> getStringList(String path);
    void addDefault(String path, Object value);
}
