// Stand-in for the Bukkit API (org.bukkit.metadata.Metadatable): written from this project's callers.
package org.bukkit.metadata;

public interface Metadatable {
    /** Replaces the value the same plugin set under this key before. */
    void setMetadata(String key, MetadataValue value);
    boolean hasMetadata(String key);
}
