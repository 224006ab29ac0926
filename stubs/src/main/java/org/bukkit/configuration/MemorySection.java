// Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection): written from this project's callers.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section kept in memory. The root section also holds the defaults (addDefault), which reads fall
 * back to, and which keys and saves include when the configuration copies defaults.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;
    private MemorySection defaults;

    /** A root section. */
    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    @Override
    public String getName() { return fullPath.substring(fullPath.lastIndexOf('.') + 1); }

    /** Whether defaults count as set values; FileConfiguration takes it from its options. */
    protected boolean copyDefaults() { return false; }

    /** Uses this section's values as the defaults of the root. */
    public void setDefaults(ConfigurationSection defaults) { root.defaults = (MemorySection) defaults; }

    private String absolute(String path) {
        return fullPath.isEmpty() || path.isEmpty() ? fullPath + path : fullPath + "." + path;
    }

    private Object getDefault(String path) {
        return root.defaults == null ? null : root.defaults.get(absolute(path), null);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (root.copyDefaults() && getDefault("") instanceof MemorySection d) {
            keys.addAll(d.getKeys(deep));
        }
        collectKeys(keys, "", deep);
        return keys;
    }

    private void collectKeys(Set<String> keys, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof MemorySection s) {
                s.collectKeys(keys, prefix + e.getKey() + ".", true);
            }
        }
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    @Override
    public boolean isSet(String path) { return root.copyDefaults() ? contains(path) : get(path, null) != null; }

    @Override
    public Object get(String path) { return get(path, getDefault(path)); }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection next)) {
                return def;
            }
            section = next;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        MemorySection section = dot < 0 ? this : sectionFor(path.substring(0, dot));
        String key = path.substring(dot + 1);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> m) {
            MemorySection child = new MemorySection(section, key);
            section.map.put(key, child);
            child.putAll(m);
        } else if (value instanceof MemorySection s && s != section.map.get(key)) {
            section.set(key, s.toMap(false));
        } else {
            section.map.put(key, value);
        }
    }

    /** Copies a map read from YAML, nested maps becoming sections. */
    protected void putAll(Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            set(String.valueOf(e.getKey()), e.getValue());
        }
    }

    private MemorySection sectionFor(String path) {
        MemorySection section = this;
        for (String part : path.split("\\.", -1)) {
            Object next = section.map.get(part);
            if (!(next instanceof MemorySection)) {
                next = new MemorySection(section, part);
                section.map.put(part, next);
            }
            section = (MemorySection) next;
        }
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) {
            return value instanceof ConfigurationSection s ? s : null;
        }
        // When only the defaults hold a section at the path, this stub returns that defaults
        // section itself, unlike Bukkit, which creates a new empty section at the path in this
        // configuration and returns that.
        return getDefault(path) instanceof ConfigurationSection d ? d : null;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        // A section at the path gives the default here, unlike Bukkit, which returns the section's
        // toString() for any non-null value.
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override
    public int getInt(String path) { return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0); }

    @Override
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    @Override
    public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean b && b); }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Character || o instanceof Number || o instanceof Boolean) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (root.defaults == null) {
            root.defaults = new MemorySection();
        }
        root.defaults.set(absolute(path), value);
    }

    /** The values as nested maps, merged over the defaults when asked (for saving). */
    protected Map<String, Object> toMap(boolean withDefaults) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (withDefaults && getDefault("") instanceof MemorySection d) {
            out.putAll(d.toMap(false));
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof MemorySection s ? s.toMap(withDefaults) : v);
        }
        return out;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "']"; }
}
